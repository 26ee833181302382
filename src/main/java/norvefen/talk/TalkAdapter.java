/*
 * Binds each talk post in the shared list to a recycled row view and wires that row's taps to
 * navigation, likes, file downloads and an edit/delete menu. getView reads the session values into
 * fields first, then setTalkBox fills the row section by section through the cached ViewHolder.
 * Click listeners read those fields and the list only when they fire, so they see the latest
 * session values and list contents. Likes, the member list and opening a post are passed to the
 * two callbacks. Deletion runs through TalkAsyncPro, and downloads go to HttpDownUtil with a
 * request built from the session values.
 */
package norvefen.talk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import norvefen.common.KeyValue;
import norvefen.common.ReferFellow;
import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.fellow.FellowDialogActivity;
import norvefen.main.PageChange;
import norvefen.talk.talkpager.TalkImagePagerAdapter;
import norvefen.talk.talkpager.TalkPagerContainer;
import norvefen.util.DateUtil;
import norvefen.util.DialogUtil;
import norvefen.util.EllipsizingTextView;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;
import norvefen.util.download.HttpDownUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.norvefen.nffice.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "ResourceAsColor", "InflateParams" })
class TalkAdapter extends ArrayAdapter<TalkData> {

	// Created once from the constructor's context and reused for every new row.
	private LayoutInflater mInflater = null;
	// The same list handed to the superclass, so the adapter's count and these lookups by position
	// read one shared collection.
	private ArrayList<TalkData> items;
	private Context mContext;
	private SessionData mSession;
	private PageChange mCallback;

	// Session values refreshed by getMyData on every getView, so they always reflect the session
	// as of the last bound row.
	private String token;
	private String mMyID;
	private String mCompanyID;
	private String companyHttp;
	// Rebuilt from scratch on each download choice in file_dialog.
	private ArrayList<NameValuePair> nameValuePairs;
	// Holds the edit/delete menu so its item listener can dismiss it after the dialog has been
	// created.
	private Dialog mDailog;

	private TalkCallback mTalkCallback;
	
	// The session wrapper is built once here, but its values are read on each bind rather than
	// cached at construction.
	public TalkAdapter(Context context, int textViewResourceId, ArrayList<TalkData> items, PageChange callback, TalkCallback TalkCallback) {
		super(context, textViewResourceId, items);
		this.items = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mCallback = callback;
		mTalkCallback = TalkCallback;
		mSession = new SessionData(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a recycled row that already carries its ViewHolder tag from an
		// earlier inflate.
		View v = convertView;
		if (v == null) {
			// The row is inflated without a parent, so its root layout params are not applied at
			// this point.
			v = mInflater.inflate(R.layout.item_talk, null);

			ViewHolder ViewHolder = new ViewHolder();

			ViewHolder.iv_profile = (ImageView) v.findViewById(R.id.iv_profile);
			ViewHolder.iv_lock = (ImageView) v.findViewById(R.id.iv_lock);
			ViewHolder.tv_name = (TextView)v.findViewById(R.id.tv_name);
			ViewHolder.tv_permission = (TextView)v.findViewById(R.id.tv_permission);
			ViewHolder.tv_wdate = (TextView)v.findViewById(R.id.tv_wdate);

			ViewHolder.tv_content = (EllipsizingTextView) v.findViewById(R.id.tv_content);

			ViewHolder.tv_like = (TextView)v.findViewById(R.id.tv_like);
			ViewHolder.tv_cheked = (TextView)v.findViewById(R.id.tv_cheked);
			ViewHolder.tv_re = (TextView)v.findViewById(R.id.tv_re);

			ViewHolder.iv_like = (ImageView)v.findViewById(R.id.iv_like);
			ViewHolder.iv_re = (ImageView)v.findViewById(R.id.iv_re);

			ViewHolder.ll_like = (LinearLayout)v.findViewById(R.id.ll_like);
			ViewHolder.ll_re = (LinearLayout)v.findViewById(R.id.ll_re);
			ViewHolder.ll_item1 = (LinearLayout)v.findViewById(R.id.ll_item1);
			ViewHolder.ll_file = (LinearLayout)v.findViewById(R.id.ll_file);
			ViewHolder.ll_parent = (LinearLayout)v.findViewById(R.id.ll_parent);

			ViewHolder.fl_item2 = (FrameLayout)v.findViewById(R.id.fl_item2);
			ViewHolder.mContainer = (TalkPagerContainer)v.findViewById(R.id.pager_container);

			// Every set* method relies on this tag, so each row must go through this branch once
			// before it is bound.
			v.setTag(ViewHolder);
		}else {
			ViewHolder tag = (ViewHolder)v.getTag();
		}

		if (items != null) {
			// Must run before setTalkBox, because the long-press and download listeners use mMyID,
			// token, mCompanyID and companyHttp.
			getMyData();
			setTalkBox(v, position);
		}
		return v;
	}

	public void getMyData() {
		token = mSession.getToken();
		mMyID = mSession.getClientID();
		mCompanyID = mSession.getCompanyID();
		companyHttp = mSession.getCompanyHttp();
	}	

	// Each section resets its own visibility, text and listeners, because a recycled row still
	// holds the state of the post it showed before.
	public void setTalkBox(View v, int position) {
		setProfile(v, position);
		setName(v, position);
		setScope(v, position);
		setDate(v, position);
		setContents(v, position);
		setLike(v, position);
		setComment(v, position);
		setAttach(v, position);
	}

	public void setProfile(View v , final int position) {
		// The same user ID both builds the image URL and is passed to ImageUtil, and a tap opens
		// FellowDialogActivity with that ID under the "id" extra.
		String url = StringUtil.setProfilelUrl(mContext, items.get(position).getUserID());
		ImageUtil.setProfileImage(mContext, url, ((ViewHolder)v.getTag()).iv_profile, items.get(position).getUserID());
		((ViewHolder)v.getTag()).iv_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, FellowDialogActivity.class);
				i.putExtra("id", items.get(position).getUserID());
				mContext.startActivity(i);
			}
		});
	}

	public void setName(View v, int position) {
		((ViewHolder)v.getTag()).tv_name.setText(items.get(position).getUserName() + " " + 
				items.get(position).getPosition());
	}

	// The permission line summarises who can see the post. Scope "0" shows a fixed whole-group
	// label with an open lock. Any other scope lists departments first and then users, capped at
	// three names plus a "+N" overflow, with a closed lock.
	public void setScope(View v, final int position) {
		List<String> Users_Data = null;
		List<String> DepartmentName_Data = null;

		// An empty users or departments string leaves its list null, and which of the two lists is
		// null selects the display branch below.
		if (!items.get(position).getUsers().equals("")) {
			ArrayList<String> user_list = new ArrayList<String>();
			Users_Data = TalkUtil.convert_List(items.get(position).getUsers());
		}

		if (!items.get(position).getDepartments().equals("")) {
			ArrayList<String> department_list = new ArrayList<String>();
			DepartmentName_Data=TalkUtil.convert_List(items.get(position).getDepartments());
		}

		if (items.get(position).getScope().equals("0")) {
			String departmentName = "그룹전체"; 

			((ViewHolder)v.getTag()).tv_permission.setText(departmentName);
			((ViewHolder)v.getTag()).iv_lock.setBackgroundResource(R.drawable.talkbox_lock_open);
		}else {			
			// Users only. For example, 5 users show the first three names followed by " +2". Three
			// or fewer users are joined with ", ", and the first element starts the string.
			if (DepartmentName_Data == null && Users_Data != null) {
				String scope_name = null;
				if (Users_Data.size() > 3) {
					int num = Users_Data.size()-3;
					String name1 = ReferFellow.name_Position_Chat(mContext, Users_Data.get(0));
					String name2 = ReferFellow.name_Position_Chat(mContext, Users_Data.get(1));
					String name3 = ReferFellow.name_Position_Chat(mContext, Users_Data.get(2));

					scope_name = name1+", "+name2+", "+name3+" +"+num;
				} else {
					for(int i=0 ; i <Users_Data.size() ; i++) {
						if (i>0) {
							scope_name+=", "+ReferFellow.name_Position_Chat(mContext, Users_Data.get(i));
						} else if (i==0) {
							scope_name=ReferFellow.name_Position_Chat(mContext, Users_Data.get(i));
						}					
					}
				}

				((ViewHolder)v.getTag()).tv_permission.setText(scope_name);
				((ViewHolder)v.getTag()).iv_lock.setBackgroundResource(R.drawable.talkbox_lock);
			}else if (DepartmentName_Data != null && Users_Data == null) {
				// Departments only, using the same three-name cap as users but showing the raw
				// department names.
				String departmentName = null; 
				if (DepartmentName_Data.size()  > 3) {
					int num = DepartmentName_Data.size()-3;
					String name1 = DepartmentName_Data.get(0);
					String name2 = DepartmentName_Data.get(1);
					String name3 = DepartmentName_Data.get(2);

					departmentName = name1+", "+name2+", "+name3+" +"+num;
				} else {
					for(int i=0 ; i <DepartmentName_Data.size() ; i++) {
						if (i>0) {
							departmentName+=", "+DepartmentName_Data.get(i);
						} else if (i==0) {
							departmentName=DepartmentName_Data.get(i);
						}
					}
				}

				((ViewHolder)v.getTag()).tv_permission.setText(departmentName);
				((ViewHolder)v.getTag()).iv_lock.setBackgroundResource(R.drawable.talkbox_lock);
			}else if (DepartmentName_Data != null && Users_Data != null) {
				String departmentName = null; 
				String scope_name = null;


				// Both lists are present. For example, 1 department and 2 users give "D1, U1, U2".
				// Beyond three names the switch fills three slots with departments first.
				if (DepartmentName_Data.size()+Users_Data.size() <= 3) {
					for(int i=0 ; i <DepartmentName_Data.size() ; i++) {
						if (i>0) {
							departmentName+=", "+DepartmentName_Data.get(i);
						} else if (i==0) {
							departmentName=DepartmentName_Data.get(i);
						}
					}
					for(int i=0 ; i <Users_Data.size() ; i++) {
						if (i>0) {
							scope_name+=", "+ReferFellow.name_Position_Chat(mContext, Users_Data.get(i));
						} else if (i==0) {
							scope_name=ReferFellow.name_Position_Chat(mContext, Users_Data.get(i));
						}
					}
					((ViewHolder)v.getTag()).tv_permission.setText(departmentName+", "+scope_name);
					((ViewHolder)v.getTag()).iv_lock.setBackgroundResource(R.drawable.talkbox_lock);
				} else {
					// For example, 1 department and 4 users fall under case 1: D1, U1, U2 and "
					// +2", because 1+4-3 = 2. Two departments take two slots, and three or more
					// fill all three.
					switch (DepartmentName_Data.size()) {
					case 1:
						int num_1 = DepartmentName_Data.size()+Users_Data.size()-3;	
						String name1_1 = DepartmentName_Data.get(0);
						String name2_1 = ReferFellow.name_Position_Chat(mContext, Users_Data.get(0));
						String name3_1 = ReferFellow.name_Position_Chat(mContext, Users_Data.get(1));

						departmentName = name1_1+", "+name2_1+", "+name3_1+" +"+num_1;
						break;
					case 2:
						int num_2 = DepartmentName_Data.size()+Users_Data.size()-3;	
						String name1_2 = DepartmentName_Data.get(0);
						String name2_2 = DepartmentName_Data.get(1);
						String name3_2 = ReferFellow.name_Position_Chat(mContext, Users_Data.get(0));

						departmentName = name1_2+", "+name2_2+", "+name3_2+" +"+num_2;
						break;
					default:
						int num_3 = DepartmentName_Data.size()+Users_Data.size()-3;	
						String name1_3 = DepartmentName_Data.get(0);
						String name2_3 = DepartmentName_Data.get(1);
						String name3_3 = DepartmentName_Data.get(2);

						departmentName = name1_3+", "+name2_3+", "+name3_3+" +"+num_3;
						break;
					}
					((ViewHolder)v.getTag()).tv_permission.setText(departmentName);
					((ViewHolder)v.getTag()).iv_lock.setBackgroundResource(R.drawable.talkbox_lock);
				}
			}
		}
		((ViewHolder)v.getTag()).tv_permission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only scope "1" sends mode 1 to the callback. Every other scope value sends 0.
				if (items.get(position).getScope().equals("1")) {
					mTalkCallback.setIdList(1,position);
				}else {
					mTalkCallback.setIdList(0,position);
				}
			}
		});
	}


	public void setDate(View v, int position) {
		try {
			// RegTime is parsed as a long for both the display text and the "new" badge.
			String RegTime = DateUtil.dateComparison(Long.parseLong(items.get(position).getRegTime()));
			((ViewHolder)v.getTag()).tv_wdate.setText(RegTime);

			long lRegTime = Long.valueOf(items.get(position).getRegTime());
			boolean newDate = DateUtil.isNewDate(lRegTime);

			if (newDate) {
				((ViewHolder)v.getTag()).tv_cheked.setVisibility(View.VISIBLE);	
			} else {
				((ViewHolder)v.getTag()).tv_cheked.setVisibility(View.GONE);	
			}
		} catch (NumberFormatException e) {
			// Both parse errors are only printed, and the date text and badge keep whatever the
			// row showed before.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// Hides the image pager first, so a recycled row shows it only when this post has image names.
	public void setContents(View v , final int position) {
		((ViewHolder)v.getTag()).fl_item2.setVisibility(View.GONE);
		((ViewHolder)v.getTag()).mContainer.setVisibility(View.GONE);

		List<String> list = new ArrayList<String>();

		if (!items.get(position).getImageNames().equals("")) {
			list = TalkUtil.convert_List(items.get(position).getImageNames());
		}

		String str_Content = items.get(position).getContent();
		// Image tags are replaced before the content is rendered as HTML.
		str_Content = StringUtil.repalceImagTag(str_Content);

		if (list.size() != 0) {
			ViewPager pager = ((ViewHolder)v.getTag()).mContainer.getViewPager();
			((ViewHolder)v.getTag()).fl_item2.setVisibility(View.VISIBLE);
			((ViewHolder)v.getTag()).mContainer.setVisibility(View.VISIBLE);

			// A new pager adapter is created on each bind with this post's images and talk ID. Up
			// to two offscreen pages are kept, pages are 20 px apart, and unclipped children let
			// pages draw beyond the pager's bounds.
			TalkImagePagerAdapter adapter = new TalkImagePagerAdapter(list, mContext, items.get(position).getTalkID(), mCallback);
			pager.setAdapter(adapter);
			pager.setOffscreenPageLimit(2);
			pager.setPageMargin(20);
			pager.setClipChildren(false);

		}

		((ViewHolder)v.getTag()).tv_content.setText(Html.fromHtml(str_Content));
		((ViewHolder)v.getTag()).tv_content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the text or the row body opens the detail view in "select_item" mode.
				mCallback.talkboxDetailView(items, position, "select_item", items.get(position).getUserID());

			}
		});
		
		((ViewHolder)v.getTag()).ll_parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCallback.talkboxDetailView(items, position, "select_item", items.get(position).getUserID());
			}
		});
		

		((ViewHolder)v.getTag()).tv_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only the author's own posts open the edit/delete menu. Returning true consumes
				// the long press either way, so no click follows it.
				if (items.get(position).getUserID().equals(mMyID)) {
					list_dailog(position);
				}
				return true;
			}	
		});
		
		((ViewHolder)v.getTag()).ll_parent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (items.get(position).getUserID().equals(mMyID)) {
					list_dailog(position);
				}
				return true;
			}	
		});
	}

	@SuppressLint("ResourceAsColor") 
	public void setLike(View v, int position) {
		// An empty like count shows the default label. Otherwise the count is shown as "+N", for
		// example "+3".
		if (items.get(position).getLike().equals("")) {
			((ViewHolder)v.getTag()).tv_like.setText("좋아요");
		}else {
			((ViewHolder)v.getTag()).tv_like.setText("+"+items.get(position).getLike());
		}

		// Only the exact string "true" selects the pressed icon and colour.
		if (items.get(position).getLiked().equals("true")) {
			((ViewHolder)v.getTag()).iv_like.setBackgroundResource(R.drawable.ic_talkbox_like_p);
			((ViewHolder)v.getTag()).tv_like.setTextColor(mContext.getResources().getColor(R.color.talklike_p));
		}else {
			((ViewHolder)v.getTag()).iv_like.setBackgroundResource(R.drawable.ic_talkbox_like);
			((ViewHolder)v.getTag()).tv_like.setTextColor(mContext.getResources().getColor(R.color.talklike));
		}

		((ViewHolder)v.getTag()).ll_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Authors get a toast instead of a like, so pushLike is only called for other
				// users' posts.
				if (items.get(position).getUserID().equals(mMyID)) {
					Toast toast = Toast.makeText(mContext, "자신의 글에 좋아요를 누를 수 없습니다.", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					mTalkCallback.pushLike(position);
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor") 
	public void setComment(View v, int position) {
		// Uses the same rules as setLike: the default label when the count is empty, otherwise
		// "+N", and a pressed style when the flag equals "true".
		if (items.get(position).getComment().equals("")) {
			((ViewHolder)v.getTag()).tv_re.setText("댓글");
		}else {
			((ViewHolder)v.getTag()).tv_re.setText("+"+items.get(position).getComment());	
		}

		if (items.get(position).getCommented().equals("true")) {
			((ViewHolder)v.getTag()).iv_re.setBackgroundResource(R.drawable.ic_talkbox_re_p);
			((ViewHolder)v.getTag()).tv_re.setTextColor(mContext.getResources().getColor(R.color.comment_p));
		}else {
			((ViewHolder)v.getTag()).iv_re.setBackgroundResource(R.drawable.ic_talkbox_re);
			((ViewHolder)v.getTag()).tv_re.setTextColor(mContext.getResources().getColor(R.color.comment));
		}

		((ViewHolder)v.getTag()).ll_re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the detail view in "select_re" mode rather than "select_item".
				mCallback.talkboxDetailView(items, position, "select_re", items.get(position).getUserID());
			}
		});
	}

	public void setAttach(View v , final int position) {
		List<String> AttachName_Data = null;

		// An empty attachment string leaves the list null, which hides the file area.
		if (!items.get(position).getAttachName().equals("")) {
			ArrayList<String> file_list = new ArrayList<String>();
			AttachName_Data = TalkUtil.convert_List(items.get(position).getAttachName());
		}

		// A final copy lets the click listener reach the list chosen for this bind.
		final List<String> Temp = AttachName_Data;

		if (AttachName_Data != null) {
			((ViewHolder)v.getTag()).ll_file.setVisibility(View.VISIBLE);
			((ViewHolder)v.getTag()).ll_file.removeAllViews();

			for (int i = 0; i < AttachName_Data.size(); i++) {
				TextView tv = new TextView(mContext);
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				param1.setMargins(12, 0, 0, 4);
				param1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				tv.setTextSize(12);
				tv.setSingleLine(true); 
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setLayoutParams(param1);
				// Each name is underlined and indented with two non-breaking spaces, beside a file
				// arrow icon.
				tv.setText(Html.fromHtml("&nbsp;&nbsp;<u>"+AttachName_Data.get(i)+"</u>"));
				tv.setTextColor(Color.parseColor("#707070"));
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.file_arrow, 0, 0, 0);
				((ViewHolder)v.getTag()).ll_file.addView(tv);
			}

		}else {
			((ViewHolder)v.getTag()).ll_file.setVisibility(View.GONE);
		}

		((ViewHolder)v.getTag()).ll_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				file_dialog(Temp, items.get(position).getTalkID());
			}
		});
	}

	public void file_dialog(List<String> AttachName_Data, final String talkID) {
		// This local array shadows the items field, so inside the choice listener
		// items[whichButton] is the chosen file name.
		final String[] items = new String[AttachName_Data.size()];

		for(int i = 0; i < AttachName_Data.size(); i++) {
			items[i] = AttachName_Data.get(i);
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle("첨부파일 다운로드");
		// The first entry is pre-checked, and choosing any entry starts that file's download right
		// away and closes the dialog.
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			// 각각의 항목이 선택될 때마다 호출됨			
			public void onClick(DialogInterface dialog, int whichButton){

				nameValuePairs = new ArrayList<>();
				nameValuePairs.add(new BasicNameValuePair("cID", mCompanyID));
				nameValuePairs.add(new BasicNameValuePair("token", token));
				nameValuePairs.add(new BasicNameValuePair("talkID", talkID));
				nameValuePairs.add(new BasicNameValuePair("fileName", items[whichButton]));		 

				// The download URL is the session's companyHttp followed by NetData.GET_ATTACH,
				// and the four pairs are sent with it.
				String mURL = companyHttp + NetData.GET_ATTACH; 
				HttpDownUtil.Download_Dialog(mContext, items[whichButton], mURL, nameValuePairs);	
				dialog.dismiss();
			}
		});
		ab.show();	
	}

	// The three menu rows are matched by list position in the listener below: 0 edits, 1 asks to
	// delete, 2 cancels.
	public void list_dailog(final int lv_position) {
		ArrayList<KeyValue> list = new ArrayList<KeyValue>();
		list.add(new KeyValue("0", "토크수정"));
		list.add(new KeyValue("1", "토크삭제"));
		list.add(new KeyValue("2", "취소"));

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				switch (arg2) {
				case 0:
					// Edit passes the whole list, mode "mody" and the row position to
					// TalkWriteActivity.
					Intent i = new Intent(mContext, TalkWriteActivity.class);
					i.putExtra("TalkData", items);
					i.putExtra("mode", "mody");
					i.putExtra("talkPosition", lv_position);
					mContext.startActivity(i);
					mDailog.dismiss();
					break;

				case 1:
					// The confirmation dialog opens before the menu is dismissed, and it stays
					// open on its own.
					ans_Dialog(lv_position);
					mDailog.dismiss();
					break;

				case 2:
					mDailog.dismiss();
					break;
				}
			}
		};

		// The listener above runs only after this assignment, so mDailog already refers to this
		// dialog when an item is picked.
		mDailog = DialogUtil.listDailog(mContext, list, listener, "토크박스");
	}

	public void ans_Dialog(final int lv_position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("토크박스 삭제");
		builder.setMessage("선택한 토크를 삭제하시겠습니까?");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming starts TalkAsyncPro with the DELETE_TALK action and the position,
				// passing the shared list and the callback.
				new TalkAsyncPro(mContext,true,items,mTalkCallback).execute(TalkData.DELETE_TALK,lv_position);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	// Caches one row's child views so they are looked up only when the row is first inflated.
	class ViewHolder {
		ImageView iv_profile;
		ImageView iv_lock;
		TextView tv_name;
		TextView tv_wdate;
		TextView tv_cheked;
		TextView tv_permission;

		EllipsizingTextView tv_content;

		TextView tv_like;
		TextView tv_re;
		ImageView iv_like;
		ImageView iv_re;

		LinearLayout ll_like;
		LinearLayout ll_re;
		LinearLayout ll_item1;
		LinearLayout ll_file;
		LinearLayout ll_parent;

		FrameLayout fl_item2;	
		TalkPagerContainer mContainer;
	}	
}
