package norvefen.talk.talkpager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the talk row's image ViewPager (its first child). The pager is narrower than this frame
 * and does not clip its children, so the neighbouring images show at the sides; touches on those
 * sides are passed to the pager as if they were on it.
 */
public class TalkPagerContainer extends FrameLayout {

	private ViewPager mPager;
	private Point mCenter = new Point();
	private Point mInitialTouch = new Point();

	public TalkPagerContainer(Context context) {
		super(context);
		init();
	}

	public TalkPagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 옆 페이지가 보이려면 잘라내지 않아야 함
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPager = (ViewPager) getChildAt(0);
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCenter.x = w / 2;
		mCenter.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 가장자리의 터치를 pager 중앙 기준으로 옮겨 전달
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialTouch.x = (int) ev.getX();
			mInitialTouch.y = (int) ev.getY();
		default:
			ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
			break;
		}
		return mPager.dispatchTouchEvent(ev);
	}
}
