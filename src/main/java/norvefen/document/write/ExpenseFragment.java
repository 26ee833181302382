/*
 * Builds the Android screen for writing or editing an expense document: a list whose header holds
 * the title, three confirmer slots and a type radio group, whose rows are expense items supplied
 * through ExpenseAdapter, and whose footer holds the agreement, reference, attachment and total
 * views. onActivityCreated runs setInit to reset every list and install the listeners, then, when
 * the "mode" argument is non-zero, setChange reloads the stored document named by "docID" on top
 * of that fresh state. The member pickers, file browser, gallery, camera and cropper all report
 * back through onActivityResult, which updates the shared confirmer, filter, refer and agreement
 * lists. Save and send validate, sort the items by date, pack them into a DocumentData and hand it
 * to the hosting activity's DocumentListener.
 */
package norvefen.document.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import norvefen.common.ReferFellow;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.DocumentListener;
import norvefen.fellow.select.SelectActivity;
import norvefen.talk.TalkDetailFragment;
import norvefen.test.seol.SettingManager;
import norvefen.util.FileExplore;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.StringUtil;
import norvefen.util.cropper.CropperActivity;
import norvefen.views.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.norvefen.nffice.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********
 * 
 * 
 * 지출 결의서 작성 및 수정프래그먼트
 * 
 * 
 ***************/

public class ExpenseFragment extends Fragment implements View.OnClickListener {
	/**
	 * Header and footer views are attached to this list in setView; the rows between them come
	 * from mItemList through mAdapter.
	 */
	ListView lvList;
	ExpenseAdapter mAdapter;
	/**
	 * Rows shown by the adapter: type 0 is the blank entry row kept at the end, type 1 is a filled
	 * expense, either read from storage or entered by the user.
	 */
	ArrayList<DocumentExpenseData> mItemList;

	// layout
	RadioButton rbDefault;
	RadioGroup rgType;

	/**
	 * Confirmer slots for levels one to three; WriteDocumentUtil.setConfirmerView draws the chosen
	 * members, removeConfimerView resets empty ones, and a click opens the picker for that level.
	 */
	RoundedImageView ivOne;
	RoundedImageView ivTwo;
	RoundedImageView ivThree;

	TextView tvOne;
	TextView tvTwo;
	TextView tvThree;

	/**
	 * Footer label for the total; setChange and setAmount write into it the text that
	 * StringUtil.makeStringComma returns.
	 */
	private TextView tvSum;

	EditText etTitle;

	Button bAgreement;
	Button bRefer;

	ImageView ivPhoto;

	/**
	 * Footer container with one row per attached file; tapping it opens the file browser.
	 */
	LinearLayout llFilewView;
	LinearLayout ll_parent;

	ScrollView scrollview;

	ImageButton bSave;
	ImageButton bSend;
	ImageButton bCancel;

	// attr
	ArrayList<String> mFilterList;
	/**
	 * Approver IDs by position: index 0 is level one, 1 is level two, 2 is level three, which
	 * setConfirmerData maps to one, two and three.
	 */
	ArrayList<String> mConfirmerList;
	ArrayList<String> mRefer;
	ArrayList<String> mAgreement;
	/**
	 * Filter lists for the reference and agreement pickers; setFilterList rebuilds each from
	 * mFilterList (every ID already placed as confirmer, reference or agreement member) minus the
	 * members of that same role.
	 */
	ArrayList<String> mDeleteRefrList;
	ArrayList<String> mDeleteAgreementList;
	/**
	 * mFileList holds "path/name" strings from the file browser and mFileNameList the bare names
	 * at the same indexes; file_dialog removes one index from both, so they must stay aligned. In
	 * edit mode setFile fills only the names.
	 */
	ArrayList<String> mFileList;
	ArrayList<String> mFileNameList;
	/**
	 * Running total used while setChange loads stored items; setAmount recomputes into a local
	 * instead.
	 */
	long mSum;
	/**
	 * Tag of the checked type radio button: setInit starts it from rbDefault's tag, and the radio
	 * group listener replaces it on every check.
	 */
	String mType;

	/**
	 * Static, so one value is shared by all instances; set by doTakePhotoAction before capture or
	 * by a gallery pick, then handed to the cropper.
	 */
	public static Uri mImageCaptureUri;
	/**
	 * Row index whose image is being replaced; set by doTakeAlbumAction or doTakePhotoAction and
	 * read when the crop result arrives.
	 */
	private int mPosition;

	/**
	 * From the "mode" argument: 0 writes a new document and any other value loads docID. Mode 1
	 * also hides save, blocks the agreement picker and makes the first confirmer slot unclickable;
	 * modes 1 and 2 block attachments.
	 */
	private int mode;

	/**
	 * Cast from the activity in onAttach; an activity that does not implement DocumentListener
	 * throws ClassCastException there.
	 */
	private DocumentListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (DocumentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		View mainView = inflater.inflate(R.layout.f_expnese_wrtie, container, false);
		setView(mainView);
		
		return mainView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setInit must come first: it creates the lists, the adapter and the listeners that
		// setChange then appends to, so a loaded document starts from empty state rather than
		// leftovers.
		setInit();
		// The fragment relies on having arguments; a null getArguments() would throw here.
		mode = getArguments().getInt("mode", 0);
		if (mode != 0) {
			mDocI = getArguments().getString("docID");
			setChange(mDocI, mode);
		}
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass().getSimpleName());
	}

	/**
	 * Created in setInit; the album and camera actions store "camera" in it when they start.
	 */
	private SettingManager mSetting;
	/**
	 * Path of the most recent cropped image, taken from the cropper's "path" extra.
	 */
	String mFilePath;

	/**********************************
	 * 
	 * 작성 수정 시에 데이터 셋팅
	 * 
	 ************************************/
	String mDocI = "";

	/**
	 * The main cursor fills confirmers, title, agreement, reference and files; a second cursor
	 * supplies the type and a JSON content array whose objects carry reason, time, cost and an
	 * optional imageName. Each object becomes a type 1 row. Example: three stored items give rows
	 * 0 to 2 plus a blank entry row, and the total is their three costs added.
	 */
	private void setChange(String docID, int mode) {
		Cursor c = DatabaseManager.openCursor(getActivity(), QueryData.searchDocument(docID));
		if (c != null && c.getCount() > 0) {
			mItemList = new ArrayList<DocumentExpenseData>();
			// Only the first row of each result is read.
			c.moveToNext();
			setConfirmer(c, mode);
			setTitle(c);
			setAgree(c, mode);
			setRefer(c);
			setFile(c, mode);

			Cursor expanse = DatabaseManager.openCursor(getActivity(), QueryData.searchExpenseDocument(docID));
			expanse.moveToNext();

			String content = expanse.getString(expanse.getColumnIndex("content"));
			mType = expanse.getString(expanse.getColumnIndex("type"));
			DatabaseManager.closeCursor(expanse);

			Log.e("type", "mtype = " + mType);

			// Trimmed, and each tag trimmed too, so surrounding spaces do not stop a match.
			String type = mType.trim();

			// Checks only the button whose tag matches and unchecks the rest; checking fires the
			// listener installed by setAction, which also writes that tag into mType.
			for (int j = 0; j < rgType.getChildCount(); j++) {
				View child = rgType.getChildAt(j);
				if (child instanceof RadioButton) {
					RadioButton b = (RadioButton) child;
					if (((String) b.getTag()).trim().equals(type)) {

						b.setChecked(true);
					} else {
						b.setChecked(false);
					}
				}
			}

			Log.e("test", "check = " + content);

			JSONArray array = null;
			try {
				array = new JSONArray(content);
				Log.e("test", "fileName = " + array.toString());
				for (int i = 0; i < array.length(); i++) {
					JSONObject a = array.getJSONObject(i);
					DocumentExpenseData data = new DocumentExpenseData();
					// The row's index becomes its id; a non-null id marks the image as already
					// stored, which save and send encode as file type 1 and removeImage queues for
					// deletion.
					data.setId(String.valueOf(i));
					data.setType(1);
					data.setContet(a.getString("reason"));
					data.setDate(a.getLong("time"));
					// Cost is kept as text, like every expense value in this class.
					data.setExpense(a.getLong("cost") + "");

					String fileName = a.optString("imageName", "");
					data.setFileName(fileName);
					// Remote image URL built from the document ID and the stored file name.
					String uri = StringUtil.setExpenseUrl(getActivity(), docID, data.getFileName());
					data.setImgUrl(uri);

					mItemList.add(data);
					// The total and its label are refreshed after each item, so a JSON error part
					// way through keeps the items and sum read so far.
					mSum += Long.parseLong(StringUtil.StringReplace(data.getExpense()));
					tvSum.setText(StringUtil.makeStringComma(String.valueOf(mSum)));
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// The entry row is added when the content failed to parse or held at most 30 items;
			// with 31 or more no entry row appears.
			if (array == null || array.length() <= 30) {
				DocumentExpenseData data = new DocumentExpenseData();
				data.setType(0);
				mItemList.add(data);
			}
			// Replaces the adapter set by setInit with one over the rebuilt list.
			mAdapter = new ExpenseAdapter(getActivity(), this, mItemList);
			lvList.setAdapter(mAdapter);
			ListReSize();
			if (mode == 1) {
				bSave.setVisibility(View.GONE);
			}
		}
		// Closed whether or not it had rows.
		if (c != null) {
			DatabaseManager.closeCursor(c);
		}
	}

	/**********************************
	 * 
	 * view 셋팅
	 * 
	 ************************************/
	private void setView(View v) {
		// Both are inflated without a parent; they become part of the list through addHeaderView
		// and addFooterView below.
		View header = getActivity().getLayoutInflater().inflate(R.layout.test_header, null, false);
		View footer = getActivity().getLayoutInflater().inflate(R.layout.test_footer, null, false);

		ivOne = (RoundedImageView) header.findViewById(R.id.iv_one);
		ivTwo = (RoundedImageView) header.findViewById(R.id.iv_two);
		ivThree = (RoundedImageView) header.findViewById(R.id.iv_three);

		tvOne = (TextView) header.findViewById(R.id.tv_one);
		tvTwo = (TextView) header.findViewById(R.id.tv_two);
		tvThree = (TextView) header.findViewById(R.id.tv_three);

		etTitle = (EditText) header.findViewById(R.id.et_title);

		// Adds the no-suggestions flag to whatever input type the layout set.
		etTitle.setRawInputType(etTitle.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		etTitle.requestFocus();
		etTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Fires only when the length is exactly 50, as the 50th character is typed; the
				// length limit itself is enforced by checkValidation and checkSaveValidation.
				if (etTitle.getText().length() == 50) {
					Toast.makeText(getActivity(), "제목은 50자 까지 쓸 수 있습니다.", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (hasFocus) {
					et.setCursorVisible(true);
					et.requestFocus();
					// Setting the same text again and then selecting its length puts the cursor
					// after the last character whenever the field gains focus.
					et.setText(et.getText());
					etTitle.setSelection(etTitle.getText().length());
				} else
					et.setCursorVisible(false);
			}

		});

		rgType = (RadioGroup) header.findViewById(R.id.rg_group);
		rbDefault = (RadioButton) header.findViewById(R.id.rb_default);

		bAgreement = (Button) footer.findViewById(R.id.b_agreement);
		bRefer = (Button) footer.findViewById(R.id.b_refer);

		llFilewView = (LinearLayout) footer.findViewById(R.id.ll_file_view);

		bSend = (ImageButton) v.findViewById(R.id.b_send);
		bCancel = (ImageButton) v.findViewById(R.id.b_cancel);
		bSave = (ImageButton) v.findViewById(R.id.b_save);

		tvSum = (TextView) footer.findViewById(R.id.tv_sum);
		lvList = (ListView) v.findViewById(R.id.list);
		lvList.addHeaderView(header);
		lvList.addFooterView(footer);

		ll_parent = (LinearLayout) v.findViewById(R.id.ll_parent);
		scrollview = (ScrollView) v.findViewById(R.id.scrollview);
		// The scroll view takes focus ahead of its children and is focusable in touch mode, so
		// requestFocusFromTouch below pulls focus away from the title field.
		scrollview.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		scrollview.setFocusable(true);
		scrollview.setFocusableInTouchMode(true);
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch hides the keyboard; if it was open and no resize is pending, count
				// becomes 1 and one resize is scheduled, and the handler sets count back to 0, so
				// repeated touches within 200 ms schedule only one.
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				if (keyboard_State && count == 0) {
					count = 1;

					ListReSize();

				}
				v.requestFocusFromTouch();
				// Returning false lets the scroll view still handle the touch.
				return false;
			}
		});
		// Starts tracking keyboard_State for the touch handler above.
		checkKeyboardHeight(ll_parent);
	}

	/**
	 * Gives each non-EditText view a touch listener that hides the keyboard and clears focus from
	 * the focused view, returning false so the touch is still handled normally; with recursive
	 * true it walks every descendant of a ViewGroup.
	 */
	public void inspireViewsHideKeyboardOnTouch(View v, boolean recursive) {
		// Set up touch listener for non-textedit views to hide keyboard.
		if (!(v instanceof EditText)) {

		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				View focussedView = getActivity().getCurrentFocus();
				if (focussedView != null) {
					focussedView.clearFocus();
				}
				return false;
			}
		});
		}

		if (recursive == false)
			return;
		// Apply the same listener to all descendants
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v2 = g.getChildAt(i);
				inspireViewsHideKeyboardOnTouch(v2, recursive);
			}
			return;
		}
	}

	/**********************************
	 * 
	 * 작성모드 일 때 기본값 셋팅
	 * 
	 ************************************/
	private void setInit() {
		// Resets all per-document state to write-mode defaults: the default type, empty member and
		// file lists, a zero total and a single blank entry row. It reads the views, so setView
		// must have run.
		mItemList = new ArrayList<DocumentExpenseData>();
		mSetting = new SettingManager(getActivity());
		mType = rbDefault.getTag().toString();

		rbDefault.setChecked(true);
		mFilterList = new ArrayList<String>();
		mConfirmerList = new ArrayList<String>();
		// Optional "first" argument: a default level-one confirmer, added to the confirmer list
		// and to all three filter lists, after which the slots are drawn.
		String targetID = getArguments().getString("first");
		mRefer = new ArrayList<String>();
		mDeleteRefrList = new ArrayList<String>();
		mAgreement = new ArrayList<String>();
		mDeleteAgreementList = new ArrayList<String>();
		mFileList = new ArrayList<String>();
		mFileNameList = new ArrayList<String>();
		mFileNumber = 0;
		mSum = 0;
		mItemList = new ArrayList<DocumentExpenseData>();

		if (targetID != null && !targetID.equals("")) {
			mFilterList.add(targetID);
			mConfirmerList.add(targetID);
			mDeleteRefrList.add(targetID);
			mDeleteAgreementList.add(targetID);
			WriteDocumentUtil.setConfirmerView(getActivity(), mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);
		}
		DocumentExpenseData data = new DocumentExpenseData();
		data.setType(0);
		mItemList.add(data);

		mAdapter = new ExpenseAdapter(getActivity(), this, mItemList);
		lvList.setAdapter(mAdapter);
		ListReSize();

		// Listeners are installed once, after the adapter exists.
		setAction();
	}

	/**
	 * Posts message 0 to h with a 200 ms delay so the list is measured after the pending layout
	 * pass; each call posts its own message.
	 */
	public void ListReSize() {
		h.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Created with the looper of the thread that constructs the fragment; each message runs
	 * TalkDetailFragment.getListViewSize on lvList and clears count so the scroll view touch
	 * handler may schedule another resize.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TalkDetailFragment.getListViewSize(lvList);
			count = 0;
		}

	};

	/**********************************
	 * 
	 * 클릭 리스너
	 * 
	 ************************************/
	@Override
	public void onClick(View v) {
		// The three slots open the picker for levels one, two and three.
		switch (v.getId()) {
			case R.id.iv_one:
				setConfirmerSelect(getActivity(), 1, mConfirmerList);
				break;
			case R.id.iv_two:
				setConfirmerSelect(getActivity(), 2, mConfirmerList);
				break;
			case R.id.iv_three:
				setConfirmerSelect(getActivity(), 3, mConfirmerList);
				break;
			case R.id.b_agreement:
				// Mode 1 blocks the agreement picker; the reference picker has no such check.
				if (mode == 1) {
					Toast.makeText(getActivity(), "결재 수정 시 합의자 선택을 할 수 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent ii = new Intent(getActivity(), SelectActivity.class);
				ii.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_AGREEMENT);
				ii.putStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST, mAgreement);
				ii.putStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST, mDeleteAgreementList);
				// Every picker and the file browser use request code 16; onActivityResult tells
				// them apart by result code and the INTENT_TYPE extra.
				startActivityForResult(ii, 16);
				break;
			case R.id.b_refer:
				Intent i = new Intent(getActivity(), SelectActivity.class);
				i.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_REFER);
				i.putStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST, mRefer);
				i.putStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST, mDeleteRefrList);
				startActivityForResult(i, 16);
				break;
			case R.id.b_save:
				// Save needs only a valid title and no row in edit state, then packs the document
				// like send but marked temporary.
				if (checkSaveValidation()) {
					// Two rows are ordered by date only when both have one; any pair with an
					// undated row, such as the blank entry row with date 0, compares as equal.
					Collections.sort(mItemList, new Comparator<DocumentExpenseData>() {
						@Override
						public int compare(DocumentExpenseData lhs, DocumentExpenseData rhs) {
							if (lhs.getDate() != 0 && rhs.getDate() != 0)
								return Long.compare(lhs.getDate(), rhs.getDate());
							else
								return 0;
						}
					});

					// Confirmer IDs are copied into one, two and three by position.
					DocumentData data = setConfirmerData(mConfirmerList);
					data.setDocType(2);
					data.setTitle(etTitle.getText().toString());
					// A loaded document ID marks the save as mode 1.
					if (!mDocI.equals("")) {
						data.setMode(1);
					}
					data.setTemp(true);
					// Refer, agreement and file lists are set only when non-empty; otherwise
					// DocumentData keeps its own values.
					if (mRefer.size() > 0) {
						data.setRefer(mRefer);
					}
					if (mAgreement.size() > 0) {
						data.setAgreement(mAgreement);
					}

					if (mFileList.size() > 0) {
						data.setFileList(mFileList);
					}

					DocumentData.DocTypeExpense expenseData = new DocumentData.DocTypeExpense();

					expenseData.setType(mType);
					ArrayList<String> dates = new ArrayList<String>();
					ArrayList<String> costs = new ArrayList<String>();
					ArrayList<String> reasons = new ArrayList<String>();
					ArrayList<DocumentData.fileType> filePaths = new ArrayList<DocumentData.fileType>();
					// Only type 1 rows are packed, into four lists that share an index per item.
					if (mItemList.size() > 0) {
						for (int j = 0; j < mItemList.size(); j++) {
							DocumentExpenseData item = mItemList.get(j);
							if (item.getType() == 1) {
								dates.add(item.getDate() + "");
								costs.add(item.getExpense());
								reasons.add(item.getContet());
								DocumentData.fileType fileType = new DocumentData.fileType();
								// No file name gives type 0 with an empty name; a null id, meaning
								// an image picked in this session, gives type 0 with the local
								// path; a set id gives type 1 with the stored name. Example: a
								// loaded row with "a.jpg" yields type 1 "a.jpg", but after a new
								// crop it yields type 0 with the cropped file's path.
								if (item.getFileName() == null || item.getFileName().equals("")) {
									fileType.setType(0);
									fileType.setFileName("");
								} else {

									if (item.getId() == null) {
										fileType.setType(0);
										fileType.setFileName(item.getImgSrc());
									} else {
										fileType.setType(1);
										fileType.setFileName(item.getFileName());
									}
								}
								filePaths.add(fileType);
							}
						}
						expenseData.setDates(dates);
						expenseData.setCosts(costs);
						expenseData.setReasons(reasons);
						expenseData.setFileNames(filePaths);
					}
					// Edit modes also send the stored image names queued by removeImage.
					if (mode != 0) {
						expenseData.setDeleteFileNames(deleteImgList);
					}

					data.setExpense(expenseData);
					// The host activity performs the actual save.
					mListener.save(data);
				}
				break;
		}
	}

	/**********************************
	 * 
	 * 클릭 리스너 셋팅
	 * 
	 ************************************/
	private void setAction() {
		ivOne.setOnClickListener(this);
		ivTwo.setOnClickListener(this);
		ivThree.setOnClickListener(this);

		bAgreement.setOnClickListener(this);
		bRefer.setOnClickListener(this);

		bSave.setOnClickListener(this);

		// Records the tag of the newly checked button, which save and send put in the expense
		// data.
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
				mType = radioButton.getTag().toString();
			}
		});
		// Attaching is blocked in modes 1 and 2 and otherwise allowed while mFileList holds fewer
		// than 5 paths.
		llFilewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 1) {
					Toast.makeText(getActivity(), "결재 수정 시 파일 첨부를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
				} else if (mode == 2) {
					Toast.makeText(getActivity(), "결재 수정 시 파일 첨부를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
				} else if (mFileList.size() < 5) {
					Intent i = new Intent(getActivity(), FileExplore.class);
					startActivityForResult(i, 16);
				} else {
					Toast.makeText(getActivity(), "5개이상 업로드 하실 수 없습니다. ", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Send needs the full checkValidation, then builds the same DocumentData as save but
		// without the temporary flag or mode, and calls write.
		bSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkValidation()) {
					Collections.sort(mItemList, new Comparator<DocumentExpenseData>() {
						@Override
						public int compare(DocumentExpenseData lhs, DocumentExpenseData rhs) {
							if (lhs.getDate() != 0 && rhs.getDate() != 0)
								return Long.compare(lhs.getDate(), rhs.getDate());
							else
								return 0;
						}
					});

					DocumentData data = setConfirmerData(mConfirmerList);
					data.setDocType(2);
					data.setTitle(etTitle.getText().toString());
					if (mRefer.size() > 0) {
						data.setRefer(mRefer);
					}
					if (mAgreement.size() > 0) {
						data.setAgreement(mAgreement);
					}

					if (mFileList.size() > 0) {
						data.setFileList(mFileList);
					}

					DocumentData.DocTypeExpense expenseData = new DocumentData.DocTypeExpense();

					expenseData.setType(mType);
					ArrayList<String> dates = new ArrayList<String>();
					ArrayList<String> costs = new ArrayList<String>();
					ArrayList<String> reasons = new ArrayList<String>();
					ArrayList<DocumentData.fileType> filePaths = new ArrayList<DocumentData.fileType>();
					for (int i = 0; i < mItemList.size(); i++) {
						DocumentExpenseData item = mItemList.get(i);
						if (item.getType() == 1) {
							dates.add(item.getDate() + "");
							costs.add(item.getExpense());
							reasons.add(item.getContet());
							DocumentData.fileType fileType = new DocumentData.fileType();
							if (item.getFileName() == null || item.getFileName().equals("")) {
								fileType.setType(0);
								fileType.setFileName("");
							} else {

								if (item.getId() == null) {
									fileType.setType(0);
									fileType.setFileName(item.getImgSrc());
								} else {
									fileType.setType(1);
									fileType.setFileName(item.getFileName());
								}
							}
							filePaths.add(fileType);
						}
					}
					expenseData.setDates(dates);
					expenseData.setCosts(costs);
					expenseData.setReasons(reasons);
					expenseData.setFileNames(filePaths);
					if (mode != 0) {
						expenseData.setDeleteFileNames(deleteImgList);
					}

					data.setExpense(expenseData);
					mListener.write(data);
				}
			}
		});

		// Cancelling is left entirely to the host activity.
		bCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.writeCancel();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 16 results are told apart by result code: RESULT_OK brings a file from the file
		// browser, RESULT_FIRST_USER a confirmer removal, RESULT_CANCELED a member selection. A
		// result with no data intent changes nothing.
		if (requestCode == 16) {
			if (data != null) {
				switch (resultCode) {
					case Activity.RESULT_OK:
						String fileName;
						String filePath;
						fileName = data.getStringExtra("chosenFile");
						filePath = data.getStringExtra("path");

						// Path and name are appended together so both lists keep the same index.
						mFileList.add(filePath + "/" + fileName);
						mFileNameList.add(fileName);
						if (mFileList.size() > 0) {
							set_FileList();
						} else {
							llFilewView.removeAllViews();
						}
						break;
					case Activity.RESULT_FIRST_USER:
						String resultID;
						// Removing level one clears the whole list, first passing levels two and
						// three to setFilterList as removals; levels two and three remove only
						// their own index. Example: [A, B, C] with level two removed becomes [A,
						// C], redrawn by setConfirmerView, after which removeConfimerView resets
						// only slot three.
						int type = data.getIntExtra(SelectActivity.INTENT_CONFIRMER_TYPE, 0);
						switch (type) {
							case SelectActivity.TYPE_CONFIRMER_ONE:
								resultID = mConfirmerList.get(0);
								setFilterList("", "", null, new ArrayList<String>(mConfirmerList.subList(1, mConfirmerList.size())));
								mConfirmerList.clear();
								break;
							case SelectActivity.TYPE_CONFIRMER_TWO:
								resultID = mConfirmerList.get(1);
								mConfirmerList.remove(1);
								WriteDocumentUtil.setConfirmerView(getActivity(), mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);
								break;
							case SelectActivity.TYPE_CONFIRMER_THREE:
								resultID = mConfirmerList.get(2);
								mConfirmerList.remove(2);
								break;
							default:
								resultID = mConfirmerList.get(2);
								mConfirmerList.remove(2);
								break;
						}
						// The removed member also leaves the filter and both delete lists are
						// rebuilt.
						setFilterList("", resultID, null, null);
						removeConfimerView(mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);
						break;
					// RESULT_CANCELED carries the picker's chosen members and the members it
					// dropped.
					case Activity.RESULT_CANCELED:
						ArrayList<String> resultList = data.getStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST);
						ArrayList<String> deleteList = data.getStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST);

						int type2 = data.getIntExtra(SelectActivity.INTENT_TYPE, 0);

						switch (type2) {
							case SelectActivity.TYPE_DOCUMENT_CONFIRM:
								// The chosen member replaces the occupant of that level, or is
								// appended when the level is empty; setConfirmerSelect opens level
								// two or three only once the earlier levels exist, so an append
								// lands at the requested index. With an empty list, level one
								// adopts the result list itself.
								int confirmerType = data.getIntExtra(SelectActivity.INTENT_CONFIRMER_TYPE, 0);
								int selectSize = resultList.size();
								int listSize;
								switch (confirmerType) {
									case SelectActivity.TYPE_CONFIRMER_ONE:
										if (selectSize > 0) {
											listSize = mConfirmerList.size();
											if (listSize > 0) {
												mConfirmerList.set(0, resultList.get(0));
											} else
												mConfirmerList = resultList;
										}
										break;
									case SelectActivity.TYPE_CONFIRMER_TWO:
										if (selectSize > 0) {
											listSize = mConfirmerList.size();
											if (listSize > 1) {
												mConfirmerList.set(1, resultList.get(0));
											} else
												mConfirmerList.add(resultList.get(0));
										}
										break;
									case SelectActivity.TYPE_CONFIRMER_THREE:
										if (selectSize > 0) {
											listSize = mConfirmerList.size();
											if (listSize > 2) {
												mConfirmerList.set(2, resultList.get(0));
											} else
												mConfirmerList.add(resultList.get(0));
										}
										break;
								}

								// Only the first chosen and first dropped IDs update the filter.
								String addID = "";
								String deleteID = "";
								if (resultList.size() > 0) {
									addID = resultList.get(0);
								}
								if (deleteList.size() > 0) {
									deleteID = deleteList.get(0);
								}
								setFilterList(addID, deleteID, null, null);
								WriteDocumentUtil.setConfirmerView(getActivity(), mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);

								break;
							// The picker's list replaces the role's list, its members join the
							// filter and its dropped members leave it.
							case SelectActivity.TYPE_DOCUMENT_REFER:
								mRefer = resultList;
								setReferORAgrrView(getActivity(), mRefer, bRefer);
								setFilterList("", "", mRefer, deleteList);
								break;
							case SelectActivity.TYPE_DOCUMENT_AGREEMENT:
								mAgreement = resultList;
								setReferORAgrrView(getActivity(), mAgreement, bAgreement);
								setFilterList("", "", mAgreement, deleteList);
								break;
						}
						break;
				}
			}
		}

		else if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CropperActivity.CROP_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
				mFilePath = data.getStringExtra("path");
				String url = "file://" + mFilePath;

				mItemList.get(mPosition).setId(null);
				mItemList.get(mPosition).setImgUrl(url);
				mItemList.get(mPosition).setImgSrc(mFilePath);
				File f = new File(mFilePath);
				mItemList.get(mPosition).setFileName(f.getName());
				mAdapter.notifyDataSetChanged();
			} else if (requestCode == CropperActivity.CROP_FROM_ALBUM && resultCode == Activity.RESULT_OK) {
				mFilePath = data.getStringExtra("path");
				String url = "file://" + mFilePath;
				mItemList.get(mPosition).setId(null);
				mItemList.get(mPosition).setImgUrl(url);
				mItemList.get(mPosition).setImgSrc(mFilePath);
				File f = new File(mFilePath);
				mItemList.get(mPosition).setFileName(f.getName());
				mAdapter.notifyDataSetChanged();
			} else if (requestCode == CropperActivity.PICK_FROM_ALBUM) {
				// picked from the gallery
				if (data.getData() != null) {
					// The chosen image goes to the cropper, whose CROP_FROM_ALBUM result lands in
					// the branch above.
					mImageCaptureUri = data.getData();
					Intent intent = new Intent(getActivity(), CropperActivity.class);
					intent.putExtra("c_type", 5000);
					intent.setDataAndType(mImageCaptureUri, "image/*");
					startActivityForResult(intent, CropperActivity.CROP_FROM_ALBUM);
				}
			} else if (requestCode == CropperActivity.PICK_FROM_CAMERA) {
				// taken with the camera
				Intent intent = new Intent(getActivity(), CropperActivity.class);
				// The cropper reads the file the camera wrote to the URI set in doTakePhotoAction.
				intent.putExtra("c_type", 4000);
				intent.putExtra("position", 0);
				intent.setDataAndType(mImageCaptureUri, "image/*");
				startActivityForResult(intent, CropperActivity.CROP_FROM_CAMERA);
			}
		}
	}

	/**
	 * Redraws every attachment from mFileNameList as a horizontal row of name text and delete
	 * icon, numbering the text views 1 to n; any delete icon opens a dialog listing all files.
	 */
	public void set_FileList() {
		llFilewView.removeAllViews();
		mFileNumber = 0;
		for (int i = 0; i < mFileNameList.size(); i++) {

			TextView tv = new TextView(getActivity());
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout ll_fileitem = new LinearLayout(getActivity());
			ll_fileitem.setOrientation(LinearLayout.HORIZONTAL);
			// One LayoutParams object is shared by the row, its text and its icon.
			param1.setMargins(0, 0, 0, 0);
			param1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			ll_fileitem.setLayoutParams(param1);

			mFileNumber = i + 1;
			tv.setId(mFileNumber);
			tv.setLayoutParams(param1);
			tv.setText(mFileNameList.get(i) + " ");
			tv.setTextColor(Color.rgb(0x7e, 0xce, 0xf4));
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			ImageView iv = new ImageView(getActivity());
			iv.setBackgroundResource(R.drawable.file_delete);
			iv.setLayoutParams(param1);

			ll_fileitem.addView(tv);
			ll_fileitem.addView(iv);
			llFilewView.addView(ll_fileitem);

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					file_dialog();

				}
			});

		}
		// The footer's height changed, so the list is measured again.
		ListReSize();
	}

	/**
	 * A tap on any entry at once removes that index from both file lists, redraws and closes.
	 * Example: files [a, b, c], tapping "b" leaves [a, c].
	 */
	public void file_dialog() {
		final String[] items = new String[mFileNameList.size()];
		for (int i = 0; i < mFileNameList.size(); i++) {
			items[i] = mFileNameList.get(i);
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("첨부파일 삭제");
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mFileList.remove(whichButton);
				mFileNameList.remove(whichButton);
				set_FileList();
				dialog.dismiss();
			}
		});
		ab.show();
	}

	/**
	 * Order of checks: a level-one confirmer, a non-empty title, a title of at most 50 characters,
	 * then the rows. When the first row is filled, every row but the last must be filled and the
	 * result is true only if that loop ran, so at least two rows. Example: [filled, blank] passes.
	 * When the first row is blank the result is always false, with a toast naming the first
	 * missing field.
	 */
	private boolean checkValidation() {
		boolean result = false;

		if (mConfirmerList.size() == 0) {
			Toast.makeText(getActivity(), "1차 결재자를 선택해 주세요.", Toast.LENGTH_SHORT).show();
		} else if (etTitle.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "제목을 입력해 주세요.", Toast.LENGTH_SHORT).show();
		} else if (etTitle.getText().length() > 50) {
			Toast.makeText(getActivity(), "제목은 50자를 넘길 수 없습니다.", Toast.LENGTH_SHORT).show();
		} else {
			if (mItemList.get(0).getType() != 0) {
				for (int i = 0; i < mItemList.size() - 1; i++) {
					if (mItemList.get(i).getType() == 0) {
						Toast.makeText(getActivity(), "수정을 모두 완료해 주세요.", Toast.LENGTH_SHORT).show();
						return false;
					}
					result = true;
				}
				return result;
			} else {
				if (mItemList.get(0).getDate() == 0) {
					Toast.makeText(getActivity(), "사용일을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				} else if (mItemList.get(0).getExpense().equals("")) {
					Toast.makeText(getActivity(), "금액을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				} else if (mItemList.get(0).getContet().equals("")) {
					Toast.makeText(getActivity(), "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "등록 버튼을 눌러주세요.", Toast.LENGTH_SHORT).show();
				}
			}

		}
		return result;
	}

	/**
	 * After the title checks, fails if any row is in edit state; returns true only if mItemList
	 * has at least one row.
	 */
	private boolean checkSaveValidation() {
		boolean result = false;
		if (etTitle.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "제목을 입력해주세요.", Toast.LENGTH_SHORT).show();
		} else if (etTitle.getText().length() > 50) {
			Toast.makeText(getActivity(), "제목은 50자를 넘길 수 없습니다.", Toast.LENGTH_SHORT).show();
		} else {
			for (int i = 0; i < mItemList.size(); i++) {
				if (mItemList.get(i).getMody() == true) {
					Toast.makeText(getActivity(), "수정을 모두 완료해 주세요.", Toast.LENGTH_SHORT).show();
					return false;
				}
				result = true;
			}
			return result;
		}
		return result;
	}

	/**
	 * Level one and any unknown level open the picker directly; level two needs one confirmer and
	 * level three needs two. The filter sent is mFilterList minus that level's current occupant.
	 */
	public void setConfirmerSelect(Activity activity, int confimerType, ArrayList<String> list) {
		Intent i;
		switch (confimerType) {
			default:
				i = new Intent(getActivity(), SelectActivity.class);
				i.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_CONFIRM);
				i.putExtra(SelectActivity.INTENT_CONFIRMER_TYPE, confimerType);
				i.putStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST, mConfirmerList);
				i.putStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST, setConfirmerFilter(mConfirmerList, mFilterList, confimerType));
				startActivityForResult(i, 16);
				break;
			case 2:
				if (list.size() < 1) {
					Toast.makeText(activity, "1차 결재자를 먼저 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				} else {
					i = new Intent(getActivity(), SelectActivity.class);
					i.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_CONFIRM);
					i.putExtra(SelectActivity.INTENT_CONFIRMER_TYPE, confimerType);
					i.putStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST, mConfirmerList);
					i.putStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST, setConfirmerFilter(mConfirmerList, mFilterList, confimerType));
					startActivityForResult(i, 16);
				}
				break;
			case 3:
				if (list.size() < 2) {
					Toast.makeText(activity, "2차 결재자를 먼저 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				} else {
					i = new Intent(getActivity(), SelectActivity.class);
					i.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_CONFIRM);
					i.putExtra(SelectActivity.INTENT_CONFIRMER_TYPE, confimerType);
					i.putStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST, mConfirmerList);
					i.putStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST, setConfirmerFilter(mConfirmerList, mFilterList, confimerType));
					startActivityForResult(i, 16);
				}
				break;
		}
	}

	/**
	 * Resets every slot at or past the list's length to the add image and default label; a length
	 * of 3 changes nothing. The bitmap is decoded on each call.
	 */
	public void removeConfimerView(ArrayList<String> list, ImageView one, TextView oneText, ImageView two, TextView twoText, ImageView three,
			TextView threeText) {
		int length = list.size();
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_doc_person_add);

		if (length == 2) {
			threeText.setText("3차 결재자");
			three.setImageBitmap(bm);
		} else if (length == 1) {
			twoText.setText("2차 결재자");
			two.setImageBitmap(bm);
			threeText.setText("3차 결재자");
			three.setImageBitmap(bm);
		} else if (length == 0) {
			oneText.setText("1차 결재자");
			one.setImageBitmap(bm);
			twoText.setText("2차 결재자");
			two.setImageBitmap(bm);
			threeText.setText("3차 결재자");
			three.setImageBitmap(bm);
		}
	}

	/**
	 * Positions past index 2 are ignored; an empty list leaves all three unset.
	 */
	public DocumentData setConfirmerData(ArrayList<String> list) {
		DocumentData data = new DocumentData();
		for (int i = 0; i < list.size(); i++) {
			switch (i) {
				case 0:
					data.setOne(list.get(i));
					break;
				case 1:
					data.setTwo(list.get(i));

					break;
				case 2:
					data.setThree(list.get(i));

					break;
			}
		}
		return data;
	}

	/**
	 * Joins each member's display text from ReferFellow.name_Position_Chat with ", " between
	 * entries, so [A, B] shows A's text, a comma, then B's. An empty list clears the label.
	 */
	public void setReferORAgrrView(Context context, ArrayList<String> list, Button tv) {
		if (list.size() > 0) {
			String result = "";
			for (int i = 0; i < list.size(); i++) {
				if (list.size() == i + 1) {
					result += ReferFellow.name_Position_Chat(context, list.get(i));
				} else {
					result += ReferFellow.name_Position_Chat(context, list.get(i)) + ", ";
				}
			}
			tv.setText(result);
			tv.setSelected(true);
		} else {
			tv.setText("");
		}
	}

	/**
	 * addId is appended without a duplicate check, addList members only when absent; each removal
	 * drops the first matching occurrence only. The delete lists are then rebuilt. Example: filter
	 * [A, B, C], agreement [C], refer empty give mDeleteAgreementList [A, B] and mDeleteRefrList
	 * [A, B, C].
	 */
	public void setFilterList(String addId, String removeID, ArrayList<String> addList, ArrayList<String> removeList) {
		if (addId != null && !addId.equals("")) {
			mFilterList.add(addId);
		}
		if (removeID != null && !removeID.equals("")) {
			mFilterList.remove(removeID);
		}
		if (addList != null && addList.size() > 0) {
			for (int i = 0; i < addList.size(); i++) {
				if (!mFilterList.contains(addList.get(i))) {
					mFilterList.add(addList.get(i));
				}
			}
		}

		if (removeList != null && removeList.size() > 0) {
			for (int i = 0; i < removeList.size(); i++) {
				if (mFilterList.contains(removeList.get(i))) {
					mFilterList.remove(removeList.get(i));
				}
			}
		}
		// Both delete lists must be rebuilt after every filter change, since the pickers receive
		// them as their filters.
		mDeleteAgreementList.clear();
		mDeleteAgreementList.addAll(mFilterList);
		for (int j = 0; j < mAgreement.size(); j++) {
			mDeleteAgreementList.remove(mAgreement.get(j));
		}
		mDeleteRefrList.clear();
		mDeleteRefrList.addAll(mFilterList);
		for (int j = 0; j < mRefer.size(); j++) {
			mDeleteRefrList.remove(mRefer.get(j));
		}
	}

	/**
	 * Copies the filter and drops the current occupant of the requested level. Example: filter [A,
	 * B, X], confirmers [A, B], level 2 gives [A, X]; an empty level leaves the copy unchanged.
	 */
	public ArrayList<String> setConfirmerFilter(ArrayList<String> confirmerList, ArrayList<String> filterList, int type) {
		ArrayList<String> result = new ArrayList<String>();
		result.addAll(filterList);
		switch (type) {
			case 1:
				if (confirmerList.size() > 0) {
					result.remove(confirmerList.get(0));
				}
				break;
			case 2:
				if (confirmerList.size() > 1) {
					result.remove(confirmerList.get(1));
				}
				break;
			case 3:
				if (confirmerList.size() > 2) {
					result.remove(confirmerList.get(2));
				}
				break;
		}
		return result;
	}

	/**
	 * Remembers the row, then opens the image picker; the result goes through PICK_FROM_ALBUM to
	 * the cropper and back to that row.
	 */
	public void doTakeAlbumAction(int position) {
		mPosition = position;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, CropperActivity.PICK_FROM_ALBUM);
		mSetting.setCamera("camera");
	}

	/**
	 * The camera writes to temp_<current millis>.jpg in the "nffice" folder of external storage,
	 * named by EXTRA_OUTPUT.
	 */
	public void doTakePhotoAction(int position) {
		mPosition = position;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String url = "temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/nffice/", url));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, CropperActivity.PICK_FROM_CAMERA);
		mSetting.setCamera("camera");
	}

	/**
	 * Loads the stored title and places the cursor at its end.
	 */
	public void setTitle(Cursor c) {
		String title = c.getString(c.getColumnIndex("title"));
		etTitle.setText(title);
		etTitle.setSelection(etTitle.getText().length());
	}

	/**
	 * Id of the last file text view created, equal to the number of file rows after a redraw.
	 */
	int mFileNumber;

	/**
	 * Reads first, second and third IDs in that order, skipping null or empty ones, so a stored
	 * third with no second lands at index 1. Each ID also joins the filter and both delete lists.
	 */
	public void setConfirmer(Cursor c, int mode) {
		if (c != null && c.getCount() > 0) {
			String firstID = c.getString(c.getColumnIndex("first_id"));
			if (firstID != null && !firstID.equals("")) {
				mFilterList.add(firstID);
				mConfirmerList.add(firstID);
				mDeleteRefrList.add(firstID);
				mDeleteAgreementList.add(firstID);
			}
			String secondID = c.getString(c.getColumnIndex("second_id"));
			if (secondID != null && !secondID.equals("")) {
				mFilterList.add(secondID);
				mConfirmerList.add(secondID);
				mDeleteRefrList.add(secondID);
				mDeleteAgreementList.add(secondID);
			}
			String thirdID = c.getString(c.getColumnIndex("third_id"));
			if (thirdID != null && !thirdID.equals("")) {
				mFilterList.add(thirdID);
				mConfirmerList.add(thirdID);
				mDeleteRefrList.add(thirdID);
				mDeleteAgreementList.add(thirdID);
			}
			// Mode 1 keeps the level-one slot fixed.
			if (mode == 1) {
				ivOne.setClickable(false);
			}
			WriteDocumentUtil.setConfirmerView(getActivity(), mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);
		}
	}

	/**
	 * Reads agreement_id as a JSON array of objects holding userID; each member joins the filter
	 * and the reference delete list but not the agreement one. A parse error keeps the members
	 * read so far.
	 */
	public void setAgree(Cursor cursor, int mode) {
		String agree = cursor.getString(cursor.getColumnIndex("agreement_id"));
		if (agree != null && !agree.equals("")) {
			try {
				JSONArray array = new JSONArray(agree);
				for (int i = 0; i < array.length(); i++) {
					String id = array.getJSONObject(i).optString("userID");
					mAgreement.add(id);
					mFilterList.add(id);
					mDeleteRefrList.add(id);
				}
			} catch (JSONException e) {
			}

		}
		setReferORAgrrView(getActivity(), mAgreement, bAgreement);
	}

	/**
	 * Mirrors setAgree for refer_id; members join the agreement delete list, not the reference
	 * one.
	 */
	public void setRefer(Cursor cursor) {
		String agree = cursor.getString(cursor.getColumnIndex("refer_id"));
		if (agree != null && !agree.equals("")) {
			try {
				JSONArray array = new JSONArray(agree);
				for (int i = 0; i < array.length(); i++) {
					String id = array.getJSONObject(i).optString("userID");
					mRefer.add(id);
					mFilterList.add(id);
					mDeleteAgreementList.add(id);
				}
			} catch (JSONException e) {
			}

		}
		setReferORAgrrView(getActivity(), mRefer, bRefer);
	}

	/**
	 * file_names is a JSON array of names; these rows get text only, with no delete icon, and
	 * their paths are not in mFileList.
	 */
	public void setFile(Cursor cursor, int mode) {
		String a = cursor.getString(cursor.getColumnIndex("file_names"));
		if (a != null && !a.equals("")) {
			try {
				JSONArray list = new JSONArray(a);
				for (int i = 0; i < list.length(); i++) {
					mFileNameList.add(list.get(i).toString());
				}


				llFilewView.removeAllViews();
				mFileNumber = 0;
				for (int i = 0; i < mFileNameList.size(); i++) {
					TextView tv = new TextView(getActivity());
					LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					param1.setMargins(0, 0, 0, 0);
					param1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

					mFileNumber = i + 1;
					tv.setId(mFileNumber);
					tv.setLayoutParams(param1);
					tv.setText(mFileNameList.get(i) + " ");
					tv.setTextColor(Color.rgb(0x7e, 0xce, 0xf4));
					tv.setSingleLine(true);
					tv.setEllipsize(TextUtils.TruncateAt.END);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					llFilewView.addView(tv);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Recomputes the total over type 1 rows; each expense must be plain digits, or Long.parseLong
	 * throws NumberFormatException. Example: "1500" and "2500" pass 4000 to
	 * StringUtil.makeStringComma.
	 */
	public void setAmount() {
		long sum = 0;
		for (int i = 0; i < mItemList.size(); i++) {
			if (mItemList.get(i).getType() == 1) {
				sum += Long.parseLong(mItemList.get(i).getExpense());
			}
		}
		tvSum.setText(StringUtil.makeStringComma(sum + ""));

	}

	/**
	 * Names of stored images to delete; sent only when mode is non-zero.
	 */
	private ArrayList<String> deleteImgList = new ArrayList<String>();

	/**
	 * Queues a row's file name only if the row came from storage (non-null id) and has a name;
	 * images picked in this session are not queued. The row itself is left unchanged.
	 */
	public void removeImage(int position) {
		if (mItemList.get(position).getId() != null) {
			if (mItemList.get(position).getFileName() != null && !mItemList.get(position).getFileName().equals(""))
				deleteImgList.add(mItemList.get(position).getFileName());
		}
	}

	/**********************************
	 * 
	 * 지출 결의서 list item table
	 * 
	 ************************************/
	public static class DocumentExpenseData {
		/**
		 * Null for new rows and for rows whose image was replaced; the index as text for rows
		 * loaded from storage.
		 */
		String id;
		String imgUrl = "";
		/**
		 * 0 for the blank entry row, 1 for a filled expense; only type 1 rows are summed or sent.
		 */
		int type;
		String docID;
		String fileName = "";
		String imgSrc = "";
		/**
		 * 0 means no date; validation and sorting both rely on that.
		 */
		long date;
		/**
		 * Amount as text; empty means not yet entered.
		 */
		String expense = "";
		String contet = "";
		/**
		 * True while a row is being edited; checkSaveValidation refuses to save then.
		 */
		boolean isMody = false;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public boolean getMody() {
			return isMody;
		}

		public void setMody(boolean ans) {
			isMody = ans;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getDocID() {
			return docID;
		}

		public void setDocID(String docID) {
			this.docID = docID;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getImgSrc() {
			return imgSrc;
		}

		public void setImgSrc(String imgSrc) {
			this.imgSrc = imgSrc;
		}

		public long getDate() {
			return date;
		}

		public void setDate(long date) {
			this.date = date;
		}

		public String getExpense() {
			return expense;
		}

		public void setExpense(String expense) {
			this.expense = expense;
		}

		public String getContet() {
			return contet;
		}

		public void setContet(String contet) {
			this.contet = contet;
		}

	}

	/**
	 * 1 while a resize scheduled from a scroll view touch is pending; the handler sets it back to
	 * 0.
	 */
	int count = 0;
	/**
	 * Updated on every layout pass by checkKeyboardHeight.
	 */
	private boolean keyboard_State; // false = CLOSE, true = OPEN

	/**
	 * toggleSoftInput flips the keyboard, so it is called only when the tracked state says open,
	 * making it a close.
	 */
	public void closeKeyBoard() {
		if (keyboard_State) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, 0);
		}
	}

	public void checkKeyboardHeight(final View parentLayout) {

		// On each layout pass the gap between the root view's height and the visible frame's
		// bottom decides the state. Example: root 1920 and visible bottom 1100 give 820, so open;
		// a gap of 0 gives closed.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = parentLayout.getRootView().getHeight();

				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - r.bottom;

				// A gap of more than 100 pixels counts as open.
				if (keypadHeight > 100) {
					// keyboard opened
					keyboard_State = true;

				} else {
					// keyboard closed
					keyboard_State = false;
				}
			}

		});

	}
}
