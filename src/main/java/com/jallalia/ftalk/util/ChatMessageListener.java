package com.jallalia.ftalk.util;

import com.jallalia.ftalk.item.ChatMessage;

/**
 * Told about every message a friend's chat records, whether sent or received.
 */
public interface ChatMessageListener {
	public void MessageIsSent(ChatMessage message);
}
