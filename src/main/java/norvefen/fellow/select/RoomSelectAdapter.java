/*
 * Adapts a list of groups, each holding member rows, to an animated expandable list in which one
 * colleague can be chosen, and filters it by member name. Two list references are kept:
 * mSearchList holds the full data and mFellowDataList holds what is displayed. Filtering replaces
 * only the displayed list, using new group objects that reuse the same member objects, and
 * resetData points it back at the full list. Selection lives in each member's check flag:
 * ChildRadio, AllClear and ChildClick change it, and getChekcdPersonID, getChekcdPersonName and
 * onClickTvAllName read it back from the displayed list. Every change ends with
 * notifyDataSetChanged so the rows redraw.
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

public class RoomSelectAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements Filterable {
    public Context mContext; // 어댑터를 생성할 때 설정되는 컨텍스트 정보
    /**
     * Groups currently shown; all getters and position-based methods index into this list.
     */
    public ArrayList<FellowData> mFellowDataList; // 동료정보 모델 리스트
    /**
     * Full unfiltered list. The filter always searches this list, never a previous result, so each
     * query starts from all members.
     */
    public ArrayList<FellowData> mSearchList; // 동료정보 모델 리스트
    public LayoutInflater mInflate; // 인플레이터
    /**
     * Used by the filter to drop the current client's own id from results.
     */
    public SessionData mSession; // 세션 데이터

    /**
     * Created eagerly, so the null check in getFilter only matters if this field is cleared.
     */
    Filter mFilter = new MyFilter(); // 어댑터에서 사용할 필터


    // 어댑터 생성자
    public RoomSelectAdapter(Context context, ArrayList<FellowData> fellowList) {
        this.mContext = context;
        this.mFellowDataList = fellowList;
        // Both references start as the same list, so checks made before any filtering land
        // directly in the full data.
        this.mSearchList = fellowList;

        this.mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mSession = new SessionData(context);
    }

    @Override
    public int getGroupCount() {
        return mFellowDataList.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return mFellowDataList.get(groupPosition).getGroupMembers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFellowDataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFellowDataList.get(groupPosition).getGroupMembers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GHolder mHolder;
        // Holder pattern: a row is inflated and its views cached in the tag only when no recycled
        // view is supplied.
        if (convertView == null) {

            convertView = mInflate.inflate(R.layout.item_fellow_group, parent, false);
            
            mHolder = new GHolder();
            mHolder.name = (TextView) convertView.findViewById(R.id.tv_group);
            mHolder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            
            convertView.setTag(mHolder);

        } else {
        	mHolder = (GHolder) convertView.getTag();
        }

        FellowData mData = mFellowDataList.get(groupPosition);
        if (mData != null) {
            mHolder.name.setText(mData.getGroupName());
            // Only type-2 groups show an arrow, whose drawable follows the expanded state; other
            // types hide it. Groups built by RoomSelectActivity are always type 2, and the filter
            // copies the type over.
            if (mData.getGroupType() == 2) {
            	mHolder.arrow.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    mHolder.arrow.setBackgroundResource(R.drawable.btn_group_open);
                }else{
                	mHolder.arrow.setBackgroundResource(R.drawable.btn_group_close);
                }
            } else {
            	mHolder.arrow.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CHolder mHolder;
        if (convertView == null) {
            mHolder = new CHolder();
            convertView = mInflate.inflate(R.layout.row_select_child, parent, false);
            mHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.profile = (ImageView) convertView.findViewById(R.id.iv_profile);
            mHolder.install = (LinearLayout) convertView.findViewById(R.id.ll_install_view);
            mHolder.radio = (RadioButton) convertView.findViewById(R.id.rb_check);
            mHolder.check = (CheckBox) convertView.findViewById(R.id.cb_check);
            mHolder.background = (LinearLayout) convertView.findViewById(R.id.ll_back);

            convertView.setTag(mHolder);
        } else {
            mHolder = (CHolder) convertView.getTag();
        }

        // Every view property is set in each branch below, because a recycled row still carries
        // the previous member's state.
        FellowData.MemberData mData = mFellowDataList.get(groupPosition).getGroupMembers().get(childPosition);
        if (mData != null) {
            // Row text is the name and the position joined by one space.
            mHolder.name.setText(mData.getName() + " " + mData.getPosition());

            String uri = StringUtil.setProfilelUrl(mContext, mData.getId());
            ImageUtil.setProfileImage(mContext, uri, mHolder.profile, mData.getId());

            // Members whose install flag is false get grey text and a visible install marker; the
            // others get dark text with the marker hidden.
            if (mData.isInstall()) {
                mHolder.name.setTextColor(Color.parseColor("#313131"));
                mHolder.install.setVisibility(View.GONE);
            } else {
                mHolder.name.setTextColor(Color.parseColor("#bfbfbf"));
                mHolder.install.setVisibility(View.VISIBLE);
            }
            // Choice on this screen is made with the radio button only, so the checkbox is always
            // hidden.
            mHolder.check.setVisibility(View.GONE);
            
            mHolder.radio.setChecked(mData.isCheck());

                // A checked row also gets the pressed background; an unchecked row gets the normal
                // one.
                if (mData.isCheck() == true)
                	mHolder.background.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.fellow_child_bg_p));
                else
                	mHolder.background.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.fellow_child_bg));
        }

        return convertView;
    }
    
    
    /**
     * holder
     */
    static class GHolder {
        ImageView arrow;
        TextView name;
    }

    /**
     * holder
     */
    static class CHolder {
        LinearLayout background;
        TextView name;
        ImageView profile;
        LinearLayout install;
        CheckBox check;
        RadioButton radio;
    }
    
    /**
     * Drops any filter result by pointing the displayed list back at the full list. Nothing is
     * copied, so check flags set on shared member objects are kept.
     */
    public void resetData()
    {
    	this.mFellowDataList = this.mSearchList;
    	notifyDataSetChanged();
    }
    
    @Override
    public Filter getFilter() {
        if (mFilter == null) { // 필터가 생성되지 않았으면
            mFilter = new MyFilter(); // 필터 생성
        }
        return mFilter; // 설정된 필터 반환.
    }

    
    /**
     * 필터 클래스.
     */
    private class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            ArrayList<FellowData> mList = new ArrayList<FellowData>();

            int count = 0;

            for (FellowData fellow : mSearchList) {
                ArrayList<FellowData.MemberData> mMembers = fellow.getGroupMembers();
                ArrayList<FellowData.MemberData> mSort = new ArrayList<FellowData.MemberData>();

                for (FellowData.MemberData mData : mMembers) {
                    if (SoundSearcher.matchString(mData.getName(), constraint.toString())) { // constraint비교부분
                        if (!mData.getId().equals(mSession.getClientID())) {
                            mSort.add(mData);
                        }
                    }
                }

                FellowData mFellow = new FellowData();
                if (mSort.size() > 0) {
                    count = count + mSort.size();
                    mFellow.setGroupMembers(mSort);
                    mFellow.setGroupName(fellow.getGroupName());
                    mFellow.setGroupType(fellow.getGroupType());

                    mList.add(mFellow);
                }
            }

            results.values = mList;
            results.count = count;

            return results;
        }

        /**
         * 필터링 된 결과 필터 결과로 업데이트
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces only the displayed list, so mSearchList stays the
            // full list for the next query.
            mFellowDataList = (ArrayList<FellowData>) results.values;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Replaces both the full and the displayed list with the given list, which discards any filter
     * result.
     */
    public void reset(ArrayList<FellowData> male) {
		this.mFellowDataList = male;
		this.mSearchList = male;
		notifyDataSetChanged();
	}
	
	/**
	 * Unchecks members of the displayed list only, flipping the flag just where it was set.
	 */
	public void AllClear()
	{
		for (int index = 0; index < mFellowDataList.size(); index++) {
			FellowData mGroup = mFellowDataList.get(index);
			for (int index2 = 0; index2 < mGroup.getGroupMembers().size(); index2++) {
				FellowData.MemberData mData = mGroup.getGroupMembers().get(index2);
				if(mData.isCheck())
				{
					mData.setCheck(!mData.isCheck());
				}
			}
		}
		
		notifyDataSetChanged();
	}    
    
    /**
     * Toggles one member's check without touching any other member, unlike ChildRadio.
     */
    public void ChildClick(int event, int position)
    {
       	FellowData mGroup = mFellowDataList.get(event);
       	FellowData.MemberData mData = mGroup.getGroupMembers().get(position);
       	
       	mData.setCheck(!mData.isCheck());
       	notifyDataSetChanged();
    }
    
    /**
     * Makes the member at the given displayed position the only checked one. The first pass checks
     * that row, unchecks the rest of the displayed list and remembers the row's id. The second
     * pass sets every entry in the full list to checked exactly when its id equals that id. This
     * clears choices hidden by a filter and checks every entry carrying the same id. If no
     * position matches, CheckID stays empty and the second pass unchecks every entry with a
     * non-empty id.
     */
    public void ChildRadio(int event, int position)
    {
    	String CheckID = "";
   	
    	for (int index = 0; index < mFellowDataList.size(); index++) {
			FellowData mGroup = mFellowDataList.get(index);
			for (int index2 = 0; index2 < mGroup.getGroupMembers().size(); index2++) {
				FellowData.MemberData mData = mGroup.getGroupMembers().get(index2);
				
				// 선택 좌표와 비교 해서 셋팅
				if(event == index && position == index2)
				{
					CheckID = mData.getId();
					mData.setCheck(true);
				}else{
					if(mData.isCheck())	mData.setCheck(false);
				}
			}
		}
    	
    	
    	for (int index = 0; index < mSearchList.size(); index++) {
			FellowData mGroup = mSearchList.get(index);
			for (int index2 = 0; index2 < mGroup.getGroupMembers().size(); index2++) {
				FellowData.MemberData mData = mGroup.getGroupMembers().get(index2);
				
				// 선택한 ID와 비교 해서 셋팅
				if(CheckID.equals(mData.getId()))
				{
					mData.setCheck(true);
				}else{
					mData.setCheck(false);
				}
			}
		}
		
		notifyDataSetChanged();
    }
    
    /**
     * Returns the id of the last checked member in display order, or an empty string when none is
     * checked; RoomSelectActivity treats an empty result as no selection.
     */
    public String getChekcdPersonID()
    {
    	String personID = "";
    	
    	for (int index = 0; index < mFellowDataList.size(); index++) {
			FellowData mGroup = mFellowDataList.get(index);
			for (int index2 = 0; index2 < mGroup.getGroupMembers().size(); index2++) {
				FellowData.MemberData mData = mGroup.getGroupMembers().get(index2);
				
				if(mData.isCheck())
				{
					personID = mData.getId();
				}
			}
		}
    	
    	return personID;
    }
    
    /**
     * Builds the label text from the checked members of the displayed list, as name-and-position
     * pairs joined by commas. With more than three, only the first three are named and the rest
     * are counted: five checked give the three names followed by "외 2명", with no space before it.
     * With none checked, it returns an empty string.
     */
    public String getChekcdPersonName()
    {
    	String allPerson = "";
    	ArrayList<MemberData> mScopeMemberList = new ArrayList<MemberData>();
    	
    	for (int index = 0; index < mFellowDataList.size(); index++) {
			FellowData mGroup = mFellowDataList.get(index);
			for (int index2 = 0; index2 < mGroup.getGroupMembers().size(); index2++) {
				FellowData.MemberData mData = mGroup.getGroupMembers().get(index2);
				
				if(mData.isCheck())
				{
					mScopeMemberList.add(mData);
				}
			}
		}
    	
    	if(mScopeMemberList.size() > 3)
    	{
    		int count = mScopeMemberList.size()-3;
    		String person1 = mScopeMemberList.get(0).getName() + " " + mScopeMemberList.get(0).getPosition();
    		String person2 = mScopeMemberList.get(1).getName() + " " + mScopeMemberList.get(1).getPosition();
    		String person3 = mScopeMemberList.get(2).getName() + " " + mScopeMemberList.get(2).getPosition();
    		
    		allPerson = person1 + ", " + person2 + ", " + person3 + "외 " + count + "명";
    		
    	}else{
    		for(int i=0 ; i<mScopeMemberList.size(); i++)
    		{
    			if(i > 0)
    			{
    				allPerson = allPerson + ", " + mScopeMemberList.get(i).getName() + " " + mScopeMemberList.get(i).getPosition();
    			}
    			else if(i == 0){
					allPerson = mScopeMemberList.get(i).getName() + " " + mScopeMemberList.get(i).getPosition();
				}
    		}
    	}
    	
    	return allPerson;
    }
    
    /**
     * Collects the checked members of the displayed list and opens TalkIDListActivity in select
     * mode with them; the group list sent is always empty. Both lists go as Serializable extras,
     * so their elements must be serializable when the intent is sent.
     */
    public void onClickTvAllName()
    {
    	ArrayList<FellowData> mScopeGroupList = new ArrayList<FellowData>();
		ArrayList<FellowData.MemberData> mScopeMemberList = new ArrayList<FellowData.MemberData>();
    	for (int index = 0; index < mFellowDataList.size(); index++) {
			FellowData mGroup = mFellowDataList.get(index);
			for (int index2 = 0; index2 < mGroup.getGroupMembers().size(); index2++) {
				FellowData.MemberData mData = mGroup.getGroupMembers().get(index2);
				
				if(mData.isCheck())
				{
					mScopeMemberList.add(mData);
				}
			}
		}
    	
    	/*
		 * 참석대상 자세히 보기
		 */
        Intent i = new Intent(mContext, TalkIDListActivity.class);
        i.putExtra("group", mScopeGroupList);
        i.putExtra("user", mScopeMemberList);
        i.putExtra("mode", "select");
        
        // Casts the context to RoomSelectActivity to reuse its action bar title, so this adapter
        // must be built with that activity as its context.
        i.putExtra("title", ((RoomSelectActivity)mContext).getSupportActionBar().getTitle());
        
        mContext.startActivity(i);

    }
    
    /**
     * Toggles the check flag of a whole group object and leaves its members' flags unchanged.
     */
    public void GroupClick(int event)
    {
    	FellowData mGroup = mFellowDataList.get(event);
    	mGroup.setCheck(!mGroup.isCheck());
    	
    	notifyDataSetChanged();
    }
    
}
