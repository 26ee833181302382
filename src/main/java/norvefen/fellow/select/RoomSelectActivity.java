/*
 * Shows the user's groups and their members from the local database in an expandable list, lets
 * the user pick one colleague, and opens a chat with that colleague through the main activity when
 * the done action is pressed. onCreate builds the data with setFellow and setMemberList, hands it
 * to RoomSelectAdapter, and wires the search box so that its text either filters the adapter or
 * resets it. Child clicks go to the adapter's single-choice selection, and the header label is
 * then refreshed from the adapter's checked names. Selection state lives only in the adapter, so
 * the menu actions and the label always read it back from there.
 */
package norvefen.fellow.select;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.common.ReferFellow;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.fellow.FellowData;
import norvefen.fellow.FellowFragment;
import norvefen.main.MainActivity;
import norvefen.profile.ClientData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.HardwareUtil;
import norvefen.views.AnimatedExpandableListView;
import norvefen.views.ViewUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class RoomSelectActivity extends BaseFragmentActivity {

    /**
     * Group and child indexes passed to the listeners are positions in the adapter's currently
     * displayed list, which changes whenever a search filter is applied or reset.
     */
    private AnimatedExpandableListView elvFellow;
    private RoomSelectAdapter mAdapter;
    private EditText etSearch;
    private ImageView ivSearch;
    private ImageButton ibSearchCancel;
    private TextView tv_allname;
    private LinearLayout ll_header;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_room);

        ViewUtil.setActionBar(getSupportActionBar(), this);
        ll_header = (LinearLayout) findViewById(R.id.ll_header);
        
        View mHeader = this.getLayoutInflater().inflate(R.layout.header_search, null, false);
        ivSearch = (ImageView) mHeader.findViewById(R.id.iv_search);
        etSearch = (EditText) mHeader.findViewById(R.id.et_search);
        ibSearchCancel = (ImageButton) mHeader.findViewById(R.id.ib_search_cancel);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only this blank check uses the trimmed text; the filter below receives the text
                // as typed, surrounding spaces included.
                String result = s.toString().trim();
                if (result == null || result.equals("")) {
                    // Restores the full list and re-expands every group, so all members of the
                    // restored list are visible again.
                    mAdapter.resetData();
                    setExpandAll();
                    ibSearchCancel.setVisibility(View.GONE);
                    ivSearch.setVisibility(View.VISIBLE);
                } else {
                    ibSearchCancel.setVisibility(View.VISIBLE);
                    ivSearch.setVisibility(View.INVISIBLE);

                    // Filtering runs asynchronously, and the listener fires after the adapter has
                    // published its result. Its count is the number of matching members, so groups
                    // are expanded only when at least one member matched.
                    mAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            if (count != 0)
                                setExpandAll();
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ibSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text already fires onTextChanged with empty input, which resets the
                // list. The explicit reset and expand repeat that, then the keyboard is closed.
                etSearch.setText(null);
                mAdapter.resetData();
                setExpandAll();

                HardwareUtil.closeKeyboard(getApplicationContext(), etSearch.getWindowToken());
            }
        });

        elvFellow = (AnimatedExpandableListView) findViewById(R.id.elv_fellow);
        // The whole group list is read from the database synchronously, before the adapter exists.
        ArrayList<FellowData> mList = setFellow(getApplicationContext());

        ll_header.addView(mHeader);
        mAdapter = new RoomSelectAdapter(RoomSelectActivity.this, mList);
        elvFellow.setAdapter(mAdapter);
        // Groups start expanded, so every member row is visible without tapping a header.
        setExpandAll();

        elvFellow.setOnGroupClickListener(mTypeOneGroupListener);
        elvFellow.setOnChildClickListener(mTypeOneChildListener);
        
        tv_allname = (TextView) findViewById(R.id.tv_allname);
        // Tapping the label of selected names opens the detailed list of checked members through
        // the adapter.
        tv_allname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapter.onClickTvAllName();
			}
		});
    }
	
	/**
	 * Expands each group of the adapter's current list by index. It is called after every data
	 * swap (reset, filter, clear) so the new groups show their members.
	 */
	private void setExpandAll() {
        int count = mAdapter.getGroupCount();
        for (int position = 0; position < count; ++position) {
            elvFellow.expandGroup(position);
        }
    }
	
	// 그룹이 클릭 되었을 때
    private ExpandableListView.OnGroupClickListener mTypeOneGroupListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int eventGroup, long id) {
            // 그룹 클릭시 하위항목 펼침상태를 변경한다.
            if (elvFellow.isGroupExpanded(eventGroup)) {
                elvFellow.collapseGroup(eventGroup);
            } else {
                elvFellow.expandGroup(eventGroup);
            }
            return true;
        }
    };

    /**
     * Shows the summary built by RoomSelectAdapter.getChekcdPersonName; an empty string clears the
     * label.
     */
    public void setAllName(String allname)
    {
    	tv_allname.setText(allname);
    }
    // 하위 항목이 클릭 되었을 때
    private ExpandableListView.OnChildClickListener mTypeOneChildListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        	// 선택한 동료 한 명만 체크 상태로 만들기
        	mAdapter.ChildRadio(groupPosition, childPosition);
        	setAllName(mAdapter.getChekcdPersonName());
        	
            // Returning false leaves the click unconsumed, so the list's default child handling
            // still runs.
            return false;
        }
    };
    
    /**
     * Builds one entry per group row returned by searchGroup with an empty search term. Every
     * group gets type 2, which the adapter uses to show the expand arrow. A null or empty cursor
     * yields an empty list, and the cursor is closed in both cases.
     */
    public ArrayList<FellowData> setFellow(Context context) {
        ArrayList<FellowData> mList = new ArrayList<FellowData>();
        ClientData mClient = new ClientData(context);
        Cursor mCursorGroups;

        mCursorGroups = DatabaseManager.openCursor(context, QueryData.searchGroup(context, "", null));
        if (mCursorGroups != null && mCursorGroups.getCount() != 0) {
            mCursorGroups.moveToFirst();
            do {
                FellowData mFellow = new FellowData();
                mFellow.setGroupType(2);
                String groupName = mCursorGroups.getString(mCursorGroups.getColumnIndex("name"));
                String parentName = mCursorGroups.getString(mCursorGroups.getColumnIndex("p_name"));
                // The display name combines the group's own name with its parent's name.
                mFellow.setGroupName(ReferFellow.groupNameProcess(groupName, parentName));
                // Members are loaded by the group's _id, and the current client id is passed so
                // the user is left out of every group.
                mFellow.setGroupMembers(setMemberList(context,
                        mCursorGroups.getString(mCursorGroups.getColumnIndex("_id")), mClient.getId()));
                mFellow.setCheck(false);
                mList.add(mFellow);
            } while (mCursorGroups.moveToNext());
        }

        DatabaseManager.closeCursor(mCursorGroups);

        return mList;
    }

    /**
     * Reads the members of one group and skips the row whose m_id equals clientID, so a group
     * holding only the user ends up empty. Every member starts unchecked, and its install flag
     * comes from the integer install column via FellowFragment.checkInstall.
     */
    private ArrayList<FellowData.MemberData> setMemberList(Context context, String groupCode, String clientID) {
        ArrayList<FellowData.MemberData> mList = new ArrayList<FellowData.MemberData>();
        Cursor mCursorMember = DatabaseManager.openCursor(context, QueryData.searchUserByGroupCode(groupCode));

        if (mCursorMember != null && mCursorMember.getCount() != 0) {
            mCursorMember.moveToFirst();
            do {
                if (!clientID.equals(mCursorMember.getString(mCursorMember.getColumnIndex("m_id")))) {
                    FellowData.MemberData mData = new FellowData.MemberData();
                    mData.setId(mCursorMember.getString(mCursorMember.getColumnIndex("m_id")));
                    mData.setName(mCursorMember.getString(mCursorMember.getColumnIndex("m_name")));
                    mData.setPosition(mCursorMember.getString(mCursorMember.getColumnIndex("position")));
                    mData.setStatusMessage(mCursorMember.getString(mCursorMember.getColumnIndex("status")));
                    mData.setEmail(mCursorMember.getString(mCursorMember.getColumnIndex("email")));
                    mData.setMobile(mCursorMember.getString(mCursorMember.getColumnIndex("m_num")));
                    mData.setPhone(mCursorMember.getString(mCursorMember.getColumnIndex("c_num")));
                    mData.setCheck(false);
                    mData.setInstall(FellowFragment.checkInstall(mCursorMember.getInt(mCursorMember.getColumnIndex("install"))));
                    mList.add(mData);
                }
            } while (mCursorMember.moveToNext());
        }

        DatabaseManager.closeCursor(mCursorMember);

        return mList;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // 타이틀 설정 및 초기화/완료 버튼 만들기
        getSupportActionBar().setTitle("대화상대 초대" );
        
        // Item ids 61 (reset) and 60 (done) are the values onOptionsItemSelected matches on; both
        // items always stay in the action bar.
        MenuItem item1 = menu.add(Menu.NONE, 61, Menu.NONE, "room_clear").setTitle("초기화");
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        MenuItem item2 = menu.add(Menu.NONE, 60, Menu.NONE, "room_ok").setTitle("완료");
        item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the screen, but handling still falls through to the id checks
        // below and to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        
        /*
         * 완료 누르면 유효성 검사
         */
		if(item.getItemId() == 60)
		{
			// Done reads the checked id from the adapter's displayed list; the id is empty when no
			// visible member is checked.
			String mMemberIDs = mAdapter.getChekcdPersonID();
			
			if(mMemberIDs != null && !mMemberIDs.equals(""))
			{
				// The chat is opened through the static MainActivity instance before this screen
				// finishes.
				MainActivity mActivity = MainActivity.mMainActivity;
				mActivity.chatView(mMemberIDs);
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "동료를 선택해 주세요.", Toast.LENGTH_SHORT).show();
			}
		}else if(item.getItemId() == 61){
			// Reset unchecks every member of the displayed list and then refreshes the label,
			// which becomes an empty string once nothing is checked. Groups are then re-expanded.
			mAdapter.AllClear();
			setAllName(mAdapter.getChekcdPersonName());
			setExpandAll();
		}
        return super.onOptionsItemSelected(item);
    }

}
