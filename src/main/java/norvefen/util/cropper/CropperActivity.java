/*
 * Shows images in a pager so the user can view, rotate and crop them, then returns the resulting
 * file paths to the caller. The CROP_TYPE extra picks the source: a serialized CropperData list
 * plus position, a camera URI, or a profile content URI resolved to a file path. setInit reads the
 * intent and views, setting fills Img_List and the title, and PagerSetting builds a CropperAdapter
 * that shares both lists; this order is required because each step uses fields the previous one
 * set. Menu item 50 toggles crop mode by rebuilding the adapter, and item 51 either saves the crop
 * or hands the result back through the adapter.
 */
package norvefen.util.cropper;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.data.SessionData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.test.seol.SettingManager;
import norvefen.util.ImageUtil;
import norvefen.views.ViewUtil;

import java.io.File;
import java.util.ArrayList;

import net.norvefen.nffice.R;

public class CropperActivity extends BaseFragmentActivity implements View.OnClickListener{
	public static final int PICK_FROM_CAMERA = 0;
	public static final int PICK_FROM_ALBUM = 1;
	public static final int CROP_FROM_CAMERA = 2;
	public static final int CROP_FROM_ALBUM = 3;
	public static File rootDir = Environment.getExternalStorageDirectory();
	/**
	 * Intent extra key whose value must be one of the three Crop_Type constants; the default 0
	 * matches no case in setting, leaving Img_List empty.
	 */
	public static final String CROP_TYPE = "c_type";
	public static final int Crop_Type_TalkSelectIMG = 3000;
	public static final int Crop_Type_Camera = 4000;
	public static final int Crop_Type_Profile = 5000;
	private int mType;
	private ImageView bt_rotate, bt_crop;
	private ViewPager mPager;
	private RelativeLayout footer;
	private Intent it;
	private CropperAdapter adapter;
	//비율
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
	private int mPosition;
	/**
	 * Pages shown by the pager; setting always adds exactly one entry.
	 */
	private ArrayList<CropperData>Img_List = new ArrayList<CropperData>();
	/**
	 * For the talk-selection type this is the caller's full list, whose entries are returned as
	 * "all_path" on send.
	 */
	private ArrayList<CropperData>Temp_List = new ArrayList<CropperData>();
	public static Uri mImageCaptureUri;
	ActionBarSherlock mSherlock = ActionBarSherlock.wrap(this);
	private SessionData mSession;
	private SettingManager mSetting;
	/**
	 * False is view mode and true is crop mode; the adapter copies it at construction, so every
	 * toggle must rebuild the adapter.
	 */
	private boolean isCrop = false;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
		outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt yields 0 when the key is absent.
		mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
		mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		mSession = new SessionData(this);
		mSetting = new SettingManager(this);
		
		mSetting.removeCamera();
		
		ViewUtil.setActionBar(getSupportActionBar(),this);
		mSherlock.setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		setContentView(R.layout.a_cropper);
		setInit();
		setting();
		PagerSetting();
	}
	public void setInit(){
		// Kept in a field because setting reads the serialized list from the same intent later.
		it = getIntent();
		mImageCaptureUri = it.getData();
		mType = it.getIntExtra(CROP_TYPE, 0);		
		mPosition = it.getIntExtra("position", 0);
		mPager = (ViewPager)findViewById(R.id.photo_pager);
		bt_rotate = (ImageView)findViewById(R.id.bt_rotate);
		bt_crop = (ImageView)findViewById(R.id.bt_crop);
		footer = (RelativeLayout) findViewById(R.id.footer);
		// The footer holds the rotate and crop buttons and is visible only in crop mode.
		footer.setVisibility(View.INVISIBLE);
		bt_rotate.setOnClickListener(this);
		bt_crop.setOnClickListener(this);
	}
	public void setting(){
		String path;
		switch(mType){
			case Crop_Type_TalkSelectIMG:
				// Only the entry at mPosition is copied into Img_List, so the pager holds one page
				// while Temp_List keeps every path for the result.
				Temp_List = (ArrayList<CropperData>) it.getSerializableExtra("uri");
				CropperData c2 = new CropperData();
				path = Temp_List.get(mPosition).getImgContent();
				c2.setImgContent(path);
				Img_List.add(c2);
				int length2 = path.length();
				int root2 = rootDir.toString().length();
				path.substring(root2, length2);
				getSupportActionBar().setTitle(filenameSplit(path));
				break;
			case Crop_Type_Camera:
				CropperData c = new CropperData();
				path = mImageCaptureUri.getPath();
				c.setImgContent(path);
				Img_List.add(c);
				getSupportActionBar().setTitle(filenameSplit(path));
				break;
			case Crop_Type_Profile:
				CropperData c3 = new CropperData();
				// URIs from this gallery provider resolve through getImagePath2, and all others
				// through getImagePath.
				if (mImageCaptureUri.toString().startsWith("content://com.google.android.gallery3d")){
					path = ImageUtil.getImagePath2(this, mImageCaptureUri);
				}else
					path = ImageUtil.getImagePath(this, mImageCaptureUri);
				c3.setImgContent(path);
				Img_List.add(c3);
				getSupportActionBar().setTitle(filenameSplit(path));
				break;
		}
	}
	/**
	 * Re-reads the current path after cropFinish has pointed the entry at the new temp file, so
	 * the title shows the saved file name.
	 */
	public void setFilename(){
		switch(mType){
			case Crop_Type_TalkSelectIMG:
				String filename = Temp_List.get(mPosition).getImgContent();
				getSupportActionBar().setTitle(filenameSplit(filename));
				break;
			case Crop_Type_Camera:
				String filename2 = Img_List.get(mPosition).getImgContent();
				getSupportActionBar().setTitle(filenameSplit(filename2));
				break;
			case Crop_Type_Profile:
				String filename3 = Img_List.get(mPosition).getImgContent();
				getSupportActionBar().setTitle(filenameSplit(filename3));
				break;
			
		}
	}
	public void PagerSetting(){
		// The adapter gets the same list objects, so cropFinish's in-place path changes are
		// visible here.
		adapter = new CropperAdapter(Img_List, Temp_List, CropperActivity.this, mType,isCrop);
		mPager.setAdapter(adapter);
		// A limit equal to the page count keeps every page instantiated.
		mPager.setOffscreenPageLimit(Img_List.size());
		mPager.setCurrentItem(mPosition);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {				
			}
			@Override
			public void onPageSelected(int position) {
				// Title and mPosition follow the selected page, read from Temp_List.
				int length = Temp_List.get(position).getImgContent().length();
				int root = rootDir.toString().length();
				Temp_List.get(position).getImgContent().substring(root, length);
				getSupportActionBar().setTitle(filenameSplit(Temp_List.get(position).getImgContent()));
				mPosition = position;
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_crop:
			// Only replaces the crop view's bitmap with the cropped region; nothing is written to
			// disk until item 51 is chosen in crop mode.
			adapter.cropClick(mPosition);
			break;
		case R.id.bt_rotate:
			if(mType == Crop_Type_TalkSelectIMG)
				adapter.rotateClick(Temp_List.get(mPosition).getImgContent());
			else
				adapter.rotateClick(Img_List.get(mPosition).getImgContent());
			break;
		}
	}
	/**
	 * Returns the last "/" segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; the loop body runs
	 * once, and a string with no "/" comes back whole.
	 */
	public String filenameSplit(String s){
		String s1 = null;
		String A[] = s.split("/");
		for(int i = A.length-1; i < A.length; ){
			s1 = A[i];
			break;
		}
		return s1;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 50 and 51 are what onPrepareOptionsMenu and onOptionsItemSelected look up; the
		// initial titles are replaced right away.
		menu.add(Menu.NONE, 50, 0, "crop_edit").setTitle("편집").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE , 51, 0, "crop_send").setTitle("전송").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Swaps both titles between the crop-mode pair and the view-mode pair;
		// supportInvalidateOptionsMenu after each selection brings this method back.
		if(isCrop){
			menu.findItem(50).setTitle("취소");
			menu.findItem(51).setTitle("완료");
		}else{
			menu.findItem(50).setTitle("편집");
			menu.findItem(51).setTitle("전송");
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish(); //현재 액티비티가 종료된다. 
			break;
		}
		// In crop mode, send saves the crop, takes the lists back, retitles, leaves crop mode and
		// rebuilds the pager so plain views show the new file.
		if (item.getItemId() == 51) {
			if(isCrop){
				adapter.cropFinish(mPosition);
				Img_List = adapter.getImageList1();
				Temp_List = adapter.getImageList2();
				setFilename();
				isCrop = !isCrop;
				footer.setVisibility(View.INVISIBLE);
				// Old page views are cleared before a new adapter replaces the old one.
				mPager.removeAllViews();
				PagerSetting();
			}else{
				// In view mode, the adapter sets the activity result and finishes it.
				adapter.uploadClick(mPosition);
			}
		} else if (item.getItemId() == 50) {
			isCrop=!isCrop;
			if(isCrop)
				footer.setVisibility(View.VISIBLE);
			else
				footer.setVisibility(View.INVISIBLE);
			mPager.removeAllViews();
			PagerSetting();
		}
		// Makes the menu titles match the new isCrop value.
		supportInvalidateOptionsMenu();

		return super.onOptionsItemSelected(item);
	}	
}
