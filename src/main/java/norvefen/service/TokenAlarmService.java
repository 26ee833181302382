/*
 * Schedules and cancels two repeating alarms aimed at this receiver, and on each alarm forwards
 * the event to the service through BroadCast.sendTokenAlarmToService. The two schedules differ
 * only by request code: 6666 for the regular one and 7777 for the restart one. Each cancel method
 * must rebuild the same intent and code to match its alarm. Each register method cancels its own
 * code first, so only one schedule per code exists.
 */
package norvefen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import norvefen.common.BroadCast;
import norvefen.data.SessionData;

import java.util.Calendar;

public class TokenAlarmService extends BroadcastReceiver {
    SessionData mSession;

    @Override
    public void onReceive(Context context, Intent intent) {
    	// Both schedules arrive here with the same intent, so the forwarded event does not say
    	// which one fired.
    	BroadCast.sendTokenAlarmToService(context);
    	System.out.println("TokenAlarmService");
    }
    
    /**
     * 토큰 알람 설정 하기
     * 
     * @param	context
     */
    public static void registerTokenAlarm(Context context){
    	System.out.println("토큰알람설정 간격 12시간");
        Intent intent = new Intent(context, TokenAlarmService.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 6666, intent, 0);
        Calendar C_Time = Calendar.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // First fire is 120000 ms (2 minutes) from now, then every 1000*60*60*12 = 43,200,000 ms
        // (12 hours), waking the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, C_Time.getTimeInMillis()+120000, 1000*60*60*12, sender); //12시간
    }
    
    /**
     * 토큰 알람 설정 취소
     * 
     * @param	context
     */
    public static void cancleTokenAlarm(Context context){
    	System.out.println("토큰알람취소");
        Intent intent = new Intent(context, TokenAlarmService.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 6666, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
    
    /**
     * 재토큰 알람 설정 하기
     * 
     * @param	context
     */
    public static void reStartTokenAlarm(Context context){
    	System.out.println("토큰알람재설정 30분뒤 한번만");
        Intent intent = new Intent(context, TokenAlarmService.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 7777, intent, 0);
        Calendar C_Time = Calendar.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // First fire is 30*60*1000 = 1,800,000 ms (30 minutes) from now, then it repeats every
        // 86,400,000 ms (24 hours) until cancleRestartTokenAlarm runs.
        am.setRepeating(AlarmManager.RTC_WAKEUP, C_Time.getTimeInMillis()+30*60*1000, 1000*60*60*24, sender); //루핑
        
    }
    
    /**
     * 재토큰 알람 설정 취소
     * 
     * @param	context
     */
    public static void cancleRestartTokenAlarm(Context context){
    	System.out.println("재토큰알람취소");
        Intent intent = new Intent(context, TokenAlarmService.class);
        // Code 7777 matches only the restart alarm, so the 12-hour alarm under 6666 keeps running.
        PendingIntent sender = PendingIntent.getBroadcast(context, 7777, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
