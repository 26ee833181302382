/*
 * Lets the user pick colleagues, grouped by department, for a document's confirmer, reference or
 * agreement role, and returns the choice as an activity result. onCreate reads the mode and id
 * lists from the launching intent. It builds group and member rows from the local database through
 * setFellow and setMemberList and hands them to SelectAdapter, shown in an expandable list that is
 * re-expanded after every search, reset or clear. Confirmer mode picks one person for one slot
 * with radio-style clicks, where index slot-1 of the incoming member list holds that slot's
 * current id; the other modes allow many checks. Menu items 63, 64 and 65 confirm, request
 * deletion of the slot, or clear all checks, and a layout listener tracks the soft keyboard so
 * menu handling can close it.
 */
package norvefen.fellow.select;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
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
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.fellow.FellowData;
import norvefen.fellow.FellowFragment;
import norvefen.profile.ClientData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.HardwareUtil;
import norvefen.views.AnimatedExpandableListView;
import norvefen.views.ViewUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class SelectActivity extends BaseFragmentActivity{

    /**
     * Intent extra keys used both for reading the launch intent and for writing the result intent,
     * so callers read the result back with the same keys.
     */
    public static String INTENT_TYPE = "type"; //조회 타입
    public static String INTENT_MEMBER_LIST = "mList"; //멤버 리스트
    public static String INTENT_FILTER_LIST = "fList"; //제외할 아이디 리스트
    public static String INTENT_CONFIRMER_TYPE = "c_type"; //결재자 타입

    /**
     * Values of the INTENT_TYPE extra; any other value, including the default 0, gets no title and
     * only the done item in onCreateOptionsMenu.
     */
    public static final int TYPE_DOCUMENT_CONFIRM = 1;
    public static final int TYPE_DOCUMENT_REFER = 2;
    public static final int TYPE_DOCUMENT_AGREEMENT = 3;

    /**
     * Confirmer slot numbers; slot n matches index n-1 of the incoming member list in checkID and
     * addDeleteList.
     */
    public static final int TYPE_CONFIRMER_ONE = 1;
    public static final int TYPE_CONFIRMER_TWO = 2;
    public static final int TYPE_CONFIRMER_THREE = 3;

    /**
     * Passed to setResult: SELECT carries the chosen ids, DELETE carries only the confirmer slot
     * to remove.
     */
    public static final int RESULT_CODE_SELECT = 0;
    public static final int RESULT_CODE_DELETE = 1;
    public static final int RESULT_CODE_CANCEL = 2;

    private SessionData mSession;

    private int mType;
    /**
     * Stays 0 unless mType is TYPE_DOCUMENT_CONFIRM, in which case it is read from
     * INTENT_CONFIRMER_TYPE.
     */
    private int mConfimerType = 0;

    private EditText etSearch;
    private ImageView ivSearch;
    private ImageButton ibSearchCancel;

    private TextView tv_allname;

    private AnimatedExpandableListView elvFellow;
    private SelectAdapter mAdapter;

    /**
     * Ids already chosen by the caller; in confirmer mode these are ordered by slot.
     */
    private ArrayList<String> mGetList;
    /**
     * Ids that setMemberList leaves out of the list entirely.
     */
    private ArrayList<String> mFilterList;
    LinearLayout ll_header;
    LinearLayout ll_parent;

    /**
     * Written by the layout listener from checkKeyboardHeight and read by closeKeyBorad.
     */
    boolean keyboard_State;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_document);

        mSession = new SessionData(this);

        ViewUtil.setActionBar(getSupportActionBar(), this);

        // The search header is inflated separately and added into ll_header below, so its views
        // must be looked up on header, not through findViewById.
        View header = getLayoutInflater().inflate(R.layout.header_search, null, false);

        ll_parent = (LinearLayout)findViewById(R.id.ll_parent);
        ll_header = (LinearLayout)findViewById(R.id.ll_header);

        tv_allname = (TextView)findViewById(R.id.tv_allname);
        tv_allname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.onClickTvAllName();
            }
        });

        ivSearch = (ImageView)header.findViewById(R.id.iv_search);
        etSearch = (EditText)header.findViewById(R.id.et_search);
        ibSearchCancel = (ImageButton)header.findViewById(R.id.ib_search_cancel);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means input of only spaces is treated as empty and resets the list
                // instead of filtering.
                String result = s.toString().trim();

                if(result.equals("")||result == null){
                        mAdapter.resetData();
                        setExpandAll();
                        ibSearchCancel.setVisibility(View.GONE);
                        ivSearch.setVisibility(View.VISIBLE);
                }else {
                    ibSearchCancel.setVisibility(View.VISIBLE);
                    ivSearch.setVisibility(View.INVISIBLE);

                    // Filtering runs asynchronously, so groups are expanded in the completion
                    // callback once the adapter holds the filtered groups; with zero matches
                    // nothing is expanded.
                    mAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {

                            if(count != 0){
                                setExpandAll();
                            }
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        // Clears the query, restores the full list, re-expands it and then hides the keyboard for
        // the search field's window.
        ibSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText(null);
                mAdapter.resetData();
                setExpandAll();
                HardwareUtil.closeKeyboard(getApplicationContext(), etSearch.getWindowToken());
            }
        });

        mGetList = new ArrayList<String>();
        mFilterList = new ArrayList<String>();

        //Intent
        Intent i = getIntent();
        // The intent is read before setFellow because both lists decide which members are shown
        // and which start checked.
        mType = i.getIntExtra(INTENT_TYPE, 0);
        mGetList = i.getStringArrayListExtra(INTENT_MEMBER_LIST);
        mFilterList = i.getStringArrayListExtra(INTENT_FILTER_LIST);

        // The confirmer slot only matters in confirm mode; elsewhere mConfimerType stays 0.
        if(mType == TYPE_DOCUMENT_CONFIRM){
            mConfimerType = i.getIntExtra(INTENT_CONFIRMER_TYPE, 0);
        }

        elvFellow = (AnimatedExpandableListView)findViewById(R.id.elv_fellow);
        ll_header.addView(header);

        // mAdapter is created here, after the search listeners were attached; those listeners only
        // run once the user types, so they see a non-null adapter.
        ArrayList<FellowData> fellowDataList = setFellow(getApplicationContext(), mGetList, mFilterList);
        mAdapter = new SelectAdapter(this, fellowDataList, mType);

        // Groups can only be expanded after the adapter is set, and the summary line is filled
        // from the members that start checked.
        elvFellow.setAdapter(mAdapter);
        setExpandAll();
        setAllName(mAdapter.getChekcdPersonName());

        // Confirm mode uses radio clicks so only one person is picked; reference and agreement use
        // check clicks that allow many.
        elvFellow.setOnGroupClickListener(mTypeOneGroupListener);

        if(mType == TYPE_DOCUMENT_CONFIRM){
            elvFellow.setOnChildClickListener(radioChildListener);
        }else{
            elvFellow.setOnChildClickListener(checkChildListener);
        }

        // Starts tracking the keyboard on the root layout so closeKeyBorad knows whether toggling
        // would hide it.
        checkKeyboardHeight(ll_parent);

    }

    /**
     * Expands every group the adapter currently reports, so after a filter only the remaining
     * groups are expanded.
     */
    private void setExpandAll(){
        int count = mAdapter.getGroupCount();
        for(int i=0; i<count; i++){
            elvFellow.expandGroup(i);
        }
    }

    public void setAllName(String name){
        tv_allname.setText(name);
    }

    /**
     * Returns true so the list's own group-click handling is skipped and the expand or collapse
     * toggle is done here on elvFellow.
     */
    private ExpandableListView.OnGroupClickListener mTypeOneGroupListener = new ExpandableListView.OnGroupClickListener(){
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {

            if (elvFellow.isGroupExpanded(groupPosition)) {
                elvFellow.collapseGroup(groupPosition);
            } else {
                elvFellow.expandGroup(groupPosition);
            }

            return true;
        }
    };

    /**
     * Toggles one member through the adapter and refreshes the summary of checked names; returning
     * false leaves the click unconsumed.
     */
    private ExpandableListView.OnChildClickListener checkChildListener = new ExpandableListView.OnChildClickListener(){

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            mAdapter.ChildClick(groupPosition, childPosition);
            setAllName(mAdapter.getChekcdPersonName());
            return false;
        }
    };

    /**
     * Same as checkChildListener but goes through ChildRadio, used only in confirm mode.
     */
    private ExpandableListView.OnChildClickListener radioChildListener = new ExpandableListView.OnChildClickListener(){

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            mAdapter.ChildRadio(groupPosition, childPosition);
            setAllName(mAdapter.getChekcdPersonName());
            return false;
        }
    };

    /**
     * Builds one FellowData per group row, with group type 2, a name from
     * ReferFellow.groupNameProcess of name and p_name, and members from setMemberList for that
     * group's _id. A null or empty cursor yields an empty list.
     */
    public  ArrayList<FellowData> setFellow(Context context, ArrayList<String> list, ArrayList<String> filterlist){
        ArrayList<FellowData> fellowDataList = new ArrayList<FellowData>();
        ClientData clientData = new ClientData(context);

        // An empty search string is passed together with the filter ids; which groups come back is
        // decided by QueryData.searchGroup.
        Cursor groupCursor = DatabaseManager.openCursor(context, QueryData.searchGroup(context, "", filterlist));
        if(groupCursor != null && groupCursor.getCount() != 0) {
            groupCursor.moveToFirst();

            do {
                FellowData fellowData = new FellowData();
                fellowData.setGroupType(2);
                String groupName = groupCursor.getString(groupCursor.getColumnIndex("name"));
                String parentName = groupCursor.getString(groupCursor.getColumnIndex("p_name"));
                fellowData.setGroupName(ReferFellow.groupNameProcess(groupName, parentName));
                fellowData.setGroupMembers(setMemberList(context, groupCursor.getString(groupCursor.getColumnIndex("_id")), clientData.getId(), list, filterlist));
                fellowData.setCheck(false);
                fellowDataList.add(fellowData);

            } while (groupCursor.moveToNext());
        }

        DatabaseManager.closeCursor(groupCursor);

        return fellowDataList;
    }

    /**
     * Loads one group's members, leaving out the signed-in client's own id and every id in
     * filterlist, and presets each member's check from list according to the mode.
     */
    private  ArrayList<FellowData.MemberData> setMemberList(Context context, String groupCode, String clientID, ArrayList<String> list, ArrayList<String> filterlist){
        ArrayList<FellowData.MemberData> memberDataList = new ArrayList<FellowData.MemberData>();

        Cursor childCursor = DatabaseManager.openCursor(context, QueryData.searchUserByGroupCode(groupCode));
        if(childCursor != null && childCursor.getCount() != 0) {
            childCursor.moveToFirst();

            do {
                if (!clientID.equals(childCursor.getString(childCursor.getColumnIndex("m_id")))) {

                    // Here the preset check depends on the confirmer slot, not on whether the id
                    // appears anywhere in list.
                    if(mType == TYPE_DOCUMENT_CONFIRM){
                        if(!checkID(childCursor.getString(childCursor.getColumnIndex("m_id")), filterlist)){

                            FellowData.MemberData memberData = new FellowData.MemberData();
                            memberData.setId(childCursor.getString(childCursor.getColumnIndex("m_id")));
                            memberData.setName(childCursor.getString(childCursor.getColumnIndex("m_name")));
                            memberData.setPosition(childCursor.getString(childCursor.getColumnIndex("position")));
                            memberData.setStatusMessage(childCursor.getString(childCursor.getColumnIndex("status")));
                            memberData.setEmail(childCursor.getString(childCursor.getColumnIndex("email")));
                            memberData.setMobile(childCursor.getString(childCursor.getColumnIndex("m_num")));
                            memberData.setPhone(childCursor.getString(childCursor.getColumnIndex("c_num")));
                            // With list [a, b] and slot 2, only b starts checked; in the other
                            // modes both a and b would.
                            memberData.setCheck(checkID(childCursor.getString(childCursor.getColumnIndex("m_id")), list, mConfimerType));
                            memberData.setInstall(FellowFragment.checkInstall(childCursor.getInt(childCursor.getColumnIndex("install"))));
                            memberDataList.add(memberData);

                        }
                    }else {
                        // Reference and agreement modes check any member whose id appears anywhere
                        // in list.
                        if(!checkID(childCursor.getString(childCursor.getColumnIndex("m_id")), filterlist)){

                            FellowData.MemberData memberData = new FellowData.MemberData();
                            memberData.setId(childCursor.getString(childCursor.getColumnIndex("m_id")));
                            memberData.setName(childCursor.getString(childCursor.getColumnIndex("m_name")));
                            memberData.setPosition(childCursor.getString(childCursor.getColumnIndex("position")));
                            memberData.setStatusMessage(childCursor.getString(childCursor.getColumnIndex("status")));
                            memberData.setEmail(childCursor.getString(childCursor.getColumnIndex("email")));
                            memberData.setMobile(childCursor.getString(childCursor.getColumnIndex("m_num")));
                            memberData.setPhone(childCursor.getString(childCursor.getColumnIndex("c_num")));
                            memberData.setCheck(checkID(childCursor.getString(childCursor.getColumnIndex("m_id")), list));
                            memberData.setInstall(FellowFragment.checkInstall(childCursor.getInt(childCursor.getColumnIndex("install"))));
                            memberDataList.add(memberData);

                        }
                    }
                }
            } while (childCursor.moveToNext());

        }

        DatabaseManager.closeCursor(childCursor);

        return memberDataList;
    }

    /**
     * Linear search; returns true on the first equal id and false for an empty list.
     */
    private boolean checkID(String id, ArrayList<String> list){
        boolean result = false;

        for(int i=0; i<list.size(); i++){
            if(id.equals(list.get(i))){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * True only when the entry at index type-1 equals id, e.g. list [a, b], type 2, id b is true;
     * a list shorter than the slot, or a type outside 1 to 3, gives false.
     */
    private boolean checkID(String id, ArrayList<String> list, int type){
        boolean result = false;
        Log.e("test", "id = " + id + " / list = " + list.toString() + " / type =" + type);

        switch (type){
            case 1:
                if(list.size()>0 && list.get(0).equals(id)){
                    result = true;
                }
                break;
            case 2:
                if(list.size()>1 && list.get(1).equals(id)){
                    result = true;
                }
                break;
            case 3:
                if(list.size()>2 && list.get(2).equals(id)){
                    result = true;
                }
                break;
        }

        return result;
    }

    /**
     * Returns a new list holding only id when id is not yet in list, and an empty list otherwise;
     * e.g. [a, b] with c gives [c], with a gives [].
     */
    private ArrayList<String> addConfimer(ArrayList<String> list, String id){
        ArrayList<String> result = new ArrayList<String>();

        if(!list.contains(id)){
            result.add(id);
        }

        return result;
    }

    /**
     * Returns the id that held the given slot before, if it differs from the new id; e.g. [a, b],
     * id c, type 2 gives [b], id b gives [], and type 3 gives [] because there is no third entry.
     */
    private ArrayList<String> addDeleteList(ArrayList<String> list, String id, int type){
        Log.e("test", "count = " + list.size() + " / type =" + type);
        ArrayList<String> result = new ArrayList<String>();

        switch (type){
            case 1:
                if(list.size()>0 && !list.get(0).equals(id)){
                    result.add(list.get(0));
                }
                break;
            case 2:
                if(list.size()>1 && !list.get(1).equals(id)){
                    result.add(list.get(1));
                }
                break;
            case 3:
                if(list.size()>2 && !list.get(2).equals(id)){
                    result.add(list.get(2));
                }
                break;
        }

        return result;
    }

    /**
     * Menu ids: 63 is done, 64 deletes the current confirmer slot, 65 clears all checks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Confirm mode returns from inside its inner switch, so it never reaches the shared done
        // item at the end.
        switch (mType){
            case TYPE_DOCUMENT_CONFIRM:
                switch (mConfimerType){
                    case TYPE_CONFIRMER_ONE:
                        getSupportActionBar().setTitle("1차 결재자 선택");
                        mGetList.size();
                        menu.add(0, 63, 0, "select_ok").setTitle("완료").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return true;
                    case TYPE_CONFIRMER_TWO:

                        getSupportActionBar().setTitle("2차 결재자 선택");
                        // The delete item only appears when the list length equals the slot
                        // number, e.g. slot 2 with two ids; with three ids slot 2 gets no delete
                        // item.
                        if(mGetList.size() == 2){
                            menu.add(0, 64, 0, "select_delete").setTitle("삭제").setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                        menu.add(0, 63, 0, "select_ok").setTitle("완료").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return true;
                    case TYPE_CONFIRMER_THREE:
                        getSupportActionBar().setTitle("3차 결재자 선택");
                        if(mGetList.size() == 3){
                            menu.add(0, 64, 0, "select_delete").setTitle("삭제").setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                        menu.add(0, 63, 0, "select_ok").setTitle("완료").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return true;
                    default:
                        menu.add(0, 63, 0, "select_ok").setTitle("완료").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return true;
                }
            // Reference and agreement add the clear item and then fall through to the shared done
            // item below.
            case TYPE_DOCUMENT_REFER:
                menu.add(0, 65, 0, "select_clear").setTitle("초기화").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                getSupportActionBar().setTitle("참조자 선택");
                break;
            case TYPE_DOCUMENT_AGREEMENT:
                menu.add(0, 65, 0, "select_clear").setTitle("초기화").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                getSupportActionBar().setTitle("합의자 선택");
                break;
        }

        menu.add(0, 63, 0, "select_ok").setTitle("완료").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * Hides the keyboard first so it does not stay open over the previous screen when this one
     * finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        closeKeyBorad();

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        // The home handling above does not return, so this id check still runs; home never matches
        // 63, 64 or 65.
        if(item.getItemId() == 63){

            ArrayList<String> result;

            switch (mType){
                case TYPE_DOCUMENT_CONFIRM:
                    result = new ArrayList<String>();
                    // Without a picked person a toast is shown and the screen stays open.
                    if(mAdapter.getChekcdPersonID() != null && !mAdapter.getChekcdPersonID().equals("")){
                        result.add(mAdapter.getChekcdPersonID());
                    }else{
                        Toast.makeText(getApplicationContext(), "결재자를 선택해 주세요.", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Intent intent = new Intent();
                    // The result's member list holds the new confirmer only when it was not
                    // already listed, and the filter list holds the id it replaces in this slot.
                    intent.putStringArrayListExtra(INTENT_MEMBER_LIST, addConfimer(mGetList, mAdapter.getChekcdPersonID()));
                    intent.putStringArrayListExtra(INTENT_FILTER_LIST, addDeleteList(mGetList, mAdapter.getChekcdPersonID(), mConfimerType));
                    intent.putExtra(INTENT_TYPE, mType);

                    if(mType == TYPE_DOCUMENT_CONFIRM){
                        intent.putExtra(INTENT_CONFIRMER_TYPE, mConfimerType);
                    }
                    setResult(RESULT_CODE_SELECT, intent);
                    this.finish();

                    break;
                case TYPE_DOCUMENT_REFER:
                case TYPE_DOCUMENT_AGREEMENT:
                    // The ids removed from deletList below are those still chosen, so deletList
                    // ends as the previous ids that were unchecked.
                    result = mAdapter.getChekcdPersonIDs();
                    // deletList is a copy of mGetList, so the removals below leave mGetList intact
                    // for a later confirm.
                    ArrayList<String> deletList = new ArrayList<String>(mGetList);


                    // E.g. mGetList [a, b, c] and result [b, d] give deletList [a, c].
                    for (int j = 0; j < result.size(); j++) {
                        for (int k = 0; k < deletList.size(); k++) {
                            if (deletList.get(k).equals(result.get(j))) {
                                deletList.remove(k);
                            }
                        }
                    }

                    Intent intent1 = new Intent();
                    intent1.putStringArrayListExtra(INTENT_MEMBER_LIST, result);
                    intent1.putStringArrayListExtra(INTENT_FILTER_LIST, deletList);
                    intent1.putExtra(INTENT_TYPE, mType);

                    if(mType == TYPE_DOCUMENT_CONFIRM){
                        intent1.putExtra(INTENT_CONFIRMER_TYPE, mConfimerType);
                    }

                    if(mType != TYPE_DOCUMENT_AGREEMENT){
                        setResult(RESULT_CODE_SELECT, intent1);
                        this.finish();
                    }else{
                        // Agreement allows at most 10 people; with 11 checked a toast is shown and
                        // the screen stays open so the user can uncheck some.
                        if(result.size() > 10){
                            Toast.makeText(getApplicationContext(), "합의자는 최대 10명까지 선택할 수 있습니다.", Toast.LENGTH_SHORT).show();
                        }else{
                            setResult(RESULT_CODE_SELECT, intent1);
                            this.finish();
                        }
                    }
                    break;
            }
        }else if(item.getItemId() == 64){
            Intent intent = new Intent();
            intent.putExtra(INTENT_CONFIRMER_TYPE, mConfimerType);
            setResult(RESULT_CODE_DELETE, intent);
            finish();
        }else if(item.getItemId() == 65){
            mAdapter.AllClear();
            setAllName(mAdapter.getChekcdPersonName());
            setExpandAll();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * toggleSoftInput flips the keyboard state, so it is called only while keyboard_State says the
     * keyboard is shown; otherwise it would open the keyboard.
     */
    public void closeKeyBorad(){
        if(keyboard_State){
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, 0);
        }
    }

    /**
     * The listener stays registered and updates keyboard_State on every global layout pass of
     * parentLayout.
     */
    public void checkKeyboardHeight(View parentLayout){

        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                parentLayout.getWindowVisibleDisplayFrame(r);

                // Root view height minus the bottom of the visible frame is the height covered at
                // the bottom of the window, in pixels.
                int screenHeight = parentLayout.getRootView().getHeight();

                int heightDiff = screenHeight - r.bottom;

                // Any gap above 100 pixels counts as an open keyboard; e.g. a root height of 1920
                // and a frame bottom of 1200 give 720, so keyboard_State becomes true.
                if(heightDiff > 100){
                    keyboard_State = true;
                }else{
                    keyboard_State = false;
                }
            }
        });
    }
}
