package norvefen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that tells its listener when the back key closes the keyboard while it has focus.
 */
public class BackPressEditText extends EditText {

	public interface OnBackPressListener {
		void onBackPress();
	}

	private OnBackPressListener mListener;

	public BackPressEditText(Context context) {
		super(context);
	}

	public BackPressEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackPressEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBackPressListener(OnBackPressListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& mListener != null) {
			mListener.onBackPress();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
