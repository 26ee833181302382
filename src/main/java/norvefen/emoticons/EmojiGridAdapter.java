/*
 * Builds one grid page of emoticon cells from a list of EmojiData. MODE fixes both the cell size
 * and what a tap reports, and every tap goes to the single KeyClickListener as a mode code plus
 * text.
 */
package norvefen.emoticons;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * One page of the emoticon panel. A basic cell shows the drawable its file name names
 * (emo_1n01a.png, emo_delete.png, emo_blank.png); a tap inserts the emoticon's [code], deletes
 * one character, or does nothing for a blank. A sticker cell shows the unpacked file and reports
 * its path.
 */
public class EmojiGridAdapter extends BaseAdapter {
	public interface KeyClickListener {
		public void keyClickedIndex(int type, EmojiData emojiData, String index, int mode);
	}

	private Context mContext;
	private ArrayList<EmojiData> mPaths;
	private KeyClickListener mListener;
	/**
	 * BASIC, or any other value for stickers.
	 */
	private int MODE;

	public EmojiGridAdapter(Context context, ArrayList<EmojiData> paths, int pageNumber, KeyClickListener listener, int MODE) {
		mContext = context;
		mPaths = paths;
		mListener = listener;
		this.MODE = MODE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, so only new cells get their size set.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// 40 dp for basic cells and 72 dp for sticker cells, converted to pixels.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MODE == EmojiShowEmoticons.BASIC ? 40 : 72,
					mContext.getResources().getDisplayMetrics());
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		final EmojiData data = mPaths.get(position);
		final String name = data.get_Filename();
		if (MODE == EmojiShowEmoticons.BASIC) {
			// The extension is cut off, so emo_blank.png looks up the drawable emo_blank.
			String resName = name.substring(0, name.lastIndexOf('.'));
			image.setImageResource(mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName()));
		} else {
			image.setImageURI(Uri.fromFile(new File(data.get_Path())));
		}
		// The click listener is set on every bind, so a recycled cell reports its current data.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MODE == EmojiShowEmoticons.BASIC) {
					// The last argument is 1 for delete, 2 for text to insert, and 0 for a sticker
					// path; substring(4) drops the "emo_" prefix.
					if (name.equals("emo_delete.png"))
						mListener.keyClickedIndex(MODE, data, null, 1);
					else if (!name.equals("emo_blank.png"))
						// emo_1n01a.png -> [1n01a]
						mListener.keyClickedIndex(MODE, data, "[" + name.substring(4, name.lastIndexOf('.')) + "]", 2);
				} else {
					mListener.keyClickedIndex(MODE, data, data.get_Path(), 0);
				}
			}
		});
		return image;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public EmojiData getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
