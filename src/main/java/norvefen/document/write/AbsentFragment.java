/*
 * Runs the screen for writing, editing or saving as a draft an absence document. When the fragment
 * attaches, onCreateView binds the views. onActivityCreated then calls setInit, which also wires
 * the listeners, and then loads the absence types in the background through AbsentTypeAsyncPro.
 * When the types arrive, a new document preselects the first type, and an edit mode fills the form
 * from the local database through setChange. Confirmers, agreement members and referrers are
 * chosen in SelectActivity, and their IDs come back through onActivityResult. mFilterList and the
 * two exclusion lists derived from it keep one person from holding two roles. Save and send each
 * validate the form, build a DocumentData with a DocTypeAbsent, and hand it to the host's
 * DocumentListener.
 */
package norvefen.document.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import norvefen.common.ReferFellow;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.database.document.DocumentAbsentTable;
import norvefen.document.DocumentListener;
import norvefen.document.write.DocumentData.DocTypeAbsent;
import norvefen.fellow.select.SelectActivity;
import norvefen.util.DateUtil;
import norvefen.util.DialogUtil;
import norvefen.util.DialogUtil.DatePickerCustomDialog;
import norvefen.util.FileExplore;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ServerConnector;
import norvefen.util.StringUtil;
import norvefen.views.RoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.norvefen.nffice.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener only for bSave, the three confirmer images, bAgreement
 * and bRefer. The other controls get anonymous listeners in setAction.
 */
public class AbsentFragment extends Fragment implements OnClickListener {

	/**
	 * Confirmer IDs in slot order. Index 0, 1 and 2 are the first, second and third confirmer, and
	 * setConfirmerData maps them to setOne, setTwo and setThree.
	 */
	ArrayList<String> mConfirmerList;
	ArrayList<String> mRefer;
	/**
	 * IDs handed to SelectActivity as the filter list when picking referrers. setFilterList
	 * rebuilds it as mFilterList minus the current mRefer.
	 */
	ArrayList<String> mDeleteRefrList;
	ArrayList<String> mAgreement;
	/**
	 * Filter list for the agreement picker. setFilterList rebuilds it as mFilterList minus the
	 * current mAgreement.
	 */
	ArrayList<String> mDeleteAgreementList;
	RoundedImageView ivOne, ivTwo, ivThree;
	TextView tvOne, tvTwo, tvThree;
	LinearLayout ll_AbsentType;
	Button bStartTime, bEndTime, bAgreement, bRefer, bt_AbsentType;
	ImageButton bStartApm, bEndApm, bSend, bCancel, bSave;
	EditText etTitle, etContents;
	LinearLayout llFilewView;
	/**
	 * mFileList holds full paths and mFileNameList holds display names, kept parallel by index so
	 * file_dialog can remove the same index from both. setFile fills only mFileNameList, so in
	 * edit mode the two lists can differ in length.
	 */
	ArrayList<String> mFileList, mFileNameList;
	FrameLayout fl_wheel, fl_select;
	/**
	 * One-based id of the last file TextView built; after each rebuild it equals the number of
	 * names shown.
	 */
	int mFileNumber;

	/**
	 * Millisecond timestamps taken from mCal. They stay 0 until a date is picked or loaded, and
	 * validation compares them directly.
	 */
	long mStartTime, mEndTime;
	/**
	 * Year, month and day the end date picker opens at; the s-prefixed trio does the same for the
	 * start picker.
	 */
	private int eYear, eMonth, eDay;
	/**
	 * Each holds DocumentAbsentTable.FLAG_AM or FLAG_PM. setInit defaults the start to FLAG_AM and
	 * the end to FLAG_PM.
	 */
	int mStartApm, mEndApm;
	private int sYear, sMonth, sDay;
	private DocumentListener mListener;
	private Calendar mCal;
	/**
	 * Every ID already placed as confirmer, agreement member or referrer. Pickers use it so an ID
	 * can't be chosen for a second role.
	 */
	ArrayList<String> mFilterList;
	/**
	 * 0 writes a new document. Any other value loads the document from the "docID" argument. Mode
	 * 1 also blocks agreement changes and attachments, hides save and disables the first confirmer
	 * image, and mode 2 also blocks attachments.
	 */
	int mMode;
	String mType;
	/**
	 * Stays "" for a new document. The save path checks it to mark the DocumentData with mode 1.
	 */
	String mDocI = "";
	int COUNT = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement DocumentListener, or this cast throws
		// ClassCastException; save, write and writeCancel all go through it.
		mListener = (DocumentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views are bound here, before onActivityCreated, because setInit and setAction
		// reference them.
		View mainView = inflater.inflate(R.layout.f_absent_wrtie, container, false);
		setView(mainView);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setInit must run before the type load, because the load callback's setChange appends to
		// lists that setInit creates. It also needs non-null arguments.
		setInit();
		int mode = getArguments().getInt("mode", 0);
		mMode = mode;
		// Types load only on a fresh start. After a state restore AbsentTypeList stays null, so
		// AbsetTypeDialog then opens with no items.
		if (savedInstanceState == null) {
			getAbsentType();
		}
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass().getSimpleName());
	}

	/**
	 * Filled by the load callback and read by AbsetTypeDialog; null until a load succeeds.
	 */
	String[] AbsentTypeList = null;

	/**
	 * Starts the type load with a spinner. A failed load offers a retry, which calls this method
	 * again with a new task, or a cancel that calls writeCancel on the listener.
	 */
	public void getAbsentType() {

		AbsentTypeCallback cb = new AbsentTypeCallback() {

			@Override
			public void AbsentTypeList(int event, ArrayList<String> list) {
				// Event 1 means success. On failure the event is the server's EC code as an int,
				// or 0 when there was none.
				if (event == 1) {
					AbsentTypeList = new String[list.size()];

					for (int i = 0; i < list.size(); i++) {
						AbsentTypeList[i] = list.get(i);
					}

					// An existing document is loaded only after the types are known. A new
					// document preselects index 0, which needs a non-empty type list.
					if (mMode != 0) {
						mDocI = getArguments().getString("docID");
						setChange(mDocI, mMode);
					} else {
						mType = AbsentTypeList[0];
						bt_AbsentType.setText(AbsentTypeList[0]);
					}
				} else {

					// Failure dialog. Its positive button retries the load and its negative button
					// hands control back through writeCancel.
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
					alert_confirm.setTitle("근태계 작성");
					alert_confirm.setMessage("불러오기를 실패하였습니다. 다시 불러올까요?").setPositiveButton("확인", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getAbsentType();
							dialog.dismiss();
						}
					}).setNegativeButton("취소", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mListener.writeCancel();
							dialog.dismiss();
						}
					});
					AlertDialog alert = alert_confirm.create();
					alert.show();
				}

			}
		};

		// The true flag makes the task show a spin dialog for the duration of the request.
		new AbsentTypeAsyncPro(getActivity(), cb, true).execute();

	}

	/**
	 * Binds every widget. Only bSave gets its listener here; the rest are wired in setAction,
	 * which setInit calls later.
	 */
	private void setView(View v) {

		ivOne = (RoundedImageView) v.findViewById(R.id.iv_one);
		ivTwo = (RoundedImageView) v.findViewById(R.id.iv_two);
		ivThree = (RoundedImageView) v.findViewById(R.id.iv_three);

		tvOne = (TextView) v.findViewById(R.id.tv_one);
		tvTwo = (TextView) v.findViewById(R.id.tv_two);
		tvThree = (TextView) v.findViewById(R.id.tv_three);

		ll_AbsentType = (LinearLayout) v.findViewById(R.id.ll_AbsentType);
		bStartTime = (Button) v.findViewById(R.id.b_start_time);
		bEndTime = (Button) v.findViewById(R.id.b_end_time);
		bt_AbsentType = (Button) v.findViewById(R.id.bt_AbsentType);

		bStartApm = (ImageButton) v.findViewById(R.id.b_start_apm);
		bEndApm = (ImageButton) v.findViewById(R.id.b_end_apm);
		etTitle = (EditText) v.findViewById(R.id.et_title);
		etTitle.requestFocus();
		etTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on any change that leaves exactly 50 characters, such as typing the 50th
				// character or deleting down from 51. Validation separately rejects titles longer
				// than 50.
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
		etContents = (EditText) v.findViewById(R.id.et_contents);
		bAgreement = (Button) v.findViewById(R.id.b_agreement);
		bRefer = (Button) v.findViewById(R.id.b_refer);
		llFilewView = (LinearLayout) v.findViewById(R.id.ll_file_view);
		bSend = (ImageButton) v.findViewById(R.id.b_send);
		bCancel = (ImageButton) v.findViewById(R.id.b_cancel);
		bSave = (ImageButton) v.findViewById(R.id.b_save);

		bSave.setOnClickListener(this);

	}

	/**
	 * Both date pickers start on today. mType stays empty until the types load, and every list
	 * starts empty, so setChange and the pickers can append to them.
	 */
	private void setInit() {

		mCal = Calendar.getInstance();
		sYear = mCal.get(Calendar.YEAR);
		sMonth = mCal.get(Calendar.MONTH);
		sDay = mCal.get(Calendar.DAY_OF_MONTH);

		eYear = mCal.get(Calendar.YEAR);
		eMonth = mCal.get(Calendar.MONTH);
		eDay = mCal.get(Calendar.DAY_OF_MONTH);

		mType = "";
		mStartApm = DocumentAbsentTable.FLAG_AM;
		mEndApm = DocumentAbsentTable.FLAG_PM;
		mFilterList = new ArrayList<String>();
		mConfirmerList = new ArrayList<String>();
		mRefer = new ArrayList<String>();
		mDeleteRefrList = new ArrayList<String>();
		mAgreement = new ArrayList<String>();
		mDeleteAgreementList = new ArrayList<String>();
		mFileList = new ArrayList<String>();
		mFileNameList = new ArrayList<String>();
		mFileNumber = 0;

		// An optional "first" argument preselects the first confirmer. It is also added to the
		// filter and both exclusion lists so it can't be picked as a referrer or agreement member.
		String targetID = getArguments().getString("first");

		if (targetID != null && !targetID.equals("")) {
			mFilterList.add(targetID);
			mConfirmerList.add(targetID);
			mDeleteRefrList.add(targetID);
			mDeleteAgreementList.add(targetID);
			WriteDocumentUtil.setConfirmerView(getActivity(), mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);

		}

		// Called last because the listeners it installs use mCal and the lists created above.
		setAction();
	}

	/**
	 * Fills the form from the local database. The document row supplies confirmers, title,
	 * agreement, referrers and files, and the absence row supplies type, dates, flags and content.
	 * If the document row is missing, nothing but the cursor close happens.
	 */
	private void setChange(String docID, int mode) {
		Cursor c = DatabaseManager.openCursor(getActivity(), QueryData.searchDocument(docID));
		if (c != null && c.getCount() > 0) {
			// Moves the fresh cursor onto its first row before any column is read.
			c.moveToNext();
			setConfirmer(c, mode);
			setTitle(c);
			setAgree(c, mode);
			setRefer(c);
			setFile(c, mode);

			// The absence details for the same docID sit in a separate table and are read from its
			// first row.
			Cursor absent = DatabaseManager.openCursor(getActivity(), QueryData.searchAbsentDocument(docID));
			absent.moveToNext();

			mType = absent.getString(absent.getColumnIndex("type"));
			bt_AbsentType.setText(mType);
			mStartTime = absent.getLong(absent.getColumnIndex("start_time"));
			bStartTime.setText(DateUtil.currentTime(true, mStartTime));
			mStartApm = absent.getInt(absent.getColumnIndex("start_flag"));

			// Only FLAG_AM shows the am image; any other stored value shows pm.
			if (DocumentAbsentTable.FLAG_AM == mStartApm) {
				bStartApm.setBackgroundResource(R.drawable.btn_doc_type_am);
			} else {
				bStartApm.setBackgroundResource(R.drawable.btn_doc_type_pm);
			}

			mEndTime = absent.getLong(absent.getColumnIndex("end_time"));
			bEndTime.setText(DateUtil.currentTime(true, mEndTime));
			mEndApm = absent.getInt(absent.getColumnIndex("end_flag"));
			if (DocumentAbsentTable.FLAG_AM == mEndApm) {
				bEndApm.setBackgroundResource(R.drawable.btn_doc_type_am);
			} else {
				bEndApm.setBackgroundResource(R.drawable.btn_doc_type_pm);
			}
			String conetents = absent.getString(absent.getColumnIndex("content"));
			if (conetents != null && !conetents.equals("")) {
				// Stored newlines become <br /> before Html.fromHtml, because HTML parsing
				// collapses raw newlines into spaces. For example "a\nb" shows on two lines.
				String ans = conetents.replace("\n", "<br />");
				etContents.setText(Html.fromHtml(ans));
			}
			// Mode 1 hides the save button, leaving send as the only way out.
			if (mode == 1) {
				bSave.setVisibility(View.GONE);
			}
			DatabaseManager.closeCursor(absent);
		}
		// Closed in both branches; the absence cursor is closed inside the success branch.
		if (c != null) {
			DatabaseManager.closeCursor(c);
		}

	}

	/**
	 * Every SelectActivity and FileExplore launch uses request code 16. onActivityResult tells
	 * them apart by resultCode and INTENT_TYPE instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_one:
			// The slot number 1–3 becomes the confirmer type that SelectActivity echoes back.
			setConfirmerSelect(getActivity(), 1, mConfirmerList);
			break;
		case R.id.iv_two:
			setConfirmerSelect(getActivity(), 2, mConfirmerList);
			break;
		case R.id.iv_three:
			setConfirmerSelect(getActivity(), 3, mConfirmerList);
			break;
		case R.id.b_refer:
			// Sends the current referrers as preselected members and mDeleteRefrList as the
			// filter, so IDs holding other roles are excluded.
			Intent i = new Intent(getActivity(), SelectActivity.class);
			i.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_REFER);
			i.putStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST, mRefer);
			i.putStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST, mDeleteRefrList);
			startActivityForResult(i, 16);
			break;
		case R.id.b_agreement:
			// In mode 1 the agreement picker is refused with a toast.
			if (mMode == 1) {
				Toast.makeText(getActivity(), "결재 수정 시 합의자 선택을 할 수 없습니다.", Toast.LENGTH_SHORT).show();
			} else {
				Intent ii = new Intent(getActivity(), SelectActivity.class);
				ii.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_AGREEMENT);
				ii.putStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST, mAgreement);
				ii.putStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST, mDeleteAgreementList);
				startActivityForResult(ii, 16);
			}
			break;

		case R.id.b_save:

			// Drafts use the looser checkSaveValidation, which doesn't require a confirmer or
			// content.
			if (checkSaveValidation()) {
				DocumentData data = setConfirmerData(mConfirmerList);

				// A loaded document (mDocI non-empty) gets mode 1 on the DocumentData; a new draft
				// keeps the DocumentData default.
				if (!mDocI.equals("")) {
					data.setMode(1);
				}

				// setTemp(true) is the difference from the send path, which never sets it.
				data.setTemp(true);
				data.setDocType(0);
				data.setTitle(etTitle.getText().toString());
				// Empty lists are left unset rather than passed as empty.
				if (mRefer.size() > 0) {
					data.setRefer(mRefer);
				}
				if (mAgreement.size() > 0) {
					data.setAgreement(mAgreement);
				}

				if (mFileList.size() > 0) {
					data.setFileList(mFileList);
				}

				DocTypeAbsent absentData = new DocTypeAbsent();
				// The save path takes the type from the button text and the send path uses mType.
				// Every place that sets one also sets the other, so the two agree.
				absentData.setType(bt_AbsentType.getText().toString());
				absentData.setStartTime(mStartTime);
				absentData.setStartApm(mStartApm);
				absentData.setEndTime(mEndTime);
				absentData.setEndApm(mEndApm);
				absentData.setContent(etContents.getText().toString());

				data.setAbsent(absentData);

				mListener.save(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Preselects the index of mType, or 0 when it isn't found or the list is null. With types [A,
	 * B, C] and mType "B", check is 1. Picking an item updates mType and the button together.
	 */
	public void AbsetTypeDialog() {
		int check = 0;

		if (AbsentTypeList != null) {
			for (int i = 0; i < AbsentTypeList.length; i++) {
				if (AbsentTypeList[i].equals(mType)) {
					check = i;
					break;
				}
			}
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("근태구분 선택");
		ab.setSingleChoiceItems(AbsentTypeList, check, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mType = AbsentTypeList[whichButton];
				bt_AbsentType.setText(mType);
				dialog.dismiss();
			}
		});
		ab.show();
	}

	/**
	 * Wires the remaining controls. Both date pickers share mCal.
	 */
	private void setAction() {
		ivOne.setOnClickListener(this);
		ivTwo.setOnClickListener(this);
		ivThree.setOnClickListener(this);

		bAgreement.setOnClickListener(this);
		bRefer.setOnClickListener(this);

		ll_AbsentType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AbsetTypeDialog();
			}
		});

		// mCal.set changes only the date fields, so every stored start and end time carries the
		// time of day when setInit ran. Two picks of the same day therefore give equal millis, and
		// the start > end check compares whole days.
		bStartTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerCustomDialog preDialog = new DatePickerCustomDialog(getActivity(), new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mCal.set(year, monthOfYear, dayOfMonth);
						sYear = mCal.get(Calendar.YEAR);
						sMonth = mCal.get(Calendar.MONTH);
						sDay = mCal.get(Calendar.DAY_OF_MONTH);
						mStartTime = mCal.getTimeInMillis();
						String val = DateUtil.changeDateFormatYMD(mStartTime);
						bStartTime.setText(val);
					}
				}, sYear, sMonth, sDay);
				preDialog.setFixedTitle("날짜 선택");
				preDialog.show();
			}
		});

		// Flips between FLAG_AM and FLAG_PM and swaps the matching image.
		bStartApm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DocumentAbsentTable.FLAG_AM == mStartApm) {
					mStartApm = DocumentAbsentTable.FLAG_PM;
					bStartApm.setBackgroundResource(R.drawable.btn_doc_type_pm);
				} else {
					mStartApm = DocumentAbsentTable.FLAG_AM;
					bStartApm.setBackgroundResource(R.drawable.btn_doc_type_am);
				}
			}
		});

		bEndTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerCustomDialog preDialog = new DatePickerCustomDialog(getActivity(), new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The end picker still opens, but its choice is discarded with a toast
						// while the start button text is empty.
						if (bStartTime.getText().toString().equals(""))
							Toast.makeText(getActivity(), "시작날짜를 먼저 선택해 주세요", Toast.LENGTH_SHORT).show();
						else {
							mCal.set(year, monthOfYear, dayOfMonth);
							eYear = mCal.get(Calendar.YEAR);
							eMonth = mCal.get(Calendar.MONTH);
							eDay = mCal.get(Calendar.DAY_OF_MONTH);
							mEndTime = mCal.getTimeInMillis();
							String val = DateUtil.changeDateFormatYMD(mEndTime);
							bEndTime.setText(val);
						}
					}
				}, eYear, eMonth, eDay);
				preDialog.setFixedTitle("날짜 선택");
				preDialog.show();
			}
		});
		bEndApm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The end flag toggle has the same gate on the start date text.
				if (bStartTime.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "시작날짜를 먼저 선택해 주세요", Toast.LENGTH_SHORT).show();
				} else {
					if (DocumentAbsentTable.FLAG_AM == mEndApm) {
						mEndApm = DocumentAbsentTable.FLAG_PM;
						bEndApm.setBackgroundResource(R.drawable.btn_doc_type_pm);
					} else {
						mEndApm = DocumentAbsentTable.FLAG_AM;
						bEndApm.setBackgroundResource(R.drawable.btn_doc_type_am);
					}
				}
			}
		});
		llFilewView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Attachments are refused in modes 1 and 2. Otherwise the file explorer opens only
				// while fewer than 5 paths are held, so the sixth attempt gets a toast.
				if (mMode == 1) {
					Toast.makeText(getActivity(), "결재 수정 시 파일 첨부를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
				} else if (mMode == 2) {
					Toast.makeText(getActivity(), "결재 수정 시 파일 첨부를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					if (mFileList.size() < 5) {
						Intent i = new Intent(getActivity(), FileExplore.class);
						startActivityForResult(i, 16);
					} else {
						Toast.makeText(getActivity(), "5개이상 업로드 하실 수 없습니다. ", Toast.LENGTH_SHORT).show();

					}
				}
			}
		});

		// Sends after the full checkValidation. No temp flag or mode is set, and content is
		// attached only when non-empty.
		bSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkValidation()) {
					DocumentData data = setConfirmerData(mConfirmerList);
					data.setDocType(0);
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

					DocTypeAbsent absentData = new DocTypeAbsent();
					absentData.setType(mType);
					absentData.setStartTime(mStartTime);
					absentData.setStartApm(mStartApm);
					absentData.setEndTime(mEndTime);
					absentData.setEndApm(mEndApm);
					if (!etContents.getText().toString().equals("")) {
						absentData.setContent(etContents.getText().toString());
					}
					data.setAbsent(absentData);

					mListener.write(data);
				}
			}
		});
		// Cancel is handled entirely by the host listener.
		bCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.writeCancel();
			}
		});
	}

	/**
	 * Results are dispatched by resultCode alone. A null data intent, such as when the picker is
	 * backed out of, is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// FileExplore returns the folder and the name separately; folder
				// "/sdcard/Download" and name "a.pdf" give "/sdcard/Download/a.pdf". The list view
				// is then rebuilt.
				String filename = data.getStringExtra("chosenFile");
				String filepath = data.getStringExtra("path");

				mFileList.add(filepath + "/" + filename);
				mFileNameList.add(filename);

				if (mFileList.size() > 0)
					set_FileList();
				else
					llFilewView.removeAllViews();
				break;
			case SelectActivity.RESULT_CODE_SELECT:
				// members selected in SelectActivity
				ArrayList<String> resultList = data.getStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST);
				ArrayList<String> deleteList = data.getStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST);
				int type = data.getIntExtra(SelectActivity.INTENT_TYPE, 0);

				// INTENT_TYPE says which picker answered: confirmer, referrer or agreement.
				switch (type) {
				case SelectActivity.TYPE_DOCUMENT_CONFIRM:
					int confirmerType = data.getIntExtra(SelectActivity.INTENT_CONFIRMER_TYPE, 0);
					switch (confirmerType) {
					// Slot 1 replaces index 0, or adopts the returned list object when no
					// confirmer exists yet. Slots 2 and 3 replace their index or append.
					// setConfirmerSelect opens slot 2 only with at least one confirmer and slot 3
					// only with at least two, so an append lands at the right index; [A] with a
					// slot-2 pick of B becomes [A, B].
					case SelectActivity.TYPE_CONFIRMER_ONE:
						if (resultList.size() > 0) {
							if (mConfirmerList.size() > 0) {
								mConfirmerList.set(0, resultList.get(0));
							} else {
								mConfirmerList = resultList;
							}
						}
						break;
					case SelectActivity.TYPE_CONFIRMER_TWO:
						if (resultList.size() > 0) {
							if (mConfirmerList.size() > 1) {
								mConfirmerList.set(1, resultList.get(0));
							} else {
								mConfirmerList.add(resultList.get(0));
							}
						}
						break;
					case SelectActivity.TYPE_CONFIRMER_THREE:
						if (resultList.size() > 0) {
							if (mConfirmerList.size() > 2) {
								mConfirmerList.set(2, resultList.get(0));
							} else {
								mConfirmerList.add(resultList.get(0));
							}
						}
						break;
					}
					// The first entries of the returned member and filter lists are the ID added
					// and the ID replaced. setFilterList applies both and rebuilds the exclusion
					// lists.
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
				case SelectActivity.TYPE_DOCUMENT_REFER:
					// The returned list replaces mRefer. deleteList holds deselected IDs, which
					// are taken out of mFilterList.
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
			// Removing slot 1 clears every confirmer and drops slots 2 onward from the filter;
			// slot 1's own ID is removed by the setFilterList call below. Removing slot 2 from [A,
			// B, C] leaves [A, C] with B unfiltered. The default branch serves slot 3.
			case SelectActivity.RESULT_CODE_DELETE:
				// a confirmer was removed in SelectActivity
				String resultID;
				int delteType = data.getIntExtra(SelectActivity.INTENT_CONFIRMER_TYPE, 0);
				switch (delteType) {
				case SelectActivity.TYPE_CONFIRMER_ONE:
					resultID = mConfirmerList.get(0);
					for(int k=1; k<mConfirmerList.size(); k++)
						mFilterList.remove(mConfirmerList.get(k));
					mConfirmerList.clear();
					break;
				case SelectActivity.TYPE_CONFIRMER_TWO:
					resultID = mConfirmerList.get(1);
					mConfirmerList.remove(1);
					WriteDocumentUtil.setConfirmerView(getActivity(), mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);
					break;
				default:
					resultID = mConfirmerList.get(2);
					mConfirmerList.remove(2);
					break;
				}
				setFilterList("", resultID, null, null);
				removeConfimerView(mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);
				break;
			}
		}

	}

	/**
	 * Rebuilds one row per file name, each with a TextView and a delete icon. Each icon opens
	 * file_dialog for the whole list, not only its own row.
	 */
	public void set_FileList() {

		llFilewView.removeAllViews();
		mFileNumber = 0;
		for (int i = 0; i < mFileNameList.size(); i++) {
			TextView tv = new TextView(getActivity());

			LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout ll_fileitem = new LinearLayout(getActivity());
			ll_fileitem.setOrientation(LinearLayout.HORIZONTAL);
			param1.setMargins(0, 0, 0, 0);
			param1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			ll_fileitem.setLayoutParams(param1);

			mFileNumber = i + 1;
			// Rows get the ids 1..n in list order.
			tv.setId(mFileNumber);
			tv.setLayoutParams(param1);
			tv.setText(mFileNameList.get(i) + " ");
			tv.setTextColor(Color.rgb(126, 206, 244));
			tv.setSingleLine(true);
			tv.setEllipsize(TruncateAt.END);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			ImageView iv = new ImageView(getActivity());
			iv.setBackgroundResource(R.drawable.file_delete);
			iv.setLayoutParams(param1);

			ll_fileitem.addView(tv);
			ll_fileitem.addView(iv);

			llFilewView.addView(ll_fileitem);

			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					file_dialog();
				}
			});
		}
	}

	/**
	 * Lists every file name with the first one preselected. Tapping an item removes that index
	 * from both parallel lists and rebuilds the rows.
	 */
	public void file_dialog() {
		final String[] items = new String[mFileNameList.size()];
		for (int i = 0; i < mFileNameList.size(); i++) {
			items[i] = mFileNameList.get(i);
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("첨부파일 삭제");
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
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
	 * Checks run in order and only the first failure's toast is shown, then false is returned.
	 * Reordering changes which message a user sees.
	 */
	private boolean checkValidation() {
		boolean result = false;
		if (bt_AbsentType.getText().equals("")) {
			Toast.makeText(getActivity(), "근태타입을 설정해주세요.", Toast.LENGTH_SHORT).show();
		} else if (mConfirmerList.size() == 0) {
			Toast.makeText(getActivity(), "1차 결재자를 선택해 주세요.", Toast.LENGTH_SHORT).show();
		} else if (bStartTime.getText().equals("") || bEndTime.getText().equals("")) {
			Toast.makeText(getActivity(), "날짜를 선택해 주세요.", Toast.LENGTH_SHORT).show();
		} else if (mStartTime > mEndTime) {
			Toast.makeText(getActivity(), "시작날짜보다 날짜가 큽니다. 다시 선택해주세요", Toast.LENGTH_SHORT).show();
			bEndTime.setText("");
		} else if (bStartTime.getText().equals(bEndTime.getText()) && (mStartApm > mEndApm)) {
			Toast.makeText(getActivity(), "날짜형식이 잘못되었습니다(오전/오후). 다시 선택해주세요", Toast.LENGTH_SHORT).show();
		} else if (etTitle.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "제목을 입력해주세요.", Toast.LENGTH_SHORT).show();
		} else if (etTitle.getText().length() > 50) {
			Toast.makeText(getActivity(), "제목은 50자를 넘길 수 없습니다.", Toast.LENGTH_SHORT).show();
		} else if (etContents.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Same order as checkValidation, but without the confirmer and content checks, because drafts
	 * may lack both.
	 */
	private boolean checkSaveValidation() {
		boolean result = false;
		if (bt_AbsentType.getText().equals("")) {
			Toast.makeText(getActivity(), "근태타입을 설정해주세요.", Toast.LENGTH_SHORT).show();
		} else if (bStartTime.getText().equals("") || bEndTime.getText().equals("")) {
			Toast.makeText(getActivity(), "날짜를 선택해 주세요.", Toast.LENGTH_SHORT).show();
		} else if (mStartTime > mEndTime) {
			Toast.makeText(getActivity(), "시작날짜보다 날짜가 큽니다. 다시 선택해주세요", Toast.LENGTH_SHORT).show();
			bEndTime.setText("");
		} else if (bStartTime.getText().equals(bEndTime.getText()) && (mStartApm > mEndApm)) {
			Toast.makeText(getActivity(), "날짜형식이 잘못되었습니다(오전/오후). 다시 선택해주세요", Toast.LENGTH_SHORT).show();
		} else if (etTitle.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "제목을 입력해주세요.", Toast.LENGTH_SHORT).show();
		} else if (etTitle.getText().length() > 50) {
			Toast.makeText(getActivity(), "제목은 50자를 넘길 수 없습니다.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Slot 2 needs one confirmer and slot 3 needs two before the picker opens; slot 1 and any
	 * other value open directly. The extras carry mConfirmerList itself rather than the list
	 * parameter.
	 */
	public void setConfirmerSelect(Activity activity, int confimerType, ArrayList<String> list) {
		switch (confimerType) {
		case 2:
			if (list.size() < 1) {
				Toast.makeText(activity, "1차 결재자를 먼저 선택해주세요.", Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent(getActivity(), SelectActivity.class);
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
			} else {
				Intent i = new Intent(getActivity(), SelectActivity.class);
				i.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_CONFIRM);
				i.putExtra(SelectActivity.INTENT_CONFIRMER_TYPE, confimerType);
				i.putStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST, mConfirmerList);
				i.putStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST, setConfirmerFilter(mConfirmerList, mFilterList, confimerType));
				startActivityForResult(i, 16);
			}
			break;
		default:
			Intent i = new Intent(getActivity(), SelectActivity.class);
			i.putExtra(SelectActivity.INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_CONFIRM);
			i.putExtra(SelectActivity.INTENT_CONFIRMER_TYPE, confimerType);
			i.putStringArrayListExtra(SelectActivity.INTENT_MEMBER_LIST, mConfirmerList);
			i.putStringArrayListExtra(SelectActivity.INTENT_FILTER_LIST, setConfirmerFilter(mConfirmerList, mFilterList, confimerType));
			startActivityForResult(i, 16);
			break;
		}
	}

	/**
	 * Restores the placeholder image and label for every slot at or beyond the list size; a size
	 * of 3 or more changes nothing. The bitmap is decoded again on each call.
	 */
	public void removeConfimerView(ArrayList<String> list, ImageView one, TextView oneText, ImageView two, TextView twoText, ImageView three, TextView threeText) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_doc_person_add);
		if (list.size() == 2) {
			threeText.setText("3차 결재자");
			three.setImageBitmap(bm);
		} else if (list.size() == 1) {
			twoText.setText("2차 결재자");
			two.setImageBitmap(bm);
			threeText.setText("3차 결재자");
			three.setImageBitmap(bm);
		} else if (list.size() == 0) {
			oneText.setText("1차 결재자");
			one.setImageBitmap(bm);
			twoText.setText("2차 결재자");
			two.setImageBitmap(bm);
			threeText.setText("3차 결재자");
			three.setImageBitmap(bm);
		}
	}

	/**
	 * Maps indices 0–2 to setOne, setTwo and setThree. Entries past the third are ignored, and an
	 * empty list sets none.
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
	 * Joins the display strings for the IDs with ", " and no trailing separator, so two IDs give
	 * "X, Y". An empty list clears the button text.
	 */
	public void setReferORAgrrView(Context context, ArrayList<String> list, Button tv) {
		if (list.size() > 0) {
			String result = "";
			for (int i = 0; i < list.size(); i++) {
				if (list.size() == i + 1) {
					result += ReferFellow.name_Position_Chat(context, list.get(i));
				} else {
					result += (ReferFellow.name_Position_Chat(context, list.get(i)) + ", ");

				}
			}
			tv.setText(result);
			tv.setSelected(true);
		} else {
			tv.setText("");
		}
	}

	/**
	 * Applies a single add and remove, then list adds (skipping IDs already present) and list
	 * removes; remove drops only the first occurrence. Both exclusion lists are then rebuilt. With
	 * filter [A, B, C], mAgreement [B] and mRefer [C], the agreement filter becomes [A, C] and the
	 * refer filter [A, B].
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
	 * Returns a copy of the filter without the current holder of the chosen slot, so a re-pick may
	 * keep the same person. Filter [A, B, R] with confirmers [A, B] and type 2 gives [A, R].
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
	 * Puts the cursor after the loaded title.
	 */
	public void setTitle(Cursor c) {
		String title = c.getString(c.getColumnIndex("title"));
		etTitle.setText(title);
		etTitle.setSelection(etTitle.getText().length());
	}

	/**
	 * Each non-empty first_id, second_id and third_id is appended in order, so a skipped column
	 * shifts later IDs down a slot. Each one also goes into the filter and both exclusion lists.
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

			if (mode == 1) {
				ivOne.setClickable(false);
			}

			WriteDocumentUtil.setConfirmerView(getActivity(), mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);

		}
	}

	/**
	 * agreement_id holds a JSON array of objects with a userID. Each ID goes into mAgreement,
	 * mFilterList and mDeleteRefrList, but not the agreement exclusion list, so it stays
	 * selectable in its own picker. On a JSONException, IDs read before the error are kept.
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
	 * The mirror of setAgree for refer_id. Referrer IDs go into the agreement exclusion list
	 * instead.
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
	 * file_names is a JSON array of names. Only names are shown, with no delete icons, and
	 * mFileList is left untouched.
	 */
	public void setFile(Cursor cursor, int mode) {
		String fileNames = cursor.getString(cursor.getColumnIndex("file_names"));
		if (fileNames != null && !fileNames.equals("")) {
			try {
				JSONArray list = new JSONArray(fileNames);
				for (int i = 0; i < list.length(); i++) {
					mFileNameList.add(list.get(i).toString());
				}

				llFilewView.removeAllViews();
				mFileNumber = 0;
				for (int i = 0; i < mFileNameList.size(); i++) {
					TextView tv = new TextView(getActivity());
					LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					param1.setMargins(0, 0, 0, 0);
					param1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					mFileNumber = i + 1;
					tv.setId(mFileNumber);
					tv.setLayoutParams(param1);
					tv.setText(mFileNameList.get(i) + " ");
					tv.setTextColor(Color.rgb(126, 206, 244));
					tv.setSingleLine(true);
					tv.setEllipsize(TruncateAt.END);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					llFilewView.addView(tv);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the list of absence types from the company server.
	 */
	class AbsentTypeAsyncPro extends AsyncTask<String, String, String> {
		/**
		 * mList stays null when the load fails. errorCode is set only when the server answered
		 * with a result other than "S".
		 */
		private Context mContext;
		private String errorCode;
		private AbsentTypeCallback mCallBack;
		private SessionData mSession;
		private Dialog mDialog;
		boolean isDialog;
		private ArrayList<String> mList;

		public AbsentTypeAsyncPro(Context context, AbsentTypeCallback callback, boolean isD) {
			mContext = context;
			mCallBack = callback;
			isDialog = isD;
			// The session supplies the company ID, the token and the base URL used for the
			// request.
			mSession = new SessionData(mContext);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is shown on the UI thread before the background work starts.
			if (isDialog) {
				mDialog = DialogUtil.spinDialog(mContext);
				mDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("cID", mSession.getCompanyID());
				values.put("token", mSession.getToken());

				String serverRes = "";
				serverRes = ServerConnector.httpsRequest(mSession.getCompanyURL() + "/_app/document/absence/type", values);
				JSONObject jsonResult = new JSONObject(serverRes);
				if (jsonResult.getString("result").equals("S")) {
					String state = jsonResult.optString("type", "");
					mList = StringUtil.ConvertJSONArrayToArrayList(state);
					result = "succece";
				} else {
					result = "fail";
					errorCode = jsonResult.getString("EC");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = "fail";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The failure event is errorCode parsed with Integer.valueOf, or 0 when there is none.
			// Success always sends event 1.
			if (result.equals("fail")) {
				if (mCallBack != null)
					mCallBack.AbsentTypeList(errorCode != null ? Integer.valueOf(errorCode) : 0, mList);
			} else if (result.equals("succece")) {
				if (mCallBack != null)
					mCallBack.AbsentTypeList(1, mList);
			}
			// The spinner is dismissed after the callback runs, including when that callback has
			// just started a retry.
			if (isDialog) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Event 1 carries the type list. Any other event means failure, and the list is then null.
	 */
	public interface AbsentTypeCallback {
		public void AbsentTypeList(int event,ArrayList<String> list);
	}
}
