/*
 * Three paths keep the drawer current. onCreateView fills it from the session and the local
 * database and then starts MainInfoAsync. The receiver registered in onCreate refreshes single
 * parts. Other screens reach the live instance through the static mMenuFragment to set marks or
 * the highlighted row. MainInfoAsync writes to the views only when they exist and the server
 * answered with result "S".
 */
package norvefen.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import norvefen.common.BroadCast;
import norvefen.common.ReferFellow;
import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.util.ServerConnector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.norvefen.nffice.R;
import org.json.JSONObject;

/**
 * 좌측 슬라이드 메뉴. The drawer rows (0 profile, 1 chat rooms, 2 talk box, 3 fellows, 4 notice, 6
 * documents, 7 attendance) open their screens through PageChange. The header shows the company
 * and my name; the rows carry the unread chat count and the "new" marks of talk, notice and
 * documents, and the attendance row today's times. Marks, times and the admin flag come from
 * the server's main info; the receivers keep them current.
 */
public class MenuFragment extends SherlockFragment implements View.OnClickListener {
	/**
	 * Set in both the constructor and onCreate. onDestroy clears it only if it still points at
	 * this instance, so a newer menu created before the old one is destroyed keeps the handle.
	 * Callers must handle null.
	 */
	public static MenuFragment mMenuFragment;

	/**
	 * The index in this array is the drawer position that setPosition uses. The 0 at index 5 keeps
	 * positions 6 and 7 aligned and is skipped wherever the array is walked.
	 */
	private static final int[] ROW_IDS = { R.id.ll_menu_profile, R.id.ll_menu_chat, R.id.ll_menu_talk,
			R.id.ll_menu_fellow, R.id.ll_menu_notice, 0, R.id.ll_menu_document, R.id.ll_menu_absent };

	private View mRoot;
	private TextView tvCompany, tvName, tvChatCount, tvTalkNew, tvNoticeNew, tvDocNew, tvAbsentTime;
	private SessionData mSession;
	private boolean mAdmin;
	/**
	 * Starts at 1, the chat room list. setPosition can run before the view exists, so the value is
	 * stored here and applied in onCreateView.
	 */
	private int mPosition = 1;

	public MenuFragment() {
		mMenuFragment = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenuFragment = this;
		mSession = new SessionData(getActivity());
		IntentFilter filter = new IntentFilter(BroadCast.MAIN_COUNT_UPDATE);
		filter.addAction(BroadCast.TALK_MENU_UPDATE);
		filter.addAction(BroadCast.ANNONCE_MENU_UPDATE);
		filter.addAction(BroadCast.ABSENT_MENU_TIME);
		filter.addAction(BroadCast.UPDATE_MYPROFILE);
		filter.addAction(BroadCast.UPDATE_PERSON_TOKEN);
		filter.addAction(BroadCast.DOCUMENT_UPDATE);
		filter.addAction(BroadCast.ROOM_IN_MESSAGE);
		// Registered on the activity, so broadcasts can arrive before the views exist, which the
		// receiver checks through mRoot. onDestroy unregisters it.
		getActivity().registerReceiver(mMenuReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.f_menu, container, false);
		tvCompany = (TextView) mRoot.findViewById(R.id.tv_company);
		tvName = (TextView) mRoot.findViewById(R.id.tv_name);
		tvChatCount = (TextView) mRoot.findViewById(R.id.tv_chat_count);
		tvTalkNew = (TextView) mRoot.findViewById(R.id.tv_talk_new);
		tvNoticeNew = (TextView) mRoot.findViewById(R.id.tv_notice_new);
		tvDocNew = (TextView) mRoot.findViewById(R.id.tv_doc_new);
		tvAbsentTime = (TextView) mRoot.findViewById(R.id.tv_absent_time);
		for (int id : ROW_IDS) {
			if (id != 0)
				mRoot.findViewById(id).setOnClickListener(this);
		}
		// The views must be looked up before these calls write to them. MainInfoAsync starts last
		// and fills in the admin flag, the talk and notice marks and the times when it returns.
		setProfile();
		setCount();
		setPosition(mPosition);
		new MainInfoAsync().execute();
		return mRoot;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mMenuReceiver);
		if (mMenuFragment == this)
			mMenuFragment = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The host activity must implement PageChange, or this cast throws.
		PageChange change = (PageChange) getActivity();
		int id = v.getId();
		if (id == R.id.ll_menu_profile)
			change.profileView();
		else if (id == R.id.ll_menu_chat)
			change.roomListView();
		else if (id == R.id.ll_menu_talk)
			change.talkboxListView(true);
		else if (id == R.id.ll_menu_fellow)
			change.fellowListView();
		else if (id == R.id.ll_menu_notice)
			change.noticeView();
		else if (id == R.id.ll_menu_document)
			change.documentView();
		else if (id == R.id.ll_menu_absent)
			change.absentView();
	}

	/**
	 * Highlights the row of the screen in front. Screens outside the drawer light their area's
	 * row: 8 chat → chat rooms, 9 and 11 document result → documents, 10 talk detail → talk box.
	 */
	public void setPosition(int position) {
		mPosition = position;
		if (mRoot == null)
			return;
		// Example: position 9 (a document result) maps to row 6, so the documents row is tinted.
		int row = position;
		if (position == 8)
			row = 1;
		else if (position == 9 || position == 11)
			row = 6;
		else if (position == 10)
			row = 2;
		for (int i = 0; i < ROW_IDS.length; i++) {
			if (ROW_IDS[i] != 0)
				mRoot.findViewById(ROW_IDS[i]).setBackgroundColor(i == row ? Color.parseColor("#7ECEF4") : Color.TRANSPARENT);
		}
	}

	public boolean isAdmin() {
		return mAdmin;
	}

	public void setChecking_TalkBox_New(boolean isNew) {
		if (tvTalkNew != null)
			tvTalkNew.setVisibility(isNew ? View.VISIBLE : View.GONE);
	}

	public void setChecking_Notice_New(boolean isNew) {
		if (tvNoticeNew != null)
			tvNoticeNew.setVisibility(isNew ? View.VISIBLE : View.GONE);
	}

	/** Reloads today's attendance times (and the other main info) after a check-in or -out. */
	public void setAbsentMenu(Activity activity) {
		new MainInfoAsync().execute();
	}

	private void setProfile() {
		tvCompany.setText(mSession.getCompanyName());
		ReferFellow.ReferData me = ReferFellow.name_Position(getActivity(), mSession.getClientID());
		tvName.setText(me.getUserName() == null ? "" : me.getUserName()); // name_Position puts the position in the name
	}

	/** Unread chat messages and unread documents, counted in the local database. */
	private void setCount() {
		// The chat badge shows the number of rows the query returns and hides at zero. The
		// document mark shows only whether any row exists.
		int chat = countRows(QueryData.searchRoomNew());
		tvChatCount.setText(String.valueOf(chat));
		tvChatCount.setVisibility(chat > 0 ? View.VISIBLE : View.GONE);
		tvDocNew.setVisibility(countRows(QueryData.searchDocumentNew()) > 0 ? View.VISIBLE : View.GONE);
	}

	private int countRows(String sql) {
		Cursor c = DatabaseManager.openCursor(getActivity(), sql);
		// A null cursor counts as zero rows, and it is still passed to closeCursor.
		int count = c == null ? 0 : c.getCount();
		DatabaseManager.closeCursor(c);
		return count;
	}

	/**
	 * Expects milliseconds since the epoch as a decimal string. An empty or null value gives
	 * "--:--", so a day without check-out reads like "09:02 ~ --:--".
	 */
	private static String time(String millis) {
		if (millis == null || millis.equals(""))
			return "--:--";
		return new SimpleDateFormat("HH:mm", Locale.KOREA).format(new Date(Long.parseLong(millis)));
	}

	private BroadcastReceiver mMenuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mRoot == null)
				return;
			String action = intent.getAction();
			if (BroadCast.TALK_MENU_UPDATE.equals(action))
				setChecking_TalkBox_New(intent.getBooleanExtra("newTalk", false));
			else if (BroadCast.ANNONCE_MENU_UPDATE.equals(action))
				setChecking_Notice_New(intent.getBooleanExtra("newAnnonce", false));
			else if (BroadCast.ABSENT_MENU_TIME.equals(action))
				new MainInfoAsync().execute();
			else if (BroadCast.UPDATE_MYPROFILE.equals(action) || BroadCast.UPDATE_PERSON_TOKEN.equals(action))
				setProfile();
			else
				setCount();
		}
	};

	/** Asks {@link NetData#GET_MAIN_INFO} for the admin flag, the new marks and today's times. */
	private class MainInfoAsync extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<Object> values = new ArrayList<Object>();
				ServerConnector.addParameter(values, "cID", mSession.getCompanyID());
				ServerConnector.addParameter(values, "token", mSession.getToken());
				JSONObject json = new JSONObject(ServerConnector.sendMultipart(mSession.getCompanyURL() + NetData.GET_MAIN_INFO, values));
				// A reply without result "S", or any exception while sending or parsing, becomes
				// null. onPostExecute ignores null, so the old marks and times stay on screen.
				return json.optString("result", "F").equals("S") ? json : null;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (json == null || mRoot == null)
				return;
			// mAdmin stays false until the first successful reply, so isAdmin reports false before
			// then.
			mAdmin = json.optBoolean("admin", false);
			setChecking_TalkBox_New(json.optBoolean("newTalk", false));
			setChecking_Notice_New(json.optBoolean("newNotification", false));
			tvAbsentTime.setText(time(json.optString("goWorkTime", "")) + " ~ " + time(json.optString("leaveWorkTime", "")));
		}
	}
}
