/*
 * Shows a profile dialog for one colleague whose id arrives as the "id" intent extra. onCreate
 * sets the layout and calls setInit. setInit reads the signed-in client id, loads the member row
 * and its group name from the local database through setMemberList, and hands off to setValue,
 * which fills the text views, profile image and photo click handler. The fields filled there
 * (mEmail, mMobile, mOffice, mId, mMyID) are shared with the layout click handlers mCall and
 * mClick, so those handlers rely on setValue having run first.
 */
package norvefen.fellow;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import norvefen.common.ReferFellow;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.main.MainActivity;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.test.seol.imageTest.ImageLoadingListener;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;
import norvefen.util.photoview.PhotoViewActivity;
import norvefen.util.photoview.PhotoViewData;

import java.util.ArrayList;
import java.util.HashMap;

import net.norvefen.nffice.R;

public class FellowDialogActivity extends BaseFragmentActivity{
	public static MainActivity mMainActivity;
	
	/**
	 * Client id of the signed-in user from SessionData; compared with mId to tell whether the
	 * dialog shows the user's own profile.
	 */
	private String mMyID;
	private String mId;
	
	private SessionData mSession;
	private ImageView mProfileIMG;

	/**
	 * True only when the member row's install column is 1, via checkInstall; it chooses between
	 * the status line and the install views in setValue.
	 */
	private boolean isInstall;

	/**
	 * Gates the photo click: set false when loading starts or fails and true once a bitmap
	 * arrives, so the full-size viewer opens only for a loaded photo; it starts true, so a click
	 * before loading begins still opens it.
	 */
	private boolean isProfileClick = true;
	
	private LinearLayout lInstallViews;
	private TextView tName;
	private TextView tGroupName;
	private TextView tEmail;
	private TextView tMobile;
	private TextView tOffice;
	private TextView tStatus;
	private Button bBtnMessag;
	private LinearLayout lOffice;
	private LinearLayout lMobile;
	private LinearLayout lEmail;
	
	private String mName;
	private String mPosition;
	private String mEmail;
	private String mMobile;
	private String mOffice;
	private String mGroupName;
	private String mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called with zero animations before super.onCreate so the dialog appears without a
		// transition; the exit paths below do the same.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_fellow_dialog);
		setInit();
	}

	public void setInit() {
		mSession = new SessionData(getApplicationContext());
		
		tName = (TextView) findViewById(R.id.tname);
		tGroupName = (TextView) findViewById(R.id.tgroupname);
		tEmail = (TextView) findViewById(R.id.temail);
		tMobile = (TextView) findViewById(R.id.tmobile_num);
		tOffice = (TextView) findViewById(R.id.toffice_num);
		tStatus = (TextView) findViewById(R.id.tstatus);
		bBtnMessag = (Button) findViewById(R.id.btn_message);
		lOffice = (LinearLayout) findViewById(R.id.loffice);
		lMobile = (LinearLayout) findViewById(R.id.lmobile);
		lEmail = (LinearLayout) findViewById(R.id.lemail);
		lInstallViews = (LinearLayout) findViewById(R.id.l_install_view);
		mProfileIMG = (ImageView) findViewById(R.id.iphoto);
		
		// The extra is required, because the equals call below dereferences it;
		// FellowFragment.onChildClick supplies it from the tapped member.
		mId = getIntent().getStringExtra("id");
		// The "_nffice" id gets no profile: the dialog closes at once without loading anything.
		if(mId.equals("_nffice")){
			System.out.println("?");
			finish();
		}else{
			mMyID = mSession.getClientID();

			// setMemberList returns one map per matching row; only the first map is used, so if
			// the query returns several rows the first one wins.
			ArrayList<HashMap<String, String>> memberDataList = setMemberList(this, mId);
			System.out.println("memberDataList= "+memberDataList);
			if(memberDataList != null && memberDataList.size() != 0){

			mName = memberDataList.get(0).get("NAME");
			mPosition = memberDataList.get(0).get("JOB_POSITION");
			mEmail = memberDataList.get(0).get("EMAIL");
			mMobile = memberDataList.get(0).get("MOBILE_NUM");
			mOffice = memberDataList.get(0).get("COMPANY_NUMBER");
			mGroupName = memberDataList.get(0).get("GROUPNAME");
			mStatus = memberDataList.get(0).get("STATUS_MESSAGE");
			// INSTALL is stored as the string "true" or "false", so Boolean.valueOf restores the
			// flag; a missing key gives false.
			isInstall = Boolean.valueOf(memberDataList.get(0).get("INSTALL"));

			setValue();
			}
			else{
				Toast.makeText(this, "존재하지 않는 사용자입니다.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	/**
	 * Method name : setMemberList
	 * Method description : 멤버 리스트
	 * 
	 * @param context
	 * @param userID
	 * @return
	 */
	private ArrayList<HashMap<String, String>> setMemberList(Context context, String userID) {

		// Builds one map per user row with fixed keys, then resolves the group name with a second
		// query on the row's code column.
		ArrayList<HashMap<String, String>> memberDataList = new ArrayList<HashMap<String, String>>();
		// Declared outside the loop, so a row whose group lookup finds nothing keeps the previous
		// row's group names; both stay empty if no group is ever found.
		String groupShortName = "";
		String groupName = "";
		Cursor childCursor = DatabaseManager.openCursor(context, QueryData.searchUser(userID));
		// A null or empty cursor skips the loop and returns an empty list; closeCursor is still
		// called below.
		if (childCursor != null && childCursor.getCount() != 0) {
			childCursor.moveToFirst();

			do {
				HashMap<String, String> memberData = new HashMap<String, String>();
				memberData.put("ID", childCursor.getString(childCursor.getColumnIndex("m_id")));
				memberData.put("NAME", childCursor.getString(childCursor.getColumnIndex("m_name")));
				memberData.put("JOB_POSITION", childCursor.getString(childCursor.getColumnIndex("position")));
				memberData.put("STATUS_MESSAGE", childCursor.getString(childCursor.getColumnIndex("status")));
				memberData.put("EMAIL", childCursor.getString(childCursor.getColumnIndex("email")));
				memberData.put("MOBILE_NUM", childCursor.getString(childCursor.getColumnIndex("m_num")));
				memberData.put("COMPANY_NUMBER", childCursor.getString(childCursor.getColumnIndex("c_num")));
				memberData.put("INSTALL", String.valueOf(checkInstall(childCursor.getInt(childCursor.getColumnIndex("install")))));

				Cursor groupCursor = DatabaseManager.openCursor(context, QueryData.searchGroupByGroupCode(childCursor.getString(childCursor.getColumnIndex("code"))));
				if (groupCursor != null && groupCursor.getCount() != 0) {
					// Only the first group row is read; moveToNext from the cursor's starting
					// position lands on row 0.
					groupCursor.moveToNext();	
					groupShortName = groupCursor.getString(groupCursor.getColumnIndex("name")); 
					// GROUPNAME combines the group name with its parent name through
					// ReferFellow.groupNameProcess, while GROUPSHOT keeps the bare name.
					groupName =  ReferFellow.groupNameProcess(groupCursor.getString(groupCursor.getColumnIndex("name")), groupCursor.getString(groupCursor.getColumnIndex("p_name"))); 
				}
				DatabaseManager.closeCursor(groupCursor);
				memberData.put("GROUPSHOT", groupShortName);
				memberData.put("GROUPNAME", groupName);
				memberDataList.add(memberData);
			} while (childCursor.moveToNext());
		}

		DatabaseManager.closeCursor(childCursor);
		return memberDataList;
	}

	
	/**
	 * Method name : checkInstall
	 * 
	 * @param installData 0:미설치 1:설치
	 * @return true:설치 false:미설치
	 */
	public static boolean checkInstall(int installData) {
		boolean result = false;
		// Only the exact value 1 means installed; 0, negatives and any other number give false.
		if (1 == installData) {
			result = true;
		}
		return result;
	}
	
	public void setValue() {

		// A null position becomes empty so the name line reads as the name plus a trailing space
		// rather than ending in "null"; mName goes through String.valueOf, so a null name prints
		// as "null".
		if(mPosition == null)
			mPosition = "";
		
		tName.setText(String.valueOf(mName)+ " " +mPosition);
		tGroupName.setText(mGroupName);

		// Installed members show their status with the install views hidden (INVISIBLE keeps their
		// space). Others get grey name and group text, a hidden status line and visible install
		// views.
		if (isInstall) {
			lInstallViews.setVisibility(View.INVISIBLE);
			if(mStatus == null){
				String ans = "";
				tStatus.setText(ans);
				}
			else{
				// Newlines become <br /> because Html.fromHtml treats plain newlines as spaces;
				// "Hi\nthere" thus renders on two lines.
				String ans = mStatus.replace("\n", "<br />");
			tStatus.setText(Html.fromHtml(ans));
			}
		} else {
			tName.setTextColor(Color.parseColor("#bfbfbf"));
			tGroupName.setTextColor(Color.parseColor("#bfbfbf"));
			tStatus.setVisibility(View.INVISIBLE);
			lInstallViews.setVisibility(View.VISIBLE);
		}
		// Null or empty contact values are normalised to "" and a placeholder text is shown
		// instead; mCall tests these fields for "" so the placeholder is never dialed or mailed.
		if(mEmail != null && !mEmail.equals("")){
			tEmail.setText(mEmail);
		}else{
			mEmail = "";
			tEmail.setText("등록된 메일주소가 없습니다.");
		}
		if(mMobile != null && !mMobile.equals("")){
		// formatNumber formats the number for display; mCall later dials this formatted text, not
		// the raw mMobile.
		tMobile.setText(PhoneNumberUtils.formatNumber(String.valueOf(mMobile)));
		}else{
			mMobile = "";
			tMobile.setText("등록된 번호가 없습니다.");
		}
		if(mOffice != null && !mOffice.equals("")){
		tOffice.setText(PhoneNumberUtils.formatNumber(String.valueOf(mOffice)));
		}else{
			mOffice = "";
			tOffice.setText("등록된 번호가 없습니다.");
		}
		
		// On one's own profile the message button is relabelled and the contact rows stop taking
		// clicks, so mCall is not reached from them.
		if(mMyID.equals(mId)){ // 내 정보이면
			bBtnMessag.setText("내 프로필");
			lOffice.setClickable(false);
			lMobile.setClickable(false);
			lEmail.setClickable(false);
		}
		
		// The same url feeds both image loads below; only the listener version updates
		// isProfileClick.
		String url = StringUtil.setProfilelUrl(getApplicationContext(), mId);
		ImageUtil.setProfileImage(getApplicationContext(),url, mProfileIMG, mId);
		
		ImageUtil.setProfileImage_fellowdialog(getApplicationContext(),url, mProfileIMG, mId, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(View view) {
				((ImageView)view).setImageResource(R.drawable.small_photo);
				isProfileClick = false;
			}
			
			@Override
			public void onLoadingFailed(View view) {
				((ImageView)view).setImageResource(R.drawable.small_photo);	
				isProfileClick = false;
			}
			
			@Override
			public void onLoadingComplete(View view, Bitmap loadedImage) {
				((ImageView)view).setImageBitmap(loadedImage);		
				((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
				isProfileClick = true;
			}
		});
		
		
		// The viewer gets a one-element list keyed by mId whose content is the url from
		// StringUtil.setPureUrl, separate from the thumbnail url; it is final so the click
		// listener can capture it.
		final ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData>();
		PhotoViewData photodata = new PhotoViewData();
		String url2 = StringUtil.setPureUrl(getApplicationContext(),mId);
		photodata.setImgID(mId);
		photodata.setImgContent(url2);
		Img_List.add(photodata);
		
		mProfileIMG.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isProfileClick){
				Intent intent = new Intent(FellowDialogActivity.this, PhotoViewActivity.class);
				intent.putExtra("p_type", 2000);
				intent.putExtra("uri", Img_List);
				startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Contact-row handler: it reads the shown text, not the raw field, so the formatted number is
	 * what goes into the tel: uri; ACTION_CALL places the call directly and needs the CALL_PHONE
	 * permission.
	 */
	public void mCall(View v){
		
		String phonenum;
		
		switch(v.getId()){
		case R.id.loffice:
			if(!mOffice.equals("")){
			phonenum = tOffice.getText().toString();
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phonenum)));
			}
			break;
		case R.id.lmobile:
			if(!mMobile.equals("")){
			phonenum = tMobile.getText().toString();
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phonenum)));
			}
			break;
		case R.id.lemail:
			if(!mEmail.equals("")){
			phonenum = tEmail.getText().toString();
			// ACTION_SENDTO with a mailto: uri lets a mail app open a draft to this address.
			Intent intent =new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+phonenum));  
			startActivity(intent);  
			}
			break;
		}
		
	}

	/**
	 * Finishes every tracked activity except MainActivity instances, then asks MainActivity to
	 * open either the user's own profile or a chat with mId, and closes this dialog.
	 */
	public void mClick(View v){
		for(int i = 0; i < BaseFragmentActivity.getActivityArray().size(); i++){
			if(!(BaseFragmentActivity.getActivityArray().get(i) instanceof MainActivity)){
				BaseFragmentActivity.getActivityArray().get(i).finish();
			}
		}
		 // MainActivity.mMainActivity is a static reference, so it must be set before this runs.
		 MainActivity main = MainActivity.mMainActivity;
		 if(mMyID.equals(mId))
			 main.MyProfile();
		 else
			 main.chatView(mId);
		
		finish();
		
		 // Called after finish with zero animations to suppress the exit transition.
		 overridePendingTransition(0, 0);
		
	}
	
	public void mCancel(View v){
		finish();
		
		 overridePendingTransition(0, 0);
	}
	
	@Override
	public void onBackPressed() {
		// The superclass finishes the activity; the extra finish and zero-animation override
		// remove the exit transition.
		super.onBackPressed();
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
