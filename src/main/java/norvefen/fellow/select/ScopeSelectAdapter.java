/*
 * Drives a two-level expandable list of groups and their members in which the user ticks who is in
 * scope. Group 0 is an "everything" row that checks or clears every row. Taps on a group checkbox
 * go to group_check and taps on a member go to ChildClick. Both edit the isCheck flags held in
 * mFellowDataList and spread the change to related groups by comparing group codes in
 * two-character steps. Both then call setScopeText, which runs select_Array to turn the flags into
 * mScopeGroupList and mScopeMemberList and writes a summary line to the activity. onClick_Select
 * hands those lists back as a result or on to TalkWriteActivity, and check_scope_change rebuilds
 * the flags from an earlier selection carried in the intent.
 */
package norvefen.fellow.select;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import norvefen.data.SessionData;
import norvefen.fellow.FellowData;
import norvefen.talk.TalkIDListActivity;
import norvefen.talk.TalkWriteActivity;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;
import norvefen.views.AnimatedExpandableListView;

import java.util.ArrayList;

import net.norvefen.nffice.R;

/**
 * The context must be a ScopeSelectActivity, since several methods cast mContext to it. Expand and
 * collapse calls go through the static ScopeSelectActivity.elvFellow, so that list view must exist
 * before any check method runs.
 */
public class ScopeSelectAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	public LayoutInflater mInflate;
	public Context mContext;
	public SessionData mSession;

	/**
	 * Output of select_Array: groups picked as a whole, each a new FellowData holding only id,
	 * code and group name. check_scope_change replaces it with the "group" intent extra.
	 */
	public ArrayList<FellowData> mScopeGroupList;
	/**
	 * Output of select_Array: members picked one by one inside unchecked groups, as new MemberData
	 * holding only name, id and position. check_scope_change replaces it with the "user" extra.
	 */
	public ArrayList<FellowData.MemberData> mScopeMemberList;
	
	/**
	 * Rows the list currently shows. Index 0 is the whole-scope row, which the check methods read
	 * without a size test, so the list must not be empty.
	 */
	public ArrayList<FellowData> mFellowDataList;
	/**
	 * The list resetData goes back to. The constructor and reset both point it at the same object
	 * as mFellowDataList.
	 */
	public ArrayList<FellowData> mSearchList;
	/**
	 * Scratch list for setScopeText: the selected groups folded under their shortest selected
	 * ancestor, rebuilt on each call.
	 */
	private ArrayList<FellowData> Temp_mGroupIdList = new ArrayList<FellowData>();
	/**
	 * Holds the same folding as Temp_mGroupIdList but is kept apart for onClickTvAllName.
	 */
	private ArrayList<FellowData> Temp_mGroupIdList2 = new ArrayList<FellowData>();

	public ScopeSelectAdapter(Context context,
			ArrayList<FellowData> mFellowDataList) {

		mContext = context;
		this.mFellowDataList = mFellowDataList;
		mSearchList = mFellowDataList;
		mInflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSession = new SessionData(context);

		mScopeGroupList = new ArrayList<FellowData>();
		mScopeMemberList = new ArrayList<FellowData.MemberData>();

	}

	

	
	/**
	 * Clears every group and member flag, then recomputes the summary before the list redraws.
	 * Collapse is called inside the member loop, so a group other than 0 is collapsed only if it
	 * has at least one member, and once per member.
	 */
	public void AllClear() {

		mFellowDataList.get(0).setCheck(false);
		for (int i = 0; i < getGroupCount(); i++) {

			mFellowDataList.get(i).setCheck(false);
			
			for (int j = 0; j < getChildrenCount(i); j++) {
				
				mFellowDataList.get(i).getGroupMembers().get(j).setCheck(false);
				
				if(i != 0){
					
					ScopeSelectActivity.elvFellow.collapseGroup(i);
					
				}
				
			}

		}

		
		
		setScopeText();
		notifyDataSetChanged();

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mFellowDataList.get(groupPosition).getGroupMembers()
				.get(childPosition);
	}

	/**
	 * Ids are plain positions, so an id follows the row's place in the list rather than the member
	 * it holds.
	 */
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
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GHolder holder;

		// A new row inflates its views and caches them in a GHolder; a recycled row reuses the
		// cached holder from its tag.
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.item_fellow_group, parent,
					false);
			holder = new GHolder();

			holder.name = (TextView) convertView.findViewById(R.id.tv_group);
			holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.check = (CheckBox) convertView.findViewById(R.id.cb_check);
			holder.ll_parent = (LinearLayout) convertView
					.findViewById(R.id.ll_parent);

			convertView.setTag(holder);
		} else {

			holder = (GHolder) convertView.getTag();

		}

		final FellowData pButton = mFellowDataList.get(groupPosition);

		if (pButton != null) {
			// Group 0, the whole-scope row, gets the darker grey background.
			if(groupPosition == 0){
				holder.ll_parent.setBackgroundColor(Color.parseColor("#bfbfbf"));
			}else{
				holder.ll_parent.setBackgroundColor(Color.parseColor("#dcdcdc"));
			}
			holder.check.setVisibility(View.VISIBLE);
			holder.name.setText(pButton.getGroupName());
			holder.check.setChecked(pButton.isCheck());

			// The listener reads the group's stored flag at click time, before anything changes,
			// so group_check receives the old state. True means the tap clears the group and false
			// means it checks it.
			holder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					group_check(mFellowDataList.get(groupPosition).isCheck(),
							groupPosition);

				}
			});

			// Only type 2 groups get the open or closed arrow drawable that matches isExpanded.
			// The member-count test below runs afterwards and alone decides whether the arrow is
			// visible.
			if (pButton.getGroupType() == 2) {

				holder.arrow.setVisibility(View.VISIBLE);

				if (isExpanded) {

					holder.arrow.setBackgroundResource(R.drawable.fellow_group_open);

				} else {

					holder.arrow.setBackgroundResource(R.drawable.fellow_group_close);

				}

			} else {

				holder.arrow.setVisibility(View.GONE);

			}
			
			if (pButton.getGroupMembers().size() == 0) {
				
				holder.arrow.setVisibility(View.GONE);
			}else{
				holder.arrow.setVisibility(View.VISIBLE);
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
	 * Points the list back at mSearchList. Because reset stores its argument in both fields, this
	 * restores whatever list was last given to reset or to the constructor.
	 */
	public void resetData() {

		mFellowDataList = mSearchList;
		notifyDataSetChanged();

	}

	/**
	 * Shows a new list, for example search results, and makes it the one resetData returns to.
	 */
	public void reset(ArrayList<FellowData> mSearchResultList) {
		mFellowDataList = mSearchResultList;
		mSearchList = mSearchResultList;
		notifyDataSetChanged();

	}

	/**
	 * Toggles one member. Checking sets only that member's flag and leaves its group unchecked.
	 * Clearing also clears the member's own group, group 0 and the group's ancestor groups,
	 * because a group no longer counts as fully selected once one member is out. Either way the
	 * summary text is refreshed.
	 */
	public void ChildClick(int groupPosition, int childPosion) {
		
		if (!mFellowDataList.get(groupPosition).getGroupMembers()
				.get(childPosion).isCheck()) {
			mFellowDataList.get(groupPosition).getGroupMembers()
					.get(childPosion).setCheck(true);
			notifyDataSetChanged();
		} else {
			
			// Ancestors are found by cutting two characters at a time off the group code. For an
			// 8-character code, mother = 8/2 - 2 = 2 and word starts at 6, so groups whose code
			// equals the first 6 and then the first 4 characters are cleared. Codes shorter than 6
			// characters skip the loop.
			int count = 2;
			int word;
			if (mFellowDataList.get(groupPosition).getCode().length() >= 4) {

				word = mFellowDataList.get(groupPosition).getCode().length();
				int mother = (word / 2) - count;
				word = word - count;
				
					for (int j = 0; j < mother; j++) {

						// Starts at 1 so group 0 is not compared here; it is cleared separately
						// below.
						for (int i = 1; i < getGroupCount(); i++) {

							if (mFellowDataList.get(groupPosition).getCode()
									.substring(0, word)
									.equals(mFellowDataList.get(i).getCode())) {

								mFellowDataList.get(i).setCheck(false);

							}

						}
						word = word - count;
					}

				

			}

			mFellowDataList.get(0).setCheck(false);

			mFellowDataList.get(groupPosition).setCheck(false);
			mFellowDataList.get(groupPosition).getGroupMembers()
					.get(childPosion).setCheck(false);

			notifyDataSetChanged();

		}
		
		setScopeText();
	}
	

	public void GroupClick(int groupPosion) {

		
		
		
	}

	/**
	 * Binds one member row: the radio button is hidden for every bound member, the label is name
	 * plus position, and the profile image loads from a URL built from the member id.
	 */
	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final CHolder holder;

		if (convertView == null) {

			holder = new CHolder();
			convertView = mInflate.inflate(R.layout.row_select_child, parent,
					false);

			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.profile = (ImageView) convertView
					.findViewById(R.id.iv_profile);
			holder.install = (LinearLayout) convertView
					.findViewById(R.id.ll_install_view);
			holder.check = (CheckBox) convertView.findViewById(R.id.cb_check);
			holder.radio = (RadioButton) convertView
					.findViewById(R.id.rb_check);
			holder.background = (LinearLayout) convertView
					.findViewById(R.id.ll_back);

			convertView.setTag(holder);

		} else {

			holder = (CHolder) convertView.getTag();

		}

		final FellowData.MemberData mData = mFellowDataList.get(groupPosition)
				.getGroupMembers().get(childPosition);

		if (mData != null) {
			holder.radio.setVisibility(View.GONE);

			holder.name.setText(mData.getName() + " " + mData.getPosition());

			String imgUrl = StringUtil.setProfilelUrl(mContext, mData.getId());
			ImageUtil.setProfileImage(mContext, imgUrl, holder.profile,
					mData.getId());

			// Members without the install flag get grey text and the install view shown; installed
			// members get dark text and the view hidden.
			if (mData.isInstall()) {
				holder.name.setTextColor(Color.parseColor("#313131"));
				holder.install.setVisibility(View.GONE);

			} else {
				holder.name.setTextColor(Color.parseColor("#bfbfbf"));
				holder.install.setVisibility(View.VISIBLE);

			}
			holder.check.setChecked(mData.isCheck());

			// The row background follows the check flag, using the pressed drawable for checked
			// members.
			if (mData.isCheck()) {
				holder.background.setBackgroundDrawable(mContext
						.getResources().getDrawable(
								R.drawable.fellow_child_bg_p));
			} else {
				holder.background.setBackgroundDrawable(mContext
						.getResources().getDrawable(
								R.drawable.fellow_child_bg));
			}

		}

		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		
		
		return mFellowDataList.get(groupPosition).getGroupMembers().size();
	}

	/**
	 * Applies a tap on a group checkbox, where ischeck is the flag before the tap. Clearing group
	 * 0 clears everything. Clearing another group clears group 0, its ancestors, itself and its
	 * members and collapses it, leaving descendant groups as they are. Checking group 0 checks
	 * everything. Checking another group checks it, its members and its descendants, and checks
	 * group 0 once every other group is checked.
	 */
	public void group_check(boolean ischeck, int groupPosition) {
		if (ischeck) {
			
			
			if (groupPosition == 0) {
				
				mFellowDataList.get(groupPosition).setCheck(false);

				// Collapse sits inside the member loop, so only groups other than 0 that have at
				// least one member are collapsed.
				for (int i = 0; i < getGroupCount(); i++) {
					mFellowDataList.get(i).setCheck(false);
					for (int j = 0; j < getChildrenCount(i); j++) {
						mFellowDataList.get(i).getGroupMembers().get(j)
								.setCheck(false);
						if(i != 0){
							ScopeSelectActivity.elvFellow.collapseGroup(i);
						}
					}
				}

				notifyDataSetChanged();

			} else {
				if (mFellowDataList.get(0).isCheck()) {
					
					// Any partial clear means the whole scope is no longer selected.
					mFellowDataList.get(0).setCheck(false);
					
				}
				
				// Same ancestor walk as in ChildClick: a 10-character code gives mother = 3, so
				// groups whose code equals its first 8, 6 and 4 characters are cleared.
				int count = 2;
				int word;
				if (mFellowDataList.get(groupPosition).getCode().length() >= 4) {

					word = mFellowDataList.get(groupPosition).getCode()
							.length();
					int mother = (word / 2) - count;
					word = word - count;
					
						for (int j = 0; j < mother; j++) {

							for (int i = 1; i < getGroupCount(); i++) {

								if (mFellowDataList.get(groupPosition)
										.getCode().substring(0, word)
										.equals(mFellowDataList.get(i).getCode())) {

									mFellowDataList.get(i).setCheck(false);

								}

							}

							word = word - count;
						
					}

				}

				for (int i = 0; i < getChildrenCount(groupPosition); i++) {
					mFellowDataList.get(groupPosition).getGroupMembers().get(i)
							.setCheck(false);

				}
				mFellowDataList.get(groupPosition).setCheck(false);
				ScopeSelectActivity.elvFellow.collapseGroup(groupPosition);
				notifyDataSetChanged();
			}

		} else {

			if (groupPosition == 0) {
				
				
				mFellowDataList.get(groupPosition).setCheck(true);
				
				for(int i=0; i<getGroupCount(); i++){
					
					mFellowDataList.get(i).setCheck(true);
					for(int j=0; j<getChildrenCount(i); j++){
						
						mFellowDataList.get(i).getGroupMembers().get(j).setCheck(true);
						if(i != 0){
							ScopeSelectActivity.elvFellow.expandGroup(i);
						}
						
					}
					
				}

				notifyDataSetChanged();

			} else {

				// A group without a code is not checked at all; the null test guards the length
				// and pattern calls below.
				if (mFellowDataList.get(groupPosition).getCode() != null) {
					mFellowDataList.get(groupPosition).setCheck(true);
					ScopeSelectActivity.elvFellow.expandGroup(groupPosition);

					// Descendants are cascaded only for codes of four or more characters.
					if (mFellowDataList.get(groupPosition).getCode().length() >= 4) {

						for (int i = 1; i < getGroupCount(); i++) {

							// The group's code is placed into a regular expression, so a group
							// matches when its P_Code begins with this code as the regex reads it.
							// For example, code "0102" picks groups whose P_Code is "010203".
							if (mFellowDataList
									.get(i)
									.getP_Code()
									.matches("^"
											+ mFellowDataList.get(groupPosition)
													.getCode() + ".*")) {
								mFellowDataList.get(i).setCheck(true);
								ScopeSelectActivity.elvFellow.expandGroup(i);

								for (int j = 0; j < getChildrenCount(i); j++)
									mFellowDataList.get(i).getGroupMembers()
											.get(j).setCheck(true);

							}

						}
					}

					for (int i = 0; i < getChildrenCount(groupPosition); i++)
						mFellowDataList.get(groupPosition).getGroupMembers()
								.get(i).setCheck(true);

					
					// Counts checked groups, group 0 included. The count is only tested while
					// group 0 is unchecked, so reaching getGroupCount() - 1 means every other
					// group is checked. With 5 rows and groups 1 to 4 checked, g_count = 4 = 5 -
					// 1, so group 0 is checked too.
					int g_count = 0;
					
					for(int i=0; i<getGroupCount(); i++){
						if(mFellowDataList.get(i).isCheck()){
							
							g_count++;
							
						}
					}
					
					if(!mFellowDataList.get(0).isCheck()){
						if(getGroupCount()-1 == g_count){
							mFellowDataList.get(0).setCheck(true);
						}
					}
					
					notifyDataSetChanged();

				}

			}

		}
		
		setScopeText();

	}

	
	/**
	 * When mScopeType is true, rebuilds the check flags from an earlier selection, reading the
	 * "user" and "group" lists from the activity's intent. Both extras must be present, because
	 * their sizes are read. When false, it only redraws the list.
	 */
	public void check_scope_change(boolean mScopeType) {
		
		if(mScopeType){
			
			
			
			mScopeMemberList = (ArrayList<FellowData.MemberData>) ((ScopeSelectActivity)mContext).getIntent().getSerializableExtra("user");
			mScopeGroupList = (ArrayList<FellowData>) ((ScopeSelectActivity)mContext).getIntent().getSerializableExtra("group");
			
			if(mScopeGroupList.size() != 0){
				// A saved selection whose first group has group 0's id stands for everything, so
				// all groups and members are checked without expanding any group.
				if(mScopeGroupList.get(0).getId().equals(mFellowDataList.get(0).getId())){
					mFellowDataList.get(0).setCheck(true);
					
					for(int io=0; io<getGroupCount(); io++){
						
						mFellowDataList.get(io).setCheck(true);
						for(int j=0; j<getChildrenCount(io); j++){
							
							mFellowDataList.get(io).getGroupMembers().get(j).setCheck(true);
							
							
						}
						
					}
					
					
					
					notifyDataSetChanged();
					
				}else{
					
					
					
						
						// Each group whose id is among the saved groups is checked and expanded,
						// along with all its members. Each member whose id is among the saved
						// members is checked and its group expanded. Matching is by id, so a
						// member listed in several groups is checked in each of them.
						for(int g_count=0; g_count<getGroupCount(); g_count++){
							
							for(int mg_count=0; mg_count<mScopeGroupList.size(); mg_count++){
								if(mFellowDataList.get(g_count).getId().equals(mScopeGroupList.get(mg_count).getId())){
									mFellowDataList.get(g_count).setCheck(true);
									ScopeSelectActivity.elvFellow.expandGroup(g_count);
									
									for(int mc_count=0; mc_count<getChildrenCount(g_count); mc_count++){
										
										mFellowDataList.get(g_count).getGroupMembers().get(mc_count).setCheck(true);
										
									}
									
								}
								
							
							}
							
							for(int u_count=0; u_count<getChildrenCount(g_count); u_count++){
								
								for(int mu_count=0; mu_count<mScopeMemberList.size(); mu_count++){
									if(mFellowDataList.get(g_count).getGroupMembers().get(u_count).getId().equals(mScopeMemberList.get(mu_count).getId())){
										
										ScopeSelectActivity.elvFellow.expandGroup(g_count);
										mFellowDataList.get(g_count).getGroupMembers().get(u_count).setCheck(true);
										
										
										
									}
									
								}
								
							}
							
							
							
							
						}
						
					
					
					
					notifyDataSetChanged();
					
				}
			}else{
				
				// With no saved groups the group loop matches nothing, so only the saved members
				// are restored.
				for(int g_count=0; g_count<getGroupCount(); g_count++){
					
					for(int mg_count=0; mg_count<mScopeGroupList.size(); mg_count++){
						if(mFellowDataList.get(g_count).getId().equals(mScopeGroupList.get(mg_count).getId())){
							mFellowDataList.get(g_count).setCheck(true);
							ScopeSelectActivity.elvFellow.expandGroup(g_count);
							
							for(int mc_count=0; mc_count<getChildrenCount(g_count); mc_count++){
								
								mFellowDataList.get(g_count).getGroupMembers().get(mc_count).setCheck(true);
								
							}
							
						}
						
					
					}
					
					for(int u_count=0; u_count<getChildrenCount(g_count); u_count++){
						
						for(int mu_count=0; mu_count<mScopeMemberList.size(); mu_count++){
							if(mFellowDataList.get(g_count).getGroupMembers().get(u_count).getId().equals(mScopeMemberList.get(mu_count).getId())){
								
								ScopeSelectActivity.elvFellow.expandGroup(g_count);
								mFellowDataList.get(g_count).getGroupMembers().get(u_count).setCheck(true);
								
								
								
							}
							
						}
						
					}
					
					
					
					
				}
				
			
			
			
			notifyDataSetChanged();
				
			}
			
			// Refreshing the summary also runs select_Array, which overwrites the two lists just
			// read from the intent with lists rebuilt from the flags.
			setScopeText();
		
		}else{
			
			notifyDataSetChanged();
			
		}
	}
	
	public void onClick_cancle() {

		((ScopeSelectActivity) mContext).finish();
	}
	
	/**
	 * Collects the selection and shows a toast instead of going on while both lists are empty.
	 */
	public void onClick_Select(boolean mScopeType) {

		select_Array();
		if ((mScopeGroupList.size() == 0)
				&& (mScopeMemberList.size() == 0)) {

			Toast.makeText(mContext, "공개할 대상을 선택해주세요",
					Toast.LENGTH_SHORT).show();

		} else {

			// In edit mode the lists go back to the caller in the activity's own intent with
			// result code 1. Otherwise TalkWriteActivity starts in "write" mode with the lists.
			// The activity finishes in both cases.
			if(mScopeType){ // Scope_edit

				Intent i = ((ScopeSelectActivity)mContext).getIntent();
				i.putExtra("group", mScopeGroupList);
				i.putExtra("user", mScopeMemberList);
				
				((ScopeSelectActivity)mContext).setResult(1, i);
				((ScopeSelectActivity)mContext).finish();
				
			}else{ // TalkWriteActivity

				Intent i = new Intent(mContext, TalkWriteActivity.class);
				i.putExtra("group", mScopeGroupList);
				i.putExtra("user", mScopeMemberList);
				i.putExtra("mode", "write");
				mContext.startActivity(i);
				
				
				((ScopeSelectActivity)mContext).finish();
				
			}

			

		}

	}
	
	/**
	 * Turns the flags into the two output lists, clearing both first. A checked group 0 yields
	 * only a copy of group 0 and no members. Otherwise each checked group from 1 on is copied
	 * whole and its members are skipped, and each checked member of an unchecked group is copied.
	 * For example, group 2 checked plus member 0 of an unchecked group 3 gives one group and one
	 * member.
	 */
	public void select_Array() {

		mScopeGroupList.clear();
		mScopeMemberList.clear();

		if (mFellowDataList.get(0).isCheck()) { // 전체

			FellowData _fellowdata = null;
			_fellowdata = new FellowData();

			_fellowdata.setId(mFellowDataList.get(0).getId());
			_fellowdata.setCode(mFellowDataList.get(0).getCode());
			_fellowdata.setGroupName(mFellowDataList.get(0).getGroupName());

			mScopeGroupList.add(_fellowdata);

		} else {

			for (int i = 1; i < getGroupCount(); i++) {

				if (mFellowDataList.get(i).isCheck()) {

					FellowData _fellowdata = null;
					_fellowdata = new FellowData();
					_fellowdata.setId(mFellowDataList.get(i).getId());
					_fellowdata.setCode(mFellowDataList.get(i).getCode());
					_fellowdata.setGroupName(mFellowDataList.get(i)
							.getGroupName());
					mScopeGroupList.add(_fellowdata);

				} else {
					for (int j = 0; j < getChildrenCount(i); j++) {
						if (mFellowDataList.get(i).getGroupMembers().get(j)
								.isCheck()) {

							FellowData.MemberData _memberData = null;
							_memberData = new FellowData.MemberData();
							_memberData.setName(mFellowDataList.get(i)
									.getGroupMembers().get(j).getName());
							_memberData.setId(mFellowDataList.get(i)
									.getGroupMembers().get(j).getId());
							_memberData.setPosition(mFellowDataList.get(i)
									.getGroupMembers().get(j).getPosition());

							mScopeMemberList.add(_memberData);

						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Caches a group row's views on the row's tag so a recycled row skips findViewById.
	 */
	static class GHolder {

		ImageView arrow;
		CheckBox check;
		TextView name;
		LinearLayout ll_parent;

	}

	/**
	 * Same caching for member rows.
	 */
	static class CHolder {

		TextView name;
		ImageView profile;
		LinearLayout install;
		LinearLayout background;
		CheckBox check;
		RadioButton radio;

	}

	/**
	 * Opens TalkIDListActivity in "select" mode with the member list, the folded groups and the
	 * activity's action bar title. It reads mScopeGroupList as last built, so setScopeText must
	 * have run since the last change.
	 */
	public void onClickTvAllName() {
		boolean check = false;

		Temp_mGroupIdList2.clear();

		for (int i = 0; i < mScopeGroupList.size(); i++) {

			int mother, count;
			count = 0;
			// For an 8-character code, mother = 2 and word takes 4 and then 6. The first prefix
			// equal to another selected group's code adds that group and stops the walk; if none
			// matches, the group itself is added. Codes shorter than four characters are added as
			// they are.
			if (mScopeGroupList.get(i).getCode().length() >= 4) {

				int word = mScopeGroupList.get(i).getCode().length();
				mother = (word / 2) - 2;
				int mother_count = 0;
				int word_num = word;
				// start from the shortest ancestor code prefix
				word = word_num - (2 * mother);
				for (int j = 0; j < mother; j++) {

					for (int k = 0; k < mScopeGroupList.size(); k++) {

						if (mScopeGroupList
								.get(i)
								.getCode()
								.substring(0, word)
								.equals(mScopeGroupList.get(k).getCode())) {

							Temp_mGroupIdList2.add(mScopeGroupList.get(k));
							count++;
							// check carries a match out of the inner loop so the outer loop stops
							// too, and is then reset so the next group starts clean.
							check = true;
							break;
						} else {
							check = false;
						}

					}
					if (check) {
						check = false;
						break;
					}

					mother_count = j + 1;

					word = word_num
							- (2 * (mother - mother_count));
				}
				
				if (count == 0) {

					Temp_mGroupIdList2.add(mScopeGroupList.get(i));
				}

			} else {

				Temp_mGroupIdList2.add(mScopeGroupList.get(i));

			}

		}

		// Several groups can fold to the same ancestor, so the same group can be added more than
		// once; duplicates are dropped keeping first order.
		Temp_mGroupIdList2 = TalkWriteActivity.removeDuplicateWithOrder(Temp_mGroupIdList2);
		
		Intent i = new Intent(mContext, TalkIDListActivity.class);
		i.putExtra("group", Temp_mGroupIdList2);
		i.putExtra("user", mScopeMemberList);
		i.putExtra("mode", "select");
		i.putExtra("title",((ScopeSelectActivity)mContext).getSupportActionBar().getTitle());
		mContext.startActivity(i);
		
	}
	
	/**
	 * Rebuilds the selection lists and folds groups the same way onClickTvAllName does. Writes a
	 * one-line summary through the static ScopeSelectActivity.mScopeSelectActivity, so that
	 * instance must be set. The text names at most three entries and counts the rest.
	 */
	public void setScopeText() {
		
		
		select_Array();
		String department_name = null;
		String scope_name = null;
		
		int total_count = 0;
		Temp_mGroupIdList.clear();
		
		ScopeSelectActivity sa = ScopeSelectActivity.mScopeSelectActivity;
		
		boolean check = false;
		
		for (int i=0; i < mScopeGroupList.size(); i++) {

		int mother, count;
		count = 0;
			// Folding example: with "0102" and "010203" both selected, "010203" gets mother = 1
			// and word = 4, so its prefix "0102" matches and "0102" is added. "0102" gets mother =
			// 0, skips the loop and adds itself because count stays 0. After duplicates are
			// removed, only "0102" remains.
			if(mScopeGroupList.get(i).getCode().length() >= 4){
				
				int word = mScopeGroupList.get(i).getCode().length();
				mother = (word / 2) - 2;
				int mother_count = 0;
				int word_num = word;
				// start from the shortest ancestor code prefix
				word = word_num - (2 * mother);
				
				
					for(int j=0; j<mother; j++){
						
						for(int k=0; k<mScopeGroupList.size(); k++){
							
							if( mScopeGroupList.get(i).getCode().substring(0, word).equals(mScopeGroupList.get(k).getCode()) ){
								
								Temp_mGroupIdList.add(mScopeGroupList.get(k));
								count++;
								check = true;
								break;
							}else{
								check = false;
							}
						
						}
						if(check){
							check = false;
							break;
						}
							mother_count = j + 1;
							
							word = word_num - (2 * (mother - mother_count));
						}
						if(count == 0){
							
							Temp_mGroupIdList.add(mScopeGroupList.get(i));
						}
						
				
			}else{
				
				Temp_mGroupIdList.add(mScopeGroupList.get(i));
				
				
			}
			
		}
		
		Temp_mGroupIdList = TalkWriteActivity.removeDuplicateWithOrder(Temp_mGroupIdList);
					
		if(Temp_mGroupIdList.size() == 0 && mScopeMemberList.size() != 0){ // 선택한 개인만 있을 때
			
			int user_count = 0;
			
			String name1 = null;
			String name2 = null;
			String name3 = null;
			
			
			// With five members, for example, the text is the first three "name position" entries
			// followed by the remaining count, 5 - 3 = 2. With three or fewer, all members are
			// joined with commas.
			if(mScopeMemberList.size() > 3){
				
				user_count = mScopeMemberList.size() - 3;
				
				name1 = mScopeMemberList.get(0).getName() +" " +mScopeMemberList.get(0).getPosition();
				name2 = mScopeMemberList.get(1).getName() +" " +mScopeMemberList.get(1).getPosition();
				name3 = mScopeMemberList.get(2).getName() +" " +mScopeMemberList.get(2).getPosition();
				
				scope_name = name1+", "+name2+", "+name3+"외 "+user_count+"명";
				
				
			}else{
				for(int i=0; i<mScopeMemberList.size(); i++){
					
					if(i>0){
						
						scope_name = scope_name+", "+mScopeMemberList.get(i).getName()+" "+mScopeMemberList.get(i).getPosition();
						
					}else if(i==0){
						
						scope_name = mScopeMemberList.get(i).getName()+" "+mScopeMemberList.get(i).getPosition();
						
					}
					
				}
			
				
			}
			
			sa.setAllName(scope_name);
			
		}else {
			
			if(Temp_mGroupIdList.size() != 0 && mScopeMemberList.size() == 0){ // 선택한 부서만 있을 때
					
					// A first folded group whose id is "all" stands for everything, so only its
					// name is shown.
					if(Temp_mGroupIdList.get(0).getId().equals("all")){
						
						sa.setAllName(Temp_mGroupIdList.get(0).getGroupName());
						
					}else{
						
						int group_count = 0;
						
						String departmentName = null;
						String name1 = null;
						String name2 = null;
						String name3 = null;
						
						// Above three groups, for example five, the first three names are followed
						// by " +2". With three or fewer, all names are joined.
						if(Temp_mGroupIdList.size() > 3){
							
							group_count = Temp_mGroupIdList.size() - 3;
							
							name1 = Temp_mGroupIdList.get(0).getGroupName();
							name2 = Temp_mGroupIdList.get(1).getGroupName();
							name3 = Temp_mGroupIdList.get(2).getGroupName();
							
							departmentName = name1+", "+name2+", "+name3+" +"+group_count;
							
							
						}else{
							
							for(int i=0; i<Temp_mGroupIdList.size(); i++){
								
								if(i>0){
									
									departmentName = departmentName+", "+Temp_mGroupIdList.get(i).getGroupName();
									
								}else if(i==0){
									
									departmentName = Temp_mGroupIdList.get(i).getGroupName();
									
								}
								
							}
						
							
						}
						
						sa.setAllName(departmentName);
						
					}
					
				}else{
					
				if(Temp_mGroupIdList.size() == 0 && mScopeMemberList.size() == 0){ // 선택이 하나도 없을 때
					
					sa.setAllName("");
					
				}else{
					/*** 부서와 개인을 함께 보여줌 ****/
					if(Temp_mGroupIdList.get(0).getId().equals("all")){
						
					sa.setAllName(Temp_mGroupIdList.get(0).getGroupName());
						
					}else{
						
						// Up to three entries in total are all shown, groups first and members
						// after, joined by commas.
						if( (Temp_mGroupIdList.size() + mScopeMemberList.size()) <= 3){
							
							for(int i=0; i<Temp_mGroupIdList.size(); i++){
								
								if(i>0){
									
									department_name = department_name+", "+Temp_mGroupIdList.get(i).getGroupName();
									
								}else if(i==0){
									
									department_name = Temp_mGroupIdList.get(i).getGroupName();
									
								}
								
							}
							
							for(int i=0; i<mScopeMemberList.size(); i++){
								
								if(i>0){
									
									scope_name = scope_name+", "+mScopeMemberList.get(i).getName()+" "+mScopeMemberList.get(i).getPosition();
									
								}else if(i==0){
									
									scope_name = mScopeMemberList.get(i).getName()+" "+mScopeMemberList.get(i).getPosition();
									
								}
								
							}
							
							sa.setAllName(department_name+", "+scope_name);
					
							
						}else{
					
							String name1 = null;
							String name2 = null;
							String name3 = null;
							
							String departmentName = null;
							
						
							// Above three entries, groups fill the three named slots first and
							// members fill the rest, and the suffix is the total minus three. One
							// group with four members gives total_count = 1 + 4 - 3 = 2: the
							// group, two members and " +2". The one-group case can read two
							// members because a total above three means at least three members.
							switch (Temp_mGroupIdList.size()) {
								
							case 1:
								total_count =  Temp_mGroupIdList.size() + mScopeMemberList.size() - 3;
							
								name1 = Temp_mGroupIdList.get(0).getGroupName();
								name2 = mScopeMemberList.get(0).getName() +" " +mScopeMemberList.get(0).getPosition();
								name3 = mScopeMemberList.get(1).getName() +" " +mScopeMemberList.get(1).getPosition();
									
								departmentName = name1+", "+name2+", "+name3+" +"+total_count;
									
								break;
								
							case 2:
								
								total_count =  Temp_mGroupIdList.size() + mScopeMemberList.size() - 3;
								
								name1 = Temp_mGroupIdList.get(0).getGroupName();
								name2 = Temp_mGroupIdList.get(1).getGroupName();
								name3 = mScopeMemberList.get(0).getName() +" " +mScopeMemberList.get(0).getPosition();
								
								departmentName = name1+", "+name2+", "+name3+" +"+total_count;
								
								break;
								
							default:
								
								total_count =  Temp_mGroupIdList.size() + mScopeMemberList.size() - 3;
								
								name1 = Temp_mGroupIdList.get(0).getGroupName();
								name2 = Temp_mGroupIdList.get(1).getGroupName();
								name3 = Temp_mGroupIdList.get(2).getGroupName();
								
								departmentName = name1+", "+name2+", "+name3+" +"+total_count;
								
								break;
								
							}
									
							sa.setAllName(departmentName);
									
								}
							
					}
					
					
				}
				
			}
			
			
			
		}
		
		
	}

}
