package norvefen.main;

import android.support.v4.view.ViewPager;

/**
 * A tab indicator bound to the main ViewPager; it reports page changes to a PageChange.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager view);

	public int getCurrentItem();

	public void setCurrentItem(int item);

	public void setOnPageChange(PageChange pageChange);
}
