/*
 * Provides ListView helpers: a scroll-to-top bar that shows after an upward swipe and hides after
 * a downward one, dp/px conversion, total content height measurement, and position-based smooth
 * scrolling. ScrollerRunnable scrolls in steps. start picks a direction and a per-step duration,
 * then posts itself. Each run scrolls by one row's offset and re-posts until the target position
 * is reached. The gesture state in ListViewScrollEvent lives in one-element arrays captured by its
 * listeners, so each call gets its own state.
 */
package norvefen.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.norvefen.nffice.R;

public class ListViewUtil {

	public boolean firstDragFlag = true;
	public boolean motionFlag = false;
	public float startYPosition, endYPosition = 0;



	/**
	 * 
	 * 
	 * <pre>
	 * DESC    : ListView 스크롤 이벤트 호출 시에만 스크롤 최상단으로 올라가는 UI 영역 표시.
	 * </pre>
	 * @Method Name : ListViewScrollEvent
	 * @param listview
	 */
	public static void ListViewScrollEvent(final ListView listview)
	{
		// One-element arrays let the anonymous listeners below change shared state, because
		// captured locals must be final.
		final boolean[] firstDragFlag = {true};
		final boolean[] dragFlag = new boolean[1];
		final boolean[] motionFlag = new boolean[1];
		final float[] startYPosition = {0};
		final float[] endYPosition = {0};

		LayoutInflater layoutInflater = (LayoutInflater) listview.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The bar is added as the first child of the list's parent and raised to the front, so the
		// parent must be a ViewGroup; the bar starts hidden.
		View xmlView = layoutInflater.inflate(R.layout.l_top, null);
		final LinearLayout ll_top = (LinearLayout) xmlView.findViewById(R.id.ll_top);
		((ViewGroup) listview.getParent()).addView(xmlView,0);
		((ViewGroup) listview.getParent()).bringChildToFront(xmlView);
		ll_top.setVisibility(View.INVISIBLE);

		ll_top.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// On an empty list nothing happens and the bar stays visible.
				if(listview.getCount() != 0){
					listview.smoothScrollToPosition(0);
					ll_top.setVisibility(View.INVISIBLE);
				}
			}
		});

		listview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					dragFlag[0] = true;//드래그 시작
					// Only the first MOVE of a gesture records the start Y; the flag is set again
					// only on UP.
					if(firstDragFlag[0])//첫 이동 시 시작 위치 기록
					{
						startYPosition[0] = event.getY(); //new position 
						firstDragFlag[0] = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					endYPosition[0] = event.getY();//end position
					firstDragFlag[0] = true;

					if(dragFlag[0])
					{
						// An upward finger travel of more than 10 px, such as 300 to 280, shows
						// the bar sliding in from one own-height below; 10 px or less changes
						// nothing.
						if(startYPosition[0] > endYPosition[0] && (startYPosition[0]-endYPosition[0]) > 10)
						{
							if(ll_top.getVisibility() != View.VISIBLE)
							{
								ll_top.setVisibility(View.VISIBLE);
								Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
								ani.setDuration(100);
								ll_top.setAnimation(ani);
							}
						}else if(startYPosition[0] < endYPosition[0] && (endYPosition[0]-startYPosition[0]) > 10)
						{
							// A downward travel of more than 10 px hides the bar, with a slide
							// down by its own height.
							if(ll_top.getVisibility() != View.INVISIBLE)
							{

								ll_top.setVisibility(View.INVISIBLE);
								Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
								ani.setDuration(100);
								ll_top.setAnimation(ani);
							}
						}
					}
					// Positions and the drag flag reset after every UP.
					startYPosition[0] = 0;
					endYPosition[0] = 0;
					dragFlag[0] = false;
					motionFlag[0] = false;
					break;
				}
				// Returning false leaves the event unconsumed, so the ListView still scrolls
				// normally.
				return false;
			}
		});
	}


	/**
	 * 
	 * 
	 * <pre>
	 * DESC    : dp -> px 로 변환
	 * </pre>
	 * @Method Name : dpToPx
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dpToPx(Context context ,int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Scales by the physical horizontal dpi: xdpi 320 over DENSITY_DEFAULT 160 gives a factor
		// of 2, so 10 dp becomes 20 px.
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
		return px;
	}

	/**
	 * 
	 * 
	 * <pre>
	 * DESC    : px -> dp 로 변환
	 * </pre>
	 * @Method Name : pxToDp
	 * @param context
	 * @param px
	 * @return
	 */
	public static int pxToDp(Context context, int px) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Uses the same factor as dpToPx in reverse; 45 px at factor 2 is 22.5, which rounds to
		// 23.
		int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}


	/**
	 * 
	 * 
	 * <pre>
	 * DESC    : ListView 의 사이즈를 반환
	 * </pre>
	 * @Method Name : getListViewSize
	 * @param myListView
	 * @return
	 */
	public static int getListViewSize(ListView myListView) {  
		ListAdapter myListAdapter = myListView.getAdapter();  
		//set listAdapter in loop for getting final size  
		int totalHeight = 0;  
		// Items are measured with the list's current width as the limit, so a list that has not
		// been laid out yet gives a limit of 0.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(myListView.getWidth(), View.MeasureSpec.AT_MOST);  
		for (int size = 0; size < myListAdapter.getCount(); size++) {  
			// Passing null as convertView asks the adapter for a fresh view for each item.
			View listItem = myListAdapter.getView(size, null, myListView);  
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);  
			totalHeight += listItem.getMeasuredHeight();  
		}  
		ViewGroup.LayoutParams params = myListView.getLayoutParams();  
		myListView.getHeight();
		// Dividers sit between items, so n items add n-1 divider heights; 3 items of 50 px with 2
		// px dividers give 154. The result is also written into the layout params, but no layout
		// is requested here.
		params.height = totalHeight + (myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));  
		return params.height;  
	}    


	public static void smoothScrollToPositionCompat(
			final ListView listView, final int position) {

		final int firstPosition = listView.getFirstVisiblePosition();
		final int lastPosition = listView.getLastVisiblePosition();

		if (position < firstPosition) {
			listView.smoothScrollToPosition(position);
		} else {
			// For targets at or after the first visible row, the target is pushed ahead by the
			// visible span minus 2; target 10 with rows 0..5 visible scrolls toward 13.
			listView.smoothScrollToPosition(position + lastPosition - firstPosition - 2);
		}
	}



	public static class ScrollerRunnable implements Runnable {
		private static final int MOVE_DOWN_POS = 1;
		private static final int MOVE_UP_POS = 2;
		private static final int SCROLL_DURATION = 1000; // In milliseconds
		private int mMode;
		private int mScrollDuration;
		private int mTargetPos;
		/**
		 * start sets this to -1 so that the first run does not match a previous position.
		 */
		private int mLastSeenPos;
		/**
		 * Extra pixels scrolled past the edge row: the scaled fading-edge length.
		 */
		private final int mExtraScroll;
		private ListView mList;
		boolean isInterrupt;


		public ScrollerRunnable(final ListView listView) {
			this.mList = listView;
			mExtraScroll = ViewConfiguration.get(
					this.mList.getContext()).getScaledFadingEdgeLength();
		}

		/**
		 * Start the scroller moving towards the target position
		 * @param targetPos   the position towards which the scroll will be performed
		 */
		public void start(final int targetPos) {
			// Clearing any pending post first keeps a single step chain per runnable.
			stop();

			final int firstPos = mList.getFirstVisiblePosition();
			final int lastPos = mList.getChildCount() + firstPos - 1;
			int viewTravelCount;

			// A target at or above the first visible row scrolls up; first 10 and target 4 give 7
			// rows. A target strictly inside the visible range returns without scrolling.
			if (targetPos <= firstPos) {
				viewTravelCount = firstPos - targetPos + 1;
				mMode = MOVE_UP_POS;
			} else if (targetPos >= lastPos) {
				viewTravelCount = targetPos - lastPos + 1;
				mMode = MOVE_DOWN_POS;
			} else {
				// already visible
				return;
			}

			if (viewTravelCount > 0) {
				// Splits the 1000 ms across rows; 7 rows give 142 ms per step.
				mScrollDuration = SCROLL_DURATION / viewTravelCount;
			} else {
				mScrollDuration = SCROLL_DURATION;
			}

			mTargetPos = targetPos;
			mLastSeenPos = -1;

			mList.post(this);//this method invoke run() in this class
		}

		/**
		 * Cancel runnable scrolling
		 */
		void stop() {
			mList.removeCallbacks(this);
		}

		public void run() {
			final int listHeight = mList.getHeight();
			final int firstPos = mList.getFirstVisiblePosition();

			switch (mMode) {
			case MOVE_DOWN_POS: {
				final int lastViewIndex = mList.getChildCount() - 1;
				final int lastPos = firstPos + lastViewIndex;

				// An empty list ends the chain.
				if (lastViewIndex < 0) {
					return;
				}

				// No new row has come into view since the last step, so it re-posts and waits
				// instead of adding more scroll.
				if (lastPos == mLastSeenPos) {
					// No new views, let things keep going.
					mList.post(this);
					return;
				}

				final View lastView = mList.getChildAt(lastViewIndex);
				final int lastViewHeight = lastView.getHeight();
				final int lastViewTop = lastView.getTop();
				// A 100 px row with its top at 950 in a 1000 px list shows 50 px; with a 20 px
				// fading edge the list scrolls by 70. Bottom padding replaces the fading edge at
				// the final item.
				final int lastViewPixelsShowing = listHeight - lastViewTop;
				final int extraScroll = lastPos < mList.getCount() - 1 ?
						mExtraScroll : mList.getPaddingBottom();

				mList.smoothScrollBy(lastViewHeight - lastViewPixelsShowing + extraScroll,
						mScrollDuration);

				mLastSeenPos = lastPos;
				// Keeps stepping until the last visible position reaches the target.
				if (lastPos < mTargetPos) {
					mList.post(this);
				}
				break;
			}

			case MOVE_UP_POS: {
				if (firstPos == mLastSeenPos) {
					// No new views, let things keep going.
					mList.post(this);
					return;
				}
				
				final View firstView = mList.getChildAt(0);
				// No child at index 0 ends the chain.
				if (firstView == null) {
					// Oh no, something bad happened, stop here
					break;  
				}
				
				final int firstViewTop = firstView.getTop();
				final int extraScroll = firstPos > 0 ?
						mExtraScroll : mList.getPaddingTop();

				// The top is zero or negative when the row is partly hidden, so this scrolls up to
				// reveal the row plus the fading edge, or plus the top padding at position 0.
				mList.smoothScrollBy(firstViewTop - extraScroll, mScrollDuration);
				mLastSeenPos = firstPos;

				// Stops once the first visible position is at or above the target.
				if (firstPos > mTargetPos) {
					mList.post(this);
				}
				break;
			}
			}
		}



	}
}
