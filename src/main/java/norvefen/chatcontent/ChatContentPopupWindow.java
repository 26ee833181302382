package norvefen.chatcontent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the chat content panel: a full-width PopupWindow that does not take focus, so the soft
 * keyboard stays up while it shows in the keyboard's place. Subclasses size and show it.
 */
public class ChatContentPopupWindow {
	protected PopupWindow popupWindow;
	private View mContentView;

	public ChatContentPopupWindow(Context context) {
		popupWindow = new PopupWindow(context);
	}

	public void setContentView(View view) {
		mContentView = view;
		popupWindow.setContentView(view);
	}

	/** Readies the window before its first show. */
	protected void preShow() {
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(mContentView);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
