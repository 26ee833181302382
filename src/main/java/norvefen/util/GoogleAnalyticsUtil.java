/*
 * Sends screen-view hits, event hits and activity start and stop reports to Google Analytics, and
 * each call is gated by the shared static isShow flag. Screen and event hits go through the app
 * tracker taken from the NfficeApplication instance, while start and stop reports go through the
 * GoogleAnalytics singleton.
 */
package norvefen.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import norvefen.NfficeApplication;

import java.util.Calendar;

public class GoogleAnalyticsUtil {
	
	/**
	 * Read on every call, so setting it false makes all five methods do nothing for the whole
	 * process.
	 */
	public static boolean isShow = true;
	
	/**
	 * Google Analytics : 화면 트래킹
	 */
	public static void sendGoogleAnalytics(Activity activity, String ClassName){
		if(isShow == true) {
			// The cast needs the activity's Application to be an NfficeApplication; any other type
			// throws ClassCastException.
			Tracker t = ((NfficeApplication) activity.getApplication()).getTracker(NfficeApplication.TrackerName.APP_TRACKER);
			t.setScreenName(ClassName);
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	/**
	 * Google Analytics : 이벤트 트래킹
	 */
	public static void sendGoogleAnalyticsEvent(Activity activity, String Category, String Action, String Label){
		if(isShow == true) {
			Calendar cal = Calendar.getInstance();
			// The current Date text is added to the end of the action, so each event sends the
			// caller's action followed by the time.
			String calTime = String.valueOf(cal.getTime());
			Tracker t = ((NfficeApplication) activity.getApplication()).getTracker(NfficeApplication.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().setCategory(Category).setAction(Action+calTime).setLabel(Label).build());
		}
	}
	/**
	 * Google Analytics : 이벤트 트래킹
	 */
	public static void sendGoogleAnalyticsEvent(Context context, String Category, String Action, String Label){
		if(isShow == true) {
			Calendar cal = Calendar.getInstance();
			String calTime = String.valueOf(cal.getTime());
			// Unlike the Activity overload, the context itself must be the NfficeApplication
			// object.
			Tracker t = ((NfficeApplication) context).getTracker(NfficeApplication.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().setCategory(Category).setAction(Action+calTime).setLabel(Label).build());
		}
	}
	
	/**
	 * Google Analytics : 액티비티 시작 보고
	 */
	public static void GoogleAnalytics_reportActivityStart(Activity activity){
		if(isShow == true) {
			GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
		}
	}
	
	/**
	 * Google Analytics : 액티비티 종료 보고
	 */
	public static void GoogleAnalytics_reportActivityStop(Activity activity){
		if(isShow == true) {
			GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
		}
	}
}
