/*
 * Binds rows from a document cursor into a list and sends taps on them to detail, decision, edit
 * and delete actions. For each row, viewType sorts the record into one of eight display types. It
 * uses the two depth fields, the session client ID and the row's state, agreement_id, refer_id and
 * td_ columns. getItemViewType passes that type to newView, which picks the layout, and to
 * bindView, which fills in the title, writer, time, state line, comment count and toggles.
 * Selected confirm and agree toggles are stored by document ID in mCheckList, so they survive view
 * recycling. The four decision buttons route to the adapter's own onClick, which may confirm
 * through a dialog before handing a DecisionData to the DocumentListener. Callers switch
 * categories through changeCursor so the depths and the cursor change together.
 */
package norvefen.document;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import norvefen.chat.ChatFragment;
import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.document.result.DecisionData;
import norvefen.document.result.DocumentDecisionAsync;
import norvefen.document.result.DocumentDeleteAsync;
import norvefen.document.write.WriteDocumentAcitivity;
import norvefen.fellow.FellowDialogActivity;
import norvefen.main.MenuFragment;
import norvefen.main.PageChange;
import norvefen.util.DateUtil;
import norvefen.util.DialogUtil;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;
import norvefen.util.photoview.PhotoViewData;

import java.text.ParseException;
import java.util.ArrayList;

import net.norvefen.nffice.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the click listener for each row's four decision buttons; the row position
 * reaches onClick through the button's tag.
 */
public class DocumentAdapter extends CursorAdapter implements OnClickListener  {

	public LayoutInflater mInflate;
	SherlockFragmentActivity mContext;
	SessionData mSession;

	/**
	 * Read by viewType. mOneDepth 0 classifies from row data, 1 always gives TYPE_ING, 2 looks
	 * only at td_confirm and td_agree, 3 defers to mTwoDepth, and 4 gives TYPE_TEMP.
	 */
	int mOneDepth, mTwoDepth;

	/**
	 * Document IDs whose confirm or agree toggle is selected. bindView re-selects a toggle from
	 * this list whenever a row is rebound, and the toggle listeners add or remove the ID.
	 */
	private ArrayList<String> mCheckList = null;


	/**
	 * Must cover every TYPE_ value 0 to 7, because getItemViewType returns them directly and the
	 * list needs each type below getViewTypeCount.
	 */
	private static final int MAX_COUNT = 8;

	/**
	 * Values returned by viewType. The _TODO variants also show a confirm or agree toggle, and
	 * TYPE_TEMP uses the temp row layout with edit and delete buttons.
	 */
	private static final int TYPE_ING = 0;
	private static final int TYPE_APPROVE = 1;
	private static final int TYPE_APPROVE_TODO = 2;
	private static final int TYPE_REJECT = 3;
	private static final int TYPE_REFER = 4;
	private static final int TYPE_AGREEMENT = 5;
	private static final int TYPE_AGREEMENT_TODO = 6;
	private static final int TYPE_TEMP = 7;

	DocumentListener mCallback;
	PageChange mChange;

	// key value
	public static final int KEY_CHAT = 0;
	/**
	 * mGType holds one of these. KEY_CHAT uses the chat row layout and closes the chat menu before
	 * opening a detail. KEY_DOCUMENT chooses between the document and temp layouts and loads the
	 * writer's profile image.
	 */
	public static final int KEY_DOCUMENT = 1;
	public int mGType;
	/**
	 * Holds whatever MenuFragment.mMenuFragment refers to at construction time.
	 */
	MenuFragment mf;
	
	public DocumentAdapter(SherlockFragmentActivity context, Cursor c, int onedepth,
			int twodepth, DocumentListener callback, PageChange change, int type) {
		// autoRequery true makes the base adapter requery the cursor when its content changes.
		super(context, c, true);

		mContext = context;
		mInflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Supplies the client ID that viewType matches against the agreement and refer lists.
		mSession = new SessionData(context);

		mOneDepth = onedepth;
		mTwoDepth = twodepth;

		mCheckList = new ArrayList<String>();

		mCallback = callback;
		mChange  = change;
		
		mGType = type;
		mf = MenuFragment.mMenuFragment;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// getItem moves the cursor to this position and returns it, so viewType reads the columns
		// of that row.
		Cursor cursor = (Cursor) getItem(position);

		return viewType(cursor, mOneDepth, mTwoDepth, mSession.getClientID());
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The type is recomputed on every bind because it depends on the current depths and
		// session, not on anything stored in the view.
		final int viewType = getItemViewType(cursor.getPosition());

		// initialize
		String FirstApplicant = "";

		if (viewType != TYPE_TEMP) {

			final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			final TextView tvChecked = (TextView) view.findViewById(R.id.tv_cheked);

			final ImageView ivProfile = (ImageView) view
					.findViewById(R.id.iv_profile);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvTime = (TextView) view.findViewById(R.id.tv_time);

			ImageView ivState = (ImageView) view.findViewById(R.id.iv_state);
			TextView tvState = (TextView) view.findViewById(R.id.tv_state);


			LinearLayout llIitem = (LinearLayout) view.findViewById(R.id.ll_item);
			// The position tag is rewritten on every bind. The listeners read it back and
			// reposition the cursor with getItem, because the cursor passed here keeps moving as
			// other rows bind.
			llIitem.setTag(cursor.getPosition());
			llIitem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					Cursor c = (Cursor) getItem(position);

					String docID = c.getString(c.getColumnIndex("_id"));
	
					// In the chat list the chat menu is closed before the detail view opens.
					if(mGType == KEY_CHAT){	
						ChatFragment cf = ChatFragment.mChatFragment;
						cf.chatmenuClose();
					}
				
					// The third argument tells the detail view whether the row or its comment area
					// was tapped.
					mChange.documentDetailView(docID, 0, "select_item");
				}
			});

			LinearLayout ll_comment_view = (LinearLayout) view.findViewById(R.id.ll_comment_view);
			ll_comment_view.setTag(cursor.getPosition());
			ll_comment_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					int position = (Integer) v.getTag();
					Cursor c = (Cursor) getItem(position);

					String docID = c.getString(c.getColumnIndex("_id"));

					if(mGType == KEY_CHAT){	
						ChatFragment cf = ChatFragment.mChatFragment;
						cf.chatmenuClose();
					}
					
					mChange.documentDetailView(docID, 0, "select_re");
			
				}
			});

			// Every toggle and decision panel starts hidden and unselected, so a recycled view
			// shows nothing left over from its previous row; the _TODO cases below reveal them
			// again.
			final LinearLayout llAgreeView = (LinearLayout) view.findViewById(R.id.ll_agree_view);
			llAgreeView.setVisibility(View.INVISIBLE);
			final ImageButton ibAgree = (ImageButton) view.findViewById(R.id.ib_agree);
			ibAgree.setSelected(false);

			final LinearLayout llAgreeDoView =(LinearLayout) view.findViewById(R.id.ll_agree_do_view);
			llAgreeDoView.setVisibility(View.INVISIBLE);
			ImageButton bOkAgree = (ImageButton) view.findViewById(R.id.b_ok_agree);
			// All four decision buttons share this adapter's onClick, which tells them apart by
			// view ID and finds the row through this tag.
			bOkAgree.setTag(cursor.getPosition());
			bOkAgree.setOnClickListener(this);
			ImageButton bRejectAgree = (ImageButton) view.findViewById(R.id.b_reject_agree);
			bRejectAgree.setTag(cursor.getPosition());
			bRejectAgree.setOnClickListener(this);
			final LinearLayout llConfirmView = (LinearLayout) view
					.findViewById(R.id.ll_confirm_view);
			llConfirmView.setVisibility(View.INVISIBLE);
			final ImageButton ibConfirm = (ImageButton) view
					.findViewById(R.id.ib_confirm);
			ibConfirm.setSelected(false);
			final LinearLayout llConfirmDoView = (LinearLayout) view
					.findViewById(R.id.ll_confirm_do_view);
			llConfirmDoView.setVisibility(View.INVISIBLE);
			
			ImageButton bOk = (ImageButton) view.findViewById(R.id.b_ok);
			bOk.setTag(cursor.getPosition());
			bOk.setOnClickListener(this);
			ImageButton bReject = (ImageButton) view.findViewById(R.id.b_reject);
			bReject.setTag(cursor.getPosition());
			bReject.setOnClickListener(this);

			final String docID = cursor.getString(cursor.getColumnIndex("_id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			// doc_type 0, 1 and 2 pick the title prefix; any other value leaves tvTitle unchanged.
			switch (cursor.getInt(cursor.getColumnIndex("doc_type"))) {
			case 0:
				tvTitle.setText("[근태계] " + title);
				break;
			case 1:
				tvTitle.setText("[품의서] " + title);
				break;
			case 2:				
				tvTitle.setText("[지출결의서] " + title);
				break;
			}

			// 읽지않은 문서 체크 
			if(isNew(cursor)){
				tvChecked.setVisibility(View.VISIBLE);
			}else{
				tvChecked.setVisibility(View.INVISIBLE);
			}
			
	
			String writerID, writerName, writerPosition;
			writerID = cursor.getString(cursor.getColumnIndex("writer_id"));
			writerName = cursor.getString(cursor.getColumnIndex("writer_name"));
			writerPosition = cursor.getString(cursor.getColumnIndex("writer_position"));
		
			// 1 is KEY_DOCUMENT. Only that list loads the writer's profile picture and opens the
			// fellow dialog when it is tapped.
			if(mGType == 1){
				String url = StringUtil.setProfilelUrl(context, writerID);
				ImageUtil.setProfileImage(mContext, url, ivProfile, writerID);

				final ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData>();
	        	PhotoViewData photodata = new PhotoViewData();
	        	photodata.setImgID(writerID);
	        	photodata.setImgContent(StringUtil.setPureUrl(mContext, writerID));
	        	Img_List.add(photodata);
	        	ivProfile.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FellowDialogActivity.class);
						intent.putExtra("id", writerID);
						mContext.startActivity(intent);
					}
				});
			}

			tvName.setText(writerName + " " + writerPosition);
			tvName.setSelected(true);

			// If dateComparison throws ParseException, the trace is printed and tvTime keeps its
			// previous text.
			try {
				long time = cursor.getLong(cursor.getColumnIndex("d_time"));
				tvTime.setText(DateUtil.dateComparison(time));
				
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String state;
			// state holds the approval stage in its first character and a status code in the rest.
			// For example, "20" is stage 2 with status 0, and "31" is stage 3 with status 1. state
			// must be non-null.
			state = cursor.getString(cursor.getColumnIndex("state"));

			switch (viewType) {
			case TYPE_ING:
			case TYPE_APPROVE_TODO:
				FirstApplicant = "";

				// The stage digit chooses whose name and position are shown: 1 reads the first_
				// columns, 2 the second_ and 3 the third_. For "20" this shows second_name and
				// second_position with the stage-2 in-progress text. A digit outside 1 to 3 leaves
				// tvState as it was. A non-digit makes Integer.parseInt throw
				// NumberFormatException.
				switch (Integer.parseInt(state.substring(0, 1))) {
				case 1:
					FirstApplicant = cursor.getString(cursor
							.getColumnIndex("first_name"))
							+ " "
							+ cursor.getString(cursor
									.getColumnIndex("first_position"));
					tvState.setText(FirstApplicant + "님이 1차 결재 진행 중입니다.");
					break;
				case 2:
					FirstApplicant = cursor.getString(cursor.getColumnIndex("second_name"))
							+ " "
							+ cursor.getString(cursor
									.getColumnIndex("second_position"));
					tvState.setText(FirstApplicant + "님이 2차 결재 진행 중입니다.");
					break;
				case 3:
					FirstApplicant = cursor.getString(cursor
							.getColumnIndex("third_name"))
							+ " "
							+ cursor.getString(cursor
									.getColumnIndex("third_position"));
					tvState.setText(FirstApplicant + "님이 3차 결재 진행 중입니다.");
					break;

				}

				ivState.setBackgroundResource(R.drawable.doc_state_ing);


				// Only pending-confirm rows show the confirm toggle. Its selected look is restored
				// from mCheckList by docID.
				if (viewType == TYPE_APPROVE_TODO) {
					llConfirmView.setVisibility(View.VISIBLE);
					
					if(mCheckList.contains(docID)) {
						ibConfirm.setSelected(true);
						llConfirmDoView.setVisibility(View.VISIBLE);
					}
					
					ibConfirm
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Each tap flips the button, the decision panel and mCheckList
									// membership together, so the three stay consistent.
									if (ibConfirm.isSelected()) {
										ibConfirm.setSelected(false);
										llConfirmDoView.setVisibility(View.INVISIBLE);
										mCheckList.remove(docID);
									}else {
										ibConfirm.setSelected(true);
										llConfirmDoView.setVisibility(View.VISIBLE);
										mCheckList.add(docID);
									}

								}
							});
				}

				break;
			case TYPE_APPROVE:
				FirstApplicant = "";

				// Same stage lookup as above, but the approved text is set after the switch. An
				// unknown stage therefore shows the text with an empty name.
				switch (Integer.parseInt(state.substring(0, 1))) {
				case 1:
					FirstApplicant = cursor.getString(cursor
							.getColumnIndex("first_name"))
							+ " "
							+ cursor.getString(cursor
									.getColumnIndex("first_position"));
					break;
				case 2:
					FirstApplicant = cursor.getString(cursor
							.getColumnIndex("second_name"))
							+ " "
							+ cursor.getString(cursor
									.getColumnIndex("second_position"));
					break;
				case 3:
					FirstApplicant = cursor.getString(cursor
							.getColumnIndex("third_name"))
							+ " "
							+ cursor.getString(cursor
									.getColumnIndex("third_position"));
					break;

				}
				tvState.setText(FirstApplicant + "님이 승인하였습니다.");
				ivState.setBackgroundResource(R.drawable.doc_state_confirm);
				break;
			case TYPE_REJECT:
				FirstApplicant = "";

				// Same stage lookup, ending in the rejected text.
				switch (Integer.parseInt(state.substring(0, 1))) {
				case 1:
					FirstApplicant = cursor.getString(cursor
							.getColumnIndex("first_name"))
							+ " "
							+ cursor.getString(cursor
									.getColumnIndex("first_position"));
					break;
				case 2:
					FirstApplicant = cursor.getString(cursor
							.getColumnIndex("second_name"))
							+ " "
							+ cursor.getString(cursor
									.getColumnIndex("second_position"));
					break;
				case 3:
					FirstApplicant = cursor.getString(cursor
							.getColumnIndex("third_name"))
							+ " "
							+ cursor.getString(cursor
									.getColumnIndex("third_position"));
					break;

				}

				tvState.setText(FirstApplicant + "님이 반려하였습니다.");
				ivState.setBackgroundResource(R.drawable.doc_state_reject);

				break;
			case TYPE_REFER:

				// refer_id is parsed as a JSON array of objects with userID, userName and position
				// fields. Malformed JSON is logged and skipped.
				String refer = cursor.getString(cursor.getColumnIndex("refer_id"));

				try {
					JSONArray array = new JSONArray(refer);
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						if (o.optString("userID").equals(mSession.getClientID())) {
							FirstApplicant = o.optString("userName") + " "
									+ o.optString("position");
							break;
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// The state line for refer rows always shows the document writer's name.
				FirstApplicant = writerName;

				tvState.setText(FirstApplicant + "님이 참조하였습니다.");
				ivState.setBackgroundResource(R.drawable.doc_state_refer);
				break;
			case TYPE_AGREEMENT:
			case TYPE_AGREEMENT_TODO:
				FirstApplicant = "";
			
				// The status code after the stage digit picks the text. "0" names the current
				// stage's approver as in progress, "1" shows approved, and anything else shows
				// rejected. For example, "11" shows first_name with the approved text.
				if (state.substring(1).equals("0")) {
					switch (Integer.parseInt(state.substring(0, 1))) {
					case 1:
						FirstApplicant = cursor.getString(cursor.getColumnIndex("first_name"))
								+ " "
								+ cursor.getString(cursor
										.getColumnIndex("first_position"));
						tvState.setText(FirstApplicant + "님이 1차 결재 진행 중입니다.");
						break;
					case 2:
						FirstApplicant = cursor.getString(cursor
								.getColumnIndex("second_name"))
								+ " "
								+ cursor.getString(cursor
										.getColumnIndex("second_position"));
						tvState.setText(FirstApplicant + "님이 2차 결재 진행 중입니다.");
						break;
					case 3:
						FirstApplicant = cursor.getString(cursor
								.getColumnIndex("third_name"))
								+ " "
								+ cursor.getString(cursor
										.getColumnIndex("third_position"));
						tvState.setText(FirstApplicant + "님이 3차 결재 진행 중입니다.");
						break;

					}
				} else if (state.substring(1).equals("1")) {
					switch (Integer.parseInt(state.substring(0, 1))) {
					case 1:
						FirstApplicant = cursor.getString(cursor
								.getColumnIndex("first_name"))
								+ " "
								+ cursor.getString(cursor
										.getColumnIndex("first_position"));
						break;
					case 2:
						FirstApplicant = cursor.getString(cursor
								.getColumnIndex("second_name"))
								+ " "
								+ cursor.getString(cursor
										.getColumnIndex("second_position"));
						break;
					case 3:
						FirstApplicant = cursor.getString(cursor
								.getColumnIndex("third_name"))
								+ " "
								+ cursor.getString(cursor
										.getColumnIndex("third_position"));
						break;

					}
					tvState.setText(FirstApplicant + "님이 승인하였습니다.");
				} else {
					switch (Integer.parseInt(state.substring(0, 1))) {
					case 1:
						FirstApplicant = cursor.getString(cursor
								.getColumnIndex("first_name"))
								+ " "
								+ cursor.getString(cursor
										.getColumnIndex("first_position"));
						break;
					case 2:
						FirstApplicant = cursor.getString(cursor
								.getColumnIndex("second_name"))
								+ " "
								+ cursor.getString(cursor
										.getColumnIndex("second_position"));
						break;
					case 3:
						FirstApplicant = cursor.getString(cursor
								.getColumnIndex("third_name"))
								+ " "
								+ cursor.getString(cursor
										.getColumnIndex("third_position"));
						break;
					}
					tvState.setText(FirstApplicant + "님이 반려하였습니다.");
				}
				// Agreement rows use the agreement icon whatever their status.
				ivState.setBackgroundResource(R.drawable.doc_state_agreement);

				// Only rows that need the user's agreement show the agree toggle, restored from
				// mCheckList like the confirm toggle.
				if (viewType == TYPE_AGREEMENT_TODO) {
					llAgreeView.setVisibility(View.VISIBLE);
					if(mCheckList.contains(docID)) {
						ibAgree.setSelected(true);
						llAgreeDoView.setVisibility(View.VISIBLE);
					}
					ibAgree
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (ibAgree.isSelected()) {
										ibAgree.setSelected(false);
										llAgreeDoView.setVisibility(View.INVISIBLE);
										mCheckList.remove(docID);
									}
									else {
										ibAgree.setSelected(true);
										llAgreeDoView.setVisibility(View.VISIBLE);
										mCheckList.add(docID);
									}

								}
							});

				}

				break;
			}
			tvState.setSelected(true);

			// 댓글수 표시
			int mCommentCount = 0;
			// If reading c_count throws a NullPointerException, the count stays 0 and the row
			// shows the plain label.
			try {
				mCommentCount = cursor.getInt(cursor.getColumnIndex("c_count"));
			} catch (NullPointerException e) {

			}

			final TextView commentText = (TextView) view
					.findViewById(R.id.t_comment);
			final ImageButton commentBtn = (ImageButton) view
					.findViewById(R.id.ib_comment);

			// With comments the count appears as "+N" (3 gives "+3"). It is highlighted blue with
			// the button selected when c_type is "1", and grey otherwise.
			if (mCommentCount > 0) {
				commentText.setText("+" + String.valueOf(mCommentCount));

				String commented = cursor.getString(cursor.getColumnIndex("c_type"));
				if(commented != null && commented.equals("1")) {
					commentBtn.setSelected(true);
					commentText.setTextColor(Color.rgb(126, 206, 244));
				}
				else {
					commentBtn.setSelected(false);
					commentText.setTextColor(Color.rgb(160, 160, 160));
				}

			} else {
				commentText.setText("댓글");
				commentText.setTextColor(Color.rgb(160, 160, 160));
				commentBtn.setSelected(false);
			}

		} else {

			// Temp rows show the save time from DateUtil.tempDocTime and offer edit and delete.
			// Tapping the row itself does the same as the edit button.
			LinearLayout ll_temp_parent = (LinearLayout) view.findViewById(R.id.ll_temp_parent);
			
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView status = (TextView) view.findViewById(R.id.tv_status);
			
 			long time = cursor.getLong(cursor.getColumnIndex("d_time"));		
 			status.setText(DateUtil.tempDocTime(time));

			String title = cursor.getString(cursor.getColumnIndex("title"));
			ImageButton changeBtn = (ImageButton) view.findViewById(R.id.b_change);
			
			ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.b_delete);
			
			deleteBtn.setTag(cursor.getPosition());
			deleteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int position = (Integer) v.getTag();
					Cursor c = (Cursor) getItem(position);

					final String docID = c.getString(c.getColumnIndex("_id"));
					
					// Deletion asks for confirmation first. On confirm, DocumentDeleteAsync runs
					// with the document ID, and its callback sends the document broadcast.
					DialogUtil.AlertDailog_addTitle_okcancle(mContext, 
							"작성한 결재문서를 삭제하시겠습니까?", "결재문서 삭제", "확인", "취소",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									DocumentDeleteAsync.DocumentDeleteCallback callback = new DocumentDeleteAsync.DocumentDeleteCallback() {
										
										@Override
										public void documentList(int event, String peerID) {
										
											BroadCast.sendDocumentBroadCast(mContext);

										}
									};

									// The dialog is dismissed right after the delete task starts,
									// without waiting for its result.
									new DocumentDeleteAsync(mContext, callback).execute(docID);
									
									dialog.dismiss();
								}
							}
							, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}
						);
				}
			});
			
			
			changeBtn.setTag(cursor.getPosition());
			changeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int position = (Integer) v.getTag();
					Cursor c = (Cursor) getItem(position);

					String docID = c.getString(c.getColumnIndex("_id"));
					int docType = c.getInt(c.getColumnIndex("doc_type"));

					// The write activity receives the row's doc_type, mode 2 and the document ID.
					Intent i = new Intent(mContext,
							WriteDocumentAcitivity.class);
					i.putExtra("type", docType);
					i.putExtra("mode", 2);
					Log.e("result", "docid = " + docID);
					i.putExtra("docID", docID);

					mContext.startActivity(i);
				}
			});
			
			
			ll_temp_parent.setTag(cursor.getPosition());
			ll_temp_parent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int position = (Integer) v.getTag();
					Cursor c = (Cursor) getItem(position);

					String docID = c.getString(c.getColumnIndex("_id"));
					int docType = c.getInt(c.getColumnIndex("doc_type"));

					Intent i = new Intent(mContext,
							WriteDocumentAcitivity.class);
					i.putExtra("type", docType);
					i.putExtra("mode", 2);
					Log.e("result", "docid = " + docID);
					i.putExtra("docID", docID);

					mContext.startActivity(i);
				}
			});
			
			
			// Same doc_type prefixes as non-temp rows.
			switch (cursor.getInt(cursor.getColumnIndex("doc_type"))) {
			case 0:
				tvTitle.setText("[근태계] " + title);
				break;
			case 1:
				tvTitle.setText("[품의서] " + title);
				break;
			case 2:
				tvTitle.setText("[지출결의서] " + title);
				break;

			}

		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		
		// In the chat list every row gets the chat layout whatever its type. In the document list
		// temp rows get their own layout, which is why temp must be a separate view type so
		// recycled views match their layout.
		switch(mGType){
		case KEY_CHAT : 
			view = mInflate.inflate(R.layout.row_document_chat, parent, false);
			break;
		case KEY_DOCUMENT :
			if (getItemViewType(cursor.getPosition()) == TYPE_TEMP) { // 임시문서의 경우
				view = mInflate.inflate(R.layout.row_document_temp, parent, false);
			}else
				view = mInflate.inflate(R.layout.row_document, parent, false);
			break;
		}


		return view;
	}

	/**
	 * Returns a TYPE_ constant for the row. result starts at TYPE_ING (0) and stays there whenever
	 * no branch assigns a value, for example depth 2 with td_confirm not 1 and td_agree not 10, or
	 * a status code other than "0", "1" or "3".
	 */
	public int viewType(Cursor cursor, int oneDepth, int twoDepth, String clientID) {
		int result = 0;

		String state = cursor.getString(cursor.getColumnIndex("state"));
		String agreement = cursor.getString(cursor.getColumnIndex("agreement_id"));
		String refer = cursor.getString(cursor.getColumnIndex("refer_id"));
		
		boolean isContain = false;

		// The user is an agreement participant only if some entry of the agreement_id JSON array
		// has a userID equal to the session client ID. Malformed JSON is logged and counts as not
		// contained.
		if (agreement != null && !agreement.equals("")) {
			try {
				JSONArray array = new JSONArray(agreement);
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					if (o.optString("userID").equals(mSession.getClientID())) {
						isContain = true;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Depth 0 checks in order: agreement membership (the _TODO variant when td_agree is 10),
		// then the refer list, then the status code. "0" gives pending confirm or in progress, "1"
		// approved and "3" rejected.
		switch (oneDepth) {
		case 0:

			if (isContain == true) {
				if (isAgree(cursor))
					result = TYPE_AGREEMENT_TODO;
				else
					result = TYPE_AGREEMENT;
			}else{
				// Refer membership is a text match on the quoted ID. clientID "7" matches the text
				// "7" in quotes anywhere in refer_id, but not "17" in quotes.
				if (refer != null && refer.contains("\"" + clientID + "\"")) {
					result = TYPE_REFER;
				}else {
					if (state.substring(1).equals("0")) {
						if (isConfirm(cursor)) {
							result = TYPE_APPROVE_TODO;
						}else {
							result = TYPE_ING;
						}

					} else if (state.substring(1).equals("1")) {
						result = TYPE_APPROVE;
					} else if (state.substring(1).equals("3")) {
						result = TYPE_REJECT;
					}
				}
			}

			break;
		case 1:

			result = TYPE_ING;
			break;

		case 2:
		
			// Confirm takes precedence over agree. A row with both flags becomes
			// TYPE_APPROVE_TODO.
			if (isConfirm(cursor)) {
				result = TYPE_APPROVE_TODO;
			}else {
				
				if (isAgree(cursor)) {
					result = TYPE_AGREEMENT_TODO;
				}
			}

		
			
			break;
		case 3:

			// mTwoDepth 0 classifies from row data, matching agreement_id as quoted text instead
			// of parsing it. Values 1 to 5 map straight to a type, and anything else leaves
			// TYPE_ING.
			switch (twoDepth) {
			case 0:
				if (agreement != null && agreement.contains("\"" + clientID + "\"")) {
					result = TYPE_AGREEMENT;
				} else if (refer != null && refer.contains("\"" + clientID + "\"")) {
					result = TYPE_REFER;
				} else if (state.substring(1).equals("1")) {
					result = TYPE_APPROVE;
				} else if (state.substring(1).equals("3")) {
					result = TYPE_REJECT;
				}
				break;

			case 1:
				result = TYPE_APPROVE;
				break;
			case 2:
				result = TYPE_APPROVE;
				break;
			case 3:
				result = TYPE_REJECT;
				break;
			case 4:
				result = TYPE_REFER;
				break;
			case 5:
				result = TYPE_AGREEMENT;
				break;
			}
			
			break;
		case 4: // temp

			result = TYPE_TEMP;
			break;
		}

		
		return result;
	}

	/**
	 * The depths are set before the swap because super.changeCursor notifies the list, and the
	 * rows that rebind are classified using these fields.
	 */
	public void changeCursor(Cursor cursor, int one, int two) {

		mOneDepth = one;
		mTwoDepth = two;
		super.changeCursor(cursor);
		
		
	}

	/**
	 * True only when td_agree is exactly 10. viewType uses it to pick TYPE_AGREEMENT_TODO.
	 */
	public static boolean isAgree(Cursor cursor) {
		boolean result = false;
		
	
		if (cursor.getInt(cursor.getColumnIndex("td_agree")) == 10) {
			result = true;
		} 

		return result;
	}

	/**
	 * True only when td_confirm is exactly 1. viewType uses it to pick TYPE_APPROVE_TODO.
	 */
	public static boolean isConfirm(Cursor cursor) {
		boolean result = false;

	
		if (cursor.getInt(cursor.getColumnIndex("td_confirm")) == 1) {
			result = true;
		}

		return result;
	}

	/**
	 * True only when d_check is the string "1"; null counts as false. bindView uses it to show the
	 * tvChecked marker.
	 */
	public boolean isNew(Cursor cursor){
		boolean result = false;


		if (cursor.getString(cursor.getColumnIndex("d_check")) != null  && cursor.getString(cursor.getColumnIndex("d_check")).equals("1")) {
			result = true;
		}

		return result;
	}
	
	/**
	 * Maps the button ID to a type code: b_ok 0, b_reject 1, b_ok_agree 2, b_reject_agree 3. The
	 * cursor is moved to the row from the tag before its ID and agreements are read.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {

		int type = 0;
		int position = (Integer) v.getTag();
		Cursor c = (Cursor) getItem(position);

		final String docID = c.getString(c.getColumnIndex("_id"));
		final String mAgreements = c.getString(c.getColumnIndex("agreement_id"));
		
		switch (v.getId()) {

		case R.id.b_ok:
			type = 0;
			break;
		case R.id.b_reject:
			type = 1;
			break;
		case R.id.b_ok_agree:
			type = 2;
			break;
		case R.id.b_reject_agree:
			type = 3;
			break;
		}
		
	
		if(type == 0){ // 승인
		
			// With a non-empty agreement list, the decision is sent only after the dialog's
			// positive button. The dialog message is built by DecisionData.setAproveMent from that
			// list. If building it throws JSONException, no dialog is shown and nothing is sent.
			if (mAgreements != null && !mAgreements.equals("")) {
				try {
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

					dialog.setMessage(DecisionData.setAproveMent(mAgreements));
					dialog.setTitle("승인");
					dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							DecisionData data = DecisionData.setMessage(mContext, docID, 0);
							mCallback.decision(DocumentDecisionAsync.APPROVE, data);
						}
					});

					dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						
							dialog.dismiss();
						}
					});
					dialog.show();

				} catch (JSONException e) {

					e.printStackTrace();
				}

				
			}else{
				// Without agreements the decision goes straight to the listener with the button's
				// type code.
				DecisionData data = DecisionData.setMessage(mContext, docID, type);
				mCallback.decision(type, data);
			}
			
		}else if(type == 1){ // 반려
			
			// Rejection follows the same dialog rule as approval, sending
			// DocumentDecisionAsync.REJECT on confirm.
			if (mAgreements != null && !mAgreements.equals("")) {
				try {
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

					dialog.setMessage(DecisionData.setAproveMent(mAgreements));
					dialog.setTitle("반려");
					dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							DecisionData data = DecisionData.setMessage(mContext, docID, 1);
							mCallback.decision(DocumentDecisionAsync.REJECT, data);
						}
					});

					dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						
							dialog.dismiss();
						}
					});
					dialog.show();

				} catch (JSONException e) {

					e.printStackTrace();
				}

				
			}else{
				DecisionData data = DecisionData.setMessage(mContext, docID, type);
				mCallback.decision(type, data);
			}
			
			
		}else{

		// Agree and reject-agree decisions go to the listener without any dialog.
		DecisionData data = DecisionData.setMessage(mContext, docID, type);
		mCallback.decision(type, data);
		}
	
	}

}
