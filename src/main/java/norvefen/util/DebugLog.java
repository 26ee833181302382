/*
 * Static logging helpers that ignore a call when the tag or message is null; string messages go to
 * the error log, other objects to standard output.
 */
package norvefen.util;

import android.util.Log;

// 디버깅용 로그
public class DebugLog {

	public static final boolean D = true;

	public static void d(String tag, String msg) {
		if(tag != null && msg != null)
			Log.e(tag, msg);
	}
	
	public static void d(Class<?> tag, String msg) {
		if(tag != null && msg != null)
			Log.e(tag.getName(), msg);
	}
	
	public static void d(String tag, Object msg) {
		if(tag != null && msg != null)
			System.out.println(tag + " = " + msg);
	}

}
