/*
 * Hosts the main screen: a two-page tab pager under an action bar, a left navigation drawer
 * holding MenuFragment, and a main_content container into which other screens' fragments are
 * swapped. Each screen is known by a numeric string tag kept in mTag. Navigation methods set it,
 * the back-stack listener derives it again from the top entry's name, and onPrepareOptionsMenu
 * reads it to pick the title and the visible action items. Drawer menu choices go through
 * setChangeToggle, which waits to swap the fragment until the drawer has nearly closed. Intent
 * extras and other callers queue delayed Handler messages that clear the back stack and open a
 * screen. Shared text or images from a send intent are packaged and passed to TalkScrapActivity
 * after the talk page is shown.
 */
package norvefen.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.absent2.AbsentCheckFragment2;
import norvefen.annonce.AnnonceData;
import norvefen.annonce.AnnonceDetailFragment;
import norvefen.annonce.AnnonceFragment;
import norvefen.chat.ChatFragment;
import norvefen.common.BroadCast;
import norvefen.common.ReferFellow;
import norvefen.common.TokenAsync;
import norvefen.data.SessionData;
import norvefen.document.DocumentListFramgment;
import norvefen.document.result.ResultFragment;
import norvefen.fellow.FellowFragment;
import norvefen.profile.ProfileFragment;
import norvefen.talk.TalkData;
import norvefen.talk.TalkDetailFragment;
import norvefen.talk.TalkFragment;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.test.seol.TalkScrapActivity;
import norvefen.util.DebugLog;
import norvefen.util.ExpandAndCollapseAnimation;
import norvefen.util.pagertransformer.CubeOutTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

import net.norvefen.nffice.R;

/**
 * 메인 화면 액티비티
 */

public class MainActivity extends BaseFragmentActivity implements PageChange {
	/**
	 * Set to this in setInit, so it keeps pointing at the most recently created instance.
	 */
	public static MainActivity mMainActivity;
	private DrawerLayout mDrawerLayout;
	private FrameLayout mDrawerLeftLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private TabPagerAdapter mTabPagerAdapter;
	/**
	 * Same object as Tempindicator, held through the PageIndicator type; roomListView,
	 * talkboxListView and the handlers switch tab pages through it.
	 */
	private PageIndicator mIndicator;
	private UnderlinePageIndicator Tempindicator;
	private MenuFragment mMenuFragment;
	/**
	 * Turned on while the drawer slides open and off as it closes (see the onDrawerSlide
	 * overrides). When true, onPrepareOptionsMenu treats the drawer as open, hides every action
	 * item and shows the company name as the title.
	 */
	private boolean shouldGoInvisible;
	private RelativeLayout rlError;
	/**
	 * Becomes 1 once setChangeToggle has committed its deferred fragment, so the base toggle's
	 * next onDrawerClosed skips one title refresh; that handler always resets it to 0.
	 */
	private int mode = 0;
	/**
	 * Numeric string for the screen in front: 0 profile, 1 chat room tab, 2 talk box tab, 3 fellow
	 * list, 4 notice, 6 document list, 7 absent check, 8 chat, 9 and 11 document result, 10 talk
	 * detail. onPrepareOptionsMenu parses it with Integer.valueOf, so it must always hold a
	 * number.
	 */
	private String mTag;
	/**
	 * Writer passed to talkboxDetailView; on tag 10 the edit item shows only when this equals the
	 * session's client ID.
	 */
	private String mTalkWriter;
	/**
	 * Partner ID that chatView hands to handler message 0, which opens the chat 200 ms later.
	 */
	String mId;

	ViewPager mViewPager;
	/**
	 * Loaded once from string resources in setTitle; onPrepareOptionsMenu applies them by tag.
	 */
	private String TITLE_CHAT, TITLE_TALKBOX, TITLE_NOTICE, TITLE_FELLOW,
			TITLE_PROFILE, TITLE_LOCK, TITLE_ABSENT;

	private String mMyID;
	private SessionData mSession;
	/**
	 * Fragment and tag that handler message 2 commits into main_content before nulling both, so
	 * both must be set before that message runs.
	 */
	private Fragment Handle_Fragment;
	private String Handle_mTag;

	/** 프래그먼트 back-stack 이동 핸들링 **/
	FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		// Syncs mTag and the drawer's highlighted position with whatever the back stack now shows,
		// then rebuilds the action bar menu. Entry names are parsed with Integer.valueOf, so every
		// named entry must be a number. Tags 0 and 3 to 11 copy across unchanged. An unnamed
		// entry, or a number such as 12, leaves mTag as it was.
		public void onBackStackChanged() {
			int i = getSupportFragmentManager().getBackStackEntryCount();
			if (i > 0) {
				FragmentManager.BackStackEntry tt = getSupportFragmentManager()
						.getBackStackEntryAt(i - 1);
				if (tt.getName() != null) {
					int tag = Integer.valueOf(tt.getName());
					switch (tag) {
					case 3:
						mMenuFragment.setPosition(3);
						mTag = String.valueOf(3);
						break;
					case 4:
						mMenuFragment.setPosition(4);
						mTag = String.valueOf(4);
						break;
					case 5:
						mMenuFragment.setPosition(5);
						mTag = String.valueOf(5);
						break;
					case 6:
						mMenuFragment.setPosition(6);
						mTag = String.valueOf(6);
						break;
					case 7:
						mMenuFragment.setPosition(7);
						mTag = String.valueOf(7);
						break;
					case 0:
						mMenuFragment.setPosition(0);
						mTag = String.valueOf(0);
						break;
					case 8:
						mMenuFragment.setPosition(8);
						mTag = String.valueOf(8);
						break;
					case 9:
						mMenuFragment.setPosition(9);
						mTag = String.valueOf(9);
						break;
					case 10:
						mMenuFragment.setPosition(10);
						mTag = String.valueOf(10);
						break;
					case 11:
						mMenuFragment.setPosition(11);
						mTag = String.valueOf(11);
						break;
					default:
						break;

					}
				}
			} else {
				// With an empty stack the tab pager is in front: page 0 maps to tag 1 and menu
				// position 1, page 1 to tag 2 and position 2.
				if (mViewPager.getCurrentItem() == 0) {
					mMenuFragment.setPosition(1);
					mTag = String.valueOf(1);

				} else if (mViewPager.getCurrentItem() == 1) {
					mMenuFragment.setPosition(2);
					mTag = String.valueOf(2);

				}
			}
			// Makes onPrepareOptionsMenu run again with the new mTag.
			supportInvalidateOptionsMenu();
		}
	};

	/**
	 * Handles an intent sent to the activity that is already running, using the same extras as
	 * onCreate. The token is checked again first. A non-empty toID opens a chat directly, and
	 * absent, talk, doc and annonce each queue a delayed handler message.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		DebugLog.d("MAIN", "onNewIntent");
		super.onNewIntent(intent);
		checkToken();

		String toID = intent.getStringExtra("toID");
		if (!(toID == null || toID.equals(""))) {
			// If a chat (8) or document result (11) is in front, the whole back stack is popped so
			// the new chat replaces it rather than stacking on it.
			if (mTag.equals(String.valueOf(8)))
				clearBackStack();
			if (mTag.equals(String.valueOf(11)))
				clearBackStack();
			Bundle bundle = new Bundle();
			// The value from ReferFellow.setRoomID is stored under roomID next to the partner's
			// toID.
			bundle.putString(
					"roomID",
					ReferFellow.setRoomID(getApplicationContext(), toID));
			bundle.putString("toID", toID);
			Fragment newFragment = new ChatFragment();
			newFragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// The tag and the back-stack name are both 8, so onBackPressed's findFragmentByTag and
			// the back-stack listener both recognise the chat.
			ft.replace(R.id.main_content, newFragment, String.valueOf(8));
			ft.addToBackStack(String.valueOf(8));
			ft.commit();
			mTag = String.valueOf(8);
		}

		// Each extra is checked on its own, so one intent can queue several screen changes. Absent
		// fires at 200 ms, while talk, doc and annonce fire at 500 ms in posting order. With all
		// four set, annonce runs last and stays in front.
		String absent = intent.getStringExtra("absent");
		if (!(absent == null || absent.equals(""))) {
			GoAbsent();
		}

		String talk = intent.getStringExtra("talk");
		if (!(talk == null || talk.equals(""))) {
			GoTalk();
		}

		String doc = intent.getStringExtra("doc");
		if (!(doc == null || doc.equals(""))) {
			GoDoc();
		}

		String annonce = intent.getStringExtra("annonce");
		if (!(annonce == null || annonce.equals(""))) {
			GoAnnonce();
		}

	}

	/**
	 * setInit builds the views, the drawer and the menu fragment, then the launching intent's
	 * extras choose the first screen. mTag starts at 1, the chat room tab, and becomes 8 only when
	 * toID opens a chat.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.d("MAIN", "onCreate");
		super.onCreate(savedInstanceState);

		// Zero for both animation resources means no window transition into this activity.
		overridePendingTransition(0, 0);
		setContentView(R.layout.a_main);
		setInit();
		setEmoticonsInfo();
		checkToken();

		mTag = String.valueOf(1);
		String toID = getIntent().getStringExtra("toID");
		if (!(toID == null || toID.equals(""))) {
			Log.e("TEST", "onCreate2");
			Bundle bundle = new Bundle();
			bundle.putString(
					"roomID",
					ReferFellow.setRoomID(getApplicationContext(), toID));
			bundle.putString("toID", toID);
			Fragment newFragment = new ChatFragment();
			newFragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// TRANSIT_NONE, so the chat appears without animation at launch.
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			ft.replace(R.id.main_content, newFragment, String.valueOf(8));
			ft.addToBackStack(String.valueOf(8));
			ft.commit();
			mTag = String.valueOf(8);
		}
		String absent = getIntent().getStringExtra("absent");
		if (!(absent == null || absent.equals(""))) {
			GoAbsent();
		}

		String talk = getIntent().getStringExtra("talk");
		if (!(talk == null || talk.equals(""))) {
			GoTalk();
		}

		String doc = getIntent().getStringExtra("doc");
		if (!(doc == null || doc.equals(""))) {
			GoDoc();
		}

		String annonce = getIntent().getStringExtra("annonce");
		if (!(annonce == null || annonce.equals(""))) {
			GoAnnonce();
		}

		getSendData();
	}

	/**
	 * Runs a TokenAsync check and reacts in the callback. Event -1 sends the person token
	 * broadcast, and events 1 to 5 are treated as no error and only print a line. Any other value,
	 * for example 0 or 6, sends the logout broadcast.
	 */
	public void checkToken() {
		TokenAsync.TokenCallback callback = new TokenAsync.TokenCallback() {
			@Override
			public void tokenResult(int event) {
				if (event == -1) {
					BroadCast.sendPersonToken(getApplicationContext());
				} else if (event == 1 || event == 2 || event == 3
						|| event == 4 || event == 5) {
					System.out.println("토큰에러아님");
				} else {
					BroadCast.sendLogOut(MainActivity.this);

				}
			}
		};

		new TokenAsync(this, callback, false).execute();

	}

	/**
	 * Order matters. The pager must be found before setTab binds the adapter. setNavigationDrawer
	 * creates mDrawerToggle, which onPostCreate and onConfigurationChanged use. fragmentReplace
	 * creates mMenuFragment, which the back-stack listener calls.
	 */
	private void setInit() {
		setMainView((LinearLayout) findViewById(R.id.ll_parent));
		rlError = (RelativeLayout) findViewById(R.id.rl_error);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mMainActivity = this;
		mSession = new SessionData(getApplicationContext());

		setTitle();
		setTab();

		setActionBar(getSupportActionBar(), this);
		setNavigationDrawer();
		fragmentReplace();
	}

	@Override
	protected void onDestroy() {
		DebugLog.d("MAIN", "onDestroy");
		super.onDestroy();
	}

	private void setTitle() {
		TITLE_CHAT = getString(R.string.title_chat);
		TITLE_TALKBOX = getString(R.string.title_talkbox);
		TITLE_NOTICE = getString(R.string.title_notice);
		TITLE_FELLOW = getString(R.string.title_fellow);
		TITLE_PROFILE = getString(R.string.title_profile);
		TITLE_LOCK = getString(R.string.title_lock);
		TITLE_ABSENT = getString(R.string.title_absent);
	}

	/**
	 * Binds the TabPagerAdapter to the pager, attaches the underline indicator and registers this
	 * activity with it through setOnPageChange. The cube-out transformer is installed with reverse
	 * drawing order set to true.
	 */
	private void setTab() {
		mTabPagerAdapter = new TabPagerAdapter(getApplicationContext(),
				getSupportFragmentManager());

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mViewPager.setAdapter(mTabPagerAdapter);
		indicator.setViewPager(mViewPager);
		indicator.setFades(false);
		indicator.setSelectedColor(Color.parseColor("#7ECEF4"));
		indicator.setBackgroundColor(Color.parseColor("#BFBFBF"));
		mIndicator = indicator;
		mIndicator.setOnPageChange(this);
		Tempindicator = indicator;

		mViewPager.setPageTransformer(true, new CubeOutTransformer());
	}

	/**
	 * Sets the header background and enables the home button, which onOptionsItemSelected handles
	 * as android.R.id.home to toggle the drawer.
	 */
	private void setActionBar(ActionBar action, Context context) {
		Drawable drawable_Background = context.getResources().getDrawable(
				R.drawable.header);
		action.setBackgroundDrawable(drawable_Background);
		action.setDisplayHomeAsUpEnabled(true);
		action.setHomeButtonEnabled(true);
	}

	/**
	 * setSlide needs mDrawerLeftLayout found first; setBaseToggle then installs the default drawer
	 * listener.
	 */
	private void setNavigationDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setScrimColor(Color.parseColor("#44000000"));
		mDrawerLeftLayout = (FrameLayout) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		setSlide();

		setBaseToggle(mDrawerLayout);

	}

	/**
	 * Makes the drawer 80% of the screen width: on a 1080-pixel-wide display, 1080 - 1080 * 0.2 =
	 * 864 pixels, cast to an int.
	 */
	private void setSlide() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int menuSize = (int) (metrics.widthPixels - metrics.widthPixels * 0.2);

		ViewGroup.LayoutParams params = mDrawerLeftLayout.getLayoutParams();
		params.width = menuSize;

		mDrawerLeftLayout.setLayoutParams(params);

	}

	/**
	 * Puts a new MenuFragment into the drawer. The field is assigned before commit, so it is
	 * non-null at once, although the fragment's views appear only when the transaction runs.
	 */
	private void fragmentReplace() {
		mMenuFragment = new MenuFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.left_drawer, mMenuFragment);
		transaction.commit();
	}

	/**
	 * Item 1 copies the app's database file to backupname.db on external storage, but only when
	 * that storage is writable and the file exists. An exception skips the rest of the copy, and
	 * the not-ready toast shows either way. The home button closes an open drawer. Otherwise it
	 * hides a showing keyboard and opens the drawer 500 ms later through handler message 1, or
	 * opens it at once.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// For Database backup in sdcard
			try {
				File sd = Environment.getExternalStorageDirectory();
				Environment.getDataDirectory();

				if (sd.canWrite()) {
					String currentDBPath = "/data/data/" + getPackageName()
							+ "/databases/nffice.db";
					String backupDBPath = "backupname.db";
					File currentDB = new File(currentDBPath);
					File backupDB = new File(sd, backupDBPath);
					if (currentDB.exists()) {
						FileChannel src = new FileInputStream(currentDB)
								.getChannel();
						FileChannel dst = new FileOutputStream(backupDB)
								.getChannel();
						// transferFrom copies src.size() bytes, writing from position 0 of the
						// destination.
						dst.transferFrom(src, 0, src.size());
						src.close();
						dst.close();
					}
				}
			} catch (Exception e) {

			}
			Toast.makeText(this, "준비중 입니다.", Toast.LENGTH_LONG).show();
			break;
		case android.R.id.home:
			if (mDrawerLayout.isDrawerOpen(mDrawerLeftLayout)) {

				mDrawerLayout.closeDrawer(mDrawerLeftLayout);
			} else {

				if (isKeyboardshow()) {
					getInputMethodManager().hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 2);
					// The delay lets the keyboard finish closing before message 1 opens the
					// drawer.
					handler.sendEmptyMessageDelayed(1, 500);

				} else {
					mDrawerLayout.openDrawer(mDrawerLeftLayout);
				}
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs after onCreate but before its delayed handler messages fire. Without a toID extra,
	 * roomListView clears the stack and returns to the chat room tab. With one, only the drawer
	 * closes and its highlight moves to position 1, leaving the chat from onCreate in place.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		DebugLog.d("MAIN", "onPostCreate");
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();

		String toID = getIntent().getStringExtra("toID");
		if (!(toID == null || toID.equals(""))) {
			if (mMenuFragment != null) {
				menuClose();
				mMenuFragment.setPosition(1);
			}
		} else {
			roomListView();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Saves the current screen tag under the key tag.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		DebugLog.d("MAIN", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putString("tag", mTag);

	}

	/**
	 * Adds every action item once, all hidden, with fixed IDs: 1 search, 2 room, 3 talk, 4 talk
	 * edit, 10 and 11 document write and more, 20 chat write, 21 invite, 22 sync, 23 and 24 absent
	 * calendar and change. onPrepareOptionsMenu finds items by these IDs, so the two methods must
	 * stay in step.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.add(0, 1, 0, "search").setIcon(R.drawable.btn_ic_search)
				.setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS
						| com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(0, 2, 0, "room").setIcon(R.drawable.btn_chat_add)
				.setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, 3, 0, "talk").setIcon(R.drawable.btn_ic_talkbox_create)
				.setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, 4, 0, "talk_more").setTitle("편집").setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, 10, 0, "doc_write").setIcon(R.drawable.ic_doc_write)
				.setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 11, 0, "doc_more").setIcon(R.drawable.ic_more)
				.setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, 20, 0, "chat_write").setIcon(R.drawable.ic_chat_doc)
				.setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, 21, 0, "invite").setTitle("초대").setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 22, 0, "fellow_etc").setTitle("동기화").setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, 23, 0, "absent_calendar").setIcon(R.drawable.btn_calendar)
				.setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, 24, 0, "absent_chagne").setTitle("chagne").setVisible(false)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * While the drawer is open or opening, every item is hidden and the company name is the title.
	 * Otherwise all items are hidden first and the tag chooses what comes back. For example, tag 3
	 * always shows sync (22) and shows invite (21) only for an admin. Tags 6, 8, 9 and 11 set no
	 * title here; the base toggle's onDrawerClosed takes it from the fragment.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		boolean drawerOpen = shouldGoInvisible;
		if (!drawerOpen) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(false);
			}
			switch (Integer.valueOf(mTag)) {
			case 0:
				getSupportActionBar().setTitle(TITLE_PROFILE);
				break;
			case 1:
				getSupportActionBar().setTitle(TITLE_CHAT);
				menu.findItem(2).setVisible(true);
				break;
			case 2:
				getSupportActionBar().setTitle(TITLE_TALKBOX);
				menu.findItem(3).setVisible(true);
				break;
			case 3:
				getSupportActionBar().setTitle(TITLE_FELLOW);
				MenuFragment mf = MenuFragment.mMenuFragment;
				if (mf.isAdmin())
					menu.findItem(21).setVisible(true);
				menu.findItem(22).setVisible(true);

				break;
			case 4:
				getSupportActionBar().setTitle(TITLE_NOTICE);
				break;
			case 5:
				getSupportActionBar().setTitle(TITLE_LOCK);
				break;
			case 6:
				menu.findItem(10).setVisible(true);
				menu.findItem(11).setVisible(true);
				break;
			case 7:
				getSupportActionBar().setTitle(TITLE_ABSENT);
				menu.findItem(23).setVisible(true);
				break;

			case 8:
				menu.findItem(20).setVisible(true);
				break;
			case 10:
				getSupportActionBar().setTitle(TITLE_TALKBOX);
				// The only shown code that sets tag 10, talkboxDetailView, also fills mTalkWriter.
				if (mTalkWriter.equals(mSession.getClientID()))
					menu.findItem(4).setVisible(true);
				break;

			default:
				break;
			}
		} else {
			hideMenuItems(menu, !drawerOpen);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/** slide menu Item hide **/
	private void hideMenuItems(Menu menu, boolean visible) {
		for (int i = 0; i < menu.size(); i++)
			menu.getItem(i).setVisible(visible);
		getSupportActionBar().setTitle(mSession.getCompanyName());
	}

	public boolean isMenu() {
		return mDrawerLayout.isDrawerOpen(mDrawerLeftLayout);
	}

	/**
	 * Each checks the drawer state first, so calling it when the drawer is already closed (or, for
	 * menuOpen, open) does nothing.
	 */
	public void menuClose() {
		if (mDrawerLayout.isDrawerOpen(mDrawerLeftLayout)) {
			mDrawerLayout.closeDrawer(mDrawerLeftLayout);
		}
	}

	public void menuOpen() {
		if (!mDrawerLayout.isDrawerOpen(mDrawerLeftLayout)) {
			mDrawerLayout.openDrawer(mDrawerLeftLayout);
		}
	}

	/** PageChage Interface **/
	@Override
	public void profileView() {
		// Drawer-driven screens follow one pattern: close the drawer, move its highlight, and pass
		// a new fragment and its tag to setChangeToggle, which commits it only once the drawer has
		// nearly closed. mTag is set now, before the fragment is actually shown.
		if (mMenuFragment != null) {
			menuClose();
			mMenuFragment.setPosition(0);
		}
		Fragment newFragment = new ProfileFragment();
		setChangeToggle(mDrawerLayout, newFragment, String.valueOf(0), null);
		mTag = String.valueOf(0);
	}

	@Override
	public void roomListView() {
		// Pops everything to reveal the tab pager, then selects page 0 if another page is showing.
		clearBackStack();
		if (mMenuFragment != null) {
			menuClose();
			mMenuFragment.setPosition(1);
		}
		int position = mIndicator.getCurrentItem();
		if (position != 0) {
			mIndicator.setCurrentItem(0);
		}
		mTag = String.valueOf(1);
	}

	@Override
	public void talkboxListView(boolean isMenu) {
		clearBackStack();
		if (mMenuFragment != null) {
			menuClose();
			mMenuFragment.setPosition(2);
		}
		int position = mIndicator.getCurrentItem();
		if (position != 1) {
			mIndicator.setCurrentItem(1);
		}
		// When the call comes from the menu, the talk list is asked to pulltoTop(200). A null
		// TalkFragment instance only prints the exception.
		if (isMenu) {
			try {
				TalkFragment.mTalkFragment.pulltoTop(200);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		mTag = String.valueOf(2);
	}

	@Override
	public void talkboxDetailView(ArrayList<TalkData> items, int position,
			String selectRe, String writer) {
		// Pushes the talk detail on top without clearing the stack, so entry 10 keeps the previous
		// screen below it. The writer is kept for the edit item check in onPrepareOptionsMenu.
		Fragment newFragment = new TalkDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("talkdata", items);
		bundle.putInt("position", position);
		bundle.putString("select", selectRe);
		newFragment.setArguments(bundle);

		mTalkWriter = writer;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_content, newFragment, String.valueOf(10));
		ft.addToBackStack(String.valueOf(10));
		ft.commit();
		mTag = String.valueOf(10);
	}

	/** doc **/
	@Override
	public void documentView() {
		if (mMenuFragment != null) {
			menuClose();
			mMenuFragment.setPosition(6);
		}
		Fragment newFragment = new DocumentListFramgment();
		setChangeToggle(mDrawerLayout, newFragment, String.valueOf(6), null);
		mTag = String.valueOf(6);
	}

	@Override
	public void documentDetailView(String docID, int mode, String selectRe) {
		// Mode 0 uses tag 9 and any other mode uses tag 11, both with ResultFragment. The
		// parameter hides the mode field, which this method leaves untouched. onBackPressed looks
		// only for tag 9, and onNewIntent clears the stack for tag 11.
		Bundle bundle = new Bundle();
		bundle.putString("docID", docID);
		bundle.putString("select", selectRe);
		Fragment newFragment = new ResultFragment();
		newFragment.setArguments(bundle);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (mode == 0) {
			ft.replace(R.id.main_content, newFragment, String.valueOf(9));
			ft.addToBackStack(String.valueOf(9));
			mTag = String.valueOf(9);
		} else {
			ft.replace(R.id.main_content, newFragment, String.valueOf(11));
			ft.addToBackStack(String.valueOf(11));
			mTag = String.valueOf(11);
		}
		ft.commit();

	}

	/** notice **/
	@Override
	public void noticeView() {
		if (mMenuFragment != null) {
			menuClose();
			mMenuFragment.setPosition(4);
		}
		Fragment newFragment = new AnnonceFragment();
		setChangeToggle(mDrawerLayout, newFragment, String.valueOf(4), null);
		mTag = String.valueOf(4);
	}

	@Override
	public void noticeDetailView(ArrayList<AnnonceData> items,
			int position, String selectRe) {
		// This fragment gets only the back-stack name 4 and no tag, so findFragmentByTag cannot
		// find it. The back-stack listener still maps it to tag 4, the same as the notice list.
		Fragment newFragment = new AnnonceDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("AnnonceData", items);
		bundle.putInt("position", position);
		bundle.putString("select", selectRe);
		newFragment.setArguments(bundle);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_content, newFragment);
		ft.addToBackStack(String.valueOf(4));
		ft.commit();
		mTag = String.valueOf(4);
	}

	/** people **/
	@Override
	public void fellowListView() {
		if (mMenuFragment != null) {
			menuClose();
			mMenuFragment.setPosition(3);
		}
		Fragment newFragment = new FellowFragment();
		setChangeToggle(mDrawerLayout, newFragment, String.valueOf(3), null);
		mTag = String.valueOf(3);
	}

	/** absent 부재중확인 **/
	@Override
	public void absentView() {
		if (mMenuFragment != null) {
			menuClose();
			mMenuFragment.setPosition(7);
		}
		Fragment newFragment = new AbsentCheckFragment2();
		setChangeToggle(mDrawerLayout, newFragment, String.valueOf(7), null);
		mTag = String.valueOf(7);
	}

	/**
	 * Pops every entry, including the first, when any exist. The pop is queued, so a transaction
	 * committed right after it runs against the emptied stack.
	 */
	public void clearBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Pops only the top entry, queued like any popBackStack.
	 */
	public void BackStack() {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
	}

	/**
	 * Installs the default drawer toggle, replacing any earlier listener. On close it rebuilds the
	 * menu. Unless mode is 1, it also takes the title for tags 6, 8, 9 and 11 from the live
	 * document list, result or chat fragment through their static instances, because
	 * onPrepareOptionsMenu gives those tags none.
	 */
	private void setBaseToggle(final DrawerLayout layout) {
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			// Offset seen at the previous slide event; a rising offset means opening and a falling
			// one means closing.
			float mPreviousOffset = 0.0f;

			@Override
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu();
				if (mode != 1) {
					if (mTag.equals(String.valueOf(6))) {
						DocumentListFramgment df = DocumentListFramgment.mDocumentListFramgment;
						getSupportActionBar().setTitle(
								Html.fromHtml(df.setTitle()));
					} else if (mTag.equals(String.valueOf(9))) {
						ResultFragment rf = ResultFragment.mResultFragment;
						getSupportActionBar().setTitle(
								Html.fromHtml(rf.setTitle()));
					} else if (mTag.equals(String.valueOf(8))) {
						ChatFragment cf = ChatFragment.mChatFragment;
						getSupportActionBar().setTitle(
								Html.fromHtml(cf.setTitle()));
					} else if (mTag.equals(String.valueOf(11))) {
						ResultFragment rf = ResultFragment.mResultFragment;
						getSupportActionBar().setTitle(
								Html.fromHtml(rf.setTitle()));
					}
				}
				mode = 0;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Example: offsets 0.1 then 0.3 turn the flag on. Closing at 0.6 then 0.4 turns it
				// off, since 0.4 is below both 0.6 and 0.5.
				if (slideOffset > mPreviousOffset
						&& !MainActivity.this.shouldGoInvisible) {
					MainActivity.this.shouldGoInvisible = true;
				} else if (mPreviousOffset > slideOffset && slideOffset < .5f
						&& MainActivity.this.shouldGoInvisible) {
					MainActivity.this.shouldGoInvisible = false;
				}
				mPreviousOffset = slideOffset;
			}

		};
		layout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
	}

	/**
	 * Clears the back stack and installs a temporary toggle tied to one pending fragment. The
	 * replace is deferred to onDrawerSlide and runs when the closing drawer's offset falls below
	 * 0.1, so the swap happens as the drawer nearly covers the content no more.
	 */
	private void setChangeToggle(final DrawerLayout layout,
			final Fragment fragment, final String tag, final Bundle bundle) {
		clearBackStack();
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			float mPreviousOffset = 0.0f;

			@Override
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu();
				if (bundle != null)
					fragment.setArguments(bundle);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				if (slideOffset > mPreviousOffset
						&& !MainActivity.this.shouldGoInvisible) {
					MainActivity.this.shouldGoInvisible = true;
				} else if (mPreviousOffset > slideOffset && slideOffset < .1f
						&& MainActivity.this.shouldGoInvisible) {
					// drawer almost closed: show the selected fragment
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.replace(R.id.main_content, fragment, tag);
					ft.addToBackStack(tag);
					ft.commit();
					MainActivity.this.shouldGoInvisible = false;
					// Putting back the base toggle means this commit runs once; later slide events
					// go to the base handlers.
					setBaseToggle(layout);
					// The base toggle's next onDrawerClosed skips one title refresh and then sets
					// mode back to 0.
					mode = 1;
				}
				mPreviousOffset = slideOffset;
			}

		};

		layout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
	}

	/**
	 * Class name of the top activity of the newest running task, from getRunningTasks(1); get(0)
	 * expects at least one entry.
	 */
	public String nowAppPakage() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo ar = am.getRunningTasks(1).get(0);
		return ar.topActivity.getClassName();
	}

	/**
	 * Returns PowerManager.isScreenOn at the time of the call.
	 */
	public boolean nowScreen() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = powerManager.isScreenOn();
		return isScreenOn;
	}

	/**
	 * The back-stack listener is registered only while resumed, so stack changes made while paused
	 * leave mTag as it was until a later change fires.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		getSupportFragmentManager().addOnBackStackChangedListener(
				mOnBackStackChangedListener);

	}

	@Override
	protected void onPause() {

		super.onPause();

		getSupportFragmentManager().removeOnBackStackChangedListener(
				mOnBackStackChangedListener);

	}

	/**
	 * An open drawer is closed first. Otherwise the first fragment found by tag handles back
	 * itself through its static instance, checked in the order result (9), talk detail (10),
	 * document list (6), chat (8), fellow list (3). Only when none is present does the default
	 * back run. Any exception, such as a null static instance, also falls back to the default.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (isMenu()) {
				menuClose();
			} else {
				if (getSupportFragmentManager().findFragmentByTag(
						String.valueOf(9)) != null) {
					ResultFragment rf = ResultFragment.mResultFragment;
					rf.onBackPress();
				} else if (getSupportFragmentManager().findFragmentByTag(
						String.valueOf(10)) != null) {
					TalkDetailFragment tf = TalkDetailFragment.mTalkDetailFragment;
					tf.onBackPress();
				} else if (getSupportFragmentManager().findFragmentByTag(
						String.valueOf(6)) != null) {
					DocumentListFramgment df = DocumentListFramgment.mDocumentListFramgment;
					df.onBackPress();
				} else if (getSupportFragmentManager().findFragmentByTag(
						String.valueOf(8)) != null) {
					ChatFragment cf = ChatFragment.mChatFragment;
					cf.onBackPress();
				} else if (getSupportFragmentManager().findFragmentByTag(
						String.valueOf(3)) != null) {
					FellowFragment f = FellowFragment.mFellowFragment;
					f.onBackPress();
				}

				else {
					super.onBackPressed();
				}
			}
		} catch (Exception e) {
			super.onBackPressed();
		}
	}

	/**
	 * Records the partner ID and opens the chat through handler message 0 after 200 ms instead of
	 * at once.
	 */
	@Override
	public void chatView(String ID) {
		mId = ID;
		handler.sendEmptyMessageDelayed(0, 200);

	}

	/**
	 * Runs delayed navigation on the thread that built the activity, keyed by msg.what: 0 chat for
	 * mId, 1 open the drawer, 2 commit Handle_Fragment, 3 profile, 4 absent check, 5 talk tab, 6
	 * document list, 7 notice list. Most cases clear the back stack first, so the new screen sits
	 * alone above the tab pager, and set mTag themselves.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int position = mIndicator.getCurrentItem();
				if (position != 0) {
					mIndicator.setCurrentItem(0);
				}
				clearBackStack();
				Bundle bundle = new Bundle();
				bundle.putString(
						"roomID",
						ReferFellow.setRoomID(getApplicationContext(), mId));
				bundle.putString("toID", mId);
				Fragment newFragment = new ChatFragment();
				newFragment.setArguments(bundle);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft.replace(R.id.main_content, newFragment, String.valueOf(8));
				ft.addToBackStack(String.valueOf(8));
				ft.commit();
				mTag = String.valueOf(8);
				break;
			case 1:
				mDrawerLayout.openDrawer(mDrawerLeftLayout);
				break;
			case 2:
				FragmentTransaction ft1 = getSupportFragmentManager()
						.beginTransaction();
				ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft1.replace(R.id.main_content, Handle_Fragment, Handle_mTag);
				ft1.addToBackStack(Handle_mTag);
				ft1.commit();
				Handle_Fragment = null;
				Handle_mTag = null;
				break;

			case 3:
				clearBackStack();
				ProfileFragment newFragment1 = new ProfileFragment();
				FragmentTransaction ft3 = getSupportFragmentManager()
						.beginTransaction();
				ft3.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft3.replace(R.id.main_content, newFragment1, String.valueOf(0));
				ft3.addToBackStack(String.valueOf(0));
				ft3.commit();
				mTag = String.valueOf(0);
				break;

			case 4:
				clearBackStack();
				FragmentTransaction ft4 = getSupportFragmentManager()
						.beginTransaction();
				Fragment newFragment4 = new AbsentCheckFragment2();
				ft4.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft4.replace(R.id.main_content, newFragment4, String.valueOf(7));
				ft4.addToBackStack(String.valueOf(7));
				ft4.commit();
				mTag = String.valueOf(7);
				break;
			case 5:
				clearBackStack();
				int talkposition = mIndicator.getCurrentItem();
				if (talkposition != 1) {
					mIndicator.setCurrentItem(1);
				}
				// The talk tab is a pager page, so only the page and mTag change and no fragment
				// is committed.
				mTag = String.valueOf(2);
				BroadCast.sendTalkMenu(MainActivity.this, false);
				break;
			case 6:

				clearBackStack();
				FragmentTransaction ft6 = getSupportFragmentManager()
						.beginTransaction();
				Fragment newFragment6 = new DocumentListFramgment();
				ft6.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft6.replace(R.id.main_content, newFragment6, String.valueOf(6));
				ft6.addToBackStack(String.valueOf(6));
				ft6.commit();
				mTag = String.valueOf(6);
				BroadCast.sendDocumentBroadCast(MainActivity.this);
				break;
			case 7:
				clearBackStack();
				FragmentTransaction ft7 = getSupportFragmentManager()
						.beginTransaction();
				Fragment newFragment5 = new AnnonceFragment();
				ft7.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft7.replace(R.id.main_content, newFragment5, String.valueOf(4));
				ft7.addToBackStack(String.valueOf(4));
				ft7.commit();
				mTag = String.valueOf(4);
				BroadCast.sendAnnonceMenu(MainActivity.this, false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each queues its handler message: profile and absent after 200 ms, talk, document and notice
	 * after 500 ms. Pending messages are not removed, so repeated calls open the screen again.
	 */
	public void MyProfile() {
		handler.sendEmptyMessageDelayed(3, 200);
	}

	public void GoAbsent() {
		handler.sendEmptyMessageDelayed(4, 200);
	}

	public void GoTalk() {
		handler.sendEmptyMessageDelayed(5, 500);
	}

	public void GoDoc() {
		handler.sendEmptyMessageDelayed(6, 500);
	}

	public void GoAnnonce() {
		handler.sendEmptyMessageDelayed(7, 500);
	}

	@Override
	public void networkChage(boolean isStatus) {
		// true collapses the error bar and false expands it.
		if (isStatus) {
			ExpandAndCollapseAnimation.collapse(rlError);
		} else {
			ExpandAndCollapseAnimation.expand(rlError);
		}
	}

	/**
	 * Replaces mSession, first built in setInit from the application context, with one built on
	 * this activity, then stores a one-entry emoticon list holding basic.
	 */
	public void setEmoticonsInfo() {
		mSession = new SessionData(this);
		ArrayList<String> mEmoticonList = new ArrayList<String>();

		mEmoticonList.add("basic");

		mSession.setEmoticonsNameList(mEmoticonList);

	}

	/** 외부 앱에서 공유 받았을때 처리(텍스트, 사진) **/
	public void getSendData() {
		// Sorts a share intent. A single text/plain item or a single image, or several images,
		// each become a map for GoScrap. Other actions, or a null type, only print a line.
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent); // Handle text being sent
			} else if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple images
													// being sent
			}
		} else {
			// 다른 인텐트들을 처리한다. 예를들어 home 화면에서 시작된 것일 수 있다.
			System.out.println("다른 인텐트들을 처리한다. 예를들어 home 화면에서 시작된 것일 수 있다.");
		}
	}

	public void handleSendText(Intent intent) {
		String EXTRA_TEXT = intent.getStringExtra(Intent.EXTRA_TEXT);
		String EXTRA_TITLE = intent.getStringExtra(Intent.EXTRA_TITLE);
		String EXTRA_SUBJECT = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		// A scrap is made only when EXTRA_TEXT is present. Title and subject are copied even when
		// null, keyed by the Intent extra names.
		if (EXTRA_TEXT != null) {
			HashMap<String, Object> ans = new HashMap<String, Object>();
			ans.put(Intent.EXTRA_TEXT, EXTRA_TEXT);
			ans.put(Intent.EXTRA_TITLE, EXTRA_TITLE);
			ans.put(Intent.EXTRA_SUBJECT, EXTRA_SUBJECT);
			GoScrap(ans);
		}
	}

	public void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The single image is wrapped in a one-item list, the same EXTRA_STREAM shape that
		// handleSendMultipleImages stores.
		if (imageUri != null) {
			HashMap<String, Object> ans = new HashMap<String, Object>();
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			imageUris.add(imageUri);
			ans.put(Intent.EXTRA_STREAM, imageUris);
			GoScrap(ans);
		}
	}

	public void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			HashMap<String, Object> ans = new HashMap<String, Object>();
			ans.put(Intent.EXTRA_STREAM, imageUris);
			GoScrap(ans);
		}
	}

	/**
	 * Stores the map under data as a Serializable and posts it to ScrapHandler after 500 ms.
	 */
	public void GoScrap(HashMap<String, Object> Data) {

		Bundle data = new Bundle();
		data.putSerializable("data", Data);
		Message msg = ScrapHandler.obtainMessage();
		msg.setData(data);
		System.out.println("Data= " + Data);
		ScrapHandler.sendMessageDelayed(msg, 500);
	}

	/**
	 * Switches to the talk tab with an empty back stack and mTag 2, sleeps 500 ms on the handler's
	 * thread, then starts TalkScrapActivity with the shared data under data.
	 */
	Handler ScrapHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			clearBackStack();
			int talkposition = mIndicator.getCurrentItem();
			if (talkposition != 1) {
				mIndicator.setCurrentItem(1);
			}
			mTag = String.valueOf(2);
			BroadCast.sendTalkMenu(MainActivity.this, false);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e("connect", "error = " + e.toString());
			}
			Intent i = new Intent(MainActivity.this, TalkScrapActivity.class);
			i.putExtra("data", msg.getData().getSerializable("data"));

			startActivity(i);
			System.out.println("msg.getData()= " + msg.getData().getSerializable("data"));
		};
	};
	
	/**
	 * Same steps as ScrapHandler, but it sleeps 1000 ms before starting TalkScrapActivity.
	 */
	Handler ScrapHandler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			clearBackStack();
			int talkposition = mIndicator.getCurrentItem();
			if (talkposition != 1) {
				mIndicator.setCurrentItem(1);
			}
			mTag = String.valueOf(2);
			BroadCast.sendTalkMenu(MainActivity.this, false);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("connect", "error = " + e.toString());
			}
			Intent i = new Intent(MainActivity.this, TalkScrapActivity.class);
			i.putExtra("data", msg.getData().getSerializable("data"));

			startActivity(i);
			System.out.println("msg.getData()= " + msg.getData().getSerializable("data"));
		};
	};
}
