/*
 * Shows one announcement, picked by index from a list passed in the fragment arguments: its
 * subject, author, date, HTML body in a WebView, image thumbnails, attachment downloads and a
 * comment list. onCreate posts a delayed NoticeHandler message that starts AnnonceAsyncPro. That
 * task calls back into UpdateAnnonceFinish, which runs setValue and then setAnnonceDetail to fill
 * every section. Comment actions (load more, write, edit, delete) run Common_CommentAsyncPro with
 * this fragment as the callback, and their results re-run setValue with CommentMode set. items and
 * position are shared by every step, and notifyDataChange pushes items back to AnnonceFragment
 * after each refresh.
 */
package norvefen.annonce;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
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
import com.actionbarsherlock.view.MenuItem;

import norvefen.common.KeyValue;
import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.fellow.FellowDialogActivity;
import norvefen.main.PageChange;
import norvefen.talk.TalkUtil;
import norvefen.test.seol.imageTest.ImageLoader;
import norvefen.util.DateUtil;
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

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.norvefen.nffice.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment is both the view controller and the AnnonceDeatilCallback target for the async
 * tasks it starts.
 */
@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
public class AnnonceDetailFragment extends SherlockFragment implements View.OnClickListener, AnnonceDeatilCallback {
	// Points at the most recent instance that reached onActivityCreated, so other code can reach
	// it statically.
	public static AnnonceDetailFragment mAnnonceDetailFragment;
	private Context mContext;
	private View rootView;
	private PageChange mListener;
	// Set by the global layout listener in checkKeyboardHeight and read before each keyboard hide
	// or toggle.
	private boolean keyboard_State = false;
	// Set once the keyboard layout listener has been registered on the reused view.
	private boolean keyboardListenerAdded = false;
	private ScrollView mScroll;
	// Holds the last height difference computed in checkKeyboardHeight.
	private int previousHeightDiffrence = 0;
	private LinearLayout ll_parent;
	private NoticeHandler nh;
	private RelativeLayout rl_like_comment, rl_comment;
	private LinearLayout ll_file, ll_image, ll_load;
	private InputMethodManager imm;
	private ListView CommentList;
	// Backs mAdapter and is handed to every Common_CommentAsyncPro. setComment mutates it in place
	// so the adapter sees the changes, while LoadCommentFinish replaces the reference.
	private ArrayList<Common_CommentData> mCommentList = new ArrayList<Common_CommentData>();
	private Common_CommentAdapter mAdapter;
	private ArrayList<AnnonceData> items;
	// position indexes items. CommentMode picks how setComment refreshes a non-empty list: 1 after
	// LoadCommentFinish, 2 after UpdateCommentFinish.
	private int position, CommentMode;
	// Copies of the selected AnnonceData fields, refreshed by setValue on every callback.
	private String noticeID, userID, userName, userPosition, content, comment,
			commented, attachName, comments, modyComment_Content, subject;
	private String select, mMyID, token, mCompanyID, regTime;
	private WebView web_notice_content;
	private TextView tv_notice_subject, tv_notice_name, tv_notice_wdate, tv_notice_re;
	private ImageView iv_notice_profile, iv_notice_re;
	private EditText et_write_re;
	private Button bt_write_re_up;
	private ArrayList<NameValuePair> nameValuePairs;
	private String companyHttp, companyURL;
	private ImageLoader loader;
	private SessionData mSession;
	// The latest comment task, kept so onDetach can cancel it while it is running.
	private Common_CommentAsyncPro mCommon_CommentAsyncPro = null;
	// The comment action dialog from comment_dialog, kept so its item listener can dismiss it.
	private Dialog cDialog;
	
	// Defers UI steps to the main thread after a delay. Senders use MESSAGE_DEALY plus an offset
	// as the what code.
	public class NoticeHandler extends Handler {
		public static final int MESSAGE_DEALY = 0;

		@Override
		@SuppressLint("NewApi")
		@TargetApi(19)
		public void handleMessage(Message msg) {
			// 0 starts the fetch, 1 resizes the comment list, 2 scrolls to the comment box, 3
			// hides the keyboard, 4 and 5 load the HTML body, and 6 scrolls to the bottom.
			switch (msg.what) {
			case 0:
				UpdateAnnonceStart();
				break;
			case 1:
				getListViewSize(CommentList);
				break;
			case 2:
				// Only when the fragment was opened with select set to "select_re" does it scroll
				// to the comment area and focus the input.
				if (select.equals("select_re")) {
					mScroll.smoothScrollTo(rl_like_comment.getLeft(), rl_like_comment.getBottom());
					et_write_re.requestFocus();
				}
				break;
			case 3:
				if (keyboard_State) {
					imm.hideSoftInputFromWindow(et_write_re.getWindowToken(), 0);
				}
				break;
			case 4:
				// Case 4 is sent by setContents on KitKat and newer; it enables wide viewport and
				// overview mode before loading.
				WebSettings settings = web_notice_content.getSettings();
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
						&& (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					WebView.setWebContentsDebuggingEnabled(true);
				}
				web_notice_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				web_notice_content.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						// Text autosizing is switched on only after the page has finished loading.
						web_notice_content.getSettings().setLayoutAlgorithm(
								WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
						
						WindowManager manager = (WindowManager) mContext
								.getSystemService(Context.WINDOW_SERVICE);
						DisplayMetrics metrics = new DisplayMetrics();
						manager.getDefaultDisplay().getMetrics(metrics);

						// Converts the screen width from pixels to density-independent units, e.g.
						// 1080 px at density 3.0 gives 360. The script then evaluates 360 /
						// scrollWidth * 0.94, so a 720-wide body gets zoom 0.47.
						metrics.widthPixels = (int) (metrics.widthPixels / metrics.density);
						((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
								.getDefaultDisplay();

						view.loadUrl("javascript:var scale = " + metrics.widthPixels
								+ " / document.body.scrollWidth*0.94; "
								+ "document.body.style.zoom = scale;");
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Loading is stopped for every link. http and https URLs go to an outside
						// viewer through ACTION_VIEW and return true; any other scheme returns
						// false, leaving it to the WebView.
						view.stopLoading();

						boolean isReturn = false;

						if (url.startsWith("http:") || url.startsWith("https:")) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(i);
							isReturn = true;
						}

						return isReturn;
					}
				});

				// The body goes through StringUtil.repalceImagTag first and is loaded with a null
				// base URL.
				web_notice_content.loadDataWithBaseURL(null,
						StringUtil.repalceImagTag(content), "text/html", "UTF-8", null);
				break;
			case 5:
				// Case 5 is the pre-KitKat path: no viewport or autosizing settings, but the same
				// zoom script after load.
				web_notice_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				web_notice_content.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						WindowManager manager = (WindowManager) mContext
								.getSystemService(Context.WINDOW_SERVICE);
						DisplayMetrics metrics = new DisplayMetrics();
						manager.getDefaultDisplay().getMetrics(metrics);

						metrics.widthPixels = (int) (metrics.widthPixels / metrics.density);
						((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
								.getDefaultDisplay();

						view.loadUrl("javascript:var scale = " + metrics.widthPixels
								+ " / document.body.scrollWidth *0.94; "
								+ "document.body.style.zoom = scale;");
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.stopLoading();

						boolean isReturn = false;

						if (url.startsWith("http:") || url.startsWith("https:")) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(i);
							isReturn = true;
						}

						return isReturn;
					}
				});

				// Only this branch makes the WebView non-focusable.
				web_notice_content.setFocusable(false);
				web_notice_content.loadDataWithBaseURL(null, StringUtil.repalceImagTag(content),
						"text/html", "UTF-8", null);
				break;
			case 6:
				// Sent after a comment update so the bottom of the screen, with the input box,
				// comes into view.
				mScroll.fullScroll(ScrollView.FOCUS_DOWN);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		
		// A keyboard still showing when the fragment pauses is hidden first.
		if(keyboard_State) {
			imm.hideSoftInputFromWindow(et_write_re.getWindowToken(), 0);
		}
		
		if(web_notice_content != null) {
			try {
			    // WebView.onPause is called through reflection; each of the four failures is only
			    // printed, so the pause completes anyway.
			    Class.forName("android.webkit.WebView")
			                .getMethod("onPause", (Class[]) null)
			                .invoke(web_notice_content, (Object[]) null);
			} catch(ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			} catch(NoSuchMethodException nsme) {
				nsme.printStackTrace();
			} catch(InvocationTargetException ite) {
				ite.printStackTrace();
			} catch(IllegalAccessException iae) {
				iae.printStackTrace();
			}
		}
	}

	public void onResume() {
		super.onResume();
		if(web_notice_content != null) {
			try {
				Class.forName("android.webkit.WebView")
						.getMethod("onResume", (Class[]) null)
						.invoke(web_notice_content, (Object[]) null);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void onDetach() {
		super.onDetach();
		// Only a task in RUNNING state is cancelled; pending or finished tasks are left alone.
		if (mCommon_CommentAsyncPro != null) {
			if(mCommon_CommentAsyncPro.getStatus() == AsyncTask.Status.RUNNING) {
				mCommon_CommentAsyncPro.cancel(true);
			}
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement PageChange, or the cast throws.
		mContext = getActivity();
		mListener = (PageChange) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused across view recreations. The first time it is inflated and
		// wired by setInit; later it is detached from its old parent, since a view can only have
		// one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.f_annonce_detail, container, false);
			setInit(rootView);
			setHasOptionsMenu(true);
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keyboard tracking starts here, on ll_parent, which setInit has already found.
		mAnnonceDetailFragment = this;
		checkKeyboardHeight(ll_parent);
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(),
				getClass().getSimpleName()); // GA추적
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore only items, select and position are read back. On a fresh start message 0
		// fires after 300 ms to start UpdateAnnonceStart.
		nh = new NoticeHandler();
		if (savedInstanceState != null) {
			items = (ArrayList<AnnonceData>) savedInstanceState.getSerializable("items");
			select = savedInstanceState.getString("select");
			position = savedInstanceState.getInt("position");
		} else {
			nh.sendEmptyMessageDelayed(NoticeHandler.MESSAGE_DEALY, 300);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the same three keys that onCreate reads back.
		outState.putSerializable("items", items);
		outState.putInt("position", position);
		outState.putString("select", select);
	}

	public void setInit(View view) {
		// If the argument is missing, position keeps its current value. userID is read early so
		// setProfile has it on the first render.
		position = getArguments().getInt("position", position);
		select = getArguments().getString("select");
		items = (ArrayList<AnnonceData>) getArguments().getSerializable("AnnonceData");
		userID = items.get(position).getUserID();
		mSession = new SessionData(mContext);
		// The session values are later sent with attachment download requests.
		mMyID = mSession.getClientID();
		token = mSession.getToken();
		mCompanyID = mSession.getCompanyID();
		companyHttp = mSession.getCompanyHttp();
		imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
		loader = ImageLoader.getInstance(mContext);
		bt_write_re_up = (Button) view.findViewById(R.id.bt_write_re_up);
		tv_notice_subject = (TextView) view.findViewById(R.id.tv_notice_subject);
		tv_notice_name = (TextView) view.findViewById(R.id.tv_notice_name);
		tv_notice_wdate = (TextView) view.findViewById(R.id.tv_notice_wdate);
		tv_notice_re = (TextView) view.findViewById(R.id.tv_notice_re);
		iv_notice_profile = (ImageView) view.findViewById(R.id.iv_notice_profile);
		iv_notice_re = (ImageView) view.findViewById(R.id.iv_notice_re);
		web_notice_content = (WebView) view.findViewById(R.id.web_notice_content);
		ll_file = (LinearLayout) view.findViewById(R.id.ll_file);
		ll_load = (LinearLayout) view.findViewById(R.id.ll_load);
		ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
		ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
		rl_comment = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
		mScroll = (ScrollView) view.findViewById(R.id.notice_scrollView);
		CommentList = (ListView) view.findViewById(R.id.comment_list);
		et_write_re = (EditText) view.findViewById(R.id.et_write_re);
		rl_like_comment = (RelativeLayout) view.findViewById(R.id.rl_like_comment);
		// Long-pressing a comment opens the edit and delete flow through
		// ListViewItemLongClickListener.
		CommentList.setLongClickable(true);
		CommentList.setFocusable(false);
		CommentList.setOnItemLongClickListener(new ListViewItemLongClickListener());
		// The load-more row stays hidden until setComment decides whether older comments remain.
		ll_load.setVisibility(View.GONE);
	}

	public void setValue() {
		// Called after every fetch callback, so the views always reflect items.get(position) at
		// that moment.
		noticeID = items.get(position).getNoticeID();
		userID = items.get(position).getUserID();
		userName = items.get(position).getUserName();
		userPosition = items.get(position).getPosition();
		content = items.get(position).getContent();
		comments = items.get(position).getComments();
		comment = items.get(position).getComment();
		commented = items.get(position).getCommented();
		attachName = items.get(position).getAttachName();
		regTime = items.get(position).getRegTime();
		subject = items.get(position).getSubject();

		setAnnonceDetail();
	}

	public void setAnnonceDetail() {
		// Each section reads the fields set just above or items.get(position) directly.
		setProfile();
		setName();
		setDate();
		setContents();
		setComment();
		setAttach();
		setSubject();
	}
	
	public void setSubject() {
		// The subject is rendered as HTML, not plain text.
		tv_notice_subject.setText(Html.fromHtml(subject));
	}

	public void setProfile() {
		iv_notice_profile.setScaleType(ImageView.ScaleType.FIT_XY);
		// The view tag works as a one-time guard: the profile image and its click listener are set
		// only on the first render, not on later setValue calls.
		if (iv_notice_profile.getTag() == null) {
			String url = StringUtil.setProfilelUrl(mContext, userID);
			iv_notice_profile.setTag(url);
			ImageUtil.setProfileImage(mContext, url, iv_notice_profile, userID);
			iv_notice_profile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FellowDialogActivity.class);
					intent.putExtra("id", userID);
					mContext.startActivity(intent);
				}
			});
		}
	}

	public void setName() {
		// Name and job position are joined by a single space.
		tv_notice_name.setText(userName + " " + userPosition);
	}

	public void setDate() {
		try {
			// regTime must be a numeric string. If parsing or formatting fails, the error is
			// printed and the date text is left unchanged.
			tv_notice_wdate.setText(DateUtil.dateComparison(Long.parseLong(regTime)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void setContents() {
		// The HTML load is deferred 300 ms through the handler, which uses the content field
		// setValue has just filled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			nh.sendEmptyMessageDelayed(NoticeHandler.MESSAGE_DEALY+4, 300);
		} else {
			nh.sendEmptyMessageDelayed(NoticeHandler.MESSAGE_DEALY+5, 300);
		}

		List<String> list = new ArrayList<String>();
		// An empty image-name string leaves the list empty, so the image area is hidden.
		if (!items.get(position).getImageNames().equals("")) {
			list = TalkUtil.convert_List(items.get(position).getImageNames());
		}
		if (list.size() != 0) {
			ll_image.setVisibility(View.VISIBLE);
			ll_image.removeAllViews();
			// The whole list is built first so every thumbnail can hand the full set, plus its own
			// index, to PhotoViewActivity.
			final ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData>();
			for (int i = 0; i < list.size(); i++) {
				PhotoViewData photodata = new PhotoViewData();
				String photoID = StringUtil.setNoticePhotoIDPure(mContext, items.get(position)
						.getNoticeID(), list.get(i));
				String url = StringUtil.setNoticePhotoUrlPure(mContext, items.get(position)
						.getNoticeID(), list.get(i));

				photodata.setImgID(photoID);
				photodata.setImgContent(url);
				photodata.setFileName(list.get(i));

				Img_List.add(photodata);
			}

			for (int i = 0; i < list.size(); i++) {
				ImageView iv = new ImageView(mContext);
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The margins are raw pixel values.
				param1.setMargins(15, 10, 15, 10);
				param1.gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
				String url = StringUtil.setNoticePhotoUrlPure(mContext,
						items.get(position).getNoticeID(), list.get(i));
				String photoID = StringUtil.setNoticePhotoIDPure(mContext, items.get(position)
						.getNoticeID(), list.get(i));
				loader.DisplayImage(url, iv, R.drawable.trans_no_img, R.drawable.trans_no_img,
						photoID);
				iv.setLayoutParams(param1);
				iv.setAdjustViewBounds(true);
				// A final copy of the loop index lets the click listener capture it.
				final int temp = i;
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PhotoViewActivity.class);
						intent.putExtra("p_type", 1000);
						intent.putExtra("uri", Img_List);
						intent.putExtra("position", temp);
						startActivity(intent);
					}
				});
				ll_image.addView(iv);
			}
		} else {
			ll_image.setVisibility(View.GONE);
		}
	}

	public void setAttach() {
		// 파일 이름 배열로 받음
		List<String> AttachName_Data = null;
		// AttachName_Data stays null when there are no attachment names, and that null is what
		// hides the file area below.
		if (!items.get(position).getAttachName().equals("")) {
			ArrayList<HashMap<String, String>> AttachName = new ArrayList<HashMap<String, String>>();
			AttachName_Data = TalkUtil.convert_List(items.get(position).getAttachName());
		}

		// When Temp is null the container is GONE and so receives no taps, which keeps file_dialog
		// from being reached without names.
		final List<String> Temp = AttachName_Data;
		if (AttachName_Data != null) {
			ll_file.setVisibility(View.VISIBLE);
			ll_file.removeAllViews();
			for (int i = 0; i < AttachName_Data.size(); i++) {
				TextView tv = new TextView(mContext);
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				param1.setMargins(10, 0, 0, 4);
				param1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				tv.setTextSize(12);
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setLayoutParams(param1);

				// Each file name is shown underlined after two non-breaking spaces.
				tv.setText(Html.fromHtml("&nbsp;&nbsp;<u>" + AttachName_Data.get(i) + "</u>"));
				tv.setTextColor(Color.parseColor("#707070"));
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.file_arrow, 0, 0, 0);

				ll_file.addView(tv);
			}
		} else {
			ll_file.setVisibility(View.GONE);
		}

		// A tap anywhere in the file area opens a chooser listing every attachment.
		ll_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				file_dialog(Temp, items.get(position).getNoticeID());
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	public void setComment() {
		// TalkUtil.convertToHashMap turns the comments string into maps keyed number, userID,
		// userName, position, content and time.
		ArrayList<HashMap<String, String>> CommentData = new ArrayList<HashMap<String, String>>();
		if (!items.get(position).getComments().equals("")) {
			CommentData = TalkUtil.convertToHashMap(items.get(position).getComments(),
					1004);
			
			// On the first fill the adapter is built over a reversed copy of the server order.
			// Later, mode 1 only notifies, because LoadCommentFinish has already supplied the
			// list. Mode 2 rebuilds from the fresh string and reverses it again. Any other mode
			// changes nothing.
			if (mCommentList.size() == 0) { // 새로 만들어졌을때 처리
				for(int i=0;i<CommentData.size();i++) {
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
				mAdapter = new Common_CommentAdapter(mContext, R.layout.item_common_comment, mCommentList);
				CommentList.setAdapter(mAdapter);
			} else {
				switch(CommentMode) {
				case 1 : // 이전 댓글을 불러왔을 때
					mAdapter.notifyDataSetChanged();
					break;
				case 2 : // 최신댓글이 업데이트 되었을때
					mCommentList.clear();
					ArrayList<Common_CommentData> Common_CommentDataTest = new ArrayList<Common_CommentData>();
					for(int i=0;i<CommentData.size();i++) {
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
			// With no comments, the list is cleared and an existing adapter is told to redraw.
			mCommentList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		// The counter shows "+N" when a count exists and otherwise a fixed label.
		if (items.get(position).getComment().equals("")) {
			tv_notice_re.setText("댓글");
		} else {
			tv_notice_re.setText("+" + items.get(position).getComment());
		}

		// A commented value of "true" switches the icon and text to the highlighted variants.
		if (items.get(position).getCommented().equals("true")) {
			iv_notice_re.setBackgroundResource(R.drawable.ic_talkbox_re_p);
			tv_notice_re.setTextColor(mContext.getResources().getColor(R.color.comment_p));
		} else {
			iv_notice_re.setBackgroundResource(R.drawable.ic_talkbox_re);
			tv_notice_re.setTextColor(mContext.getResources().getColor(R.color.comment));
		}

		// The load-more row shows only when the count is over 10 and differs from the loaded size.
		// For example, count 25 with 10 loaded shows it, and 25 loaded hides it. An empty count
		// leaves visibility unchanged.
		if (!items.get(position).getComment().equals("")) {
			if (Integer.valueOf(items.get(position).getComment()) > 10) {
				if (Integer.valueOf(items.get(position).getComment()) == mCommentList.size()) {
					ll_load.setVisibility(View.GONE);
				} else {
					ll_load.setVisibility(View.VISIBLE);
				}
			} else {
				ll_load.setVisibility(View.GONE);
			}
		}

		// After 100 ms, message 1 resizes the ListView to fit the updated adapter.
		nh.sendEmptyMessageDelayed(NoticeHandler.MESSAGE_DEALY + 1, 100);

		// A tap on the comment area hides the keyboard if it is shown; otherwise it focuses the
		// input and forces the keyboard open.
		rl_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (keyboard_State) {
					imm.hideSoftInputFromWindow(et_write_re.getWindowToken(), 0);
				} else {
					et_write_re.requestFocus();
					imm.toggleSoftInputFromWindow(et_write_re.getApplicationWindowToken(),
							InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});

		ll_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadComment();
			}
		});

		bt_write_re_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WriteComment();
			}
		});

		// Sends the refreshed items back to the list fragment.
		notifyDataChange();
	}

	// Passes code 1004, noticeID and position as strings, together with the shared comment list.
	// The result returns through LoadCommentFinish.
	public void LoadComment() {
		mCommon_CommentAsyncPro = (Common_CommentAsyncPro) new Common_CommentAsyncPro(mContext, true, mCommentList, this).execute(
				String.valueOf(Common_CommentData.LOAD_COMMENTS), noticeID,
				String.valueOf(position));
	}

	@Override
	public void LoadCommentFinish(ArrayList<Common_CommentData> list) {
		// Mode 1 makes setComment only notify the adapter during the re-render that setValue
		// triggers.
		mCommentList = list;
		CommentMode = 1;
		setValue();
	}

	public void WriteComment() {
		// An empty box shows a toast and sends nothing.
		if (et_write_re.getText().toString().trim().length() == 0) {
			Toast.makeText(mContext, "내용을 입력하세요.", Toast.LENGTH_SHORT).show();
		} else {
			String write_content = et_write_re.getText().toString().trim();
			// Passes code 1001, noticeID, position and the trimmed text to the comment task.
			mCommon_CommentAsyncPro = (Common_CommentAsyncPro) new Common_CommentAsyncPro(mContext,true, mCommentList,
					this)
					.execute(String.valueOf(Common_CommentData.WRITE_COMMENT),
							noticeID, String.valueOf(position), write_content);
		}
	}

	public void file_dialog(List<String> AttachName_Data, final String noticeID) {
		// This local array shadows the items field inside the dialog.
		final String[] items = new String[AttachName_Data.size()];
		for (int i = 0; i < AttachName_Data.size(); i++) {
			items[i] = AttachName_Data.get(i);
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle("첨부파일 다운로드");
		// Row 0 is preselected, but nothing happens until a row is tapped. The tap posts company
		// ID, token, notice ID and the chosen file name, then dismisses the chooser.
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cID", mCompanyID));
				nameValuePairs.add(new BasicNameValuePair("token", token));
				nameValuePairs.add(new BasicNameValuePair("noticeID", noticeID));
				nameValuePairs.add(new BasicNameValuePair("fileName", items[whichButton]));

				// The download URL is the session's company address with NetData.GET_NOTICE_ATTACH
				// appended.
				String mURL = companyHttp + NetData.GET_NOTICE_ATTACH;
				HttpDownUtil.Download_Dialog(mContext, items[whichButton], mURL, nameValuePairs);
				dialog.dismiss();
			}
		});

		ab.show();
	}

	public void checkKeyboardHeight(final View parentLayout) {
		if (keyboardListenerAdded) {
			return;
		}
		keyboardListenerAdded = true;
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Compares the root view height with the bottom of the visible frame. For example,
				// a 1920 root with a visible bottom of 1200 gives 720, which is over 100, so the
				// keyboard counts as shown.
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = parentLayout.getRootView().getHeight();
				int heightDifference = screenHeight - r.bottom;
				previousHeightDiffrence = heightDifference;
				if (heightDifference > 100) {
					keyboard_State = true;
				} else {
					keyboard_State = false;
				}
			}
		});
	}

	// Sizes a ListView inside a ScrollView to show all its rows at once. Each row is measured at
	// most the list width with unbounded height, then the divider heights between rows are added.
	// For example, three 120 px rows with a 2 px divider give 364. With no adapter it returns
	// early; with no rows the height becomes 0.
	public static void getListViewSize(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {
			return;
		}
		// sum of item heights
		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(myListView.getWidth(),
				View.MeasureSpec.AT_MOST);
		for (int size = 0; size < myListAdapter.getCount(); size++) {
			View listItem = myListAdapter.getView(size, null, myListView);
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		// Change Listview Height
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		int height = myListView.getHeight();
		params.height = totalHeight + (myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
		myListView.requestLayout();
	}

	public void UpdateAnnonceStart() {
		// Passes 3 and position to AnnonceAsyncPro; the result arrives in UpdateAnnonceFinish.
		new AnnonceAsyncPro(mContext, true, items, this).execute(
				AnnonceData.UPDATE_NOTICE, position);
	}

	@Override
	public void UpdateAnnonceFinish(ArrayList<AnnonceData> list) {
		// Replaces items, renders, propagates, then after 1500 ms sends message 2 to scroll to the
		// comments when requested.
		items = list;
		setValue();
		notifyDataChange();
		nh.sendEmptyMessageDelayed(NoticeHandler.MESSAGE_DEALY + 2, 1500);
	}

	public void notifyDataChange() {
		// Relies on AnnonceFragment.mAnnonceFragment having been set by that fragment.
		AnnonceFragment tf = AnnonceFragment.mAnnonceFragment;
		tf.getAnnonceData(items);
	}

	@Override
	public void UpdateComment() {
		// Passes 1010 and position to AnnonceAsyncPro; the result arrives in UpdateCommentFinish.
		new AnnonceAsyncPro(mContext, false, items, this).execute(
				1010, position);
	}

	@Override
	public void UpdateCommentFinish(ArrayList<AnnonceData> list) {
		// Mode 2 makes setComment rebuild the list from the new string. The input is cleared and
		// message 6 scrolls to the bottom after 300 ms.
		items = list;
		CommentMode = 2;
		setValue();
		notifyDataChange();
		et_write_re.setText("");
		nh.sendEmptyMessageDelayed(NoticeHandler.MESSAGE_DEALY + 6, 300);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			allClose();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void allClose() {
		if (keyboard_State) {
			imm.hideSoftInputFromWindow(et_write_re.getWindowToken(), 0);
		}
	}
	
	// 댓글 수정, 삭제 시작
	// 리스트 뷰 안의 항목 롱클릭 리스너
	private class ListViewItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int comment_position, long id) {
			// Only the comment's author, whose userID matches the session client ID, gets the
			// dialog. Returning false reports the long click as unhandled.
			if(mCommentList.get(comment_position).getUserID().equals(mMyID)) {
				comment_dialog(comment_position);
			}
			return false;
		}
	}
	
	// 댓글 선택 (글자리스트)
	public void comment_dialog(final int comment_position) {
    	// The keys 0, 1 and 2 line up with the row positions the listener switches on.
    	ArrayList<KeyValue> list = new ArrayList<KeyValue>();
    	list.add(new KeyValue("0", "댓글수정"));
    	list.add(new KeyValue("1", "댓글삭제"));
    	list.add(new KeyValue("2", "취소"));
	    
	    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each choice dismisses cDialog, which is assigned after this listener is built
				// but before any tap can reach it.
				switch(arg2) {
				case 0 : // 댓글수정
					ModyCommentDialog(comment_position);
					cDialog.dismiss();
					break;
				case 1 : // 댓글삭제
		        	DeleteCommentDialog(mContext, comment_position);
		        	cDialog.dismiss();
					break;
				case 2 : // 취소
					cDialog.dismiss();
					break;
				}
			} 
		};
		
		cDialog = DialogUtil.listDailog(mContext, list, listener, "댓글");
    }
	
	// 수정할 댓글 창 띄우기
	public void ModyCommentDialog(final int comment_position) {
		AlertDialog.Builder modifyDlg = new AlertDialog.Builder(mContext);
	    final EditText editBox = new EditText(mContext);
	    // The edit box starts with the comment's current content, trimmed.
	    editBox.setText(mCommentList.get(comment_position).getContent().toString().trim());
	    modifyDlg.setView(editBox);

	    modifyDlg.setTitle("댓글 수정");
	    
	    modifyDlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
        	// The comment number is looked up by index at click time, from whatever the list holds
        	// then.
        	String mody_number = mCommentList.get(comment_position).getNumber();
        	String modyContent = editBox.getText().toString().trim();
        	ModyComment(mody_number, modyContent);
        	dialog.dismiss();
        	}
	    });
	
	    modifyDlg.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();    
			}
	    });
	    
	    modifyDlg.setCancelable(true);
	    modifyDlg.show();
	    editBox.requestFocus();
	    // Asks the window to show the keyboard for the edit box.
	    getActivity().getWindow().setSoftInputMode(  
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	    
	// 댓글 수정 서버 통신부        
	public void ModyComment(String modyNumber, String modyContent) {
	    // Passes code 1003, noticeID, position, the comment number and the new content.
	    mCommon_CommentAsyncPro = (Common_CommentAsyncPro) new Common_CommentAsyncPro(mContext, true, mCommentList, this)
	        .execute(String.valueOf(Common_CommentData.MODY_COMMENT), noticeID, String.valueOf(position), modyNumber, modyContent);
	}
	  
	// 댓글 삭제
	 private void DeleteCommentDialog(Context mContext,final int comment_position) {
		 // The mContext parameter shadows the field of the same name.
		 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		 builder.setTitle("댓글 삭제");
		 builder.setMessage("댓글을 삭제하시겠습니까?");
		    
		 builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    		// On confirm, the comment number is read by index and sent for deletion.
		    		String delete_number = mCommentList.get(comment_position).getNumber();
		    		DeleteComment(delete_number);
		    		dialog.dismiss();
		        }
		 });
		    
		 builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    		dialog.dismiss();
		    	}
		 });
		    
		 AlertDialog dialog = builder.create();
		 dialog.show();
	 }
	  
	 // 댓글 삭제 서버 통신부             
	 public void DeleteComment(String deleteNumber) {
		 // Passes code 1002, noticeID, position and the comment number.
		 mCommon_CommentAsyncPro = (Common_CommentAsyncPro) new Common_CommentAsyncPro(mContext, true, mCommentList, this)
		     .execute(String.valueOf(Common_CommentData.DELETE_COMMENT), noticeID, String.valueOf(position), deleteNumber);
	 }
	 //댓글 수정, 삭제 끝

	@Override
	public void onClick(View v) {}
}
