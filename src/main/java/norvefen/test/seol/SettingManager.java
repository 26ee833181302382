/*
 * Wraps the private "setting" SharedPreferences file with typed accessors for a passcode, a camera
 * value and six alarm flags. Setters commit synchronously through the private put overloads.
 * Getters go through the getValue overloads, which return the default when a key is missing or
 * when reading it throws. String getters fall back to an empty string and every alarm flag
 * defaults to true, so all alarms are on until changed. No values are cached in the instance, so
 * separate instances over the same file see each other's committed changes.
 */
package norvefen.test.seol;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager {
	public static final String SETTING_NAME = "setting";
	Context mContext;
	SharedPreferences mPref;

	public SettingManager(Context context) {
		mContext = context;
		mPref = mContext.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
	}

	/** 관리하고 있는(설정값) 모든 Preference를 초기화 한다. */
	public void removeAllPreferences() {
		// clear removes every key in the "setting" file only; other preference files are
		// untouched.
		SharedPreferences.Editor editor = mPref.edit();
		editor.clear();
		editor.commit();
	}

	
	public void setPassCode(String val) { put(KEY_PASSCODE, val);}
	public String getPassCode() { return getValue(KEY_PASSCODE, ""); }
	/**
	 * Use this to tell a stored empty passcode from no passcode, since getPassCode returns an
	 * empty string in both cases.
	 */
	public boolean isContainPassCode() { return mPref.contains(KEY_PASSCODE); }
	public void removePassCode() {
		SharedPreferences.Editor editor = mPref.edit();
		editor.remove(KEY_PASSCODE);
		editor.commit();
	}
	private static final String KEY_PASSCODE = "passcode";
	
	
	public void setCamera(String val) { put(KEY_CAMERA, val);}
	public String getCamera() { return getValue(KEY_CAMERA, ""); }
	public boolean isContainCamera() { return mPref.contains(KEY_CAMERA); }
	/**
	 * BaseFragmentActivity calls this on every onDestroy.
	 */
	public void removeCamera() {
		SharedPreferences.Editor editor = mPref.edit();
		editor.remove(KEY_CAMERA);
		editor.commit();
	}
	private static final String KEY_CAMERA = "camera";
	

	public void setMessegeAlarm(boolean val) { put(KEY_MESSEGE_ALARAM, val);}
	/**
	 * True when the key was never written, so alerts start enabled.
	 */
	public boolean getMessegeAlarm() { return getValue(KEY_MESSEGE_ALARAM, true);}
	private static final String KEY_MESSEGE_ALARAM = "messegeAlarm";

	public void setMessegeAlarmPop(boolean val) { put(KEY_MESSEGE_ALARAM_POP, val);}
	public boolean getMessegeAlarmPop() { return getValue(KEY_MESSEGE_ALARAM_POP, true);}
	private static final String KEY_MESSEGE_ALARAM_POP = "messegeAlarmPop";

	public void setMessegeAlarmScreen(boolean val) { put(KEY_MESSEGE_ALARAM_SCREEN, val);}
	public boolean getMessegeAlarmScreen() { return getValue(KEY_MESSEGE_ALARAM_SCREEN, true);}
	private static final String KEY_MESSEGE_ALARAM_SCREEN = "messegeAlarmScreen";

	public void setAlarmSound(boolean val) { put(KEY_ALARAM_SOUND, val);}
	public boolean getAlarmSound() { return getValue(KEY_ALARAM_SOUND, true);}
	private static final String KEY_ALARAM_SOUND = "AlarmSound";

	public void setAlarmVibrate(boolean val) { put(KEY_ALARAM_VIBRATE, val);}
	public boolean getAlarmVibrate() { return getValue(KEY_ALARAM_VIBRATE, true);}
	private static final String KEY_ALARAM_VIBRATE = "AlarmVibrate";

	public void setAlarmLED(boolean val) { put(KEY_ALARAM_LED, val);}
	public boolean getAlarmLED() { return getValue(KEY_ALARAM_LED, true);}
	private static final String KEY_ALARAM_LED = "AlarmLED";

	private void put(String name, String value) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(name, value);
		// commit writes synchronously and returns whether it succeeded; that result is discarded
		// here.
		editor.commit();
	}

	private void put(String name, boolean value) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	private void put(String name, int value) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	private void put(String name, long value) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putLong(name, value);
		editor.commit();
	}

	private String getValue(String name, String def) {
		String val = def;
		try {
			// getString throws ClassCastException if the key holds another type; the catch then
			// returns def unchanged.
			val = mPref.getString(name, def);
		} catch (Exception e) {

		}
		return val;
	}

	private boolean getValue(String name, boolean def) {
		boolean val = def;
		try {
			val = mPref.getBoolean(name, def);
		} catch (Exception e) {

		}
		return val;
	}

	private int getValue(String name, int def) {
		int val = def;
		try {
			val = mPref.getInt(name, def);
		} catch (Exception e) {

		}
		return val;
	}

	private long getValue(String name, long def) {
		long val = def;
		try {
			val = mPref.getLong(name, def);
		} catch (Exception e) {

		}
		return val;
	}

}
