package com.jallalia.ftalk.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalia.ftalk.R;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.EmoticonsPopUp;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.ImageManager;
import com.jallalia.ftalk.util.PreferenceConstants;
import com.jallalia.ftalk.util.SmileGetter;
import com.jallalia.ftalk.util.TempVar;
import com.jallalia.ftalk.util.UserNotDefinedException;

/**
 * Shows the stored messages of one chat (table chatmessage): the user's own messages on the
 * right, the friend's on the left, each with its sender's photo and time. With the emoticons
 * preference on, emoticon codes are shown as pictures.
 */
public class ChatAdapterCursor extends CursorAdapter {

	private Activity activity;
	private ImageManager imageManager;
	private SharedPreferences prefs;
	private String myImageUrl;
	private String friendImageUrl;

	/**
	 * @param autoRequery
	 *            passed to CursorAdapter: the list follows requery() of the cursor
	 * @param friendId
	 *            id of the friend of this chat
	 */
	public ChatAdapterCursor(Context context, Cursor cursor, Activity activity,
			Application application, boolean autoRequery, String friendId) {
		super(context, cursor, autoRequery);
		this.activity = activity;
		FTalkApplication fTalkApplication = (FTalkApplication) application;
		imageManager = fTalkApplication.getImageManager();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		Friend friend = TempVar.getFriendToID(friendId);
		if (friend != null) {
			friendImageUrl = friend.getUserImageUrl();
		}
		try {
			myImageUrl = fTalkApplication.getLogInuserInfo().getUserImageUrl();
		} catch (UserNotDefinedException e) {
			myImageUrl = null;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with the Activity: ImageManager posts the picture through the view's context.
		return activity.getLayoutInflater().inflate(R.layout.chatmessage, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		boolean sentByMe = cursor.getInt(cursor
				.getColumnIndexOrThrow(DataBaseAdapter.KEY_SENT_BY_ME)) == 1;
		String text = cursor.getString(cursor.getColumnIndexOrThrow(DataBaseAdapter.KEY_TEXT));

		LinearLayout background = (LinearLayout) view
				.findViewById(R.id.layout_chat_message_background);
		background.setGravity(sentByMe ? Gravity.RIGHT : Gravity.LEFT);

		ImageView photo = (ImageView) view.findViewById(R.id.chat_user_photo);
		String url = sentByMe ? myImageUrl : friendImageUrl;
		photo.setTag(url);
		if (url == null) {
			photo.setImageResource(R.drawable.face);
		} else {
			imageManager.displayImage(url, activity, photo);
		}

		TextView message = (TextView) view.findViewById(R.id.chat_message_sent);
		message.setBackgroundResource(sentByMe ? R.drawable.chat_panel_backgound_right
				: R.drawable.chat_panel_backgound);
		if (prefs.getBoolean(PreferenceConstants.SHOW_EMOTICONS_KEY, true)) {
			Resources res = activity.getResources();
			message.setText(Html.fromHtml(toHtml(text, res), new SmileGetter(res), null));
		} else {
			message.setText(text);
		}

		((TextView) view.findViewById(R.id.chat_message_time)).setText(cursor.getString(cursor
				.getColumnIndexOrThrow(DataBaseAdapter.KEY_TIME)));
	}

	/**
	 * Escapes the text for HTML and puts &lt;img src="drawable name"&gt; in place of each emoticon
	 * code that starts the text, follows white space or follows another code (elsewhere, as in
	 * "12:30" or "https://", it stays text), the longest code winning where several start at the
	 * same place.
	 */
	private static String toHtml(String text, Resources res) {
		StringBuilder html = new StringBuilder();
		int i = 0;
		boolean afterCode = false;
		while (i < text.length()) {
			int found = -1;
			boolean codeMayStart = i == 0 || afterCode || Character.isWhitespace(text.charAt(i - 1));
			for (int k = 0; codeMayStart && k < EmoticonsPopUp.CODES.length; k++) {
				if (text.startsWith(EmoticonsPopUp.CODES[k], i)
						&& (found == -1 || EmoticonsPopUp.CODES[k].length() > EmoticonsPopUp.CODES[found]
								.length())) {
					found = k;
				}
			}
			afterCode = found != -1;
			if (found != -1) {
				html.append("<img src=\"")
						.append(res.getResourceEntryName(EmoticonsPopUp.ICONS[found]))
						.append("\">");
				i += EmoticonsPopUp.CODES[found].length();
			} else if (text.charAt(i) == '\n') {
				html.append("<br>");
				i++;
			} else {
				html.append(TextUtils.htmlEncode(String.valueOf(text.charAt(i))));
				i++;
			}
		}
		return html.toString();
	}
}
