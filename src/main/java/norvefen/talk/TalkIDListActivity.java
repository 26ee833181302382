/*
 * Shows a list of users and groups built from Intent extras, chosen by the "mode" extra: "like"
 * takes a list of user IDs, "scope" and "select" take serialized group and member lists, and "all"
 * shows one fixed group entry. onCreate turns the extras into group names and ID/name maps, then
 * add_idlist converts them to TalkID rows, groups before users, and binds TalkBoxIDlistAdapter. A
 * row with a null userID is a group row; the adapter draws a section header above the first group
 * row and the first user row, and tapping a user row opens FellowDialogActivity for that ID. The
 * back key and the home button close the activity.
 */
package norvefen.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.common.ReferFellow;
import norvefen.data.SessionData;
import norvefen.fellow.FellowData;
import norvefen.fellow.FellowDialogActivity;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;
import norvefen.views.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norvefen.nffice.R;

public class TalkIDListActivity extends BaseFragmentActivity {

    private TalkBoxIDlistAdapter m_adapter;
    private ListView lv;

    private String mode;
    private String title;

    /**
     * Each map has the keys "userID" and "name"; filled in onCreate and read only in add_idlist.
     */
    private ArrayList<HashMap<String, String>> id_list = new ArrayList<HashMap<String, String>>();
    /**
     * Display names of groups in the order received, one per group entry including null ones.
     */
    private ArrayList<String> group_list = new ArrayList<String>();

    /**
     * Rows handed to the adapter; groups come before users, and the adapter's header logic relies
     * on that order.
     */
    private ArrayList<TalkID> m_orders= new ArrayList<TalkID>();

    private SessionData mSession;

    private ArrayList<FellowData> mGroupIdList = new ArrayList<FellowData>();
    private ArrayList<FellowData.MemberData> mUserList = new ArrayList<FellowData.MemberData>();

    private List<String> Like_Data = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_talkbox_idlist);
        mSession = new SessionData(this);
        ViewUtil.setActionBar(getSupportActionBar(), TalkIDListActivity.this);
        
        Intent it = getIntent();
        // The mode picks one of four branches; any other value leaves the list without an adapter.
        mode = it.getStringExtra("mode");
        title = it.getStringExtra("title");
        lv = (ListView)findViewById(R.id.id_list);
        
        if(mode.equals("like")){
            getSupportActionBar().setTitle("좋아하는 사람들");
            // IDs of the users to show; if the extra is missing, nothing is added and no adapter
            // is set.
            Like_Data = it.getStringArrayListExtra("likelist");

            if(Like_Data != null){
                for(int i = 0; i < Like_Data.size(); i++){
                    HashMap<String, String> jp = new HashMap<String, String>();
                    jp.clear();

                    // ReferFellow.name_Position_Chat turns the user ID into the text shown on the
                    // row.
                    String like_name2 = ReferFellow.name_Position_Chat(getApplicationContext(), Like_Data.get(i));

                    jp.put("userID", Like_Data.get(i));
                    jp.put("name", like_name2);
                    id_list.add(jp);
                }
                add_idlist();
            }
        }
        else if(mode.equals("scope")){
            getSupportActionBar().setTitle("공개범위");
            // Unchecked casts: the extras must hold ArrayLists of these exact types or a
            // ClassCastException is thrown.
            mUserList = (ArrayList<FellowData.MemberData>) it.getSerializableExtra("user");
            mGroupIdList = (ArrayList<FellowData>) it.getSerializableExtra("group");

            if(mGroupIdList != null){
                for(int i = 0; i < mGroupIdList.size(); i++){
                    if(mGroupIdList.get(i)==null){
                        // A null group becomes a placeholder name, so it still gets a row.
                        group_list.add("알수없음");
                    }else{
                        String gname = mGroupIdList.get(i).getGroupName();
                        // The parent group's name is looked up by P_Code and combined with the
                        // group's own name by groupNameProcess.
                        String pname = ReferFellow.getGroupParentName(this, mGroupIdList.get(i).getP_Code());
                        group_list.add(ReferFellow.groupNameProcess(gname, pname));
                    }
                }
            }
            if(mUserList != null){
            for(int i = 0; i < mUserList.size(); i++){
                    HashMap<String, String> jp = new HashMap<String, String>();
                    jp.clear();
                    
                    if(mUserList.get(i)==null){
                        // The placeholder ID is the string "null", not a null reference, so the
                        // adapter treats this row as a user row with profile image and click
                        // handling.
                        jp.put("userID", "null");
                        jp.put("name", "알수없음");
                        id_list.add(jp);
                    }
                    else{
                        String like_name2 =ReferFellow.name_Position_Chat(getApplicationContext(),mUserList.get(i).getId());
                        jp.put("userID", mUserList.get(i).getId());
                        jp.put("name", like_name2);
                        id_list.add(jp);
                    }
                }
            }
            add_idlist();
        }
        else if(mode.equals("select")){
            // Same as "scope" except that the title comes from the "title" extra.
            getSupportActionBar().setTitle(title);
            mUserList = (ArrayList<FellowData.MemberData>) it.getSerializableExtra("user");
            mGroupIdList = (ArrayList<FellowData>) it.getSerializableExtra("group");

            if(mGroupIdList != null){
                for(int i = 0; i < mGroupIdList.size(); i++){
                    if(mGroupIdList.get(i)==null){
                        group_list.add("알수없음");
                    }else{
                        String gname = mGroupIdList.get(i).getGroupName();
                        String pname = ReferFellow.getGroupParentName(this, mGroupIdList.get(i).getP_Code());
                        group_list.add(ReferFellow.groupNameProcess(gname, pname));
                    }
                }
            }
            if(mUserList != null){
                for(int i = 0; i < mUserList.size(); i++){
                    HashMap<String, String> jp = new HashMap<String, String>();
                    jp.clear();
                    
                    if(mUserList.get(i)==null){
                        jp.put("userID", "null");
                        jp.put("name", "알수없음");
                        id_list.add(jp);
                    }else{
                        String like_name2 =ReferFellow.name_Position_Chat(getApplicationContext(),mUserList.get(i).getId());
                        jp.put("userID", mUserList.get(i).getId());
                        jp.put("name", like_name2);
                        id_list.add(jp);
                    }
                }
            }
            add_idlist();
        }
        else if(mode.equals("all")){
            getSupportActionBar().setTitle("공개범위");
            // No extras are read; only the single fixed entry is built.
            add_idlist();
        }
    }

    /**
     * Appends to m_orders and creates a new adapter, so it is meant to run once after onCreate has
     * filled the lists.
     */
    public void add_idlist(){   
        if(mode.equals("like")){
            for(int i = 0; i < id_list.size(); i++){ 
                TalkID p1 = new TalkID(id_list.get(i).get("userID"), id_list.get(i).get("name"));
                m_orders.add(p1);
            } 
            m_adapter = new TalkBoxIDlistAdapter(this,R.layout.item_talkbox_idlist,m_orders);
            lv.setAdapter(m_adapter);
        }
        else if(mode.equals("scope")){
            for(int i = 0; i < group_list.size(); i++) {
                // A null userID marks the row as a group row for the adapter.
                TalkID p1 = new TalkID(null,group_list.get(i));
                m_orders.add(p1);
            }
            for(int i = 0; i < id_list.size(); i++) {
                TalkID p1 = new TalkID(id_list.get(i).get("userID"),id_list.get(i).get("name"));
                m_orders.add(p1);
            }
            m_adapter = new TalkBoxIDlistAdapter(this,R.layout.item_talkbox_idlist,m_orders);
            lv.setAdapter(m_adapter);
            
        }
        else if(mode.equals("select")){
            for(int i = 0; i < group_list.size(); i++) {
                TalkID p1 = new TalkID(null,group_list.get(i));
                m_orders.add(p1);
            }
            for(int i = 0; i < id_list.size(); i++) {
                TalkID p1 = new TalkID(id_list.get(i).get("userID"), id_list.get(i).get("name"));
                m_orders.add(p1);
            }
            m_adapter = new TalkBoxIDlistAdapter(this,R.layout.item_talkbox_idlist,m_orders);
            lv.setAdapter(m_adapter);
        }
        else if(mode.equals("all")){
            // Its name is compared in getView so that no section header is drawn above it.
            TalkID p1 = new TalkID(null,"그룹전체");
            m_orders.add(p1);
    
            m_adapter = new TalkBoxIDlistAdapter(this,R.layout.item_talkbox_idlist,m_orders);
            lv.setAdapter(m_adapter);
        }
    }
   
    /**
     * Row model; a null userID means a group row, anything else a user row.
     */
    class TalkID{
        String userID;
        String name;

        public TalkID(String _userID,String _name){
            userID = _userID;
            name = _name;
        }
        public String get_userID(){ 
            return userID;
        }
        public String get_name(){ 
            return name;
        }
    }
    
    class TalkBoxIDlistAdapter extends ArrayAdapter<TalkID> {
        private ArrayList<TalkID> items;
    
        private Context mContext;
        private SessionData mSession;
    
        private LayoutInflater mInflater = null;
        private String companyURL;
        private String mCompanyID;
        private String companyHttp;
        /**
         * Index of the first user row, where the users header is drawn.
         */
        private int check = 0;
    
        public TalkBoxIDlistAdapter(Context context, int textViewResourceId,ArrayList<TalkID> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mContext = context;
            mSession = new SessionData(mContext);
        
            // Stops at the first non-null ID: with two groups then users, check is 2; with no
            // users it ends at the last index, and with no rows it stays 0.
            for(int i = 0; i < items.size(); i++){
                check = i;
                if(items.get(i).get_userID() != null)
                    break;
            }
        }
    
        class ViewHolder{
            ImageView iv_idlist_profile;
            LinearLayout ll_item;

            LinearLayout ll_title;
            TextView tv_idlist_name;
            TextView tv_title;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            final int pos = position;
        
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                // Inflated without a parent; the ViewHolder caches the child views so recycled
                // rows skip findViewById.
                v = LayoutInflater.from(mContext).inflate(R.layout.item_talkbox_idlist, null);
                holder = new ViewHolder();
                holder.ll_item = (LinearLayout)v.findViewById(R.id.ll_item);
                holder.iv_idlist_profile = (ImageView)v.findViewById(R.id.iv_idlist_profile);
                holder.tv_idlist_name = (TextView)v.findViewById(R.id.tv_idlist_name);
                holder.ll_title = (LinearLayout)v.findViewById(R.id.ll_title);
                holder.tv_title = (TextView)v.findViewById(R.id.tv_title);
                v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }
        
            holder.iv_idlist_profile.setScaleType(ImageView.ScaleType.FIT_XY);
        
            companyURL = mSession.getCompanyURL();
            mCompanyID = mSession.getCompanyID();
            companyHttp = mSession.getCompanyHttp();
        
            // User row: the header is shown only at the first user position, and the profile image
            // is loaded by user ID.
            if(items.get(pos).get_userID() != null){
                if(pos == check){
                    holder.ll_title.setVisibility(View.VISIBLE);
                    holder.tv_title.setText("동료");
                }else
                    holder.ll_title.setVisibility(View.GONE);
                holder.iv_idlist_profile.setVisibility(View.VISIBLE);
            
                String url = StringUtil.setProfilelUrl(TalkIDListActivity.this, items.get(pos).get_userID());
                ImageUtil.setProfileImage(mContext, url, holder.iv_idlist_profile, items.get(pos).get_userID());  
            }
            else{
                // Group row: only position 0 can carry the groups header, and the fixed "all"
                // entry is excluded.
                if(pos == 0){
                    if(items.get(pos).get_name().equals("그룹전체"))
                        holder.ll_title.setVisibility(View.GONE);
                    else {
                        holder.ll_title.setVisibility(View.VISIBLE);
                        holder.tv_title.setText("그룹");
                    }
                }else
                    holder.ll_title.setVisibility(View.GONE);
                holder.iv_idlist_profile.setVisibility(View.GONE);
            }
        
            holder.tv_idlist_name.setText(items.get(pos).get_name());
        
            // Captured for the click listener; a null ID makes the click do nothing.
            final String uID = items.get(position).get_userID();
        
            // Set on every bind because recycled rows would otherwise keep the listener of an
            // earlier position.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(uID != null){
                        Intent intent = new Intent(TalkIDListActivity.this, FellowDialogActivity.class);
                        intent.putExtra("id", uID); 
                        startActivity(intent);
                    }
                }
            });
            return v;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes the activity; repeated key events fall through to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button closes the activity like back.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
