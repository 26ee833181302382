package norvefen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import norvefen.data.SessionData;

public class ServiceRestart extends BroadcastReceiver {

	public static final String ACTION_RESTART_SERVICE = "norvefen.service.restart";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("1", "응답");
		// Runs both for the repeating restart alarm and at boot. Starting the service again while
		// it is running is harmless.
		if (intent.getAction().equals(ACTION_RESTART_SERVICE) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
		{
			Intent i = new Intent(context,ConnectionService.class);
			context.startService(i);
			
			/* 자동출퇴근 설정이 켜져있으면 이때 접속 시간을 재설정한다. */
			SessionData mSessionData = new SessionData(context);
			if (mSessionData.getIsAutoGowork())
			{
				BeaconAlarmService.registerBeaconAlarm(context, mSessionData.getAutoGoWorkStartTime());
			}
		}
	}
	
	/**
	 * Fires the restart broadcast 1 s from now and then every 10 s, waking the device if needed.
	 * The same intent and request code 0 replace any earlier alarm.
	 */
	public static void registerRestartAlram(Context context)
	{
		
		Intent intent = new Intent(ServiceRestart.ACTION_RESTART_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		/*
		 * SystemClock.elapsedRealtime() : Returns milliseconds since boot,
		 * including time spent in sleep. 단말이 부팅된 순간부터 sleep된 시간을 포함한다.
		 */
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 1*1000;	// 1초 후에 알람이벤트 발생

		/**
		 * setRepeating() : 반복적으로 발송하는 Alarms을 등록한다.
		 * +) 배터리 수명을 위해서는 Exact한 시간 반복보다는 inexact repeating을 권장한다.
		 * 여러개의 Inexact repeating Alarm이 겹치면 운영체제가 하나의 wake up으로 일괄처 리한다.
		 */
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10*1000, pendingIntent);
	}

	/**
	 * The PendingIntent is built the same way as in registerRestartAlram, so it matches that alarm
	 * and cancel removes it.
	 */
	public static void unregisterRestartAlram(Context context)
	{
		Intent intent = new Intent(ServiceRestart.ACTION_RESTART_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}
}
