/*
 * Shows a swipeable full-screen gallery of PhotoViewData items passed in the starting Intent, and
 * offers a download action for the photo on screen. onCreate runs setInit, setting and
 * PagerSetting in that order. setInit reads the type, start position and list and binds the views;
 * setting shapes the action bar and footer for the type; PagerSetting wires the adapter, whose
 * loading callbacks toggle the shared progress bar. mPosition is the shared cursor: it is set from
 * the Intent, updated on every page change, and read by the download handler to pick the item.
 */
package norvefen.util.photoview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.data.SessionData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.download.HttpDownUtil;
import norvefen.util.download.HttpsDownUtil;
import norvefen.util.pagertransformer.DepthPageTransformer;
import norvefen.views.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.norvefen.nffice.R;

public class PhotoViewActivity extends BaseFragmentActivity {
	/**
	 * Intent extra key for the display type. Its value is one of the Photo_Type constants below
	 * and selects the title, footer, menu and download path.
	 */
	public static final String PHOTOVIEW_TYPE = "p_type";
	public static final int Photo_Type_Talk = 1000;
	public static final int Photo_Type_Profile = 2000;
	public static final int Photo_Type_Expense = 3000;
	public static final int Photo_Type_Chat_Attach_Https = 4000;
	public static final int Photo_Type_Chat_Attach_file = 4001;

	private PhotoViewPager mPager;
	private ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData>();
	private int mType;
	private TextView tv_footer_filename; // 사진 파일명
	/**
	 * Index of the page currently shown, so the download action acts on the visible photo.
	 */
	private int mPosition;
	ProgressBar pb;

	SessionData mSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_photoview);
		
		ViewUtil.setActionBar(getSupportActionBar(), this);		
		// Order matters: setting and PagerSetting read mType, mPosition and Img_List, which
		// setInit fills, and use the views it finds.
		setInit();
		setting();
		PagerSetting();
	}

	public void setInit() {
		Intent it = getIntent();
		// A missing extra gives 0, which matches no type constant, so setting leaves the layout as
		// is and the menu shows the download item.
		mType = it.getIntExtra(PHOTOVIEW_TYPE, 0);
		mPosition = it.getIntExtra("position", 0);
		// The list arrives as a serialized ArrayList under the "uri" key; every later step indexes
		// it by position.
		Img_List = (ArrayList<PhotoViewData>) it.getSerializableExtra("uri");

		mSession = new SessionData(this);

		mPager = (PhotoViewPager) findViewById(R.id.photo_pager);
		tv_footer_filename = (TextView) findViewById(R.id.tv_footer_filename);
		pb = (ProgressBar) findViewById(R.id.progressBar1);

		// Stays hidden until the adapter reports a load start through the callback.
		pb.setVisibility(View.GONE);

	}

	public void setting() {
		switch (mType) {
		// Talk shows a 1-based counter, so position 0 of 5 photos gives "1 / 5", plus the start
		// photo's file name in the footer.
		case Photo_Type_Talk:
			// 새로운 타이틀
			getSupportActionBar()
					.setTitle(
							String.valueOf(mPosition + 1) + " / "
									+ Img_List.size());
			tv_footer_filename.setText(Img_List.get(mPosition).getFileName());
			break;

		// Profile, expense and HTTPS chat attachments start with an empty title and no footer; any
		// other type keeps the layout defaults.
		case Photo_Type_Profile:
			getSupportActionBar().setTitle("");
			tv_footer_filename.setVisibility(View.GONE);
			break;

		case Photo_Type_Expense:
			getSupportActionBar().setTitle("");
			tv_footer_filename.setVisibility(View.GONE);
			break;
			
		case Photo_Type_Chat_Attach_Https:
			getSupportActionBar().setTitle("");
			tv_footer_filename.setVisibility(View.GONE);
			break;
		}

	}

	public void PagerSetting() {
		// The adapter calls these as each page loads; all pages share one progress bar, so it
		// reflects whichever page reported last.
		PhotoViewAdapter.PhotoCallback Callback = new PhotoViewAdapter.PhotoCallback() {

			@Override
			public void LoadingStart(View view) {
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void LoadingFailed(View view) {
				pb.setVisibility(View.GONE);
			}

			@Override
			public void LoadingComplete(View view, Bitmap loadedImage) {
				pb.setVisibility(View.GONE);
			}
		};

		PhotoViewAdapter adapter = new PhotoViewAdapter(Img_List, this, mType,
				Callback);

		mPager.setAdapter(adapter);
		mPager.setPageTransformer(true, new DepthPageTransformer());
		// Keeps every page alive off screen, so swiping back does not destroy and rebuild a page.
		mPager.setOffscreenPageLimit(Img_List.size());
		// Set after the adapter so the pager opens directly on the chosen photo.
		mPager.setCurrentItem(mPosition);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every type gets the counter title once the user swipes, even those that began
				// with an empty title.
				getSupportActionBar().setTitle(
						String.valueOf(position + 1) + " / "
								+ Img_List.size());
				switch (mType) {
				case Photo_Type_Talk:
					tv_footer_filename.setText(Img_List.get(position)
							.getFileName());
					break;
				}
				// Stored so the download handler acts on the newly shown photo.
				mPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffest,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is always added but hidden for file chat attachments and profiles;
		// onOptionsItemSelected recognizes it only by this title text, so the two strings must
		// match.
		if (mType == Photo_Type_Chat_Attach_file || mType == Photo_Type_Profile) {
			menu.add("다운로드").setIcon(R.drawable.btn_photo_save)
					.setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		} else {
			menu.add("다운로드").setIcon(R.drawable.btn_photo_save)
					.setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		if (item.getTitle().equals("다운로드")) {
			// HTTPS attachments are fetched with session values: company ID, token and the photo's
			// ID as fileID, with the content value as the source.
			if (mType == Photo_Type_Chat_Attach_Https) {
				Map<String, Object> nameValuePairs = new HashMap<String, Object>();
				nameValuePairs.put("cID", mSession.getCompanyID());
				nameValuePairs.put("token", mSession.getToken());
				nameValuePairs.put("fileID", Img_List.get(mPosition).getImgID()); 

				HttpsDownUtil.Download_Dialog(this, Img_List.get(mPosition).getFileName(), 
						Img_List.get(mPosition).getImgContent(), nameValuePairs);				
				
			} else {
				// Other types pass the content value straight through as the URL, with no extra
				// parameters.
				String mURL = Img_List.get(mPosition).getImgContent();
				HttpDownUtil.Download_Dialog(this,
						Img_List.get(mPosition).getFileName(), mURL, null);
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
