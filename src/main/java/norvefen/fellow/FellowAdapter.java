/*
 * Feeds an animated expandable list of member groups, with one row per group and one child row per
 * member, and filters members by name. Two list fields drive it: mSearchList keeps the full data,
 * while mFellowDataList is what every count and view method reads. The filter builds a trimmed
 * copy from mSearchList and swaps it into mFellowDataList; resetData puts the full list back, and
 * reset replaces both. Group and child rows reuse inflated views through small holder classes
 * stored as view tags.
 */
package norvefen.fellow;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvefen.data.SessionData;
import norvefen.util.ImageUtil;
import norvefen.util.SoundSearcher;
import norvefen.util.StringUtil;
import norvefen.views.AnimatedExpandableListView;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class FellowAdapter extends
        AnimatedExpandableListView.AnimatedExpandableListAdapter implements
        Filterable {

    public LayoutInflater mInflate;
    public Context mContext;

    public ArrayList<FellowData> mFellowDataList = null;
    public ArrayList<FellowData> mSearchList = null;
    Filter mFilter = new MyFilter();

    public SessionData mSession;

    /**
     * Both list fields start as the same list instance, so the shown data equals the source until
     * a filter publishes results.
     */
    public FellowAdapter(Context context, ArrayList<FellowData> dataList) {

        this.mContext = context;
        this.mFellowDataList = dataList;
        this.mSearchList = dataList;

        mInflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSession = new SessionData(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads from the shown list, so while a search is active, positions refer to the filtered
        // groups and members.
        return mFellowDataList.get(groupPosition).getGroupMembers()
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions double as ids, which is why hasStableIds returns false; the ids change
        // whenever the list is filtered.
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
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        GHolder holder;

        // A new row is inflated only when there is no recycled one. Otherwise the holder saved in
        // its tag supplies the views without another lookup.
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.item_fellow_group, parent,
                    false);

            holder = new GHolder();

            holder.name = (TextView) convertView.findViewById(R.id.tv_group);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

            convertView.setTag(holder);
        } else {
            holder = (GHolder) convertView.getTag();
        }

        FellowData fellowData = mFellowDataList.get(groupPosition);

        if (fellowData != null) {
            holder.name.setText(fellowData.getGroupName());

            // Only group type 2 shows the arrow, with the open or closed drawable chosen by
            // isExpanded; other groups hide the arrow and free its space.
            if (fellowData.getGroupType() == 2) {
                holder.arrow.setVisibility(View.VISIBLE);

                if (isExpanded) {
                    holder.arrow
                            .setBackgroundResource(R.drawable.fellow_group_open);
                } else {
                    holder.arrow
                            .setBackgroundResource(R.drawable.fellow_group_close);
                }

            } else {
                holder.arrow.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void resetData() {
        // Filtering never changes mSearchList, so this restores the unfiltered groups.
        mFellowDataList = mSearchList;
        notifyDataSetChanged();
    }

    public void reset(ArrayList<FellowData> dataList) {
        this.mFellowDataList = dataList;
        // Both fields point to the same list again, so the next search starts from this new data.
        this.mSearchList = dataList;

        notifyDataSetChanged();
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        CHolder holder;

        if (convertView == null) {
            holder = new CHolder();
            convertView = mInflate.inflate(R.layout.item_fellow_child, parent,
                    false);

            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.message = (TextView) convertView
                    .findViewById(R.id.tv_message);
            holder.profile = (ImageView) convertView
                    .findViewById(R.id.iv_profile);
            holder.install = (LinearLayout) convertView
                    .findViewById(R.id.ll_install_view);

            convertView.setTag(holder);

        } else {
            holder = (CHolder) convertView.getTag();
        }

        FellowData.MemberData memberData = mFellowDataList
                .get(groupPosition).getGroupMembers().get(childPosition);

        if (memberData != null) {

            // Joins the name and position with one space.
            holder.name.setText(memberData.getName() + " "
                    + memberData.getPosition());

            String url = StringUtil.setProfilelUrl(mContext,
                    memberData.getId());

            ImageUtil.setProfileImage(mContext, url, holder.profile,
                    memberData.getId());

            if (memberData.isInstall()) {

                holder.name.setTextColor(Color.parseColor("#313131"));
                holder.install.setVisibility(View.GONE);
                // The status line is shown only for installed members with a non-empty message.
                if (memberData.getStatusMessage() != null && !memberData.getStatusMessage().equals("")) {
                    holder.message.setVisibility(View.VISIBLE);

                    // Html.fromHtml treats raw newlines as spaces, so they become line breaks
                    // here; a status typed on two lines still shows on two lines.
                    String ans = memberData.getStatusMessage().replace("\n",
                            "<br />");

                    holder.message.setText(Html.fromHtml(ans));
                } else {
                    holder.message.setVisibility(View.GONE);
                }

            } else {
                // Members whose isInstall is false get grey names, a visible install view and no
                // status line.
                holder.name.setTextColor(Color.parseColor("#a0a0a0"));
                holder.install.setVisibility(View.VISIBLE);
                holder.message.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return mFellowDataList.get(groupPosition).getGroupMembers().size();
    }

    static class GHolder {

        TextView name;
        ImageView arrow;
    }

    static class CHolder {
        TextView name;
        TextView message;
        ImageView profile;
        LinearLayout install;
    }

    @Override
    public Filter getFilter() {
        // mFilter is created along with the adapter, so this check only matters if the field is
        // cleared.
        if (mFilter == null) {
            mFilter = new MyFilter();
        }
        return mFilter;
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            ArrayList<FellowData> fellowDataList = new ArrayList<FellowData>();

            int count = 0;

            // Always searches the full list, so a shorter query typed after a longer one can bring
            // members back.
            for (FellowData f : mSearchList) {

                ArrayList<FellowData.MemberData> memberDataList = f.getGroupMembers();
                ArrayList<FellowData.MemberData> matchDataList = new ArrayList<FellowData.MemberData>();

                for (FellowData.MemberData m : memberDataList) {

                    // Keeps a member when SoundSearcher.matchString accepts its name for the query
                    // and its id differs from the session's client id, so the user's own entry
                    // never appears in the results.
                    if (SoundSearcher.matchString(m.getName(),
                            constraint.toString())
                            && !m.getId().equals(mSession.getClientID())) {
                        matchDataList.add(m);
                    }
                }

                // Each matched group is a new object that copies the name and type and holds only
                // the matches; groups with no match are dropped.
                FellowData matchDataFellow = new FellowData();

                if (matchDataList.size() > 0) {

                    // The count totals matched members, not groups: two groups with 3 and 0
                    // matches give one group and a count of 3.
                    count += matchDataList.size();

                    matchDataFellow.setGroupMembers(matchDataList);
                    matchDataFellow.setGroupName(f.getGroupName());
                    matchDataFellow.setGroupType(f.getGroupType());

                    fellowDataList.add(matchDataFellow);

                }
            }

            results.values = fellowDataList;
            results.count = count;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // Replaces only the shown list; the data in mSearchList stays as it was.
            mFellowDataList = (ArrayList<FellowData>) results.values;
            notifyDataSetChanged();
        }
    }
}
