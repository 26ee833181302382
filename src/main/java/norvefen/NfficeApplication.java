package norvefen;

import java.io.File;
import java.util.HashMap;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import norvefen.test.seol.BaseFragmentActivity;
import norvefen.test.seol.lock.PassCodeLock;

/**
 * The app's Application: holds the single instance, the analytics trackers, the wipe of the app's
 * data on logout, and registers the passcode lock for the screens.
 */
public class NfficeApplication extends Application {

	private static NfficeApplication sInstance;

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		BaseFragmentActivity.setPageListener(new PassCodeLock());
	}

	public static NfficeApplication getInstance() {
		return sInstance;
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(0));
		}
		return mTrackers.get(trackerId);
	}

	/**
	 * 애플리케이션 데이터 삭제 (lib 폴더 제외)
	 */
	public void clearApplicationData() {
		File appDir = new File(getApplicationInfo().dataDir);
		String[] children = appDir.list();
		if (children == null) return;
		for (String s : children) {
			if (!s.equals("lib")) {
				deleteDir(new File(appDir, s));
			}
		}
	}

	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (String child : children) {
					deleteDir(new File(dir, child));
				}
			}
		}
		return dir.delete();
	}
}
