/*
 * Binds notice rows to a list. getView inflates item_notice only for a new row and caches its
 * child views in a ViewHolder tag. On every bind it reloads session values, then fills the new
 * badge, subject and comment parts for the row's position. Taps on either subject area or on the
 * comment area call PageChange.noticeDetailView with the whole list and the position, tagged
 * "select_item" or "select_re".
 */
package norvefen.annonce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvefen.data.SessionData;
import norvefen.main.PageChange;
import norvefen.util.DateUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

@SuppressLint("ResourceAsColor") 
class AnnonceAdapter extends ArrayAdapter<AnnonceData> {
	
	/**
	 * Every setter below indexes this list directly by the adapter position.
	 */
	private ArrayList<AnnonceData> items;
	private LayoutInflater mInflater = null;
	private Context mContext;
	
	private String token, mMyID, mCompanyID, companyHttp, companyURL;
	private SessionData mSession;
	
	private PageChange mPCallback;
	private AnnonceCallback mAnnonceCallback;
	
	public AnnonceAdapter(Context context, int textViewResourceId,	ArrayList<AnnonceData> items, PageChange mPageChange, AnnonceCallback mAnnonceCallback) {	
		super(context, textViewResourceId, items); 
		
		this.items = items;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		
		this.mAnnonceCallback = mAnnonceCallback; 
		mPCallback = mPageChange;
		mSession = new SessionData(mContext);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A recycled convertView already carries its ViewHolder tag, so only new rows are inflated
		// and looked up.
		View view = convertView;

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_notice, null);
		
			ViewHolder holder = new ViewHolder();

			holder.tv_notice_subject = (TextView)view.findViewById(R.id.tv_notice_subject);
			holder.tv_notice_comment = (TextView)view.findViewById(R.id.tv_notice_comment);
			holder.iv_notice_comment = (ImageView)view.findViewById(R.id.iv_notice_comment);
			holder.rl_notice_comment = (RelativeLayout)view.findViewById(R.id.rl_notice_comment);
			holder.ll_notice_item1 = (LinearLayout)view.findViewById(R.id.ll_notice_item1);		
			holder.ll_notice_item2 = (LinearLayout)view.findViewById(R.id.ll_notice_item2);
			holder.tv_cheked = (TextView)view.findViewById(R.id.tv_cheked);
			view.setTag(holder);

		} else {
			ViewHolder holder = (ViewHolder) view.getTag();
		}

		// Each setter sets both branches (visible or gone, both colours, fresh listeners), which
		// keeps a recycled row from showing the previous row's state.
		if (items != null) {
			getMyData();
			setAnnonce(view, position);
		}

		return view;
	}

	class ViewHolder { 
		TextView tv_notice_subject;
		TextView tv_notice_comment;
		ImageView iv_notice_comment;
		RelativeLayout rl_notice_comment;
		LinearLayout ll_notice_item1, ll_notice_item2;
		TextView tv_cheked;
	} 
	
	/**
	 * Reads token, client ID, company ID and company HTTP value from the session again on each
	 * bind.
	 */
	public void getMyData() {
		token = mSession.getToken();
		mMyID = mSession.getClientID();
		mCompanyID = mSession.getCompanyID();		
		companyHttp = mSession.getCompanyHttp();
	}
	
	public void setAnnonce(View view, int position) {
		setDate(view, position);
		
		setSubject(view, position);

		setComment(view, position);		
	}
	
	//날짜계산함수로 신규 판별
	public void setDate(View view, int position) {
		// getRegTime must be a numeric string; otherwise Long.valueOf throws and the row fails to
		// bind.
		long time = Long.valueOf(items.get(position).getRegTime());
		
		if(DateUtil.isNewDate(time)) {
			((ViewHolder)view.getTag()).tv_cheked.setVisibility(View.VISIBLE);
		}
		else {
			((ViewHolder)view.getTag()).tv_cheked.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The subject is rendered as HTML. Both item areas open the same detail view, and their
	 * listeners capture this position and are replaced on each bind.
	 */
	public void setSubject(View view, final int position) {
		((ViewHolder)view.getTag()).tv_notice_subject.setText(Html.fromHtml(items.get(position).getSubject()));

		((ViewHolder)view.getTag()).ll_notice_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPCallback.noticeDetailView(items, position, "select_item");
			}
		});	
		 
		((ViewHolder)view.getTag()).ll_notice_item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPCallback.noticeDetailView(items, position, "select_item");
			}
		});
	}
	
	@SuppressLint("ResourceAsColor")
	public void setComment(View view, final int position) {
		// getComment must not be null, since equals is called on it. An empty string shows the
		// Korean "comment" label, and anything else is prefixed with "+".
		if(!items.get(position).getComment().equals("")) 
			((ViewHolder)view.getTag()).tv_notice_comment.setText("+" + items.get(position).getComment());
		else
			((ViewHolder)view.getTag()).tv_notice_comment.setText("댓글");
		
		// getCommented is matched against the literal "true" to pick the highlighted icon and
		// colour.
		if(items.get(position).getCommented().equals("true")) {
			((ViewHolder)view.getTag()).iv_notice_comment.setBackgroundResource(R.drawable.ic_talkbox_re_p);
			((ViewHolder)view.getTag()).tv_notice_comment.setTextColor(mContext.getResources().getColor(R.color.comment_p));
		}
		else {
			((ViewHolder)view.getTag()).iv_notice_comment.setBackgroundResource(R.drawable.ic_talkbox_re);
			((ViewHolder)view.getTag()).tv_notice_comment.setTextColor(mContext.getResources().getColor(R.color.comment));
		}
		
		((ViewHolder)view.getTag()).rl_notice_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPCallback.noticeDetailView(items, position, "select_re");
			}
		});
	}
}
