/*
 * Shows one talk post in detail, with its author, audience, date, HTML body, images, attachments,
 * likes and comments. It lets the user like the post, page through, write, edit and delete
 * comments, and edit or delete the post. The post list and index come in the fragment arguments.
 * Server work runs in TalkAsyncPro and Common_CommentAsyncPro, which are given this fragment as
 * their TalkDetailCallback. Each result is stored in mUpdateTalkList or mCommentList, and
 * setValue then redraws every section from items and that map. TalkHandler delays the first load,
 * the list resize and the scrolling, and every change to items is pushed to the list screen
 * through notifyDataChange.
 */
package norvefen.talk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.common.KeyValue;
import norvefen.common.ReferFellow;
import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.fellow.FellowDialogActivity;
import norvefen.main.PageChange;
import norvefen.util.DateUtil;
import norvefen.util.DebugLog;
import norvefen.util.DialogUtil;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;
import norvefen.util.download.HttpDownUtil;
import norvefen.util.photoview.PhotoViewActivity;
import norvefen.util.photoview.PhotoViewData;
import norvefen.util.reply.Common_CommentAdapter;
import norvefen.util.reply.Common_CommentAsyncPro;
import norvefen.util.reply.Common_CommentData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.norvefen.nffice.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment keeps one inflated rootView for its whole life and redraws it from server data. The
 * static mTalkDetailFragment points to the instance whose activity was created last, so other
 * classes can reach it.
 */
@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
public class TalkDetailFragment extends SherlockFragment implements
		TalkDetailCallback {
	private final static String TAG = "TALK_DETAIL";
	public static TalkDetailFragment mTalkDetailFragment;
	// Index into items of the talk on show. Nearly every method reads items.get(position), so the
	// index must stay within the list.
	private int position;
	// Chooses how setComment refreshes mCommentList once the list is non-empty. LoadComment
	// sets 1, which only notifies the adapter. UpdateCommentFinish sets 2, which rebuilds the rows
	// from the server map. The initial 0 leaves the rows as they are.
	private int CommentMode;
	// 0 while the first load is pending and 1 after a like request. UpdateTalkFinish only
	// schedules the auto-scroll while it is 0.
	private int LikeMode;
	private InputMethodManager imm;
	private View rootView;
	private LinearLayout ll_image, ll_parent, ll_detail_like_image, ll_file,
			ll_detail_like, ll_load;
	private RelativeLayout rl_like, rl_comment, rl_like_comment;
	private Button bt_write_re_up;
	private EditText et_write_re;
	private ImageView iv_detail_profile, iv_detail_lock, iv_detail_like,
			iv_detail_re;
	private Dialog cDialog;
	private ScrollView mScroll;
	private TextView tv_detail_name, tv_detail_permission, tv_detail_wdate,
			tv_detail_content, tv_detail_like, tv_detail_re,
			tv_detail_like_counter;
	// setInit fills the first four from the session once. The talk fields are copied from items in
	// setValue on every redraw.
	private String token, companyHttp, mMyID, mCompanyID, userID, talkID,
			userName, userPosition, departmentName, regTime, content, scope,
			like, liked, comment, commented, attachName, select;
	private ArrayList<TalkData> items;
	// Latest talk map from the server. setLike and setComment call equals on its likedUserID,
	// comments, comment and commented values, so all four keys must be present before setValue
	// runs.
	private HashMap<String, String> mUpdateTalkList;
	// Created in onCreate on the main thread, so every delayed message it handles runs on the UI
	// thread.
	private TalkHandler ha;
	private SessionData mSession;
	Dialog mDialog;
	private ListView CommentListView;
	private Common_CommentAdapter mAdapter;
	private ArrayList<NameValuePair> nameValuePairs;
	private final int MENU_ANIMATION_DURATION = 200;
	// Comment rows shown by mAdapter, newest first after the reverse in setComment. The same list
	// object is handed to each Common_CommentAsyncPro, and LoadComment replaces it wholesale.
	private ArrayList<Common_CommentData> mCommentList = new ArrayList<Common_CommentData>();
	// True while the soft keyboard appears open, as judged by the layout listener in
	// checkKeyboardHeight. Every hide call checks it first.
	private boolean keyboard_State = false;
	// Set once the keyboard layout listener has been registered on the reused view.
	private boolean keyboardListenerAdded = false;
	private int previousHeightDiffrence = 0;
	Context mContext;
	private PageChange mListener;

	@Override
	public void onResume() {
		DebugLog.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onDetach() {
		DebugLog.d(TAG, "onDetach");
		super.onDetach();
		// Running requests are cancelled with interrupt once the fragment leaves its activity. A
		// cancelled AsyncTask does not call onPostExecute, so no result is delivered to the
		// detached fragment.
		if (mTalkAsyncPro != null
				&& mTalkAsyncPro.getStatus() == AsyncTask.Status.RUNNING)
			mTalkAsyncPro.cancel(true);
		if (mCommon_CommentAsyncPro != null
				&& mCommon_CommentAsyncPro.getStatus() == AsyncTask.Status.RUNNING)
			mCommon_CommentAsyncPro.cancel(true);
		ha.removeMessages(TalkHandler.MESSAGE_DEALY);
	}

	@Override
	public void onAttach(Activity activity) {
		DebugLog.d(TAG, "onAttach");
		super.onAttach(activity);
		mContext = getActivity();
		// The cast throws ClassCastException if the host activity does not implement PageChange.
		mListener = (PageChange) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.d(TAG, "onCreateView");
		// The inflated view and all its bindings survive when the view is recreated, so setInit
		// and setHasOptionsMenu run only once. A reused view must first be detached from its old
		// parent, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.f_talk_detail, container,
					false);
			setInit(rootView);
			setHasOptionsMenu(true);
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugLog.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The instance is published before the keyboard watcher is attached. The watcher needs the
		// ll_parent that setInit has already bound.
		mTalkDetailFragment = this;
		checkKeyboardHeight(ll_parent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.d(TAG, "onCreate");
		// The first server load is posted 300 ms later as message 0, which runs UpdateTalkStart.
		// Nothing here starts that load when state is being restored.
		ha = new TalkHandler();
		if (savedInstanceState == null) {
			ha.sendEmptyMessageDelayed(TalkHandler.MESSAGE_DEALY, 300);
		}
		

		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(),
				this.getClass().getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugLog.d(TAG, "onSaveInstanceState");
		outState.putSerializable("items", items);
		outState.putInt("position", position);
		outState.putString("select", select);
	}

	// Reads the session and the fragment arguments. The arguments must carry a serializable
	// talkdata list and a select string, and may carry a position; without one, position keeps its
	// current value, 0 at first. It also binds every view. Drawing anything that depends on data
	// waits for setValue.
	public void setInit(View view) {
		mSession = new SessionData(mContext);
		token = mSession.getToken();
		companyHttp = mSession.getCompanyHttp();
		mMyID = mSession.getClientID();
		mCompanyID = mSession.getCompanyID();
		position = getArguments().getInt("position", position);
		select = getArguments().getString("select");
		items = (ArrayList<TalkData>) getArguments().getSerializable(
				"talkdata");
		userID = items.get(position).getUserID();
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mScroll = (ScrollView) view.findViewById(R.id.detail_scrollView);
		iv_detail_profile = (ImageView) view
				.findViewById(R.id.iv_detail_profile);
		iv_detail_lock = (ImageView) view.findViewById(R.id.iv_detail_lock);
		iv_detail_like = (ImageView) view.findViewById(R.id.iv_detail_like);
		iv_detail_re = (ImageView) view.findViewById(R.id.iv_detail_re);
		tv_detail_name = (TextView) view.findViewById(R.id.tv_detail_name);
		tv_detail_permission = (TextView) view
				.findViewById(R.id.tv_detail_permission);
		tv_detail_wdate = (TextView) view.findViewById(R.id.tv_detail_wdate);
		tv_detail_content = (TextView) view
				.findViewById(R.id.tv_detail_content);
		tv_detail_like = (TextView) view.findViewById(R.id.tv_detail_like);
		tv_detail_re = (TextView) view.findViewById(R.id.tv_detail_re);
		tv_detail_like_counter = (TextView) view
				.findViewById(R.id.tv_detail_like_counter);
		ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
		ll_parent = (LinearLayout) view
				.findViewById(R.id.ll_parent);
		ll_detail_like_image = (LinearLayout) view
				.findViewById(R.id.ll_detail_like_image);
		ll_file = (LinearLayout) view.findViewById(R.id.ll_file);
		rl_like = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
		rl_comment = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
		ll_detail_like = (LinearLayout) view
				.findViewById(R.id.ll_detail_like);
		ll_load = (LinearLayout) view.findViewById(R.id.ll_load);
		et_write_re = (EditText) view.findViewById(R.id.et_write_re);
		bt_write_re_up= (Button) view.findViewById(R.id.bt_write_re_up);
		rl_like_comment = (RelativeLayout) view
				.findViewById(R.id.rl_like_comment);
		CommentListView = (ListView) view.findViewById(R.id.comment_list);
		// Long clicks on a row go to ListViewItemLongClickListener. The list itself takes no
		// focus, while the comment box can.
		CommentListView.setLongClickable(true);
		CommentListView.setFocusable(false);
		et_write_re.setFocusable(true);
		CommentListView
				.setOnItemLongClickListener(new ListViewItemLongClickListener());
		iv_detail_profile.setScaleType(ImageView.ScaleType.FIT_XY);
		// The like overflow counter and the load-more row start hidden; setLike and setComment
		// show them when needed.
		tv_detail_like_counter.setVisibility(View.INVISIBLE);
		ll_load.setVisibility(View.GONE);
	}

	// Copies the fields of items.get(position) into the string fields, then redraws every section.
	// It runs after each server result and must not run before mUpdateTalkList is set.
	public void setValue() {
		talkID = items.get(position).getTalkID();
		userID = items.get(position).getUserID();
		userName = items.get(position).getUserName();
		userPosition = items.get(position).getPosition();
		departmentName = items.get(position).getDepartments();
		content = items.get(position).getContent();
		scope = items.get(position).getScope();
		like = items.get(position).getLike();
		liked = items.get(position).getLiked();
		comment = items.get(position).getComment();
		commented = items.get(position).getCommented();
		attachName = items.get(position).getAttachName();
		regTime = items.get(position).getRegTime();
		setTalkDetail();
	}

	// Each setter reads the fields setValue just filled. setLike and setComment also read
	// mUpdateTalkList and may write counts back into items.
	public void setTalkDetail() {
		setProfile();
		setName();
		setScope();
		setDate();
		setContents();
		setLike();
		setComment();
		setAttach();
	}

	public void setProfile() {
		// Image loading and the click listener are skipped whenever the profile view already
		// carries a tag.
		if (iv_detail_profile.getTag() == null) {
			String url = StringUtil.setProfilelUrl(mContext, userID);
			ImageUtil.setProfileImage(mContext, url, iv_detail_profile, userID);
			iv_detail_profile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							FellowDialogActivity.class);
					intent.putExtra("id", userID);
					mContext.startActivity(intent);
				}
			});
		}
	}

	public void setName() {
		tv_detail_name.setText(userName + " " + userPosition);
	}

	// Builds the audience label next to the lock icon. Scope "0" shows a fixed whole-group label
	// with an open lock. Any other scope joins users and departments with commas, shows at most
	// three names, and counts the rest as +n.
	public void setScope() {
		List<String> Users_Data;
		List<String> DepartmentName_Data;
		String scope_name = null, departmentName = null;
		Users_Data = null;
		DepartmentName_Data = null;

		// Users and departments are parsed with TalkUtil.convert_List only when their strings are
		// non-empty. A null list marks a kind that is absent, and that choice picks the branch
		// below. If both are absent, the label keeps its previous text.
		if (!items.get(position).getUsers().equals("")) {
			Users_Data = new ArrayList<String>();
			Users_Data = TalkUtil.convert_List((items.get(position).getUsers()));
		}
		if (!items.get(position).getDepartments().equals("")) {
			DepartmentName_Data = new ArrayList<String>();
			DepartmentName_Data = TalkUtil.convert_List((items.get(position)
					.getDepartments()));
		}

		if (scope.equals("0")) {
			String departmentName2 = "그룹전체";
			tv_detail_permission.setText(departmentName2);
			iv_detail_lock.setBackgroundResource(R.drawable.talkbox_lock_open);
		} else {
			if (DepartmentName_Data == null && Users_Data != null) {
				// Names come from ReferFellow.name_Position_Chat. Example: five users A to E give
				// "A, B, C +2".
				if (Users_Data.size() > 3) {
					int num = Users_Data.size() - 3;
					String name1 = ReferFellow.name_Position_Chat(mContext,
							Users_Data.get(0));
					String name2 = ReferFellow.name_Position_Chat(mContext,
							Users_Data.get(1));
					String name3 = ReferFellow.name_Position_Chat(mContext,
							Users_Data.get(2));
					scope_name = name1 + ", " + name2 + ", " + name3 + " +"
							+ num;

				} else {
					// With three or fewer names, each one after the first is appended behind a
					// comma, and the first one starts the string, so no separator leads.
					for (int i = 0; i < Users_Data.size(); i++) {
						if (i > 0) {
							scope_name = scope_name
									+ ", "
									+ ReferFellow.name_Position_Chat(mContext,
											Users_Data.get(i));
						} else if (i == 0)
							scope_name = ReferFellow.name_Position_Chat(
									mContext, Users_Data.get(i));
					}
				}
				tv_detail_permission.setText(scope_name);
				iv_detail_lock.setBackgroundResource(R.drawable.talkbox_lock);
			} else if (DepartmentName_Data != null && Users_Data == null) {
				if (DepartmentName_Data.size() > 3) {
					int num = DepartmentName_Data.size() - 3;
					String name1 = DepartmentName_Data.get(0);
					String name2 = DepartmentName_Data.get(1);
					String name3 = DepartmentName_Data.get(2);
					departmentName = name1 + ", " + name2 + ", " + name3 + " +"
							+ num;
				} else {
					for (int i = 0; i < DepartmentName_Data.size(); i++) {
						if (i > 0) {
							departmentName = departmentName + ", "
									+ DepartmentName_Data.get(i);
						} else if (i == 0)
							departmentName = DepartmentName_Data.get(i);
					}
				}
				tv_detail_permission.setText(departmentName);
				iv_detail_lock.setBackgroundResource(R.drawable.talkbox_lock);
			} else if (DepartmentName_Data != null && Users_Data != null) {
				// Departments come first in a mixed label. Example: one department D and four
				// users give num = 4 + 1 - 3 = 2 and the label "D, U1, U2 +2".
				int num = Users_Data.size() + DepartmentName_Data.size() - 3;
				// When the total is three or less, all departments and then all users are joined,
				// with one comma between the two groups.
				if (DepartmentName_Data.size() + Users_Data.size() <= 3) {
					for (int i = 0; i < DepartmentName_Data.size(); i++) {
						if (i > 0) {
							departmentName = departmentName + ", "
									+ DepartmentName_Data.get(i);
						} else if (i == 0)
							departmentName = DepartmentName_Data.get(i);
					}
					for (int i = 0; i < Users_Data.size(); i++) {
						if (i > 0) {
							scope_name = scope_name
									+ ", "
									+ ReferFellow.name_Position_Chat(mContext,
											Users_Data.get(i));
						} else if (i == 0) {
							scope_name = ReferFellow.name_Position_Chat(
									mContext, Users_Data.get(i));
						}
					}
					departmentName = departmentName + ", " + scope_name;
					tv_detail_permission.setText(departmentName);
					iv_detail_lock
							.setBackgroundResource(R.drawable.talkbox_lock);
				} else {
					// One department takes two users, two departments take one user, and three or
					// more departments fill all three slots, so exactly three names always come
					// before +num. Because the total is above three here, the users indexed always
					// exist.
					switch (DepartmentName_Data.size()) {
					case 1: {
						String name1 = DepartmentName_Data.get(0);
						String name2 = ReferFellow.name_Position_Chat(mContext,
								Users_Data.get(0));
						String name3 = ReferFellow.name_Position_Chat(mContext,
								Users_Data.get(1));
						departmentName = name1 + ", " + name2 + ", " + name3
								+ " +" + num;
					}
						break;
					case 2: {
						String name1 = DepartmentName_Data.get(0);
						String name2 = DepartmentName_Data.get(1);
						String name3 = ReferFellow.name_Position_Chat(mContext,
								Users_Data.get(0));
						departmentName = name1 + ", " + name2 + ", " + name3
								+ " +" + num;
					}
						break;

					default: {
						String name1 = DepartmentName_Data.get(0);
						String name2 = DepartmentName_Data.get(1);
						String name3 = DepartmentName_Data.get(2);
						departmentName = name1 + ", " + name2 + ", " + name3
								+ " +" + num;
					}
						break;
					}
					tv_detail_permission.setText(departmentName);
					iv_detail_lock
							.setBackgroundResource(R.drawable.talkbox_lock);
				}
			}
		}
		// The click reads the scope stored in items. Scope "1" goes through setIdList(1); any
		// other scope opens the all-members list.
		tv_detail_permission.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (items.get(position).getScope().equals("1"))
					setIdList(1, position);
				else
					setIdList(0, position);
			}
		});
	}

	// regTime must hold a number for DateUtil.dateComparison. If parsing fails, the stack trace is
	// printed and the label keeps its previous text.
	public void setDate() {
		try {
			tv_detail_wdate.setText(DateUtil.dateComparison(Long
					.parseLong(regTime)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// The body HTML goes through StringUtil.repalceImagTag before Html.fromHtml. Image names
	// become thumbnails in ll_image, which is cleared first so repeated redraws do not stack
	// copies.
	public void setContents() {
		List<String> list = new ArrayList<String>();

		if (!items.get(position).getImageNames().equals(""))
			list = TalkUtil.convert_List(items.get(position).getImageNames());

		String Content = StringUtil.repalceImagTag(items.get(position)
				.getContent());
		tv_detail_content.setText(Html.fromHtml(Content));

		// Image
		if (list.size() == 0)
			ll_image.setVisibility(View.GONE);
		else {
			ll_image.setVisibility(View.VISIBLE);
			ll_image.removeAllViews();
			// Every image's PhotoViewData is built before any thumbnail. This lets each click pass
			// the complete list and its own index to PhotoViewActivity.
			final ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData>();

			for (int i = 0; i < list.size(); i++) {
				PhotoViewData photodata = new PhotoViewData();
				String url = StringUtil.setTalkPhotoUrlPure(mContext, items
						.get(position).getTalkID(), list.get(i));
				String photoID = StringUtil.setTalkPhotoIDPure(mContext, items
						.get(position).getTalkID(), list.get(i));
				String photoname = list.get(i);

				photodata.setImgID(photoID);
				photodata.setImgContent(url);
				photodata.setFileName(photoname);
				Img_List.add(photodata);
			}

			for (int i = 0; i < list.size(); i++) {

				ImageView iv = new ImageView(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// These margins are raw pixels, not dp.
				param.setMargins(15, 10, 15, 10);
				param.gravity = Gravity.CENTER;

				String url = StringUtil.setTalkPhotoUrlPure(mContext, items
						.get(position).getTalkID(), list.get(i));
				String photoID = StringUtil.setTalkPhotoIDPure(mContext, items
						.get(position).getTalkID(), list.get(i));
				ImageUtil.setImage_contain_listener(mContext, url, iv, photoID,
						R.drawable.trans_no_img, R.drawable.trans_no_img);
				iv.setAdjustViewBounds(true);
				iv.setLayoutParams(param);

				// The loop index is copied to a final local because the anonymous listener can
				// only capture final values.
				final int temp = i;
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PhotoViewActivity.class);
						intent.putExtra("p_type", 1000);
						intent.putExtra("uri", Img_List);
						intent.putExtra("position", temp);
						startActivity(intent);
					}
				});
				ll_image.addView(iv);
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	public void setLike() {
		List<String> Like_Data = null;

		if (!mUpdateTalkList.get("likedUserID").equals("")) {
			Like_Data = new ArrayList<String>();
			Like_Data = TalkUtil.convert_List(mUpdateTalkList
					.get("likedUserID"));
		}
		final List<String> Temp = Like_Data;

		ll_detail_like_image.removeAllViews();
		if (Like_Data != null) {
			if (!like.equals(String.valueOf(Like_Data.size()))) {
				items.get(position).setLike(String.valueOf(Like_Data.size()));
				like = String.valueOf(Like_Data.size());
			}

			// liked is only ever set to true here. If the current user is not in the list, the
			// value copied in setValue stays.
			for (int i = 0; i < Like_Data.size(); i++) {
				if (Like_Data.get(i).equals(mMyID)) {
					items.get(position).setLiked("true");
					liked = "true";
				}
			}

			// The list is reversed in place, so the last server entry is drawn first. Temp refers
			// to the same object, so it is reversed too.
			Collections.reverse(Like_Data);
			tv_detail_like.setText("+" + like);
			// At most six avatars are drawn. Example: nine likers show six faces and a counter of
			// +3; six or fewer likers hide the counter and draw every face.
			if (Like_Data.size() > 6) {
				tv_detail_like_counter.setVisibility(View.VISIBLE);
				tv_detail_like_counter.setText("+"
						+ String.valueOf(Like_Data.size() - 6));
				LikeListImage(Like_Data, 1);
			} else {
				tv_detail_like_counter.setVisibility(View.INVISIBLE);
				LikeListImage(Like_Data, 2);
			}
		} else {
			// An empty like list clears the counts in items and in the fields, and a fixed prompt
			// text replaces the avatars.
			items.get(position).setLike("");
			like = "";
			items.get(position).setLiked("");
			liked = "";
			tv_detail_like.setText("좋아요");
			ll_detail_like_image.removeAllViews();
			TextView tv = new TextView(mContext);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			tv.setLayoutParams(param);
			tv.setText("좋아요를 누른 첫번째 동료가 되어주세요.");
			tv.setTextColor(Color.parseColor("#959595"));
			ll_detail_like_image.addView(tv);
		}

		if (liked.equals("true")) {
			iv_detail_like.setBackgroundResource(R.drawable.ic_talkbox_like_p);
			tv_detail_like.setTextColor(mContext.getResources().getColor(R.color.talklike_p));
		} else {
			iv_detail_like.setBackgroundResource(R.drawable.ic_talkbox_like);
			tv_detail_like.setTextColor(mContext.getResources().getColor(R.color.talklike));
		}

		// When nobody has liked the post, Temp is null and the click does nothing. Otherwise
		// TalkIDListActivity receives the reversed ID list and the talk ID in like mode.
		ll_detail_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Temp != null) {
					Intent intent = new Intent(mContext, TalkIDListActivity.class);
					intent.putExtra("talkID", talkID);
					intent.putExtra("mode", "like");
					intent.putStringArrayListExtra("likelist",
							(ArrayList<String>) Temp);
					startActivity(intent);
				}
			}
		});

		rl_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Liking one's own post is refused with a toast before any request goes out.
				if (items.get(position).getUserID().equals(mMyID)) {
					Toast.makeText(mContext, "자신의 글에 좋아요를 누를 수 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					pushDetailLike();
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	public void setComment() {
		String commentCount = mUpdateTalkList.get("comment");
		String commentTure = mUpdateTalkList.get("commented");
		ArrayList<HashMap<String, String>> CommentData = new ArrayList<HashMap<String, String>>();

		// Every parsed map must hold the number, userID, userName, position, content and time keys
		// that fill a row.
		if (!mUpdateTalkList.get("comments").equals("")) {
			CommentData = TalkUtil.convertToHashMap(
					mUpdateTalkList.get("comments"),
					1004);

			// An empty list means nothing is shown yet, so the rows are built, reversed and given
			// a new adapter. After that, CommentMode decides how the existing adapter is
			// refreshed.
			if (mCommentList.size() == 0) {
				for (int i = 0; i < CommentData.size(); i++) {
					Common_CommentData temp = new Common_CommentData();

					temp.setNumber(CommentData.get(i).get("number"));
					temp.setUserID(CommentData.get(i).get("userID"));
					temp.setUserName(CommentData.get(i).get("userName"));
					temp.setPosition(CommentData.get(i).get("position"));
					temp.setContent(CommentData.get(i).get("content"));
					temp.setTime(CommentData.get(i).get("time"));
					mCommentList.add(temp);
				}
				Collections.reverse(mCommentList);
				mAdapter = new Common_CommentAdapter(mContext,
						R.layout.item_common_comment, mCommentList);
				CommentListView.setAdapter(mAdapter);
			} else {
				switch (CommentMode) {
				case 1:
					mAdapter.notifyDataSetChanged();
					break;
				case 2:
					// Mode 2 clears and refills the same list object the adapter holds, so
					// notifyDataSetChanged shows the new rows without a new adapter.
					mCommentList.clear();
					ArrayList<Common_CommentData> Common_CommentDataTest = new ArrayList<Common_CommentData>();
					for (int i = 0; i < CommentData.size(); i++) {
						Common_CommentData temp = new Common_CommentData();

						temp.setNumber(CommentData.get(i).get("number"));
						temp.setUserID(CommentData.get(i).get("userID"));
						temp.setUserName(CommentData.get(i).get("userName"));
						temp.setPosition(CommentData.get(i).get("position"));
						temp.setContent(CommentData.get(i).get("content"));
						temp.setTime(CommentData.get(i).get("time"));
						Common_CommentDataTest.add(temp);
					}
					mCommentList.addAll(Common_CommentDataTest);
					Collections.reverse(mCommentList);
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		} else {
			mCommentList.clear();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}

		if (commentCount.equals(""))
			tv_detail_re.setText("댓글");
		else
			tv_detail_re.setText("+" + commentCount);

		if (commentTure.equals("true")) {
			iv_detail_re.setBackgroundResource(R.drawable.ic_talkbox_re_p);
			tv_detail_re.setTextColor(mContext.getResources().getColor(R.color.comment_p));
		} else {
			iv_detail_re.setBackgroundResource(R.drawable.ic_talkbox_re);
			tv_detail_re.setTextColor(mContext.getResources().getColor(R.color.comment));
		}

		// The load-more row shows only when the count is above ten and differs from the number of
		// rows held. Example: a count of 15 with 10 rows shows it, and 15 rows hide it. An empty
		// count leaves its visibility unchanged.
		if (!commentCount.equals("")) {
			if (Integer.valueOf(commentCount) > 10) {
				if (Integer.valueOf(commentCount) == mCommentList.size()) {
					ll_load.setVisibility(View.GONE);
				} else {
					ll_load.setVisibility(View.VISIBLE);
				}
			} else
				ll_load.setVisibility(View.GONE);
		}
		
		// Message 1 resizes the comment list to fit all its rows 100 ms later, after the adapter
		// change has been made.
		ha.sendEmptyMessageDelayed(1, 100);

		rl_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// keyboard_State decides whether the tap hides the keyboard or focuses the box and
				// shows it. The flag value 2 equals InputMethodManager.SHOW_FORCED.
				if (keyboard_State == true) {
					imm.hideSoftInputFromWindow(et_write_re.getWindowToken(), 0);
				} else {
					et_write_re.requestFocus();
					imm.toggleSoftInputFromWindow(
							et_write_re.getApplicationWindowToken(), 2, 0);
				}
			}
		});

		
		ll_load.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadComment();
			}
		});

		
		bt_write_re_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WriteComment();
			}
		});
		
		// The server's count and flag overwrite items only when they differ; notifyDataChange then
		// pushes items to the list screen.
		if (!comment.equals(commentCount))
			items.get(position).setComment(commentCount);
		if (!commented.equals(commentTure))
			items.get(position).setCommented(commentTure);

		notifyDataChange();
	}

	// Only the latest task of each kind is kept, so onDetach can cancel it.
	private TalkAsyncPro mTalkAsyncPro = null;
	private Common_CommentAsyncPro mCommon_CommentAsyncPro = null;

	public void setAttach() {
		List<String> AttachName_Data = null;

		// Attachment names are parsed only when present. Each one becomes an underlined
		// single-line label with a file icon, cut with an ellipsis at the end.
		if (!items.get(position).getAttachName().equals("")) {
			AttachName_Data = new ArrayList<String>();
			AttachName_Data = TalkUtil.convert_List(items.get(position)
					.getAttachName());
		}
		final List<String> Temp = AttachName_Data;
		if (AttachName_Data != null) {
			ll_file.setVisibility(View.VISIBLE);
			ll_file.removeAllViews();
			for (int i = 0; i < AttachName_Data.size(); i++) {
				TextView tv = new TextView(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(10, 0, 0, 4);
				param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				tv.setTextSize(12);
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setLayoutParams(param);
				tv.setText(Html.fromHtml("&nbsp;&nbsp;<u>"
						+ AttachName_Data.get(i) + "</u>"));
				tv.setTextColor(Color.parseColor("#707070"));
				tv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.file_arrow, 0, 0, 0);
				ll_file.addView(tv);
			}
		} else {
			ll_file.setVisibility(View.GONE);
		}

		// One listener serves the whole container. The container is gone when there are no
		// attachments, so a click always finds a list in Temp.
		ll_file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				file_dialog(Temp, items.get(position).getTalkID());
			}
		});
	}

	public void LoadComment() {
		// Sends code 1004 with talkID and position. It hands over the current rows and this
		// fragment as TalkDetailCallback.
		mCommon_CommentAsyncPro = (Common_CommentAsyncPro) new Common_CommentAsyncPro(
				mContext, true, mCommentList, this).execute(new String[] {
				String.valueOf(Common_CommentData.LOAD_COMMENTS),
				talkID, String.valueOf(position) });
	}

	public void WriteComment() {
		// An empty field shows a toast and sends nothing. Otherwise the trimmed text goes out with
		// code 1001, talkID and position.
		if (et_write_re.getText().toString().trim().length() == 0) {
			Toast.makeText(mContext, "내용을 입력하세요.", Toast.LENGTH_SHORT).show();
		} else {
			String write_content = et_write_re.getText().toString().trim();
			mCommon_CommentAsyncPro = (Common_CommentAsyncPro) new Common_CommentAsyncPro(
					mContext, true, mCommentList, this).execute(new String[] {
					String.valueOf(Common_CommentData.WRITE_COMMENT),
							talkID, String.valueOf(position),
							write_content });
		}
	}

	public void LikeListImage(List<String> ImageItem, int type) {
		int num = 0;

		// Type 1 draws exactly six avatars, and any other type draws one per entry. With type 1
		// the list must hold at least six IDs.
		if (type == 1)
			num = 6;
		else
			num = ImageItem.size();

		ll_detail_like_image.removeAllViews();
		for (int i = 0; i < num; i++) {
			ImageView iv = new ImageView(mContext);

			// 30 dp is converted to pixels for the screen density. Example: at density 2.0 this
			// gives 60 px for both sides.
			int width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
							.getDisplayMetrics());
			int height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
							.getDisplayMetrics());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					width, height);
			param.setMargins(0, 10, 10, 15);
			param.gravity = Gravity.CENTER;
			iv.setLayoutParams(param);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			String url = StringUtil.setProfilelUrl(mContext, ImageItem.get(i));
			ImageUtil.setProfileImage(mContext, url, iv, ImageItem.get(i));
			final String uID = ImageItem.get(i);
			// Tapping an avatar opens FellowDialogActivity for that user's ID.
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							FellowDialogActivity.class);
					intent.putExtra("id", uID);
					mContext.startActivity(intent);
				}
			});
			ll_detail_like_image.addView(iv);
		}
	}

	public void file_dialog(List<String> data, final String talkID) {
		// The local items array shadows the field and holds the file names for the single-choice
		// list, with the first one preselected.
		final String[] items = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			items[i] = data.get(i);
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle("첨부파일 다운로드");
		ab.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Picking a name starts the download at once, so no confirm button is
						// needed. The request posts cID, token, talkID and fileName to companyHttp
						// plus NetData.GET_ATTACH.
						nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("cID",
								mCompanyID));
						nameValuePairs
								.add(new BasicNameValuePair("token", token));
						nameValuePairs
								.add(new BasicNameValuePair("talkID", talkID));
						nameValuePairs.add(new BasicNameValuePair("fileName",
								items[whichButton]));

						String mURL = companyHttp + NetData.GET_ATTACH;
						HttpDownUtil.Download_Dialog(mContext,
								items[whichButton], mURL, nameValuePairs);
						dialog.dismiss();
					}
				});
		ab.show();
	}

	// Runs on every layout pass of parentLayout. The gap between the root view's height and the
	// bottom of the visible frame counts as the keyboard when it is above 100 px. Example: a root
	// of 1920 and a bottom of 1100 give 820, so keyboard_State becomes true.
	public void checkKeyboardHeight(final View parentLayout) {
		if (keyboardListenerAdded) {
			return;
		}
		keyboardListenerAdded = true;

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(

		new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);

				final int screenHeight = parentLayout.getRootView()
						.getHeight();

				int heightDiffrence = screenHeight - (r.bottom);
				if (heightDiffrence > 100) {
					keyboard_State = true;
				} else {
					keyboard_State = false;
				}
			}
		});
	}

	// Post menu. Edit pops this fragment and opens TalkWriteActivity with the whole list, the mody
	// mode and the index. Delete asks for confirmation first. The third entry only closes the
	// menu.
	public void list_dailog(final int lv_position) {
		ArrayList<KeyValue> list = new ArrayList<KeyValue>();
		list.add(new KeyValue("0", "토크수정"));
		list.add(new KeyValue("1", "토크삭제"));
		list.add(new KeyValue("2", "취소"));

		OnItemClickListener listener = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					getSherlockActivity().getSupportFragmentManager()
							.popBackStack();
					Intent i = new Intent(mContext, TalkWriteActivity.class);
					i.putExtra("TalkData", items);
					i.putExtra("mode", "mody");
					i.putExtra("talkPosition", position);
					startActivity(i);
					mDialog.dismiss();
					break;
				case 1:
					TalkMenuDialog(position);
					mDialog.dismiss();
					break;
				case 2:
					mDialog.dismiss();
					break;
				}
			}
		};

		mDialog = DialogUtil.listDailog(mContext, list, listener, "토크박스");
	}

	// The position parameter shadows the field. deleteTalk runs only from the positive button.
	public void TalkMenuDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("토크박스 삭제");
		builder.setMessage("토크를 삭제하시겠습니까?");
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteTalk(position);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void deleteTalk(int position) {
		// Sends code 23 with the index. DeleteTalkFinish is the callback that takes the resulting
		// list.
		mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext, true, items,
				this).execute(new Integer[] { TalkData.DELETE_TALK, position });
	}

	@Override
	public void DeleteTalkFinish(ArrayList<TalkData> mTalkData) {
		// Replaces items, pushes them to the list screen, and leaves the detail page.
		items = mTalkData;
		notifyDataChange();
		getSherlockActivity().getSupportFragmentManager().popBackStack();
	}

	// Comment menu for the row at comment_position. Edit opens the edit dialog, delete asks for
	// confirmation, and the third entry closes the menu.
	public void comment_dialog(final int comment_position) {
		ArrayList<KeyValue> list = new ArrayList<KeyValue>();
		list.add(new KeyValue("0", "댓글수정"));
		list.add(new KeyValue("1", "댓글삭제"));
		list.add(new KeyValue("2", "취소"));

		OnItemClickListener listener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					ModyCommentDialog(comment_position);
					cDialog.dismiss();
					break;
				case 1:
					DeleteCommentDialog(mContext, comment_position);
					cDialog.dismiss();
					break;
				case 2:
					cDialog.dismiss();
					break;
				}
			}
		};
		cDialog = DialogUtil.listDailog(mContext, list, listener, "댓글");
	}

	// The edit box starts with the comment's trimmed content. OK sends that comment's number and
	// the new trimmed text through ModyComment. The keyboard request changes the soft input mode
	// of the activity window.
	public void ModyCommentDialog(final int comment_position) {
		AlertDialog.Builder modifyDlg = new AlertDialog.Builder(mContext);
		final EditText editBox = new EditText(
				mContext);
		editBox.setText(mCommentList.get(comment_position)
				.getContent().toString().trim());
		modifyDlg.setView(editBox);
		modifyDlg.setTitle("댓글 수정");

		modifyDlg.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						String mody_number = mCommentList.get(
								comment_position).getNumber();
						String modyContent = editBox.getText().toString()
								.trim();
						ModyComment(mody_number, modyContent);
						dialog.dismiss();
					}
				}).setNegativeButton("취소",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		modifyDlg.setCancelable(true);
		modifyDlg.show();
		editBox.requestFocus();
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}

	public void ModyComment(String modyNumber, String modyContent) {
		// Sends code 1003 with talkID, position, the comment number and the new text.
		mCommon_CommentAsyncPro = (Common_CommentAsyncPro) new Common_CommentAsyncPro(
				mContext, true, mCommentList, this).execute(new String[] {
				String.valueOf(Common_CommentData.MODY_COMMENT),
				talkID, String.valueOf(position), modyNumber,
				modyContent });
	}

	private class ListViewItemLongClickListener implements
			OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int comment_position, long id) {
			// Only a comment's author gets the edit and delete menu. Returning false reports the
			// long click as not consumed.
			if (mCommentList.get(comment_position).getUserID()
					.equals(mMyID)) {
				comment_dialog(comment_position);
			}
			return false;
		}
	}

	// The context parameter shadows the field of the same name. OK looks up the number of the
	// chosen row and passes it to DeleteComment.
	private void DeleteCommentDialog(Context mContext,
			final int comment_position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("댓글 삭제");
		builder.setMessage("댓글을 삭제하시겠습니까?");

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String delete_number = mCommentList.get(
								comment_position).getNumber();
						DeleteComment(delete_number);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void DeleteComment(String deleteNumber) {
		// Sends code 1002 with talkID, position and the comment number.
		mCommon_CommentAsyncPro = (Common_CommentAsyncPro) new Common_CommentAsyncPro(
				mContext, true, mCommentList, this).execute(new String[] {
				String.valueOf(Common_CommentData.DELETE_COMMENT),
						talkID, String.valueOf(position),
				deleteNumber });
	}

	// Sizes the list to show every row at once instead of scrolling inside itself. Each row is
	// measured at no more than the list width and at unbounded height. Example: three rows of 60
	// px with 2 px dividers give 180 + 2 * 2 = 184. A list without an adapter is left as it is.
	public static void getListViewSize(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {

			return;
		}
		// measure every item to get the total height
		int totalHeight = 0;
		int desiredWidth = MeasureSpec.makeMeasureSpec(myListView.getWidth(),
				MeasureSpec.AT_MOST);
		for (int size = 0; size < myListAdapter.getCount(); size++) {
			View listItem = myListAdapter.getView(size, null, myListView);
			listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		// resize the list view to show all items
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		int temp = myListView.getHeight();
		params.height = totalHeight
				+ (myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
		myListView.requestLayout();
	}

	// Mode 0 opens TalkIDListActivity in all mode. Mode 1 sends code 30 with the index instead of
	// opening anything here. Any other mode does nothing.
	public void setIdList(int mode, int TalkPosition) {
		switch (mode) {
		case 0:
			Intent intent = new Intent(mContext, TalkIDListActivity.class);
			intent.putExtra("mode", "all");
			startActivity(intent);
			break;
		case 1:
			mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext, false, items,
					this).execute(new Integer[] { TalkData.MODY_SCOPE, TalkPosition });
			break;
		default:
			break;
		}
	}

	// Mode 0 상세토크내용 불러오기
	public void UpdateTalkStart() {
		// LikeMode is reset so that the finish schedules the auto-scroll; the request sends code
		// 11 with the index.
		LikeMode = 0;
		mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext, true, items,
				this).execute(new Integer[] { TalkData.UPDATE_TALK, position });
	}

	@Override
	public void UpdateTalkFinish(HashMap<String, String> mTalkList) {
		// The map is stored before setValue, because setLike and setComment read it.
		mUpdateTalkList = mTalkList;
		setValue();
		notifyDataChange();

		// Message 2 scrolls to the comment area 500 ms later, and does so only when the screen was
		// opened with select_re.
		if (LikeMode == 0) {
			ha.sendEmptyMessageDelayed(2, 500);
		}
	}

	// Mode 1 좋아요 누르기
	@Override
	public void pushDetailLike() {
		// LikeMode 1 keeps any later UpdateTalkFinish from scrolling again. The request sends code
		// 14 with the index.
		LikeMode = 1;
		mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext, false, items,
				this).execute(new Integer[] { TalkData.UPDATE_LIKE, position });
	}

	// 토크data 불러오기
	@Override
	public void getTalkDetailData(ArrayList<TalkData> mItems) {
		// Takes the new list and repeats the code 11 request without resetting LikeMode.
		items = mItems;
		mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext, false, items,
				this).execute(new Integer[] { TalkData.UPDATE_TALK, position });
	}

	@Override
	public void LoadComment(ArrayList<Common_CommentData> commentData) {
		// Replaces the rows with the paged result and sets mode 1, so setComment only notifies the
		// adapter.
		mCommentList = commentData;
		CommentMode = 1;
		setValue();
	}

	@Override
	public void UpdateComment() {
		// Asks for the talk again with code 1010 and the index. UpdateCommentFinish is the
		// callback that rebuilds the view from a map.
		mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext, false, items,
				this).execute(new Integer[] { 1010,
				position });
	}

	@Override
	public void UpdateCommentFinish(HashMap<String, String> mTalkList) {
		// Mode 2 makes setComment rebuild the rows from the new map. The input is cleared, and
		// message 4 scrolls to the bottom after 300 ms.
		mUpdateTalkList = mTalkList;
		CommentMode = 2;
		setValue();
		notifyDataChange();
		et_write_re.setText("");

		ha.sendEmptyMessageDelayed(4, 300);
		System.out.println("니가마지막아님?");
	}

	// Pushes items to TalkFragment through its static instance, which must already exist.
	public void notifyDataChange() {
		TalkFragment tf;
		tf = TalkFragment.mTalkFragment;
		tf.getTalkData(items);
	}

	// Delayed UI steps: 0 starts the first load, 1 resizes the comment list, 2 scrolls to the
	// comment box for select_re, 3 hides an open keyboard, and 4 scrolls to the bottom.
	public class TalkHandler extends Handler {
		public static final int MESSAGE_DEALY = 0;
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DEALY:
				UpdateTalkStart();
				break;
			case 1:
				getListViewSize(CommentListView);
				break;
			case 2:
				// select comes from the arguments and is compared with equals, so it must not be
				// null when message 2 runs.
				if (select.equals("select_re")) {
					mScroll.smoothScrollTo(rl_like_comment.getLeft(),
							rl_like_comment.getBottom());
					et_write_re.requestFocus();
				}
				break;
			case 3:
				if (keyboard_State == true) {
					imm.hideSoftInputFromWindow(et_write_re.getWindowToken(),
							0);
				}
				break;
			case 4:
				mScroll.fullScroll(View.FOCUS_DOWN);
			default:
				break;
			}
		}
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	// True when the author of the shown talk is the signed-in user.
	public boolean isMyTalk() {
		return userID.equals(mMyID);
	}

	public void onBackPress() {
		// The keyboard is hidden before the back stack is popped.
		if (keyboard_State == true) {
			imm.hideSoftInputFromWindow(et_write_re.getWindowToken(), 0);
		}
		getSherlockActivity().getSupportFragmentManager().popBackStack();
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// Home only hides the keyboard, and item ID 4 opens the post menu. Every selection posts
		// message 3, which hides the keyboard 300 ms later if it is still open.
		switch (item.getItemId()) {
		case android.R.id.home:
			allClose();
			break;
		}

		if (item.getItemId() == 4) {
			list_dailog(position);
		}

		ha.sendEmptyMessageDelayed(3, 300);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden whenever the fragment pauses.
		if (keyboard_State) {
			imm.hideSoftInputFromWindow(et_write_re.getWindowToken(), 0);
		}
	}

	public void allClose() {
		if (keyboard_State == true) {
			imm.hideSoftInputFromWindow(et_write_re.getWindowToken(), 0);
		}
	}
}
