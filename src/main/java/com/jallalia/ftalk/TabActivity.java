/*
 * Builds the three-tab main screen, with each tab hosting a child activity. It keeps the
 * unread-message badge in step with the application's counter. It switches to the conversations
 * tab when it is started, or receives a new intent, with RootService.NOTIFY_INTENT_SHOW_TAB. The
 * badge is refreshed on each resume and, while the screen is in the foreground, on every
 * RootService.INTENT_FILTER_TAB broadcast. The receiver is registered in onResume and unregistered
 * in onPause.
 */
package com.jallalia.ftalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jallalia.ftalk.tabs.ConversationListActivity;
import com.jallalia.ftalk.tabs.FriendListActivity;
import com.jallalia.ftalk.tabs.SocialStaffActivity;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.RootService;

/**
 * Main screen: tabs of friends (0), conversations (1) and social actions (2), with the number of
 * unread messages on top. An intent with the action RootService.NOTIFY_INTENT_SHOW_TAB opens the
 * conversations.
 */
public class TabActivity extends CommonActivity {

	/**
	 * Static so the tab activities can switch tabs; set on every onCreate.
	 */
	public static TabHost mTabHost;

	private TextView textNonReadMessages;
	private TabUpdateReceiver tabUpdateReceiver;
	private FTalkApplication fTalkApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_widget_main);

		fTalkApplication = (FTalkApplication) getApplication();
		textNonReadMessages = (TextView) findViewById(R.id.tab_activity_top_non_read_mes);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup with the local activity manager must come before addTab, because tab content given
		// as intents runs as embedded activities.
		mTabHost.setup(getLocalActivityManager());
		addTab(FriendListActivity.class, R.drawable.tab_icon_one);
		addTab(ConversationListActivity.class, R.drawable.tab_icon_two);
		addTab(SocialStaffActivity.class, R.drawable.tab_icon_three);

		showTabOfIntent(getIntent());
	}

	private void addTab(Class<?> activity, int icon) {
		View indicator = getLayoutInflater().inflate(R.layout.tab_widget_content,
				mTabHost.getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.tabsImage)).setImageResource(icon);
		// The tag is the activity's simple name, e.g. "FriendListActivity". Tabs are indexed in
		// the order they are added, and the index 1 in showTabOfIntent depends on that order.
		mTabHost.addTab(mTabHost.newTabSpec(activity.getSimpleName()).setIndicator(indicator)
				.setContent(new Intent(this, activity)));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls see this intent rather than the one that first
		// created the activity.
		setIntent(intent);
		showTabOfIntent(intent);
	}

	private void showTabOfIntent(Intent intent) {
		if (RootService.NOTIFY_INTENT_SHOW_TAB.equals(intent.getAction())) {
			mTabHost.setCurrentTab(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!fTalkApplication.isShouldCloseApp()) {
			// The null check keeps the receiver from being registered twice. Nothing is registered
			// while the application is closing, and onPause only unregisters when the field is
			// set.
			if (tabUpdateReceiver == null) {
				tabUpdateReceiver = new TabUpdateReceiver();
				registerReceiver(tabUpdateReceiver, new IntentFilter(RootService.INTENT_FILTER_TAB));
			}
			updateNonReadMessages();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (tabUpdateReceiver != null) {
			unregisterReceiver(tabUpdateReceiver);
			// Cleared so that the next onResume registers a new receiver.
			tabUpdateReceiver = null;
		}
	}

	/**
	 * Shows the application's count of unread messages, hidden while it is 0.
	 */
	private void updateNonReadMessages() {
		// A count of 0 hides the badge instead of showing "0".
		if (fTalkApplication.getNotReadMessages() == 0) {
			textNonReadMessages.setVisibility(View.GONE);
		} else {
			textNonReadMessages.setText(Integer.toString(fTalkApplication.getNotReadMessages()));
			textNonReadMessages.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes the count when RootService has stored a new message.
	 */
	private class TabUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateNonReadMessages();
		}
	}

	@Override
	protected void handleOKResult(Message msg) {

	}

	@Override
	protected void handleFaildResult(Message msg) {

	}
}
