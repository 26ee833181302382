/*
 * Raises a wake-up screen for a beacon event. It picks WakeUpActivity3 when the screen is off or
 * the keyguard restricts input, and WakeUpActivity2 when the screen is on and unlocked. If the top
 * activity, as named by HardwareUtil.GetClassName, is already the target, it only calls
 * WakeUpScreen.acquire. Otherwise it starts the target with GoWorkValues under the "values" extra.
 */
package norvefen.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import norvefen.service.WakeUpActivity2;
import norvefen.service.WakeUpActivity3;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class EventNotiUtil {
	public static void BeaconNoti(final Context context, final HashMap<String, Object> GoWorkValues){
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm.isScreenOn()){
			String appPosition = HardwareUtil.GetClassName(context, "top");
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguardManager.inKeyguardRestrictedInputMode()){
				System.out.println("켜졌는데 락인상태");
				if (appPosition.equals("WakeUpActivity3")) {
					WakeUpScreen.acquire(context, 500);
				} else {
					// CLEAR_TASK together with NEW_TASK starts WakeUpActivity3 in a fresh task.
					// WakeUpScreen.acquire then runs 200 ms later on a Timer thread, after the
					// start request has been made.
					Intent i = new Intent(context, WakeUpActivity3.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("values", GoWorkValues);
					context.startActivity(i);
					
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							timer.cancel();
							WakeUpScreen.acquire(context, 500);
						}				
					}, 200);
					
				}
			} else {
				System.out.println("켜졌는데 락해제상태");
				if (appPosition.equals("WakeUpActivity2")) {
					WakeUpScreen.acquire(context, 500);
				} else {
					// Only NEW_TASK is set here, which a non-activity context needs in order to
					// start an activity; any existing task is kept.
					Intent i = new Intent(context, WakeUpActivity2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("values", GoWorkValues);
					context.startActivity(i);
				}
			}			
		} else {
			if (HardwareUtil.GetClassName(context, "top").equals("WakeUpActivity3")) {
		    	WakeUpScreen.acquire(context, 500);
		    } else {
				Intent i = new Intent(context, WakeUpActivity3.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("values", GoWorkValues); 
				context.startActivity(i);
				
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						timer.cancel();
						WakeUpScreen.acquire(context, 500);
					}				
				}, 200);
				
			}
		}
	}
}
