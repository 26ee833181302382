package norvefen.util;

import java.io.File;
import java.util.List;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 단말기 정보 (네트워크, 전화번호, 버전, 기기 ID, 최상위 액티비티, SD 카드, 키보드, 파일 삭제)
 */
public class HardwareUtil {

	/** 네트워크 연결 여부 */
	public static boolean networkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 단말기 전화번호, 없으면 null */
	public static String phonenum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			if (number == null || number.length() == 0) return null;
			return number;
		} catch (SecurityException e) {
			return null;
		}
	}

	/** 앱 버전 이름 */
	public static String appVersionInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 기기 ID */
	public static String deviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 최상위("top") 또는 시작("base") 액티비티의 클래스 이름 */
	public static String GetClassName(Context context, String position) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) return "";
		ComponentName cn = "top".equals(position) ? tasks.get(0).topActivity : tasks.get(0).baseActivity;
		if (cn == null) return "";
		String name = cn.getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** SD 카드 사용 가능 여부 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 키보드 닫기 */
	public static void closeKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/** 파일 삭제 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}
}
