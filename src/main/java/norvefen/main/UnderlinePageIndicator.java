/*
 * The ViewPager drives this view. setViewPager registers it as the pager's listener.
 * onPageScrolled stores the page and offset and redraws. onPageSelected resets the offset and
 * calls PageChange. A selection made before setOnPageChange opens nothing, and the view's context
 * must be a SherlockFragmentActivity.
 */
package norvefen.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * A bar under the tab pager whose coloured underline, one page wide, follows the scroll (with fades, only
 * while it scrolls). A page
 * the user settles on opens that tab's screen through PageChange (0 chat rooms, 1 talk box) and
 * rebuilds the action items.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mFades = true;
	private ViewPager mViewPager;
	private PageChange mPageChange;
	private int mCurrentPage;
	private float mPositionOffset;

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF33B5E5);
	}

	public void setFades(boolean fades) {
		mFades = fades;
		invalidate();
	}

	public void setSelectedColor(int selectedColor) {
		mPaint.setColor(selectedColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		int count = mViewPager.getAdapter().getCount();
		// A fading underline shows only while the pages move.
		if (count == 0 || (mFades && mPositionOffset == 0))
			return;
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		// Example: a width of 720, no padding and 2 pages give pageWidth 360. Halfway from page 0
		// (offset 0.5), the bar spans 180 to 540.
		float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This replaces any listener already set on the pager.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public int getCurrentItem() {
		// getCurrentItem and setCurrentItem need setViewPager to have run first, because
		// mViewPager is null until then.
		return mViewPager.getCurrentItem();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChange(PageChange pageChange) {
		mPageChange = pageChange;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		// Resetting the offset to 0 hides a fading underline on the next draw.
		mPositionOffset = 0;
		invalidate();
		if (mPageChange != null) {
			if (position == 0)
				mPageChange.roomListView();
			else
				mPageChange.talkboxListView(false);
		}
		((SherlockFragmentActivity) getContext()).supportInvalidateOptionsMenu();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
