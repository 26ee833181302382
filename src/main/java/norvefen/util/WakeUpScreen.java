/*
 * Wakes the screen and keeps it on through one static wake lock. Each acquire replaces the stored
 * lock with a new one, held for acquireMills or, at zero or less, until release; release needs an
 * earlier acquire.
 */
package norvefen.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeUpScreen {
	static private PowerManager.WakeLock wakeLock = null;

	static public void acquire(Context context, long acquireMills) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, context.getClass().getName());

		if (acquireMills > 0) {
			wakeLock.acquire(acquireMills);
		} else {
			wakeLock.acquire();
		}
	}

	static public void acquire(Context contexte) {
		acquire(contexte, 0L);
	}

	static public void release() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
