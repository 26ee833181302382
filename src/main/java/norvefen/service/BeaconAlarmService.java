/*
 * Receives a daily repeating alarm and, on each firing, sets ConnectionService.isBtw, wakes the
 * screen for 30000 ms and sends an analytics event with the client ID. registerBeaconAlarm
 * schedules the alarm and cancleBeaconAlarm removes it. Both build the same intent with the same
 * request code, so they act on one PendingIntent.
 */
package norvefen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import norvefen.data.SessionData;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.StringUtil;
import norvefen.util.WakeUpScreen;

import java.util.Calendar;

public class BeaconAlarmService extends BroadcastReceiver {
    SessionData mSession;
    SessionData mSessionData;
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectionService.isBtw = true;
        WakeUpScreen.acquire(context, 30000L);
        mSession = new SessionData(context);
        GoogleAnalyticsUtil.sendGoogleAnalyticsEvent(context.getApplicationContext(), mSession.getClientID(), "BeaconAlarm_","event = "+"알람성공");

        System.out.println("BeaconAlarmService");
    }

    /** Beacon Alarm Reset - 매일매일 알람을 재설정 한다. */
    public static void registerBeaconAlarm(Context context, String time){
        Calendar C_Time = Calendar.getInstance();

        Calendar Time = Calendar.getInstance();
        // Hour and minute come from the time string through StringUtil; seconds are zeroed.
        Time.set(Calendar.HOUR_OF_DAY, Integer.valueOf(StringUtil.splitHour(time)));
        Time.set(Calendar.MINUTE, Integer.valueOf(StringUtil.splitMin(time)));
        Time.set(Calendar.SECOND, 0);

        // If today's target has passed, the first firing moves to tomorrow: with time 08:30, a
        // call at 09:00 fires tomorrow at 08:30, while a call at 07:00 fires today.
        if(C_Time.after(Time)){
            Time.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(context, BeaconAlarmService.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 5555, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any earlier schedule, so only one daily alarm remains.
        am.cancel(sender);

        System.out.println(Time.getTime() + "알람재설정");

        // Repeats every 86400000 ms, one day, and wakes the device through RTC_WAKEUP.
        am.setRepeating(AlarmManager.RTC_WAKEUP, Time.getTimeInMillis(), 86400000L, sender);
    }

    public static void cancleBeaconAlarm(Context context){
        System.out.println("알람취소");

        Intent intent = new Intent(context, BeaconAlarmService.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 5555, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
