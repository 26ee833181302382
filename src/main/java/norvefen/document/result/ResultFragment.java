/*
 * Shows one approval document from the local database as a result screen and lets the user act on
 * it: approve, reject, agree or disagree, edit, delete, download attachments and manage comments.
 * setInit reads the document row once and passes that cursor through setButton, setConfirmer,
 * setAgreement, setRefer, setContents, setFile and getComment, which fill the header, the approver
 * chain, the people lists and the body. Writing, editing or deleting a comment runs one background
 * task, then a second INSTALL_MORE fetch. That fetch's shared CommentWMD_CallBack replaces the
 * list, resyncs the document and re-reads the row to refresh the counter. A layout listener tracks
 * whether the soft keyboard is open in keyboard_State, and back handling and onPause check it
 * before closing anything.
 */
package norvefen.document.result;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import norvefen.common.BroadCast;
import norvefen.common.KeyValue;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.AsyncForDocumentSync;
import norvefen.document.ControlDocument;
import norvefen.document.DocumentAdapter;
import norvefen.document.DocumentListFramgment;
import norvefen.document.DocumentListener;
import norvefen.document.write.DocumentData;
import norvefen.document.write.WriteDocumentAcitivity;
import norvefen.fellow.FellowDialogActivity;
import norvefen.service.MessageProcess;
import norvefen.talk.TalkDetailFragment;
import norvefen.util.AndroidVersionCheck;
import norvefen.util.DateUtil;
import norvefen.util.DialogUtil;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;
import norvefen.util.download.HttpDownUtil;
import norvefen.util.photoview.PhotoViewActivity;
import norvefen.util.photoview.PhotoViewData;
import norvefen.views.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.norvefen.nffice.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultFragment extends SherlockFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, DocumentListener{
		
	private LinearLayout
		ll_parent,
		llAgreeGroup, llConfirmGroup, 
		llEditGroup, llLoad, llAgreeView, 
		llAgreeMain, llReferView, llReferMain,
		llPersonsView, llAbsentGroup, llConsultGroup,
		llExpenseGroup, llFileGroup, ll_comment;
	private Activity activity;
	private ImageView
		ivOneLine, ivOneCheck, ivTwoLine,
		ivTwoCheck, ivThreeLine, ivThreeCheck;
	private ListView lvComment;
	private Dialog cDialog;
	private TextView
		tvWriterDepart, tvWriterName, tvWriterDate,
		tvOneDpeart, tvOneName, tvOneDate,
		tvTwoDpeart, tvTwoName, tvTwoDate, 
		tvThreeDpeart, tvThreeName, tvThreeDate,
		tvComment;
	private RoundedImageView 
	ivWriter, ivOne, ivTwo, ivThree;
	private EditText etComment;
	private Button bCommentSend;
	private RelativeLayout rlTwoViews, rlThreeViews, rl_like_comment;
	private ImageButton ibComment;
	/**
	 * Created in getComment's callback. setComment calls notifyDataSetChanged on it and the
	 * refresh callbacks call setInfoList, so it must exist before any of those run.
	 */
	DocumentCommentAdapter mCommentAdapter;
	ImageLoadingListener animateFirstListener = new ImageUtil.AnimateFirstDisplayListener();
	private ImageLoader mLoader = ImageLoader.getInstance();
	/**
	 * The approver id fields are read by the profile click listeners when the click happens, not
	 * when the listener is built. mAgreements keeps the raw agreement JSON text, and onClick
	 * checks it to decide whether approve or reject asks for confirmation. select comes from the
	 * "select" argument and is compared in isCommentClick.
	 */
	private String 
		mDocID, mTitle, mWriterID="", mOneID="",
		mTwoID="", mThreeID="",select, mAgreements;
	private int mCommentMode, mCommentCount;
	private ScrollView mScrollview;
	/**
	 * The list the comment adapter shows. The first load and every write, edit or delete refresh
	 * replace it as a whole, while LoadComment inserts older entries at its front in place.
	 */
	private ArrayList<DocumentCommentData> mCommentList;
	/**
	 * Filled by setMemberView with one single-entry map per agreement member, keyed by that
	 * member's state and holding the member's name.
	 */
	private ArrayList<Map<Integer, String>> mAgreeList;
	private SessionData mSession;
	private InputMethodManager imm;
	/**
	 * Each new task overwrites its field, so onDetach can cancel only the latest task of each
	 * kind.
	 */
	private AsyncForDocumentSync mAsyncForDocumentSync = null;
	private DocumentDeleteAsync mDocumentDeleteAsync = null;
	private DocumentCommentAsync mDocumentCommentAsync = null;
	private Button
		bApprove, bReject, bDelete, bEdit,
		bAgree, bDisAgree;
	/**
	 * Written on every layout pass by the listener in checkKeyboardHeight. It is true while the
	 * visible frame ends more than 100 px above the bottom of the root view.
	 */
	private boolean keyboard_State;
	/**
	 * Set in onAttach so other classes can reach the fragment most recently attached. Attaching
	 * another instance replaces it.
	 */
	public static ResultFragment mResultFragment;
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mResultFragment = this;
	}
	/**
	 * Cancels with interruption each tracked task that is still RUNNING. Per AsyncTask, a
	 * cancelled task gets onCancelled instead of onPostExecute.
	 */
	public void onDetach(){
		super.onDetach();
		if(mAsyncForDocumentSync != null) 
			if(mAsyncForDocumentSync.getStatus() == AsyncTask.Status.RUNNING)
				mAsyncForDocumentSync.cancel(true);
		if(mDocumentDeleteAsync != null) 
			if(mDocumentDeleteAsync.getStatus() == AsyncTask.Status.RUNNING)
				mDocumentDeleteAsync.cancel(true);
		if(mDocumentCommentAsync != null) 
			if(mDocumentCommentAsync.getStatus() == AsyncTask.Status.RUNNING)
				mDocumentCommentAsync.cancel(true);
	}
	/**
	 * The activity is cached before setView because the edit handler h later uses this field
	 * instead of getActivity().
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		setHasOptionsMenu(true);
		View mainView = inflater.inflate(R.layout.f_document_result, container, false);
		activity=getActivity();
		setView(mainView);
		return mainView;
	}
	/**
	 * Binds every view field once. setInit runs later, in onActivityCreated, and writes straight
	 * into these fields, so all of them must be bound here first.
	 */
	public void setView(View v){
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		ll_parent = (LinearLayout)v.findViewById(R.id.ll_parent);
		
		ivWriter = (RoundedImageView)v.findViewById(R.id.iv_writer);
		
		tvWriterDepart=(TextView)v.findViewById(R.id.tv_writer_depart);
		tvWriterName=(TextView)v.findViewById(R.id.tv_writer_name);
		tvWriterDate=(TextView)v.findViewById(R.id.tv_writer_date);
		
		
		ivOne=(RoundedImageView)v.findViewById(R.id.iv_one);
		ivOneLine=(ImageView)v.findViewById(R.id.iv_one_line);
		ivOneCheck=(ImageView)v.findViewById(R.id.iv_one_check);
		tvOneDpeart=(TextView)v.findViewById(R.id.tv_one_depart);
		tvOneName=(TextView)v.findViewById(R.id.tv_one_name);
		tvOneDate=(TextView)v.findViewById(R.id.tv_one_date);
		
		rlTwoViews=(RelativeLayout)v.findViewById(R.id.rl_two_views);
		ivTwo=(RoundedImageView)v.findViewById(R.id.iv_two);
		ivTwoLine=(ImageView)v.findViewById(R.id.iv_two_line);
		ivTwoCheck=(ImageView)v.findViewById(R.id.iv_two_check);
		tvTwoDpeart=(TextView)v.findViewById(R.id.tv_two_depart);
		tvTwoName=(TextView)v.findViewById(R.id.tv_two_name);
		tvTwoDate=(TextView)v.findViewById(R.id.tv_two_date);
		
		rlThreeViews=(RelativeLayout)v.findViewById(R.id.rl_three_views);
		ivThree=(RoundedImageView)v.findViewById(R.id.iv_three);
		ivThreeLine=(ImageView)v.findViewById(R.id.iv_three_line);
		ivThreeCheck=(ImageView)v.findViewById(R.id.iv_three_check);
		tvThreeDpeart=(TextView)v.findViewById(R.id.tv_three_depart);
		tvThreeName=(TextView)v.findViewById(R.id.tv_three_name);
		tvThreeDate=(TextView)v.findViewById(R.id.tv_three_date);
		
		llAgreeView=(LinearLayout)v.findViewById(R.id.ll_agree_view);
		llAgreeMain=(LinearLayout)v.findViewById(R.id.ll_agree_main);
		llReferView=(LinearLayout)v.findViewById(R.id.ll_refer_view);
		llReferMain=(LinearLayout)v.findViewById(R.id.ll_refer_main);
		llPersonsView = (LinearLayout)v.findViewById(R.id.ll_persons_view);
		llAbsentGroup = (LinearLayout)v.findViewById(R.id.ll_absent_group);
		llConsultGroup = (LinearLayout)v.findViewById(R.id.ll_consult_group);
		llExpenseGroup = (LinearLayout)v.findViewById(R.id.ll_expense_group);
		llFileGroup = (LinearLayout)v.findViewById(R.id.ll_file_group);

		// Approve, reject, agree and disagree share this fragment's onClick. Delete and edit get
		// their own listeners.
		setButtonView(v);
		
		tvComment = (TextView)v.findViewById(R.id.tv_comment);
		ibComment=(ImageButton)v.findViewById(R.id.ib_comment);
		
		lvComment = (ListView)v.findViewById(R.id.lv_comment);
		// A long press on a comment row goes to onItemLongClick, which offers edit and delete only
		// for the user's own comments.
		lvComment.setOnItemLongClickListener(this);
		llLoad = (LinearLayout)v.findViewById(R.id.ll_load);
		
		mScrollview = (ScrollView) v.findViewById(R.id.scrollview);
		ll_comment = (LinearLayout)v.findViewById(R.id.ll_comment);
		bCommentSend = (Button)v.findViewById(R.id.b_comment_send);
		etComment = (EditText)v.findViewById(R.id.et_comment);
		rl_like_comment = (RelativeLayout)v.findViewById(R.id.rl_like_comment);
		
		// The keyboard listener stays on the root layout for the view's lifetime and runs on every
		// global layout pass.
		checkKeyboardHeight(ll_parent);

	}
	public void setButtonView(View v){
		llConfirmGroup = (LinearLayout)v.findViewById(R.id.ll_confirm_group);
		llAgreeGroup = (LinearLayout)v.findViewById(R.id.ll_agree_group);
		llEditGroup = (LinearLayout)v.findViewById(R.id.ll_edit_group);
		bApprove = (Button)v.findViewById(R.id.b_approve);
		bReject = (Button)v.findViewById(R.id.b_reject);
		bApprove.setOnClickListener(this);
		bReject.setOnClickListener(this);
		bAgree = (Button)v.findViewById(R.id.b_agree);
		bDisAgree = (Button)v.findViewById(R.id.b_disagree);
		bAgree.setOnClickListener(this);
		bDisAgree.setOnClickListener(this);
		bDelete = (Button)v.findViewById(R.id.b_delete);
		// Asks for confirmation before deleting. The delete task receives the current mDocID, and
		// its callback calls deleteDocument, which pops this screen and broadcasts a list refresh.
		bDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.AlertDailog_addTitle_okcancle(getActivity(), 
					"작성한 결재문서를 삭제하시겠습니까?", "결재문서 삭제", "확인", "취소",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DocumentDeleteAsync.DocumentDeleteCallback callback = new DocumentDeleteAsync.DocumentDeleteCallback() {
									@Override
									public void documentList(int event, String peerID) {
										deleteDocument(peerID);
									}
								};
								mDocumentDeleteAsync = (DocumentDeleteAsync) new DocumentDeleteAsync(getActivity(), callback).execute(new String[]{mDocID});
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
		});
		bEdit = (Button)v.findViewById(R.id.b_edit);
		bEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads doc_type for this document, pops this screen, then posts a message whose
				// what is that type, so h opens the editor 300 ms later. If the row is missing,
				// nothing happens apart from closing the cursor.
				Cursor c = DatabaseManager.openCursor(getActivity(), QueryData.searchDocument(mDocID));
				if(c != null && c.getCount() > 0){
					c.moveToNext();
					int docType = c.getInt(c.getColumnIndex("doc_type"));
					getSherlockActivity().getSupportFragmentManager().popBackStack();
					h.sendEmptyMessageDelayed(docType, 300);
				}
				if(c != null) DatabaseManager.closeCursor(c);
			}
		});
	}
	/**
	 * After the back stack pop this fragment may no longer be attached, so the handler starts the
	 * editor through the activity cached in onCreateView. It passes msg.what as the type, mode 1
	 * and the current docID as extras.
	 */
	Handler h = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent i = new Intent(activity, WriteDocumentAcitivity.class);
			i.putExtra("type", msg.what);
			i.putExtra("mode", 1);
			i.putExtra("docID", mDocID);
			activity.startActivity(i);
		}
	};
	/**
	 * Sets the window's soft input mode to SOFT_INPUT_STATE_VISIBLE, which asks for the keyboard
	 * to show when that mode is next applied.
	 */
	Handler KeyDown = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	};
	public void onPause() {
		super.onPause();
		// Hides the keyboard only when the layout listener has recorded it as open.
		if(keyboard_State) imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0); // 키패드 내림
	}
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy, so delete notices arrive for as long as
		// the fragment exists.
		getActivity().registerReceiver(deleteBroadCast,  new IntentFilter("norvefen.document.delete") );
		// When state is restored, setInit is skipped, so no fields are reloaded from the arguments
		// on that path.
		if(savedInstanceState == null) {
			setInit();
		}
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass().getSimpleName());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(deleteBroadCast);
	}
	/**
	 * Reads docID and select from the arguments and marks the row as checked before querying it.
	 * If the query returns nothing, every section keeps its inflated defaults.
	 */
	public void setInit(){
		mSession = new SessionData(getActivity());
		if(!mLoader.isInited()) mLoader.init(ImageUtil.setImageLoaderConfig(getActivity(), R.drawable.small_photo, R.drawable.small_photo, R.drawable.small_photo));
		mAgreeList = new ArrayList<Map<Integer,String>>();
		mDocID = this.getArguments().getString("docID");
		select = this.getArguments().getString("select");
		// Runs before the query, so the row read below already carries the updated check state.
		setResetNewState(mDocID);
		Cursor c = DatabaseManager.openCursor(getActivity(), QueryData.searchDocument(mDocID));
		if(c != null && c.getCount() != 0){
			c.moveToFirst();
			setButton(c);
			setConfirmer(c);
			setAgreement(c, llAgreeView, llAgreeMain);
			setRefer(c, llReferView, llReferMain);
			setContents(c, mDocID);
			// A JSONException from setFile hides only the file group. The sections filled before
			// it keep their content.
			try {
				setFile(c, llFileGroup);
			} catch (JSONException e) {
				llFileGroup.setVisibility(View.GONE);
			}
			// getComment only starts a background fetch, so setInit can close this cursor right
			// after. The callback opens a fresh cursor of its own.
			getComment(c, mDocID);
		}
		if(c != null) DatabaseManager.closeCursor(c);
	}
	private void getComment(final Cursor cursor, String docID) {
		DocumentCommentAsync.DocumentCommentCallback callback = new DocumentCommentAsync.DocumentCommentCallback() {
			@Override
			public void documentList(int event,
					ArrayList<DocumentCommentData> list) {
				mCommentList = new ArrayList<DocumentCommentData>();
				mCommentList = list;
				mCommentAdapter = new DocumentCommentAdapter(getActivity(), mCommentList);
				lvComment.setAdapter(mCommentAdapter);
				// The document is read again here once the fetch finishes. setComment closes the
				// cursor it is given.
				Cursor c = DatabaseManager.openCursor(getActivity(), QueryData.searchDocument(mDocID));
				if(c != null && c.getCount() != 0){
					c.moveToFirst();
					setComment(c);
				} else if(c != null) DatabaseManager.closeCursor(c);
				isCommentClick.sendEmptyMessageDelayed(0, 500);
			}
		};
		// The first page is requested with "-1" as the second parameter. LoadComment passes the
		// time of the current first comment there instead.
		mDocumentCommentAsync = (DocumentCommentAsync) new DocumentCommentAsync(getActivity(), callback, DocumentCommentAsync.INSTALL_MORE, true).execute(new String[]{mDocID, "-1"});
	}
	@SuppressLint("ResourceAsColor")
	private void setComment(final Cursor cursor){
		int count=0;
		try{
			// If getInt throws a NullPointerException, count stays 0 and the screen treats the
			// document as having no comments.
			count = cursor.getInt(cursor.getColumnIndex("c_count"));
		} catch(NullPointerException e){
			
		}
		String commentCount =  String.valueOf(count);
		String commentTure = cursor.getString(cursor.getColumnIndex("c_type"));
		// A null c_type is treated as "2". Only "1" selects the highlighted icon and colour, and
		// every other value gets the plain style.
		if(commentTure == null) commentTure = "2";
		
		// With a zero count the shown list is emptied instead of refreshed, so stale rows from an
		// earlier load disappear.
		if(!commentCount.equals("0")){
			mCommentAdapter.notifyDataSetChanged();
		} else {
			mCommentList.clear();
		}
		
		if(commentCount.equals("0")){
			tvComment.setText("댓글");
		} else {
			// For example, 7 comments show "+7". A zero count shows the plain comment label
			// instead.
			tvComment.setText("+"+commentCount);
		}
		if(commentTure.equals("1")){
			ibComment.setSelected(true);
			tvComment.setTextColor(getResources().getColor(R.color.comment_p));
		} else {
			ibComment.setSelected(false);
			tvComment.setTextColor(getResources().getColor(R.color.comment));
		}

		if(!commentCount.equals("0")){
			// The load-more row shows only when there are more than 10 comments and fewer than all
			// of them are loaded. A count of 15 with 10 loaded shows it, 15 with 15 loaded hides
			// it, and 8 hides it. With a zero count its visibility is left as it was.
			if(Integer.valueOf(commentCount) > 10 ){
				if(Integer.valueOf(commentCount) == mCommentList.size()){
					llLoad.setVisibility(View.GONE);
				} else {
					llLoad.setVisibility(View.VISIBLE);				
				}
			} else {
				llLoad.setVisibility(View.GONE);				
			}
		}
		// Runs TalkDetailFragment.getListViewSize on the comment list 200 ms later, after the
		// adapter change has been applied.
		handler.sendEmptyMessageDelayed(0, 200);
		
		
		// Tapping the comment bar toggles the keyboard. It hides the keyboard when it is recorded
		// as open, otherwise it focuses the input and forces the keyboard up.
		ll_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(keyboard_State){
					imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0); // 키패드 내림
				} else {
					etComment.requestFocus();
					imm.toggleSoftInputFromWindow(etComment.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0); // 키패드 띄우기
				}
			}
		});
		
		// setOnClickListener replaces any earlier listener, so calling setComment again does not
		// stack handlers.
		llLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadComment();
			}
		});
		
		bCommentSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WriteComment();
				
			}
		});
		
		DatabaseManager.closeCursor(cursor);
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			TalkDetailFragment.getListViewSize(lvComment);
		};
	};
	
	/**
	 * Posted 300 ms after a write, edit or delete refresh. It scrolls to the bottom, where the
	 * comment input sits, and focuses the input.
	 */
	Handler ScrollDown = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			mScrollview.fullScroll(View.FOCUS_DOWN);
			etComment.requestFocus();
		};
	};
	/**
	 * Posted 500 ms after the first comment load. Only when the screen was opened with select
	 * "select_re" does it scroll to the comment bar's bottom edge and focus the input. Any other
	 * value does nothing.
	 */
	Handler isCommentClick = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			if(select.equals("select_re")){
				int x = rl_like_comment.getLeft();
				int y = rl_like_comment.getBottom();
				mScrollview.smoothScrollTo(x, y);
				etComment.requestFocus();
			}
		};
	};
	
	/**
	 * Text that trims to nothing, such as "   ", only shows a toast. Otherwise the text is
	 * captured into the task parameters before the field is cleared, so clearing it does not
	 * affect what is sent.
	 */
	public void WriteComment(){
		if(etComment.getText().toString().trim().length() == 0){
			Toast.makeText(getActivity(), "내용을 입력하세요.", Toast.LENGTH_SHORT).show();
		}  else {
			DocumentCommentAsync.DocumentCommentCallback callback = new DocumentCommentAsync.DocumentCommentCallback() {
				@Override
				public void documentList(int event,
						ArrayList<DocumentCommentData> list) {
					// Second stage: once the WRITE task reports back, a full refresh from "-1"
					// runs, and CommentWMD_CallBack handles its result.
					mDocumentCommentAsync = (DocumentCommentAsync) new DocumentCommentAsync(getActivity(), CommentWMD_CallBack, DocumentCommentAsync.INSTALL_MORE, false).execute(new String[]{mDocID, "-1"});
				}
			};
			mDocumentCommentAsync = (DocumentCommentAsync) new DocumentCommentAsync(getActivity(), callback, DocumentCommentAsync.WRITE, true).execute(new String[]{mDocID, etComment.getText().toString()});
			etComment.setText("");
		}
	}
	
	/**
	 * Shared completion step for write, edit and delete. From Honeycomb on, the document sync runs
	 * on the thread pool rather than the default serial executor, so it does not wait behind other
	 * queued AsyncTasks.
	 */
	DocumentCommentAsync.DocumentCommentCallback CommentWMD_CallBack = new DocumentCommentAsync.DocumentCommentCallback() {
		@Override
		public void documentList(int event, ArrayList<DocumentCommentData> list) {
			if(AndroidVersionCheck.hasHoneycomb()){
				mAsyncForDocumentSync = (AsyncForDocumentSync) new AsyncForDocumentSync(getActivity(), 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mDocID, "1"});
			} else {
				mAsyncForDocumentSync = (AsyncForDocumentSync) new AsyncForDocumentSync(getActivity(), 1).execute(new String[]{mDocID, "1"});
			}
			// Replaces the whole list with the fresh page and re-reads the document row so
			// setComment shows the updated count and icon state.
			mCommentList = list;
			mCommentAdapter.setInfoList(mCommentList);
			Cursor c = DatabaseManager.openCursor(getActivity(), QueryData.searchDocument(mDocID));
			if(c != null && c.getCount() != 0){
				c.moveToFirst();
				setComment(c);
			}
			ScrollDown.sendEmptyMessageDelayed(0, 300);
		}
	};
	
	/**
	 * Fetches the page before the current top entry and inserts each fetched item at positions 0
	 * to n-1, keeping the fetched order ahead of the existing rows. For example, existing [C, D]
	 * plus fetched [A, B] gives [A, B, C, D].
	 */
	public void LoadComment(){
		DocumentCommentAsync.DocumentCommentCallback callback = new DocumentCommentAsync.DocumentCommentCallback() {
			@Override
			public void documentList(int event, ArrayList<DocumentCommentData> list) {
				ArrayList<DocumentCommentData> tempList = list;
				for(int i = 0; i < tempList.size(); i++){
					DocumentCommentData data = tempList.get(i);
					mCommentList.add(i, data);
				}
				mCommentAdapter.setInfoList(mCommentList);
				Cursor c = DatabaseManager.openCursor(getActivity(), QueryData.searchDocument(mDocID));
				if(c != null && c.getCount() != 0){
					c.moveToFirst();
					setComment(c);
				}
			}
		};
		// Uses the time of entry 0, the oldest comment loaded so far, as the query parameter.
		mDocumentCommentAsync = (DocumentCommentAsync) new DocumentCommentAsync(getActivity(), callback, DocumentCommentAsync.INSTALL_MORE, true).execute(new String[]{mDocID, String.valueOf(mCommentList.get(0).getTime())});
	}
	/**
	 * Fills the writer header, then uses the limit from DecisionData.setLimit to decide how many
	 * approver slots stay visible. Limit 1 hides the second and third slots, 2 hides the third,
	 * and 3 fills both. INVISIBLE rather than GONE keeps the layout spacing of the hidden slots.
	 */
	private void setConfirmer(Cursor cursor){
		int limit = DecisionData.setLimit(cursor);
		String state = cursor.getString(cursor.getColumnIndex("state"));
		mWriterID = cursor.getString(cursor.getColumnIndex("writer_id"));
		String url = StringUtil.setProfilelUrl(getActivity(), mWriterID);
		ImageUtil.setProfileImage(getActivity(), url, ivWriter, mWriterID);
		ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData>();
		PhotoViewData photodata = new PhotoViewData();
		photodata.setImgID(mWriterID);
		photodata.setImgContent(StringUtil.setPureUrl(getActivity(), mWriterID));
		Img_List.add(photodata);
		ivWriter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FellowDialogActivity.class);
				intent.putExtra("id", mWriterID);
				startActivity(intent);
			}
		});
		tvWriterDepart.setText(cursor.getString(cursor.getColumnIndex("writer_group_name")));
		tvWriterDepart.setSelected(true);
		// Name and position are joined with one space, for example "A Manager".
		tvWriterName.setText(cursor.getString(cursor.getColumnIndex("writer_name")) + " " + cursor.getString(cursor.getColumnIndex("writer_position")));
		tvWriterName.setSelected(true);
		tvWriterDate.setText(DateUtil.dateDocResult(cursor.getLong(cursor.getColumnIndex("write_time"))));
		ivOneLine.setBackgroundResource(R.drawable.doc_line_p);
		setOne(cursor);
		// Both ids are read even for slots that stay hidden, so the fields always hold the row's
		// values.
		mTwoID = cursor.getString(cursor.getColumnIndex("second_id"));
		mThreeID = cursor.getString(cursor.getColumnIndex("third_id"));
		
		switch (limit) {
		case 1:
			rlTwoViews.setVisibility(View.INVISIBLE);
			ivTwoLine.setVisibility(View.INVISIBLE);
			ivTwoCheck.setVisibility(View.INVISIBLE);
			rlThreeViews.setVisibility(View.INVISIBLE);
			ivThreeLine.setVisibility(View.INVISIBLE);
			ivThreeCheck.setVisibility(View.INVISIBLE);
			break;
		case 2:
			setSecond(cursor);
			rlThreeViews.setVisibility(View.INVISIBLE);
			ivThreeLine.setVisibility(View.INVISIBLE);
			ivThreeCheck.setVisibility(View.INVISIBLE);
			break;
		case 3:
			setSecond(cursor);
			setThird(cursor);
			break;
		}
		// setState runs last because it overwrites the dates, check icons, line colours and
		// transparency that the slot setters left.
		setState(limit, state, cursor);
	}
	public void setOne(Cursor cursor){
		// Stored in the field because the click listener built below reads it later.
		mOneID = cursor.getString(cursor.getColumnIndex("first_id"));
		String url = StringUtil.setProfilelUrl(getActivity(), mOneID);
		ImageUtil.setProfileImage(getActivity(), url, ivOne, mOneID);
		tvOneDpeart.setText(cursor.getString(cursor.getColumnIndex("first_group_name")));
		tvOneDpeart.setSelected(true);
		tvOneName.setText(cursor.getString(cursor.getColumnIndex("first_name")) + " " + cursor.getString(cursor.getColumnIndex("first_position")));
		tvOneName.setSelected(true);
		ivOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FellowDialogActivity.class);
				intent.putExtra("id", mOneID);
				startActivity(intent);
			}
		});
	}
	public void setSecond(Cursor cursor){
		// Same pattern as setOne for the second approver slot. The listener opens
		// FellowDialogActivity with mTwoID.
		mTwoID = cursor.getString(cursor.getColumnIndex("second_id"));
		String url = StringUtil.setProfilelUrl(getActivity(), mTwoID);
		ImageUtil.setProfileImage(getActivity(), url, ivTwo, mTwoID);
		tvTwoDpeart.setText(cursor.getString(cursor.getColumnIndex("second_group_name")));
		tvTwoDpeart.setSelected(true);
		tvTwoName.setText(cursor.getString(cursor.getColumnIndex("second_name")) + " " + cursor.getString(cursor.getColumnIndex("second_position")));
		tvTwoName.setSelected(true);
		ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData>();
		PhotoViewData photodata = new PhotoViewData();
		photodata.setImgID(mTwoID);
		photodata.setImgContent(StringUtil.setPureUrl(getActivity(), mTwoID));
		Img_List.add(photodata);
		ivTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FellowDialogActivity.class);
				intent.putExtra("id", mTwoID);
				startActivity(intent);				
			}
		});
	}
	public void setThird(Cursor cursor){
		// Same pattern as setOne for the third approver slot. The listener opens
		// FellowDialogActivity with mThreeID.
		mThreeID = cursor.getString(cursor.getColumnIndex("third_id"));
		String url = StringUtil.setProfilelUrl(getActivity(), mThreeID);
		ImageUtil.setProfileImage(getActivity(), url, ivThree, mThreeID);
		tvThreeDpeart.setText(cursor.getString(cursor.getColumnIndex("third_group_name")));
		tvThreeDpeart.setSelected(true);
		tvThreeName.setText(cursor.getString(cursor.getColumnIndex("third_name")) + " " + cursor.getString(cursor.getColumnIndex("third_position")));
		tvThreeName.setSelected(true);
		
		ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData>();
		PhotoViewData photodata = new PhotoViewData();
		photodata.setImgID(mThreeID);
		photodata.setImgContent(StringUtil.setPureUrl(getActivity(), mThreeID));
		Img_List.add(photodata);
		ivThree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FellowDialogActivity.class);
				intent.putExtra("id", mThreeID);
				startActivity(intent);		
			}
		});
	}
	public void setState(int limit, String state, Cursor cursor){
		// state is a code in which the first character is the step and the rest is the status.
		// "21" gives step 2 and status 1, and "30" gives step 3 and status 0. It needs at least
		// two digits for both parses to succeed.
		int step = Integer.parseInt(state.substring(0, 1));
		int status = Integer.parseInt(state.substring(1));
		switch(limit){
		case 1:
			setStateFirstProcess(status, cursor);
		case 2:
			setStateSecondProcess(step, status, cursor);
		case 3:
			setStateThirdProcess(step, status, cursor);
			break;
		}
	}
	@SuppressLint("NewApi")
	public void setStateFirstProcess(int status, Cursor cursor){
		switch(status){
		case 0:
			if(mWriterID.equals(mSession.getClientID()))	llEditGroup.setVisibility(View.VISIBLE);
			tvOneDate.setVisibility(View.INVISIBLE);
			ivOneCheck.setVisibility(View.INVISIBLE);
			break;
		case 1:
		case 3:
			tvOneDate.setText(DateUtil.dateDocResult(cursor.getLong(cursor.getColumnIndex("first_time"))));
			if(status == 1)	ivOneCheck.setBackgroundResource(R.drawable.doc_result_ok);
			else			ivOneCheck.setBackgroundResource(R.drawable.doc_result_reject);
		}
	}
	/**
	 * At step 1 the first slot follows status, the second slot is dimmed with its date and check
	 * hidden, and the line to it is coloured only when status is 1. At step 2 the first slot is
	 * drawn as approved with first_time, and the second slot follows status.
	 */
	public void setStateSecondProcess(int step, int status, Cursor cursor){
		switch(step){
		case 1:	//카테고리1결재
			setStateFirstProcess(status, cursor);
			if(status == 1)	ivTwoLine.setBackgroundResource(R.drawable.doc_line_p);
			ImageUtil.setAlpha(ivTwo);
			ImageUtil.setAlpha(tvTwoDpeart);
			ImageUtil.setAlpha(tvTwoName);
			tvTwoDate.setVisibility(View.INVISIBLE);
			ivTwoCheck.setVisibility(View.INVISIBLE);
			break;
		case 2:	//카테고리2결재
			tvOneDate.setText(DateUtil.dateDocResult(cursor.getLong(cursor.getColumnIndex("first_time"))));
			ivOneLine.setBackgroundResource(R.drawable.doc_line_p);
			ivOneCheck.setBackgroundResource(R.drawable.doc_result_ok);
			ivTwoLine.setBackgroundResource(R.drawable.doc_line_p);
			switch(status){
			case 0:
				tvTwoDate.setVisibility(View.INVISIBLE);
				ivTwoCheck.setVisibility(View.INVISIBLE);
				break;
			case 1: 
			case 3:
				tvTwoDate.setText(DateUtil.dateDocResult(cursor.getLong(cursor.getColumnIndex("second_time"))));
				if(status == 1)	ivTwoCheck.setBackgroundResource(R.drawable.doc_result_ok);
				else			ivTwoCheck.setBackgroundResource(R.drawable.doc_result_reject);
			}
			break;
		}
	}
	/**
	 * Step 1 dims both later slots and hides their dates and checks. Step 2 reuses
	 * setStateSecondProcess and then dims the third slot. Step 3 draws the first two slots as
	 * approved and lets status decide the third.
	 */
	public void setStateThirdProcess(int step, int status, Cursor cursor){
		switch(step){
		case 1:	//카테고리1결재
			setStateFirstProcess(status, cursor);
			ImageUtil.setAlpha(ivTwo);
			ImageUtil.setAlpha(tvTwoDpeart);
			ImageUtil.setAlpha(tvTwoName);
			ImageUtil.setAlpha(ivThree);
			ImageUtil.setAlpha(tvThreeDpeart);
			ImageUtil.setAlpha(tvThreeName);
			tvTwoDate.setVisibility(View.INVISIBLE);
			ivTwoCheck.setVisibility(View.INVISIBLE);
			tvThreeDate.setVisibility(View.INVISIBLE);
			ivThreeCheck.setVisibility(View.INVISIBLE);
			break;
		case 2:	//카테고리2결재
			setStateSecondProcess(step, status, cursor);
			ImageUtil.setAlpha(ivThree);
			ImageUtil.setAlpha(tvThreeDpeart);
			ImageUtil.setAlpha(tvThreeName);
			tvThreeDate.setVisibility(View.INVISIBLE);
			ivThreeCheck.setVisibility(View.INVISIBLE);
			break;
		case 3:	//카테고리3결재
			tvOneDate.setText(DateUtil.dateDocResult(cursor.getLong(cursor.getColumnIndex("first_time"))));
			ivOneLine.setBackgroundResource(R.drawable.doc_line_p);
			ivOneCheck.setBackgroundResource(R.drawable.doc_result_ok);
			tvTwoDate.setText(DateUtil.dateDocResult(cursor.getLong(cursor.getColumnIndex("second_time"))));
			ivTwoCheck.setBackgroundResource(R.drawable.doc_result_ok);
			ivTwoLine.setBackgroundResource(R.drawable.doc_line_p);
			ivThreeLine.setBackgroundResource(R.drawable.doc_line_p);
			switch(status){
			case 0:
				tvThreeDate.setVisibility(View.INVISIBLE);
				ivThreeCheck.setVisibility(View.INVISIBLE);
				break;
			case 1:
			case 3:
				tvThreeDate.setText(DateUtil.dateDocResult(cursor.getLong(cursor.getColumnIndex("third_time"))));
				if(status == 1)	ivThreeCheck.setBackgroundResource(R.drawable.doc_result_ok);
				else			ivThreeCheck.setBackgroundResource(R.drawable.doc_result_reject);
				break;
			}
			break;
		}
	}
	/**
	 * agreement_id must be a JSON array of member objects. A null or empty value hides the
	 * section, and so does a parse failure, even after some rows were already added. Otherwise the
	 * shared persons block is shown and one label per member is appended to main.
	 */
	public void setAgreement(Cursor cursor, LinearLayout view, LinearLayout main){
		mAgreements = cursor.getString(cursor.getColumnIndex("agreement_id"));
		if(mAgreements == null || mAgreements.equals("")){
			view.setVisibility(View.GONE);
		} else {
			try {
				llPersonsView.setVisibility(View.VISIBLE);
				JSONArray array = new JSONArray(mAgreements);
				TextView tv;
				for(int i = 0; i < array.length(); i++){
					tv = setMemberView(array.getJSONObject(i), "agree");
					main.addView(tv);
				}
			} catch (JSONException e) {
				view.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Same flow as setAgreement but for refer_id. Reference labels do not carry a state and are
	 * not recorded in mAgreeList.
	 */
	public void setRefer(Cursor cursor, LinearLayout view, LinearLayout main){
		String agreement = cursor.getString(cursor.getColumnIndex("refer_id"));
		if(agreement == null || agreement.equals("")){
			view.setVisibility(View.GONE);
		} else {
			try {
				llPersonsView.setVisibility(View.VISIBLE);
				JSONArray array = new JSONArray(agreement);
				TextView tv;
				for(int i = 0; i < array.length(); i++){
					tv = setMemberView(array.getJSONObject(i), "refer");
					main.addView(tv);
				}
			} catch (JSONException e) {
				view.setVisibility(View.GONE);
			}
		}
	}
	@SuppressLint("UseSparseArrays")
	public TextView setMemberView(JSONObject content, String type){
		TextView tv = new TextView(getActivity());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, 0, 0);
		param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(param);
		String groupName = content.optString("departmentName", "");
		String name = content.optString("userName", "");
		String position = content.optString("position", "");
		if(type.equals("agree")){
			Map<Integer, String> map = new HashMap<Integer, String>();
			int state = content.optInt("state", 0);
			map.put(state, name);
			mAgreeList.add(map);
			switch(state){
			case 1:
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ok, 0);
				tv.setTextColor(Color.parseColor("#920783"));
				break;
			case 2:
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_no, 0);
				tv.setTextColor(Color.parseColor("#707070"));
				break;
			default:
				tv.setTextColor(Color.parseColor("#bfbfbf"));
				break;
			}
		} else {
			tv.setTextColor(Color.parseColor("#ffa800"));
		}
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 repeats the marquee forever. A marquee only scrolls while the view
		// is selected, which is why setSelected(true) follows.
		tv.setMarqueeRepeatLimit(-1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		String fullName;
		// With name "A", position "Manager" and department "Sales", the label reads "A Manager
		// Sales". Without a department it reads "A Manager".
		if(groupName.equals("")){
			fullName = name + " " + position;
		} else {
			fullName = name + " " + position + " " + groupName;
		}
		tv.setText(fullName);
		tv.setSelected(true);
		return tv;
	}
	/**
	 * doc_type picks the body section: 0 is the attendance form, 1 the consultation form and 2 the
	 * expense form, each with its own bracketed title prefix. Any other value shows no body and no
	 * prefix. The final title goes both to the action bar and to mTitle.
	 */
	public void setContents(Cursor cursor, final String docID){
		int docType = cursor.getInt(cursor.getColumnIndex("doc_type"));
		String title = "";
		switch(docType){
		case 1:
			llConsultGroup.setVisibility(View.VISIBLE);
			WebView wvConsultContent = (WebView)llConsultGroup.findViewById(R.id.wvConsultContent); // 결재
			title += "[품의서] ";
			Cursor consultCursor = DatabaseManager.openCursor(getActivity(), QueryData.searchConsultDocument(docID));
			if(consultCursor != null && consultCursor.getCount() != 0){
				consultCursor.moveToFirst();
				String content = consultCursor.getString(consultCursor.getColumnIndex("content"));
				WebSettings ws = wvConsultContent.getSettings();
				ws.setUseWideViewPort(true);
				ws.setLoadWithOverviewMode(false);
				ws.setBuiltInZoomControls(true);
				ws.setDisplayZoomControls(false);
				// Returning false lets the WebView still handle the touch after the parent has
				// been told not to intercept it.
				wvConsultContent.setOnTouchListener(new View.OnTouchListener(){   
				    public boolean onTouch(View view, MotionEvent event) {   
				    	llConsultGroup.requestDisallowInterceptTouchEvent(true);  //disable parent scrolling
				        return false;   
				    }   
				}); 
				// The stored content is loaded as HTML with a null base URL.
				wvConsultContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}
			if(consultCursor != null) DatabaseManager.closeCursor(consultCursor);
			break;
		case 2:
			llExpenseGroup.setVisibility(View.VISIBLE);
			TextView expenseType = (TextView)llExpenseGroup.findViewById(R.id.tv_expense_type);
			TextView tvSum = (TextView)llExpenseGroup.findViewById(R.id.tv_sum);
			title += "[지출결의서] ";
			Cursor expenseCursor = DatabaseManager.openCursor(getActivity(), QueryData.searchExpenseDocument(docID));
			if(expenseCursor != null && expenseCursor.getCount() != 0){
				expenseCursor.moveToFirst();
				expenseType.setText(expenseCursor.getString(expenseCursor.getColumnIndex("type")));
				String content = expenseCursor.getString(expenseCursor.getColumnIndex("content"));
				String t;
				// The sum adds each row's cost. Costs 1000 and 2500 give rows "NO 1." and "NO 2."
				// and a total of 3500. A JSON error keeps the rows already added and leaves the
				// sum text unset.
				long sum = 0;
				try {
					JSONArray array = new JSONArray(content);
					for(int i = 0; i < array.length(); i++){
						t = "NO " + (i+1) + ".";
						sum += array.getJSONObject(i).getLong("cost");
						View v = setExpanseResultRow(t, array.getJSONObject(i).getString("reason"), array.getJSONObject(i).getLong("time"), String.valueOf(array.getJSONObject(i).getLong("cost")), array.getJSONObject(i).optString("imageName", ""), docID);
						llExpenseGroup.addView(v);
					}
					tvSum.setText(StringUtil.expnseSumProcess(String.valueOf(sum)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(expenseCursor != null) DatabaseManager.closeCursor(expenseCursor);
			break;
		case 0:
			llAbsentGroup.setVisibility(View.VISIBLE);
			WebView wvAbsentContent = (WebView)llAbsentGroup.findViewById(R.id.wvAbsentContent);
			TextView tvDate = (TextView)llAbsentGroup.findViewById(R.id.tv_date);
			TextView tv_type =(TextView)llAbsentGroup.findViewById(R.id.tv_type);
			title += "[근태계] ";
			Cursor absentCursor = DatabaseManager.openCursor(getActivity(), QueryData.searchAbsentDocument(docID));
			if(absentCursor != null && absentCursor.getCount() != 0){
				absentCursor.moveToFirst();
				long startTime = absentCursor.getLong(absentCursor.getColumnIndex("start_time"));
				long endTime = absentCursor.getLong(absentCursor.getColumnIndex("end_time"));
				String type = absentCursor.getString(absentCursor.getColumnIndex("type"));
				String day = absentCursor.getString(absentCursor.getColumnIndex("day"));
				tv_type.setText(type);
				String statH, endH;
				// A flag of 1 appends the morning marker (오전) and anything else the afternoon
				// marker (오후). The result reads start date, marker, "~", end date, marker, then
				// the day count in parentheses.
				if(1 == absentCursor.getInt(absentCursor.getColumnIndex("start_flag"))) statH = " 오전";
				else																	statH = " 오후";
				if(1 == absentCursor.getInt(absentCursor.getColumnIndex("end_flag"))) endH = " 오전";
				else																	endH = " 오후";
				tvDate.setText(DateUtil.changeDateFormat(startTime) + statH 
						+ " ~ " + DateUtil.changeDateFormat(endTime) + endH + " ("+day + "일)");
				String content = absentCursor.getString(absentCursor.getColumnIndex("content"));
				WebSettings ws = wvAbsentContent.getSettings();
				ws.setUseWideViewPort(true);
				ws.setLoadWithOverviewMode(false);
				ws.setBuiltInZoomControls(true);
				ws.setDisplayZoomControls(false);
				wvAbsentContent.setOnTouchListener(new View.OnTouchListener(){   
				    public boolean onTouch(View view, MotionEvent event) {   
				    	llAbsentGroup.requestDisallowInterceptTouchEvent(true);  //disable parent scrolling
				        return false;   
				    }   
				});  
				
				wvAbsentContent.loadDataWithBaseURL(null, content, "text/html","UTF-8", null);
			}
			if(absentCursor != null) DatabaseManager.closeCursor(absentCursor);
			break;
		}
		getSherlockActivity().getSupportActionBar().setTitle(title + cursor.getString(cursor.getColumnIndex("title")));
		mTitle = title + cursor.getString(cursor.getColumnIndex("title"));
	}
	/**
	 * Each group is only made visible here, never hidden, so both groups start from their inflated
	 * visibility.
	 */
	public void setButton(Cursor cursor){
		if(DocumentAdapter.isConfirm(cursor)) llConfirmGroup.setVisibility(View.VISIBLE);
		if(DocumentAdapter.isAgree(cursor))  llAgreeGroup.setVisibility(View.VISIBLE);
	}
	/**
	 * Builds one expense row. Newlines in the reason become <br /> because Html.fromHtml would
	 * otherwise drop the line breaks. The cost is passed through StringUtil.makeStringComma, and
	 * the receipt image loads with placeholder drawables.
	 */
	public View setExpanseResultRow(String title, String content, long date, String cost, final String fileName, String docID){
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View v = inflater.inflate(R.layout.row_expense_result, null);
		TextView resutTitle = (TextView)v.findViewById(R.id.result_title);
		resutTitle.setText(title);
		TextView contentText = (TextView)v.findViewById(R.id.t_content);
		final String ans = content.replace("\n", "<br />");
		contentText.setText(Html.fromHtml(ans));
		TextView dateText = (TextView)v.findViewById(R.id.t_date);
		dateText.setText(DateUtil.dateDocResult(date));
		TextView expenseText = (TextView)v.findViewById(R.id.t_expense);
		expenseText.setText(StringUtil.makeStringComma(cost));
		ImageView photo = (ImageView)v.findViewById(R.id.iv_photo);
		final String uri = StringUtil.setExpenseUrl(getActivity(), docID, fileName);
		mLoader.displayImage(uri, photo, ImageUtil.setOtherDisplayOption(R.drawable.trans_no_img, R.drawable.no_img, R.drawable.no_img), animateFirstListener);
		final ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData>();
		PhotoViewData photodata = new PhotoViewData();
		// The viewer entry id is docID + fileName + "_p", and its content URL is the row URL with
		// "&size=pure" appended.
		photodata.setImgID(docID + fileName + "_p");
		photodata.setImgContent(uri + "&size=pure");
		photodata.setFileName(fileName);
		Img_List.add(photodata);
		photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rows without an attachment name show a toast instead of opening the photo
				// viewer.
				if(fileName.equals("")){
					Toast.makeText(getActivity(), "첨부된 이미지가 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
					intent.putExtra("p_type", 3000);
					intent.putExtra("uri", Img_List);
					startActivity(intent);
				}
			}
		});
		return v;
	}
	/**
	 * file_names must be a JSON array. Null or empty hides the group. Otherwise each name gets a
	 * single-line label with a leading space after the arrow icon. A JSONException from parsing is
	 * thrown to setInit, which hides the group.
	 */
	public void setFile(Cursor cursor, LinearLayout groupView) throws JSONException{
		String fileNames = cursor.getString(cursor.getColumnIndex("file_names"));
	    if(fileNames == null ||fileNames.equals("")){
	    	groupView.setVisibility(View.GONE);
	    } else {
	    	final JSONArray list = new JSONArray(fileNames);
	    	groupView.setVisibility(View.VISIBLE);
	    	for(int i = 0; i < list.length(); i++){
	    		TextView tv = new TextView(getActivity());
	    		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    		param.setMargins(0, 0, 0, 0);
	    		param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	    		tv.setLayoutParams(param);
	    		tv.setText(" " + list.get(i).toString());
	    		tv.setTextColor(0xFF707070);
	    		tv.setSingleLine(true);
	    		tv.setEllipsize(TextUtils.TruncateAt.END);
	    		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		    	tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.file_arrow, 0, 0, 0);
	    		groupView.addView(tv);
	    	}
	    	// The click listener is on the whole group, so tapping any name opens the same chooser
	    	// with every file listed.
	    	groupView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						file_dialog(list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	    }
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void file_dialog(JSONArray array) throws JSONException{
		final String[] items=new String[array.length()];
		for(int i = 0; i < array.length(); i++){
			items[i] = array.get(i).toString();
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("첨부파일 다운로드");
		ab.setSingleChoiceItems(items, 0,
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String token		= mSession.getToken();
			String mURL			= mSession.getCompanyURL();
			String mCompanyID	= mSession.getCompanyID();
			String companyHttp	= mSession.getCompanyHttp();
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("cID", 	 mCompanyID));
			nameValuePairs.add(new BasicNameValuePair("token",	 token	));
			nameValuePairs.add(new BasicNameValuePair("docID", 	 mDocID));
			nameValuePairs.add(new BasicNameValuePair("fileName",items[whichButton]));
			// The request URL is built from the company HTTP base, and the form fields carry
			// company id, token, document id and the chosen file name.
			mURL = companyHttp + "/_app/document/attach"; 
			HttpDownUtil.Download_Dialog(getActivity(), items[whichButton], mURL, nameValuePairs);
			
			dialog.dismiss();
		}
		});
		ab.show();
	}    
	/**
	 * Updates the document row with the values from ControlDocument.updateCheckDoc and sends a
	 * document broadcast with false. Any exception is only printed, so setInit continues either
	 * way.
	 */
	public void setResetNewState(String docID){
		String whereClause = "_id='" + docID + "'";
		try {
			DatabaseManager.update(getActivity(), "document", whereClause, ControlDocument.updateCheckDoc());
			BroadCast.sendDocumentBroadCast(getActivity(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		int type = 0;
		switch(v.getId()){
		case R.id.b_approve:
			type = 0;
			break;
		case R.id.b_reject:
			type = 1;
			break;
		case R.id.b_agree:
			type = 2;
			break;
		case R.id.b_disagree:
			type = 3;
			break;
		}
		if(type == 0){
			if(mAgreements == null || mAgreements.equals("")){
				DecisionData data = DecisionData.setMessage(getActivity(), mDocID, type);
				decision(type, data);
			} else {
				try {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage(DecisionData.setAproveMent(mAgreements));
					dialog.setTitle("승인");
					dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DecisionData data = DecisionData.setMessage(getActivity(), mDocID, 0);
							decision(DocumentDecisionAsync.APPROVE, data);
						}
					});
					dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if(type == 1){
			if(mAgreements == null || mAgreements.equals("")){
				DecisionData data = DecisionData.setMessage(getActivity(), mDocID, type);
				decision(type, data);
			} else {
				try {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage(DecisionData.setAproveMent(mAgreements));
					dialog.setTitle("반려");
					dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DecisionData data = DecisionData.setMessage(getActivity(), mDocID, 1);
							decision(DocumentDecisionAsync.REJECT, data);
						}
					});
					dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} else {
			DecisionData data = DecisionData.setMessage(getActivity(), mDocID, type);
			decision(type, data);
		}
	}
	/**
	 * Reacts only when the broadcast's docID matches the document on screen. After the user
	 * acknowledges the dialog, it pops this screen and sends a document list broadcast.
	 */
	private BroadcastReceiver deleteBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String docID = intent.getStringExtra("docID");
			if(docID.equals(mDocID)){
				DialogUtil.AlertDailog_addTitle(getActivity(), "작성자가 결재문서를 삭제하였습니다.", "삭제된 결재문서",
						"확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getSherlockActivity().getSupportFragmentManager().popBackStack();
								BroadCast.sendDocumentBroadCast(getActivity());
							}
						});
			}
		}
	};
	
	//Listview 본인 댓글 수정, 삭제 이벤트
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	// Only comments whose user id matches the signed-in client get the menu. Returning false
    	// leaves the event unconsumed.
    	if(mCommentList.get(position).getUserID().equals(mSession.getClientID())){
    		comment_dialog(position);
    	}
		return false;
	}
	/**
	 * The menu rows map by position: 0 edits, 1 deletes and 2 cancels. cDialog is kept in a field
	 * so the delete refresh callback can dismiss it later.
	 */
	public void comment_dialog(final int comment_position)
	{
		ArrayList<KeyValue> list = new ArrayList<KeyValue>();
		list.add(new KeyValue("0", "댓글수정"));
		list.add(new KeyValue("1", "댓글삭제"));
		list.add(new KeyValue("2", "취소"));

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
					
				case 0:					
					cDialog.dismiss();
					show_modyDialog(comment_position);
					break;
				case 1:
					String delete_number = mCommentList.get(comment_position).getId();
					// The menu stays open here. It is dismissed in the delete task's refresh
					// callback after the list has been reloaded.
					DeleteCommentDialog(getActivity(), delete_number);
					break;
				case 2:
					cDialog.dismiss();
					break;
				}

			}
		};
		
		
		cDialog = DialogUtil.listDailog(getActivity(), list, listener, "댓글");
		
	}
	
	/**
	 * The DELETE task gets the document id and the comment id. Its callback starts the full
	 * INSTALL_MORE refresh handled by CommentWMD_CallBack and then closes the comment menu.
	 */
	private void DeleteCommentDialog(Context mContext, final String delete_number)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      
      builder.setTitle("댓글 삭제");
      builder.setMessage("댓글을 삭제하시겠습니까?");
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        
          public void onClick(DialogInterface dialog, int which)
          {
        	  DocumentCommentAsync.DocumentCommentCallback callback = new DocumentCommentAsync.DocumentCommentCallback() {
					@Override
					public void documentList(int event,
							ArrayList<DocumentCommentData> list) {
						mDocumentCommentAsync = (DocumentCommentAsync) new DocumentCommentAsync(getActivity(), CommentWMD_CallBack, DocumentCommentAsync.INSTALL_MORE, false).execute(new String[]{mDocID, "-1"});
						cDialog.dismiss();
					}
				};
        		mDocumentCommentAsync = (DocumentCommentAsync) new DocumentCommentAsync(getActivity(), callback, DocumentCommentAsync.DELETE, true).execute(new String[]{mDocID, delete_number});
            	
        	  
              dialog.dismiss();
          }
      });
      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
      {
          public void onClick(DialogInterface dialog, int which)
          {
              dialog.dismiss();
          }
      });

      AlertDialog dialog = builder.create();
      dialog.show();

    }
  
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void show_modyDialog(final int comment_position)
	{
		// The edit box starts with the comment's current text. The comment id and new text are
		// read when OK is pressed, and the CHANGE task receives docID, comment id and content in
		// that order.
		AlertDialog.Builder modifyDlg = new AlertDialog.Builder(getActivity());
		final EditText editBox = new EditText(getActivity());
		editBox.setText(mCommentList.get(comment_position).getContent().toString());
		modifyDlg.setView(editBox);
		modifyDlg.setTitle("댓글 수정");
		modifyDlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  final String mody_number = mCommentList.get(comment_position).getId();
			  final String content = editBox.getText().toString();
			  
			  DocumentCommentAsync.DocumentCommentCallback callback = new DocumentCommentAsync.DocumentCommentCallback() {
					@Override
					public void documentList(int event,
							ArrayList<DocumentCommentData> list) {
						mDocumentCommentAsync = (DocumentCommentAsync) new DocumentCommentAsync(getActivity(), CommentWMD_CallBack, DocumentCommentAsync.INSTALL_MORE, false).execute(new String[]{mDocID, "-1"});
					}
				};
        		mDocumentCommentAsync = (DocumentCommentAsync) new DocumentCommentAsync(getActivity(), callback, DocumentCommentAsync.CHANGE, true).execute(new String[]{mDocID, mody_number, content});
		  }
		     
		  }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        // Canceled.
		    	dialog.dismiss();
		    }
		  });
         modifyDlg.setCancelable(true);
         modifyDlg.show();
         editBox.requestFocus();
		}
	
  
	/**
	 * Listener callback that has no effect on this screen.
	 */
	@Override
	public void write(DocumentData data) {

	}
	
	/**
	 * The decision callback returns early if the fragment is no longer attached to an activity.
	 * Events -1 and -2 pop this screen, and 30602 passes the document id to
	 * MessageProcess.documentDelete. Any other event starts a document sync, on the thread pool
	 * from Honeycomb on.
	 */
	public void decision(int type, DecisionData data) {
		DocumentDecisionAsync.DocumentDecisionCallback callback = new DocumentDecisionAsync.DocumentDecisionCallback() {
			@Override
			public void writeResult(int event, String peerID) {
				if(getSherlockActivity() == null) return;
				FragmentManager fm = getSherlockActivity().getSupportFragmentManager();
				if(event == -1){
					fm.popBackStack();
				} else if(event == -2) {
					fm.popBackStack();
				} else if(event == 30602) {
					try {
						MessageProcess.documentDelete(getActivity(), mDocID);
					} catch (Exception e) {
						e.printStackTrace();
					}					
				} else {
					if(AndroidVersionCheck.hasHoneycomb()){
						mAsyncForDocumentSync = (AsyncForDocumentSync) new AsyncForDocumentSync(getActivity(), 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mDocID, "1"});
					} else {
						mAsyncForDocumentSync = (AsyncForDocumentSync) new AsyncForDocumentSync(getActivity(), 1).execute(new String[]{mDocID, "1"});
					}
				}
			}
		};
		new DocumentDecisionAsync(getSherlockActivity(), type, callback).execute(new DecisionData[]{data});
	}
	@Override
	public void writeCancel() {
		
	}
	@Override
	public void save(DocumentData data) {
		
	}
	@Override
	public void deleteDocument(String targetID) {
		FragmentManager fm = getSherlockActivity().getSupportFragmentManager();
		fm.popBackStack();
		BroadCast.sendDocumentBroadCast(getActivity());
	}
	/**
	 * The first back press with the keyboard open only hides the keyboard. Otherwise it refreshes
	 * the list screen's title, pops this screen and broadcasts a document refresh.
	 */
	public void onBackPress() {
		if(keyboard_State) imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0); // 키패드 내림
		else{
			DocumentListFramgment dl = DocumentListFramgment.mDocumentListFramgment;
			dl.changeTitle();
			getSherlockActivity().getSupportFragmentManager().popBackStack();
			BroadCast.sendDocumentBroadCast(getActivity());
		}
	}
	/**
	 * Returns the prefix-plus-title string built in setContents. It is null until setContents has
	 * run.
	 */
	public String setTitle(){
		return mTitle;
	}
	
	private int previousHeightDiffrence = 0;
	/**
	 * Compares the root view height with the bottom of the visible window frame. With a root of
	 * 1920 px and a frame ending at 1100 px the difference is 820, so the keyboard counts as open.
	 * A frame ending at 1920 px gives 0, so it counts as closed. The 100 px threshold keeps small
	 * insets from counting as a keyboard.
	 */
	public void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);
						int screenHeight = parentLayout.getRootView().getHeight();
						int heightDifference = screenHeight - r.bottom;
						previousHeightDiffrence = heightDifference;
						if (heightDifference > 100){
							keyboard_State = true;
						} else {
							keyboard_State = false;
						}
					}
				});
	}
}
