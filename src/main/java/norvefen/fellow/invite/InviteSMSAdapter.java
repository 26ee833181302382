/*
 * Shows Contact entries as checkable invite rows with grouped headers, a fast-scroll section index
 * and name-or-number filtering. Two lists drive it: Search_Item keeps the full list passed in,
 * while Contact_Item is what getView, getItem and getCount read. MyFilter replaces Contact_Item
 * with a fixed first row plus copies of the matches, and resetData points it back at the full
 * list. ChildClick toggles the shown row and copies the state onto the full list by id, so
 * selection survives filtering. Selections are capped at ten, counted over the full list.
 */
package norvefen.fellow.invite;

import android.content.Context;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import norvefen.data.SessionData;
import norvefen.util.SoundSearcher;

import java.util.ArrayList;

import net.norvefen.nffice.R;

// 연락처 가져오기 어댑터
public class InviteSMSAdapter extends ArrayAdapter<Contact> implements
		SectionIndexer, Filterable {

		/**
		 * Rows currently shown; starts as the same list object as Search_Item and is replaced by
		 * filter results.
		 */
		private ArrayList<Contact> Contact_Item;
		/**
		 * Full, unfiltered list; it is the source for filtering, selection counting and resetData.
		 */
		private ArrayList<Contact> Search_Item;

		private LayoutInflater mInflater = null;
		private Context mContext = null;

		private SessionData mSession = null;
		private String mSections;
		
		private Filter mFilter = new MyFilter();

		public InviteSMSAdapter(Context context, int textViewResourceId,
				ArrayList<Contact> items, String sections) {

			super(context, textViewResourceId, items);
			Contact_Item = items;
			// Both fields share one list at first, so checks made before any filtering change the
			// same objects in both.
			Search_Item = items;
			mSections = sections;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mContext = context;
			mSession = new SessionData(context);
		}

		@Override
		public Contact getItem(int i) {
			return Contact_Item.get(i);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they shift when a filter changes the shown list.
			return position;
		}

		@Override
		public int getCount() {
			return Contact_Item.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder viewHolder;

			if (v == null) {
				v = mInflater.inflate(R.layout.item_contact, null);
				viewHolder = new ViewHolder();

				viewHolder.iv_profile = (ImageView) v
						.findViewById(R.id.iv_profile);
				viewHolder.tv_name = (TextView) v.findViewById(R.id.tv_name);
				viewHolder.tv_number = (TextView) v
						.findViewById(R.id.tv_number);
				viewHolder.head = (TextView) v.findViewById(R.id.head);
				viewHolder.header = (LinearLayout) v.findViewById(R.id.header);
				viewHolder.ll_background = (LinearLayout) v
						.findViewById(R.id.ll_background);
				viewHolder.cb_check = (CheckBox) v.findViewById(R.id.cb_check);
				viewHolder.ib_plus = (ImageView) v.findViewById(R.id.ib_plus);
				v.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			Contact item = getItem(position);
			if (item != null) {

				// Row 0 is always drawn as the add-unlisted-colleague row: plus icon instead of
				// checkbox, a fixed header and a muted name colour.
				if(position==0)
				{
					viewHolder.cb_check.setVisibility(View.GONE);
					viewHolder.ib_plus.setVisibility(View.VISIBLE);
					viewHolder.header.setVisibility(View.VISIBLE);
					viewHolder.head.setText("연락처에 없는 동료");
					viewHolder.tv_name.setTextColor(Color.parseColor("#92b0bf"));
					
				}
				else if(position==1){
					viewHolder.cb_check.setVisibility(View.VISIBLE);
					viewHolder.ib_plus.setVisibility(View.GONE);
					viewHolder.header.setVisibility(View.VISIBLE);
					viewHolder.head.setText(Contact_Item.get(position).getSortKey());
					viewHolder.tv_name.setTextColor(Color.parseColor("#000000"));
				}
				else
				{
					// A header is shown only where the sort key changes; e.g. keys "+", "ㄱ", "ㄱ",
					// "ㄴ" give headers at rows 0, 1 and 3, since row 1 always gets one.
					if (Contact_Item.get(position - 1).getSortKey()
							.equals(Contact_Item.get(position).getSortKey())) {
						
						viewHolder.cb_check.setVisibility(View.VISIBLE);
						viewHolder.ib_plus.setVisibility(View.GONE);
						viewHolder.header.setVisibility(View.GONE);
						viewHolder.tv_name.setTextColor(Color.parseColor("#000000"));
					} else {
						
						viewHolder.cb_check.setVisibility(View.VISIBLE);
						viewHolder.ib_plus.setVisibility(View.GONE);
						viewHolder.header.setVisibility(View.VISIBLE);
						viewHolder.head.setText(Contact_Item.get(position).getSortKey());
						viewHolder.tv_name.setTextColor(Color.parseColor("#000000"));
					}
				}

				// Checkbox and background are reset on every bind because convertView may be a
				// recycled row that still shows another contact's state.
				viewHolder.cb_check.setChecked(Contact_Item.get(position)
						.isCheck());

				if (Contact_Item.get(position).isCheck()) {
					viewHolder.ll_background
							.setBackgroundResource(R.drawable.fellow_child_bg_p);
				} else {
					viewHolder.ll_background
							.setBackgroundResource(R.drawable.fellow_child_bg);
				}

				viewHolder.tv_name.setText(item.getName());

				// Formatting is for display only; the stored number is left unchanged.
				final String formattingNumber = PhoneNumberUtils.formatNumber(item.getNum());
				viewHolder.tv_number.setText(formattingNumber);
			}

			return v;
		}

		/**
		 * check_num is a position in the shown list; the toggled state is written to every
		 * full-list entry with the same id so that the filtered copies and the originals agree.
		 */
		public void ChildClick(int check_num) {

			// Below ten selections any toggle is allowed; at ten or more only unchecking is
			// allowed.
			if (getCheckingCounter() < 10) {

				Contact_Item.get(check_num).setCheck(
						!Contact_Item.get(check_num).isCheck());

				for (int i = 0; i < Search_Item.size(); i++) {
					if (Contact_Item.get(check_num).getId()
							.equals(Search_Item.get(i).getId())) {
						Search_Item.get(i).setCheck(
								Contact_Item.get(check_num).isCheck());
					}
				}
				notifyDataSetChanged();
			} else {

				// Adding an eleventh selection is refused with a toast, and the row is redrawn so
				// its checkbox shows unchecked again.
				if (!Contact_Item.get(check_num).isCheck()) {
					Toast.makeText(mContext, "10명까지 선택할 수 있습니다.", Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
				} else {
					Contact_Item.get(check_num).setCheck(false);
					for (int i = 0; i < Search_Item.size(); i++) {
						if (Contact_Item.get(check_num).getId()
								.equals(Search_Item.get(i).getId())) {
							Search_Item.get(i).setCheck(false);
						}
					}
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Counts over the full list, so checked contacts hidden by the current filter still count
		 * toward the limit.
		 */
		public int getCheckingCounter() {

			int counter = 0;
			for (int i = 0; i < Search_Item.size(); i++) {
				if (Search_Item.get(i).isCheck()) {
					counter++;
				}
			}
			return counter;
		}

		/**
		 * Drops the filter result and shows the full list again, including any check changes
		 * mirrored into it.
		 */
		public void resetData() {
			Contact_Item = Search_Item;
			notifyDataSetChanged();
		}

		@Override
		public int getPositionForSection(int section) {

			// Walks from the requested section back toward 0, so a letter with no matching name
			// jumps to the nearest earlier letter that has one; e.g. section 4 with no match tries
			// 3, then 2, and reaching 1 returns row 1.
			for (int i = section; i >= 0; i--) {
				for (int j = 1; j < getCount(); j++) {
					// Sections 0 and 1 map straight to rows 0 and 1; if the list has one row or
					// none, the inner loop never runs and the method returns 0.
					if (i == 0) {
						return 0;
					} else if (i == 1) {
						return 1;
					} else if (getItem(j).getName().length() > 0) {
						if (StringMatcher
								.match(String.valueOf(InviteSMSAdapter.this
										.getItem(j).getName().charAt(0)),
										String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Each character of mSections becomes one index label, in order.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++) {
				sections[i] = String.valueOf(mSections.charAt(i));
			}
			return sections;
		}
		
		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new MyFilter();
			}
			return mFilter;
		}

		// 부분값이 포함되어 있는 데이터 값을 추출하는 함수
		private class MyFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<Contact> ContactDataList = new ArrayList<Contact>();
				ArrayList<Contact> matchDataList = new ArrayList<Contact>();
				int counter = 0;
				// constraint에 포함되어 있는 데이터를 갖고 있는 새로운 list를 생성
				
				 // 입력번호 직접입력을 위한 초기화				
				Contact fst_contact = new Contact();
				// This synthetic entry is always row 0 of a filter result, whatever the
				// constraint, so the direct-entry row stays available while searching.
				fst_contact.setId("1st_id");
				fst_contact.setContactId("1st_cid");
				fst_contact.setNum("");
				fst_contact.setName("휴대폰번호 직접입력 초대");
				fst_contact.setSortKey("+");
				fst_contact.setCheck(false);
				ContactDataList.add(fst_contact);
				
				// A contact matches if SoundSearcher accepts its name for the constraint or its
				// number contains the constraint as text.
				for (Contact f : Search_Item) {

					if (SoundSearcher.matchString(f.getName(),
							constraint.toString())
							|| f.getNum().contains(constraint.toString())) {
						// Entries carrying the synthetic id are skipped so row 0 is not repeated.
						if(!f.getId().equals("1st_id")){
							matchDataList.add(f);
							// Matches are added as new Contact objects, so check changes on the
							// shown list reach the full list only through ChildClick's id loop.
							Contact matchData = new Contact();
						
							// 검색된 데이터가 있는 경우
							if (matchDataList.size() > 0) {
								// 해당 조건의 검색된 content의 사이즈
								counter = matchDataList.size();
								matchData.setId(f.getId());
								matchData.setContactId(f.getContactId());
								matchData.setName(f.getName());
								matchData.setNum(f.getNum());
								matchData.setCheck(f.isCheck());
								matchData.setSortKey(f.getSortKey());
								ContactDataList.add(matchData);
							}
						}
					}
				}
				results.values = ContactDataList;
				// count is the number of matches, leaving out the synthetic first row that values
				// includes.
				results.count = counter;
				
				return results;
			}
			
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Filter를 거친 contentDataList를 반환
				Contact_Item = (ArrayList<Contact>) results.values;
				// The assignment to Contact_Item just above is what changes the rows shown; this
				// call redraws them.
				notifyDataSetChanged();
			}
		}

		/** ViewHolder **/
		class ViewHolder {
			ImageView iv_profile;
			TextView tv_name;
			TextView tv_number;
			TextView head;
			LinearLayout header;
			LinearLayout ll_background;
			CheckBox cb_check;
			ImageView ib_plus;
		}
	}
