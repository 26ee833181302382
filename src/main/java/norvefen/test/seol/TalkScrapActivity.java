/*
 * Lets the user compose a talk post from content shared into the app: images arriving in the
 * launching intent's "data" map become thumbnails, more images and up to five files can be
 * attached, and a visibility scope must be chosen before upload. setInit wires the views and reads
 * session values, then getData and setScrap seed the image list dataT. The scope picker (request
 * 20), the image picker and cropper (both 200) and the file explorer (300) report back through
 * onActivityResult, which rebuilds the gallery, the file row or the scope label. setScopeText
 * turns the chosen groups and users into a label, the Upload_gId and Upload_uId lists and the
 * scope flag, which TalkBoxUploadAsyncPro later reads to build a multipart request.
 * keyboard_State, kept current by a global layout listener, decides whether the soft keyboard is
 * toggled or hidden.
 */
package norvefen.test.seol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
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
import norvefen.talk.TalkData;
import norvefen.talk.TalkFragment;
import norvefen.talk.TalkWriteActivity;
import norvefen.talk.talkpager.TalkImagePagerAdapter;
import norvefen.util.DialogUtil;
import norvefen.util.FileExplore;
import norvefen.util.ImageUtil;
import norvefen.util.ServerConnector;
import norvefen.util.StringUtil;
import norvefen.util.cropper.CropperActivity;
import norvefen.util.cropper.CropperData;
import norvefen.util.multipleimg.MultipleImageData;
import norvefen.util.multipleimg.MultipleImagePickActivity;
import norvefen.util.photoview.PhotoViewData;
import norvefen.views.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norvefen.nffice.R;

import org.json.JSONObject;

public class TalkScrapActivity extends BaseFragmentActivity{

	/**
	 * What-code passed to TalkBoxUploadAsyncPro; doInBackground only does work when params[0]
	 * equals this value.
	 */
	protected static final int MSG_TALKUPLOAD = 20;

	private LinearLayout ll_parent;
	protected ImageView iv_write_profile, iv_write_lock;
	protected TextView tv_write_name, tv_write_scop;
	protected EditText et_write_content;
	private RelativeLayout rl_scope;
	protected ImageButton bt_camera, bt_file_upload;
	protected LinearLayout myGallery, ll_filetext;
	private ScrollView detail_scrollView;
	private RelativeLayout rl_content;
	
	/**
	 * True while the soft keyboard appears open, as measured in checkKeyboardHeight; read before
	 * toggling or hiding the keyboard so those calls match its current state.
	 */
	protected boolean keyboard_State;
	protected InputMethodManager imm;
	
	/**
	 * Map read from the launching intent's "data" extra; setScrap looks up the Intent.EXTRA_TEXT
	 * and Intent.EXTRA_STREAM keys in it.
	 */
	private HashMap<String, Object> ScrapData;
	
	protected int mErrorCode;
	private SessionData mSession;
	protected String token, mCompanyID, mMyID, companyHttp;
	
	/**
	 * Groups and users as last returned by the scope picker; they are sent back to it as extras so
	 * it opens with the current selection.
	 */
	protected ArrayList<FellowData> mGroupIdList = new ArrayList<FellowData>();
	/**
	 * Working copy of mGroupIdList in which groups are replaced by an already selected ancestor;
	 * rebuilt from scratch on every setScopeText.
	 */
	private ArrayList<FellowData> Temp_mGroupIdList = new ArrayList<FellowData>();
	protected ArrayList<FellowData.MemberData> mUserList = new ArrayList<FellowData.MemberData>();
	/**
	 * Ids actually sent with the post, filled by setScopeText; both are cleared at its start so a
	 * new selection never adds to an old one.
	 */
	protected ArrayList<String> Upload_gId = new ArrayList<String>();
	protected ArrayList<String> Upload_uId = new ArrayList<String>();
	/**
	 * Parallel lists: index i of file_Data is a file name and index i of filePath_Data its
	 * directory, so every add and remove must touch both at the same index.
	 */
	protected ArrayList<String> file_Data = new ArrayList<String>();
	protected ArrayList<String> filePath_Data = new ArrayList<String>();
	/**
	 * Set by setScopeText to "0" when the first collapsed group id is "all" and to "1" otherwise;
	 * it stays null until a scope has been chosen.
	 */
	protected String scope;
	
	/**
	 * Selected images, one entry per gallery thumbnail, in the order the gallery shows them.
	 */
	protected ArrayList<MultipleImageData> dataT = new ArrayList<MultipleImageData>();
	
	private final ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData> ();
	
	protected ArrayList<TalkData> items;
	private TalkImagePagerAdapter adapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Dialog mDailog;
	protected String companyURL;
	protected String mode;
	protected int talkPosition;
	private boolean mody_img_null = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_talkscrap);

		setInit();
	}
	
	/**
	 * Configures the shared ImageLoader singleton with the same placeholder drawable for all three
	 * of its slots; this must run before insertPhoto calls displayImage.
	 */
	private void initImageLoader() {
		imageLoader.init(ImageUtil.setImageLoaderConfig(this,
			R.drawable.trans_no_img, R.drawable.trans_no_img,
			R.drawable.trans_no_img));
	}
	
	/**
	 * Binds views and listeners first and reads the session afterwards, but before getData,
	 * because setScrap needs mMyID for the profile image and the name.
	 */
	public void setInit(){
		ViewUtil.setActionBar(getSupportActionBar(), this);
		initImageLoader();
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		// Registered before anything else so keyboard_State is tracked from the first layout pass.
		checkKeyboardHeight(ll_parent);
		iv_write_profile = (ImageView) findViewById(R.id.iv_write_profile);
		iv_write_lock = (ImageView) findViewById(R.id.iv_write_lock);
		tv_write_name = (TextView) findViewById(R.id.tv_write_name);
		tv_write_scop = (TextView) findViewById(R.id.tv_write_scop);
		et_write_content = (EditText) findViewById(R.id.et_write_content);
		
		bt_camera = (ImageButton) findViewById(R.id.bt_camera);
		bt_file_upload = (ImageButton) findViewById(R.id.bt_file_upload);
		myGallery =(LinearLayout) findViewById(R.id.mygallery);			// gallery
		ll_filetext = (LinearLayout) findViewById(R.id.ll_filetext);
		detail_scrollView = (ScrollView) findViewById(R.id.detail_scrollView);	
		rl_scope = (RelativeLayout) findViewById(R.id.rl_scope);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		
		// Tapping anywhere in the content area focuses the editor and only forces the keyboard up
		// when it is not already showing, since toggling an open keyboard would close it.
		rl_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_write_content.requestFocus();
				if(!keyboard_State){
					imm.toggleSoftInputFromWindow(et_write_content.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
		
		
		// Opens the scope picker with request code 20; its answer is recognised in
		// onActivityResult by result code 1, not by this request code.
		rl_scope.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent scopeIntent = new Intent(TalkScrapActivity.this, ScopeSelectActivity.class);
				scopeIntent.putExtra("s_change",true);
				scopeIntent.putExtra("group", mGroupIdList);
				scopeIntent.putExtra("user", mUserList);
				startActivityForResult(scopeIntent, 20);
			}
		});
		
		// m_Type 3000 is passed to the picker; the current selection is only attached when
		// non-empty, and the result comes back as request 200.
		bt_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent pickIntent = new Intent(TalkScrapActivity.this,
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
				// At most five files: with five already attached the explorer is not opened and a
				// toast is shown instead.
				if(file_Data.size() < 5){
					Intent fileIntent = new Intent(TalkScrapActivity.this, FileExplore.class);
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

		// Keeps the scroll view from taking focus, so the editor focused just below keeps it.
		detail_scrollView.setFocusable(false);
		// The file row stays hidden until set_FileList shows it.
		ll_filetext.setVisibility(View.GONE);
		
		et_write_content.requestFocus();
		
		// Session values are read once here; token and mCompanyID are later sent with the upload,
		// and companyURL prefixes its endpoint.
		mSession = new SessionData(this);
		token = mSession.getToken();
		mCompanyID = mSession.getCompanyID();
		companyURL = mSession.getCompanyURL();
		mMyID = mSession.getClientID();
		companyHttp = mSession.getCompanyHttp();
		getData();
	}

	public void getData(){
		// Unchecked cast of the Serializable extra; a missing extra leaves ScrapData null and the
		// screen opens with nothing attached.
		ScrapData = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		
		if(ScrapData != null){
			System.out.println("ScrapData= "+ ScrapData);
			setScrap();
		}	

	}
	
	public void setScrap(){
		
		iv_write_profile.setScaleType(ImageView.ScaleType.FIT_XY);
		// The header always shows the current user's own profile image and name, both taken from
		// mMyID.
		final String url = StringUtil.setProfilelUrl(this, mMyID);
		ImageUtil.setProfileImage(getApplicationContext(), url, iv_write_profile, mMyID);
		
		final String user_name2 = ReferFellow.name_Position_Chat(
				getApplicationContext(), mMyID);
		tv_write_name.setText(user_name2);
		
		// A text share fills the content; only the image branch fills dataT.
		if(ScrapData.get(Intent.EXTRA_TEXT) != null){
			et_write_content.setText((String) ScrapData.get(Intent.EXTRA_TEXT));
		}else if(ScrapData.get(Intent.EXTRA_STREAM) != null){
			System.out.println("이미지");
			ArrayList<Uri> ImgUri= (ArrayList<Uri>)ScrapData.get(Intent.EXTRA_STREAM);
			// Up to five shared Uris are resolved to file paths through getPathFromUri and marked
			// selected; six or more closes the screen after a toast, so no partial selection is
			// kept.
			if(ImgUri.size() <= 5){
				for(int i=0; i<ImgUri.size(); i++){
					MultipleImageData item = new MultipleImageData();
					item.sdcardPath = getPathFromUri(ImgUri.get(i));
					if (item.sdcardPath == null) continue;
					item.isSeleted = true;		
					dataT.add(item);
				}
				// The camera button's pressed drawable signals that images are attached; the same
				// size check follows every change to dataT.
				setImagePager(dataT);
				if(dataT.size() > 0){
					bt_camera.setBackgroundResource(R.drawable.ic_talk_camera_p);
				}else{
					bt_camera.setBackgroundResource(R.drawable.ic_talk_camera);
				}
			}else{
				Toast.makeText(getApplicationContext(), "5개이상 업로드 하실 수 없습니다. ", Toast.LENGTH_SHORT).show();
				finish();
			}
				
			System.out.println("ImgUri= "+ImgUri);
		}
		
	}
	
	/**
	 * Rebuilds the whole gallery so each thumbnail's captured position matches its index in dataT
	 * again after any change.
	 */
	public void setImagePager(final ArrayList<MultipleImageData> dataT){
		myGallery.removeAllViews();
		
		for(int i=0; i<dataT.size(); i++){
			myGallery.addView(insertPhoto(i, dataT.get(i).sdcardPath));
		}
	}
	
	public void file_dialog() {
		// Offers the attached file names as a single-choice list; tapping an entry removes it at
		// once rather than waiting for a confirm button.
		int i;
		final String[] items = new String[file_Data.size()];
		for (i = 0; i < file_Data.size(); i++) {
			items[i] = file_Data.get(i);
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("첨부파일 삭제");
		// Item 0 is shown checked, but nothing is removed until an item is actually tapped.
		ab.setSingleChoiceItems(items, 0, 
		new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				// The same index is removed from both parallel lists to keep names and directories
				// paired.
				file_Data.remove(whichButton);
				filePath_Data.remove(whichButton);
				set_FileList();
			
				// set_FileList has just made the row visible, so the empty case hides it again and
				// restores the plain file icon.
				if(file_Data.size() == 0){
					ll_filetext.setVisibility(View.GONE);
					ll_filetext.removeAllViews();
					// 버튼 백그라운드 변경
					bt_file_upload.setBackgroundResource(R.drawable.ic_talk_file);
				}
				
				dialog.dismiss();
			}
		});
		ab.show();
	}
	
	/**
	 * Shows the file row and recreates one light-blue TextView per attached name, with the delete
	 * drawable on its right; tapping the row as a whole, not a single name, opens file_dialog.
	 */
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
				tv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.file_delete, 0); // right
			
			
				ll_filetext.addView(tv);
			}
	}
	
	public View insertPhoto(final int position, String path){
		FrameLayout layout = new FrameLayout(getApplicationContext());
					
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	
		layout.setPadding(0, 0, 20, 0);
		
		// 110 dp converted to pixels; at a density of 2.0 this gives 220 px for both sides of the
		// square thumbnail.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());

		//image
		ImageView imageView = new ImageView(getApplicationContext());
		imageView.setLayoutParams(new ViewGroup.LayoutParams((int)px, (int)px));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		String path2 = "file://" + path;
		
		// CENTER_CROP holds while the placeholder shows; once the bitmap has loaded the view
		// switches to FIT_XY, stretching the image to the square.
		imageLoader.displayImage(path2, imageView, ImageUtil.setOtherDisplayOption(R.drawable.trans_no_img, R.drawable.trans_no_img, R.drawable.trans_no_img), new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						
						((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
					}
		});
		// Opens the cropper with every current path and this thumbnail's position under request
		// code 200, so its result replaces dataT exactly like the image picker's.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TalkScrapActivity.this, CropperActivity.class);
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
		layout.addView(imageView);
		
		//delete image
		ImageView imageView2 = new ImageView(getApplicationContext());
		imageView2.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
		imageView2.setBackgroundResource(R.drawable.btn_photo_del);
		imageView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// position was captured when the thumbnail was built; rebuilding the gallery right
				// after the removal keeps later indices valid.
				dataT.remove(position);
				setImagePager(dataT);
				if(dataT.size() > 0){
					bt_camera.setBackgroundResource(R.drawable.ic_talk_camera_p);
				}else{
					bt_camera.setBackgroundResource(R.drawable.ic_talk_camera);
				}
			}
		});
		layout.addView(imageView2);
		
		return layout;
	}
	
	/**
	 * Resolves a content Uri to a filesystem path by reading the MediaColumns.DATA column of the
	 * first row the resolver returns.
	 */
	public String getPathFromUri(Uri uri) {
		String result;
		
		result = null;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex(MediaColumns.DATA);
			if (cursor.moveToNext() && column >= 0) {
				result = cursor.getString(column);
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Derives the label, lock icon, upload id lists and scope flag from mGroupIdList and
	 * mUserList; it runs through TalkHandler after the scope picker returns.
	 */
	public void setScopeText() {
		Upload_gId.clear();
		Upload_uId.clear();
		
		Temp_mGroupIdList.clear();
		
		// 범위 선택시에 Text View 표기
		// 그룹 코드 길이가 4이상일때 상위 그룹이 함께 선택되어 있으면 상위 그룹만 남김
		boolean stop = false;
		for (int i = 0; i < mGroupIdList.size(); i++) {
			// Codes are compared in two-character steps: for a code of length 4 or more, its
			// prefixes of length 4, 6 and so on up to length minus 2 are tried, shortest first,
			// and the first prefix equal to another selected code puts that group in place of this
			// one.
			if (mGroupIdList.get(i).getCode().length() >= 4) {
				int word = mGroupIdList.get(i).getCode().length();
				// Worked example: word 8 gives num 2 and num2 4, so prefix 4 is tried first and
				// then, after the update at the loop's end, prefix 6; word 4 gives num 0, the loop
				// is skipped and the group keeps itself.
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

							// The matching ancestor is added instead; with "0101" and "010102"
							// both selected, "010102" adds "0101" and "0101" adds itself, giving
							// two copies before the list is passed to removeDuplicateWithOrder.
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

				// No selected ancestor was found, so the group stays as it is.
				if (count == 0) {
					Temp_mGroupIdList.add(mGroupIdList.get(i));
				}

			} else {
				Temp_mGroupIdList.add(mGroupIdList.get(i));
			}
		}

		// arraylist에 중복값 없애기
		Temp_mGroupIdList = TalkWriteActivity
				.removeDuplicateWithOrder(Temp_mGroupIdList);

		// 사용자만 선택되었을때
		if (Temp_mGroupIdList.size() == 0 && mUserList.size() != 0) {
			// Users only: the label lists up to three "name position" entries; five users give the
			// first three followed by a count of 2.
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
			// Any users-only scope gets the closed lock and scope "1".
			scope = "1";

			// 그룹만 선택되었을때
		} else if (Temp_mGroupIdList.size() != 0 && mUserList.size() == 0) {
			// Only the first collapsed group is checked for the "all" id; when it matches, only
			// that id is uploaded and the open lock is shown.
			if (Temp_mGroupIdList.get(0).getId().equals("all")) {
				String departmentName = "그룹전체";
				tv_write_scop.setText(departmentName);

				// 범위가 전체인지 아닌지 판별해서 백그라운드 변경
				iv_write_lock.setBackgroundResource(R.drawable.talkbox_lock_open);
				Upload_gId.add(Temp_mGroupIdList.get(0).getId());
				scope = "0";

			} else {
				String departmentName = null;
				// More than three groups: three names and "+" the remainder, so five groups end in
				// "+2".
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

					// A mixed selection of at most three entries lists every group name, then
					// every user.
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
					// Above three entries the three visible slots go to groups first, then users,
					// and the suffix counts the rest: one group with four users shows the group,
					// two users and "+2".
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

				// In the mixed case both id lists are filled with every selected id, even though
				// the label names only three entries.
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
		// A first back press finishes directly; repeats of a held key and all other keys go to the
		// superclass.
		boolean rtnval = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			rtnval = true;
		} else {
			rtnval = super.onKeyDown(keyCode, event);
		}
		return rtnval;
	}
	
	/**
	 * Treats the keyboard as open when the gap between the root view's height and the visible
	 * frame's bottom exceeds 100 px; a root of 1920 with a bottom of 1100 leaves 820. The listener
	 * runs after every layout pass, so keyboard_State follows show and hide without polling.
	 */
	public void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);

						int screenHeight = parentLayout.getRootView()
								.getHeight();
						int keypadHeight = screenHeight - r.bottom;

						if (keypadHeight > 100) {
							// keyboard is opened
							keyboard_State = true;
						} else {
							keyboard_State = false;

						}
					}
				});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Hides the keyboard when leaving so it does not stay over the next screen.
		if(keyboard_State){
			imm.hideSoftInputFromWindow(et_write_content.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Scope results are recognised by result code 1 alone, whatever the request code; the
		// lists are replaced by the returned ones and setScopeText is posted 100 ms later through
		// TalkHandler.
		if (resultCode == 1) {
			mUserList.clear();
			mGroupIdList.clear();
			Temp_mGroupIdList.clear();
			mUserList = (ArrayList<FellowData.MemberData>) (data.getSerializableExtra("user"));
			mGroupIdList = (ArrayList<FellowData>) (data.getSerializableExtra("group"));
			new TalkHandler().sendEmptyMessageDelayed(
					TalkHandler.HANDLER_SET_SCOPETEXT, 100);
		}
		
		// Request 200 is shared by the image picker and the cropper; both return the complete path
		// list, so dataT is replaced, not appended to.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			dataT.clear();
			String[] all_path = data.getStringArrayExtra("all_path");
				
			for (String string : all_path) {
				MultipleImageData item = new MultipleImageData();
				item.sdcardPath = string;
				item.isSeleted = true;		
				dataT.add(item);
			}
			
			setImagePager(dataT);
			if(dataT.size() > 0){
				bt_camera.setBackgroundResource(R.drawable.ic_talk_camera_p);
			}else{
				bt_camera.setBackgroundResource(R.drawable.ic_talk_camera);
			}
		}
		// One file comes back per pick; its name and directory are appended together to keep the
		// parallel lists paired.
		if (requestCode == 300 && resultCode == RESULT_OK) {
	    	String filename = data.getStringExtra("chosenFile");
	    	String filepath = data.getStringExtra("path");
			file_Data.add(filename);
			filePath_Data.add(filepath);
			
			if(file_Data.size() > 0){
				set_FileList();
				bt_file_upload.setBackgroundResource(R.drawable.ic_talk_file_p);
			}else{
				ll_filetext.setVisibility(View.GONE);
				ll_filetext.removeAllViews();
				bt_file_upload.setBackgroundResource(R.drawable.ic_talk_file);
			}
			
      }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportActionBar().setTitle("글쓰기");
		// Item id 35 is the upload action handled in onOptionsItemSelected.
		menu.add(0, 35, 0, "talk_upload").setTitle("올리기")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Upload needs either text or at least one image, plus a scope from the picker; only then
		// does the task start, after hiding an open keyboard.
		if (item.getItemId() == 35) {
			if (et_write_content.getText().length() == 0 && dataT.size() == 0) {

				Toast.makeText(getApplicationContext(), "내용을 입력하세요.",
						Toast.LENGTH_SHORT).show();

			} else if (mGroupIdList.size() == 0 && mUserList.size() == 0) {
				Toast.makeText(getApplicationContext(), "공개범위를 선택해주세요.",
						Toast.LENGTH_SHORT).show();
			} else {
				if (keyboard_State) {
					imm.hideSoftInputFromWindow(
							et_write_content.getWindowToken(), 0);
				}
				new TalkBoxUploadAsyncPro(true).execute(MSG_TALKUPLOAD);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs the upload off the main thread: onPreExecute optionally shows a spinner and disables
	 * the attach buttons, doInBackground returns "uplode_talk", "fail" or an empty string, and
	 * onPostExecute acts on that string.
	 */
	public class TalkBoxUploadAsyncPro extends AsyncTask<Integer, String, String> {

		private Dialog mDialog;
		
		private boolean mIsDialog;

		public TalkBoxUploadAsyncPro(boolean isDialog) {
			mIsDialog = isDialog;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(mIsDialog){
				mDialog = DialogUtil.spinDialog(TalkScrapActivity.this);
				mDialog.show();
			}
			
			bt_file_upload.setClickable(false);
			bt_camera.setClickable(false);
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = "";
			switch (params[0]) {
			case MSG_TALKUPLOAD:
				try {
					List<Object> values = new ArrayList<Object>();

					// Angle brackets are escaped as HTML entities before the text is sent.
					String content = et_write_content.getText().toString()
							.replace("<", "&lt;").replace(">", "&gt;");
					String departments = null;
					String users = null;

					// Ids are comma-joined, so groups g1 and g2 become "g1,g2"; with scope "0"
					// both strings are empty.
					if (scope.equals("1")) {
						for (int i = 0; i < Upload_gId.size(); i++) {
							if (i > 0) {
								departments = departments + "," + Upload_gId.get(i);
							} else if (i == 0) {
								departments = Upload_gId.get(i);
							}
						}
					} else {
						departments = "";
					}

					if (scope.equals("1")) {
						for (int i = 0; i < Upload_uId.size(); i++) {
							if (i > 0) {
								users = users + "," + Upload_uId.get(i);
							} else if (i == 0) {
								users = Upload_uId.get(i);
							}
						}
					} else {
						users = "";
					}

					// 값을 리스트에 넣고
					ServerConnector.addParameter(values, "cID", mCompanyID);
					ServerConnector.addParameter(values, "token", token);
					ServerConnector.addParameter(values, "content", content);

					// 공개 범위에 따라 분류
					if (!scope.equals("0")) {
						// Scope "0" sends neither field; otherwise the choice between users,
						// departments or both uses the raw mGroupIdList and mUserList sizes, not
						// the collapsed list.
						if (scope.equals("1") && mGroupIdList.size() == 0
								&& mUserList.size() != 0) {
							ServerConnector.addParameter(values, "users", users);
						} else if (scope.equals("1") && mGroupIdList.size() != 0
								&& mUserList.size() == 0) {
							ServerConnector.addParameter(values, "departments",
									departments);
						} else {
							ServerConnector.addParameter(values, "departments",
									departments);
							ServerConnector.addParameter(values, "users", users);
						}
					}

					// 이미지 첨부파일 포함
					if (dataT != null || dataT.size() != 0) {
						for (int i = 0; i < dataT.size(); i++) {
							// Images are sent as images[0], images[1] and so on, in gallery order.
							ServerConnector.addFile(values, "images[" + i+ "]", new File(dataT.get(i).sdcardPath));
						}
					}

					// 파일 첨부파일 포함
					if (file_Data != null || file_Data.size() != 0) {

						for (int i = 0; i < file_Data.size(); i++) {
							// Each file path is rebuilt from its directory and its name, joined
							// with "/".
							ServerConnector.addFile(values, "files[" + i + "]",
									new File(filePath_Data.get(i) + "/"
											+ file_Data.get(i)));
						}
					}

					// 파일첨부와 대화 텍스트 전송
					String serverRes = null;
					serverRes = ServerConnector.sendMultipart(companyURL
							+ NetData.CREATE_TALK, values);

					// The reply is parsed as JSON; "S" under "result" means success, anything else
					// reads the error code from "EC" for ProcessError.
					JSONObject jsonResult = new JSONObject(serverRes);

					if (jsonResult.getString("result").equals("S")) {
						
						result = "uplode_talk";
						
					} else {
						result = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					// Any exception, network or JSON, leaves result as the empty string, which
					// onPostExecute reports with a failure toast while the screen stays open.
					e.printStackTrace();
				}
				break;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// TalkFragment.mTalkFragment is read statically; a NullPointerException from it is
			// caught so the screen still finishes after a successful upload.
			TalkFragment tf = TalkFragment.mTalkFragment;
			if (result.equals("uplode_talk")) {
				
				try {
					tf.pulltoTop(100);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}				
				
				finish();
			} else {
				if (result.equals("fail")) {
					new ProcessError(TalkScrapActivity.this, mErrorCode, "");
				}
				Toast.makeText(getApplicationContext(),
						"토크박스 올리기를 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}

			new TalkHandler().sendEmptyMessageDelayed(
					TalkHandler.HANDLER_SCROLL_MIDDLE, 100);

			bt_file_upload.setClickable(true);
			bt_camera.setClickable(true);

			// The spinner is dismissed last, after the result has been handled.
			if(mIsDialog){ mDialog.dismiss(); }
		}
	}
	
	/**
	 * Created from UI callbacks, so it runs on the main thread's looper; HANDLER_SET_SCOPETEXT
	 * lets setScopeText run after a 100 ms delay.
	 */
	public class TalkHandler extends Handler {

		public static final int MESSAGE_DEALY = 0;

		public static final int HANDLER_SET_SCOPETEXT = 101;
		public static final int HANDLER_SCROLL_MIDDLE = 102;

		@Override
		public void handleMessage(Message msg) {
			// Only HANDLER_SET_SCOPETEXT has a case; other message codes pass through the switch
			// without action.
			switch (msg.what) {
			case HANDLER_SET_SCOPETEXT:
				setScopeText();
				break;
			}
		}
	}
	
}
