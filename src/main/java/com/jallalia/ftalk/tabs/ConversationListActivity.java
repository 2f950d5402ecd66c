package com.jallalia.ftalk.tabs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.jallalia.ftalk.CommonActivity;
import com.jallalia.ftalk.PreferActivity;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.TabActivity;
import com.jallalia.ftalk.adapter.ConversationListAdapter;
import com.jallalia.ftalk.item.ChatMessage;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.RedrawConversationListListener;
import com.jallalia.ftalk.util.SortConstants;
import com.jallalia.ftalk.util.TempVar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * This class is used like controller for conversation_list screen. There we hold
 * ListView to show active conversations.
 * 
 */
public class ConversationListActivity extends CommonActivity implements
		AdapterView.OnItemClickListener, Facebook.DialogListener, RedrawConversationListListener {

	private ListView list;
	private ConversationListAdapter adapter;

	/**
	 * Set in onCreate, so it always refers to the most recently created instance, and cleared when
	 * that one is destroyed; other code can push new chats through it.
	 */
	public static RedrawConversationListListener redrawConversationListListener;
	private Facebook.DialogListener dialog;
	private FTalkApplication fTalkApplication;
    private AdapterView.AdapterContextMenuInfo info;
    // The friend of the long-pressed row, kept while a rebuilt list may move the rows.
    private Friend contextMenuFriend;
    private ImageView imageNoActiveConversation;
	// fields to hold location of activity in top location
	private int indexList = -1;
	private int topList = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversationlist);
		// Kept as the dialog listener passed to sendInvitationToUser from the context menu.
		dialog=this;
		redrawConversationListListener=this;
		fTalkApplication = (FTalkApplication) getApplication();
		list = (ListView) findViewById(R.id.list_of_conversation);
		list.setOnItemClickListener(this);
		list.setOnCreateContextMenuListener(this);
		imageNoActiveConversation =(ImageView) findViewById(R.id.conversation_image_no_actvive_chat);	
	}

	@Override
	protected void onDestroy() {
		if (redrawConversationListListener == this)
			redrawConversationListListener = null;
		super.onDestroy();
	}

	/**
	 * @param keyCode
	 *            number code of key
	 * @param event
	 *            Key event
	 * 
	 *            If we will click on back button, we return user
	 *            to contacts tab
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back switches to the contacts tab (index 0) instead of finishing; returning true
			// consumes the key so this activity stays alive.
			TabActivity.mTabHost.setCurrentTab(0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Here we draw list with image for open chats. We check whether user has
	 * opened conversations. If user has some opened chat, we draw list of chats.
	 * Else - we draw image with explanation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// When the application is flagged to close, the list is neither rebuilt nor scrolled.
		if (!fTalkApplication.isShouldCloseApp()) {
			drawImageOrUpdateAdapter();
			// restore location list in list after come to activity
			if(indexList!=-1 && topList!=-1){
				list.setSelectionFromTop(indexList, topList);
			}
	}
	}


	/**
	 * @param item
	 *            item which was clicked on context menu. Depending on the item
	 *            we start ChatActivity, close the chat or invite the friend
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu acts on the friend whose row was long-pressed.
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == R.id.context_menu_conversation_list_open_chat) {
			fTalkApplication.setCurrentFriend(contextMenuFriend);
			startActivity(new Intent(ConversationListActivity.this,
					ChatActivity.class));
		}
		if (item.getItemId() == R.id.context_menu_conversation_list_close_chat) {
			//get friend which was clicked, and change the parameter 
			contextMenuFriend.setAddToConversation(false);
			drawImageOrUpdateAdapter();
		}
		if (item.getItemId() == R.id.context_menu_conversation_list_invite_to_ftalk) {
			sendInvitationToUser(contextMenuFriend, this,dialog);
		}
		return false;
	}

	/**
	 * @param parent
	 *            list with active conversations
	 * @param view
	 *            row view in list
	 * @param position
	 *            position of current item in the list
	 * @param id
	 * 
	 *            If we will click once on item in the list we redirect user to
	 *            the chat Activity (ChatActivity)
	 * 
	 *            We get current friend, set the date of last opened
	 *            conversation and set it as current friend.
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Friend friend = (Friend) parent.getItemAtPosition(position);
		// Stamps the time used by the ordering selected in getActiveConversations, so this chat
		// moves accordingly on the next rebuild.
		friend.setLastTimeOpenConversation(Calendar.getInstance().getTime());
		fTalkApplication.setCurrentFriend(friend);
		startActivity(new Intent(ConversationListActivity.this,
				ChatActivity.class));
	}

	/**
	 * inflate options menu of the conversation list
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_for_conversation_list, menu);
		return true;
	}

	/**
	 * If user will select close all chats item in main menu all active chats
	 * will be closed. First appear dialog to select choice. Cancel - user
	 * return to conversation_list If confirm - the closing chats procedure will
	 * be called.
	 * 
	 * If user select preferences - open the preferences screen.
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_conv_list_close_all_chats) {
				// if in list no active conversation  we don't display close dialog
			if (getActiveConversations(TempVar.getFriends()).size()!=0){
				showCloseChatDialog();
			}		
		}
		
		if (item.getItemId() == R.id.menu_conv_list_preferences){
		Intent intent = new Intent(this, PreferActivity.class);
		startActivity(intent);
		}

		return super.onOptionsItemSelected(item);

	}
	
	/**
	 *If user will long click on friend in the list, we will show context menu
	 *where we can open chat window, invite user to ftalk, or close chat window
	 * 
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu_conversation_list, menu);
		// Also stored here so the header can show the long-pressed friend's name.
		info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        contextMenuFriend = (Friend) adapter.getItem(info.position);
        menu.setHeaderTitle(contextMenuFriend.getName());

	}

	@Override
	public void onComplete(Bundle values) {
		
	}

	@Override
	public void onFacebookError(FacebookError e) {
		e.printStackTrace();
		
	}

	@Override
	public void onError(DialogError e) {
		e.printStackTrace();
	}

	@Override
	public void onCancel() {
		
	}

	/**
	 * added chat on screen and if user was in chat session, he/her can see this changes
	 */
	@Override
	public void reDrawChat(ChatMessage message) {
		// The flag is set before the rebuild so that the friend from the incoming message is
		// included in the list.
		message.getFriendInChat().setAddToConversation(true);
		drawImageOrUpdateAdapter();
	}

	@Override
	public void onDismiss() {
		
	}

	// dialog for closing all chats
	private void showCloseChatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so Back cannot dismiss it; one of the two buttons must be chosen.
		builder.setMessage(getString(R.string.close_chats_dialog_text))
				.setCancelable(false)
				.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								dialog.cancel();

							}
						})
				.setNegativeButton(R.string.close_all_chats,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								closeAllChats();
							}
						});
		AlertDialog alert = builder.create();
		alert.setIcon(android.R.drawable.stat_sys_warning);
		alert.setTitle(getString(R.string.menu_conv_list_close_all_chats));
		alert.show();

	}
	
	

	// close all chats, set all friends addToConversation as false and redraw
	// the screen
	private void closeAllChats() {
		// Every known friend is cleared, not just the ones currently shown.
		for (Friend friend : TempVar.getFriends()) {
			friend.setAddToConversation(false);
		}
		drawImageOrUpdateAdapter();
	}

	// here we fill our List with only add to conversation object and then draw
	// it
	private List<Friend> getActiveConversations(List<Friend> allFriends) {

		List<Friend> returnArrayOfFriends = new ArrayList<Friend>();
		for (Friend friend : allFriends) {
			if (friend.isAddToConversation())
				returnArrayOfFriends.add(friend);
		}
		// set sorting type as date of last conversation and sort it
		Friend.typeOfSorting = SortConstants.SORT_BY_DATE;
		// Collections.sort is stable, so friends with equal keys keep their order from
		// TempVar.getFriends().
		Collections.sort(returnArrayOfFriends, new Friend());
		return returnArrayOfFriends;
	}

	// create adapter for given friends and set it to the list on UI thread
	private void UpdateListUI(List<Friend> inputArr) {

		// A new adapter is created on every rebuild, which resets the scroll position; onPause
		// saves it so it can be restored.
		adapter = new ConversationListAdapter(inputArr, this, getApplication());
		// This may be called from a non-UI thread through reDrawChat, so the adapter is attached
		// on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				list.setAdapter(adapter);
			}
		});

	}

	private void drawImageOrUpdateAdapter() {
		// With no active chats, the image replaces the list. INVISIBLE keeps the list's layout
		// space.
		if (getActiveConversations(TempVar.getFriends()).size() == 0) {
			 imageNoActiveConversation.setVisibility(View.VISIBLE);
			list.setVisibility(View.INVISIBLE);
		}
		else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 imageNoActiveConversation.setVisibility(View.GONE);
					 list.setVisibility(View.VISIBLE);				
				}
			});
			
			UpdateListUI(getActiveConversations(TempVar.getFriends()));
		}

	}

	@Override
	protected void handleOKResult(Message msg) {
			
		}

	@Override
	protected void handleFaildResult(Message msg) {
			
		}

	@Override
	protected void onPause() {
			// save location of current list before activity, for after restoring
			indexList = list.getFirstVisiblePosition();
			View v = list.getChildAt(0);
			// With no rows attached, getChildAt(0) is null and the offset falls back to 0.
			topList = (v == null) ? 0 : v.getTop();
			super.onPause();
	}
}
