/*
 * Supplies pager pages for CropperActivity: plain ImageViews filled by Universal Image Loader in
 * view mode, or CropImageViews in crop mode, fixed for each instance. cropImageView and
 * croppedImage are shared state: the crop page most recently built receives rotate and crop calls,
 * and croppedImage holds the bitmap that cropFinish writes as a JPEG under the external storage
 * root's /nffice folder. cropFinish then points list entries at the saved file, and uploadClick
 * puts paths into a result intent on the hosting activity and finishes it. The constructor creates
 * the save folder and configures the loader before any page is built.
 */
package norvefen.util.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.edmodo.cropper.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import norvefen.util.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.norvefen.nffice.R;

public class CropperAdapter extends PagerAdapter implements View.OnClickListener {
	private ArrayList<CropperData> images;
	/**
	 * images holds the shown pages; images2 is the caller's full list, updated and returned only
	 * for the talk-selection type.
	 */
	private ArrayList<CropperData> images2;
	private LayoutInflater inflater;
	boolean mIsCrop;
	private ImageView iv;
	private Context mContext;
	public int mType;
	/**
	 * Holds the bitmap last loaded, rotated or cropped; cropFinish saves whatever it holds.
	 */
	public Bitmap croppedImage;
	private CropImageView cropImageView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public static File rootDir = Environment.getExternalStorageDirectory();
	public static String dirName = "/nffice";
	private static final int ROTATE_NINETY_DEGREES = 90;
	
	public CropperAdapter(ArrayList<CropperData> images,
			ArrayList<CropperData> images2, Context mContext, int mode, boolean isCrop) {
		this.images = images;
		this.images2 = images2;
		this.mContext = mContext;
		this.mType = mode;
		mIsCrop = isCrop;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Creating the folder up front lets cropFinish write without checking.
		checkAndCreateDirectory(dirName);
		initImageLoader();
	}	
	private void initImageLoader(){
		// The same placeholder drawable is used for the loading, empty and failed cases.
		imageLoader.init(ImageUtil.setImageLoaderConfig(mContext, 
				R.drawable.trans_no_img,R.drawable.trans_no_img,R.drawable.trans_no_img));
	}
	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public void finishUpdate(View container) {
	}
	@Override
	public int getCount() {
		return images.size();
	}
	@Override
	public Object instantiateItem(View view, int position) {
		// Crop mode builds a new CropImageView and keeps it in the field, so rotate and crop
		// affect only the most recent page.
		if(mIsCrop){
			// loadImage is asynchronous: the crop view gets the bitmap when the load completes.
			cropImageView = new CropImageView(mContext);
			imageLoader.loadImage("file://" + images.get(position).getImgContent(),
					new ImageLoadingListener() {
	
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
	
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
	
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							croppedImage = loadedImage;
							cropImageView.setImageBitmap(loadedImage);
						}
	
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
						
					});
			// Runs before the asynchronous load finishes, so it shows the previous croppedImage
			// (null on the first page) until onLoadingComplete replaces it.
			cropImageView.setImageBitmap(croppedImage);
			
			((ViewPager)view).addView(cropImageView, 0);
			return cropImageView;
		}else{
			// This local view shadows the iv field.
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			iv.setLayoutParams(params);			
			imageLoader.displayImage("file://" + images.get(position).getImgContent(),
					iv, ImageUtil.setOtherDisplayOption(R.drawable.emo_blank,
							R.drawable.emo_blank, R.drawable.emo_blank));
			((ViewPager)view).addView(iv, 0);
			return iv;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page view is its own key object, as instantiateItem returns it.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is kept; pages are rebuilt from the lists.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	/**
	 * Decodes a file downsampled to the screen size, or returns null if it does not exist.
	 * Example: a 4000x3000 image on a 1080x1920 display gives integer ratios 3 and 1, so multiple
	 * is 3 and inSampleSize is 2.
	 */
	public static Bitmap loadBackgroundBitmap(Context context,String imgFilePath) {
		File imgFile = new File(imgFilePath);
		Bitmap bitmap = null;
		if (!imgFile.exists()) {
			bitmap = null;
		} else {
			WindowManager window = (WindowManager) context
			.getSystemService(Context.WINDOW_SERVICE);
			Display display = window.getDefaultDisplay();
			int dWidth = display.getWidth();
			int dHeight = display.getHeight();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = true;
			// The bounds-only pass fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(imgFilePath, options);
			int width = options.outWidth;
			int height = options.outHeight;
			int widthRatio = width / dWidth;
			int heightRatio = height / dHeight;
			float multiple;
			if (widthRatio > heightRatio) {
				multiple = widthRatio;
			} else {
				multiple = heightRatio;
			}
			if (multiple >= 8) {
				options.inSampleSize = 8;
			} else if (multiple >= 6) {
				options.inSampleSize = 6;
			} else if (multiple >= 4) {
				options.inSampleSize = 4;
			} else if (multiple >= 2) {
				options.inSampleSize = 2;
			} else {
				options.inSampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imgFilePath, options);
		}
		return bitmap;
	}
	@Override
	public void onClick(View view) {
	}
	
	public void rotateClick(String path) {
		// Each click adds another 90 degrees to the current crop view.
		cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
		// The rotated bitmap is the one the crop view's image child shows.
		croppedImage = ((BitmapDrawable) ((ImageView) cropImageView.getChildAt(0)).getDrawable()).getBitmap();
	}
	/**
	 * The broadcast asks the media scanner to index the file so the gallery can see it.
	 */
	public void scanFile(String path){
		Uri uri = Uri.parse("file://" + path);
		Intent scan_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan_intent.setData(uri);
		mContext.sendBroadcast(scan_intent);
	}
	public void cropClick(int position) {
		// The cropped region becomes the displayed image, so a second crop works on the result of
		// the first.
		croppedImage = cropImageView.getCroppedImage();
		cropImageView.setImageBitmap(croppedImage);
	}
	public void cropFinish(int position){
		// The name is temp_ plus the current time in milliseconds with .jpg, inside the /nffice
		// folder.
		String savepath = rootDir.getAbsolutePath() + dirName + "/" + "temp_"+System.currentTimeMillis()+".jpg";
		storeCropImage(croppedImage,savepath);
		// When storeCropImage fails it deletes the file, so this leaves every list entry
		// unchanged.
		if (!new File(savepath).exists()) {
			return;
		}
		switch(mType){
			// The single page at index 0 and the selected entry of the full list both point to the
			// new file.
			case CropperActivity.Crop_Type_TalkSelectIMG:
				images.get(0).setImgContent(savepath);
				images2.get(position).setImgContent(savepath);
				break;
			case CropperActivity.Crop_Type_Camera:
				// For camera captures the original file is deleted before the entry points to the
				// crop.
				File f = new File(images.get(position).getImgContent());
				if (f.exists()) {
					f.delete();
				}
				images.get(position).setImgContent(savepath);
				break;
			case CropperActivity.Crop_Type_Profile:
				// For profiles the source file is kept and only the entry changes.
				images.get(position).setImgContent(savepath);
				break;	
		}
	}
	public ArrayList<CropperData> getImageList1(){
		return images;
	}
	public ArrayList<CropperData> getImageList2(){
		return images2;
	}
	public void uploadClick(int position){
		switch(mType){
		case CropperActivity.Crop_Type_TalkSelectIMG:
			// Every path in images2, cropped or not, is returned in order under "all_path".
			String array[] = new String[images2.size()];
			for(int i = 0; i<images2.size();i++){
				array[i] = images2.get(i).getImgContent();
			}
			Intent data = new Intent().putExtra("all_path", array);
			((CropperActivity) mContext).setResult(((CropperActivity) mContext).RESULT_OK,
					data);
			((CropperActivity) mContext).finish();
			break;
		case CropperActivity.Crop_Type_Camera:
			// Camera results are scanned into the media store before the single path is returned
			// under "path".
			scanFile(images.get(position).getImgContent());
			Intent data2 = new Intent().putExtra("path",
					images.get(position).getImgContent());
			((CropperActivity) mContext).setResult(((CropperActivity) mContext).RESULT_OK,
					data2);
			((CropperActivity) mContext).finish();
			break;
		case CropperActivity.Crop_Type_Profile:
			Intent data3 = new Intent().putExtra("path",
					images.get(position).getImgContent());
			((CropperActivity) mContext).setResult(((CropperActivity) mContext).RESULT_OK,
					data3);
			((CropperActivity) mContext).finish();
			break;
	}
	}

	/**
	 * The folder is rootDir plus dirName, made with any missing parents.
	 */
	public static void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(rootDir + dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}
	/**
	 * Writes the bitmap as a JPEG at quality 100.
	 */
	private void storeCropImage(Bitmap bitmap, String filePath) {
		File copyFile = new File(filePath);
		BufferedOutputStream out = null;
		try {
			// Exceptions are printed and the partial file is removed; the scan is still
			// broadcast.
			copyFile.createNewFile();
			out = new BufferedOutputStream(new FileOutputStream(copyFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so cropFinish's exists check fails.
			copyFile.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The scan is broadcast whether or not the write succeeded.
		scanFile(filePath);
	}
}
