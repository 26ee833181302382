/*
 * Lets the user pick a visibility scope from fellow groups and their members, shown in an animated
 * expandable list. onCreate loads the data through setFellow, which puts a synthetic entry from
 * add_AllGroup first and then adds one entry per group row, filling each with members from
 * setMemberList. The adapter holds the selection state, and the activity only forwards the
 * header-text click, child clicks and two action-bar items to it. The boolean extra read at
 * startup goes to the adapter twice: once at setup and again when the user confirms.
 */
package norvefen.fellow.select;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.common.ReferFellow;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.fellow.FellowData;
import norvefen.fellow.FellowFragment;
import norvefen.profile.ClientData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.views.AnimatedExpandableListView;
import norvefen.views.ViewUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class ScopeSelectActivity extends BaseFragmentActivity {

    /**
     * Public static and reassigned in onCreate, so it points at the list of the most recently
     * created instance until that instance is destroyed.
     */
    public static AnimatedExpandableListView elvFellow;
    public static ScopeSelectActivity mScopeSelectActivity;
    private ScopeSelectAdapter mAdapter;
    private SessionData mSession;
    /**
     * Read from the KEY_SCOPE_CHANGE extra and false when the intent lacks it. It is later passed
     * to both check_scope_change and onClick_Select.
     */
    private boolean mScopeType;
    public static final String KEY_SCOPE_CHANGE = "s_change";
    private TextView tv_allname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_fellow_scope);
        ViewUtil.setActionBar(getSupportActionBar(), this);

        mScopeSelectActivity = this;

        mSession = new SessionData(ScopeSelectActivity.this);
        mScopeType = getIntent().getBooleanExtra(KEY_SCOPE_CHANGE, false);

        tv_allname = (TextView) findViewById(R.id.tv_allname);
        // mAdapter is only assigned further down, but clicks are delivered after onCreate returns,
        // so by then it is set.
        tv_allname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdapter.onClickTvAllName();
            }
        });

        elvFellow = (AnimatedExpandableListView) findViewById(R.id.elv_fellow);
        ArrayList<FellowData> groupList = setFellow(getApplicationContext());

        mAdapter = new ScopeSelectAdapter(ScopeSelectActivity.this, groupList);

        elvFellow.setAdapter(mAdapter);

        // Despite its name, this call collapses every group, so the list opens fully folded.
        setExpandAll();

        elvFellow.setOnGroupClickListener(mTypeOneGroupListener);
        elvFellow.setOnChildClickListener(mTypeOneChildListener);

        // Called last, after the adapter is attached and both listeners are registered.
        mAdapter.check_scope_change(mScopeType);

    }

    @Override
    protected void onDestroy() {
        if (mScopeSelectActivity == this) {
            mScopeSelectActivity = null;
            elvFellow = null;
        }
        super.onDestroy();
    }

    public void setAllName(String name) {
        tv_allname.setText(name);
    }

    /**
     * 초기에 전체 다 접기
     */
    private void setExpandAll() {
        // The count includes the synthetic first group, so index 0 is collapsed as well.
        int count = mAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            elvFellow.collapseGroup(i);
        }
    }

    private ExpandableListView.OnGroupClickListener mTypeOneGroupListener = new ExpandableListView.OnGroupClickListener() {
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

            // Position 0 is always the entry from add_AllGroup. Returning true consumes the click
            // so that entry never expands, and any other position returns false and gets the
            // default toggle.
            boolean bReturn = false;
            if (groupPosition == 0)
                bReturn = true;

            return bReturn; // the first (all) group consumes the click and does not expand
        }
    };

    private ExpandableListView.OnChildClickListener mTypeOneChildListener = new ExpandableListView.OnChildClickListener() {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returning false leaves the list view's own child-click handling in place after the
            // adapter has updated its state.
            mAdapter.ChildClick(groupPosition, childPosition);
            return false;
        }
    };

    /**
     * 초기에 펠로그룹 리스트 DB에서 가져오기
     *
     * @param context
     * @return 그룹 리스트(FellowData) ArrayList
     */
    public static ArrayList<FellowData> setFellow(Context context) {
        ArrayList<FellowData> groupList = new ArrayList<FellowData>();
        ClientData clientData = new ClientData(context);
        // Added before any database group, which keeps it at index 0 as the group click listener
        // expects.
        FellowData All_groupData = add_AllGroup(context, clientData.getId());// 그룹 전체 리스트 추가
        groupList.add(All_groupData);
        Cursor cursor_group = DatabaseManager.openCursor(context, QueryData.searchGroupScope(context));

        // If the cursor is null or empty, the list holds only the synthetic entry. closeCursor is
        // called either way.
        if (cursor_group != null
                && cursor_group.getCount() != 0) {

            cursor_group.moveToFirst();
            do {
                FellowData groupData = new FellowData();
                // Only database groups get type 2, and the synthetic entry keeps the FellowData
                // default.
                groupData.setGroupType(2);

                String gName = cursor_group.getString(cursor_group.getColumnIndex("name"));
                String strGroupName = cursor_group.getString(cursor_group.getColumnIndex("p_name"));

                groupData.setId(cursor_group.getString(cursor_group.getColumnIndex("_id")));
                groupData.setCode(cursor_group.getString(cursor_group.getColumnIndex("code")));
                groupData.setP_Code(cursor_group.getString(cursor_group
                        .getColumnIndex("p_code")));

                groupData.setGroupName(ReferFellow.groupNameProcess(gName,
                        strGroupName));
                // Each group runs its own member query. For example, three group rows cost one
                // group query plus four member queries, because the synthetic entry also runs one.
                groupData.setGroupMembers(setMemberList(
                        context,
                        cursor_group
                                .getString(cursor_group
                                        .getColumnIndex("_id")),
                        clientData.getId()));
                groupData.setCheck(false);

                groupList.add(groupData);
            } while (cursor_group.moveToNext());
        }
        DatabaseManager.closeCursor(cursor_group);

        return groupList;
    }

    /**
     * 펠로 그룹 멤버 리스트 DB에서 가져오기
     *
     * @param context
     * @param groupCode 그룹 번호
     * @param client_id 본인 ID
     * @return 멤버 리스트(MemberData) ArrayList
     */
    public static ArrayList<FellowData.MemberData> setMemberList(Context context, String groupCode, String client_id) {
        ArrayList<FellowData.MemberData> memberList = new ArrayList<FellowData.MemberData>();

        Cursor cursor_member = DatabaseManager.openCursor(context, QueryData.searchUserByGroupCode(groupCode));

        if (cursor_member != null
                && cursor_member.getCount() != 0) {
            cursor_member.moveToFirst();
            do {

                FellowData.MemberData memberData = new FellowData.MemberData();

                memberData.setId(cursor_member.getString(cursor_member.getColumnIndex("m_id")));
                memberData.setName(cursor_member.getString(cursor_member.getColumnIndex("m_name")));
                memberData.setPosition(cursor_member.getString(cursor_member.getColumnIndex("position")));
                memberData.setCheck(false);
                // The integer install column is turned into the member's install flag by
                // FellowFragment.checkInstall.
                memberData.setInstall(FellowFragment.checkInstall(cursor_member.getInt(cursor_member.getColumnIndex("install"))));
                memberList.add(memberData);

            } while (cursor_member.moveToNext());
        }

        DatabaseManager.closeCursor(cursor_member);

        return memberList;
    }

    /**
     * 그룹 리스트에 전체 그룹 클릭 시 모든 멤버 추가
     *
     * @param context
     * @param clientID 본인 ID
     * @return 전체 그룹 리스트(FellowData)
     */
    public static FellowData add_AllGroup(Context context, String clientID) {
        FellowData All_groupData = new FellowData();
        All_groupData.setGroupName("그룹전체");
        All_groupData.setId("all");
        All_groupData.setCode("99");
        // Reuses the same member query as the real groups, passing the literal "all" in place of a
        // group code.
        All_groupData.setGroupMembers(setMemberList(context, "all", clientID));
        All_groupData.setCheck(false);

        return All_groupData;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        getSupportActionBar().setTitle("공개범위 선택");
        // The numeric ids 62 and 61 given here are the values onOptionsItemSelected compares
        // against.
        menu.add(Menu.NONE, 62, Menu.NONE, "scope_init")
                .setTitle("초기화").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, 61, Menu.NONE, "scope_ok")
                .setTitle("완료").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                break;
            default:
                break;
        }
        // This check runs after the switch and regardless of it: 61 hands mScopeType to
        // onClick_Select, 62 resets the selection through AllClear, and every item still reaches
        // the superclass.
        if (item.getItemId() == 61)
            mAdapter.onClick_Select(mScopeType);
        else if (item.getItemId() == 62)
            mAdapter.AllClear();
        return super.onOptionsItemSelected(item);
    }
}
