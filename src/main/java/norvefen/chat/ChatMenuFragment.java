/*
 * Shows a slide-out document panel inside a chat: a list of documents for one chat target, loaded
 * from the local database through a cursor, plus buttons that open the document writer preset to
 * that target. The hosting activity must implement PageChange, and the caller must pass the target
 * ID under KEY_TARGET. onCreateView builds the views and registers a broadcast receiver on the
 * "norvefen.document" action, onActivityCreated then opens the cursor and adapter, and each
 * broadcast reruns the query and swaps the new cursor in. The shared ChatFragment.mChatFragment is
 * switched on when the panel is built and off in onDestroy.
 */
package norvefen.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.DocumentAdapter;
import norvefen.document.DocumentListener;
import norvefen.document.result.DecisionData;
import norvefen.document.result.DocumentDecisionAsync;
import norvefen.document.write.DocumentData;
import norvefen.document.write.WriteDocumentAcitivity;
import norvefen.main.PageChange;
import norvefen.util.GoogleAnalyticsUtil;

import net.norvefen.nffice.R;

public class ChatMenuFragment extends SherlockFragment implements DocumentListener {

	public static final String KEY_TARGET = "target";

	private PageChange mChange;

	private LinearLayout llBack;
	private ListView lvDoc;
	private DocumentAdapter mAdapter;

	public static ChatFragment fragment;

	private String mTargetID;
	private Cursor mCursor;
	private SessionData mSession; // 세션정보

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException at attach time if the activity does not implement
		// PageChange; the reference is later handed to the adapter.
		mChange = (PageChange) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.f_chat_menu, container, false);

		LinearLayout main = (LinearLayout) mainView.findViewById(R.id.ll_main);
		
		setHasOptionsMenu(true);

		// Any broadcast on this action reruns the document query, so documents written elsewhere
		// show up in this list.
		getActivity().registerReceiver(listUpdate, new IntentFilter("norvefen.document"));
		
		ChatFragment fr = ChatFragment.mChatFragment;
		// Paired with setOnOff(false) in onDestroy; ChatFragment.mChatFragment must already be set
		// when this panel is created.
		fr.setOnOff(true);
		
		setView(mainView);
		setSlide(main);
		setWriteButtons(mainView);

		return mainView;
	}

	/**
	 * Ui Setting
	 * 
	 * @param v
	 */
	private void setView(View v) {
		lvDoc = (ListView) v.findViewById(R.id.lv_doc);
		llBack = (LinearLayout) v.findViewById(R.id.ll_back);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatFragment cf = ChatFragment.mChatFragment;
				// Closing is left to the chat fragment that hosts this panel.
				cf.allClose();
			}
		});
	}

	/**
	 * 메뉴 사이즈 조절
	 * 
	 * @param v
	 */
	private void setSlide(View v) {
		DisplayMetrics metrics = new DisplayMetrics();
		getSherlockActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The panel width is 90 percent of the screen width, truncated: on a 1080-pixel screen,
		// 1080 - 108 = 972 pixels.
		int menuSize = (int) (metrics.widthPixels - (metrics.widthPixels * 0.1));

		android.view.ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = menuSize;
		v.setLayoutParams(params);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mSession = new SessionData(getActivity());

		// getArguments() must be non-null and carry KEY_TARGET; this ID scopes both the query and
		// the three write buttons.
		mTargetID = getArguments().getString(KEY_TARGET);

		mCursor = DatabaseManager.openCursor(getActivity(),
				QueryData.selectMenuDocumentList(mSession.getClientID(), mTargetID));
		mAdapter = new DocumentAdapter(getSherlockActivity(), mCursor, 0, 0, this, mChange, 0);
		lvDoc.setAdapter(mAdapter);
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass().getSimpleName());
	}

	public void setWriteButtons(View v) {
		LinearLayout bAbsent = (LinearLayout)v.findViewById(R.id.b_absent);
		bAbsent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mTargetID is read when the button is clicked, not when the listener is made, so
				// it holds the value set in onActivityCreated even though these listeners are
				// attached earlier in onCreateView. The "type" extra is 0, 1 or 2 for the three
				// buttons.
				startActivity(new Intent(getActivity(), WriteDocumentAcitivity.class).putExtra("type", 0).putExtra("first", mTargetID));
			}
		});
		
		LinearLayout bConsult = (LinearLayout)v.findViewById(R.id.b_consult);
		bConsult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WriteDocumentAcitivity.class).putExtra("type", 1).putExtra("first", mTargetID));
			}
		});
		
		LinearLayout bExpense = (LinearLayout)v.findViewById(R.id.b_expense);
		bExpense.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WriteDocumentAcitivity.class).putExtra("type", 2).putExtra("first", mTargetID));
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mCursor != null) {
			DatabaseManager.closeCursor(mCursor);
			// 브로드 캐스트 리시버 해제
			getActivity().unregisterReceiver(listUpdate);
		}
		
		try {
			// Restores the normal icon on the item with id 20; the empty catch covers the case
			// where onPrepareOptionsMenu never ran and mMenu is still null, or the item is absent.
			mMenu.findItem(20).setIcon(R.drawable.ic_chat_doc);
		} catch(Exception e) {
			
		}
		
		ChatFragment.mChatFragment.setOnOff(false);
	}

	Menu mMenu = null;
	
	@Override
	public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Kept so that onDestroy can reset the same item's icon after the panel closes.
		mMenu = menu;
		mMenu.findItem(20).setIcon(R.drawable.ic_chat_doc_p);
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		 super.onCreateOptionsMenu(menu, inflater);
	}
	
	private BroadcastReceiver listUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reruns the same query with the stored client and target IDs and hands the new cursor
			// to the adapter; mCursor then points at the newest cursor, which is the one onDestroy
			// closes.
			mCursor = DatabaseManager.openCursor(getActivity(), QueryData.selectMenuDocumentList(mSession.getClientID(), mTargetID));
			mAdapter.changeCursor(mCursor);
		}
	};

	@Override
	public void write(DocumentData data) {
	}

	@Override
	public void deleteDocument(String targetId) {
	}

	@Override
	public void decision(int type, DecisionData data) {
		DocumentDecisionAsync.DocumentDecisionCallback callback = new DocumentDecisionAsync.DocumentDecisionCallback() {

			@Override
			public void writeResult(int what, String arg1) {
			}
		};

		// The decision runs asynchronously with a callback that ignores its result, so nothing in
		// this fragment reacts when it finishes.
		new DocumentDecisionAsync(getActivity(), type, callback).execute(data);
	}

	@Override
	public void writeCancel() {
	}

	@Override
	public void save(DocumentData data) {
	}
}
