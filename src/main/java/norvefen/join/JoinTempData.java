/*
 * Stores the temporary sign-up state (token and its time, step, company ID and URL, client ID,
 * password, make-company flag) in the private SharedPreferences file "join_temp", so separate
 * sign-up screens can share it. Every setter commits at once and every getter reads the file anew,
 * returning its default on any exception.
 */
package norvefen.join;

import android.content.Context;
import android.content.SharedPreferences;

public class JoinTempData {

	public static final String TEMP_NAME = "join_temp";
	
	Context mContext;
	SharedPreferences mPref;

	/**
	 * A token counts as valid while at most this many whole hours have passed; see
	 * isTokenValidate.
	 */
	private final int CERTIFICATION_TIME = 23;
	
	public JoinTempData(Context context) {
		mContext = context;
		mPref = mContext.getSharedPreferences(TEMP_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 토큰을 가져오거나 설정합니다.
	 */
	public String getToken() {
		return getValue("token", "");
	}

	public void setToken(String token) {
		// The String setters call trim(), so a null argument throws NullPointerException.
		put("token", token.trim());
	}
	
	/** 토큰 생성 후 경과 시간(시간 단위)이 인증 시간 이내인지 확인 */
	public boolean isTokenValidate() {
		
		// Both times are floored to whole hours since the epoch before subtracting. Example: token
		// at hour 100 and now hour 123 gives 23, valid; hour 124 gives 24, invalid. With no stored
		// time the default 0 makes the gap huge, so the token is invalid.
		long tokenHours = (getValue("token_time", Long.parseLong("0")))/1000/60/60;
		long nowHours = System.currentTimeMillis()/1000/60/60;
		long elapsedHours = nowHours - tokenHours;
		
		boolean result = !(CERTIFICATION_TIME < elapsedHours);
		
		return result;
	}
	
	public void setTokenTime(long token_time) {
		put("token_time", token_time);
	}
	

	/**
	 * 가입 단계를 가져오거나 설정합니다.
	 */

	public int getStep() {
		return getValue("step", 0);
	}

	public void setStep(int step) {
		put("step", step);
	}
	
	/**
	 * 회사아이디를 가져오거나 설정합니다.
	 **/
	public String getCompanyID() {
		// Defaults differ: company ID, client ID and password fall back to a single space, while
		// token and URL fall back to an empty string.
		return getValue("c_id", " ");
	}

	public void setCompanyID(String c_id) {
		put("c_id", c_id.trim());
	}
	
	/**
	 * 회사영문주소를 가져오거나 설정합니다.
	 */
	public String getTempURL() {
		return getValue("c_url", "");
	}

	public void setTempURL(String c_url) {
		put("c_url", c_url.trim());
	}
	
	/**
	 * clientID을 가져오거나 설정합니다.
	 */
	public String getClientID() {
		return getValue("clientID", " ");
	}

	public void setClientID(String clientID) {
		put("clientID", clientID.trim());
	}
	
	/**
	 * password을 가져오거나 설정합니다.
	 */
	public String getPassword() {
		return getValue("pwd", " ");
	}

	public void setPassword(String password) {
		put("pwd", password.trim());
	}
	
	/**
	 * 회사생성시 입력한 정보임을 가져오거나 설정합니다.
	 **/
	
	public boolean isMakeCompany() {
		return getValue("make", false);
	}
	public void setMakeCompany(boolean isMakeCompany) {
		put("make", isMakeCompany);
	}
	
	/** 저장된 임시 데이타 삭제 */
	public void removeAllPreferences() {
		SharedPreferences.Editor editor = mPref.edit();
		// Removes every key in the join_temp file.
		editor.clear();
		editor.commit();
	}

	private void put(String key, String value) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	private void put(String key, boolean value) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private void put(String key, int value) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	private void put(String key, long value) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Catches, for example, a ClassCastException when the key holds a value of another type, and
	 * returns the default instead.
	 */
	private String getValue(String key, String dftValue) {
		try {
			return mPref.getString(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}
	
	private boolean getValue(String key, boolean dftValue) {
		try {
			return mPref.getBoolean(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}
	
	private int getValue(String key, int dftValue) {
		try {
			return mPref.getInt(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}
	
	private long getValue(String key, long dftValue) {
		try {
			return mPref.getLong(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

}
