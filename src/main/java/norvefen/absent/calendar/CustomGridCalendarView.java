/*
 * Makes a GridView report a height that fits all of its rows. getTotalContentHeight builds and
 * measures the first cell of each seven-cell row through the adapter and adds the spacing between
 * rows. onMeasure caches that sum in mContentHeight and uses it whenever it exceeds the normal
 * measured height. setAdapter and the data observer reset the cache to zero, so the next onMeasure
 * recomputes it.
 */
package norvefen.absent.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 내용 전체 높이만큼 늘어나는 커스텀 GridView
 */
public class CustomGridCalendarView extends GridView {
	private final boolean isDynamicHeight = true;
	/**
	 * Zero means "not computed yet": onMeasure fills it, and adapter or data changes clear it.
	 */
	private int mContentHeight = 0; // 차지하는 높이
	private Context context;
	
	public CustomGridCalendarView(Context context) {
		super(context);
		this.context = context;
	}

	public CustomGridCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomGridCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
     * 그리드 뷰의 전체 콘텐츠 높이를 반환
     * @return 콘텐츠 높이
     */
	public int getTotalContentHeight() {
		int itemWidth = 0;
		// Rows are counted as seven cells here, whatever column count the grid itself was given.
		int itemCount = 7;
		int columnsPerRow = itemCount;
		int rowsPerTable;           
		int totalItemsPerTable;
		int dpHeight = 0;
		int totalHeight = 0;
		int dividerHeight = 2;
		
		ListAdapter mAdapter = getAdapter();
		if(mAdapter != null) {             
			totalItemsPerTable = mAdapter.getCount();
			// Ceiling division into rows, e.g. 31 items gives 31 / 7 = 4 full rows plus 1 for the
			// remainder of 3, so 5 rows and 4 * 2 = 8 pixels of spacing.
			rowsPerTable = (totalItemsPerTable / itemCount);
			rowsPerTable += ((totalItemsPerTable % itemCount != 0) ? 1 : 0);
			
			// An empty adapter yields 0, which onMeasure treats as uncached, so it is recomputed
			// on every measure pass.
			if(rowsPerTable < 1) {
				return 0;
			}
			
            int x = 0;          
                
            // index advances by a full row while x counts rows, so only the first cell of each row
            // is built and its height stands for the whole row.
            for(int index = 0; x < rowsPerTable; index += columnsPerRow) {
            	// Passing null as the recycled view makes the adapter create a fresh view for each
            	// measurement.
            	View item = mAdapter.getView(index, null, this);
            	item.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, 0));
            	// UNSPECIFIED in both directions lets the cell report its natural height with no
            	// bound from the grid.
            	item.measure(View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
            			View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                totalHeight += item.getMeasuredHeight();
               	x += 1;
            }

            // include the spacing between rows
            totalHeight += (rowsPerTable -1) * dividerHeight;
		}
		
		return totalHeight + dpHeight;
	}
	
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Clearing the cache on a data change makes the next onMeasure rebuild the row heights
			// from the new items.
			mContentHeight = 0;
			super.onChanged();
		}
	};
	 
	@Override
	public void setAdapter(ListAdapter adapter) {
		// A new adapter may have a different item count, so the cached height is dropped before it
		// is attached.
		mContentHeight = 0;        
		ListAdapter oldAdapter = getAdapter();
		if(oldAdapter != null) {
			try {
				oldAdapter.unregisterDataSetObserver(mDataObserver);
			} catch (Exception e ) {
				
			}
		}
		if(adapter != null) {        	
			try {
				adapter.registerDataSetObserver(mDataObserver);
			} catch (Exception e ) {
				
			}         
		}
		
		super.setAdapter(adapter);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mContentHeight == 0)
        	mContentHeight = getTotalContentHeight();

        // let the grid take as much height as it needs
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(0xFFFFFF, MeasureSpec.AT_MOST);
        
        // The height spec passed here is a large AT_MOST bound rather than the parent's, so the
        // grid is not cut down to its parent's limit.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (isDynamicHeight) {
            // use contentHeight, if it's larger than the measured height
            height = mContentHeight > height ? mContentHeight : height;

            // update this view's height params 
            ViewGroup.LayoutParams rlParams = this.getLayoutParams();
            // Requires the view to already have layout params, as it does once added to a parent;
            // storing the height there keeps later layouts at this size.
            rlParams.height = height;
            
            this.setLayoutParams(rlParams);
        }

        setMeasuredDimension(width, height);
	}
}
