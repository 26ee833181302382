package norvefen.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import norvefen.common.BroadCast;
import norvefen.common.ReferFellow;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.emoticons.EmojiParser;
import norvefen.main.MainActivity;
import norvefen.service.WakeUpActivity;
import norvefen.test.seol.SettingManager;

import java.util.Timer;
import java.util.TimerTask;

import net.norvefen.nffice.R;

/**
 * Builds the message notification and, depending on screen state and settings, also shows a toast
 * or brings up WakeUpActivity.
 */
public class NotiUtil {
	
	public static final int NOTI_TYPE_CHAT = 0;
	public static final int NOTI_TYPE_DOCUMENT = 1;
	
	public static SessionData mSession;
	public static SettingManager mSetting;
	
	/**
	 * 
	 * 
	 * <pre>
	 * DESC    : Notification 생성
	 * </pre>
	 * @Method Name : noti
	 * @param context
	 * @param nm
	 * @param message
	 * @param fromID
	 * @param type
	 * @param pm
	 * @param roomID
	 */
	@SuppressWarnings("deprecation")
	public static void noti(final Context context, NotificationManager nm, final String message, String fromID, final int type, PowerManager pm, String roomID) {
		// Both static fields are replaced on every call; the toast runnable reads mSetting later,
		// so a newer call may swap it first.
		mSession = new SessionData(context);
		mSetting = new SettingManager(context);
		
		if(mSetting.getMessegeAlarm() == true) {
			//생성할 Notification 데이터 객체
			int icon = R.drawable.icon;
			Bitmap bm = null;
			
			//타입별로 아이콘 변경
			switch (type) {
			case NOTI_TYPE_CHAT :
				bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_ic_chat);
				break;
			case NOTI_TYPE_DOCUMENT :
				bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_ic_doc);
				break;
			}
			
			//상단 알림 미확인 카운트 조립
			int notiCount = setUnchekMsgCount(context, roomID);
			
			final String fromName = ReferFellow.name_Position_Chat(context, fromID);

			Intent i = new Intent(context, MainActivity.class);
			i.putExtra("toID", fromID);
			
			//기존 태스크를 정리하고 구동하도록 Flag 세팅
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			
			//클릭했을 때 채팅방으로 이동할 PendingIntent
			PendingIntent content;
			
			// On the versions checked, FLAG_CANCEL_CURRENT discards the earlier intent so the new
			// toID extra takes effect; elsewhere the extras are updated in place.
			if(AndroidVersionCheck.hasIceCream1()) {//버전 구분해서 처리
				content = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_CANCEL_CURRENT);
			}else {
				content = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			//Notification 구조체 생성 H / 타입, 빈도 등 별도 옵션이 필요한 경우 이 부분에서 세팅
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentIntent(content); //인텐트
			builder.setContentTitle(fromName); //타이틀
			
			builder.setContentText(message); //콘텐트
			builder.setSmallIcon(icon); //알림 아이콘 (Default)
			builder.setLargeIcon(bm); //알림 아이콘 (다른 타입이 존재하므로 별도 설정)
			builder.setNumber(notiCount); //Content 옆에 붙는 숫자
			builder.setTicker(message);
			
			if(mSetting.getAlarmSound() == true)//소리 ON
			{
				if(mSetting.getAlarmVibrate() == true)//소리 ON 진동 ON
				{
					if(mSetting.getAlarmLED() == true)//소리 ON 진동 ON 점등 ON
					{
						builder.setLights(Color.GREEN, 5000, 5000);
						
						// The LED only lights when DEFAULT_LIGHTS is absent from the defaults,
						// which is why the lights branches omit it.
						builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
					}else//소리 ON 진동 ON 점등 OFF
					{
						builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
					}
				}else//소리 ON 진동 OFF
				{
					if(mSetting.getAlarmLED() == true)//소리 ON 진동 OFF 점등 ON
					{
						builder.setLights(Color.GREEN, 5000, 5000);
						
						builder.setDefaults(Notification.DEFAULT_SOUND);
					}else//소리 ON 진동 OFF 점등 OFF
					{
						builder.setDefaults(Notification.DEFAULT_SOUND);
					}
				}
			}else//소리 OFF
			{
				if(mSetting.getAlarmVibrate() == true)//소리 OFF 진동 ON 
				{
					if(mSetting.getAlarmLED() == true)//소리 OFF 진동 ON 점등 ON
					{
						builder.setLights(Color.GREEN, 5000, 5000);
						
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
					}else//소리 OFF 진동 ON 점등 OFF
					{
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
					}
				}else//소리 OFF 진동 OFF
				{
					if(mSetting.getAlarmLED() == true)//소리 OFF 진동 OFF 점등 ON
					{
						builder.setLights(Color.GREEN, 5000, 5000);
					}
				}
			}
			
			builder.setAutoCancel(true); //유저가 누른 후 리스트에서 삭제
			
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
			bigTextStyle.bigText(message);  
			bigTextStyle.setBigContentTitle(fromName);  
			bigTextStyle.setSummaryText("");	
			
			mSession.setNotiID(fromID);
			// A fixed ID of 0 makes each new message replace the previous notification rather than
			// adding another.
			nm.notify(0, bigTextStyle.build());//모든 알림이 같은 ID 를 사용함.
			
			//화면이 켜져있는 경우
			if(pm.isScreenOn()) {
				//화면이 켜져있는 상황.
				if(HardwareUtil.GetClassName(context, "top").equals("WakeUpActivity")) {//화면은 켜져있지만 화면 구동 액티비티가 최상위에 있는 상태.
					//현재 화면이 켜져있는 상태이지만 화면 구동 액티비티가 떠있는 상태이므로, 해당 액티비티에 새 메시지를 전달해야 함.
					BroadCast.sendNewActivity(context, fromID, message, type);
					// Wakes the screen for 500 ms so the already shown WakeUpActivity becomes
					// visible.
					WakeUpScreen.acquire(context, 500);
				}else//정상 토스트
				{
					//화면이 켜져있는 상태이므로, 토스트로 띄워야 함.
					final int emo_width;
					final int emo_height;
					
					emo_width = (int) context.getResources().getDimension(R.dimen.tv_emoticon_width);
					emo_height = (int) context.getResources().getDimension(R.dimen.tv_emoticon_height);
					
		           // The toast is built on the main looper because noti may be called from a
		           // background thread.
		           final Handler h = new Handler(context.getMainLooper());
		           h.post(new Runnable() {
		        	   
		               @Override
		               public void run() {
		            	   LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					       View layout = inflater.inflate(R.layout.noti_toast, null);
					
						   TextView toastName = (TextView) layout.findViewById(R.id.t_name);
						   TextView toastMsg = (TextView) layout.findViewById(R.id.t_contents);
						   ImageView toastIcon = (ImageView) layout.findViewById(R.id.toast_icon);
						   
						   int toast_icon = 0x00;
						   switch (type) {
						   case NOTI_TYPE_CHAT :
							   toast_icon = R.drawable.white_ic_chat;
							   break;
						   case NOTI_TYPE_DOCUMENT :
							   toast_icon = R.drawable.white_ic_doc;
							   break;
						   }
						   toastIcon.setImageDrawable(context.getResources().getDrawable(toast_icon));
						   toastName.setText(fromName);
						   
						   Html.ImageGetter ii = new Html.ImageGetter() {
								
								@Override
								public Drawable getDrawable(String source) {
									// Removes the first and last characters of the img source and
									// looks up a drawable named emo_ plus the rest; a missing name
									// yields id 0, for which no drawable is returned.
									String hexStr = source.substring(1, source.length() - 1);
									int imageResource = context.getResources().getIdentifier("emo_"+hexStr, "drawable", 
																												context.getPackageName());
									if (imageResource == 0) {
										return null;
									}
									Drawable emoji = context.getResources().getDrawable(imageResource);
									emoji.setBounds(0, 0, emo_width, emo_height);     
									return emoji;
								}
							};
							
						    Spanned MESSAGE = Html.fromHtml(EmojiParser.demojizedTextSpan(EmojiParser.escapedChatText(message)), ii, null);
							toastMsg.setText(MESSAGE);
							
							if(mSetting.getMessegeAlarmPop() == true)
							{
								Toast toast = new Toast(context);
						        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 200);
						        toast.setDuration(Toast.LENGTH_SHORT);
						        toast.setView(layout);
						        toast.show();
							}
		               }
		           });
				}
			}else//화면이 꺼져있는 경우
			{
				if(HardwareUtil.GetClassName(context, "top").equals("WakeUpActivity")) {//화면은 꺼져있지만 화면 구동 액티비티가 최상위에 있는 상태.
					//화면 구동 액티비티가 떠있는 상태이므로, 해당 액티비티에 새 메시지를 전달하고 화면을 켜야 함.
					BroadCast.sendNewActivity(context, fromID, message, type);
					WakeUpScreen.acquire(context, 500);
				}else{//화면이 꺼져있고 화면 구동 액티비티가 떠있지 않은 상태이므로, 강제로 화면 구동 액티비티를 보여줘야 함.
					if(mSetting.getMessegeAlarmScreen() == true)
					{
						Intent wake = new Intent(context, WakeUpActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						wake.putExtra("toID", fromID);
						wake.putExtra("type", type);
						wake.putExtra("message", message);
						context.startActivity(wake);
						
						final Timer timer = new Timer();     
					    // Delays the wake by 200 ms to give WakeUpActivity time to start before
					    // the screen turns on.
					    timer.schedule(new TimerTask(){
					    	@Override     
					    	public void run() {       
					    		WakeUpScreen.acquire(context, 500);
					    		timer.cancel();
					    	}   
					    }, 200);
					}
				}
			}
			
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			switch (am.getRingerMode()) 
			{
				case AudioManager.RINGER_MODE_SILENT:
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					break;
				case AudioManager.RINGER_MODE_NORMAL:
	
					break;
			}
		}else {
			DebugLog.d("NOTI", "알람안감");
		}
	}
	
	/**
	 * Reinterprets the int's bits as unsigned; e.g. -1 becomes 4294967295.
	 */
	public static long unsigned32(int n) {
	    return n & 0xFFFFFFFFL;
	}
	
	/**
	 * 
	 * 
	 * <pre>
	 * DESC    : 상단 메시지 카운트 노출용 읽지 않은 메시지 카운팅
	 * </pre>
	 * @Method Name : setUnchekMsgCount
	 * @param context
	 * @param roomID
	 * @return
	 */
	private static int setUnchekMsgCount(final Context context, final String roomID)
	{
		int result = 0;
		Cursor c = DatabaseManager.openCursor(context, QueryData.searchUnCheckNoti());

   	 	// The roomID argument is unused; the count covers every unchecked message returned by the
   	 	// query.
   	 	result = c.getCount();
   	 	
   	 	DatabaseManager.closeCursor(c);
   	 	
		return result;
	}
}
