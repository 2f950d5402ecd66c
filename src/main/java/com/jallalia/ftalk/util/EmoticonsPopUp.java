package com.jallalia.ftalk.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jallalia.ftalk.R;
import com.jallalia.ftalk.item.ActionItem;
import com.jallalia.ftalk.tabs.ChatActivity;

/**
 * Holds the one table of emoticons and fills the chat's QuickAction popup with it: five rows of
 * five icons, each inserting its text code into the message being typed.
 */
public class EmoticonsPopUp {

	/**
	 * Text codes of the emoticons. The same index in BOTTOM_VIEWS and ICONS belongs to the same
	 * emoticon; ChatAdapterCursor shows ICONS by name in place of the codes.
	 */
	public static final String[] CODES = { ":)", ":(", ":P", ":D", ":O", ";)", "8)", "8|", ">:(",
			":/", ":'(", "3:)", "O:)", ":*", "<3", "^_^", "-_-", "o.O", ">:O", ":v", ":3", ":|]",
			"(^^^)", ":putnam:", "<(\")" };

	/**
	 * Views of the bottom emoticon panel of the chat screen.
	 */
	public static final int[] BOTTOM_VIEWS = { R.id.emoticon_smile, R.id.emoticon_sad,
			R.id.emoticon_tongue, R.id.emoticon_laught, R.id.emoticon_shock, R.id.emoticon_wink,
			R.id.emoticon_geek, R.id.emoticon_cool, R.id.emoticon_mad, R.id.emoticon_thinking,
			R.id.emoticon_cry, R.id.emoticon_devil, R.id.emoticon_angel, R.id.emoticon_kiss,
			R.id.emoticon_heart, R.id.emoticon_very_happy, R.id.emoticon_moody_one,
			R.id.emoticon_confused, R.id.emoticon_very_angry, R.id.emoticon_pacman,
			R.id.emoticon_curly_lips, R.id.emoticon_robot, R.id.emoticon_shark,
			R.id.emoticon_putnam, R.id.emoticon_pinguin };

	/**
	 * Pictures of the popup, also shown in the chat messages.
	 */
	public static final int[] ICONS = { R.drawable.popup_smile_smile, R.drawable.popup_smile_sad,
			R.drawable.popup_smile_tongue, R.drawable.popup_smile_laught,
			R.drawable.popup_smile_shock, R.drawable.popup_smile_wink, R.drawable.popup_smile_geek,
			R.drawable.popup_smile_cool, R.drawable.popup_smile_mad,
			R.drawable.popup_smile_thinking, R.drawable.popup_smile_cry,
			R.drawable.popup_smile_devil, R.drawable.popup_smile_angel, R.drawable.popup_smile_kiss,
			R.drawable.popup_smile_heart, R.drawable.popup_smile_very_happy,
			R.drawable.popup_smile_moody_one, R.drawable.popup_smile_confused,
			R.drawable.popup_smile_very_angry, R.drawable.popup_smile_pacman,
			R.drawable.popup_smile_curly_lips, R.drawable.popup_smile_robot,
			R.drawable.popup_smile_shark, R.drawable.popup_smile_putnam,
			R.drawable.popup_smile_penguin };

	private static final int IN_ROW = 5;

	private ChatActivity chatActivity;

	public EmoticonsPopUp(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	/**
	 * Adds the rows to ChatActivity.quickAction and sets a listener on every icon.
	 */
	public void setListenersToPopUpEmoticons(ChatActivity activity) {
		for (int row = 0; row < CODES.length / IN_ROW; row++) {
			int first = row * IN_ROW;
			ActionItem item = new ActionItem(row, null, icon(first), icon(first + 1),
					icon(first + 2), icon(first + 3), icon(first + 4));
			ChatActivity.quickAction.addActionItem(item);

			// addActionItem hands the views over in icon order.
			for (int i = 0; i < IN_ROW; i++) {
				final String code = CODES[first + i];
				ImageView image = item.getImageViews().get(i);
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						insertCode(code);
						ChatActivity.quickAction.dismiss();
					}
				});
			}
		}
	}

	private Drawable icon(int index) {
		return chatActivity.getResources().getDrawable(ICONS[index]);
	}

	/**
	 * Appends the code to the text of ChatActivity.textSendMessageToUser, leaving the cursor at
	 * the end.
	 */
	static void insertCode(String code) {
		EditText text = ChatActivity.textSendMessageToUser;
		text.append(code);
		text.setSelection(text.length());
	}
}
