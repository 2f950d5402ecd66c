/*
 * Plain holder for one chat line: its text, a formatted send time, the friend it belongs to,
 * whether the logged-in user sent it, and a save flag. Friend creates these, fills in the time
 * string, the friend and the sender flag, and then passes them on for redrawing.
 */
package com.jallalia.ftalk.item;

public class ChatMessage {
	
	private String timeMessageSend;
	private String textInChat;
	private Friend friendInChat;
	private boolean sentByUserLogIn;
	private boolean isSave;
	
	public String getTimeMessageSend() {
		return timeMessageSend;
	}

	public void setTimeMessageSend(String timeMessageSend) {
		this.timeMessageSend = timeMessageSend;
	}

	public void setText(String text) {
		textInChat = text;
	}

	public String getText() {
		return textInChat;
	}

	public void setFriendInChat(Friend friend) {
		friendInChat = friend;
	}

	public Friend getFriendInChat() {
		return friendInChat;
	}
	
	public void setSentByUserLogIn(boolean result)
	{
		sentByUserLogIn = result;
	}
	
	public boolean isSentByUserLogIn()
	{
		return sentByUserLogIn;
	}

	public void setSave(boolean isSave) {
		this.isSave = isSave;
	}

	public boolean isSave() {
		return isSave;
	}
	

}
