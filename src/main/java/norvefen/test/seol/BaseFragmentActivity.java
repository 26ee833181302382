/*
 * Base activity for the app's screens that puts shared work into the lifecycle. On create it
 * starts ConnectionService if it is not running, caches the InputMethodManager, reports the screen
 * to analytics and adds itself to a static list shared by every instance; LogOutUtil and
 * TempActivity use that list to finish all open screens. Each lifecycle callback is forwarded to a
 * static PageListener when one is set. While resumed, a receiver on "norvefen.serrors" calls
 * networkChage when the reported result changes. Setting a main view starts tracking whether the
 * soft keyboard is shown.
 */
package norvefen.test.seol;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import norvefen.service.ConnectionService;
import norvefen.test.seol.lock.PageListener;
import norvefen.util.DebugLog;
import norvefen.util.GoogleAnalyticsUtil;

import java.util.ArrayList;

/**
 * 각 액티비티의 부모
 */
abstract public class BaseFragmentActivity extends SherlockFragmentActivity {
	/**
	 * 인풋매니저
	 */
	InputMethodManager imm;
	/**
	 * 메인뷰
	 */
	private View mainView;
	/**
	 * 키보드가 올라와있는지 아닌지 확인
	 */
	private boolean keyboardshow;
	/**
	 * 자신의 태그
	 */
	private static final String TAG = "BaseFragmentActivity";
	/**
	 * Static, so one listener receives callbacks from every subclass instance; it must be set
	 * before an activity is created to see that activity's onCreate.
	 */
	private static PageListener pageListener;
	/**
	 * Holds the last result received; it starts false, so the first broadcast carrying true
	 * triggers networkChage.
	 */
	private boolean isError = false;
	/**
	 * Created lazily on the first add; null before that and again after clearActivityArray.
	 */
	private static ArrayList<Activity> activityArray;
	
	private SettingManager mSetting;
	
	public static ArrayList<Activity> getActivityArray() {
		return activityArray;
	}

	public static void addActivityArray(Activity val) {
		if(activityArray == null) {
			activityArray = new ArrayList<Activity>();
		}
		activityArray.add(val);
	}

	/**
	 * Throws NullPointerException if the list does not exist yet or was cleared, which onDestroy
	 * catches; removing an activity that is not listed changes nothing.
	 */
	public static void removeActivityArray(Activity val) throws Exception {
		activityArray.remove(val);
	}

	/**
	 * Drops the list instead of emptying it; the next add creates a fresh one.
	 */
	public static void clearActivityArray() {
		activityArray = null;
	}

	/**
	 * 서비스 실행 여부 확인.
	 * @param context
	 */
	public static boolean isNfficeServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for up to Integer.MAX_VALUE services, so every running service is checked, and
		// matches on ConnectionService's class name.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ConnectionService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 인피니큐 서비스 시작 (실행 중이 아닐 때만)
	 * 
	 * @param context
	 */
	private void startNfficeService(Context context) {
		if (!isNfficeServiceRunning(context)) {
			startService(new Intent(context, ConnectionService.class));
		}
	}

	/**
	 * 인풋매니저 세팅 
	 */
	private void setInputMethodManager() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * 인풋매니저 리턴
	 */
	public InputMethodManager getInputMethodManager() {
		return imm;
	}
	
	/**
	 * 메인뷰 리턴
	 */
	public View getMainView() {
		return mainView;
	}
	
	
	/**
	 * 메인뷰 세팅
	 * @param mainview
	 */
	public void setMainView(View mainview) {
		this.mainView = mainview;
		// A null view is stored but no layout listener is added, and isKeyboardshow then returns
		// false.
		if (mainview != null)
			keyboardCheck();
	}
	
	/**
	 * 키보드가 올라와있는지 리턴
	 */
	public boolean isKeyboardshow() {
		
		if (getMainView() != null) {
			return keyboardshow;
		} else {
			Log.d("base", "mainview is null");
			return false;
		}
	}
	
	/**
	 * 키보드가 올라와있는지 세팅
	 * @param keyboardshow
	 */
	public void setKeyboardshow(boolean keyboardshow) {
		this.keyboardshow = keyboardshow;
	}
	
	   
	/**
	 * 화면 높이와 보이는 영역의 차이로 키보드 표시 여부 판단
	 */
	public void keyboardCheck() {
		// Each call adds a listener, and every layout pass recomputes the keyboard flag.
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						mainView.getWindowVisibleDisplayFrame(r);

						int screenHeight = mainView.getRootView().getHeight();

						// Example: root height 1920 with visible bottom 1200 gives 720, above 100,
						// so the keyboard counts as shown; with bottom 1920 the difference is 0
						// and it counts as hidden.
						int heightDiff = screenHeight - (r.bottom);
						if (heightDiff > 100) {
							setKeyboardshow(true);
						} else {
							setKeyboardshow(false);
						}

					}
				});
	}
	
	
	/**
	 * 네트워크 상태 체크.
	 */
	public void networkChage(boolean isStatus) {
		
	}
	
	/**
	 * 네트워크 상태
	 */
	private BroadcastReceiver mBRServiceCheck = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as true.
			boolean serviceState = intent.getBooleanExtra("result", true);
			// Only a change from the stored value reaches networkChage, so repeated identical
			// broadcasts are ignored.
			if (isError != serviceState) {
				networkChage(serviceState);
				isError = serviceState;
			}
		}
	};
	
	private void registerServiceCheck() {
		// Registered in onResume and unregistered in onPause, so the receiver is live only while
		// the screen is in front and every unregister has a matching registration.
		registerReceiver(mBRServiceCheck, new IntentFilter("norvefen.serrors"));
	}
	private void unRegisterServiceCheck() {
		unregisterReceiver(mBRServiceCheck);
	}
	
	/**
	 * 액티비티 라이프사이클 관련
	 * @param listener
	 */
	public static void setPageListener(PageListener listener) {
		pageListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.d("BASE", "onCreate");
		super.onCreate(savedInstanceState);
		
		/**
		 * 액티비티 공용메소드.
		 */
		startNfficeService(getApplicationContext());
		setInputMethodManager();
		/**
		 * 액티비티 공용메소드끝
		 */
		
			
		if(pageListener != null) {
			pageListener.onActivityCreated(this);
		}
		
		GoogleAnalyticsUtil.sendGoogleAnalytics(this, getClass().getSimpleName());

		// 액티비티 목록에 추가
		addActivityArray(this);
		
		
		// A non-null bundle means the system recreated this activity. The app is then routed
		// through TempActivity, which finishes every listed activity and reopens MainActivity.
		if(savedInstanceState != null){
			mSetting = new SettingManager(this);
			DebugLog.d("BASE", savedInstanceState);
			Intent intent = new Intent(getApplicationContext(), TempActivity.class);
			startActivity(intent);
			// Passing 0 for both animations shows the switch without a transition.
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onRestart() {
		DebugLog.d("BASE", "onRestart");
		
		super.onRestart();
	}

	@Override
	protected void onStart() {
		DebugLog.d("BASE", "onStart");
		
		super.onStart();
		
		if(pageListener != null) {
			pageListener.onActivityStarted(this);
		}
		
		// GoogleAnalytics
		GoogleAnalyticsUtil.GoogleAnalytics_reportActivityStart(this);
	}

	@Override
	protected void onResume() {
		DebugLog.d("BASE", "onResume");
		
		super.onResume();
		
		registerServiceCheck();
		
		if(pageListener != null) {
			pageListener.onActivityResumed(this);
		}
	}

	@Override
	protected void onPause() {
		DebugLog.d("BASE", "onPause");
		
		super.onPause();
		
		unRegisterServiceCheck();
		
		if(pageListener != null) {
			pageListener.onActivityPaused(this);
		}
	}

	@Override
	protected void onStop() {
		DebugLog.d("BASE", "onStop");
		
		super.onStop();
		if(pageListener != null) {
			pageListener.onActivityStopped(this);
		}
		
		// GoogleAnalytics
		GoogleAnalyticsUtil.GoogleAnalytics_reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		DebugLog.d("BASE", "onDestroy");
		
		super.onDestroy();
		if(pageListener != null) {
			pageListener.onActivityDestroyed(this);
		}
		try {
			// Undoes the add made in onCreate so finished screens leave the shared list.
			removeActivityArray(this);
		} catch (Exception e) {
			Log.e("BaseFragmentActivity", "removeActivityArray = " + e.toString());
		}
		
		// The camera setting is removed on every destroy, including destroys caused by recreation.
		mSetting = new SettingManager(this);
		mSetting.removeCamera();
		
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		DebugLog.d("BASE", "onSaveInstanceState");
		
		super.onSaveInstanceState(outState);
		
		if(pageListener != null) {
			pageListener.onActivitySaveInstanceState(this);
		}
	}

}
