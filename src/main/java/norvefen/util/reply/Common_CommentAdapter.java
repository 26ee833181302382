/*
 * Binds a list of comments to list-view rows, one row per comment, showing the author's profile
 * picture, name with position, a date string from DateUtil and the HTML-rendered text. Rows are
 * recycled through a holder stored in each view's tag, and tapping a picture opens a dialog
 * activity for that author's ID. Entries are read from the constructor's list by position.
 */
package norvefen.util.reply;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norvefen.fellow.FellowDialogActivity;
import norvefen.util.DateUtil;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;

import net.norvefen.nffice.R;

/**
 * 댓글 목록 어댑터 클래스
 */
public class Common_CommentAdapter extends ArrayAdapter<Common_CommentData> {
    private Context mContext;

    private ArrayList<Common_CommentData> items;

    /**
     * 생성자
     * @param context 컨텍스트
     * @param textViewResourceId 레이아웃 ID
     * @param items 아이템 리스트
     */
    public Common_CommentAdapter(Context context, int textViewResourceId, ArrayList<Common_CommentData> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A new row is inflated and its child views looked up once; a recycled row reuses the
        // holder saved in its tag, so findViewById runs only at inflation.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_common_comment, null);
            holder = new ViewHolder();
            holder.iv_commentlist_profile = (ImageView) v.findViewById(R.id.iv_commentlist_profile);
            holder.tv_commentlist_name = (TextView) v.findViewById(R.id.tv_commentlist_name);
            holder.tv_commentlist_wdate = (TextView) v.findViewById(R.id.tv_commentlist_wdate);
            holder.tv_commentlist_content = (TextView) v.findViewById(R.id.tv_commentlist_content);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.iv_commentlist_profile.setScaleType(ImageView.ScaleType.FIT_XY);
        String url = StringUtil.setProfilelUrl(mContext, items.get(position).getUserID());
        ImageUtil.setProfileImage(mContext, url, holder.iv_commentlist_profile, items.get(position).getUserID());
        
        final String uID = items.get(position).getUserID();
        // The listener is replaced on every bind, so a recycled row opens the profile of the
        // comment it shows now; the ID travels as the "id" extra.
        holder.iv_commentlist_profile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, FellowDialogActivity.class);
				intent.putExtra("id", uID);
				mContext.startActivity(intent);
			}
		});

        // Name and position are joined with one space, e.g. "Jun" and "Lead" give "Jun Lead".
        holder.tv_commentlist_name.setText(items.get(position).getUserName() + " " + items.get(position).getPosition());

       
		// The time string must parse as a long; if it does not, the exception is only logged and
		// the date text is not set for this bind.
		try {
			String standardTime = DateUtil.dateComparison(Long.parseLong(items.get(position).getTime()));
			holder.tv_commentlist_wdate.setText(standardTime);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
        // Newlines become <br /> before HTML parsing because the parser treats a raw newline as
        // plain whitespace; with this step "a\nb" shows on two lines.
        holder.tv_commentlist_content.setText(Html.fromHtml(items.get(position).getContent().replace("\n", "<br />")));
        return v;
    }

    /**
     * Caches one row's child views; created once per inflated row and attached to it as its tag.
     */
    class ViewHolder {
        ImageView iv_commentlist_profile;
        TextView tv_commentlist_name;
        TextView tv_commentlist_wdate;
        TextView tv_commentlist_content;

    }

}
