/*
 * Smack chat listener that only writes each incoming message body to the debug log; it neither
 * replies nor stores anything.
 */
package com.jallalia.ftalk.util;

import com.jallalia.ftalk.log.Logger;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class MessageListenerImpl implements MessageListener {

	private static final Logger log = Logger.getLogger(CustomerServer.class);

	@Override
	public void processMessage(Chat chat, Message message) {
		log.debug("MESSAGE " + message.getBody());
	}

}
