/*
 * Runs a one-to-one chat screen: it shows the conversation from the local database through
 * ChatAdapter, sends typed text and stickers as a package-local "norvefen.send" broadcast, and
 * re-queries the list whenever a "norvefen.InMessage" broadcast arrives. The lifecycle order
 * matters: onAttach takes the host as PageChange, onCreateView finds the views, onActivityCreated
 * reads the arguments, opens the cursor, registers the receiver and builds the emoticon and
 * content panels, and onResume and onPause bind and unbind ConnectionService. The emoticon panel,
 * the attach panel, the soft keyboard and the ChatMenuFragment overlay are shared state that
 * allClose, onBackPress and the touch listeners close in a fixed order. Images and files picked in
 * other activities are uploaded with FileUploadAsync from onActivityResult.
 */
package norvefen.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import norvefen.chatcontent.ChatContentGridAdapter;
import norvefen.chatcontent.ChatContentShow;
import norvefen.common.BroadCast;
import norvefen.common.ReferFellow;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.emoticons.EmojiData;
import norvefen.emoticons.EmojiGridAdapter;
import norvefen.emoticons.EmojiParser;
import norvefen.emoticons.EmojiShowEmoticons;
import norvefen.main.PageChange;
import norvefen.service.ConnectionService;
import norvefen.test.seol.SettingManager;
import norvefen.test.seol.fileUpDownTest.FileUploadAsync;
import norvefen.util.AndroidVersionCheck;
import norvefen.util.DebugLog;
import norvefen.util.FileExplore;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ImageUtil;
import norvefen.util.cropper.CropperActivity;
import norvefen.util.multipleimg.MultipleImagePickActivity;
import norvefen.views.ViewUtil;

import java.io.File;
import java.util.ArrayList;

import net.norvefen.nffice.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends SherlockFragment implements View.OnTouchListener,
		View.OnClickListener, EmojiGridAdapter.KeyClickListener, ChatContentGridAdapter.ContentClickListener {
	public static final String INTENT_TOID = "toID";
	public static final String INTENT_ROOID = "roomID";
	public static final String INTENT_CONTENT = "content";
	public static final String INTENT_MESSAGE_TYPE = "msg_type";
	public static final String INTENT_ATTACH = "attach";
	/**
	 * Sent as the msg_type extra with every message broadcast from the send button.
	 */
	private static final int MESSAGE_TYPE = 10;
	private String mToID;

	/**
	 * Points at the most recently attached instance; onAttach overwrites it and nothing shown
	 * clears it.
	 */
	public static ChatFragment mChatFragment;

	private ArrayList<String> mEmoticonList = new ArrayList<String>();

	private SessionData mSession;

	private LinearLayout ll_parentLayout;
	private LinearLayout ll_footer_for_emoticons;
	private LinearLayout ll_footer_for_chatcontent;
	FrameLayout ll_footer_for_sitiker;
	ImageView iv_stiker;
	private LinearLayout llAddGroup;

	private EmojiShowEmoticons EmojiPop;
	private ChatContentShow ChatPop;

	private ImageButton bt_add;
	private ImageButton bt_emo;
	
	private ImageButton bCamera;
	private ImageButton bFile;
	private EditText etChat;
	private Button bSend;
	private ListView lvChatList;
	private Cursor mChatCursor;
	/**
	 * Watches etChat so emoticon spans are inserted and deleted as whole units.
	 */
	private EmoticonHandler mEmoticonHandler;

	private boolean EmojiState;
	private boolean ChatContentState = false;
	private SettingManager mSetting;

	Menu mMenu;
	String mTitle;
	PageChange mChange;

	/**
	 * Sticker picked in the emoticon panel and waiting to be sent; the send button turns it into
	 * the attach JSON and then sets it back to null.
	 */
	EmojiData mEmojiData;

	/**
	 * Posted 500 ms after each onResume: it removes a ChatMenuFragment left open, pops its
	 * back-stack entry and hides the keyboard.
	 */
	Handler chatmenucloseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (newFragment != null) {
				FragmentTransaction ft = getSherlockActivity()
						.getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.end_enter_down,R.anim.end_exit_down);
				ft.remove(newFragment);
				ft.commit();
				getSherlockActivity().getSupportFragmentManager()
						.popBackStack();
				newFragment = null;
			}
			imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
		}
	};
	/**
	 * Posted 200 ms after each onResume so the keyboard is hidden after the window has settled.
	 */
	Handler KeybordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
		}
	};

	/**
	 * Dimming background of rlChatMain, built in setInit and run forward or backward by setOnOff.
	 */
	TransitionDrawable trans;
	private static final double SLIDE_SIZE = 0.12;
	Fragment newFragment;
	InputMethodManager imm;

	public static final String TAG = "CHAT";

	@Override
	public void onAttach(Activity activity) {
		DebugLog.d(TAG, "onAttach");
		super.onAttach(activity);
		// The host activity must implement PageChange; any other activity makes this cast throw
		// ClassCastException.
		mChange = (PageChange) activity;
		mChatFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		DebugLog.d(TAG, "onCreateView");
		setHasOptionsMenu(true);
		View mainView = inflater.inflate(R.layout.a_chat, container, false);
		setView(mainView);
		return mainView;
	}

	@Override
	public void onResume() {
		DebugLog.d(TAG, "onResume");
		super.onResume();

		// On the first resume mBinder is still null, so the chat id reaches the service only
		// through onServiceConnected; on later resumes the binder from the earlier connection is
		// told at once as well.
		startChatBind(mBinder, mToID);

		KeybordHandler.sendEmptyMessageDelayed(0, 200);

		chatmenucloseHandler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onPause() {
		DebugLog.d(TAG, "onPause");
		super.onPause();
		stopChatBind();
	}

	@Override
	public void onDestroy() {
		DebugLog.d(TAG, "onDestroy");
		super.onDestroy();
		// The cursor and the receiver registered in setInit live until the fragment is destroyed,
		// not just until it is paused.
		if (mChatCursor != null)
			DatabaseManager.closeCursor(mChatCursor);
		unRegChatUpdateBroadCast();
	}

	private ImageLoader mLoader = ImageLoader.getInstance();

	private void initImageLoader() {
		mLoader.init(ImageUtil.setImageLoaderConfig(getActivity()
				, R.drawable.emo_blank
				, R.drawable.emo_blank
				, R.drawable.emo_blank)
		);
	}

	/**
	 * Must run before setInit and setEmoticons, because those use the views and the
	 * InputMethodManager it stores.
	 */
	public void setView(View v) {
		initImageLoader();
		rlChatMain = (RelativeLayout) v.findViewById(R.id.llmenu);
		rChatView = (LinearLayout) v.findViewById(R.id.rl_chat_view);

		etChat = (EditText) v.findViewById(R.id.et_chat);
		lvChatList = (ListView) v.findViewById(R.id.lv_list);
		llAddGroup = (LinearLayout) v.findViewById(R.id.ll_add_group);

		ll_parentLayout = (LinearLayout) v.findViewById(R.id.ll_parentLayout);
		ll_footer_for_emoticons = (LinearLayout) v
				.findViewById(R.id.ll_footer_for_emoticons);
		bt_emo = (ImageButton) v.findViewById(R.id.emo);
		
		ll_footer_for_sitiker = (FrameLayout) v.findViewById(R.id.ll_footer_for_sitiker);
		ll_footer_for_sitiker.setOnClickListener(this);
		ll_footer_for_sitiker.setVisibility(View.GONE);
		iv_stiker = (ImageView) v.findViewById(R.id.iv_stiker);
		
		ll_footer_for_chatcontent = (LinearLayout) v
				.findViewById(R.id.ll_footer_for_chatcontent);
		bt_add = (ImageButton) v.findViewById(R.id.bt_add);
		// The add button is hidden, and its listener comes from ViewUtil rather than from this
		// fragment.
		bt_add.setVisibility(View.GONE);
		bt_add.setOnClickListener(ViewUtil.workingMsg);

		bSend = (Button) v.findViewById(R.id.b_send);

		llInstallView = (LinearLayout) v.findViewById(R.id.ll_install_view);
		IvInstallLine = (ImageView) v.findViewById(R.id.iv_install_line);

		mEmoticonHandler = new EmoticonHandler(etChat);
		bSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String message = etChat.getText().toString();
				// Line breaks are sent as HTML breaks, so "hi\nyou" goes out as "hi<br />you"; the
				// raw text is only used for the empty check.
				String messageTxt = etChat.getText().toString().replaceAll("(\r\n|\n)", "<br />");

				// Non-empty text is always sent; the attach extra is the sticker as a one-entry
				// JSON object of id to file name, or a single space when no sticker is waiting.
				if(message != null && (!message.equals(""))){
					
					String emoti = null;
					
					if(mEmojiData == null){
						// A single space marks "no attachment" in the attach extra.
						emoti = " "; 
					} else {
						JSONObject obj = new JSONObject();
						try {
							obj.put(mEmojiData.get_ID(), mEmojiData.get_Filename());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						emoti = obj.toString();
						mEmojiData = null;
					}
					
					Intent intent = new Intent("norvefen.send");
					// Setting the package limits the broadcast to receivers inside this app.
					intent.setPackage(getActivity().getPackageName());
					intent.putExtra(INTENT_CONTENT, messageTxt);
					intent.putExtra(INTENT_MESSAGE_TYPE, MESSAGE_TYPE);
					intent.putExtra(INTENT_ATTACH, emoti);
					getActivity().sendBroadcast(intent);
					etChat.setText("");
					ll_footer_for_sitiker.setVisibility(View.GONE);
				} else if(mEmojiData != null) {
					JSONObject obj = new JSONObject();
					try {
						obj.put(mEmojiData.get_ID(), mEmojiData.get_Filename());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String emoti = obj.toString();
					mEmojiData = null;
					
					Intent intent = new Intent("norvefen.send");
					intent.setPackage(getActivity().getPackageName());
					intent.putExtra(INTENT_CONTENT, messageTxt);
					intent.putExtra(INTENT_MESSAGE_TYPE, MESSAGE_TYPE);
					intent.putExtra(INTENT_ATTACH, emoti);
					getActivity().sendBroadcast(intent);
					etChat.setText("");
					ll_footer_for_sitiker.setVisibility(View.GONE);
				}
			}
		});

		bCamera = (ImageButton) v.findViewById(R.id.btn_camera);
		bFile = (ImageButton) v.findViewById(R.id.btn_file);

		bCamera.setOnClickListener(this);
		bFile.setOnClickListener(this);

		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.d(TAG, "onCreate");
		GoogleAnalyticsUtil.sendGoogleAnalytics(ChatFragment.this.getActivity(), this.getClass().getSimpleName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.d(TAG, "onActivityCreated");

		setInit();
		setEmoticons();
		setChatContent();
		
		resetNotification();
	}

	public void setInit() {
		mSession = new SessionData(getActivity());
		mSetting = new SettingManager(getActivity());
		Bundle bundle = getArguments();
		// The arguments must carry the partner id; ReferFellow turns it into the display name used
		// as the action bar title and returned by setTitle.
		mToID = bundle.getString(INTENT_TOID);
		ReferFellow.ReferData refer = ReferFellow.name_Position(getActivity(), mToID);
		getSherlockActivity().getSupportActionBar().setTitle(
				refer.getUserName());
		mTitle = refer.getUserName();

		String roomID = bundle.getString(INTENT_ROOID);
		
		// A partner who has not installed the app gets the install notice in place of the input
		// area.
		if (!refer.isInstall()) {
			IvInstallLine.setVisibility(View.VISIBLE);
			llInstallView.setVisibility(View.VISIBLE);
			rChatView.setVisibility(View.GONE);
		}

		// The room id must not be null here, because resetUncheckMsg calls equals on it.
		resetUncheckMsg(roomID, mToID);

		// Closed and cleared before setList so that the cursor it opens is the only one this field refers to.
		if (mChatCursor != null)
			DatabaseManager.closeCursor(mChatCursor);
		mChatCursor = null;
		setList(mToID);
		regChatUpdateBroadCast();

		// Two layers, fully transparent and semi-transparent black (alpha 0x77), so
		// startTransition fades the dim in and reverseTransition fades it out.
		ColorDrawable[] color = {
				new ColorDrawable(Color.parseColor("#00000000")),
				new ColorDrawable(Color.parseColor("#77000000")) };

		trans = new TransitionDrawable(color);
		rlChatMain.setBackgroundDrawable(trans);
	}

	public void setEmoticons() {
		bt_emo.setOnClickListener(this);
		etChat.setOnTouchListener(this);
		// The session list must hold at least one name, as the basic panel opens on its first
		// entry.
		mEmoticonList = mSession.getEmoticonsNameList();

		EmojiPop = new EmojiShowEmoticons(getActivity(), this,
				ll_footer_for_emoticons, ll_parentLayout, etChat, bt_emo);

		EmojiPop.enablePopUpView(mEmoticonList.get(0),
				EmojiShowEmoticons.BASIC);
		lvChatList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EmojiPop.cilckListView();
				EmojiPop.ChangeImage();
				allClose();
				// Returning false lets the list still scroll and handle taps after the panels
				// close.
				return false;
			}
		});
		ll_parentLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EmojiPop.cilckListView();
				EmojiPop.ChangeImage();
				allClose();
				return false;
			}
		});
	}

	/**
	 * Closes one layer at a time: an open emoticon panel wins; only when it is closed and
	 * ChatContentState is false is the menu overlay removed. The keyboard is hidden afterwards
	 * whenever EmojiPop reports it up, and the button image is refreshed last.
	 */
	public void allClose() {
		EmojiState = EmojiPop.Emoji_ViewState();
		if (EmojiState == true) {
			EmojiPop.dismiss();
		} else {
			if (ChatContentState == false) {
				if (newFragment != null) {
					FragmentTransaction ft = getSherlockActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.end_enter_down,R.anim.end_exit_down);
					ft.remove(newFragment);

					ft.commit();
					getSherlockActivity().getSupportFragmentManager()
							.popBackStack();
					newFragment = null;
				}
			}
		}
		if (EmojiPop.Emoji_keyboard()) {
			imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
		}
		EmojiPop.ChangeImage();
	}

	/**
	 * Removes the menu overlay with the closing animation and pops the back-stack entry that
	 * onOptionsItemSelected added for it.
	 */
	public void chatmenuClose() {
		if (newFragment != null) {
			FragmentTransaction ft = getSherlockActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.end_enter_down,R.anim.end_exit_down);
			ft.remove(newFragment);

			ft.commit();
			getSherlockActivity().getSupportFragmentManager().popBackStack();
			newFragment = null;
		}
	}

	/**
	 * Same order as allClose, but when the keyboard is not up and neither the emoticon panel nor
	 * the menu is open it pops the back stack, which leaves the chat screen.
	 */
	public void onBackPress() {
		EmojiState = EmojiPop.Emoji_ViewState();
		bt_emo.setSelected(false);
		if (EmojiPop.Emoji_keyboard()) {
			if (EmojiState == true) {
				EmojiPop.dismiss();
			} else {
				if (ChatContentState == false) {
					if (newFragment != null) {
						FragmentTransaction ft = getSherlockActivity()
								.getSupportFragmentManager()
								.beginTransaction();
						ft.setCustomAnimations(R.anim.end_enter_down,R.anim.end_exit_down);
						ft.remove(newFragment);

						ft.commit();
						getSherlockActivity().getSupportFragmentManager()
								.popBackStack();
						newFragment = null;
					}
				}
			}
			imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
		} else {
			if (EmojiState == true) {
				EmojiPop.dismiss();
			} else {
				if (ChatContentState == false) {

					if (newFragment != null) {
						FragmentTransaction ft = getSherlockActivity()
								.getSupportFragmentManager()
								.beginTransaction();
						ft.setCustomAnimations(R.anim.end_enter_down,R.anim.end_exit_down);
						ft.remove(newFragment);
						ft.commit();
						getSherlockActivity().getSupportFragmentManager()
								.popBackStack();
						newFragment = null;
					} else {
						getSherlockActivity().getSupportFragmentManager()
								.popBackStack();
					}
				}
			}
		}
	}

	public void setChatContent() {
		ChatPop = new ChatContentShow(getActivity(), this,
				ll_footer_for_chatcontent, ll_parentLayout, etChat, bt_add);
		ChatPop.enablePopUpView();
	}

	/**
	 * Re-queries the whole chat for mToID on each incoming-message broadcast; a type extra of 0,
	 * also the default, scrolls to the newest row, e.g. 25 rows select position 24, while any
	 * other type keeps the current position.
	 */
	private BroadcastReceiver updateChat = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			mChatCursor = DatabaseManager.openCursor(getActivity(),
					QueryData.searchChat(mToID));
			mAdapter.changeCursor(mChatCursor);
			if (type == 0) {
				lvChatList.setSelection(mChatCursor.getCount() - 1);
			}
		}
	};

	/**
	 * Opens the chat cursor for toID, builds a new ChatAdapter on it and scrolls to the last row.
	 */
	public void setList(String toID) {
		mChatCursor = DatabaseManager.openCursor(getActivity(),QueryData.searchChat(toID));
		mAdapter = new ChatAdapter(getActivity(), mChatCursor, mChange);
		lvChatList.setAdapter(mAdapter);
		lvChatList.setSelection(mChatCursor.getCount()-1);
	}

	private ChatAdapter mAdapter;

	private ConnectionService.LocalBinder mBinder;
	/**
	 * Stores the binder from the connection and passes it the current chat partner's id.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (ConnectionService.LocalBinder) service;
			mBinder.chatBinder(mToID);
		}
	};

	/**
	 * Binds on every resume and unbinds on every pause, so each bind pairs with exactly one
	 * unbind.
	 */
	private void startChatBind(ConnectionService.LocalBinder binder, String id) {
		getActivity().bindService(
				new Intent(getActivity(), ConnectionService.class),
				serviceConnection, Activity.BIND_AUTO_CREATE);
		if (binder != null)
			binder.chatBinder(id);
	}

	private void stopChatBind() {
		getActivity().unbindService(serviceConnection);
	}

	/**
	 * Called once from setInit; onDestroy unregisters it.
	 */
	private void regChatUpdateBroadCast() {
		System.out.println("채팅 브로드 시작");
		getActivity().registerReceiver(updateChat,
				new IntentFilter("norvefen.InMessage"));
	}

	private void unRegChatUpdateBroadCast() {
		System.out.println("채팅 브로드 종료");
		getActivity().unregisterReceiver(updateChat);
	}

	private LinearLayout llInstallView;
	ImageView IvInstallLine;
	private RelativeLayout rlChatMain;
	private LinearLayout rChatView;

	/**
	 * Does nothing for an empty room id; when the room has unchecked messages, rows from personID
	 * whose count is '1' get an empty count, and the room broadcast is sent so other screens
	 * refresh.
	 */
	private void resetUncheckMsg(String roomID, String personID) {
		if (!roomID.equals("")) {
			Cursor cursor = DatabaseManager.openCursor(getActivity(),
					QueryData.searchUnCheckMsg(roomID));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				// The id is escaped and quoted by DatabaseUtils so it goes into the WHERE clause
				// as a string literal.
				String where = "person_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(personID))
						+ " AND count='1'";
				ContentValues initialValues = new ContentValues();
				initialValues.put("count", "");
				// A failed update is swallowed and the room broadcast is still sent.
				try {
					DatabaseManager.update(getActivity(), "chat", where,
							initialValues);
				} catch (Exception e) {
				}

				BroadCast.sendRoomBroadCast(getActivity());

			}
			// Closed whether or not any unchecked messages were found.
			DatabaseManager.closeCursor(cursor);
		}

	}

	String SaveEmoji;

	@Override
	public void onClick(View view) {
		// A new handler per click; only the emoticon case posts to it.
		ChatHandler handler = new ChatHandler();

		switch (view.getId()) {
		case R.id.btn_camera:

			Intent intent1 = new Intent(getActivity(),
					MultipleImagePickActivity.class);
			// Request code 200 is matched in onActivityResult, which uploads the first returned
			// path.
			intent1.putExtra("m_Type", 2000);

			startActivityForResult(intent1, 200);
			break;
		case R.id.btn_file:
			Intent intent2 = new Intent(getActivity(), FileExplore.class);
			// Request code 300 is matched in onActivityResult, which rebuilds the chosen file from
			// its folder and name.
			startActivityForResult(intent2, 300);
			break;
		case R.id.ll_footer_for_sitiker:
			ll_footer_for_sitiker.setVisibility(View.GONE);
			break;
		case R.id.emo:
			// When the attach panel reports its click state, the emoticon panel opens first and
			// the attach panel is closed 200 ms later by ChatHandler; otherwise the attach panel
			// closes at once.
			boolean ss = ChatPop.Chat_CilckState();
			EmojiPop.cilckEmoticonsButton(ss);
			if (ss) {
				handler.sendEmptyMessageDelayed(0x65, 200);
			} else {
				ChatPop.dismiss();
				EmojiPop.ChangeImage();
			}
			EmojiPop.ChangeImage();
			break;
		}
	}

	/**
	 * Runs panel dismissals posted from onClick: 0x65 closes the attach panel, 0x66 the emoticon
	 * panel, and each then refreshes the emoticon button image.
	 */
	public class ChatHandler extends Handler {
		public static final int MESSAGE_DEALY = 0;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0x65:
				ChatPop.dismiss();
				EmojiPop.ChangeImage();
				break;
			case 0x66:
				EmojiPop.dismiss();
				EmojiPop.ChangeImage();
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {

		case R.id.et_chat:
			EmojiPop.cilckEditText();
			EmojiPop.ChangeImage();
			break;
		}
		// Returning false keeps the normal EditText touch handling, so the cursor still moves and
		// the keyboard can open.
		return false;
	}

	@Override
	public void keyClickedIndex(int type, EmojiData emojiData, String index, int mode) {
		// Basic emoticons edit the text field: mode 1 deletes, mode 2 inserts; stickers only show
		// a preview and wait in mEmojiData for the send button.
		if (type == EmojiShowEmoticons.BASIC) {
			switch (mode) {
			case 1:
				// simulate a backspace press from the soft keyboard
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
						0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				etChat.dispatchKeyEvent(event);
				break;
			case 2:
				mEmoticonHandler.insert(index);
				break;

			default:
				break;
			}
		} else if (type == EmojiShowEmoticons.STICON1) {
			ll_footer_for_sitiker.setVisibility(View.VISIBLE);
			mEmojiData = emojiData;
			// For stickers the index is a local file path, so the preview loads it as a file URI.
			mLoader.displayImage("file://" + index, iv_stiker,
					ImageUtil.setOtherDisplayOption(R.drawable.emo_blank, R.drawable.emo_blank, R.drawable.emo_blank));
		}
	}

	@Override
	public void contentClickedIndex(int id, String title) {
		// Matches the attach panel's positions: 0 picks from the gallery, 1 takes a photo, 2 opens
		// the file browser with the same request code as the file button.
		switch (id) {
		case 0:
			doTakeAlbumAction();
			break;
		case 1:
			doTakePhotoAction();
			break;
		case 2:
			Intent intent2 = new Intent(getActivity(), FileExplore.class);
			startActivityForResult(intent2, 300);
			break;
		}
	}

	/**
	 * Keeps each emoticon atomic: an edit that touches any part of an emoticon's span removes the
	 * whole emoticon text; the text the edit types in stays.
	 */
	private class EmoticonHandler implements TextWatcher {
		private final ArrayList<ImageSpan> mEmoticonsToRemove = new ArrayList<ImageSpan>();
		private int mTypedStart, mTypedEnd; // the text the edit puts in: it stays

		private final EditText mEditor;
		private int emo_widith;
		private int emo_height;

		public EmoticonHandler(EditText editor) {
			mEditor = editor;
			// listen to editor's text changes
			mEditor.addTextChangedListener(this);
			emo_widith = (int) getActivity().getResources().getDimension(
					R.dimen.et_emoticon_width);
			emo_height = (int) getActivity().getResources().getDimension(
					R.dimen.et_emoticon_height);

		}

		/**
		 * The emoticon's first and last characters are stripped to name the drawable, e.g. "(abc)"
		 * loads emo_abc; a missing drawable gives id 0, and getDrawable then throws
		 * Resources.NotFoundException.
		 */
		public void insert(String emoticon) {
			String ex = emoticon.substring(1, emoticon.length() - 1);
			String ans = EmojiParser.emojiText(emoticon);
			int id = getActivity().getResources().getIdentifier("emo_" + ex,"drawable", getActivity().getPackageName());

			final Drawable emoticonDrawable = getActivity().getResources().getDrawable(id);

			emoticonDrawable.setBounds(0, 0, emo_widith, emo_height);

			final ImageSpan span = new ImageSpan(emoticonDrawable,
					ImageSpan.ALIGN_BOTTOM);

			final int selectionStart = mEditor.getSelectionStart();
			final int selectionEnd = mEditor.getSelectionEnd();
			final Editable message = mEditor.getEditableText();
			// The selection is replaced by the parsed text, and the image span covers exactly
			// those characters, from selectionStart to selectionStart plus its length.
			message.replace(selectionStart, selectionEnd, ans);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge out of the span.
			message.setSpan(span, selectionStart, selectionStart + ans.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// collect emoticon spans overlapping the text about to be replaced,
			// so they can be removed completely afterwards
			mTypedStart = start;
			// The typed range is where the new text will sit once the edit is applied: after
			// characters, starting at start.
			mTypedEnd = start + after;

			if (count > 0) {

				final int end = start + count;
				final Editable message = mEditor.getEditableText();
				final ImageSpan[] list = message.getSpans(start, end,
						ImageSpan.class);

				for (final ImageSpan span : list) {
					final int spanStart = message.getSpanStart(span);
					final int spanEnd = message.getSpanEnd(span);

					// Only spans that really overlap the replaced range are kept, e.g. a span on
					// 2..5 with a replaced range of 4..5.
					if ((spanStart < end) && (spanEnd > start)) {
						// add to removal list
						mEmoticonsToRemove.add(span);
					}
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Example: "ab" plus an emoticon on 2..5 and one character at 4 deleted; the span
			// shrinks to 2..4, typed range 4..4, so only 2..4 is deleted, leaving "ab". Typing "x"
			// over 3..4 leaves the span on 2..5, so 4..5 and then 2..3 go, leaving "abx".
			final Editable message = mEditor.getEditableText();
			// The deletes below fire this watcher again: take the list and the typed range first.
			final ArrayList<ImageSpan> spans = new ArrayList<ImageSpan>(mEmoticonsToRemove);
			final int typedStart = mTypedStart, typedEnd = mTypedEnd;
			// Clearing now means the nested calls from the deletes below find an empty list and
			// delete nothing more.
			mEmoticonsToRemove.clear();

			for (int i = spans.size() - 1; i >= 0; i--) { // right to left: the typed range stays put
				final ImageSpan span = spans.get(i);
				final int start = message.getSpanStart(span);
				final int end = message.getSpanEnd(span);

				// remove the span
				message.removeSpan(span);

				// remove the internal emote contents; the span may cover the typed text, which stays
				if (start != end) {
					if (end > typedEnd)
						message.delete(Math.max(start, typedEnd), end);
					if (start < typedStart)
						message.delete(start, Math.min(end, typedStart));
				}
			}
		}
	}

	private void doTakeAlbumAction() { // 앨범호출
		Intent intent1 = new Intent(Intent.ACTION_PICK);
		intent1.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent1, CropperActivity.PICK_FROM_ALBUM);
		// The gallery result comes back under CropperActivity.PICK_FROM_ALBUM, not under this
		// fragment's 200 or 300 codes.
		mSetting.setCamera("camera");
	}

	/**
	 * Static so the capture target is still readable when the camera result arrives.
	 */
	public static Uri mImageCaptureUri;

	private void doTakePhotoAction() { // 카메라 호출
		Intent Camera1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The current time in milliseconds gives each capture its own temp file name under the
		// nffice folder of external storage.
		String url = "temp_" + String.valueOf(System.currentTimeMillis())
				+ ".jpg";
		mImageCaptureUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory() + "/nffice/", url));
		Camera1.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(Camera1, CropperActivity.PICK_FROM_CAMERA);
		mSetting.setCamera("camera");
	}

	final static public int ATTACH_TYPE = 100;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Item 20 toggles the chat menu: an added overlay is removed and its back-stack entry
		// popped; otherwise a new ChatMenuFragment for this partner replaces the llmenu content
		// and goes on the back stack, so Back can close it.
		if (item.getItemId() == 20) {
			FragmentTransaction ft = getSherlockActivity()
					.getSupportFragmentManager().beginTransaction();
			if (newFragment != null && newFragment.isAdded()) {
				ft.setCustomAnimations(R.anim.end_enter_down,R.anim.end_exit_down);
				ft.remove(newFragment);
				ft.commit();
				getSherlockActivity().getSupportFragmentManager()
						.popBackStack();
				newFragment = null;
			} else {
 
				newFragment = new ChatMenuFragment();
				Bundle bundle = new Bundle();
				bundle.putString("target", mToID);
				newFragment.setArguments(bundle);
				
				ft.setCustomAnimations(R.anim.start_enter_down,
						R.anim.start_enter_down_exit, R.anim.end_enter_down,
						R.anim.end_exit_down);
				ft.replace(R.id.llmenu, newFragment, "chatmenu");
				ft.addToBackStack(null);

				ft.commit();
			}
		}

		switch (item.getItemId()) {
		// The home button only closes open panels here; the call still goes on to super.
		case android.R.id.home:
			allClose();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * true closes both panels and fades the dim in over 300 ms; false fades it out over the same
	 * time.
	 */
	public void setOnOff(boolean result) {

		if (result) {
			EmojiPop.cilckListView();
			ChatPop.cilckListView();
			EmojiPop.ChangeImage();
			trans.startTransition(300);
		}
		else{
			trans.reverseTransition(300);
		}
	}

	public String setTitle() {
		return mTitle;
	}

	public void resetNotification() {
		@SuppressWarnings("static-access")
		NotificationManager notifManager = (NotificationManager) getActivity()
				.getSystemService(getActivity().NOTIFICATION_SERVICE);
		// The notification with id 0 is cancelled only when the session's notification id equals
		// this chat's partner.
		if (mSession.getNotiID().equals(mToID)) {
			notifManager.cancel(0);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first entry of all_path is uploaded; the partner id and the file go to
		// FileUploadAsync as its parameters.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			String[] all_path = data.getStringArrayExtra("all_path");
			File file = new File(all_path[0]);

            // From Honeycomb on, plain execute runs tasks one after another, so the thread-pool
            // executor lets the upload run beside other tasks.
            if (AndroidVersionCheck.hasHoneycomb()) {
                FileUploadAsync fileUploadAsync = new FileUploadAsync(getActivity(), file);
                fileUploadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mToID, file);
            } else {
                FileUploadAsync fileUploadAsync = new FileUploadAsync(getActivity(), file);
                fileUploadAsync.execute(mToID, file);
            }
        }
        if(requestCode == 300 && resultCode == Activity.RESULT_OK){
        	String filepath = data.getStringExtra("path");
        	String filename = data.getStringExtra("chosenFile");
        	// The folder and the chosen file name are joined with a slash to rebuild the full
        	// path.
        	File file = new File(filepath+"/"+filename);

            if (AndroidVersionCheck.hasHoneycomb()) {
                FileUploadAsync fileUploadAsync = new FileUploadAsync(getActivity(), file);
                fileUploadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mToID, file);
            } else {
                FileUploadAsync fileUploadAsync = new FileUploadAsync(getActivity(), file);
                fileUploadAsync.execute(mToID, file);
            }
        }
	}

}
