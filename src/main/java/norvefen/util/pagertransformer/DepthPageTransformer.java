package norvefen.util.pagertransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Slides the page to the left out as usual, and lets the next page come up from behind: it fades
 * in and grows from 75% to full size while the current one moves away.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) { // 왼쪽 화면 밖
			view.setAlpha(0);
		} else if (position <= 0) { // 왼쪽으로 나가는 페이지: 기본 슬라이드
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) { // 뒤에서 나오는 페이지
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else { // 오른쪽 화면 밖
			view.setAlpha(0);
		}
	}
}
