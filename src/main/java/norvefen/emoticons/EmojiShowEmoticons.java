/*
 * Runs an emoticon picker in a popup window anchored to the bottom of a parent layout and sized to
 * the soft keyboard's height. A global layout listener measures that height, keeps it in a static
 * field and saves it through SessionData. enablePopUpView builds a ViewPager of pages from the
 * chosen set's paths, a row of page-indicator dots and a row of set tab buttons. Tab clicks come
 * back through onClick, which clears those three containers and calls enablePopUpView again. A
 * cover layout is resized to the keyboard height and hidden when the popup closes, and the cilck
 * methods coordinate the popup with the edit field and the keyboard.
 */
package norvefen.emoticons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import norvefen.data.SessionData;
import norvefen.util.HardwareUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

/**
 * @brief On ViewPager, displays emoticons which users can select
 */
public class EmojiShowEmoticons extends EmojiPopupWindow implements View.OnClickListener, EmojiPagerAdapter.PagerUpdateListener{
	/**
	 * Static, so the last measured keyboard height is shared by every instance and used by
	 * cilckEmoticonsButton as the popup height.
	 */
	public static int keyboardHeight;
	/**
	 * Set identifiers passed to EmojiPagerAdapter and add_image; add_image compares them to choose
	 * which tab is drawn as selected.
	 */
	public static int FAVORITE = 4000;
	public static int BASIC = 4001;
	public static int STICON1 = 4002;
	public static int STICON2 = 4003;

	private LinearLayout ll_emoButton_List;
	private final LayoutInflater inflater;
	private final View popUpView;
	private LinearLayout mPageMark;

	private ViewPager pager;
	/**
	 * Paths of the current set's emoticons; null for "sticon2", which also skips building page
	 * dots.
	 */
	ArrayList<EmojiData> mPaths;
	private EmojiPagerAdapter mEomjiPagerAdapter;
	/**
	 * Keyboard gap from the previous layout pass; a drop of more than 50 px from it is read as the
	 * keyboard closing.
	 */
	private int previousHeightDiffrence = 0;
	/**
	 * Kept so checkKeyboardHeight can remove it before adding a new one, otherwise each
	 * enablePopUpView call would stack another listener.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

	// 현재 키보드가 열려있는지 체크.
	private boolean isKeyBoardVisible;
	private int mPrevPosition;
	private LinearLayout ll_parentLayout;
	/**
	 * Layout whose height tracks the keyboard height; cilckEmoticonsButton shows or hides it, and
	 * it is hidden whenever the popup is dismissed.
	 */
	private LinearLayout ll_emoticonsCover;
	private EditText mEdit;
	private Context mContext;
	private EmojiGridAdapter.KeyClickListener mListener;
	private ImageButton bt_emo;
	private int iv_id = 0x7800;
	EmojiPagerAdapter.PagerUpdateListener mPagerUpdateListener;
	private InputMethodManager imm;

	private SessionData mSession;
	/**
	 * Set names in session order; onClick opens a set by its index here (0, 1 or 2), while
	 * add_image builds buttons by name.
	 */
	private ArrayList<String> mEmoticonList;
	private int MODE;

	/**
	 * The View arguments are cast directly, so ll_emo and ll_pa must be LinearLayouts, edit an
	 * EditText and emo an ImageButton, or a ClassCastException follows. The popup content is
	 * inflated here, but the pager, dots and tabs are filled only by enablePopUpView.
	 */
	public EmojiShowEmoticons(Context context, EmojiGridAdapter.KeyClickListener queryTextEdit, View ll_emo, View ll_pa, View edit, View emo) {
		super(context);
		mContext = context;
		mListener = queryTextEdit;
		ll_parentLayout = (LinearLayout)ll_pa;
		ll_emoticonsCover = (LinearLayout)ll_emo;
		mEdit = (EditText)edit;
		bt_emo = (ImageButton)emo;

		mSession = new SessionData(mContext);

		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popUpView = (ViewGroup)inflater.inflate(R.layout.emoticons_popup, null);
		setContentView(popUpView);

		//키보드 내렸다 올리기 세트
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 여기서부턴 뷰페이저
		mPageMark = (LinearLayout) popUpView.findViewById(R.id.ll_page_mark);
		pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
		
		ll_emoButton_List = (LinearLayout)popUpView.findViewById(R.id.ll_emoButton_List);

		mEmoticonList = mSession.getEmoticonsNameList();
	}
	public void add_image(int i){
		// Only "basic" and "sticon1" get a button, with ids 700 and 701 that onClick switches on;
		// any other name in the list adds nothing.
		for(int j=0; j<mEmoticonList.size(); j++){
			if(mEmoticonList.get(j).equals("basic")){
				ImageButton bt_emo = new ImageButton(mContext);
				bt_emo.setId(700);
				bt_emo.setBackgroundResource(R.drawable.small_emo_icon);
				LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				bt_emo.setLayoutParams(lp);
				//ll_emoButton_back	
				LinearLayout ll_emoButton_back = new LinearLayout(mContext);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ll_emoButton_back.setLayoutParams(params);
				// 15 dp converted to pixels for the current density, e.g. 30 px at density 2.0,
				// used as horizontal padding around each button.
				int Padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
				ll_emoButton_back.setPadding(Padding, 0, Padding, 0);

				ll_emoButton_back.addView(bt_emo);
				bt_emo.setOnClickListener(this);

				// The tab for the set that i names is drawn darker (#bfbfbf) to mark it selected;
				// the others get #dcdcdc.
				if(i == BASIC){
					ll_emoButton_back.setBackgroundColor(Color.parseColor("#bfbfbf"));
				}else{
					ll_emoButton_back.setBackgroundColor(Color.parseColor("#dcdcdc"));
				}
				ll_emoButton_List.addView(ll_emoButton_back);
			} else if (mEmoticonList.get(j).equals("sticon1")){
				ImageButton bt_emo = new ImageButton(mContext);
				bt_emo.setId(701);
				bt_emo.setBackgroundResource(R.drawable.small_emo_add);
				LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				bt_emo.setLayoutParams(lp);
				//ll_emoButton_back	
				LinearLayout ll_emoButton_back = new LinearLayout(mContext);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ll_emoButton_back.setLayoutParams(params);
				int Padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
				ll_emoButton_back.setPadding(Padding, 0, Padding, 0);

				ll_emoButton_back.addView(bt_emo);
				bt_emo.setOnClickListener(this);

				if(i == STICON1){
					ll_emoButton_back.setBackgroundColor(Color.parseColor("#bfbfbf"));
				}else{
					ll_emoButton_back.setBackgroundColor(Color.parseColor("#dcdcdc"));
				}
				ll_emoButton_List.addView(ll_emoButton_back);
			}
		}
	}

	public void enablePopUpView(String emoName, int SnC){
		preShow();

		// Each call builds a fresh adapter for the chosen set; the mode constant tells the adapter
		// which set it shows.
		if(emoName.equals("basic")) {
			mPaths = EmojiUtil.basic_path(mContext);
			mEomjiPagerAdapter = new EmojiPagerAdapter(mContext, mPaths, mListener, BASIC);
		}else if(emoName.equals("sticon1")){
			mPaths = EmojiUtil.Sticon1_path(mContext, "00");
			mEomjiPagerAdapter = new EmojiPagerAdapter(mContext, mPaths, mListener, STICON1);
		}else if(emoName.equals("sticon2")){
			mPaths = null;
			mEomjiPagerAdapter = new EmojiPagerAdapter(mContext, mPaths, mListener, STICON2);
		}

		// Keeps up to three pages on each side of the current one alive instead of rebuilding them
		// on every swipe.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(mEomjiPagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// mPrevPosition must match the dot currently selected; initPageMark resets it to 0
				// whenever the dots are rebuilt.
				mPageMark.getChildAt(mPrevPosition).setBackgroundResource(R.drawable.page_not_select);
				mPageMark.getChildAt(position).setBackgroundResource(R.drawable.page_select);
				mPrevPosition = position; 
			}

		});

		// Dismissing the popup by any path, including the keyboard-close check, hides the cover
		// layout.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				ll_emoticonsCover.setVisibility(View.GONE);
			}

		});
		
		float popUpheight = mSession.getKeyBoardHeight();
		// A saved height of 100 or less is treated as not yet measured and replaced by the
		// default, since changeKeyboardHeight ignores such values anyway.
		if (popUpheight <= 100)
			popUpheight = EmojiUtil.DEFAULT_KEYBOARD_HEIGHT;
		changeKeyboardHeight((int)popUpheight);
		
		if(mPaths != null){
			initPageMark(mEomjiPagerAdapter.getCount());
		}
		
		mEomjiPagerAdapter.setOnPagerUpdateListener(EmojiShowEmoticons.this);
		add_image(SnC);
		popUpView.invalidate();
		// Registered after the cover has its initial height, so later layout passes can replace it
		// with the measured keyboard height.
		checkKeyboardHeight(ll_parentLayout);
	}
	
	public void initPageMark(int count)
	{
		// Appends count dots without clearing mPageMark, so callers remove old dots first, as
		// onClick and onPagerUpdate do; the first dot starts selected to match page 0.
		for(int i = 0 ; i < count ; i++){
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param1.setMargins(0, 0, 15, 0);
			param1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;  
			iv.setLayoutParams(param1);
			if(i == 0){iv.setBackgroundResource(R.drawable.page_select);}else{ iv.setBackgroundResource(R.drawable.page_not_select);}
			mPageMark.addView(iv);
		}
		mPrevPosition = 0;
	}

	public void checkKeyboardHeight(final View parentLayout) {
		if (mLayoutListener != null) {
			parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
		}
		mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = parentLayout.getRootView().getHeight();

				// Root height minus the bottom of the visible frame is the space the keyboard
				// takes, e.g. 1920 - 1100 = 820 px; with the keyboard closed it is near 0.
				int heightDifference = screenHeight - (r.bottom);
				// A fall of more than 50 px since the last pass, such as 820 to 0, means the
				// keyboard went down, so the popup is closed and the emoticon button deselected.
				if(previousHeightDiffrence - heightDifference > 50) {
					popupWindow.dismiss();
					bt_emo.setSelected(false);
				}
				previousHeightDiffrence = heightDifference;

				// Gaps above 100 px count as an open keyboard and update the stored height;
				// smaller gaps only mark the keyboard as closed.
				if(heightDifference > 100) {
					isKeyBoardVisible = true;
					changeKeyboardHeight(heightDifference);

				}else {
					isKeyBoardVisible = false;
				}
			}
		};
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	private void changeKeyboardHeight(int height) {
		// Heights of 100 px or less are ignored, leaving the static height, the saved value and
		// the cover size unchanged.
		if(height > 100){    
			keyboardHeight = height;
			mSession.setKeyBoardHeight(height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			ll_emoticonsCover.setLayoutParams(params);
		}
	}
	
	@Override 
	public void onClick(View v) { 
		// Each tab clears the tab row, pager views and dots before enablePopUpView rebuilds them;
		// otherwise add_image and initPageMark would append duplicates.
		switch ( v.getId() ) { 
			case 700:
				ll_emoButton_List.removeAllViews();
				pager.removeAllViews();
				mPageMark.removeAllViews();
				enablePopUpView(mEmoticonList.get(0), BASIC);
				break;
			case 701:
				ll_emoButton_List.removeAllViews();
				pager.removeAllViews();
				mPageMark.removeAllViews();
				enablePopUpView(mEmoticonList.get(1), STICON1);
				break;

			case 702:
				ll_emoButton_List.removeAllViews();
				pager.removeAllViews();
				mPageMark.removeAllViews();
				enablePopUpView(mEmoticonList.get(2), STICON2);
				break;
		} 

	} 

	public void cilckEmoticonsButton(boolean mode){
		// Toggles: an open popup is closed; otherwise it opens at the bottom of the parent with
		// the last keyboard height.
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		else if(!popupWindow.isShowing()){
			popupWindow.setHeight(keyboardHeight);
			// The cover is shown only when the keyboard is hidden and mode is false; in every
			// other case it is gone.
			if(isKeyBoardVisible){
				ll_emoticonsCover.setVisibility(View.GONE);
			}else if(mode){
				ll_emoticonsCover.setVisibility(View.GONE);
			}else{
				ll_emoticonsCover.setVisibility(View.VISIBLE);
			}
			popupWindow.showAtLocation(ll_parentLayout, Gravity.BOTTOM, 0, 0);
		}else{
			popupWindow.dismiss();
		}
	}
	public void cilckEditText(){
		mEdit.requestFocus();
		mEdit.setFocusable(true);			
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}	
	public void cilckListView(){
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		// Hides the soft keyboard after closing the popup, using the edit field's window token.
		imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	}
	public void ChangeImage(){
		// Keeps the emoticon button's selected state equal to whether the popup is showing.
		if(Emoji_ViewState())bt_emo.setSelected(true);
		else bt_emo.setSelected(false);
		
	}
	public boolean Emoji_ViewState(){
		boolean ans;
		if(popupWindow.isShowing()){
			ans = true;
		}else{
			ans = false;
		}
		return ans;
	}
	
	public boolean Emoji_keyboard(){
		return isKeyBoardVisible;
	}
	
	public boolean Emoji_CilckState(){
		boolean ans;
		// True only when the keyboard is open and the popup is showing at the same time.
		if(Emoji_keyboard() && Emoji_ViewState()){
			ans = true;
		}else{
			ans = false;
		}
		return ans;
	}

	@Override
	public void onPagerUpdate(String path) {
		// The path is handed to HardwareUtil.deleteFile, then the dots are rebuilt from the
		// adapter's current page count, which may have changed.
		HardwareUtil.deleteFile(path);
		mPageMark.removeAllViews();
		initPageMark(mEomjiPagerAdapter.getCount());		
	}
}
