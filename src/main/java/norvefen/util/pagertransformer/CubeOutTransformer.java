package norvefen.util.pagertransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages like the outside of a cube: each page rotates about its edge shared with the
 * neighbour, 90 degrees per page of scroll.
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		view.setPivotX(position < 0f ? view.getWidth() : 0f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationY(90f * position);
	}
}
