/*
 * Drawing and touch share one rule: the view's height is split into equal bands, one per section.
 * Draw places label i in band i, and sectionAt maps a y value back to its band. The bar is 20 dp
 * wide, and a touch that starts outside it goes to normal list scrolling for the whole gesture.
 */
package norvefen.fellow.invite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar on its right edge. With fast scrolling enabled it draws the adapter's
 * sections (SectionIndexer) one above the other, and a touch on the bar jumps to the first row of
 * the section under the finger.
 */
public class IndexableListView extends ListView {
	private boolean mIndexEnabled = false;
	/**
	 * Set on ACTION_DOWN and cleared on UP or CANCEL, so each gesture goes either to the bar or to
	 * the list, never to both.
	 */
	private boolean mIndexing = false;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	private Object[] sections() {
		ListAdapter adapter = getAdapter();
		if (!mIndexEnabled || !(adapter instanceof SectionIndexer)) {
			return null;
		}
		return ((SectionIndexer) adapter).getSections();
	}

	private float barWidth() {
		return 20 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = sections();
		if (sections == null || sections.length == 0) {
			return;
		}
		// Example: a height of 600 with 10 sections gives bands of 60 px. Label i gets its
		// baseline at 60*(i+1)-12, a fifth of a band above the band's bottom.
		float step = (float) getHeight() / sections.length;
		mPaint.setColor(Color.parseColor("#92b0bf"));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(Math.min(step, barWidth()) * 0.8f);
		float x = getWidth() - barWidth() / 2;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), x, step * (i + 1) - step * 0.2f, mPaint);
		}
	}

	/** The section at height y, or -1 without sections. */
	int sectionAt(float y) {
		Object[] sections = sections();
		if (sections == null || sections.length == 0) {
			return -1;
		}
		// Example: height 600, 10 sections and y 125 give 125*10/600 = 2. A y above the top or
		// past the bottom is clamped to 0 or 9, and Math.max avoids dividing by a zero height
		// before layout.
		int section = (int) (y * sections.length / Math.max(getHeight(), 1));
		return Math.max(0, Math.min(sections.length - 1, section));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mIndexing = sections() != null && ev.getX() >= getWidth() - barWidth();
		}
		if (!mIndexing) {
			return super.onTouchEvent(ev);
		}
		int section = sectionAt(ev.getY());
		if (section >= 0) {
			setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIndexing = false;
		}
		return true;
	}
}
