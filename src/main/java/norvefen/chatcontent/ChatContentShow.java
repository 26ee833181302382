/*
 * Shows the chat attachment menu as a popup window sized to match the soft keyboard, with a
 * ViewPager of content items inside it. enablePopUpView must run before the other methods. It
 * builds the item list and pager, hooks a dismiss listener that hides the cover layout, applies
 * the height from SessionData, and starts watching the parent layout. That watcher keeps
 * isKeyBoardVisible and the static keyboardHeight current. The click handlers read both values to
 * decide whether to show the popup and whether the cover layout takes the keyboard's space.
 */
package norvefen.chatcontent;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import norvefen.data.SessionData;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class ChatContentShow extends ChatContentPopupWindow
{
	/**
	 * Static, so the last applied height is shared by every instance. It stays 0 until a height
	 * above 100 pixels is applied.
	 */
	public static int keyboardHeight;

	private Context mContext;
	private EditText mEdit;
	private ImageButton bt_add;
	private LinearLayout ll_parentLayout;
	private LinearLayout ll_ChatAddCover;

	private boolean isKeyBoardVisible = false;
	/**
	 * Last measured gap below the visible frame. It is compared with the next measurement to
	 * detect the keyboard closing.
	 */
	private int previousHeightDiffrence = 0;
	private final View popUpView;
	private ChatContentPagerAdapter mChatContentPagerAdapter;

	private ChatContentGridAdapter.ContentClickListener mListener;
	private final LayoutInflater inflater;
	private InputMethodManager imm;
	private ViewPager pager;
	private SessionData mSession;

	public ChatContentShow(Context _context, ChatContentGridAdapter.ContentClickListener _listener, View _llchat, View _llParent, View mEdit, View bt_add)
	{
		super(_context);

		mContext = _context;
		mListener = _listener;
		ll_parentLayout = (LinearLayout) _llParent;
		this.mEdit = (EditText) mEdit;
		this.bt_add = (ImageButton) bt_add;
		ll_ChatAddCover = (LinearLayout) _llchat;

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popUpView = (ViewGroup) inflater.inflate(R.layout.chatcontent_popup, null);
		setContentView(popUpView);

		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		pager = (ViewPager) popUpView.findViewById(R.id.chatcontent_pager);

		mSession = new SessionData(mContext);
	}

	public void enablePopUpView()
	{
		preShow();

		String title = "";
		ArrayList<ContentsData> paths = new ArrayList<ContentsData>();

		// Builds eight items with IDs 0 to 7. Indexes 3 to 7 match no case, so each keeps the
		// title set at index 2.
		for (int i = 0; i < 8; i++)
		{
			switch (i) {
			case 0:
				title = "사진";
				break;
			case 1:
				title = "카메라";
				break;
			case 2:
				title = "파일";
			default:
				break;
			}
			ContentsData data = new ContentsData();
			data.setContent(i, title);
			Log.e("test", "title = " + title);
			paths.add(data);
		}

		pager.setOffscreenPageLimit(3);
		mChatContentPagerAdapter = new ChatContentPagerAdapter(mContext, paths, mListener);
		pager.setAdapter(mChatContentPagerAdapter);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				ll_ChatAddCover.setVisibility(View.GONE);
			}
		});

		float popUpheight = mSession.getKeyBoardHeight();

		// A value of 100 or less is ignored by changeKeyboardHeight, which leaves keyboardHeight
		// at its previous value.
		changeKeyboardHeight((int) popUpheight);
		popUpView.invalidate();
		checkKeyboardHeight(ll_parentLayout);
	}

	public void checkKeyboardHeight(final View parentLayout)
	{
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = parentLayout.getRootView().getHeight();

				// The gap between the root view's height and the visible frame's bottom is taken
				// as the keyboard height. A root of 1920 and a frame bottom of 1100 give 820.
				int heightDifference = screenHeight - r.bottom;
				// A drop of more than 50 pixels since the last layout dismisses the popup, for
				// example 820 to 0 when the keyboard closes.
				if (previousHeightDiffrence - heightDifference > 50)
				{
					popupWindow.dismiss();
				}

				previousHeightDiffrence = heightDifference;
				// Gaps of 100 pixels or less count as no keyboard and leave keyboardHeight
				// unchanged.
				if (heightDifference > 100)
				{
					isKeyBoardVisible = true;
					changeKeyboardHeight(heightDifference);

				}
				else
				{
					isKeyBoardVisible = false;
				}

			}
		});

	}

	private void changeKeyboardHeight(int height)
	{
		if (height > 100)
		{
			keyboardHeight = height;
			// The cover layout gets the keyboard's height, so when visible it reserves the same
			// space the popup is sized to.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			ll_ChatAddCover.setLayoutParams(params);
		}
	}

	public void cilckEditText()
	{
		if (popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public void cilckListView()
	{
		mEdit.requestFocus();
		mEdit.setFocusable(true);
		if (popupWindow.isShowing())
			popupWindow.dismiss();

		// Hides the soft keyboard after dismissing the popup, so neither stays open.
		imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	}

	public boolean ChatContent_ViewState()
	{
		boolean ans = false;

		if (popupWindow.isShowing())
		{
			ans = true;
		}
		return ans;
	}

	public boolean Chat_keyboard()
	{
		return isKeyBoardVisible;
	}

	public boolean Chat_CilckState()
	{
		boolean ans = false;

		// True only when the keyboard is up and the popup is showing at the same time.
		if (Chat_keyboard() && ChatContent_ViewState())
		{
			ans = true;
		}

		return ans;
	}

	public void cilckChatContentButton(boolean isContentView)
	{
		if (!popupWindow.isShowing())
		{
			// Uses the last applied keyboard height, which is still 0 if no height above 100 has
			// been applied.
			popupWindow.setHeight(keyboardHeight);
			// The cover is made visible only when the keyboard is hidden and isContentView is
			// false. The dismiss listener set in enablePopUpView hides it again.
			if (isKeyBoardVisible)
			{
				ll_ChatAddCover.setVisibility(View.GONE);
			}
			else
			{
				if (isContentView)
				{
					ll_ChatAddCover.setVisibility(View.GONE);
				}
				else
				{
					ll_ChatAddCover.setVisibility(View.VISIBLE);
				}
			}
			popupWindow.showAtLocation(ll_parentLayout, Gravity.BOTTOM, 0, 0);
		}
		else
		{
			popupWindow.dismiss();
		}
	}
}
