/*
 * Represents one contact and the chat session with them, and also serves as the comparator that
 * orders contacts and as the listener for incoming messages on that session. Outgoing text goes
 * through sendMessage and incoming text arrives in processMessage. Each builds a ChatMessage with
 * a formatted time and a sender flag and hands it to OnSent. OnSent marks the friend as part of a
 * conversation and forwards the message to whichever static redraw listeners in ChatActivity and
 * ConversationListActivity are set. The sort mode lives in the static typeOfSorting field, so
 * changing it affects every compare call.
 */
package com.jallalia.ftalk.item;

import android.graphics.Bitmap;
import android.text.format.DateFormat;

import com.jallalia.ftalk.log.Logger;
import com.jallalia.ftalk.tabs.ChatActivity;
import com.jallalia.ftalk.tabs.ConversationListActivity;
import com.jallalia.ftalk.util.ChatMessageListener;
import com.jallalia.ftalk.util.RootService;
import com.jallalia.ftalk.util.SortConstants;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class Friend implements Comparator<Friend>, MessageListener {
	/**
	 * Shared by all instances. SORT_BY_NAME sorts by name and SORT_BY_DATE by last opened
	 * conversation, newest first. Any other value makes all friends compare equal.
	 */
	public static int typeOfSorting = SortConstants.SORT_BY_NAME;
	private static final Logger log = Logger.getLogger(Friend.class);
	public static int switcher = 0;

	private String name;
	private String id;
	private byte[] picture;
	private String dateOfBirth, username;
	private String userStatus;
	private Bitmap imageOfUser;
	private ChatMessage chatMessage;
	private String userImageUrl;
	/**
	 * Set to true by every sent or received message through messageListener; cleared only through
	 * setAddToConversation.
	 */
	private boolean addToConversation = false;
	/**
	 * Starts at creation time, so friends never opened still get a date under SORT_BY_DATE.
	 */
	private Date lastTimeOpenConversation = new Date();
	private int nonReadMessageOfUser = 0;
	private String firstName;
	private boolean fakeFriend = false;
	private boolean flagUserLogInMessage = false;
	/**
	 * At most one chat is held: setChat ignores later chats until removeChat clears this field,
	 * and sendMessage creates one when none exists.
	 */
	private Chat chat = null;
	private boolean downloadMessagesFromDB = false;
	private boolean shownInNotificationMessages = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public byte[] getPicture() {
		return picture;
	}

	public void setPicture(byte[] picture) {
		this.picture = picture;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String status) {
		this.userStatus = status;
	}

	public Bitmap getImageOfUser() {
		return imageOfUser;
	}

	public void setImageOfUser(Bitmap imageOfUser) {
		this.imageOfUser = imageOfUser;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dt) {
		this.dateOfBirth = dt;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String inComingUrl) {
		this.userImageUrl = inComingUrl;
	}

	@Override
	public int compare(Friend object1, Friend object2) {
		// A null friend sorts before a non-null one, and a null name sorts before a set name; two
		// null names or dates are equal.
		if (object1 == null)
			return -1;
		if (object2 == null)
			return 1;

		switch (typeOfSorting) {
		case SortConstants.SORT_BY_NAME:
			// Names compare with String.compareTo, so the order is case-sensitive: "Zoe" sorts
			// before "adam" because uppercase letters have lower char values.
			if (object1.getName() != null)
				if (object2.getName() != null)
					return object1.getName().compareTo(object2.getName());
				else
					return 1;
			else
				return object2.getName() == null ? 0 : -1;
		case SortConstants.SORT_BY_DATE:
			Date one = object1.getLastTimeOpenConversation();
			Date two = object2.getLastTimeOpenConversation();
			if (one == null)
				return two == null ? 0 : 1;
			if (two == null)
				return -1;

			// Negated: if one is after two, Date.compareTo returns a positive value, so this
			// returns a negative one and puts one first.
			return -one.compareTo(two);
		}
		return 0;

	}

	/**
	 * Only the first call registers this friend as the chat's message listener. When no chat is
	 * held, the argument must be non-null, or the addMessageListener call throws a
	 * NullPointerException.
	 */
	public void setChat(Chat chat) {
		if (this.chat == null) {
			this.chat = chat;
			chat.addMessageListener(this);
		}
	}

	/**
	 * Clears only the reference held here; the listener added to the chat is not removed.
	 * haveUserChat reports false afterwards.
	 */
	public void removeChat() {
		if (chat != null) {
			chat = null;
		}
	}

	public boolean haveUserChat() {
		if (chat == null) {
			return false;
		} else
			return true;
	}

	public void sendMessage(String text) {

		// When not connected, nothing is sent and no ChatMessage is produced.
		if (RootService.getConnect().isConnected()) {
			if (chat == null) {
				chat = RootService.getConnect().getChatManager()
						.createChat("-" + id + "@chat.facebook.com", this);
			}

			try {
				chat.sendMessage(text);
				// The local record is built only after chat.sendMessage returns, so an
				// XMPPException skips it and no redraw happens.
				chatMessage = new ChatMessage();
				chatMessage.setText(text);
				// Produces, for example, "Mar 05 03:07": the hour is on a 12-hour clock and there
				// is no AM/PM marker.
				chatMessage.setTimeMessageSend(DateFormat.format(
						"MMM dd hh:mm", Calendar.getInstance().getTime()).toString());
				
				chatMessage.setFriendInChat(this);
				chatMessage.setSentByUserLogIn(true);
				OnSent(chatMessage);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void processMessage(Chat fromChat, Message message) {
		log.debug("MESSAGE UA " + name + "   " + message.getBody());

		// messages without a body (e.g. typing notifications) are skipped
		if (message.getBody() != null && !message.getBody().equals("null")) {
			// The time stamped here is the local time of receipt, not any time carried in the
			// message.
			chatMessage = new ChatMessage();
			chatMessage.setText(message.getBody());
			chatMessage.setTimeMessageSend(DateFormat.format("MMM dd hh:mm",
					Calendar.getInstance().getTime()).toString());
			chatMessage.setFriendInChat(this);
			chatMessage.setSentByUserLogIn(false);
            OnSent(chatMessage);
		}
	}

	/**
	 * Routes sent and received messages through the same path, so both update the conversation
	 * flag and redraw the screens in the same way.
	 */
	private ChatMessageListener messageListener = new ChatMessageListener() {
		@Override
		public void MessageIsSent(ChatMessage message) {
			addToConversation = true;
			reDrawingChat(message);
		}
	};

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Friend) {
			Friend friend = (Friend) obj;
			// Equality rests only on id: friends with the same non-null id are equal whatever
			// their other fields hold, and a friend with a null id equals nothing, not even
			// itself.
			if (this.getId() != null && this.getId().equals(friend.getId())) {
				return true;
			}
		}
		return false;
	}

	private void OnSent(ChatMessage message) {
		if (messageListener != null) {
			messageListener.MessageIsSent(message);
		}
	}
	
	/**
	 * Either listener may be unset; each one is checked and called on its own, so a single message
	 * can refresh both screens.
	 */
	private void reDrawingChat( ChatMessage message ) {
		if (ChatActivity.reDrawChatListener != null) {
			ChatActivity.reDrawChatListener.reDrawChat(message);
		}
		if (ConversationListActivity.redrawConversationListListener != null) {
			ConversationListActivity.redrawConversationListListener
					.reDrawChat(message);
		}
	}
	
	public void setAddToConversation(boolean flag) {
		addToConversation = flag;
	}
	
	public boolean isAddToConversation() {
		return addToConversation;
	}
	
	public void setLastTimeOpenConversation(Date time) {
		lastTimeOpenConversation = time;
	}
	
	public Date getLastTimeOpenConversation() {
		return lastTimeOpenConversation;
	}
	
	public void setNonReadMessageOfUser(int messageNumber) {
		nonReadMessageOfUser = messageNumber;
	}
	
	public int getNonReadMessageOfUser() {
		return nonReadMessageOfUser;
	}
	
	/**
	 * Adds one per call; the count goes back down only through setNonReadMessageOfUser.
	 */
	public void addNonReadMessageOfUser() {
		nonReadMessageOfUser ++ ;
	}
	
	public void setFakeFriend(boolean fake) {
		fakeFriend = fake;
	}
	
	public boolean isFakeFriend() {
		return fakeFriend;
	}
	
	public void setFlagUserLogInMessage(boolean flag) {
		flagUserLogInMessage = flag;
	}
	
	public boolean isFlagUserLogInMessage() {
		return flagUserLogInMessage;
	}
	
	public void setDownloadMessagesFromDB(boolean flag) {
		downloadMessagesFromDB = flag;
	}
	
	public boolean isDownloadMessagesFromDB() {
		return downloadMessagesFromDB;
	}
	
	public void setShownInNotificationMessages(boolean flag) {
		shownInNotificationMessages = flag;
	}
	
	public boolean isShownInNotificationMessages() {
		return shownInNotificationMessages;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	

}
