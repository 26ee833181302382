/*
 * Supplies the pages of the photo pager, one PhotoView per PhotoViewData, and chooses how each
 * page's image is loaded. The constructor initializes the shared ImageLoader with placeholder
 * images. instantiateItem then picks a loading path from the item's ID and the display type, and
 * most paths report start, failure and completion through PhotoCallback so the hosting activity
 * can show or hide its progress indicator. Pages are added to and removed from the pager directly,
 * and each page view is itself the key object the pager tracks.
 */
package norvefen.util.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import norvefen.test.seol.imageTest.ImageLoadingListener;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewAdapter extends PagerAdapter implements View.OnClickListener {
	private ArrayList<PhotoViewData> images;
	private LayoutInflater inflater;
	private Context mContext;
	private PhotoCallback callback;
	/**
	 * The Universal Image Loader singleton, shared with every other user of the library in the
	 * process.
	 */
	private ImageLoader loader = ImageLoader.getInstance();
	private int mType;

	public PhotoViewAdapter(ArrayList<PhotoViewData> images, Context mContext, int type,
			PhotoCallback call) {
		this.images = images;
		this.mContext = mContext;
		mType = type;
		callback = call;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Runs on every adapter construction; trans_no_img is passed for all three image
		// arguments.
		loader.init(ImageUtil.setImageLoaderConfig(mContext,
					R.drawable.trans_no_img, 
					R.drawable.trans_no_img, 
					R.drawable.trans_no_img));
	}

	/**
	 * Removes the page view that instantiateItem returned as the key object.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// The adapter keeps the caller's list reference, so the count follows that same list.
		return images.size();
	}

	@Override
	public Object instantiateItem(View view, int position) {
		PhotoView photoView = new PhotoView(mContext);
		// Items whose ID is the literal "FileType" load their content directly through the loader;
		// all others go through ImageUtil helpers chosen by mType.
		if (images.get(position).getImgID().equals("FileType")) {
			
			loader.displayImage(images.get(position).getImgContent(),
					photoView,
					ImageUtil.setOtherDisplayOption(
					R.drawable.trans_no_img, 
					R.drawable.trans_no_img, 
					R.drawable.trans_no_img),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The view is hidden and centered inside while loading; completion
							// shows it again and switches it to FIT_CENTER before telling the
							// activity.
							super.onLoadingStarted(imageUri, view);
							((ImageView) view).setVisibility(View.GONE);
							((ImageView) view)
									.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							callback.LoadingStart((ImageView) view);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							((ImageView) view).setVisibility(View.VISIBLE);
							callback.LoadingFailed((ImageView) view);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((ImageView) view).setVisibility(View.VISIBLE);
							((PhotoView) view)
									.setScaleType(ImageView.ScaleType.FIT_CENTER);
							callback.LoadingComplete((ImageView) view,
									loadedImage);
						}
					});

		} else {
			// Profile mode reads the first item, not the item at position, for both the URL and
			// the ID passed with "_p" appended.
			if (mType == PhotoViewActivity.Photo_Type_Profile) {
				// Final so the completion listener can pass the same URL on to
				// setProfileImageDetail.
				final String pureUrl = StringUtil.setPureUrl(mContext, images
						.get(0).getImgID());

				ImageUtil.setImage_Profile_listener(mContext, pureUrl,
						photoView, images.get(0).getImgID() + "_p",
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(View view) {
								((ImageView) view).setVisibility(View.GONE);
								callback.LoadingStart((ImageView) view);
							}

							// On failure the view is made visible with the placeholder at CENTER
							// scale, then the activity is told so it can hide its progress bar.
							@Override
							public void onLoadingFailed(View view) {
								((ImageView) view).setVisibility(View.VISIBLE);
								((ImageView) view)
										.setImageResource(R.drawable.trans_no_img);
								((ImageView) view)
										.setScaleType(ImageView.ScaleType.CENTER);
								callback.LoadingFailed((ImageView) view);
							}

							@Override
							public void onLoadingComplete(View view,
									Bitmap loadedImage) {
								((ImageView) view).setVisibility(View.VISIBLE);
								((ImageView) view).setImageBitmap(loadedImage);
								// After showing the bitmap, hands it on with the same URL and "_p"
								// ID to setProfileImageDetail.
								ImageUtil.setProfileImageDetail(
										mContext,
										pureUrl,
										((ImageView) view),
										images.get(0).getImgID()
												+ "_p",
										loadedImage);
								callback.LoadingComplete((ImageView) view,
										loadedImage);
							}
						});

				Log.e("test",
						images.get(0).getImgID() + "_p");
			}else if(mType == PhotoViewActivity.Photo_Type_Chat_Attach_Https){
				// No listener is passed here, so this path never calls the callback and the
				// progress bar keeps its current state.
				ImageUtil.setHttpsImage(mContext, images.get(position).getImgContent(), photoView, images.get(position).getImgID());
				
			} else {
				// Default path: like the profile path but indexed by position, and on failure it
				// shows the placeholder without changing the scale type.
				ImageUtil.setImage_contain_addlistener(
					mContext,
					images.get(position).getImgContent(),
					photoView, 
					images.get(position).getImgID(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(View view) {
							((ImageView) view).setVisibility(View.GONE);

							callback.LoadingStart((ImageView) view);
						}

						@Override
						public void onLoadingFailed(View view) {
							((ImageView) view).setVisibility(View.VISIBLE);
							((ImageView) view)
									.setImageResource(R.drawable.trans_no_img);

							callback.LoadingFailed((ImageView) view);
						}

						@Override
						public void onLoadingComplete(View view,
								Bitmap loadedImage) {
							((ImageView) view).setVisibility(View.VISIBLE);
							((ImageView) view).setImageBitmap(loadedImage);

							callback.LoadingComplete((ImageView) view,
									loadedImage);
						}
					});
				
			}
		}
		// The registered listener's onClick is empty; the page is added as the pager's first
		// child.
		photoView.setOnClickListener(this);
		((ViewPager) view).addView(photoView, 0);
		// The returned view is the key object that isViewFromObject and destroyItem work with.
		return photoView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the very view that instantiateItem returned.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Implemented by the host to follow image loading; each method receives the page's image view.
	 */
	public interface PhotoCallback {
		public void LoadingStart(View view);

		public void LoadingFailed(View view);

		public void LoadingComplete(View view, Bitmap loadBitmap);
	}
}
