package norvefen.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open to its wrap_content height, or shut to 0 and then GONE. The three-argument
 * forms take the duration and a backdrop view that is shown with the panel and hidden after it
 * closes.
 */
public class ExpandAndCollapseAnimation extends Animation {
	private static final int DURATION = 300;

	private final View mView;
	private final int mFrom;
	private final int mTo;

	private ExpandAndCollapseAnimation(View view, int from, int to) {
		mView = view;
		mFrom = from;
		mTo = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().height = (int) (mFrom + (mTo - mFrom) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	public static void expand(View v) {
		expand(v, DURATION, null);
	}

	public static void collapse(View v) {
		collapse(v, DURATION, null);
	}

	public static void expand(final View v, int duration, View background) {
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int target = v.getMeasuredHeight();
		if (background != null)
			background.setVisibility(View.VISIBLE);
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new ExpandAndCollapseAnimation(v, 0, target);
		a.setDuration(duration);
		a.setAnimationListener(new End(v, background, true));
		v.clearAnimation();
		v.startAnimation(a);
	}

	public static void collapse(final View v, int duration, View background) {
		Animation a = new ExpandAndCollapseAnimation(v, v.getMeasuredHeight(), 0);
		a.setDuration(duration);
		a.setAnimationListener(new End(v, background, false));
		v.clearAnimation();
		v.startAnimation(a);
	}

	/** Leaves the view at wrap_content when open, or GONE with its backdrop when shut. */
	private static class End implements AnimationListener {
		private final View mView, mBackground;
		private final boolean mOpen;

		End(View view, View background, boolean open) {
			mView = view;
			mBackground = background;
			mOpen = open;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mOpen) {
				mView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mView.requestLayout();
			} else {
				mView.setVisibility(View.GONE);
				mView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				if (mBackground != null)
					mBackground.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
