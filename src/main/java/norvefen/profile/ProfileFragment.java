/*
 * Shows the signed-in user's profile (photo, name, group, status message, phone numbers, email)
 * and sends taps to edit screens, settings screens and logout. setView caches the views in
 * onCreateView, and setInit later fills them from a fresh ClientData, so setView must run first. A
 * photo change goes gallery or camera, then CropperActivity, then a profileUpdateAsync upload that
 * calls back into profilePicUpdate or profileUpdate. setInit runs again when the
 * "norvefen.updateProfile" broadcast arrives and 300 ms after a picture update. The receiver is
 * registered in onActivityCreated and unregistered in onDestroy.
 */
package norvefen.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import norvefen.common.KeyValue;
import norvefen.data.SessionData;
import norvefen.main.PageChange;
import norvefen.profile.alarmetting.AlarmSettingActivity;
import norvefen.profile.appinfo.AppInfoActivity;
import norvefen.test.seol.SettingManager;
import norvefen.util.DialogUtil;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;
import norvefen.util.cropper.CropperActivity;
import norvefen.views.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

import net.norvefen.nffice.R;

/**
 * Acts as the click target for every row and as the ProfileCallback handed to each
 * profileUpdateAsync it starts.
 */
public class ProfileFragment extends SherlockFragment implements
		OnClickListener, profileUpdateAsync.ProfileCallback {

	TextView tvName;
	TextView tvGroupName;
	TextView tvMessage;
	TextView bt_message;
	TextView tvOfficeNum;
	TextView tvMobileNum;
	TextView tvEmail;

	RelativeLayout rl_msg;
	RelativeLayout rl_office_num;
	RelativeLayout rl_mobile_num;
	RelativeLayout rl_email;
	RelativeLayout rl_alramsetting;
	RelativeLayout rl_locksetting;
	RelativeLayout rl_infosetting;

	RoundedImageView ivProfile;

	/**
	 * One shared loader instance; setInit initialises it only on first use.
	 */
	ImageLoader loader = ImageLoader.getInstance();
	ImageLoadingListener animateFirstListener = new ImageUtil.AnimateFirstDisplayListener();
	
	/**
	 * Holds the camera output file or the picked gallery URI between starting the picker and
	 * handling its result in onActivityResult; being static, it is shared by every instance of
	 * this fragment.
	 */
	public static Uri mImageCaptureUri;

	private PageChange mChange;
	/**
	 * Set each time the photo menu opens; the item listener dismisses it after acting.
	 */
	private Dialog mDailog;
	/**
	 * Path of the most recently cropped image, read from the cropper's "path" extra.
	 */
	private String mFilePath;
	ClientData mClientData;
	SessionData mSession;
	
	private SettingManager mSetting;

	public void onAttach(Activity paramActivity) {
		super.onAttach(paramActivity);
	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated; without it the receiver would outlive
		// the fragment.
		getActivity().unregisterReceiver(re);
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		setHasOptionsMenu(true);
		View view = paramLayoutInflater.inflate(R.layout.a_profile, paramViewGroup, false);
		// Only caches views here; listeners and texts are set in setInit.
		setView(view);
		return view;
	}
	
	private void setView(View v){
		ivProfile = (RoundedImageView) v.findViewById(R.id.iv_profile);
		tvName = (TextView) v.findViewById(R.id.tv_name);
		tvGroupName = (TextView) v.findViewById(R.id.tv_group_name);
		tvMessage = (TextView) v.findViewById(R.id.tv_message);
		tvOfficeNum = (TextView) v.findViewById(R.id.tv_office_num);
		tvMobileNum = (TextView) v.findViewById(R.id.tv_mobile_num);
		tvEmail = (TextView) v.findViewById(R.id.tv_email);

		rl_msg = (RelativeLayout) v.findViewById(R.id.rl_msg);
		rl_office_num = (RelativeLayout) v.findViewById(R.id.rl_office_num);
		rl_mobile_num = (RelativeLayout) v.findViewById(R.id.rl_mobile_num);
		rl_email = (RelativeLayout) v.findViewById(R.id.rl_email);

		rl_alramsetting = (RelativeLayout) v.findViewById(R.id.rl_alramsetting);
		rl_locksetting = (RelativeLayout) v.findViewById(R.id.rl_locksetting);
		rl_infosetting = (RelativeLayout) v.findViewById(R.id.rl_infosetting);
		// Logout is wired here, while the other rows are wired in setInit.
		v.findViewById(R.id.rl_logout).setOnClickListener(this);

		((TextView) v.findViewById(R.id.bt_message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_setting_edit2, 0, 0, 0);
	}
	
	private void DeleteProfilePhoto() {
		// Both params are null; the IMAGEREMOVAL request reads neither of them and only adds
		// "imageRemoval" to the stored profile fields.
		new profileUpdateAsync(getActivity(), this, profileUpdateAsync.IMAGEREMOVAL).execute(null, null);
	}
	
	/**
	 * Attached to the profile image in setInit; opens a three-item menu.
	 */
	private OnClickListener mPhotoListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ArrayList<KeyValue> list = new ArrayList<KeyValue>();
			list.add(new KeyValue("0", "사진앨범"));
			list.add(new KeyValue("1", "카메라"));
			list.add(new KeyValue("2", "프로필 삭제"));

			OnItemClickListener listener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Positions follow the list order above: 0 opens the gallery, 1 the camera and
					// 2 removes the photo, and each then dismisses the dialog.
					switch (position) {
					case 0:
						doTakeAlbumAction();
						mDailog.dismiss();
						break;

					case 1:
						doTakePhotoAction();
						mDailog.dismiss();
						break;
					
					case 2:
						DeleteProfilePhoto();
						mDailog.dismiss();
						break;
					}
				}
			};
			// The listener reads mDailog only when an item is clicked, by which time this
			// assignment has happened.
			mDailog = DialogUtil.listDailog(getActivity(), list, listener, "프로필 사진 수정");
		}
	};
	
	
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		// Registered before setInit so later profile broadcasts refresh the screen.
		getActivity().registerReceiver(re,
									   new IntentFilter("norvefen.updateProfile"));
		setInit();
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), 
				getClass().getSimpleName());
	}

	/**
	 * Re-reads stored profile data by re-running setInit on each profile update broadcast.
	 */
	BroadcastReceiver re = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setInit();
		}
	};

	/**
	 * Safe to call repeatedly: listeners are simply reassigned, the loader is initialised once,
	 * and new ClientData and SessionData objects are created on each call so the latest stored
	 * values are shown.
	 */
	private void setInit() {

		rl_msg.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_locksetting.setOnClickListener(this);
		rl_infosetting.setOnClickListener(this);
		rl_office_num.setOnClickListener(this);
		rl_mobile_num.setOnClickListener(this);
		rl_alramsetting.setOnClickListener(this);
		
		if (!loader.isInited()) {
			loader.init(ImageUtil.setImageLoaderConfig(getActivity(),
					R.drawable.small_photo, R.drawable.small_photo,
					R.drawable.small_photo));
		}
		mClientData = new ClientData(getActivity());
		mSession = new SessionData(getActivity());
		
		mSetting = new SettingManager(getActivity());
		String url = StringUtil.setProfilelUrl(getActivity(), mClientData.getId());
		ImageUtil.setProfileImage(getActivity(), url, ivProfile, mClientData.getId());
		ivProfile.setOnClickListener(mPhotoListener);

		// For example, name "A", position "B" and id "c1" render as a bold A followed by " B님
		// (c1)".
		tvName.setText(Html.fromHtml("<b>" + mClientData.getName()
				+ "</b> " + mClientData.getPosition() + "님 ("
				+ mClientData.getId() + ")"));
		
		tvGroupName.setText(mClientData.getGroupName());

		// A null message becomes empty, and newlines become <br /> so Html.fromHtml keeps the line
		// breaks; "hi\nall" shows on two lines.
		String ans = (mClientData.getStatusMessage() == null ? "" : mClientData.getStatusMessage()).replace("\n", "<br />");
		tvMessage.setText(Html.fromHtml(ans));

		// A null or empty number shows a placeholder text instead of a formatted number.
		if (mClientData.getMobilePhone() != null && !mClientData.getMobilePhone().equals("")) {
			tvMobileNum.setText(PhoneNumberUtils.formatNumber(String
					.valueOf(mClientData.getMobilePhone())));
		} else {
			tvMobileNum.setText("등록된 번호가 없습니다.");
		}

		if (mClientData.getOfficePhone() != null && !mClientData.getOfficePhone().equals("")) {
			tvOfficeNum.setText(PhoneNumberUtils.formatNumber(String
					.valueOf(mClientData.getOfficePhone())));
		} else {
			tvOfficeNum.setText("등록된 번호가 없습니다.");
		}
		tvGroupName.setText(mClientData.getGroupName());

		if (mClientData.geteMail() != null && !mClientData.geteMail().equals("")) {
			tvEmail.setText(mClientData.geteMail());
		} else {
			tvEmail.setText("등록된 메일주소가 없습니다.");
		}
	}

	private void doTakeAlbumAction() { // 앨범에서 이미지 가져오기
		// 앨범 호출
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		// The request code routes the picked image to the PICK_FROM_ALBUM branch of
		// onActivityResult.
		startActivityForResult(intent, CropperActivity.PICK_FROM_ALBUM);
		
		mSetting.setCamera("camera");
	}

	private void doTakePhotoAction() { // 카메라 촬영 후 이미지 가져오기
		// 카메라 호출
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is "temp_" plus the current time in milliseconds, so each capture gets a new
		// file.
		String fileName = "temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		// The camera writes to this file under external storage; the result branch reads the image
		// back from mImageCaptureUri rather than from the result intent.
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/nffice/", fileName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, CropperActivity.PICK_FROM_CAMERA);
		
		mSetting.setCamera("camera");
	}

	@Override
	public void	onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any non-OK result, such as a cancel, ends the pick, crop and upload chain here, so the
		// resultCode checks below always hold.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
	
		// Crop finished: preview the cropped file at once, then upload it with the path as
		// params[1].
		if (requestCode == CropperActivity.CROP_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
			mFilePath = intent.getStringExtra("path");
			loader.displayImage("file://" + mFilePath, ivProfile);
			new profileUpdateAsync(getActivity(), this, profileUpdateAsync.PICTURE).execute(null, mFilePath);
		} else if (requestCode == CropperActivity.CROP_FROM_ALBUM && resultCode == Activity.RESULT_OK) {
			mFilePath = intent.getStringExtra("path");
			loader.displayImage("file://" + mFilePath, ivProfile);
			new profileUpdateAsync(getActivity(), this, profileUpdateAsync.PICTURE).execute(null, mFilePath);
		} else if (requestCode == CropperActivity.PICK_FROM_CAMERA) {
			Intent cropper = new Intent(getActivity(), CropperActivity.class);
			cropper.putExtra("c_type", 4000);
			cropper.putExtra("position", 0);
			cropper.setDataAndType(mImageCaptureUri, "image/*");
			startActivityForResult(cropper, CropperActivity.CROP_FROM_CAMERA);
		} else if (requestCode == CropperActivity.PICK_FROM_ALBUM && intent.getData() != null) {
			mImageCaptureUri = intent.getData();
			Intent cropper = new Intent(getActivity(), CropperActivity.class);
			cropper.putExtra("c_type", 5000);
			cropper.putExtra("position", 0);
			cropper.setDataAndType(mImageCaptureUri, "image/*");
			startActivityForResult(cropper, CropperActivity.CROP_FROM_ALBUM);
		}
	}

	@Override
	public void onClick(View v) {
		// The four edit rows open ProfileChangeActivity with a profileUpdateAsync type code as the
		// "type" extra, which tells that screen which field is being changed.
		switch (v.getId()) {
		case R.id.rl_msg: // 상태메시지 수정
			startActivity(new Intent(getActivity(),ProfileChangeActivity.class).putExtra("type", profileUpdateAsync.MESSAGE));
			break;

		case R.id.rl_office_num:
			startActivity(new Intent(getActivity(),ProfileChangeActivity.class).putExtra("type", profileUpdateAsync.OFFICE_NUM));
			break;

		case R.id.rl_mobile_num:
			startActivity(new Intent(getActivity(),ProfileChangeActivity.class).putExtra("type", profileUpdateAsync.PHONE_NUM));
			break;

		case R.id.rl_email:
			startActivity(new Intent(getActivity(),ProfileChangeActivity.class).putExtra("type", profileUpdateAsync.EMAIL));
			break;

		case R.id.rl_alramsetting:
			// 알림 설정
			startActivity(new Intent(getActivity(), AlarmSettingActivity.class));
			break;
		
		case R.id.rl_locksetting:
			// 보안 설정
			{
				Intent intent = new Intent(getActivity(), LockSettingActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.rl_infosetting:
			// 정보 설정
			startActivity(new Intent(getActivity(), AppInfoActivity.class));
			break;

		case R.id.rl_logout:
			norvefen.test.seol.LogOutUtil.LogOut(getActivity());
			break;
		}
	}

	/**
	 * Created with no Looper argument, so it handles messages on the thread that built the
	 * fragment; any message re-runs setInit.
	 */
	Handler delayHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			setInit();
		}
	};

	@Override
	public void profileUpdate(int event) {
		Log.e("t", "1");
		// This local loader is the app's own image loader, not the field; the entry for the client
		// id is removed so the next load fetches it again.
		norvefen.test.seol.imageTest.ImageLoader loader = norvefen.test.seol.imageTest.ImageLoader.getInstance(getActivity());
		loader.removeItem(mSession.getClientID());
	}


	@Override
	public void profilePicUpdate(int event) {
		Log.e("t", "2");
		norvefen.test.seol.imageTest.ImageLoader loader = norvefen.test.seol.imageTest.ImageLoader.getInstance(getActivity());
		loader.removeItem(mSession.getClientID());
		// The refresh waits 300 ms instead of running at once.
		delayHandle.sendEmptyMessageDelayed(0, 300);
	}

}
