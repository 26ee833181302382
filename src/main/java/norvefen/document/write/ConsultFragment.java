/*
 * Lets a user write or edit a consultation document and hands the result to the hosting activity's
 * DocumentListener, either to send it or to save it as a temporary draft. The document has a
 * title, a body, up to three confirmers in order, agreement and reference member lists, and file
 * attachments. The lifecycle sets things up in order: onAttach captures the listener, onCreateView
 * binds the views, and onActivityCreated builds empty lists through setInit. When the mode
 * argument is nonzero, it then fills those lists and fields from the stored document through
 * setChange. Member and file pickers are started with request code 16, and onActivityResult tells
 * their replies apart by result code and type extra. mFilterList collects chosen member IDs, and
 * setFilterList derives the per-picker exclusion lists from it.
 */
package norvefen.document.write;

import static norvefen.fellow.select.SelectActivity.INTENT_CONFIRMER_TYPE;
import static norvefen.fellow.select.SelectActivity.INTENT_FILTER_LIST;
import static norvefen.fellow.select.SelectActivity.INTENT_MEMBER_LIST;
import static norvefen.fellow.select.SelectActivity.INTENT_TYPE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import norvefen.common.ReferFellow;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.DocumentListener;
import norvefen.fellow.select.SelectActivity;
import norvefen.util.FileExplore;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.views.RoundedImageView;

import java.util.ArrayList;

import net.norvefen.nffice.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ConsultFragment extends Fragment implements OnClickListener{

	/**
	 * The three image/label pairs are the first, second and third confirmer slots; the images are
	 * clickable and open the confirmer picker for their position.
	 */
	RoundedImageView ivOne, ivTwo, ivThree;
	TextView tvOne, tvTwo, tvThree;
	EditText etTitle;
	EditText etContents;
	Button bAgreement, bRefer;
	LinearLayout llFilewView;
	
	ImageButton bSend, bCancel;
	ImageButton bSave;
	
	private DocumentListener mListener;
	
	/**
	 * Zero for a new document. Otherwise it holds the "mode" argument: 1 blocks agreement picking
	 * and file attaching and hides the save button, and 2 also blocks file attaching.
	 */
	int mMode;
	/**
	 * filter list(confirmer로 선택된 유저는 Select시 무조건 filter)
	 */
	ArrayList<String> mFilterList;
	/**
	 * confirmer list
	 */
	ArrayList<String> mConfirmerList;
	/**
	 * refer  list
	 */
	ArrayList<String> mRefer;
	/**
	 * Exclusion list sent to the reference picker: mFilterList minus the current reference
	 * members, so those members stay selectable while confirmers and agreement members are hidden.
	 */
	ArrayList<String> mDeleteRefrList;
	/**
	 * agreement list
	 */
	ArrayList<String> mAgreement;
	/**
	 * Exclusion list sent to the agreement picker: mFilterList minus the current agreement
	 * members.
	 */
	ArrayList<String> mDeleteAgreementList;
	/**
	 * file full Path List(전송 시)
	 */
	ArrayList<String> mFileList;
	/**
	 * file name list
	 */
	ArrayList<String> mFileNameList;
	/**
	 * file Number
	 */
	int mFileNumber;
	
	/**
	 * Empty for a new document and set to the "docID" argument when editing; the save path checks
	 * it to mark the DocumentData with mode 1.
	 */
	String mDocI = "";
	
	@Override
	public void onAttach(Activity activity){
	    super.onAttach(activity);
	    // The hosting activity must implement DocumentListener, or this cast throws
	    // ClassCastException when the fragment attaches.
	    mListener = (DocumentListener) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_consult_wrtie, container, false);
		
		setView(v);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// setInit must run before setChange, because setChange appends into the lists that setInit
		// creates. setInit also wires the click listeners that setConfirmer may later disable.
		setInit();
		
		// Assumes arguments were set on the fragment; a missing "mode" key means a new document.
		int mode = getArguments().getInt("mode", 0);
		mMode = mode;
		
		if(mode != 0){
			mDocI = getArguments().getString("docID");
			setChange(mDocI, mode);
		}
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), this.getClass().getSimpleName());
	}

	private void setView(View v){
		ivOne = (RoundedImageView)v.findViewById(R.id.iv_one);
		ivTwo = (RoundedImageView)v.findViewById(R.id.iv_two);
		ivThree = (RoundedImageView)v.findViewById(R.id.iv_three);
		
		tvOne = (TextView)v.findViewById(R.id.tv_one);
		tvTwo = (TextView)v.findViewById(R.id.tv_two);
		tvThree = (TextView)v.findViewById(R.id.tv_three);
		
		etTitle = (EditText)v.findViewById(R.id.et_title);
		etTitle.requestFocus();
		etTitle.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Only warns when the title reaches exactly 50 characters and does not truncate
				// it; checkValidation and checkSaveValidation reject longer titles.
				if(etTitle.getText().length() == 50){
					Toast.makeText(getActivity(), "제목은 50자 까지 쓸 수 있습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		etContents = (EditText)v.findViewById(R.id.et_contents);
		
		bAgreement = (Button)v.findViewById(R.id.b_agreement);
		bRefer = (Button)v.findViewById(R.id.b_refer);
		
		llFilewView = (LinearLayout)v.findViewById(R.id.ll_file_view);
		
		bSend = (ImageButton)v.findViewById(R.id.b_send);
		bCancel = (ImageButton)v.findViewById(R.id.b_cancel);
		bSave = (ImageButton)v.findViewById(R.id.b_save);
		// Only the save button is wired here; the other buttons get their listeners in setAction.
		bSave.setOnClickListener(this);
	}
	/*
	 * 문서 작성 초기화
	 */
	private void setInit(){
		mFilterList = new ArrayList<String>();
		mConfirmerList = new ArrayList<String>();
		
		// An optional preselected first confirmer.
		String targetID = getArguments().getString("first");
		mRefer = new ArrayList<String>();
		mDeleteRefrList = new ArrayList<String>();
		mAgreement = new ArrayList<String>();
		mDeleteAgreementList = new ArrayList<String>();
		mFileList = new ArrayList<String>();
		mFileNameList = new ArrayList<String>();
		mFileNumber = 0;
		// The preselected confirmer goes into the filter list and both exclusion lists, so it
		// cannot also be picked as an agreement or reference member.
		if(targetID != null && !targetID.equals("")){
			mFilterList.add(targetID);
			
			mConfirmerList.add(targetID);
			
			mDeleteRefrList.add(targetID);
			mDeleteAgreementList.add(targetID);
			
			WriteDocumentUtil.setConfirmerView(getActivity(), mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);
		}
		
		setAction();
	}
	/**	
	 * 수정 시 데이터 변화
	 * @param docID
	 * @param mode
	 */
	private void setChange(String docID, int mode){
		// Loads the stored document row, then fills the confirmers, title, agreement, reference
		// and file fields from it. The body comes from a second query by the same ID.
		Cursor c = DatabaseManager.openCursor(getActivity(), QueryData.searchDocument(docID));
		if(c != null && (c.getCount() > 0)){
			c.moveToNext();
			setConfirmer(c, mode);
			setTitle(c);
			setAgree(c, mode);
			setRefer(c);
			setFile(c, mode);
			
			Cursor consult = DatabaseManager.openCursor(getActivity(), QueryData.searchConsultDocument(docID));
			consult.moveToNext();
			
			// Newlines become <br /> before Html.fromHtml, because HTML parsing treats a raw
			// newline as a space. For example, "a\nb" becomes "a<br />b", which shows as two
			// lines.
			String ans = consult.getString(consult.getColumnIndex("content")).replace("\n","<br />");
			
			etContents.setText(Html.fromHtml(ans));
			DatabaseManager.closeCursor(consult);
			
			if(mode == 1){
				bSave.setVisibility(View.GONE);
			}
		}
		if(c != null)
			DatabaseManager.closeCursor(c);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_agreement:
			if(mMode == 1){
				Toast.makeText(getActivity(), "결재 수정 시 합의자 선택을 할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}else{
				Intent ii = new Intent(getActivity(), SelectActivity.class);
				ii.putExtra(INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_AGREEMENT);
				ii.putStringArrayListExtra(INTENT_MEMBER_LIST, mAgreement);
				ii.putStringArrayListExtra(INTENT_FILTER_LIST, mDeleteAgreementList);
				
				// Every picker in this class uses request code 16; onActivityResult ignores the
				// request code and dispatches on the result code and extras instead.
				startActivityForResult(ii, 16);
			}
			break;
		case R.id.b_refer:
			Intent i = new Intent(getActivity(), SelectActivity.class);
			i.putExtra(INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_REFER);
			i.putStringArrayListExtra(INTENT_MEMBER_LIST, mRefer);
			i.putStringArrayListExtra(INTENT_FILTER_LIST, mDeleteRefrList);
			
			startActivityForResult(i, 16);
			break;
		// Each slot passes its position, 1 to 3, which setConfirmerSelect uses for the order check
		// and the filter.
		case R.id.iv_one:
			setConfirmerSelect(getActivity(), 1, mConfirmerList);
			
			break; 
		case R.id.iv_two:
				setConfirmerSelect(getActivity(), 2, mConfirmerList);
			break;
		case R.id.iv_three:
				setConfirmerSelect(getActivity(), 3, mConfirmerList);
			break;
		case R.id.b_save:
			// Saving a draft validates only the title, so confirmers and body may be empty here,
			// unlike the send path.
			if(checkSaveValidation()){
				DocumentData data = setConfirmerData(mConfirmerList);
				data.setDocType(1);
				// A non-empty mDocI means an existing document is being edited.
				if(!mDocI.equals(""))
					data.setMode(1);
				
				data.setTemp(true);
				
				data.setTitle(etTitle.getText().toString());
				// Reference, agreement and file lists are attached only when non-empty, so
				// DocumentData keeps its own defaults otherwise.
				if(mRefer.size()>0)
					data.setRefer(mRefer);
				if(mAgreement.size()>0)
					data.setAgreement(mAgreement);
				if(mFileList.size()>0)
					data.setFileList(mFileList);
				
				DocumentData.DocTypeConsult consultData = new DocumentData.DocTypeConsult();
				consultData.setContent(etContents.getText().toString());
				
				data.setConsult(consultData);
				
				mListener.save(data);
			}
			break;
		default:
			break;
		}
	}
	
	private void setAction(){
		ivOne.setOnClickListener(this);
		ivTwo.setOnClickListener(this);
		ivThree.setOnClickListener(this);
		
		bAgreement.setOnClickListener(this);
		bRefer.setOnClickListener(this);
		
		llFilewView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both edit modes block new attachments with the same message.
				if (mMode == 1) {
					Toast.makeText(getActivity(),"결재 수정 시 파일 첨부를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
				} else if (mMode == 2) {
					Toast.makeText(getActivity(),"결재 수정 시 파일 첨부를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
				}else{
					// The limit is five files: with four attached, a fifth may be chosen, and at
					// five the toast is shown instead.
					if(mFileList.size()<5){
						Intent i = new Intent(getActivity(), FileExplore.class);
						startActivityForResult(i, 16);
					}else{
						Toast.makeText(getActivity(), "5개이상 업로드 하실 수 없습니다. ", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		bSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending requires a first confirmer, a title and a body. Unlike saving, it sets
				// neither the temp flag nor the mode.
				if(checkValidation()){
					DocumentData data = setConfirmerData(mConfirmerList);
					data.setDocType(1);
					data.setTitle(etTitle.getText().toString());
					if(mRefer.size()>0)
						data.setRefer(mRefer);
					if(mAgreement.size()>0)
						data.setAgreement(mAgreement);
					if(mFileList.size()>0)
						data.setFileList(mFileList);
					
					DocumentData.DocTypeConsult consultData = new DocumentData.DocTypeConsult();
					consultData.setContent(etContents.getText().toString());
					
					data.setConsult(consultData);
					
					mListener.write(data);
				}
			}
		});
		bCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mListener.writeCancel();			
			}});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes select the source: RESULT_OK carries a file chosen in FileExplore,
		// RESULT_CANCELED carries member lists from SelectActivity, and RESULT_CODE_DELETE asks to
		// remove a confirmer.
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			switch (resultCode) {
			case Activity.RESULT_OK:
				
				String filename = data.getStringExtra("chosenFile");
				String filepath = data.getStringExtra("path");
				// Path and name are joined with "/", so path "/sdcard/Download" and name "a.pdf"
				// give "/sdcard/Download/a.pdf". The bare name goes to mFileNameList at the same
				// index, and file_dialog relies on the two lists staying parallel.
				mFileList.add(filepath + "/" +filename);
				mFileNameList.add(filename);
				// Redraws the whole attachment list after each addition.
				if(mFileList.size() > 0){
					set_FileList();
				}else{
					llFilewView.removeAllViews();
				}
				break;
			case Activity.RESULT_CANCELED:
				ArrayList<String> resultList = data.getStringArrayListExtra(INTENT_MEMBER_LIST);
				ArrayList<String> deleteList = data.getStringArrayListExtra(INTENT_FILTER_LIST);
				
				int type = data.getIntExtra(INTENT_TYPE, 0);
				
				switch (type) {
				// The returned pick replaces the confirmer at that slot's index or, if the list is
				// shorter, is appended. For example, [A,B] with a second-slot pick of [C] becomes
				// [A,C]; an empty list picked for slot one becomes the returned list itself.
				case SelectActivity.TYPE_DOCUMENT_CONFIRM:
					int confirmerType = data.getIntExtra(INTENT_CONFIRMER_TYPE, 0);
					switch (confirmerType) {
					case SelectActivity.TYPE_CONFIRMER_ONE:
						if(resultList.size() > 0){
							if(mConfirmerList.size() > 0){
								mConfirmerList.set(0, resultList.get(0));	
							}else{
								mConfirmerList = resultList;
							}
						}
						break;
					case SelectActivity.TYPE_CONFIRMER_TWO:
						if(resultList.size() > 0){
							if(mConfirmerList.size() > 1){
								mConfirmerList.set(1, resultList.get(0));
							}else{
								mConfirmerList.add(resultList.get(0));
							}
						}
						break;
					case SelectActivity.TYPE_CONFIRMER_THREE:
						if(resultList.size() > 0){
							if(mConfirmerList.size() > 2){
								mConfirmerList.set(2, resultList.get(0));
							}else{
								mConfirmerList.add(resultList.get(0));
							}
						}
						break;

					default:
						break;
					}
					
					// Only the first entry of each returned list is used. The new confirmer joins
					// the filter, and the one it replaced leaves it, so that member becomes
					// selectable elsewhere again.
					String addID = "";
					String deleteID = "";
					if(resultList.size() > 0)
						addID = resultList.get(0);
					if(deleteList.size() > 0)
						deleteID = deleteList.get(0);
					
					setFilterList(addID, deleteID, null, null);
					WriteDocumentUtil.setConfirmerView(getActivity(), mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);
					break;
				case SelectActivity.TYPE_DOCUMENT_REFER:
					// The whole reference list is replaced. mRefer must be assigned before
					// setFilterList, which subtracts mRefer when rebuilding mDeleteRefrList.
					mRefer = resultList;
					setReferORAgrrView(getActivity(), mRefer, bRefer);
					setFilterList("", "", mRefer, deleteList);
					
					break;
				case SelectActivity.TYPE_DOCUMENT_AGREEMENT:
					// Same as the reference case: assign first, then rebuild the filters.
					mAgreement = resultList;
					setReferORAgrrView(getActivity(), mAgreement, bAgreement);
					setFilterList("", "", mAgreement, deleteList);
					break;
				default:
					break;
				}
				break;
			// Deleting slot one clears every confirmer and removes the later ones from the filter
			// directly. Deleting slot two removes index 1, so [A,B,C] becomes [A,C]; any other
			// type removes index 2. The removed ID then leaves the filter.
			case SelectActivity.RESULT_CODE_DELETE:// 결재자 삭제
				String resultID;
				switch (data.getIntExtra(INTENT_CONFIRMER_TYPE, 0)) {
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
				// Resets the slots beyond the new list size to their empty placeholders.
				removeConfimerView(mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 파일 이름의 리스트 표시.
	 */
	public void set_FileList(){
		// Rebuilds every attachment row from mFileNameList: a name label with IDs 1..n, plus a
		// delete icon. mFileNumber ends equal to the number of rows.
		llFilewView.removeAllViews();
		mFileNumber =0;
		for(int i=0; i<mFileNameList.size(); i++){
			TextView tv = new TextView (getActivity());
	        // One LayoutParams object is shared by the row, its label and its icon.
	        LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        LinearLayout ll_fileitem = new LinearLayout(getActivity());
	        ll_fileitem.setOrientation(LinearLayout.HORIZONTAL);
	        param1.setMargins(0, 0, 0, 0);
	        param1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	        ll_fileitem.setLayoutParams(param1);
	        mFileNumber = i + 1;
	        tv.setId(mFileNumber);
	        tv.setLayoutParams(param1);
	        tv.setText(mFileNameList.get(i)+" ");
	        tv.setTextColor(Color.rgb(126, 206, 244));
	        tv.setSingleLine(true);
	        tv.setEllipsize(TruncateAt.END);
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
	        
	        ImageView iv = new ImageView(getActivity());
	        iv.setBackgroundResource(R.drawable.file_delete);
	        iv.setLayoutParams(param1);
	        
	        ll_fileitem.addView(tv);
	        ll_fileitem.addView(iv);
	        
	        llFilewView.addView(ll_fileitem);
	        
	        // Every delete icon opens the same dialog listing all attachments, not just the file
	        // on its own row.
	        iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					file_dialog();
				}
			});
		}	
	}
	//첨부파일 삭제 다이얼로그
	public void file_dialog(){
		// The dialog lists the attachment names in order. Tapping index i removes entry i from
		// both parallel lists, redraws the rows and closes; the initial check on item 0 only
		// highlights it.
		String [] items = new String[mFileNameList.size()];
		for(int i=0; i<mFileNameList.size(); i++){
			items[i] = mFileNameList.get(i);
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("첨부파일 삭제");
			ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					mFileList.remove(whichButton);
					mFileNameList.remove(whichButton);
					set_FileList();
					dialog.dismiss();
				}
		});
		ab.show();
	}
	/**
	 * 제목, 본문 및 confimer 채크
	 * 
	 * @return
	 */
	private boolean checkValidation(){
		boolean result = false;
		// Checks run in order and only the first failure is shown. For example, a confirmer and a
		// 51-character title give the length toast and return false without checking the body.
		if(mConfirmerList.size() == 0){
			Toast.makeText(getActivity(), "1차 결재자를 선택해 주세요.", Toast.LENGTH_SHORT).show();
		}else if(etTitle.getText().toString().equals("")){
			Toast.makeText(getActivity(), "제목을 입력해주세요.", Toast.LENGTH_SHORT).show();
		}else if (etTitle.getText().length() > 50){
			Toast.makeText(getActivity(), "제목은 50자를 넘길 수 없습니다.", Toast.LENGTH_SHORT).show();
		}else if(etContents.getText().toString().equals("")){
			Toast.makeText(getActivity(), "내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Draft saving requires only a non-empty title of at most 50 characters.
	 */
	private boolean checkSaveValidation(){
		boolean result = false;
		if(etTitle.getText().toString().equals("")){
			Toast.makeText(getActivity(), "제목을 입력해주세요.", Toast.LENGTH_SHORT).show();
		}else if (etTitle.getText().length() > 50){
			Toast.makeText(getActivity(), "제목은 50자를 넘길 수 없습니다.", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * 결재자 선택 화면 호출
	 * 
	 * @param activity
	 * @param confimerType
	 * @param list
	 */
	public void setConfirmerSelect(Activity activity, int confimerType, ArrayList<String> list){
		// Slot 2 needs at least one confirmer and slot 3 needs at least two, which keeps the slots
		// filled in order. Any other value opens the picker directly.
		switch (confimerType) {
		case 2:
			if(list.size() < 1){
				Toast.makeText(activity, "1차 결재자를 먼저 선택해주세요.", Toast.LENGTH_SHORT).show();
			}else{
				Intent i = new Intent(getActivity(), SelectActivity.class);
				i.putExtra(INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_CONFIRM);
				i.putExtra(INTENT_CONFIRMER_TYPE, confimerType);
				i.putStringArrayListExtra(INTENT_MEMBER_LIST, mConfirmerList);
				i.putStringArrayListExtra(INTENT_FILTER_LIST, setConfirmerFilter(mConfirmerList, mFilterList, confimerType));
				
				startActivityForResult(i, 16);
			}
			break;
		case 3:
			if(list.size() < 2){
				Toast.makeText(activity, "2차 결재자를 먼저 선택해주세요.", Toast.LENGTH_SHORT).show();
			}else{
				Intent i = new Intent(getActivity(), SelectActivity.class);
				i.putExtra(INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_CONFIRM);
				i.putExtra(INTENT_CONFIRMER_TYPE, confimerType);
				i.putStringArrayListExtra(INTENT_MEMBER_LIST, mConfirmerList);
				i.putStringArrayListExtra(INTENT_FILTER_LIST, setConfirmerFilter(mConfirmerList, mFilterList, confimerType));
				
				startActivityForResult(i, 16);
			}
			break;
		default:
			Intent i = new Intent(getActivity(), SelectActivity.class);
			i.putExtra(INTENT_TYPE, SelectActivity.TYPE_DOCUMENT_CONFIRM);
			i.putExtra(INTENT_CONFIRMER_TYPE, confimerType);
			i.putStringArrayListExtra(INTENT_MEMBER_LIST, mConfirmerList);
			i.putStringArrayListExtra(INTENT_FILTER_LIST, setConfirmerFilter(mConfirmerList, mFilterList, confimerType));
			
			startActivityForResult(i, 16);
			break;
		}
	}
	
	public void removeConfimerView(ArrayList<String> list, ImageView one, 
			TextView oneText, ImageView two, TextView twoText, ImageView three, TextView threeText){
		// Shows the placeholder image and label for every slot at or after the list size. With
		// three or more entries nothing changes.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_doc_person_add);
			
		if(list.size() == 2){
			threeText.setText("3차 결재자");
			three.setImageBitmap(bm);
		}else if(list.size() == 1){
			twoText.setText("2차 결재자");
			two.setImageBitmap(bm);
			
			threeText.setText("3차 결재자");
			three.setImageBitmap(bm);
		}else if(list.size() == 0){
			oneText.setText("1차 결재자");
			one.setImageBitmap(bm);
			
			twoText.setText("2차 결재자");
			two.setImageBitmap(bm);
			
			threeText.setText("3차 결재자");
			three.setImageBitmap(bm);
		}
	}
	
	/**
	 * 결재자 세팅
	 * 
	 * @param list
	 * @return
	 */
	public DocumentData setConfirmerData(ArrayList<String> list){
		// List index 0, 1 and 2 map to the first, second and third confirmer. Entries beyond the
		// third are ignored, and an empty list leaves all three unset.
		DocumentData data = new DocumentData();
		for(int i=0; i< list.size(); i++){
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
			default:
				break;
			}
		}
		return data;
	}
	
	/**
	 * 참조자, 합의자의 View SET
	 * 
	 * @param context
	 * @param list
	 * @param tv
	 */
	public void setReferORAgrrView(Context context, ArrayList<String> list, Button tv){
		// Joins display names with ", " and no trailing separator; IDs [A,B] show as "nameA,
		// nameB". An empty list clears the button text.
		if(list.size() > 0){
			String result = "";
			for(int i=0; i<list.size(); i++){
				if(list.size() == i+1){
					result += ReferFellow.name_Position_Chat(context, list.get(i));
				}else{
					result += ReferFellow.name_Position_Chat(context, list.get(i)) + ", ";
				}
			}
			tv.setText(result);
			tv.setSelected(true);
		}else{
			tv.setText("");
		}
	}
	
	/**
	 * filter list
	 * 
	 * @param addId
	 * @param removeID
	 * @param addList
	 * @param removeList
	 */
	public void setFilterList(String addId, String removeID, ArrayList<String> addList, ArrayList<String> removeList){
		// Single IDs are appended without a duplicate check, while ArrayList.remove drops only the
		// first matching occurrence. Entries from addList are added only if absent.
		if(addId != null && !addId.equals(""))
			mFilterList.add(addId);
		if(removeID != null && !removeID.equals(""))
			mFilterList.remove(removeID);
		
		int i;
		
		if(addList != null && addList.size() > 0){
			for(i=0; i<addList.size(); i++){
				if(!mFilterList.contains(addList.get(i)))
					mFilterList.add(addList.get(i));
			}
		}
		
		if(removeList != null && removeList.size() > 0){
			for(i=0; i<removeList.size(); i++){
				if(mFilterList.contains(removeList.get(i)))
					mFilterList.remove(removeList.get(i));
			}
		}
		
		// Rebuilds both exclusion lists from the updated filter. For example, filter [A,B,C] with
		// agreement [B] gives an agreement exclusion list of [A,C].
		mDeleteAgreementList.clear();
		mDeleteAgreementList.addAll(mFilterList);
		for(i=0; i< mAgreement.size(); i++){
			mDeleteAgreementList.remove(mAgreement.get(i));
		}
		
		mDeleteRefrList.clear();
		mDeleteRefrList.addAll(mFilterList);
		for(i=0; i< mRefer.size(); i++){
			mDeleteRefrList.remove(mRefer.get(i));
		}
	}
	
	/**
	 * 결재자의 filter list 정의
	 * 
	 * @param confirmerList
	 * @param filterList
	 * @param type
	 * @return
	 */
	public ArrayList<String> setConfirmerFilter(ArrayList<String> confirmerList, ArrayList<String> filterList, int type){
		// Works on a copy, so mFilterList is untouched. It removes the slot's current occupant so
		// that member can be picked again for the same slot.
		ArrayList<String> result = new ArrayList<String>();
		result.addAll(filterList);
		switch (type) {
		case 1:
			if(confirmerList.size() > 0){
				result.remove(confirmerList.get(0));
			}
			break;
		case 2:
			if(confirmerList.size() > 1){
				result.remove(confirmerList.get(1));
			}
			break;
		case 3:
			if(confirmerList.size() > 2){
				result.remove(confirmerList.get(2));
			}
			break;
		default:
			break;
		}
		
		return result;
	}
	
	public void setTitle(Cursor c){
		String title = c.getString(c.getColumnIndex("title"));
		
		etTitle.setText(title);
		// Puts the caret at the end of the loaded title.
		etTitle.setSelection(etTitle.getText().length());
	}
	
	public void setConfirmer(Cursor c, int mode){
		if(c != null && c.getCount() > 0){
			
			// Non-empty IDs are appended in column order. If the second column is empty but the
			// third is set, the third confirmer lands at index 1.
			String firstID = c.getString(c.getColumnIndex("first_id"));
			if(firstID != null && !firstID.equals("")){
				mFilterList.add(firstID);
				mConfirmerList.add(firstID);
				
				mDeleteRefrList.add(firstID);
				mDeleteAgreementList.add(firstID);
			}
			
			String secondID = c.getString(c.getColumnIndex("second_id"));
			if(secondID != null && !secondID.equals("")){
				mFilterList.add(secondID);
				mConfirmerList.add(secondID);
				
				mDeleteRefrList.add(secondID);
				mDeleteAgreementList.add(secondID);
			}
			
			String thirdID = c.getString(c.getColumnIndex("third_id"));
			if(thirdID != null && !thirdID.equals("")){
				mFilterList.add(thirdID);
				mConfirmerList.add(thirdID);
				
				mDeleteRefrList.add(thirdID);
				mDeleteAgreementList.add(thirdID);
			}
			
			if(mode == 1){
				// This runs after setAction, which matters because setOnClickListener makes a view
				// clickable again.
				ivOne.setClickable(false);
			}
			WriteDocumentUtil.setConfirmerView(getActivity(), mConfirmerList, ivOne, tvOne, ivTwo, tvTwo, ivThree, tvThree);
		}
	}
	
	public void setAgree(Cursor cursor, int mode){
		// Expects a JSON array of objects with a "userID" field. A parse error is swallowed,
		// leaving any IDs read before it in place.
		String agree = cursor.getString(cursor.getColumnIndex("agreement_id"));
		if(agree != null && !agree.equals("")){
			try {
				JSONArray array = new JSONArray(agree);
				for(int i=0; i<array.length(); i++){
					String id = array.getJSONObject(i).optString("userID");
					mAgreement.add(id);
					mFilterList.add(id);
					
					// Agreement members are hidden from the reference picker but stay in their own
					// picker's list.
					mDeleteRefrList.add(id);
				}
			} catch (JSONException e) {}
		}
		setReferORAgrrView(getActivity(), mAgreement, bAgreement);
	}
	
	public void setRefer(Cursor cursor){
		String agree = cursor.getString(cursor.getColumnIndex("refer_id"));
		if(agree != null && !agree.equals("")){
			try {
				JSONArray array = new JSONArray(agree);
				for(int i=0; i<array.length(); i++){
					String id = array.getJSONObject(i).optString("userID");
					mRefer.add(id);
					mFilterList.add(id);
					
					// Reference members are hidden from the agreement picker.
					mDeleteAgreementList.add(id);
				}
			} catch (JSONException e) {}
		}
		setReferORAgrrView(getActivity(), mRefer, bRefer);
	}
	
	/**
	 * 파일의 이름만 리스트로 만들어서 표시한다 
	 */
	public void setFile(Cursor cursor, int mode){
		// Expects a JSON array of file names. Only mFileNameList is filled, so mFileList stays
		// empty, and the rows are drawn without delete icons.
		String fileNames = cursor.getString(cursor.getColumnIndex("file_names"));
		
		if((fileNames!= null) &&(fileNames.equals("") == false)){
		try {
			JSONArray list = new JSONArray(fileNames);
			
			for(int i=0; i<list.length(); i++){
				mFileNameList.add(list.get(i).toString());
			}
			llFilewView.removeAllViews();
			mFileNumber =0;
			for(int i=0; i<mFileNameList.size(); i++){
				TextView tv = new TextView (getActivity());
		        LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        param1.setMargins(0, 0, 0, 0);
		        param1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		        mFileNumber = i + 1;
		        tv.setId(mFileNumber);
		        tv.setLayoutParams(param1);
		        tv.setText(mFileNameList.get(i)+" ");
		        tv.setTextColor(Color.rgb(126, 206, 244));
		        tv.setSingleLine(true);
		        tv.setEllipsize(TruncateAt.END);
		        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		        
		        llFilewView.addView(tv);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}
}
