package norvefen.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the talk feed's content: shows at most maxLines lines (5 unless the layout sets
 * android:maxLines) and ends a longer text with an ellipsis.
 */
public class EllipsizingTextView extends TextView {

	private static final int DEFAULT_MAX_LINES = 5;

	public EllipsizingTextView(Context context) {
		this(context, null);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getMaxLines() <= 0 || getMaxLines() == Integer.MAX_VALUE)
			setMaxLines(DEFAULT_MAX_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
