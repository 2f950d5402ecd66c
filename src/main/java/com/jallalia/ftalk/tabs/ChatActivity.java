package com.jallalia.ftalk.tabs;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.jallalia.ftalk.CommonActivity;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.TabActivity;
import com.jallalia.ftalk.adapter.ChatAdapterCursor;
import com.jallalia.ftalk.adapter.ConversationListInChatAdapter;
import com.jallalia.ftalk.adapter.DataBaseAdapter;
import com.jallalia.ftalk.item.ChatMessage;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.EmoticonsBottom;
import com.jallalia.ftalk.util.EmoticonsPopUp;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.FacebookCommunicationConstants;
import com.jallalia.ftalk.util.HandlerConstants;
import com.jallalia.ftalk.util.ImageManager;
import com.jallalia.ftalk.util.PreferenceConstants;
import com.jallalia.ftalk.util.QuickAction;
import com.jallalia.ftalk.util.RedrawChatListener;
import com.jallalia.ftalk.util.RootService;
import com.jallalia.ftalk.util.TempVar;
import com.jallalia.ftalk.util.UserNotDefinedException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ChatActivity extends CommonActivity implements
		OnClickListener,
		RedrawChatListener,
		Facebook.DialogListener,
		OnTouchListener,
		OnItemClickListener,
		TextWatcher {
	
	private static final String PROCESS_NAME = "com.jallalia.ftalk";

	private ListView listForChat;
	private ImageManager imageManager;
	private TextView textCurrentUserName;
	private ImageView imageStatusCurrentUser;
	private ImageView imageCurrentUser;
	private FriendUpdateReceiver friendUpdateReceiver;
	public static EditText textSendMessageToUser;
	public static String anyTextBeforeInputToUser = "";
	private ImageButton buttonToOpenConversations;
	private LinearLayout topLayoutWithName;
	private FTalkApplication fTalkApplication;
	public static RedrawChatListener reDrawChatListener;
	private DataBaseAdapter adapterForDataBase;
	public static ChatAdapterCursor adapterForChat;
	private ChatMessage completeMessageSendToUser;
	public static QuickAction quickAction;
	private ImageView buttonSendMessageToUser;
	private LinearLayout emoticonLayoutOfChat;
	private int indexList;
	private View v;
	private int topList;
	private ConversationListInChatAdapter adapterForConversations;
	private ListView listForOpenConversations;
	private Uri urlToShow;
	private LinearLayout mainLayoutOfChat;
	private LinearLayout bottomLayoutOfChat;
	private ImageView buttonAddEmoticons;
	private TextView textViewNotReadMessages;
	private String textNotReadMessages;
	private SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this);
		
		indexList = -1;
		topList = -1;

		setContentView(R.layout.chat);
		
		fTalkApplication = (FTalkApplication) this.getApplication();

		imageManager = fTalkApplication.getImageManager();
		
		listForChat = (ListView) this.findViewById(R.id.list_for_chat);
		
		adapterForDataBase = new DataBaseAdapter(getApplicationContext());

		Friend newFriend = fTalkApplication.getCurrentFriend();
		
		// A new process opened from a notification has only the blank current friend, without an id.
		if (newFriend.getId() != null)
			fTalkApplication.setUsersAreChatingWith(newFriend);

		topLayoutWithName = (LinearLayout) this.findViewById(R.id.chat_top_left_layout);    
		
		topLayoutWithName.setOnCreateContextMenuListener(this);
				
		buttonToOpenConversations = (ImageButton) this.findViewById(R.id.chat_button_show_another_conversation);

		buttonToOpenConversations.setOnClickListener(this);
		buttonToOpenConversations.setSelected(false);

		adapterForConversations = new ConversationListInChatAdapter(
				getActivteConversations(TempVar.getFriends()), this, getApplication());
		
		listForOpenConversations = (ListView) this.findViewById(R.id.list_for_conversations_in_chat);
		
		listForOpenConversations.setAdapter(adapterForConversations);
		listForOpenConversations.setVisibility(View.INVISIBLE);		
		listForOpenConversations.setOnItemClickListener(this);
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth() / 3;
		screenWidth = screenWidth * 2;
		
		listForOpenConversations.setLayoutParams(new FrameLayout.LayoutParams(screenWidth,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT));
		
		mainLayoutOfChat = (LinearLayout) this.findViewById(R.id.chat_main_layout);
		
		mainLayoutOfChat.setOnTouchListener(this);
		
		bottomLayoutOfChat = (LinearLayout) this.findViewById(R.id.chat_bottom_layout);
		
		bottomLayoutOfChat.setOnTouchListener(this);
		
		emoticonLayoutOfChat = (LinearLayout) this.findViewById(R.id.chat_layout_emoticon);
		
		listForChat.setOnTouchListener(this);
		
		buttonAddEmoticons = (ImageView) this.findViewById(R.id.chat_button_add_emoticons);
		
		buttonAddEmoticons.setOnClickListener(this);
        
        quickAction = new QuickAction(this, 1);
        
        textViewNotReadMessages = (TextView) this.findViewById(R.id.chat_message_unread);
        
        EmoticonsBottom emoticonBottom = new EmoticonsBottom();
        emoticonBottom.setListenersToBottomEmoticons(ChatActivity.this, this);
        
        EmoticonsPopUp emoticonPopUp = new EmoticonsPopUp(this);
        emoticonPopUp.setListenersToPopUpEmoticons(this);
	}
	
	private void updateNonReadMessages() {
		if (fTalkApplication.getNotReadMessages() != 0) {
			
			buttonToOpenConversations.setSelected(true);
			
			int messagesLeft = fTalkApplication.getNotReadMessages() - fTalkApplication.getCurrentFriend().getNonReadMessageOfUser();
			fTalkApplication.setNotReadMessages(messagesLeft);
			
			if (messagesLeft != 0) {
				buttonToOpenConversations.setSelected(true);	
			} else {
				buttonToOpenConversations.setSelected(false);
			}
			
		} else {
			buttonToOpenConversations.setSelected(false);
		}
		
		fTalkApplication.getCurrentFriend().setNonReadMessageOfUser(0);
		
		if (fTalkApplication.getNotReadMessages() == 0) {
			textViewNotReadMessages.setVisibility(View.GONE);
		} else {
			textNotReadMessages = Integer.toString(fTalkApplication.getNotReadMessages());
			textViewNotReadMessages.setText(textNotReadMessages);
			textViewNotReadMessages.setVisibility(View.VISIBLE);
		}
		
		saveOnNotSavePositionOfChat();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		if (intent != null) {
			if ((intent.getAction()) != null) {
				if ((intent.getAction()).equals(RootService.NOTIFY_INTENT_CHAT_MESSAGE)) {
					for (Friend friend : TempVar.getFriends()) {
						friend.setShownInNotificationMessages(false);
					}
				}
			}
		}
		
		super.onNewIntent(intent);
	}
	
	private void saveOnNotSavePositionOfChat() {
		if ((indexList == -1) || (topList == -1)) {
			
			this.runOnUiThread(new Runnable() {
				
				public void run() {
					listForChat.setSelection(listForChat.getCount() - 1);
				}
			});
			
		} else {
			if (fTalkApplication.isNotificationSend() == true) {
				this.runOnUiThread(new Runnable() {
					
					public void run() {
						listForChat.setSelection(listForChat.getCount() - 1);
					}
				});

				fTalkApplication.setNotificationSend(false);
			} else {
				listForChat.setSelectionFromTop(indexList, topList);	
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void WriteGraphic() {

		textCurrentUserName = (TextView) this
				.findViewById(R.id.chat_name_of_user);
		imageCurrentUser = (ImageView) this
				.findViewById(R.id.chat_image_of_user);
		imageStatusCurrentUser = (ImageView) this
				.findViewById(R.id.chat_status_of_user);

		textCurrentUserName.setText(fTalkApplication.getCurrentFriend().getName());

		String url = fTalkApplication.getCurrentFriend().getUserImageUrl();

		imageCurrentUser.setTag(url);

		imageManager.displayImage(url, this, imageCurrentUser);

		if (fTalkApplication.getCurrentFriend().getUserStatus().equals(HandlerConstants.ONLINE_STATUS_OFFLINE)) {
			imageStatusCurrentUser.setBackgroundResource(R.drawable.offline);
		} else {
			imageStatusCurrentUser.setBackgroundResource(R.drawable.online);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		switch (metrics.densityDpi) {

		case DisplayMetrics.DENSITY_HIGH:
			imageCurrentUser.setMaxHeight(50);
			break;

		case DisplayMetrics.DENSITY_LOW:
			imageCurrentUser.setMaxHeight(20);
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			imageCurrentUser.setMaxHeight(37);
			break;
		}

		buttonSendMessageToUser = (ImageView) this.findViewById(R.id.chat_button_send_message);

		buttonSendMessageToUser.setOnClickListener(this);

		textSendMessageToUser = (EditText) this.findViewById(R.id.chat_text_send_message);
		
		textSendMessageToUser.setOnClickListener(this);
		textSendMessageToUser.setOnTouchListener(this);
		textSendMessageToUser.addTextChangedListener(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (fTalkApplication.isShouldCloseApp() == false) {
			try {
				adapterForDataBase.open(fTalkApplication.getLogInuserInfo()
						.getId());
			} catch (UserNotDefinedException e) {
				Log.w("fTalk", "UserNotDefinedException thrown");
				finish();
				return;
			}

			adapterForChat = new ChatAdapterCursor(getApplicationContext(),
					adapterForDataBase.getAllChatMessagesOfUser(fTalkApplication.getCurrentFriend().getId()), this,
					getApplication(), true, fTalkApplication.getCurrentFriend().getId());

			listForChat.setAdapter(adapterForChat);

			if (friendUpdateReceiver == null) {
				friendUpdateReceiver = new FriendUpdateReceiver();
				IntentFilter intentFilter = new IntentFilter(
						REFRESH_FRIEND_LIST);
				registerReceiver(friendUpdateReceiver, intentFilter);
			}

			reDrawChatListener = this;

			listForOpenConversations.setVisibility(View.INVISIBLE);
			
			WriteGraphic();
			updateNonReadMessages();
			
			this.runOnUiThread(new Runnable() {
				
				public void run() {
					adapterForChat.getCursor().requery();
				}
			});
			
			UpdateListConvTab();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		indexList = listForChat.getFirstVisiblePosition();
		v = listForChat.getChildAt(0);
		topList = (v == null) ? 0 : v.getTop();

		super.onPause();

		adapterForDataBase.close();
		// No adapter yet when onResume returned early.
		if (adapterForChat != null)
			adapterForChat.getCursor().close();
		
		reDrawChatListener = null;
		
		try {
			unregisterReceiver(friendUpdateReceiver);
			friendUpdateReceiver = null;
		} catch (Exception ex) {
			Log.e("fTalk", "FriendListActivity " + ex.toString());
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	        MenuInflater inflater = getMenuInflater();  
	        inflater.inflate(R.menu.context_menu_chat, menu);
	        menu.setHeaderTitle(fTalkApplication.getCurrentFriend().getName());
	        
	        super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
            
            if (item.getItemId() == R.id.chat_view_profile) {
                    urlToShow = Uri.parse("http://www.facebook.com/" + fTalkApplication.getCurrentFriend().getId());
                    startActivity(new Intent(Intent.ACTION_VIEW,urlToShow));
            }
            
            if (item.getItemId() == R.id.chat_view_photos) {
                    urlToShow = Uri.parse("http://www.facebook.com/"
                            + FacebookCommunicationConstants.FACEBOOK_USER_PROFILE_IN_BROWSER_PART_OF_LINK
                            + fTalkApplication.getCurrentFriend().getId()
                            + FacebookCommunicationConstants.FACEBOOK_USER_PHOTOS_IN_BROWSER_PART_OF_LINK);
                    startActivity(new Intent(Intent.ACTION_VIEW,urlToShow));
            }
            
            if (item.getItemId() == R.id.chat_invite_to_flatk) {
                    sendInvitationToUser(fTalkApplication.getCurrentFriend(), this, this);
            }
            
            return super.onContextItemSelected(item);
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_for_chat, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.chat_menu_close_chat) {
			startActivity(new Intent(this, TabActivity.class));
			
			fTalkApplication.getCurrentFriend().setAddToConversation(false);
		}
		
		if (item.getItemId() == R.id.chat_menu_add_emoticon) {
			emoticonLayoutOfChat.setVisibility(View.VISIBLE);
		}
		
		if (item.getItemId() == R.id.chat_menu_invite_to_ftalk) {
			anyTextBeforeInputToUser += " " + "www.messenger-app.example/invite";
			textSendMessageToUser.setText(anyTextBeforeInputToUser);
			textSendMessageToUser.setSelection(anyTextBeforeInputToUser.length());
		}
		
		return super.onOptionsItemSelected(item);
    }
	
	/* (non-Javadoc)
	 * @see com.jallalia.ftalk.CommonActivity#handleOKResult(android.os.Message)
	 */
	@Override
	protected void handleOKResult(Message res) {

	}

	/* (non-Javadoc)
	 * @see com.jallalia.ftalk.CommonActivity#handleFaildResult(android.os.Message)
	 */
	@Override
	protected void handleFaildResult(Message res) {

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		
		if (v.getId() == R.id.chat_button_send_message) {
			if (!textSendMessageToUser.getText().toString().equals("")) {

					completeMessageSendToUser = new ChatMessage();
					
					String completeTextSentToUser = textSendMessageToUser.getText().toString();

					completeMessageSendToUser.setText(completeTextSentToUser);
					completeMessageSendToUser.setTimeMessageSend((Calendar
							.getInstance().getTime()).toString());
				
				fTalkApplication.getCurrentFriend().sendMessage(
						textSendMessageToUser.getText().toString());

				fTalkApplication.setSendMessageByLogInUser(true);

				textSendMessageToUser.setText("");
				anyTextBeforeInputToUser = "";
				
				emoticonLayoutOfChat.setVisibility(View.GONE);
			}
		}

		if (v.getId() == R.id.chat_button_show_another_conversation) {
			if (buttonToOpenConversations.isSelected() == false) {
				buttonToOpenConversations.setSelected(true);
			} else {
				if (fTalkApplication.getNotReadMessages() == 0) {
					buttonToOpenConversations.setSelected(false);	
				}		
			}

			if (listForOpenConversations.getVisibility() == View.VISIBLE) {
				listForOpenConversations.setVisibility(View.INVISIBLE);
				emoticonLayoutOfChat.setVisibility(View.GONE);
			} else {
				listForOpenConversations.setVisibility(View.VISIBLE);
				emoticonLayoutOfChat.setVisibility(View.GONE);
			}
		}
		
		if (v.getId() == R.id.chat_text_send_message) {
			listForOpenConversations.setVisibility(View.INVISIBLE);
			emoticonLayoutOfChat.setVisibility(View.GONE);
		}
		
		if (v.getId() == R.id.chat_button_add_emoticons) {
			new Async().execute(v);
		}
	}

	/* (non-Javadoc)
	 * @see com.jallalia.ftalk.util.RedrawChatListener#reDrawChat(com.jallalia.ftalk.item.ChatMessage)
	 */
	public void reDrawChat(ChatMessage chatMessage) {

		if (chatMessage.isSentByUserLogIn() == true) {

			ChatMessage cM = new ChatMessage();

			cM.setFriendInChat(chatMessage.getFriendInChat());
			cM.setSentByUserLogIn(true);
			cM.setText(chatMessage.getText());

			cM.setSave(prefs.getBoolean(PreferenceConstants.SAVE_KEY, true));

			adapterForDataBase
					.addMessageToDatabase(cM);

			this.runOnUiThread(new Runnable() {
				
				public void run() {
					adapterForChat.getCursor().requery();
				}
			});
			
		} else {
			
			this.runOnUiThread(new Runnable() {

				public void run() {
					adapterForChat.getCursor().requery();
				}
			});
			
		}
		
		if (fTalkApplication.getCurrentFriend().equals(chatMessage.getFriendInChat())) {
			fTalkApplication.getCurrentFriend().setNonReadMessageOfUser(0);
			
			
			if (chatMessage.isSentByUserLogIn() == false) {
				fTalkApplication.deleteOneNotReadMessage();	
			}
		} else {
			textNotReadMessages = Integer.toString(fTalkApplication.getNotReadMessages());
			
			this.runOnUiThread(new Runnable() {
				
				public void run() {
					textViewNotReadMessages.setText(textNotReadMessages);
					textViewNotReadMessages.setVisibility(View.VISIBLE);
					
					buttonToOpenConversations.setSelected(true);
				}
			});
			
			adapterForConversations = new ConversationListInChatAdapter(
					getActivteConversations(TempVar.getFriends()), this, getApplication());
			
			this.runOnUiThread(new Runnable() {
				
				public void run() {
					listForOpenConversations.setAdapter(adapterForConversations);
				}
			});
		}
	}	

	/**
	 * Class for build friend update List.
	 * 
	 */
	private class FriendUpdateReceiver extends BroadcastReceiver {

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(REFRESH_FRIEND_LIST)) {
				Bundle bundle = intent.getExtras();
				String uid = bundle.getString(RootService.BUNDLE_USER_ID);
				String presence = bundle
						.getString(RootService.BUNDLE_PRESENCE_STATUS);

				if (uid == null || presence == null) {
					return;
				}
				
				if (presence.equals(HandlerConstants.ONLINE_STATUS_OFFLINE)) {
					
					ChatActivity.this.runOnUiThread(new Runnable() {
						
						
						public void run() {
							imageStatusCurrentUser.setBackgroundResource(R.drawable.offline);
							adapterForChat.getCursor().requery();		
						}
					});
					
				} else {
					
					ChatActivity.this.runOnUiThread(new Runnable() {
						
						
						public void run() {
							imageStatusCurrentUser.setBackgroundResource(R.drawable.online);
							adapterForChat.getCursor().requery();
						}
					});
					
				}

			}
		}
	}

	/* (non-Javadoc)
	 * @see com.facebook.android.Facebook.DialogListener#onComplete(android.os.Bundle)
	 */
	public void onComplete(Bundle values) {

	}

	/* (non-Javadoc)
	 * @see com.facebook.android.Facebook.DialogListener#onFacebookError(com.facebook.android.FacebookError)
	 */
	public void onFacebookError(FacebookError e) {

	}

	/* (non-Javadoc)
	 * @see com.facebook.android.Facebook.DialogListener#onError(com.facebook.android.DialogError)
	 */
	public void onError(DialogError e) {
		
	}

	/* (non-Javadoc)
	 * @see com.facebook.android.Facebook.DialogListener#onCancel()
	 */
	public void onCancel() {
		
	}
	
	private List<Friend> getActivteConversations(List<Friend> allFriends) {
		
		List<Friend> returnArrayOfFriends = new ArrayList<Friend>();
		
		for (Friend friend : allFriends) {
			if (friend.isAddToConversation() == true) {
				returnArrayOfFriends.add(friend);
			}
		}
		
		Collections.sort(returnArrayOfFriends, new Friend());
		
		return returnArrayOfFriends;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public boolean onTouch(View view, MotionEvent event) {
		
		if (view.getId() == R.id.chat_text_send_message) {
			listForChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		
		if (view.getId() == R.id.list_for_chat) {
			listForChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}
		
		handleEvent(event);

		return super.onTouchEvent(event);
	}
	
    /**
     * @param event MotionEvent
     */
    private void handleEvent(MotionEvent event) {
    	
    	switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		
    		listForOpenConversations.setVisibility(View.INVISIBLE);
			emoticonLayoutOfChat.setVisibility(View.GONE);
    		
    		break;
    	}
    }

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		fTalkApplication.setCurrentFriend((Friend) adapterView.getAdapter().getItem(position));
		
		fTalkApplication.getCurrentFriend().setLastTimeOpenConversation(Calendar.getInstance().getTime());
		
		UpdateListUI(adapterForDataBase
				.getAllChatMessagesOfUser(fTalkApplication.getCurrentFriend().getId()), 
				fTalkApplication.getCurrentFriend().getId());
		
		WriteGraphic();
		
		updateNonReadMessages();
		
		listForOpenConversations.setVisibility(View.INVISIBLE);
		
		UpdateListConvTab();
		
		if (textSendMessageToUser != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textSendMessageToUser.getWindowToken(), 0);
		}
	}
	
	private void UpdateListUI(Cursor cursor, String id) {
		
		adapterForChat.getCursor().close();
		
		adapterForChat = new ChatAdapterCursor(getApplicationContext(),
		cursor, this, getApplication(), true, id);
		
		this.runOnUiThread(new Runnable() {
			
			
			public void run() {
				listForChat.setAdapter(adapterForChat);
			}
		});
	}
	
	private void UpdateListConvTab() {
		adapterForConversations = new ConversationListInChatAdapter(
				getActivteConversations(TempVar.getFriends()), this, getApplication());
		
		this.runOnUiThread(new Runnable() {
			
			
			public void run() {
				listForOpenConversations.setAdapter(adapterForConversations);
			}
		});
	}
	
	/**
	 * Class for provide wait to run quickAction.
	 * 
	 */
	private class Async extends AsyncTask<View, Object, View> {
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected View doInBackground(final View... params) {
			
			InputMethodManager imm = (InputMethodManager) ChatActivity.this.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textSendMessageToUser.getWindowToken(), 0);
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			return params[0];
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(final View v) {
			
			ChatActivity.this.runOnUiThread(new Runnable() {
				
				
				public void run() {
					quickAction.show(v);
				}
			});
			
			super.onPostExecute(v);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, TabActivity.class));
			
			if (TabActivity.mTabHost != null) {
				TabActivity.mTabHost.setCurrentTab(1);
			}
			
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public void afterTextChanged(Editable text) {

	}
	
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {

	}
	
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		anyTextBeforeInputToUser = text.toString();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {

		if (isAppOnTop()) {
			indexList = -1;
			v = null;
			topList = -1;
		}

		super.onStop();
	}

	private boolean isAppOnTop() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		boolean flag = false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				if (appProcess.processName.equals(PROCESS_NAME)) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}
	
	public void onDismiss() {
		
	}	
}
