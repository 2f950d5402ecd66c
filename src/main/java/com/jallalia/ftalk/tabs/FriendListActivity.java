/*
 * Shows the signed-in user's friends in a two-group expandable list and keeps that list in step
 * with broadcasts about presence changes and chat messages. onResume reads the saved group
 * collapse state and registers three receivers. It then builds a fresh adapter through
 * updateListUI, from either the full TempVar friend list or only its non-offline friends, as the
 * show-offline preference says. The two presence receivers share one broadcast action, but each
 * acts only for one value of the application's show-offline flag. The adapter is edited in place
 * while shown, and onPause unregisters the receivers and saves scroll and collapse state.
 */
package com.jallalia.ftalk.tabs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.jallalia.ftalk.CommonActivity;
import com.jallalia.ftalk.LoginActivity;
import com.jallalia.ftalk.PreferActivity;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.SearchActivity;
import com.jallalia.ftalk.adapter.ExpandableAdapter;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.FacebookCommunicationConstants;
import com.jallalia.ftalk.util.HandlerConstants;
import com.jallalia.ftalk.util.RootService;
import com.jallalia.ftalk.util.SortConstants;
import com.jallalia.ftalk.util.TempVar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class FriendListActivity extends CommonActivity implements
		ExpandableListView.OnChildClickListener,
		View.OnCreateContextMenuListener, DialogListener, OnTouchListener,
		OnClickListener, OnGroupClickListener {
	/**
	 * Name of the private preferences file that keeps the collapse state of the two groups across
	 * pauses.
	 */
	public static final String PREFS_EXPANDABLE_LIST = "ExpListPref";
	public static final String OFFLINE_MODE_KEY = "offlineMode";
	public static final String ONLINE_MODE_KEY = "onlineMode";

	/**
	 * Mirror of the list's expand state: true means collapsed. Toggled by onGroupClick, saved in
	 * onPause and applied each time updateListUI installs an adapter.
	 */
	private boolean onlineGroupCollapsed;
	private boolean offlineGroupCollapsed;

	/**
	 * Static, so it is shared by every instance of this activity; updateListUI replaces it and the
	 * receivers edit its group lists in place.
	 */
	private static ExpandableAdapter expandableAdapter;

	private ExpandableListView expandableList;
	private SharedPreferences prefs;

	private UpdateUIReceiverFriendList receiverService;
	private Uri urlToShow;

	/**
	 * Context-menu info of the row last long-pressed, reset by onContextItemSelected from the
	 * selected item.
	 */
	private ExpandableListContextMenuInfo info;

	private LinearLayout layoutMain;
	private RelativeLayout layoutShowOfflineFriends;

	public static final String SHOW_OFFLINE_FRIENDS_KEY = "show_offline_friends_key";
	private LinearLayout layoutNoFriendUserHas;

	private FriendUpdateReceiver friendUpdateReceiver;
	private FriendUpdateNotToShowOfflineFriendsReceiver friendUpdateNoOfflinereceiver;

	private FTalkApplication fTalkApplication;

	/**
	 * Scroll position saved in onPause; -1 in both fields means nothing has been saved, so
	 * updateListUI leaves the scroll alone.
	 */
	private int indexList = -1;
	private int topList =-1;
	private TextView textNoFriendsHyperLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendlist);

		fTalkApplication = (FTalkApplication) getApplication();
		expandableList = (ExpandableListView) findViewById(R.id.exp_list);
		expandableList.setGroupIndicator(null);
		expandableList.setChildIndicator(null);
		expandableList.setOnChildClickListener(this);
		expandableList.setOnCreateContextMenuListener(this);
		expandableList.setOnGroupClickListener(this);
		layoutMain = (LinearLayout) findViewById(R.id.friendlist_main_layout);
		layoutMain.setOnTouchListener(this);
		layoutShowOfflineFriends = (RelativeLayout) findViewById(R.id.friendlist_show_offline_friends);
		ImageView imageShowOfflineFriends = (ImageView) findViewById(R.id.image_show_offline_friends);
		imageShowOfflineFriends.setOnClickListener(this);
		layoutNoFriendUserHas = (LinearLayout) findViewById(R.id.friendlist_no_friend_user_have);
		textNoFriendsHyperLink = (TextView)findViewById(R.id.no_friends_hyperlink);
		textNoFriendsHyperLink.setOnClickListener(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// mStartTime and mUpdateTimeTask come from CommonActivity. Any pending post is removed
		// before the new one, so at most one run is queued, due 100 ms from now.
		mStartTime = SystemClock.uptimeMillis();
		timerHandler = new Handler();

		timerHandler.removeCallbacks(mUpdateTimeTask);
		timerHandler.postDelayed(mUpdateTimeTask, 100);

	}

	/**
	 * Fake-friend rows are placeholders, so tapping one sends invitations instead of opening a
	 * chat. A real friend is marked as in a conversation, stamped with the current time, stored as
	 * the application's current friend, and ChatActivity is opened. Returning false lets the list
	 * run its default click handling.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		fTalkApplication.setChangeAdapterView(false);

		// The fake-friend test reads the adapter's own lists by the same group and child positions
		// that the later getChild call uses.
		if (expandableAdapter.getItemList().get(groupPosition).get(childPosition).isFakeFriend()) {
			sendInvitationsToUsers(this, this);
		} else {

			Friend addFr = (Friend) parent.getExpandableListAdapter().getChild(groupPosition,
					childPosition);
			addFr.setAddToConversation(true);

			addFr.setLastTimeOpenConversation(Calendar.getInstance().getTime());

			fTalkApplication.setCurrentFriend(addFr);
			startActivity(new Intent(this, ChatActivity.class));
		}
		return false;
	}

	/**
	 * Nothing is set up once the application is flagged to close, as the back-key dialog does. The
	 * saved defaults leave the online group expanded and the offline group collapsed.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!fTalkApplication.isShouldCloseApp()) {
			SharedPreferences settings = getSharedPreferences(PREFS_EXPANDABLE_LIST, MODE_PRIVATE);
			onlineGroupCollapsed = settings.getBoolean(ONLINE_MODE_KEY, false);
			offlineGroupCollapsed = settings.getBoolean(OFFLINE_MODE_KEY, true);

			// Both presence receivers listen for the same action, and each checks
			// isShowOfflineFriends, so only one of them changes the list per broadcast. The null
			// checks keep a second onResume before onPause from registering them twice.
			if (friendUpdateReceiver == null) {
				friendUpdateReceiver = new FriendUpdateReceiver();
				IntentFilter intentFilter = new IntentFilter(REFRESH_FRIEND_LIST);
				registerReceiver(friendUpdateReceiver, intentFilter);
			}

			if (friendUpdateNoOfflinereceiver == null) {
				friendUpdateNoOfflinereceiver = new FriendUpdateNotToShowOfflineFriendsReceiver();
				IntentFilter intentFilter = new IntentFilter(REFRESH_FRIEND_LIST);
				registerReceiver(friendUpdateNoOfflinereceiver, intentFilter);
			}

			// The preference defaults to true, so offline friends are shown until the user turns
			// that off.
			if (prefs.getBoolean(SHOW_OFFLINE_FRIENDS_KEY, true)) {

				layoutShowOfflineFriends.setVisibility(View.GONE);
				fTalkApplication.setShowOfflineFriends(true);
				updateListUI(TempVar.getFriends());
			} else {

				fTalkApplication.setShowOfflineFriends(false);

				// With offline friends hidden and nobody online, the prompt to show offline
				// friends is made visible.
				if (deleteOfflineFriends(TempVar.getFriends()).size() == 0) {
					layoutShowOfflineFriends.setVisibility(View.VISIBLE);
				} else {
					layoutShowOfflineFriends.setVisibility(View.GONE);
				}

				// The online group is forced open here, since it is the only group that has
				// content in this mode.
				this.onlineGroupCollapsed = false;
				updateListUI(deleteOfflineFriends(TempVar.getFriends()));
			}

			if (receiverService == null) {
				receiverService = new UpdateUIReceiverFriendList();
				IntentFilter intentFilter = new IntentFilter(RootService.INTENT_FILTER_FRIEND);
				registerReceiver(receiverService, intentFilter);
			}
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// Kept in the field so the same packed position can be read again when an item is picked.
		info = (ExpandableListContextMenuInfo) menuInfo;
		try {
			// A long press on a group header gives child position -1. Any
			// IndexOutOfBoundsException from the lookup is swallowed and no menu is built.
			// Fake friends also get no menu.
			if (ExpandableListView.getPackedPositionGroup(info.packedPosition) >= 0) {
				if (!expandableAdapter.getItemList().get(
						ExpandableListView.getPackedPositionGroup(info.packedPosition)).get(ExpandableListView
						.getPackedPositionChild(info.packedPosition)).isFakeFriend()) {
					super.onCreateContextMenu(menu, v, menuInfo);
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.context_menu, menu);

					Friend tempFriend = (Friend) expandableList
							.getExpandableListAdapter()
							.getChild(
									ExpandableListView
											.getPackedPositionGroup(info.packedPosition),
									ExpandableListView
											.getPackedPositionChild(info.packedPosition));
					menu.setHeaderTitle(tempFriend.getName());
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}
	}

	/**
	 * The packed position from the selected item is decoded back into the friend it refers to.
	 * Each menu id is tested in turn: chat, the friend's photos or profile in a browser, or an
	 * invitation.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		urlToShow = null;
		info = (ExpandableListContextMenuInfo) item.getMenuInfo();
		Friend tempFriend = (Friend) expandableList.getExpandableListAdapter().getChild(
				ExpandableListView.getPackedPositionGroup(info.packedPosition),
				ExpandableListView.getPackedPositionChild(info.packedPosition));
		if (item.getItemId() == R.id.start_chatting) {
			tempFriend.setAddToConversation(true);
			tempFriend.setLastTimeOpenConversation(Calendar.getInstance().getTime());
			fTalkApplication.setCurrentFriend(tempFriend);
			startActivity(new Intent(this, ChatActivity.class));
		}
		if (item.getItemId() == R.id.view_photos) {
			// The photos URL is the Facebook host, a fixed profile path part, the friend id and a
			// fixed photos path part, all joined with no separators.
			urlToShow = Uri.parse("http://www.facebook.com/"
					+ FacebookCommunicationConstants.FACEBOOK_USER_PROFILE_IN_BROWSER_PART_OF_LINK
					+ tempFriend.getId()
					+ FacebookCommunicationConstants.FACEBOOK_USER_PHOTOS_IN_BROWSER_PART_OF_LINK);
			startActivity(new Intent(Intent.ACTION_VIEW, urlToShow));
		}

		if (item.getItemId() == R.id.view_profile) {
			urlToShow = Uri.parse("http://www.facebook.com/" + tempFriend.getId());
			startActivity(new Intent((Intent.ACTION_VIEW), urlToShow));
		}
		if (item.getItemId() == R.id.invite_to_flatk) {
			sendInvitationToUser(tempFriend, this, this);
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Logout without any open conversation runs at once behind a progress dialog. With open
	 * conversations it asks first, and on yes logs out on the UI thread before opening the login
	 * screen. Search opens only when the friend list is not empty.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_invite) {
			sendInvitationsToUsers(this, this);
		}
		if (item.getItemId() == R.id.menu_logout) {

			// Only the count of open conversations matters here, not the friends themselves.
			if (getActiveConversations(TempVar.getFriends()).size() == 0) {
				new AsyncForLogOut().execute(new Object());
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.signout_application_dialog_text))
						.setCancelable(false)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								logOutAndCloseService();
								Intent intentLogin = new Intent(getApplicationContext(),
										LoginActivity.class);
								startActivity(intentLogin);
								finish();
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setTitle(R.string.are_you_sure)
						.setIcon(android.R.drawable.stat_sys_warning);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		if (item.getItemId() == R.id.menu_preferences) {
			startActivity(new Intent(this, PreferActivity.class));
		}
		if (item.getItemId() == R.id.menu_search) {
			if (TempVar.getFriends().size() != 0) {
				startActivity(new Intent(this, SearchActivity.class));
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Logs out off the UI thread. The progress dialog is created with the task, shown in
	 * onPreExecute and dismissed in onPostExecute.
	 */
	private class AsyncForLogOut extends AsyncTask<Object, Object, Object> {
		private ProgressDialog dialog = new ProgressDialog(FriendListActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.progress_dialog_logout_message));
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Any exception is caught and printed, so onPostExecute always runs and the user
				// always reaches the login screen.
				logOutAndCloseService();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();
			Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intentLogin);
			finish();
			super.onPostExecute(result);
		}
	}

	/**
	 * The scroll position and the collapse flags are saved here, to be restored in onResume and
	 * updateListUI.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(friendUpdateReceiver);
			unregisterReceiver(friendUpdateNoOfflinereceiver);
			unregisterReceiver(receiverService);
			friendUpdateReceiver = null;
			friendUpdateNoOfflinereceiver = null;
			receiverService = null;

		} catch (Exception e) {
			Log.e("fTalk", "FriendListActivity" + e.toString());
		}
		// remember the scroll position so it can be restored when the list is rebuilt
		indexList = expandableList.getFirstVisiblePosition();
		// With no child view, such as an empty list, the offset is taken as 0.
		View v = expandableList.getChildAt(0);
		topList = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getSharedPreferences(PREFS_EXPANDABLE_LIST, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (onlineGroupCollapsed) {
			editor.putBoolean(ONLINE_MODE_KEY, true);
		} else {
			editor.putBoolean(ONLINE_MODE_KEY, false);
		}
		if (offlineGroupCollapsed) {
			editor.putBoolean(OFFLINE_MODE_KEY, true);
		} else {
			editor.putBoolean(OFFLINE_MODE_KEY, false);
		}
		editor.commit();
	}

	@Override
	protected void handleOKResult(Message msg) {

	}

	@Override
	protected void handleFaildResult(Message msg) {

	}

	@Override
	public void onComplete(Bundle values) {

	}

	@Override
	public void onFacebookError(FacebookError e) {
	}

	@Override
	public void onError(DialogError e) {
	}

	@Override
	public void onCancel() {
	}

	/**
	 * Returns whatever the activity's own onTouchEvent gives for the event on the main layout.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Only two views register this listener: the show-offline image and the no-friends link. Any
	 * id other than the image opens the Facebook find-friends page.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_show_offline_friends) {
			// The preference is written as true, so the next onResume also builds the full list
			// instead of only online friends.
			Editor editor = prefs.edit();
			editor.putBoolean(SHOW_OFFLINE_FRIENDS_KEY, true);
			editor.commit();
			fTalkApplication.setShowOfflineFriends(true);
			layoutShowOfflineFriends.setVisibility(View.GONE);
			updateListUI(TempVar.getFriends());
		}
		else{
			urlToShow = Uri.parse("http://www.facebook.com/?sk=ff");
			startActivity(new Intent(Intent.ACTION_VIEW, urlToShow));
		}
	}

	/**
	 * Returns false so the list still expands or collapses the group itself, and the flag only
	 * tracks that change. Example: the online group is open (false), a click sets it to true, and
	 * it is saved as collapsed in onPause.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (groupPosition == 0) {
			if (onlineGroupCollapsed) {
				onlineGroupCollapsed = false;
			} else {
				onlineGroupCollapsed = true;
			}
		}
		if (groupPosition == 1) {
			if (offlineGroupCollapsed) {
				offlineGroupCollapsed = false;
			} else {
				offlineGroupCollapsed = true;
			}
		}

		return false;
	}

	/**
	 * Applies presence changes while offline friends are hidden.
	 */
	private class FriendUpdateNotToShowOfflineFriendsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// The update touches views and the adapter's lists, so it is run through
			// runOnUiThread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateFriendLists(intent);
				}

			});

		}

		/**
		 * Acts only while offline friends are hidden. Group 1 is left unchanged; an offline event
		 * removes the friend from group 0, and any other presence adds them from TempVar if group
		 * 0 does not already contain them. While the list is hidden it is built anew instead.
		 */
		private void updateFriendLists(Intent intent) {
			if (!fTalkApplication.isShowOfflineFriends()) {
				if (intent.getAction().equals(REFRESH_FRIEND_LIST)) {
					Boolean changeList = false;
					Bundle bundle = intent.getExtras();
					String uid = bundle.getString(RootService.BUNDLE_USER_ID);
					String presence = bundle.getString(RootService.BUNDLE_PRESENCE_STATUS);
					// A broadcast without both a user id and a presence is ignored.
					if (uid == null || presence == null) {
						return;
					}
					Friend friend = null;
					// The prompt to show offline friends is shown whenever no friend in TempVar is
					// online, before the adapter is touched.
					if (deleteOfflineFriends(TempVar.getFriends()).size() == 0) {
						layoutShowOfflineFriends.setVisibility(View.VISIBLE);
					}
					else{
						layoutShowOfflineFriends.setVisibility(View.GONE);
					}
					// Nobody was shown, so this screen has no adapter of its own yet: build it.
					if (expandableList.getVisibility() != View.VISIBLE) {
						updateListUI(deleteOfflineFriends(TempVar.getFriends()));
						return;
					}

					List<List<Friend>> listFriend = expandableAdapter.getItemList();
					List<Friend> onlineFriends = listFriend.get(0);
					List<Friend> offlineFriends = listFriend.get(1);

					if (presence.equals(HandlerConstants.ONLINE_STATUS_OFFLINE)) {

						// The first online entry whose id matches is removed. If none matches,
						// nothing changes and nothing is sorted.
						for (Friend frend : onlineFriends) {
							if (uid.equals(frend.getId())) {
								friend = frend;
								break;
							}
						}
						if (friend != null) {
							onlineFriends.remove(friend);
							changeList = true;
						}

					} else {
						// The friend instance comes from TempVar, not from group 1. The contains
						// test depends on Friend's equals and stops the same friend from being
						// added twice.
						for (Friend frend : TempVar.getFriends()) {
							if (uid.equals(frend.getId()) && !onlineFriends.contains(frend)) {
								friend = frend;
								break;
							}
						}
						if (friend != null) {
							onlineFriends.add(friend);
							changeList = true;
						}
					}
					if (changeList) {

						// typeOfSorting is static and shared by every sort in this class, so it is
						// set to SORT_BY_NAME again before each sort.
						Friend.typeOfSorting = SortConstants.SORT_BY_NAME;
						Collections.sort(onlineFriends, new Friend());
						Collections.sort(offlineFriends, new Friend());
						updateUI();
					}
				}
			}
		}

	}

	/**
	 * Moves friends between the online and offline groups while offline friends are shown.
	 */
	private class FriendUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// Runs on the UI thread for the same reason as the other presence receiver: it edits
			// the adapter's lists and notifies the view.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					updateFriendLists(intent);
				}

			});
		}

		/**
		 * Acts only while offline friends are shown. A friend moves from group 0 to group 1 on an
		 * offline event, and from group 1 to group 0 on any other presence. Both groups are then
		 * re-sorted by name and the view is notified.
		 */
		private void updateFriendLists(Intent intent) {
			if (fTalkApplication.isShowOfflineFriends()) {
				if (intent.getAction().equals(REFRESH_FRIEND_LIST)) {
					Boolean changeList = false;
					Bundle bundle = intent.getExtras();
					String uid = bundle.getString(RootService.BUNDLE_USER_ID);
					String presence = bundle.getString(RootService.BUNDLE_PRESENCE_STATUS);
					Friend fr;
					if (uid == null || presence == null) {
						return;
					}
					Friend friend = null;
					// A placeholder that is the only online entry is dropped when a presence of
					// active arrives. Example: online [fake], B turns active, online becomes [],
					// then [B]. Other non-offline statuses do not drop it.
					if (presence.equals(HandlerConstants.ONLINE_STATUS_ACTIVE)
							&& (expandableAdapter.getItemList().get(0).size() == 1)
							&& expandableAdapter.getItemList().get(0).get(0)
									.isFakeFriend()) {
						expandableAdapter.getItemList().get(0).remove(0);
					}
					// With exactly one entry left online, the friend going offline, a fake friend is
					// appended before that entry is moved out, so the online group never becomes
					// empty. Example: online [A], A goes offline, online becomes [A, fake], then [fake].
					if (presence.equals(HandlerConstants.ONLINE_STATUS_OFFLINE)
							&& (expandableAdapter.getItemList().get(0).size() == 1)
							&& uid.equals(expandableAdapter.getItemList().get(0).get(0).getId())) {
						fr = new Friend();
						fr.setFakeFriend(true);
						expandableAdapter.getItemList().get(0).add(fr);
					}

					List<List<Friend>> listFriend = expandableAdapter.getItemList();
					List<Friend> onlineFriends = listFriend.get(0);
					List<Friend> offlineFriends = listFriend.get(1);

					if (presence.equals(HandlerConstants.ONLINE_STATUS_OFFLINE)) {

						for (Friend frend : onlineFriends) {
							if (uid.equals(frend.getId())) {
								friend = frend;
								break;
							}
						}
						if (friend != null) {
							onlineFriends.remove(friend);
							changeList = true;
							offlineFriends.add(friend);
						}

					} else {
						// Any status other than offline counts as online here, so a friend moves
						// out of group 1 on that status as well as on active.
						for (Friend frend : offlineFriends) {
							if (uid.equals(frend.getId())) {
								friend = frend;
								break;
							}
						}
						if (friend != null) {
							offlineFriends.remove(friend);
							onlineFriends.add(friend);
							changeList = true;
						}
					}
					if (changeList) {
						Friend.typeOfSorting = SortConstants.SORT_BY_NAME;
						Collections.sort(onlineFriends, new Friend());
						Collections.sort(offlineFriends, new Friend());
						updateUI();
					}
				}
			}
		}

	}

	@Override
	protected void updateUI() {
		Friend.typeOfSorting = SortConstants.SORT_BY_NAME;
		Collections.sort(expandableAdapter.getItemList().get(0), new Friend());
		expandableAdapter.notifyDataSetChanged();

	}

	/**
	 * Builds a new list of the input's friends whose status is not offline and sorts it by name.
	 * The input list is not changed, and an empty input gives an empty list.
	 */
	private List<Friend> deleteOfflineFriends(List<Friend> inputList) {
		List<Friend> returnList = new ArrayList<Friend>();
		for (Friend fr : inputList) {
			if (!fr.getUserStatus().equals(HandlerConstants.ONLINE_STATUS_OFFLINE)) {
				returnList.add(fr);
			}
		}
		Friend.typeOfSorting = SortConstants.SORT_BY_NAME;
		Collections.sort(returnList, new Friend());
		return returnList;
	}

	/**
	 * An empty input hides the list. The no-friends notice is shown only when TempVar itself holds
	 * no friends, so with offline friends hidden and nobody online both stay hidden. The
	 * show-offline prompt is left to the callers.
	 */
	private void updateListUI(List<Friend> inputArr) {
		if (inputArr.size() == 0) {
			if (TempVar.getFriends().size() == 0) {
				layoutNoFriendUserHas.setVisibility(View.VISIBLE);
			} else {
				layoutNoFriendUserHas.setVisibility(View.GONE);
			}
			expandableList.setVisibility(View.INVISIBLE);
		} else {
			layoutNoFriendUserHas.setVisibility(View.GONE);
			expandableList.setVisibility(View.VISIBLE);
			Friend.typeOfSorting = SortConstants.SORT_BY_NAME;
			try {
				// The input is sorted in place while holding its monitor. An
				// ArrayIndexOutOfBoundsException from the sort is swallowed and the adapter is
				// still built.
				synchronized (inputArr) {
					Collections.sort(inputArr, new Friend());
				}
			} catch (ArrayIndexOutOfBoundsException e1) {
			}
			// Each call makes a new adapter, so any changes made in place to the old one are
			// replaced by this input.
			expandableAdapter = new ExpandableAdapter(inputArr, this, getApplication());

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					expandableList.setAdapter(expandableAdapter);
					expandableList.setVisibility(View.VISIBLE);
					// A new adapter starts with both groups collapsed, so the saved flags are
					// applied to each group explicitly.
					if (onlineGroupCollapsed) {
						expandableList.collapseGroup(0);
					} else {
						expandableList.expandGroup(0);
					}
					if (offlineGroupCollapsed) {
						expandableList.collapseGroup(1);
					} else {
						expandableList.expandGroup(1);
					}
					if (indexList != -1 && topList != -1) {
						expandableList.setSelectionFromTop(indexList, topList);
					}

					layoutNoFriendUserHas.setVisibility(View.GONE);

				}
			});

		}
	}

	/**
	 * On a chat message, the friend is removed from the group that holds them and re-added to
	 * group 0. Even an offline friend ends up in the online group. While no list is
	 * shown (offline friends hidden, nobody online) there is no row to move.
	 */
	private class UpdateUIReceiverFriendList extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent.getAction().equals(RootService.INTENT_FILTER_FRIEND) && expandableList.getVisibility() == View.VISIBLE) {
				List<List<Friend>> listFriend = expandableAdapter.getItemList();
				Friend friend = null;
				Bundle bundle = intent.getExtras();
				String id = bundle.getString(RootService.CHAT_MESSAGE_USER_ID);
				// Both groups are scanned in full without stopping, so if an id appeared more than
				// once the last match would be used.
				for (List<Friend> list : listFriend) {
					for (Friend fr : list) {
						if (id.equals(fr.getId())) {
							friend = fr;
						}
					}
				}
				if (friend != null) {
					if (listFriend.get(1).contains(friend)) {
						listFriend.get(1).remove(friend);
					} else {
						listFriend.get(0).remove(friend);
					}
					// The entry added to group 0 is the instance that TempVar holds for that id,
					// not the one just removed.
					listFriend.get(0).add(TempVar.getFriendToID(id));
					updateUI();
				}
			}
		}
	}

	@Override
	public void onDismiss() {
	}

	/**
	 * The back key is always consumed (true), so the activity is not closed by the default
	 * handling. It closes only if the user confirms. All other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.close_application_dialog_text))
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// On confirm, the service is stopped if it is running. The connection
							// is closed on its own thread unless a connect attempt is in progress.
							// The unread count is reset, and the close flag is set so that
							// onResume does nothing after this.
							if (isMyServiceRunning()) {
								stopService(new Intent(getApplicationContext(), RootService.class));
							}
							if (RootService.getConnect() != null
									&& !RootService.tryingToConnect) {
								Thread thread = new Thread() {
									@Override
									public void run() {
										RootService.getConnect().disconnect();
									}
								};
								thread.start();
							}

							fTalkApplication.setNotReadMessages(0);
							fTalkApplication.setShouldCloseApp(true);
							finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).setTitle(R.string.are_you_sure).setIcon(android.R.drawable.stat_sys_warning);
			AlertDialog alert = builder.create();
			alert.show();

		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Collects the friends flagged as added to a conversation and sorts them by name. Its only use
	 * here is the size check in the logout branch.
	 */
	private List<Friend> getActiveConversations(List<Friend> allFriends) {
		List<Friend> returnArrayOfFriends = new ArrayList<Friend>();
		for (Friend friend : allFriends) {
			if (friend.isAddToConversation()) {
				returnArrayOfFriends.add(friend);
			}
		}
		Friend.typeOfSorting = SortConstants.SORT_BY_NAME;
		Collections.sort(returnArrayOfFriends, new Friend());
		return returnArrayOfFriends;
	}
}
