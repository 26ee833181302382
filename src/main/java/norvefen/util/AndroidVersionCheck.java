package norvefen.util;

import android.os.Build;

/**
 * 단말기 Android 버전 확인
 */
public class AndroidVersionCheck {

	/** 3.0 (API 11) 이상 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** 4.0.3 (API 15) 이상 */
	public static boolean hasIceCream1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	/** 4.3 (API 18) 이상 */
	public static boolean hasJellyBean_4_3() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
}
