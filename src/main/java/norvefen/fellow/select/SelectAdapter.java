/*
 * Adapts grouped member lists to an expandable, animated list in which members can be checked,
 * either several at once (checkbox rows) or one at a time (radio rows), depending on the type
 * passed to the constructor. Two list references are kept: mSearchList holds every group, and
 * mFellowDataList holds the groups on screen, which is either that same list or a filtered copy
 * built by the name filter. Filtered groups reuse the same member objects, so check state set
 * through either list is shared. The check helpers sync by member id across the full list, and the
 * getters then read selections back or hand them to the ID list screen.
 */
package norvefen.fellow.select;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import norvefen.data.SessionData;
import norvefen.fellow.FellowData;
import norvefen.fellow.FellowData.MemberData;
import norvefen.talk.TalkIDListActivity;
import norvefen.util.ImageUtil;
import norvefen.util.SoundSearcher;
import norvefen.util.StringUtil;
import norvefen.views.AnimatedExpandableListView;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class SelectAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements Filterable {

	public Context mContext;
	public LayoutInflater mInflate;
	/**
	 * mFellowDataList is what the list view renders and may be a filter result. mSearchList is the
	 * unfiltered source that filtering and most selection scans read.
	 */
	public ArrayList<FellowData> mFellowDataList, mSearchList; 
	Filter mFilter = new MyFilter();
	public SessionData mSession;
	/**
	 * A value of 1 renders radio buttons for single selection. Any other value renders checkboxes.
	 */
	int mType;
	
	public SelectAdapter(Context context, ArrayList<FellowData> fellowDataList, int type) {		
		mContext = context;
		mFellowDataList = fellowDataList;
		// Both fields start as the same list object, so before any filtering, changes made through
		// one are seen through the other.
		mSearchList = fellowDataList;
		mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSession = new SessionData(context);
		mType = type;
	}
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return mFellowDataList.get(groupPosition).getGroupMembers().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return childPosition;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		
		return mFellowDataList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		
		return mFellowDataList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		GHolder gHolder = null;

		if(convertView == null)
		{
			convertView = mInflate.inflate(R.layout.item_fellow_group, parent, false);
			gHolder = new GHolder();
			gHolder.name = (TextView) convertView.findViewById(R.id.tv_group);
			gHolder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
		
			convertView.setTag(gHolder);
		}else{
			gHolder = (GHolder) convertView.getTag();
		}
		
		FellowData data = mFellowDataList.get(groupPosition);
		
		if(data != null)
		{
			gHolder.name.setText(data.getGroupName());
			
			// Only groups of type 2 show an arrow, and its drawable follows the expanded state.
			// Other group types hide it entirely.
			if(data.getGroupType() == 2)
			{
				gHolder.arrow.setVisibility(View.VISIBLE);
				
				if(isExpanded)
				{
					gHolder.arrow.setBackgroundResource(R.drawable.fellow_group_open);
				}else{
					gHolder.arrow.setBackgroundResource(R.drawable.fellow_group_close);
				}
			}else{
				gHolder.arrow.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}

	/**
	 * Drops any filter result and shows the full list again. Check states survive because filtered
	 * groups hold the same member objects.
	 */
	public void resetData(){
		mFellowDataList = mSearchList;
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the data outright. Both references point at the new list, so any active filter
	 * result is discarded.
	 */
	public void reset(ArrayList<FellowData> dataList){
		mFellowDataList = dataList;
		mSearchList = dataList;
		notifyDataSetChanged();
	}
	
	/**
	 * Unchecks every member in the shown list and then in the full list. When nothing is filtered,
	 * both loops walk the same objects.
	 */
	public void AllClear(){
    	
    	for(int i=0;i<mFellowDataList.size();i++){
    		FellowData group = mFellowDataList.get(i);
    		
    		for(int j=0;j<group.getGroupMembers().size();j++){
    			MemberData child = group.getGroupMembers().get(j);
    			if(child.isCheck() == true){
    				child.setCheck(!child.isCheck());
    			}
    			
    		}
    	}
    	
    	for(int i=0;i<mSearchList.size();i++){
    		FellowData group = mSearchList.get(i);
    		
    		for(int j=0;j<group.getGroupMembers().size();j++){
    			MemberData child = group.getGroupMembers().get(j);
    			if(child.isCheck() == true){
    				child.setCheck(!child.isCheck());
    			}
    			
    		}
    	}
    	
    	notifyDataSetChanged();
    	
    }
    
	//mType 0, 멀티선택
    public void ChildClick(int group, int child){
    	
    	FellowData group_ = mFellowDataList.get(group);
    	MemberData child_ = group_.getGroupMembers().get(child);
    	
    	child_.setCheck(!child_.isCheck());
    	
		for(int i=0;i<mSearchList.size();i++){
			FellowData g = mSearchList.get(i);
			for(int j=0;j<g.getGroupMembers().size();j++){
				MemberData c = g.getGroupMembers().get(j);
				String str_c = c.getId();
				String str_child = child_.getId();
				if(str_c.equals(str_child)){
					c.setCheck(child_.isCheck());
				}
			}
		}
    	
    	notifyDataSetChanged();  	
    }

  //mType 1, 싱글선택
    public void ChildRadio(int group, int child){
    	// Holds the id of the row at the given position. It is only assigned when that position
    	// exists in the shown list.
    	String chackdPersonID = "";
    	
    	// The first pass checks the tapped position and unchecks every other row in the shown
    	// list.
    	for(int i=0;i<mFellowDataList.size();i++){
    		FellowData group_ = mFellowDataList.get(i);
    		
    		for(int j=0;j<group_.getGroupMembers().size();j++){
    			MemberData child_ = group_.getGroupMembers().get(j);
				if(group == i && child == j){
					chackdPersonID = child_.getId();
					child_.setCheck(true);	
				}else{
					if(child_.isCheck() == true){
						child_.setCheck(false);
					}
				}
    		}
    	}
    	
    	// The second pass applies the same choice by id to the full list. Members hidden by the
    	// current filter are unchecked too, so at most one person stays selected.
    	for(int i=0;i<mSearchList.size();i++){
    		FellowData group_ = mSearchList.get(i);
    		
    		for(int j=0;j<group_.getGroupMembers().size();j++){
    			MemberData child_ = group_.getGroupMembers().get(j);
    			if(chackdPersonID.equals(child_.getId())){
					child_.setCheck(true);
    			}else{
					child_.setCheck(false);
    			}
    		}
    	}
    
    	notifyDataSetChanged();
    }

    /**
     * Scans only the shown groups and returns the id of the last checked member found, or the
     * initial empty value when none is checked. It is meant for single-selection mode.
     */
    public String getChekcdPersonID(){
    	
    	String str = "";
    	
    	for(int i=0;i<mFellowDataList.size();i++){
    		FellowData group = mFellowDataList.get(i);
    		
    		for(int j=0;j<group.getGroupMembers().size();j++){
    			MemberData child = group.getGroupMembers().get(j);
    			if(child.isCheck() == true){
    				str = child.getId();
    			} 
    		}
    	}
    	
    	return str;   	
    }
    
    /**
     * Reads the full list, so members hidden by a filter are included. An id is added once for
     * each checked occurrence, so a person checked in two groups appears twice.
     */
    public ArrayList<String> getChekcdPersonIDs(){
    	
    	ArrayList<String> m_arrScopeMember = new ArrayList<String>();
    	
    	for(int i=0;i<mSearchList.size();i++){
    		FellowData group = mSearchList.get(i);
    		
    		for(int j=0;j<group.getGroupMembers().size();j++){
    			MemberData child = group.getGroupMembers().get(j);
    			if(child.isCheck() == true){
    				m_arrScopeMember.add(child.getId());
    			} 
    		}
    	}
    	
    	return m_arrScopeMember;   	
    }
    
    /**
     * Holder classes cache row subviews in the view tag, so recycled rows skip repeated
     * findViewById calls.
     */
    static class GHolder {
    	TextView name;
    	ImageView arrow;
    }
    
    static class CHolder {
    	TextView name;
    	ImageView profile;
    	LinearLayout install;
    	CheckBox check;
    	RadioButton radio;
    	LinearLayout background;
    }
	
	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		CHolder cHolder = null;
		
		if(convertView == null)
		{
			cHolder = new CHolder();
			
			convertView = mInflate.inflate(R.layout.row_select_child, parent, false);
			
			cHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			cHolder.profile = (ImageView) convertView.findViewById(R.id.iv_profile);
			cHolder.install = (LinearLayout) convertView.findViewById(R.id.ll_install_view);
			cHolder.check = (CheckBox) convertView.findViewById(R.id.cb_check);
			cHolder.radio = (RadioButton) convertView.findViewById(R.id.rb_check);
			cHolder.background = (LinearLayout) convertView.findViewById(R.id.ll_back);
			
			convertView.setTag(cHolder);
		}else{
			cHolder = (CHolder) convertView.getTag();
		}
		
		// Looks the member up in the shown list, so positions are relative to the current filter
		// result.
		MemberData data = mFellowDataList.get(groupPosition).getGroupMembers().get(childPosition);
		
		if(data != null)
		{
			cHolder.name.setText(data.getName() + " " + data.getPosition());

			String str_profile = StringUtil.setProfilelUrl(mContext, data.getId());
			ImageUtil.setProfileImage(mContext, str_profile, cHolder.profile, data.getId());
			
			// Members without the install flag get grey text and the install view shown. Recycled
			// rows are always reset in both branches.
			if(data.isInstall())
			{
				cHolder.name.setTextColor(Color.parseColor("#313131"));
				cHolder.install.setVisibility(View.GONE);
			}else{
				cHolder.name.setTextColor(Color.parseColor("#bfbfbf"));
				cHolder.install.setVisibility(View.VISIBLE);
			}
			
			// mType selects which control is visible. The other control is hidden explicitly so a
			// recycled row does not show both.
			if(mType == 1)
			{
				cHolder.check.setVisibility(View.GONE);
				cHolder.radio.setVisibility(View.VISIBLE);
				cHolder.radio.setChecked(data.isCheck());
			}else{
				cHolder.check.setVisibility(View.VISIBLE);
				cHolder.radio.setVisibility(View.GONE);
				cHolder.check.setChecked(data.isCheck());
			}
			
			// The row background follows the check state, pressed-style drawable when checked.
			if(data.isCheck())
			{
				cHolder.background.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.fellow_child_bg_p));
			}else{
				cHolder.background.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.fellow_child_bg));
			}
		}
		
		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		
		return mFellowDataList.get(groupPosition).getGroupMembers().size();
	}

	@Override
	public Filter getFilter() {
		
		// mFilter is already created at construction. This branch only re-creates it if the field
		// has been set to null.
		if(mFilter == null){
			mFilter = new MyFilter();
		}
		
		return mFilter;
	}
	
	private class MyFilter extends Filter {

		/**
		 * Runs off the UI thread, which is how Android Filter works, and reads mSearchList so
		 * every search starts from the full data. A member is kept when SoundSearcher matches its
		 * name against the constraint and its id differs from the session client id. For example,
		 * if group A has 3 matching members and group B has none, the result holds only a copy of
		 * A with those 3, and count is 3.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			int count = 0;
			
			ArrayList<FellowData> resultList = new ArrayList<FellowData>();
			
			for (FellowData fellow : mSearchList) {
				
				ArrayList<MemberData> tempMemberDataList = fellow.getGroupMembers();
				ArrayList<MemberData> resultMemberDataList = new ArrayList<MemberData>();
				
				 for(MemberData memberData : tempMemberDataList){
					 if(SoundSearcher.matchString(memberData.getName(), constraint.toString())){				
						 if(!memberData.getId().equals(mSession.getClientID())){
							 resultMemberDataList.add(memberData);
						 }
					 }
				 }
				 
				 // A new group object is built with the group's name and type, so the original
				 // group's member list is not trimmed. It is added only when at least one member
				 // matched.
				 FellowData tempFellowData = new FellowData();
				 
				 if(resultMemberDataList.size() > 0){
					 count += resultMemberDataList.size();
					 tempFellowData.setGroupMembers(resultMemberDataList);
					 tempFellowData.setGroupName(fellow.getGroupName());
					 tempFellowData.setGroupType(fellow.getGroupType());
					 resultList.add(tempFellowData);
				 }
				 
			}
             
			results.values = resultList;
			results.count = count;

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Runs on the UI thread and swaps only the shown list. mSearchList stays whole, which
			// lets resetData restore it later.
			mFellowDataList = (ArrayList<FellowData>) results.values;

			notifyDataSetChanged();
		}
	}
	
	//선택자에 대한 이름을 구하는함수
    public String getChekcdPersonName(){
    	
    	String str = "";
    	
    	ArrayList<MemberData> mScopeMemberList = new ArrayList<MemberData>();
    	
    	for(int i=0;i<mSearchList.size();i++){
    		FellowData group = mSearchList.get(i);
    		
    		for(int j=0;j<group.getGroupMembers().size();j++){
    			MemberData child = group.getGroupMembers().get(j);
    			if(child.isCheck() == true){
    				mScopeMemberList.add(child);
    			} 
    		}
    	}
  
    	if(mScopeMemberList.size() > 3){
    		
    		int remain = mScopeMemberList.size() - 3;
    		
    		String str1 = mScopeMemberList.get(0).getName() + " " + mScopeMemberList.get(0).getPosition();
    		String str2 = mScopeMemberList.get(1).getName() + " " + mScopeMemberList.get(1).getPosition();
    		String str3 = mScopeMemberList.get(2).getName() + " " + mScopeMemberList.get(2).getPosition();
    		
    		str = str1 + ", " + str2 + ", " + str3 + "외 " + remain + "명";

    	}else{
    		
        	for(int i=0;i<mScopeMemberList.size();i++){
        		if(i > 0){
                    str += ", " + mScopeMemberList.get(i).getName() + " " + mScopeMemberList.get(i).getPosition();
        		}else if( i == 0){
        			str += mScopeMemberList.get(i).getName() + " " + mScopeMemberList.get(i).getPosition();
        		}
            }
    	}
        
    	return str;   	
    }
    
    /**
     * Sends the checked members of the full list to TalkIDListActivity in select mode, with the
     * current action bar title. The cast requires the adapter to have been created with a
     * SelectActivity context; any other context throws ClassCastException here.
     */
    public void onClickTvAllName(){
    	
    	ArrayList<FellowData> m_arrScopeGroup = new ArrayList<FellowData>();
    	ArrayList<MemberData> m_arrScopeMember = new ArrayList<MemberData>();
 	
    	// Collects checked members from the full list; m_arrScopeGroup stays empty and is
    	// sent as-is.
    	for(int i=0;i<mSearchList.size();i++){
    		FellowData group = mSearchList.get(i);
    		
    		for(int j=0;j<group.getGroupMembers().size();j++){
    			MemberData child = group.getGroupMembers().get(j);
    			if(child.isCheck() == true){
    				m_arrScopeMember.add(child);
    			} 
    		}
    	}
    	
		Intent intent = new Intent(mContext, TalkIDListActivity.class);
		intent.putExtra("group", m_arrScopeGroup);
		intent.putExtra("user", m_arrScopeMember);
		intent.putExtra("mode", "select");
		intent.putExtra("title", ((SelectActivity)mContext).getSupportActionBar().getTitle());
		mContext.startActivity(intent);
    }  
}
