/*
 * Shows the user's approval documents as a list split into ten tabs, each chosen by a pair of
 * codes (dpOne, dpTwo) that selects a QueryData.getCount query for the current client ID. A tab
 * tap, a "norvefen.document" broadcast and a finished decision task all lead to tabList, which
 * recounts every tab, may rewrite the action-bar title, and hands a new cursor to the adapter. Two
 * drop-down panels, the write menu (options item 10) and the tab menu (item 11), share open flags
 * and dimming backdrops driven by setOnOff. The adapter is built only by a delayed handler
 * message, and tabList does nothing before that.
 */
package norvefen.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.result.DecisionData;
import norvefen.document.result.DocumentDecisionAsync;
import norvefen.document.write.DocumentData;
import norvefen.document.write.WriteDocumentAcitivity;
import norvefen.main.PageChange;
import norvefen.util.AndroidVersionCheck;
import norvefen.util.ExpandAndCollapseAnimation;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ListViewUtil;

import java.util.ArrayList;
import java.util.Locale;

import net.norvefen.nffice.R;

/**
 * Serves as the DocumentListener given to DocumentAdapter in the handler, and as the click
 * listener for all ten tab rows.
 */
public class DocumentListFramgment extends SherlockFragment implements DocumentListener, OnClickListener {

	/**
	 * View
	 */
	View rootView;
	/**
	 * Set by the handler, not by onCreateView; while it is null, tabList returns at once.
	 */
	ListView lvDoc;
	DocumentAdapter mAdapter;
	/**
	 * Holds the isChange extra of the last broadcast; when true, the receiver jumps to the tab
	 * named by the TAG extra.
	 */
	public boolean isChange;
	
	/**
	 * Ten tab rows found by R.id.a through R.id.j; clicks on each go to onClick, which stores the
	 * row id in mBroadCastFlag as the current tab.
	 */
	RelativeLayout menuAll, menuIng, menuTodo, menuCompleteAll,
	menuAcknowledged, menuApprove, menuReject, menuRefer,
	menuAgreement, menuTemp;
	
	/**
	 * The same ten rows in tab order; buttonsSelectInit walks it to clear the selection before
	 * setPosition marks one row.
	 */
	ArrayList<View> menuList;
	
	/**
	 * menu List
	 */
	TextView tvAll, tvIng, tvTodo, tvCompleteAll, tvAcknowledged,
	tvApprove, tvReject, tvRefer, tvAgreement, tvTemp;
	
	/**
	 * Counts kept as strings because both setText and the HTML title use them.
	 */
	String mAllCount, mIngCount, mTodoCount, mCompleteAllCount, mAcknowledgedCount,
	mApproveCount, mRejectCount, mReferCount, mAgreementCount, mTempCount;
	
	/**
	 * click event menu, background animation menu
	 */
	private final int MENU_ANIMATION_DURATION = 200;
	/**
	 * Opening either panel through onOptionsItemSelected first hides the other one without
	 * animation.
	 */
	private boolean isWriteMenuOpen, isMenuOpen;
	LinearLayout llWriteMenuView;
	/**
	 * Backdrops behind the two panels; tapping one closes its panel if it is open, and each
	 * backdrop carries one of the two fading backgrounds.
	 */
	RelativeLayout rlWriteBack, rlMenuBack;
	ScrollView llMenu;
	/**
	 * The last item passed to onOptionsItemSelected; MenuClose and WriteMenuClose set their icon
	 * on this item.
	 */
	MenuItem mItem;
	/**
	 * Both transitions are built from the same clear-to-dim colour pair, one per backdrop, and
	 * setOnOff moves them together.
	 */
	TransitionDrawable trans, trans1;
	
	/**
	 * Captured in onPrepareOptionsMenu; the click handlers look up items 10 and 11 here, so the
	 * menu must be prepared before they run.
	 */
	Menu mMenu;
	
	ImageButton ibSync;

	/**
	 * data
	 */
	SessionData mSession;
	/**
	 * Layout id of the current tab; the receiver and the decision callback map it back to its
	 * (dpOne, dpTwo) pair to reload the same tab.
	 */
	int mBroadCastFlag;
	/**
	 * The raw HTML title last built by tabList and returned by setTitle; it stays null until a
	 * title is built while mTitle is true.
	 */
	String mActionTitle = null;
	/**
	 * When false, tabList leaves the action-bar title alone; changeTitle, the receiver and the
	 * handler change it.
	 */
	public boolean mTitle;
	
	
	/**
	 * Database
	 */
	Cursor mCursor;

	/**
	 * Static handle to the latest instance, assigned in onActivityCreated.
	 */
	public static DocumentListFramgment mDocumentListFramgment;
	
	
	/**
	 * The host activity cast in onAttach, so a host that does not implement PageChange throws
	 * ClassCastException there; it is passed on to the adapter.
	 */
	PageChange mChange;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChange = (PageChange)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The inflated view is kept across view recreation; a reused view is first removed from
		// its old parent, because a view that still has a parent cannot be returned for a new
		// container.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.f_document, container, false);
			setHasOptionsMenu(true);
			setView(rootView);
		} else {
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listens for the "norvefen.document" action; onDestroy unregisters it.
		getActivity().registerReceiver(listUpdate, new IntentFilter("norvefen.document"));
		mDocumentListFramgment = this;
		mSession = new SessionData(getActivity());
		
		// Only on a first start with no adapter does message 0 get queued, and after 400 ms it
		// builds the adapter and shows the first tab; with a saved state no message is sent here.
		if ((savedInstanceState == null) && (mAdapter == null)) {
			// 어댑터 생성과 첫 목록 표시는 잠시 뒤 핸들러에서 처리
			hand.sendEmptyMessageDelayed(0, 400);
		}
		
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass().getSimpleName());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a still-pending message 0 so the handler does not build an adapter for a destroyed
		// fragment.
		hand.removeMessages(0);
		// 사용한 커서 종료
		if(mCursor != null) {
			DatabaseManager.closeCursor(mCursor);
		}
		
		getActivity().unregisterReceiver(listUpdate);
	}
	
	public void unregisterReceiver() {
		getActivity().unregisterReceiver(listUpdate);
	}
	
	public void changeTitle() {
		// Flips whether the next tabList run rewrites the action-bar title.
		mTitle = !mTitle;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Wires the two backdrops, the write buttons and the tab menu, then gives each backdrop its
	 * fading background; onCreateView calls it once per inflation.
	 */
	public void setView(View v) {
		lvDoc = (ListView)v.findViewById(R.id.lv_doc);
		llWriteMenuView = (LinearLayout)v.findViewById(R.id.ll_write_menu_view);
		llMenu = (ScrollView)v.findViewById(R.id.ll_menu);
		// animation 을 위한 menu Back view
		rlMenuBack = (RelativeLayout)v.findViewById(R.id.rl_menu_back);
		rlMenuBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only while the tab menu is open, so a tap on a closed backdrop leaves the
				// flag, the item 11 icon and the fades unchanged.
				if(isMenuOpen)
				{
					// 메뉴 아이콘 변경
					mMenu.findItem(11).setIcon(R.drawable.ic_more);
					isMenuOpen = !isMenuOpen;
					ExpandAndCollapseAnimation.collapse(llMenu, MENU_ANIMATION_DURATION, rlMenuBack);
					setOnOff(false);
				}
			}
		});
		
		rlWriteBack = (RelativeLayout)v.findViewById(R.id.rl_write_back);
		rlWriteBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isWriteMenuOpen) {
					mMenu.findItem(10).setIcon(R.drawable.ic_doc_write);
					isWriteMenuOpen = !isWriteMenuOpen;
					ExpandAndCollapseAnimation.collapse(llWriteMenuView, MENU_ANIMATION_DURATION, rlWriteBack);
					setOnOff(false);
				}
			}
		});
		
		setWriteButtons(v);
		setMenuView(v);
		
		// Goes from fully transparent to semi-black; both TransitionDrawables share these two
		// ColorDrawable instances.
		ColorDrawable colorOpen[] = { new ColorDrawable(Color.parseColor("#00000000")),
				new ColorDrawable(Color.parseColor("#77000000")) };
		trans = new TransitionDrawable(colorOpen);
		trans1 = new TransitionDrawable(colorOpen);
		rlWriteBack.setBackgroundDrawable(trans);
		rlMenuBack.setBackgroundDrawable(trans1);
	}
	
	/**
	 * 		menu tab TextView find by ID
	 * 		
	 */
	public void setMenuView(View v) {
		/**
		 * TextView(count)
		 */
		tvAll = (TextView)v.findViewById(R.id.tv_all);
		tvIng = (TextView)v.findViewById(R.id.tv_ing);
		tvTodo = (TextView)v.findViewById(R.id.tv_todo);
		tvCompleteAll = (TextView)v.findViewById(R.id.tv_complete_all);
		tvAcknowledged = (TextView)v.findViewById(R.id.tv_acknowledged);
		tvApprove = (TextView)v.findViewById(R.id.tv_approve);
		tvReject = (TextView)v.findViewById(R.id.tv_reject);
		tvRefer = (TextView)v.findViewById(R.id.tv_refer);
		tvAgreement = (TextView)v.findViewById(R.id.tv_agreement);
		tvTemp = (TextView)v.findViewById(R.id.tv_temp);
		
		/**
		 * Menu Button
		 */

		menuAll = (RelativeLayout)v.findViewById(R.id.a);
		menuIng = (RelativeLayout)v.findViewById(R.id.b);
		menuTodo = (RelativeLayout)v.findViewById(R.id.c);
		menuCompleteAll = (RelativeLayout)v.findViewById(R.id.d);
		menuAcknowledged = (RelativeLayout)v.findViewById(R.id.e);
		menuApprove = (RelativeLayout)v.findViewById(R.id.f);
		menuReject = (RelativeLayout)v.findViewById(R.id.g);
		menuRefer = (RelativeLayout)v.findViewById(R.id.h);
		menuAgreement = (RelativeLayout)v.findViewById(R.id.i);
		menuTemp = (RelativeLayout)v.findViewById(R.id.j);

		menuList = new ArrayList<View>();
		
		menuList.add(menuAll);
		menuList.add(menuIng);
		menuList.add(menuTodo);
		menuList.add(menuCompleteAll);
		menuList.add(menuAcknowledged);
		menuList.add(menuApprove);
		menuList.add(menuReject);
		menuList.add(menuRefer);
		menuList.add(menuAgreement);
		menuList.add(menuTemp);
	
		menuAll.setOnClickListener(this);
		menuIng.setOnClickListener(this);
		menuTodo.setOnClickListener(this);
		menuCompleteAll.setOnClickListener(this);
		menuAcknowledged.setOnClickListener(this);
		menuApprove.setOnClickListener(this);
		menuReject.setOnClickListener(this);
		menuRefer.setOnClickListener(this);
		menuAgreement.setOnClickListener(this);
		menuTemp.setOnClickListener(this);
		
		// Marks the first row and sets mBroadCastFlag to it before any list loads, so the flag
		// already names a valid tab.
		setPosition(R.id.a);
		
		ibSync = (ImageButton)v.findViewById(R.id.ib_sync);
		// After a confirm dialog, starts AsyncForDocumentSync with 0 and an empty string; on
		// Honeycomb and later it goes to THREAD_POOL_EXECUTOR, so it does not wait behind other
		// AsyncTasks on the default serial executor.
		ibSync.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Wraps the activity in the Holo light dialog theme so the dialog uses that style
				// whatever the activity theme is.
				ContextThemeWrapper dcontext = new ContextThemeWrapper(getActivity(),
						android.R.style.Theme_Holo_Light_Dialog);
				AlertDialog.Builder dialog = new AlertDialog.Builder(dcontext);
				dialog.setTitle("결재문서 동기화");
				dialog.setMessage("결재문서 동기화시,\n이전 3개월 결재문서를 불러옵니다.\n동기화를 하시겠습니까?");
				dialog.setPositiveButton("예", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(AndroidVersionCheck.hasHoneycomb()) {
							new AsyncForDocumentSync(getActivity(), 0).executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, "");
						} else {
							new AsyncForDocumentSync(getActivity(), 0).execute("");
						}
					}
				});
				
				dialog.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 *	탭별 문서 수를 구해 메뉴에 표시한다.
	 */
	public void setCount(Context context) {
		// Runs one query per tab, ten in all, each opened and closed inside count; these pairs
		// must match those in onClick and tabList, for example row e is (3, 1) everywhere.
		mAllCount = String.valueOf(count(context, 0, 0));
		mIngCount = String.valueOf(count(context, 1, 0));
		mTodoCount = String.valueOf(count(context, 2, 0));
		mCompleteAllCount = String.valueOf(count(context, 3, 0));
		mAcknowledgedCount = String.valueOf(count(context, 3, 1));
		mApproveCount = String.valueOf(count(context, 3, 2));
		mRejectCount = String.valueOf(count(context, 3, 3));
		mReferCount = String.valueOf(count(context, 3, 4));
		mAgreementCount = String.valueOf(count(context, 3, 5));
		mTempCount = String.valueOf(count(context, 4, 0));
		
		tvAll.setText(mAllCount);
		tvIng.setText(mIngCount);
		tvTodo.setText(mTodoCount);
		tvCompleteAll.setText(mCompleteAllCount);
		tvAcknowledged.setText(mAcknowledgedCount);
		tvApprove.setText(mApproveCount);
		tvReject.setText(mRejectCount);
		tvRefer.setText(mReferCount);
		tvAgreement.setText(mAgreementCount);
		tvTemp.setText(mTempCount);
	}


	/**
	 * 품의서, 비용 지출안 버튼 설정
	 */
	public void setWriteButtons(View v){
		/**
		 * Write button menu
		 */
		LinearLayout bAbsent = (LinearLayout)v.findViewById(R.id.b_absent);
		// Each of the three buttons opens WriteDocumentAcitivity with a type extra of 0, 1 or 2,
		// then flips the write flag, restores the item 10 icon and collapses the panel.
		bAbsent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WriteDocumentAcitivity.class).putExtra("type", 0));
				isWriteMenuOpen = !isWriteMenuOpen;
				mMenu.findItem(10).setIcon(R.drawable.ic_doc_write);
				ExpandAndCollapseAnimation.collapse(llWriteMenuView, MENU_ANIMATION_DURATION, rlWriteBack);
				setOnOff(false);
			}
		});
		
		LinearLayout bConsult = (LinearLayout)v.findViewById(R.id.b_consult);
		bConsult.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WriteDocumentAcitivity.class).putExtra("type", 1));
				isWriteMenuOpen = !isWriteMenuOpen;
				mMenu.findItem(10).setIcon(R.drawable.ic_doc_write);
				ExpandAndCollapseAnimation.collapse(llWriteMenuView, MENU_ANIMATION_DURATION, rlWriteBack);
				setOnOff(false);
			}
		});
		
		LinearLayout bExpense = (LinearLayout)v.findViewById(R.id.b_expense);
		bExpense.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WriteDocumentAcitivity.class).putExtra("type", 2));
				isWriteMenuOpen = !isWriteMenuOpen;
				mMenu.findItem(10).setIcon(R.drawable.ic_doc_write);
				ExpandAndCollapseAnimation.collapse(llWriteMenuView, MENU_ANIMATION_DURATION, rlWriteBack);
				setOnOff(false);
			}
		});
	}
	
	/**
	 * Reloads one tab: recounts all tabs, builds the title when mTitle is set, then opens a cursor
	 * for the pair and passes it to the adapter along with the codes.
	 */
	public void tabList(int dpOne, int dpTwo) {
		if(mAdapter == null) return;
		setCount(getActivity());
		
		if(mTitle) {
	        // Color.argb(0, 126, 206, 244) packs to 0x007ECEF4; masking with 0xFFFFFF keeps the
	        // RGB bits, and %06X formats them as "#7ECEF4".
	        String htmlColor = String.format(Locale.US, "#%06X", (0xFFFFFF & Color.argb(0, 126, 206, 244)));
			
	        // dpOne picks the group, and only group 3 reads dpTwo (0 to 5) for its sub-tabs; any
	        // other pair leaves the title and mActionTitle unchanged.
	        switch (dpOne) {
			case 0:
				getSherlockActivity().getSupportActionBar().setTitle(Html.fromHtml("전체 결재 문서 | <font color='" + htmlColor + "'>" + mAllCount + "</font>"));
				// The same markup is kept unparsed in mActionTitle so setTitle can return it.
				mActionTitle = "전체 결재 문서 | <font color='" + htmlColor + "'>" + mAllCount + "</font>";
				break;
	
			case 1:
				getSherlockActivity().getSupportActionBar().setTitle(Html.fromHtml("진행중인 문서 | <font color='" + htmlColor + "'>" + mIngCount + "</font>"));
				mActionTitle = "진행중인 문서 | <font color='" + htmlColor + "'>" + mIngCount + "</font>";
				break;
	
			case 2:
				getSherlockActivity().getSupportActionBar().setTitle(Html.fromHtml("결재할 문서 | <font color='" + htmlColor + "'>" + mTodoCount + "</font>"));
				mActionTitle = "결재할 문서 | <font color='" + htmlColor + "'>" + mTodoCount + "</font>";
				break;
	
			case 3:
				switch (dpTwo) {
				case 0:
					getSherlockActivity().getSupportActionBar().setTitle(Html.fromHtml("완료된 문서 | <font color='" + htmlColor + "'>" + mCompleteAllCount + "</font>"));
					mActionTitle = "완료된 문서 | <font color='" + htmlColor + "'>" + mCompleteAllCount + "</font>";
					break;
	
				case 1:
					getSherlockActivity().getSupportActionBar().setTitle(Html.fromHtml("승인받은 문서 | <font color='" + htmlColor + "'>" + mAcknowledgedCount
							+ "</font>"));
					mActionTitle = "승인받은 문서 | <font color='" + htmlColor + "'>" + mAcknowledgedCount + "</font>";
					break;
				case 2:
					getSherlockActivity().getSupportActionBar().setTitle(Html.fromHtml("내가 승인한 문서 | <font color='" + htmlColor + "'>" + mApproveCount + "</font>"));
					mActionTitle = "내가 승인한 문서 | <font color='" + htmlColor + "'>" + mApproveCount + "</font>";
					break;
				case 3:
					getSherlockActivity().getSupportActionBar().setTitle(Html.fromHtml("반려 문서 | <font color='" + htmlColor + "'>" + mRejectCount + "</font>"));
					mActionTitle = "반려 문서 | <font color='" + htmlColor + "'>" + mRejectCount + "</font>";
					break;
				case 4:
					getSherlockActivity().getSupportActionBar().setTitle(Html.fromHtml("참조 문서 | <font color='" + htmlColor + "'>" + mReferCount + "</font>"));
					mActionTitle = "참조 문서 | <font color='" + htmlColor + "'>" + mReferCount + "</font>";
					break;
				case 5:
					getSherlockActivity().getSupportActionBar().setTitle(Html.fromHtml("합의 문서 | <font color='" + htmlColor + "'>" + mAgreementCount + "</font>"));
					mActionTitle = "합의 문서 | <font color='" + htmlColor + "'>" + mAgreementCount + "</font>";
					break;
				}
				break;
			case 4:
				getSherlockActivity().getSupportActionBar().setTitle(Html.fromHtml("임시 저장 문서 | <font color='" + htmlColor + "'>" + mTempCount + "</font>"));
				mActionTitle = "임시 저장 문서 | <font color='" + htmlColor + "'>" + mTempCount + "</font>";
				break;
	
			}
		}

		// This is the query count runs for the same pair, so the list length matches the number
		// shown on the tab and in the title.
		mCursor = DatabaseManager.openCursor(getActivity(), 
        		QueryData.getCount(mSession.getClientID(), dpOne, dpTwo));
        
        mAdapter.changeCursor(mCursor, dpOne, dpTwo);
        
        ListViewUtil.ListViewScrollEvent(lvDoc);
	}
	
	/**
	 * 탭 유형별 문서 수
	 * @param dpOne - 탭 유형
	 * @param dpTwo - 세부 탭 유형
	 */
	public int count(Context context, int dpOne, int dpTwo) {
		// Returns the row count of the tab's query and closes the cursor before returning; for
		// example count(ctx, 3, 5) is the number shown on row i.
		Cursor cursor = DatabaseManager.openCursor(context, QueryData.getCount(
				mSession.getClientID(), dpOne, dpTwo));
		int result = cursor.getCount();
		DatabaseManager.closeCursor(cursor);

		return result;
	}
	
	public boolean isMenuOpen(){
		return isMenuOpen;
	}
	
	public boolean isWriteMenuOpen(){
		return isWriteMenuOpen;
	}
	
	/**
	 * Flips the flag instead of clearing it, so it must only be called while the tab menu is open;
	 * onBackPress checks this first.
	 */
	public void MenuClose() {
		isMenuOpen = !isMenuOpen;
		mItem.setIcon(R.drawable.ic_more);
		ExpandAndCollapseAnimation.collapse(llMenu, MENU_ANIMATION_DURATION, rlMenuBack);
		setOnOff(false);
	}
	
	/**
	 * Like MenuClose, it flips the flag and must only be called while the write panel is open.
	 */
	public void WriteMenuClose() {
		isWriteMenuOpen = !isWriteMenuOpen;
		mItem.setIcon(R.drawable.ic_doc_write);
		ExpandAndCollapseAnimation.collapse(llWriteMenuView, MENU_ANIMATION_DURATION, rlWriteBack);
		setOnOff(false);
	}
	
	/**
	 * Closes whichever panels are open and stops there; only when both are closed does it pop the
	 * fragment back stack.
	 */
	public void onBackPress(){
		boolean menu1 = isMenuOpen();
		boolean menu2 = isWriteMenuOpen();
		if (menu1 || menu2) {
			if (menu1) {
				MenuClose();
			}
			if (menu2) {
				WriteMenuClose();
			}
		} else {
			getSherlockActivity().getSupportFragmentManager().popBackStack();
		}
	}
	
	/**
	 * Clears the selection on every row in menuList.
	 */
	public void buttonsSelectInit() {
		for (int i = 0; i < menuList.size(); i++) {
			if (menuList.get(i) instanceof RelativeLayout) {
				menuList.get(i).setSelected(false);
			}
		}
	}
	
	/**
	 * menu List Selected
	 * @param id - rootView id
	 */
	public void setPosition(int id){
		// Records id as the current tab and selects only that row; an id outside rows a to j still
		// becomes mBroadCastFlag but leaves every row unselected.
		mBroadCastFlag = id;
		buttonsSelectInit();
		switch (id) {
		case R.id.a:
			menuAll.setSelected(true);
			break;
		case R.id.b:
			menuIng.setSelected(true);
			break;
		case R.id.c:
			menuTodo.setSelected(true);
			break;
		case R.id.d:
			menuCompleteAll.setSelected(true);
			break;
		case R.id.e:
			menuAcknowledged.setSelected(true);
			break;
		case R.id.f:
			menuApprove.setSelected(true);
			break;
		case R.id.g:
			menuReject.setSelected(true);
			break;
		case R.id.h:
			menuRefer.setSelected(true);
			break;
		case R.id.i:
			menuAgreement.setSelected(true);
			break;
		case R.id.j:
			menuTemp.setSelected(true);
			break;
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Kept so listeners outside this callback can change item icons by id.
		mMenu = menu;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mItem = item;
		if(item.getItemId() == 10) { // 글쓰기 메뉴 아이콘 클릭 시
			// The other panel is hidden at once with GONE instead of collapsing, so only the panel
			// being toggled animates.
			if(isMenuOpen){
				isMenuOpen = !isMenuOpen;
				mMenu.findItem(11).setIcon(R.drawable.ic_more);
				llMenu.setVisibility(View.GONE);
				rlMenuBack.setVisibility(View.GONE);
			}
			
			// The flag flips first and the branch follows its new value: open shows the pressed
			// icon, expands and dims, while closed reverses all three.
			isWriteMenuOpen = !isWriteMenuOpen;
			
			if(isWriteMenuOpen) {
				item.setIcon(R.drawable.ic_doc_write_p);
				ExpandAndCollapseAnimation.expand(llWriteMenuView, MENU_ANIMATION_DURATION, rlWriteBack);
				setOnOff(true);
			}else {
				item.setIcon(R.drawable.ic_doc_write);
				ExpandAndCollapseAnimation.collapse(llWriteMenuView, MENU_ANIMATION_DURATION, rlWriteBack);
				setOnOff(false);
			}
		} else if(item.getItemId() == 11) { // 라벨, 동기화 메뉴 아이콘 클릭 시
			if(isWriteMenuOpen) {
				isWriteMenuOpen = !isWriteMenuOpen;
				mMenu.findItem(10).setIcon(R.drawable.ic_doc_write);
				llWriteMenuView.setVisibility(View.GONE);
				rlWriteBack.setVisibility(View.GONE);
			}
			isMenuOpen = !isMenuOpen;
			if(isMenuOpen)
			{
				item.setIcon(R.drawable.ic_more_p);
				// The tab menu expands over 250 ms, while every collapse uses
				// MENU_ANIMATION_DURATION, which is 200 ms.
				ExpandAndCollapseAnimation.expand(llMenu, 250, rlMenuBack);
				setOnOff(true);
			}else {
				item.setIcon(R.drawable.ic_more);
				ExpandAndCollapseAnimation.collapse(llMenu, MENU_ANIMATION_DURATION, rlMenuBack);
				setOnOff(false);
			}
			
		} else {
			// Any other item closes both panels without animation; here icons are found by menu
			// position 1 and 0 instead of by id, so this relies on the menu order.
			if(isMenuOpen){
				isMenuOpen = !isMenuOpen;
				mMenu.getItem(1).setIcon(R.drawable.ic_more);
				llMenu.setVisibility(View.GONE);
				rlMenuBack.setVisibility(View.GONE);
			}
			
			if(isWriteMenuOpen) {
				isWriteMenuOpen = !isWriteMenuOpen;
				mMenu.getItem(0).setIcon(R.drawable.ic_doc_write);
				llWriteMenuView.setVisibility(View.GONE);
				rlWriteBack.setVisibility(View.GONE);
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Moves both backdrops together over 300 ms, toward dim when true and back when false;
	 * reverseTransition runs from the drawable's current state, so on and off calls need to
	 * alternate.
	 */
	public void setOnOff(boolean result) {
		if(result) {
			trans.startTransition(300);
			trans1.startTransition(300);
		} else {
			trans.reverseTransition(300);
			trans1.reverseTransition(300);
		}
	}
	
	private BroadcastReceiver listUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// While a fragment tagged "9" is present the title is left alone; otherwise the
			// "title" extra decides, and it defaults to true.
			if(getSherlockActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(9)) != null) {
				mTitle = false;
			} else {
				mTitle = intent.getBooleanExtra("title", true);
			}
			isChange = intent.getBooleanExtra("isChange", false);
			
			// With isChange true, TAG "temp" loads (4, 0) and selects row j, "ing" loads (1, 0)
			// and selects row b, and any other TAG does nothing; TAG must be present, since equals
			// is called on it.
			if(isChange) {
				if(intent.getStringExtra("TAG").equals("temp")) {
					tabList(4, 0);
					setPosition(R.id.j);
				} else if(intent.getStringExtra("TAG").equals("ing")) {
					tabList(1, 0);
					setPosition(R.id.b);
				}
			} else {
				System.out.println("일반");
				// Otherwise the current tab is reloaded and reselected from mBroadCastFlag, for
				// example row f reloads (3, 2).
				switch(mBroadCastFlag) {
				case R.id.a:
					tabList(0, 0);
					setPosition(R.id.a);
					break;

				case R.id.b:
					tabList(1, 0);
					setPosition(R.id.b);
					break;

				case R.id.c:
					tabList(2, 0);
					setPosition(R.id.c);
					break;

				case R.id.d:
					tabList(3, 0);
					setPosition(R.id.d);
					break;

				case R.id.e:
					tabList(3, 1);
					setPosition(R.id.e);
					break;

				case R.id.f:
					tabList(3, 2);
					setPosition(R.id.f);
					break;

				case R.id.g:
					tabList(3, 3);
					setPosition(R.id.g);
					break;

				case R.id.h:
					tabList(3, 4);
					setPosition(R.id.h);
					break;

				case R.id.i:
					tabList(3, 5);
					setPosition(R.id.i);
					break;

				case R.id.j:
					tabList(4, 0);
					setPosition(R.id.j);
					break;
				}
			}
			
		}
	};
	
	/**
	 * 문서 결재
	 */
	@Override
	public void decision(int type, DecisionData data) {
		// Runs DocumentDecisionAsync with the type and data; when writeResult comes back, the
		// current tab is reloaded the same way the receiver does it, but the row selection is not
		// set again.
		DocumentDecisionAsync.DocumentDecisionCallback a = new DocumentDecisionAsync.DocumentDecisionCallback() {
			
			@Override
			public void writeResult(int event, String peerID) {
				switch(mBroadCastFlag) {
				case R.id.a:
					tabList(0, 0);
					break;

				case R.id.b:
					tabList(1, 0);
					break;

				case R.id.c:
					tabList(2, 0);
					break;

				case R.id.d:
					tabList(3, 0);
					break;

				case R.id.e:
					tabList(3, 1);
					break;

				case R.id.f:
					tabList(3, 2);
					break;

				case R.id.g:
					tabList(3, 3);
					break;

				case R.id.h:
					tabList(3, 4);
					break;

				case R.id.i:
					tabList(3, 5);
					break;

				case R.id.j:
					tabList(4, 0);
					break;
				}
			}
		};
		
		new DocumentDecisionAsync(getActivity(), type, a).execute(data);
	}

	@Override
	public void save(DocumentData data) {
	}

	@Override
	public void write(DocumentData data) {
	}

	@Override
	public void writeCancel() {
	}

	@Override
	public void deleteDocument(String targetID) {
		
	}

	/**
	 *	메뉴 클릭 이벤트 
	 */
	@Override
	public void onClick(View v) {
		// The id is stored before loading and again by setPosition, which marks the row; an open
		// tab menu is then collapsed with animation.
		mBroadCastFlag = v.getId();
		switch (v.getId()) {
		case R.id.a: // 전체 결재 문서
			tabList(0, 0);
			break;
		case R.id.b: // 진행중인 문서
			tabList(1, 0);
			break;
		case R.id.c: // 결재할 문서
			tabList(2, 0);
			break;
		case R.id.d: // 완료된 문서
			tabList(3, 0);
			break;
		case R.id.e: // - 승인받은 문서
			tabList(3, 1);
			break;
		case R.id.f: // - 내가 승인한 문서
			tabList(3, 2);
			break;
		case R.id.g: // - 반려문서
			tabList(3, 3);
			break;
		case R.id.h: // - 참조 문서
			tabList(3, 4);
			break;
		case R.id.i: // - 합의 문서
			tabList(3, 5);
			break;
		case R.id.j: // 임시 저장 문서
			tabList(4, 0);
			break;
		}

		setPosition(v.getId());
		
		if(isMenuOpen) {
			isMenuOpen = !isMenuOpen;
			mMenu.findItem(11).setIcon(R.drawable.ic_more);
			ExpandAndCollapseAnimation.collapse(llMenu, MENU_ANIMATION_DURATION, rlMenuBack);
			setOnOff(false);
		}
	}

	/**
	 * Sets nothing; returns the raw HTML title last built by tabList, or null.
	 */
	public String setTitle(){
		return mActionTitle;
	}
	
	/**
	 * Runs from the delayed message in onActivityCreated: clears both panel flags, builds the
	 * adapter, makes row a the current tab with titles on, then loads (0, 0) to fill the counts,
	 * title and list.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			isWriteMenuOpen = false;
			isMenuOpen = false;
			
			mCursor = null;
			
			// The cursor starts null here; the tabList call below gives the adapter its first
			// cursor.
			mAdapter = new DocumentAdapter(getSherlockActivity(), mCursor, 0, 0, DocumentListFramgment.this, mChange, 1);
			lvDoc.setAdapter(mAdapter);
			ListViewUtil.ListViewScrollEvent(lvDoc);
			
			mBroadCastFlag = R.id.a;
			mTitle = true;
			tabList(0, 0);
		}
	};
}
