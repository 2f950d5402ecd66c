package com.jallalia.ftalk.util;

import android.app.Activity;
import android.view.View;

import com.jallalia.ftalk.tabs.ChatActivity;

/**
 * Sets the listeners of the bottom emoticon panel of the chat screen: each emoticon inserts its
 * text code (the table in EmoticonsPopUp) into the message being typed.
 */
public class EmoticonsBottom {

	/**
	 * @param activity
	 *            activity whose layout holds the panel
	 * @param chatActivity
	 *            chat that receives the codes
	 */
	public void setListenersToBottomEmoticons(Activity activity, ChatActivity chatActivity) {
		for (int i = 0; i < EmoticonsPopUp.BOTTOM_VIEWS.length; i++) {
			final String code = EmoticonsPopUp.CODES[i];
			activity.findViewById(EmoticonsPopUp.BOTTOM_VIEWS[i]).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							EmoticonsPopUp.insertCode(code);
						}
					});
		}
	}
}
