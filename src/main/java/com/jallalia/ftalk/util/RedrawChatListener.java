/*
 * Callback with one method that receives a ChatMessage to redraw.
 */
package com.jallalia.ftalk.util;

import com.jallalia.ftalk.item.ChatMessage;

public interface RedrawChatListener {
	public void reDrawChat(ChatMessage chatMessage);
}
