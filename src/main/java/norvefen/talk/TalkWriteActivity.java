package norvefen.talk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import norvefen.common.ReferFellow;
import norvefen.data.NetData;
import norvefen.error.ProcessError;
import norvefen.fellow.FellowData;
import norvefen.test.seol.TalkScrapActivity;
import norvefen.util.ImageUtil;
import norvefen.util.ServerConnector;
import norvefen.util.StringUtil;
import norvefen.util.cropper.CropperActivity;
import norvefen.util.cropper.CropperData;
import norvefen.util.multipleimg.MultipleImageData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import net.norvefen.nffice.R;

import org.json.JSONObject;

/**
 * Writes a talk ("mode" "write") or modifies one of the feed's talks ("mode" "mody", with the
 * feed's list under "TalkData" and its index under "talkPosition"). The screen is
 * TalkScrapActivity's (content, scope, images, files, upload); this class adds the modes: in mody
 * mode the talk's text, images, files and scope are filled in first; images and files already on
 * the server stay unless removed, and are sent back by name (imageNames, attachName) with the
 * talkID to the modification endpoint.
 */
public class TalkWriteActivity extends TalkScrapActivity {

	/** Names of the modified talk's images still kept; shown before the new ones. */
	private ArrayList<String> mody_Images = new ArrayList<String>();

	@Override
	@SuppressWarnings("unchecked")
	public void getData(){
		iv_write_profile.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageUtil.setProfileImage(getApplicationContext(), StringUtil.setProfilelUrl(this, mMyID), iv_write_profile, mMyID);
		tv_write_name.setText(ReferFellow.name_Position_Chat(getApplicationContext(), mMyID));

		Intent it = getIntent();
		mode = it.getStringExtra("mode");
		if ("mody".equals(mode)) {
			items = (ArrayList<TalkData>) it.getSerializableExtra("TalkData");
			talkPosition = it.getIntExtra("talkPosition", 0);
			TalkData td = items.get(talkPosition);

			// 저장된 내용은 HTML (<, > 는 &lt; &gt;) 이므로 태그를 빼고 글자로 되돌림
			et_write_content.setText(Html.fromHtml(StringUtil.repalceImagTag(td.getContent())).toString());
			et_write_content.setSelection(et_write_content.getText().length());

			if (!td.getImageNames().equals(""))
				mody_Images.addAll(TalkUtil.convert_List(td.getImageNames()));
			setImagePager(dataT);

			// a null folder marks a file already attached to the talk
			if (!td.getAttachName().equals("")) {
				for (String name : TalkUtil.convert_List(td.getAttachName())) {
					file_Data.add(name);
					filePath_Data.add(null);
				}
				set_FileList();
			}

			if (td.getScope().equals("0")) {
				FellowData all = new FellowData();
				all.setCheck(true);
				all.setId("all");
				all.setCode("99");
				all.setGroupName("그룹전체");
				mGroupIdList.add(all);
				setScopeText();
			} else {
				new ScopeAsyncPro().execute(td.getTalkID());
			}
		} else if (it.getSerializableExtra("group") != null || it.getSerializableExtra("user") != null) {
			if (it.getSerializableExtra("group") != null)
				mGroupIdList = (ArrayList<FellowData>) it.getSerializableExtra("group");
			if (it.getSerializableExtra("user") != null)
				mUserList = (ArrayList<FellowData.MemberData>) it.getSerializableExtra("user");
			setScopeText();
		}
	}

	/**
	 * Drops repeated entries and keeps the first occurrence of each, in order.
	 */
	public static ArrayList<FellowData> removeDuplicateWithOrder(ArrayList<FellowData> arlList) {
		return new ArrayList<FellowData>(new LinkedHashSet<FellowData>(arlList));
	}

	/**
	 * Rebuilds the gallery: the kept images of the modified talk first, then the new ones.
	 */
	@Override
	public void setImagePager(final ArrayList<MultipleImageData> dataT){
		myGallery.removeAllViews();

		for(int i=0; i<mody_Images.size(); i++){
			myGallery.addView(insertPhoto(-1 - i, StringUtil.setTalkPhotoUrl(this, items.get(talkPosition).getTalkID(), mody_Images.get(i))));
		}
		for(int i=0; i<dataT.size(); i++){
			myGallery.addView(insertPhoto(i, "file://" + dataT.get(i).sdcardPath));
		}
		setCameraButton();
	}

	private void setCameraButton() {
		bt_camera.setBackgroundResource(dataT.size() + mody_Images.size() > 0 ? R.drawable.ic_talk_camera_p : R.drawable.ic_talk_camera);
	}

	/**
	 * One thumbnail with its delete button. position >= 0 is an index in dataT (a new image,
	 * which opens the cropper); -1-k is the k-th kept image of the modified talk.
	 */
	@Override
	public View insertPhoto(final int position, String uri){
		FrameLayout layout = new FrameLayout(getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		layout.setPadding(0, 0, 20, 0);

		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());

		ImageView imageView = new ImageView(getApplicationContext());
		imageView.setLayoutParams(new ViewGroup.LayoutParams((int)px, (int)px));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		imageLoader.displayImage(uri, imageView, ImageUtil.setOtherDisplayOption(R.drawable.trans_no_img, R.drawable.trans_no_img, R.drawable.trans_no_img), new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
					}
		});
		if (position >= 0) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TalkWriteActivity.this, CropperActivity.class);
					intent.putExtra("c_type", 3000);

					ArrayList<CropperData>Img_List = new ArrayList<CropperData>();
					for(int i=0; i<dataT.size(); i++){
						CropperData cropperData = new CropperData();
						cropperData.setImgContent(dataT.get(i).sdcardPath);
						Img_List.add(cropperData);
					}
					intent.putExtra("uri", Img_List);
					intent.putExtra("position", position);
					startActivityForResult(intent, 200);
				}
			});
		}
		layout.addView(imageView);

		ImageView imageView2 = new ImageView(getApplicationContext());
		imageView2.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
		imageView2.setBackgroundResource(R.drawable.btn_photo_del);
		imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (position >= 0)
					dataT.remove(position);
				else
					mody_Images.remove(-1 - position);
				setImagePager(dataT);
			}
		});
		layout.addView(imageView2);

		return layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the kept images count too
		if (requestCode == 200 && resultCode == RESULT_OK)
			setCameraButton();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != 35)
			return super.onOptionsItemSelected(item);
		if (et_write_content.getText().length() == 0 && dataT.size() + mody_Images.size() == 0) {
			Toast.makeText(getApplicationContext(), "내용을 입력하세요.", Toast.LENGTH_SHORT).show();
		} else if (mGroupIdList.size() == 0 && mUserList.size() == 0) {
			Toast.makeText(getApplicationContext(), "공개범위를 선택해주세요.", Toast.LENGTH_SHORT).show();
		} else {
			if (keyboard_State) {
				imm.hideSoftInputFromWindow(et_write_content.getWindowToken(), 0);
			}
			new WriteAsyncPro().execute(MSG_TALKUPLOAD);
		}
		return false;
	}

	/**
	 * Reads the modified talk's scope (GET_SCOPE) into the group and user lists, the way the feed
	 * does for its scope list, then shows it.
	 */
	private class ScopeAsyncPro extends AsyncTask<String, Void, String> {
		private final ArrayList<FellowData> scopeGroups = new ArrayList<FellowData>();
		private final ArrayList<FellowData.MemberData> scopeUsers = new ArrayList<FellowData.MemberData>();

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonResult = TalkUtil.Connector_JSON(TalkWriteActivity.this, params[0], "", "", "", TalkData.MODY_SCOPE);
			try {
				if (!jsonResult.getString("result").equals("S")) {
					mErrorCode = jsonResult.getInt("EC");
					return "fail";
				}
				String departments = jsonResult.optString("departments", "");
				String users = jsonResult.optString("users", "");
				if (!departments.equals("")) {
					for (HashMap<String, String> group : TalkUtil.convert_JsonString(departments, TalkData.MODY_SCOPE)) {
						FellowData groupData = ReferFellow.getGroupScopeInfo(TalkWriteActivity.this, group.get("_id"));
						if (groupData != null)
							scopeGroups.add(groupData);
					}
				}
				for (String id : TalkUtil.convert_List(users)) {
					FellowData.MemberData userData = ReferFellow.getUserScopeInfo(TalkWriteActivity.this, id);
					if (userData != null)
						scopeUsers.add(userData);
				}
				return "S";
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("S")) {
				mGroupIdList.addAll(scopeGroups);
				mUserList.addAll(scopeUsers);
			}
			if (result.equals("S") && mGroupIdList.size() + mUserList.size() > 0)
				setScopeText();
			else if (result.equals("fail"))
				new ProcessError(TalkWriteActivity.this, mErrorCode, "");
		}
	}

	/**
	 * The scrap screen's upload (spinner, reply, feed reload), sending the kept files by name and,
	 * in mody mode, the talkID, kept images and kept files to the modification endpoint; the
	 * attach buttons work again afterwards.
	 */
	private class WriteAsyncPro extends TalkBoxUploadAsyncPro {

		WriteAsyncPro() {
			super(true);
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = "";
			try {
				List<Object> values = new ArrayList<Object>();

				String content = et_write_content.getText().toString()
						.replace("<", "&lt;").replace(">", "&gt;");

				ServerConnector.addParameter(values, "cID", mCompanyID);
				ServerConnector.addParameter(values, "token", token);
				ServerConnector.addParameter(values, "content", content);

				// 공개 범위: 전체("0")이면 보내지 않음, 아니면 id 를 콤마로 이어서 보냄
				if (!scope.equals("0")) {
					if (mGroupIdList.size() == 0 && mUserList.size() != 0) {
						ServerConnector.addParameter(values, "users", join(Upload_uId));
					} else if (mGroupIdList.size() != 0 && mUserList.size() == 0) {
						ServerConnector.addParameter(values, "departments", join(Upload_gId));
					} else {
						ServerConnector.addParameter(values, "departments", join(Upload_gId));
						ServerConnector.addParameter(values, "users", join(Upload_uId));
					}
				}

				for (int i = 0; i < dataT.size(); i++) {
					ServerConnector.addFile(values, "images[" + i + "]", new File(dataT.get(i).sdcardPath));
				}

				// 수정할 때 남겨 둔 기존 파일은 이름으로, 새 파일은 files[i] 로 보냄
				ArrayList<String> keptFiles = new ArrayList<String>();
				int f = 0;
				for (int i = 0; i < file_Data.size(); i++) {
					if (filePath_Data.get(i) == null)
						keptFiles.add(file_Data.get(i));
					else
						ServerConnector.addFile(values, "files[" + (f++) + "]", new File(filePath_Data.get(i) + "/" + file_Data.get(i)));
				}

				String url = companyURL + NetData.CREATE_TALK;
				if ("mody".equals(mode)) {
					ServerConnector.addParameter(values, "talkID", items.get(talkPosition).getTalkID());
					ServerConnector.addParameter(values, "imageNames", join(mody_Images));
					ServerConnector.addParameter(values, "attachName", join(keptFiles));
					url = companyURL + NetData.MODY_TALK_UPLOAD;
				}

				JSONObject jsonResult = new JSONObject(ServerConnector.sendMultipart(url, values));

				if (jsonResult.getString("result").equals("S")) {
					result = "uplode_talk";
				} else {
					result = "fail";
					mErrorCode = jsonResult.getInt("EC");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			bt_file_upload.setClickable(true);
			bt_camera.setClickable(true);
		}
	}

	private static String join(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(s);
		}
		return sb.toString();
	}
}
