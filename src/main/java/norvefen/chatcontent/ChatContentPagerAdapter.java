/*
 * Splits the content list into pages of up to eight items for a ViewPager, and each page is a
 * four-column grid backed by ChatContentGridAdapter with the shared click listener. Page views are
 * inflated and added to the pager when it asks for them, and removed when it drops them.
 */
package norvefen.chatcontent;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class ChatContentPagerAdapter extends PagerAdapter
{
	private static final int NO_OF_EMOTICONS_PER_PAGE = 8;
	Context mContext;
	ArrayList<ContentsData> mData;
	int mHeight;
	int mWidth;
	int MODE;
	LayoutInflater inflater;

	ChatContentGridAdapter.ContentClickListener mListener;

	public ChatContentPagerAdapter(Context c, ArrayList<ContentsData> emoticons, ChatContentGridAdapter.ContentClickListener _listener)
	{
		mData = emoticons;
		mContext = c;
		mListener = _listener;
	}

	@Override
	public int getCount()
	{
		// Page count rounds up: 8 items give 1 page, 9 give 2, and an empty list gives 0, so no
		// page is built for an empty list.
		return (int) Math.ceil((double) mData.size() / NO_OF_EMOTICONS_PER_PAGE);
	}

	@Override
	public Object instantiateItem(View collection, int position)
	{
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.chatcontent_grid, null);

		Log.e("tset", "titlei" + mData.get(0).getTitle());

		GridView grid = (GridView) layout.findViewById(R.id.chatcontent_grid);
		// Each page's grid gets the whole list together with its page index, and uses the
		// application context for inflating cells.
		ChatContentGridAdapter adapter = new ChatContentGridAdapter(mContext.getApplicationContext(), mData, position, mListener);

		grid.setAdapter(adapter);
		grid.setGravity(Gravity.TOP);
		grid.setNumColumns(4);
		grid.setColumnWidth(80);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		((ViewPager) collection).addView(layout);

		return layout;
	}

	@Override
	public void destroyItem(View collection, int position, Object view)
	{
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself as the page key, so an identity comparison
		// is enough here.
		return view == object;
	}

}
