/*
 * Supplies a ViewPager with one page per entry in the image list. Each page shows a talk photo
 * whose URL is built from the talk ID and that entry. Tapping a page opens PhotoViewActivity with
 * a list describing every image plus the tapped index, so the viewer starts on that picture. Pages
 * are attached to the pager in instantiateItem and detached in destroyItem. The page view itself
 * is the key object, which is why isViewFromObject compares the two directly. Nothing is saved or
 * restored across state changes.
 */
package norvefen.talk.talkpager;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import norvefen.main.PageChange;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;
import norvefen.util.multipleimg.MultipleImageData;
import norvefen.util.photoview.PhotoViewActivity;
import norvefen.util.photoview.PhotoViewData;

import java.util.ArrayList;
import java.util.List;

import net.norvefen.nffice.R;

public class TalkImagePagerAdapter extends PagerAdapter {
	private List<String> images;
	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<MultipleImageData> MultipleImage = new ArrayList<MultipleImageData>();
	private String mTalkID;
	private PageChange mCallback;
	
	public TalkImagePagerAdapter(List<String> images, Context context, String id, PageChange listener) {
		this.images = images;
		this.mContext = context;
		this.mTalkID = id;
		this.mCallback = listener;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// The count is read from the list at call time. The field refers to the caller's list
		// object, so after changing that list the pager must be told through notifyDataSetChanged.
		return images.size();
	}

	@Override
	public Object instantiateItem(View view, final int position) {
		// Inflated without a parent; the view is attached to the pager further down, at index 0.
		View imageLayout = inflater.inflate(R.layout.item_talkbox_pager, null);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.pagerimage);
		

        // The page image uses the URL and ID from the plain StringUtil helpers, while the viewer
        // list below uses the Pure variants; both are built from the same talk ID and list entry.
        String url = StringUtil.setTalkPhotoUrl(mContext, mTalkID, images.get(position).toString());
        String id = StringUtil.setTalkPhotoID(mContext, mTalkID, images.get(position).toString());
        
        // The same talk_box_no_img drawable is passed for both drawable arguments.
        ImageUtil.setImage_contain_listener(mContext, url, imageView, id, R.drawable.talk_box_no_img, R.drawable.talk_box_no_img);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        // Rebuilt for every page instantiated and always covers all images, not only this page's,
        // so the viewer can move across the whole set. With 5 images, each of the 5 pages builds
        // its own 5-entry list.
        final ArrayList<PhotoViewData> Img_List = new ArrayList<PhotoViewData>();
        
        for(int i=0;i<images.size();i++){
        	PhotoViewData photodata = new PhotoViewData();
         	String photoID = StringUtil.setTalkPhotoIDPure(mContext, mTalkID, images.get(i).toString());
         	photodata.setImgID(photoID);
        	photodata.setImgContent(StringUtil.setTalkPhotoUrlPure(mContext, mTalkID, images.get(i).toString()));
        	photodata.setFileName(images.get(i).toString());
        	Img_List.add(photodata);
        }
        
        // The tapped position matches the entry's index in Img_List, because both follow the order
        // of images.
        imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PhotoViewActivity.class);
				intent.putExtra("p_type", 1000);
				intent.putExtra("uri", Img_List);
				intent.putExtra("position", position);
				
				mContext.startActivity(intent);
			}
		});
        
		((ViewPager) view).addView(imageLayout, 0);
		// This returned view is the object the pager later passes to destroyItem and
		// isViewFromObject.
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves nothing, and restoreState ignores what it receives, so pages are
		// rebuilt from the list.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
	public interface ImageClickListener{
		public void imageClickedEvent();
	}
}
