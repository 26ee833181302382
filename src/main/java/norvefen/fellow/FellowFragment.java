/*
 * Shows the colleague directory as an expandable list with one group per organisation group,
 * leaving the signed-in user out of the members. setFellow and setMemberList read the local
 * database. The first load runs on the main thread through Handler h, 300 ms after
 * onActivityCreated, and later reloads come from the "norvefen.updatePerson" receiver. A header
 * search box filters the FellowAdapter and re-expands every group, a child click opens
 * FellowDialogActivity, and menu item 22 runs GroupAsync and then MemberAsync. mAdapter is created
 * only by the handler, so the search path depends on that first load having run.
 */
package norvefen.fellow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.common.BroadCast;
import norvefen.common.ReferFellow;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.fellow.group.GroupAsync;
import norvefen.fellow.invite.InviteActivity;
import norvefen.fellow.member.MemberAsync;
import norvefen.main.PageChange;
import norvefen.profile.ClientData;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.HardwareUtil;
import norvefen.views.AnimatedExpandableListView;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class FellowFragment extends SherlockFragment implements ExpandableListView.OnChildClickListener {

	private final int MENU_ANIMATION_DURATION = 100;

	/**
	 * Assigned in onActivityCreated; nothing in this class clears it.
	 */
	public static FellowFragment mFellowFragment;

	private LinearLayout ll_header;
	private ImageView ivSearch;
	private ImageButton ibSearchCancel;
	private EditText etSearch;
	private InputMethodManager imm;

	private boolean keyboard_State = false;
	static PageChange mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement PageChange, otherwise this cast throws
		// ClassCastException.
		mListener = (PageChange) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Running syncs are cancelled when the fragment leaves its activity; tasks that are
		// pending or finished are left alone.
		if (groupSync != null && groupSync.getStatus() == AsyncTask.Status.RUNNING) {
			groupSync.cancel(true);
		}
		if (memberSync != null && memberSync.getStatus() == AsyncTask.Status.RUNNING) {
			memberSync.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Required for this fragment's onPrepareOptionsMenu and onOptionsItemSelected to be
		// called.
		setHasOptionsMenu(true);

		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = inflater.inflate(R.layout.f_fellow, container, false);
		
		ll_header = (LinearLayout) view.findViewById(R.id.ll_header);

		// SearchView를 대체하는 서치뷰

		View header = inflater.inflate(R.layout.header_search, null, false);

		ivSearch = (ImageView) header.findViewById(R.id.iv_search);

		etSearch = (EditText) header.findViewById(R.id.et_search);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The trimmed text decides the mode, but the untrimmed text is what gets passed to
				// the filter.
				if (mAdapter == null) {
					return;
				}
				String result = s.toString().trim();
				if (!result.equals("") && result != null) {
					ibSearchCancel.setVisibility(View.VISIBLE);
					ivSearch.setVisibility(View.INVISIBLE);
					// Filtering is asynchronous; groups are re-expanded in the callback only when
					// at least one result remains.
					mAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
						
						@Override
						public void onFilterComplete(int count) {
							if(count != 0){
							setGroup();
							}
						}
					});
				} else {
					// Empty or whitespace-only input restores the full data, re-expands the groups
					// and swaps the cancel button back to the search icon.
					mAdapter.resetData();
					setGroup();
					ibSearchCancel.setVisibility(View.GONE);
					ivSearch.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ibSearchCancel = (ImageButton) header.findViewById(R.id.ib_search_cancel);
		ibSearchCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text triggers onTextChanged with empty text, which resets the
				// adapter; the reset here repeats that before the keyboard is closed.
				etSearch.setText(null);
				mAdapter.resetData();
				setGroup();
				HardwareUtil.closeKeyboard(getActivity(), etSearch.getWindowToken());
			}
		});

		elvFellow = (AnimatedExpandableListView) view.findViewById(R.id.elv_fellow);
		ll_header.addView(header);
		
		elvFellow.setOnChildClickListener(this);

        //GA setScreenName
       	GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), this.getClass().getSimpleName());		
		
		return view;
	}

	/**
	 * Reinstalls the group click listener and expands every group, so all groups are open after
	 * each data or filter change.
	 */
	private void setGroup() {
		isShowClientInfo(elvFellow);

		int count = mAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			elvFellow.expandGroup(i);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFellowFragment = this;
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		getActivity().registerReceiver(update, new IntentFilter("norvefen.updatePerson"));
		// The first list load is delayed 300 ms and runs in h on the main thread.
		h.sendEmptyMessageDelayed(0, 300);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		h.removeMessages(0);
		getActivity().unregisterReceiver(update);
	}

	private FellowAdapter mAdapter;
	private AnimatedExpandableListView elvFellow;

	private void isShowClientInfo(final AnimatedExpandableListView elv) {
		// Returning true tells ExpandableListView the click is handled, so this listener alone
		// toggles the group.
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (elv.isGroupExpanded(groupPosition)) {
					elv.collapseGroup(groupPosition);
				} else {
					elv.expandGroup(groupPosition);
				}
				return true;
			}
		});
	}
	
	private GroupAsync groupSync = null;
	private MemberAsync memberSync = null;

	/**
	 * Each group row becomes a FellowData of group type 2, named through
	 * ReferFellow.groupNameProcess, with members from setMemberList keyed by the group's _id; a
	 * null or empty cursor gives an empty list.
	 */
	public ArrayList<FellowData> setFellow(Context context) {
		ArrayList<FellowData> fellowDataList = new ArrayList<FellowData>();
		ClientData clientData = new ClientData(context);

		// Groups are looked up from the client's group code, with null passed as the third
		// argument as it stands.
		Cursor groupCursor = DatabaseManager.openCursor(context, QueryData.searchGroup(context, clientData.getGroupCode(), null));
		if (groupCursor != null && groupCursor.getCount() != 0) {
			groupCursor.moveToFirst();

  		do {
				FellowData fellowData = new FellowData();
				fellowData.setGroupType(2);
				String groupName = groupCursor.getString(groupCursor.getColumnIndex("name"));
				String parentName = groupCursor.getString(groupCursor.getColumnIndex("p_name"));
				fellowData.setGroupName(ReferFellow.groupNameProcess(groupName, parentName));

				fellowData.setGroupMembers(setMemberList(context, groupCursor.getString(groupCursor.getColumnIndex("_id")), clientData.getId()));
				fellowDataList.add(fellowData);
			} while (groupCursor.moveToNext());
		}

		DatabaseManager.closeCursor(groupCursor);
		return fellowDataList;
	}

	/**
	 * Method name : setMemberList
	 * Method description : 멤버 리스트
	 * 
	 * @param context
	 * @param groupCode
	 * @param clientID
	 * @return
	 */
	private ArrayList<FellowData.MemberData> setMemberList(Context context, String groupCode, String clientID) {
		// Rows whose m_id equals clientID are skipped, so the signed-in user never appears in the
		// list; a group holding only that user gets an empty member list.
		ArrayList<FellowData.MemberData> memberDataList = new ArrayList<FellowData.MemberData>();
		Cursor childCursor = DatabaseManager.openCursor(context, QueryData.searchUserByGroupCode(groupCode));
		if (childCursor != null && childCursor.getCount() != 0) {
			childCursor.moveToFirst();

			do {
				if (!clientID.equals(childCursor.getString(childCursor.getColumnIndex("m_id")))) {
					FellowData.MemberData memberData = new FellowData.MemberData();
					memberData.setId(childCursor.getString(childCursor.getColumnIndex("m_id")));
					memberData.setName(childCursor.getString(childCursor.getColumnIndex("m_name")));
					memberData.setPosition(childCursor.getString(childCursor.getColumnIndex("position")));
					memberData.setStatusMessage(childCursor.getString(childCursor.getColumnIndex("status")));
					memberData.setEmail(childCursor.getString(childCursor.getColumnIndex("email")));
					memberData.setMobile(childCursor.getString(childCursor.getColumnIndex("m_num")));
					memberData.setPhone(childCursor.getString(childCursor.getColumnIndex("c_num")));
					memberData.setInstall(checkInstall(childCursor.getInt(childCursor.getColumnIndex("install"))));
					memberDataList.add(memberData);
				}
			} while (childCursor.moveToNext());
		}

		DatabaseManager.closeCursor(childCursor);
		return memberDataList;
	}

	/**
	 * Method name : checkInstall
	 * Method description : 앱 설치여부 표시
	 * 
	 * @param installData 0:미설치 1:설치
	 * @return
	 */
	public static boolean checkInstall(int installData) {
		boolean result = false;
		// Only the exact value 1 means installed; every other value gives false.
		if (1 == installData) {
			result = true;
		}
		return result;
	}

	/**
	 * Builds a new adapter from a fresh database read on the main thread, replacing any previous
	 * adapter, then expands the groups.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<FellowData> fellowDataList = setFellow(getActivity());
			mAdapter = new FellowAdapter(getActivity(), fellowDataList);
			elvFellow.setAdapter(mAdapter);
			setGroup();
		};
	};
	
	/**
	 * Reloads all groups and members into the existing adapter through reset; before the
	 * handler's first load there is no adapter yet, and that load reads the new data anyway.
	 */
	BroadcastReceiver update = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter != null) {
				mAdapter.reset(setFellow(getActivity()));
			}
		}
	};

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Finds the tapped member through the adapter's group at groupPosition; only its id is
		// passed to the dialog, as the "id" extra.
		FellowData fellowData = (FellowData) mAdapter.getGroup(groupPosition);
		FellowData.MemberData memberData = fellowData.getGroupMembers().get(childPosition);

		Intent i = new Intent(getActivity(), FellowDialogActivity.class);
		i.putExtra("id", memberData.getId());
		getActivity().startActivity(i);

		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			allClose();
			break;
		// Item id 21 opens InviteActivity.
		case 21:
			// 초대하기 버튼을 눌렀을때 초대하는 액티비티 실행.
			Intent i = new Intent(getActivity(), InviteActivity.class);
			getActivity().startActivity(i);
			break;

		case 22:
			// A new sync starts only when neither task exists or both have finished, so repeated
			// taps do not stack tasks.
			if ((groupSync == null || groupSync.getStatus() == AsyncTask.Status.FINISHED) && (memberSync == null || memberSync.getStatus() == AsyncTask.Status.FINISHED)) {
				GroupAsync.GroupCallback callback = new GroupAsync.GroupCallback() {
					@Override
					public void groupResult(int event) {
						MemberAsync.MemberCallback memberCallback = new MemberAsync.MemberCallback() {
							@Override
							public void memberResult(int event) {
								BroadCast.sendPersonUpdate(getActivity());		
							}
						};
						memberSync = (MemberAsync) new MemberAsync(getActivity(), MemberAsync.TYPE_SYNCHRONIZIATION, memberCallback, false).execute("");	
					}
				};
			
				// GroupAsync runs first and its callback starts MemberAsync, whose callback calls
				// BroadCast.sendPersonUpdate, so the two syncs never overlap.
				groupSync = (GroupAsync) new GroupAsync(getActivity(), GroupAsync.TYPE_SYNCHRONIZIATION, callback, true).execute("");

			}

		}

		// Every item, including home, still goes on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	public void allClose() {
		if (keyboard_State) {
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		}
	}

	public void onBackPress() {

		if (keyboard_State) {
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			
		}

		// Pops the host's support fragment back stack after the optional keyboard hide.
		getSherlockActivity().getSupportFragmentManager().popBackStack();
	}

}
