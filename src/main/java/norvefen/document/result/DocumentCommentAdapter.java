/*
 * Feeds a ListView with comment rows built from DocumentCommentData, each showing a profile image,
 * a relative date, the name with position, and the content text. The adapter keeps the caller's
 * list object itself, so addItemt appends to that same list; both addItemt and setInfoList refresh
 * the view. Tapping a row's profile image opens FellowDialogActivity for that comment's user.
 */
package norvefen.document.result;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norvefen.fellow.FellowDialogActivity;
import norvefen.util.DateUtil;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;

import net.norvefen.nffice.R;

public class DocumentCommentAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	private ArrayList<DocumentCommentData> infoList = null;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	private ViewHolder viewHolder = null;
	private Context mContext;

	static class ViewHolder{
		ImageView img;
		TextView date;
		TextView name;
		TextView content;
	}

	public DocumentCommentAdapter(Context c, ArrayList<DocumentCommentData> arrayList){
		mContext = c;
		inflater = LayoutInflater.from(c);
		this.infoList = arrayList;
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs are not tied to a particular comment and change
		// when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Child views are looked up and cached in the tag only for a newly inflated row; a
		// recycled row reuses its cached holder instead of calling findViewById again.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.row_document_comment, null);
			viewHolder.img = (ImageView) v.findViewById(R.id.iv_commentlist_profile);
			viewHolder.date = (TextView) v.findViewById(R.id.tv_commentlist_wdate);
			viewHolder.name = (TextView) v.findViewById(R.id.tv_commentlist_name);
			viewHolder.content = (TextView) v.findViewById(R.id.tv_commentlist_content);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// A ParseException from the comment time is printed and the rest of the row is still
		// bound.
		try{
			viewHolder.date.setText(DateUtil.dateComparison(infoList.get(position).time));
		}catch (ParseException e) {e.printStackTrace();}

		String uri = StringUtil.setProfilelUrl(mContext, infoList.get(position).getUserID());
		ImageUtil.setProfileImage(mContext, uri, viewHolder.img, infoList.get(position).getUserID());
		// The listener is set on every bind rather than once per view, so a recycled row opens the
		// profile of its current item, not the one it first showed.
		final String uID = infoList.get(position).getUserID();
		viewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FellowDialogActivity.class);
				intent.putExtra("id", uID);
				mContext.startActivity(intent);
			}
		});

		viewHolder.name.setText(infoList.get(position).getUserName()+" "+infoList.get(position).getUserPosition());
		viewHolder.content.setText(infoList.get(position).getContent());

		return v;
	}

	public ArrayList<DocumentCommentData> getInfoList() {
		return infoList;
	}

	public void setInfoList(ArrayList<DocumentCommentData> infoList) {
		this.infoList = infoList;
		notifyDataSetChanged();
	}
	
	public void addItemt(DocumentCommentData data){
		infoList.add(data);
		notifyDataSetChanged();
	}

}
