package norvefen.test.seol.lock;

import android.app.Activity;

/**
 * 화면(액티비티) 생명주기 알림 (BaseFragmentActivity.setPageListener)
 */
public interface PageListener {

	void onActivityCreated(Activity activity);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivityDestroyed(Activity activity);

	void onActivitySaveInstanceState(Activity activity);
}
