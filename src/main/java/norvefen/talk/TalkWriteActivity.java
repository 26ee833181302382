package norvefen.talk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import norvefen.common.ReferFellow;
import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.error.ProcessError;
import norvefen.fellow.FellowData;
import norvefen.fellow.select.ScopeSelectActivity;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.DialogUtil;
import norvefen.util.FileExplore;
import norvefen.util.ImageUtil;
import norvefen.util.ServerConnector;
import norvefen.util.StringUtil;
import norvefen.util.cropper.CropperActivity;
import norvefen.util.cropper.CropperData;
import norvefen.util.multipleimg.MultipleImageData;
import norvefen.util.multipleimg.MultipleImagePickActivity;
import norvefen.views.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import net.norvefen.nffice.R;

import org.json.JSONObject;

/**
 * Writes a talk ("mode" "write") or modifies one of the feed's talks ("mode" "mody", with the
 * feed's list under "TalkData" and its index under "talkPosition"). Same screen as
 * TalkScrapActivity: content, a scope from ScopeSelectActivity (request 20, result code 1), up to
 * five images (MultipleImagePickActivity and CropperActivity, request 200) and five files
 * (FileExplore, request 300). In mody mode the talk's text, images, files and scope are filled in
 * first; images and files already on the server stay unless removed, and are sent back by name
 * (imageNames, attachName) with the talkID. On success the feed is reloaded and the screen closes.
 */
public class TalkWriteActivity extends BaseFragmentActivity {

	private static final int MSG_TALKUPLOAD = 20;

	private LinearLayout ll_parent;
	private ImageView iv_write_profile, iv_write_lock;
	private TextView tv_write_name, tv_write_scop;
	private EditText et_write_content;
	private RelativeLayout rl_scope;
	private ImageButton bt_camera, bt_file_upload;
	private LinearLayout myGallery, ll_filetext;
	private ScrollView detail_scrollView;
	private RelativeLayout rl_content;

	private boolean keyboard_State;
	private InputMethodManager imm;

	private int mErrorCode;
	private SessionData mSession;
	private String token, mCompanyID, mMyID, companyURL;

	private ArrayList<FellowData> mGroupIdList = new ArrayList<FellowData>();
	private ArrayList<FellowData> Temp_mGroupIdList = new ArrayList<FellowData>();
	private ArrayList<FellowData.MemberData> mUserList = new ArrayList<FellowData.MemberData>();
	private ArrayList<String> Upload_gId = new ArrayList<String>();
	private ArrayList<String> Upload_uId = new ArrayList<String>();
	/**
	 * Parallel lists of file names and their folders; a null folder marks a file already attached
	 * to the talk being modified.
	 */
	private ArrayList<String> file_Data = new ArrayList<String>();
	private ArrayList<String> filePath_Data = new ArrayList<String>();
	private String scope;

	/** New images from the picker or the cropper. */
	private ArrayList<MultipleImageData> dataT = new ArrayList<MultipleImageData>();
	/** Names of the modified talk's images still kept; shown before the new ones. */
	private ArrayList<String> mody_Images = new ArrayList<String>();

	private ArrayList<TalkData> items;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String mode;
	private int talkPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_talkscrap);

		setInit();
	}

	private void initImageLoader() {
		imageLoader.init(ImageUtil.setImageLoaderConfig(this,
			R.drawable.trans_no_img, R.drawable.trans_no_img,
			R.drawable.trans_no_img));
	}

	public void setInit(){
		ViewUtil.setActionBar(getSupportActionBar(), this);
		initImageLoader();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		checkKeyboardHeight(ll_parent);
		iv_write_profile = (ImageView) findViewById(R.id.iv_write_profile);
		iv_write_lock = (ImageView) findViewById(R.id.iv_write_lock);
		tv_write_name = (TextView) findViewById(R.id.tv_write_name);
		tv_write_scop = (TextView) findViewById(R.id.tv_write_scop);
		et_write_content = (EditText) findViewById(R.id.et_write_content);

		bt_camera = (ImageButton) findViewById(R.id.bt_camera);
		bt_file_upload = (ImageButton) findViewById(R.id.bt_file_upload);
		myGallery =(LinearLayout) findViewById(R.id.mygallery);
		ll_filetext = (LinearLayout) findViewById(R.id.ll_filetext);
		detail_scrollView = (ScrollView) findViewById(R.id.detail_scrollView);
		rl_scope = (RelativeLayout) findViewById(R.id.rl_scope);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);

		rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_write_content.requestFocus();
				if(!keyboard_State){
					imm.toggleSoftInputFromWindow(et_write_content.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});

		rl_scope.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent scopeIntent = new Intent(TalkWriteActivity.this, ScopeSelectActivity.class);
				scopeIntent.putExtra("s_change",true);
				scopeIntent.putExtra("group", mGroupIdList);
				scopeIntent.putExtra("user", mUserList);
				startActivityForResult(scopeIntent, 20);
			}
		});

		bt_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickIntent = new Intent(TalkWriteActivity.this,
						MultipleImagePickActivity.class);
				pickIntent.putExtra("m_Type", 3000);
				if(dataT.size() != 0){
					pickIntent.putExtra("dataT", dataT);
				}
				startActivityForResult(pickIntent, 200);
			}
		});

		bt_file_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(file_Data.size() < 5){
					Intent fileIntent = new Intent(TalkWriteActivity.this, FileExplore.class);
					startActivityForResult(fileIntent, 300);
				}else{
					Toast.makeText(getApplicationContext(), "5개이상 업로드 하실 수 없습니다. ", Toast.LENGTH_SHORT).show();
				}
			}
		});

		ll_filetext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				file_dialog();
			}
		});

		detail_scrollView.setFocusable(false);
		ll_filetext.setVisibility(View.GONE);
		et_write_content.requestFocus();

		mSession = new SessionData(this);
		token = mSession.getToken();
		mCompanyID = mSession.getCompanyID();
		companyURL = mSession.getCompanyURL();
		mMyID = mSession.getClientID();
		getData();
	}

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
	public void setImagePager(final ArrayList<MultipleImageData> dataT){
		myGallery.removeAllViews();

		for(int i=0; i<mody_Images.size(); i++){
			myGallery.addView(insertPhoto(-1 - i, StringUtil.setTalkPhotoUrl(this, items.get(talkPosition).getTalkID(), mody_Images.get(i))));
		}
		for(int i=0; i<dataT.size(); i++){
			myGallery.addView(insertPhoto(i, "file://" + dataT.get(i).sdcardPath));
		}
		if(dataT.size() + mody_Images.size() > 0){
			bt_camera.setBackgroundResource(R.drawable.ic_talk_camera_p);
		}else{
			bt_camera.setBackgroundResource(R.drawable.ic_talk_camera);
		}
	}

	public void file_dialog() {
		final String[] items = file_Data.toArray(new String[file_Data.size()]);
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("첨부파일 삭제");
		ab.setSingleChoiceItems(items, 0,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				file_Data.remove(whichButton);
				filePath_Data.remove(whichButton);
				set_FileList();

				if(file_Data.size() == 0){
					ll_filetext.setVisibility(View.GONE);
					ll_filetext.removeAllViews();
					bt_file_upload.setBackgroundResource(R.drawable.ic_talk_file);
				}
				dialog.dismiss();
			}
		});
		ab.show();
	}

	public void set_FileList(){
		ll_filetext.setVisibility(View.VISIBLE);
		ll_filetext.removeAllViews();
		bt_file_upload.setBackgroundResource(R.drawable.ic_talk_file_p);
		for(int i=0; i< file_Data.size(); i++){
			TextView tv = new TextView(this);
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
			param1.setMargins(10, 0, 0,0);
			param1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			tv.setLayoutParams(param1);

			tv.setText("     "+file_Data.get(i)+" ");
			tv.setTextColor(Color.rgb(126, 206, 244));
			tv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.file_delete, 0);
			ll_filetext.addView(tv);
		}
	}

	/**
	 * One thumbnail with its delete button. position >= 0 is an index in dataT (a new image,
	 * which opens the cropper); -1-k is the k-th kept image of the modified talk.
	 */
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

	/**
	 * Shows the chosen scope (lock icon and label) and fills the upload id lists and the scope
	 * flag ("0" for the whole company, "1" otherwise), keeping only the top one of nested groups.
	 */
	public void setScopeText() {
		Upload_gId.clear();
		Upload_uId.clear();
		
		Temp_mGroupIdList.clear();
		
		// 범위 선택시에 Text View 표기
		// 그룹 코드 길이가 4이상일때 상위 그룹이 함께 선택되어 있으면 상위 그룹만 남김
		boolean stop = false;
		for (int i = 0; i < mGroupIdList.size(); i++) {
			if (mGroupIdList.get(i).getCode().length() >= 4) {
				int word = mGroupIdList.get(i).getCode().length();
				int num = word / 2 - 2;
				int num2 = word - (num * 2); // 비교할 상위 코드 길이

				int count = 0;
				for (int k = 0; k < num; k++) {

					for (int j = 0; j < mGroupIdList.size(); j++) {
						if (mGroupIdList
								.get(i)
								.getCode()
								.substring(0, num2)
								.equals(mGroupIdList.get(j).getCode())) {

							Temp_mGroupIdList.add(mGroupIdList.get(j));
							count++;
							stop = true;
							break;
						} else {
							stop = false;
						}
					}
					if (stop) {
						stop = false;
						break;
					}
					num2 = word - (2 * (num - (k + 1)));
				}

				if (count == 0) {
					Temp_mGroupIdList.add(mGroupIdList.get(i));
				}

			} else {
				Temp_mGroupIdList.add(mGroupIdList.get(i));
			}
		}

		// arraylist에 중복값 없애기
		Temp_mGroupIdList = removeDuplicateWithOrder(Temp_mGroupIdList);

		// 사용자만 선택되었을때
		if (Temp_mGroupIdList.size() == 0 && mUserList.size() != 0) {
			String scope_name = null;

			if (mUserList.size() > 3) {
				int num = mUserList.size() - 3;
				String name1 = mUserList.get(0).getName() + " "	+ mUserList.get(0).getPosition();
				String name2 = mUserList.get(1).getName() + " " + mUserList.get(1).getPosition();
				String name3 = mUserList.get(2).getName() + " " + mUserList.get(2).getPosition();
				scope_name = name1 + ", " + name2 + ", " + name3 + "외 " + num + "명";
			} else {
				for (int i = 0; i < mUserList.size(); i++) {
					if (i > 0) {
						scope_name = scope_name + ", " + mUserList.get(i).getName() + " " + mUserList.get(i).getPosition();
					} else if (i == 0) {
						scope_name = mUserList.get(i).getName() + " " + mUserList.get(i).getPosition();
					}
				}
			}
			tv_write_scop.setText(scope_name);

			// 범위가 전체인지 아닌지 판별해서 백그라운드 변경
			iv_write_lock.setBackgroundResource(R.drawable.talkbox_lock);

			for (int i = 0; i < mUserList.size(); i++) {
				Upload_uId.add(mUserList.get(i).getId());
			}
			scope = "1";

			// 그룹만 선택되었을때
		} else if (Temp_mGroupIdList.size() != 0 && mUserList.size() == 0) {
			if (Temp_mGroupIdList.get(0).getId().equals("all")) {
				String departmentName = "그룹전체";
				tv_write_scop.setText(departmentName);

				// 범위가 전체인지 아닌지 판별해서 백그라운드 변경
				iv_write_lock.setBackgroundResource(R.drawable.talkbox_lock_open);
				Upload_gId.add(Temp_mGroupIdList.get(0).getId());
				scope = "0";

			} else {
				String departmentName = null;
				if (Temp_mGroupIdList.size() > 3) {
					int num = Temp_mGroupIdList.size() - 3;
					String name1 = Temp_mGroupIdList.get(0).getGroupName();
					String name2 = Temp_mGroupIdList.get(1).getGroupName();
					String name3 = Temp_mGroupIdList.get(2).getGroupName();
					departmentName = name1 + ", " + name2 + ", " + name3 + " +" + num;

				} else {
					for (int i = 0; i < Temp_mGroupIdList.size(); i++) {
						if (i > 0) {
							departmentName = departmentName + ", "	+ Temp_mGroupIdList.get(i).getGroupName();
						} else if (i == 0) {
							departmentName = Temp_mGroupIdList.get(i).getGroupName();
						}
					}
				}
				tv_write_scop.setText(departmentName);

				// 범위가 전체인지 아닌지 판별해서 백그라운드 변경
				iv_write_lock.setBackgroundResource(R.drawable.talkbox_lock);

				for (int i = 0; i < Temp_mGroupIdList.size(); i++) {
					Upload_gId.add(Temp_mGroupIdList.get(i).getId());
				}
				scope = "1";
			}

			// 그룹과 사용자가 모두 선택되었을때
		} else {
			if (Temp_mGroupIdList.get(0).getId().equals("all")) {
				String departmentName = "그룹전체";
				tv_write_scop.setText(departmentName);

				// 범위가 전체인지 아닌지 판별해서 백그라운드 변경
				iv_write_lock.setBackgroundResource(R.drawable.talkbox_lock_open);
				Upload_gId.add(Temp_mGroupIdList.get(0).getId());
				scope = "0";
			} else {
				// Text View 표기
				String departmentName = null;
				String scope_name = null;

				// 사용자와 그룹의 선택한 수의 값이 3이하 일때
				if ((Temp_mGroupIdList.size() + mUserList.size()) <= 3) {

					for (int i = 0; i < Temp_mGroupIdList.size(); i++) {
						if (i > 0) {
							departmentName = departmentName	+ ", " + Temp_mGroupIdList.get(i).getGroupName();
						} else if (i == 0) {
							departmentName = Temp_mGroupIdList.get(i).getGroupName();
						}
					}

					for (int i = 0; i < mUserList.size(); i++) {
						if (i > 0) {
							scope_name = scope_name	+ ", " + mUserList.get(i).getName()	+ " " + mUserList.get(i).getPosition();
						} else if (i == 0) {
							scope_name = mUserList.get(i).getName()	+ " " + mUserList.get(i).getPosition();
						}
					}

					tv_write_scop.setText(departmentName + ", " + scope_name);

					// 범위가 전체인지 아닌지 판별해서 백그라운드 변경
					iv_write_lock.setBackgroundResource(R.drawable.talkbox_lock);
				} else {

					// 그룹의 선택한 사이즈값에 따른 분기
					switch (Temp_mGroupIdList.size()) {
					case 1:
						int num = (Temp_mGroupIdList.size() + mUserList.size()) - 3;

						String name1 = Temp_mGroupIdList.get(0).getGroupName();
						String name2 = mUserList.get(0).getName() + " "	+ mUserList.get(0).getPosition();
						String name3 = mUserList.get(1).getName() + " "	+ mUserList.get(1).getPosition();

						departmentName = name1 + ", " + name2 + ", " + name3 + " +" + num;
						break;
					case 2:
						num = (Temp_mGroupIdList.size() + mUserList.size()) - 3;

						name1 = Temp_mGroupIdList.get(0).getGroupName();
						name2 = Temp_mGroupIdList.get(1).getGroupName();
						name3 = mUserList.get(0).getName() + " "	+ mUserList.get(0).getPosition();

						departmentName = name1 + ", " + name2 + ", " + name3 + " +" + num;
						break;
					default:
						num = (Temp_mGroupIdList.size() + mUserList.size()) - 3;

						name1 = Temp_mGroupIdList.get(0).getGroupName();
						name2 = Temp_mGroupIdList.get(1).getGroupName();
						name3 = Temp_mGroupIdList.get(2).getGroupName();

						departmentName = name1 + ", " + name2 + ", " + name3 + " +" + num;
						break;
					}
					tv_write_scop.setText(departmentName);

					// 범위가 전체인지 아닌지 판별해서 백그라운드 변경
					iv_write_lock.setBackgroundResource(R.drawable.talkbox_lock);
				}

				for (int i = 0; i < Temp_mGroupIdList.size(); i++) {
					Upload_gId.add(Temp_mGroupIdList.get(i).getId());
				}

				for (int i = 0; i < mUserList.size(); i++) {
					Upload_uId.add(mUserList.get(i).getId());
				}

				scope = "1";
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);
						int screenHeight = parentLayout.getRootView().getHeight();
						keyboard_State = screenHeight - r.bottom > 100;
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		if(keyboard_State){
			imm.hideSoftInputFromWindow(et_write_content.getWindowToken(), 0);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1) {
			mUserList = (ArrayList<FellowData.MemberData>) (data.getSerializableExtra("user"));
			mGroupIdList = (ArrayList<FellowData>) (data.getSerializableExtra("group"));
			new TalkHandler().sendEmptyMessageDelayed(TalkHandler.HANDLER_SET_SCOPETEXT, 100);
		}

		if (requestCode == 200 && resultCode == RESULT_OK) {
			dataT.clear();
			for (String string : data.getStringArrayExtra("all_path")) {
				MultipleImageData item = new MultipleImageData();
				item.sdcardPath = string;
				item.isSeleted = true;
				dataT.add(item);
			}
			setImagePager(dataT);
		}
		if (requestCode == 300 && resultCode == RESULT_OK) {
			file_Data.add(data.getStringExtra("chosenFile"));
			filePath_Data.add(data.getStringExtra("path"));
			set_FileList();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setTitle("글쓰기");
		menu.add(0, 35, 0, "talk_upload").setTitle("올리기")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		if (item.getItemId() == 35) {
			if (et_write_content.getText().length() == 0 && dataT.size() + mody_Images.size() == 0) {
				Toast.makeText(getApplicationContext(), "내용을 입력하세요.", Toast.LENGTH_SHORT).show();
			} else if (mGroupIdList.size() == 0 && mUserList.size() == 0) {
				Toast.makeText(getApplicationContext(), "공개범위를 선택해주세요.", Toast.LENGTH_SHORT).show();
			} else {
				if (keyboard_State) {
					imm.hideSoftInputFromWindow(et_write_content.getWindowToken(), 0);
				}
				new TalkBoxUploadAsyncPro(true).execute(MSG_TALKUPLOAD);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the modified talk's scope (GET_SCOPE) into the group and user lists, the way the feed
	 * does for its scope list, then shows it.
	 */
	private class ScopeAsyncPro extends AsyncTask<String, Void, String> {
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
							mGroupIdList.add(groupData);
					}
				}
				for (String id : TalkUtil.convert_List(users)) {
					FellowData.MemberData userData = ReferFellow.getUserScopeInfo(TalkWriteActivity.this, id);
					if (userData != null)
						mUserList.add(userData);
				}
				return "S";
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("S") && mGroupIdList.size() + mUserList.size() > 0)
				setScopeText();
			else if (result.equals("fail"))
				new ProcessError(TalkWriteActivity.this, mErrorCode, "");
		}
	}

	public class TalkBoxUploadAsyncPro extends AsyncTask<Integer, String, String> {

		private android.app.Dialog mDialog;
		private boolean mIsDialog;

		public TalkBoxUploadAsyncPro(boolean isDialog) {
			mIsDialog = isDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mIsDialog){
				mDialog = DialogUtil.spinDialog(TalkWriteActivity.this);
				mDialog.show();
			}
			bt_file_upload.setClickable(false);
			bt_camera.setClickable(false);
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

			if (result.equals("uplode_talk")) {
				if (TalkFragment.mTalkFragment != null)
					TalkFragment.mTalkFragment.pulltoTop(100);
				finish();
			} else if (result.equals("fail")) {
				new ProcessError(TalkWriteActivity.this, mErrorCode, "");
				Toast.makeText(getApplicationContext(), "토크박스 올리기를 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}
			bt_file_upload.setClickable(true);
			bt_camera.setClickable(true);

			if(mIsDialog){ mDialog.dismiss(); }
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

	public class TalkHandler extends Handler {
		public static final int HANDLER_SET_SCOPETEXT = 101;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SET_SCOPETEXT:
				setScopeText();
				break;
			}
		}
	}
}
