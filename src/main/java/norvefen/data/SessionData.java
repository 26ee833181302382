/*
 * Stores login, company, token, attendance, chat and UI values in the app's private shared
 * preferences file named by SESSION_NAME, one key per value with a typed getter and setter. Scalar
 * setters go through a private put overload that commits at once, and scalar getters go through a
 * getValue overload that returns the given default when the key is absent or holds another type.
 * String lists are kept as one JSON array string, and token freshness is judged from a stored
 * millisecond time compared in whole hours. Instances built from the same context share one file,
 * so values written by one are seen by the others.
 */
package norvefen.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SessionData {

	Context mContext;

	SharedPreferences mPref;

	/**
	 * 토큰 인증 유효 시간 (시간 단위)
	 */
	private final int CERTIFICATION_TIME = 23;
	/**
	 * 세션을 구별하기위한 이름값
	 */
	public static final String SESSION_NAME = "session";

	/**
	 * 생성자 SessionData constructor 입니다. 세션 이름으로 기기에 설정파일을 관리합니다.
	 * 
	 * @param context
	 *            - 어플리케이션 컨텍스트
	 * */
	public SessionData(Context context) {

		mContext = context;
		mPref = mContext.getSharedPreferences(SESSION_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 모든 값을 제거합니다.
	 */
	public void removeAllPreferences() {
		// Clears every key at once, so afterwards isLogin and isJoin return false and the token
		// and IDs fall back to their defaults.
		SharedPreferences.Editor editor = mPref.edit();
		editor.clear();
		editor.commit();
	}

	public boolean isTokenValidate() {
		// Reads the stored millisecond time (0 if never set) and turns both it and now into whole
		// hours since the epoch before subtracting. Example: stored at hour 100 and checked at
		// hour 123 gives 23, still valid; at hour 124 it gives 24 and the result is false.
		// Division truncates, so 10:59 to 11:00 counts as one hour. An unset time makes the gap
		// the full hour count since the epoch, so the result is false.
		long old_time = Long.parseLong(String.valueOf(getValue("token_time", Long.parseLong("0"))));
		old_time = old_time / 1000 / 60 / 60;

		long newTime = System.currentTimeMillis() / 1000 / 60 / 60;
		boolean isVal = true;

		if (newTime - old_time > CERTIFICATION_TIME + 0) {
			isVal = false;
		}
		return isVal;
	}

	public void setTokenTime(long time) {
		// Expects milliseconds, matching System.currentTimeMillis, since isTokenValidate divides
		// by 1000, 60 and 60.
		this.put("token_time", time);
	}

	public int getStep() {
		return getValue("step", 0);
	}

	public void setStep(int step) {
		put("step", step);
	}

	public String getCompanyName() {
		return getValue("c_name", "");
	}

	public void setCompanyName(String companyName) {
		// Values are trimmed before storing, so a null argument throws NullPointerException here
		// and in the other trimming setters.
		put("c_name", companyName.trim());
	}

	public boolean isJoin() {

		return getValue("isJoin", false);
	}

	public void setJoin(boolean isJoin) {
		put("isJoin", isJoin);
	}

	public boolean isLogin() {
		return getValue("isLogin", false);
	}

	public void setLogin(boolean isLogin) {
		put("isLogin", isLogin);
	}

	public String getCompanyID() {
		// Defaults to a single space, as getClientID does, rather than the empty string most other
		// string getters use; TokenAsync sends this value as cID.
		return getValue("c_id", " ");
	}

	public void setCompanyID(String companyID) {
		put("c_id", companyID.trim());
	}

	public String getCompanyURL() {
		return getValue("c_url", "");
	}

	public void setCompanyURL(String companyURL) {
		put("c_url", companyURL.trim());
	}

	public String getCompanyHttp() {
		return getValue("c_http", "");
	}

	public void setCompanyHttp(String http) {
		put("c_http", http.trim());
	}

	public String getChatServer() {
		return getValue("chat_server", "");
	}

	public void setChatServer(String chatServer) {
		put("chat_server", chatServer.trim());
	}

	public String getChatPort() {
		return getValue("chat_port", "");
	}

	public void setChatPort(String chatPort) {
		put("chat_port", chatPort.trim());
	}

	public String getToken() {
		return getValue("token", "");
	}

	public void setToken(String token) {
		// TokenAsync writes the new token here after a successful token request.
		put("token", token.trim());
	}

	public String getCertificate() {
		return getValue("certificate", "");
	}

	public void setCertificate(String certificate) {
		put("certificate", certificate.trim());
	}

	public String getClientID() {
		return getValue("clientID", " ");
	}

	public void setClientID(String clientID) {
		put("clientID", clientID.trim());
	}

	public void setClientPrivateHphone(boolean isPrivate) {
		put("p_hphone", isPrivate);
	}

	public boolean isClientPrivateHphone() {
		return getValue("p_hphone", false);
	}

	public String getStartTime() {
		return getValue("startTime", " ");
	}

	public void setStartTime(String ans) {
		put("startTime", ans);
	}

	public String getEndTime() {
		return getValue("endTime", " ");
	}

	public void setEndTime(String ans) {
		put("endTime", ans);
	}

	public void setIsAutoGowork(boolean ans) {
		put("autoGoWork", ans);
	}

	public boolean getIsAutoGowork() {
		return getValue("autoGoWork", false);
	}

	public String getAutoGoWorkStartTime() {
		return getValue("AntoGoWorkStartTime", "09:00");
	}

	public void setAutoGoWorkStartTime(String ans) {
		put("AntoGoWorkStartTime", ans);
	}

	public String getAutoGoWorkEndTime() {
		// Key EndTime differs from endTime used by getEndTime only in case; preference keys are
		// case-sensitive, so the two values are stored apart.
		return getValue("EndTime", "18:00");
	}

	public void setAutoGoWorkEndTime(String ans) {
		put("EndTime", ans);
	}

	public void setBeaconList(ArrayList<String> values) {

		setStringArrayPref("BeaconList", values);
	}

	public ArrayList<String> getBeaconList() {

		return getStringArrayPref("BeaconList");
	}

	public String getGroupInfo() {
		return getValue("groupInfo", "");
	}

	public void setGroupInfo(String groupInfo) {
		put("groupInfo", groupInfo);
	}

	public String getGroupSequence() {
		return getValue("groupSequence", "");
	}

	public void setGroupSequence(String groupSequence) {
		put("groupSequence", groupSequence);
	}

	public String getMemberInfo() {
		return getValue("memberInfo", "");
	}

	public void setMemberInfo(String memberInfo) {
		put("memberInfo", memberInfo);
	}

	public String getNotiID() {
		return getValue("notiID", "");
	}

	public void setNotiID(String notiID) {
		put("notiID", notiID);
	}

	public int getGroupSyncLastOne() {

		return getValue("groupsynclast5", 0);
	}

	public void setGroupSyncLastOne(int ans) {
		put("groupsynclast5", ans);
	}

	private void put(String key, String value) {

		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(key, value);
		// commit writes on the calling thread before returning, so each setter blocks until its
		// single key is saved.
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
	 * SharedPreferences throws ClassCastException when the key holds a different type; the catch
	 * turns that into the supplied default.
	 */
	private String getValue(String key, String dftValue) {

		try {
			return mPref.getString(key, dftValue);
		} catch (Exception e) {
		}

		return dftValue;
	}

	private boolean getValue(String key, boolean dftValue) {

		try {
			return mPref.getBoolean(key, dftValue);
		} catch (Exception e) {
		}

		return dftValue;
	}

	private int getValue(String key, int dftValue) {

		try {
			return mPref.getInt(key, dftValue);
		} catch (Exception e) {
		}

		return dftValue;
	}

	private long getValue(String key, long dftValue) {

		try {
			return mPref.getLong(key, dftValue);
		} catch (Exception e) {
		}

		return dftValue;
	}

	public void setEmoticonsGridCounter(int counter) {

		put("emoticons_grid_counter", counter);
	}

	public int getEmoticonsGridCounter() {

		return getValue("emoticons_grid_counter", 0);
	}

	public void setKeyBoardHeight(int height) {
		put("keyboardheight", height);
	}

	public int getKeyBoardHeight() {
		return getValue("keyboardheight", 0);
	}

	public void setEmoticonsNameList(ArrayList<String> values) {

		setStringArrayPref("emoticons_name_list", values);
	}

	public ArrayList<String> getEmoticonsNameList() {

		return getStringArrayPref("emoticons_name_list");
	}

	public void setEmoticonsNameListSize(int values) {

		put("emoticons_size", values);
	}

	public int getEmoticonsNameListSize() {

		return getValue("emoticons_size", 0);
	}

	public void setLastLat(String values) {

		put("lastlat", values);
	}

	public String getLastLat() {

		return getValue("lastlat", "0");
	}

	public void setLastLon(String values) {

		put("lastlon", values);
	}

	public String getLastLon() {

		return getValue("lastlon", "0");
	}

	private void setStringArrayPref(String key, ArrayList<String> values) {

		SharedPreferences.Editor editor = mPref.edit();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < values.size(); i++) {

			jsonArray.put(values.get(i));
		}
		// An empty list stores null, which removes the key, so getStringArrayPref then returns an
		// empty list; a null list throws at values.size().
		if (!values.isEmpty()) {
			editor.putString(key, jsonArray.toString());
		} else {
			editor.putString(key, null);
		}
		editor.commit();
	}

	private ArrayList<String> getStringArrayPref(String key) {
		// Returns an empty list when the key is absent or its text is not a JSON array, since the
		// parse throws before any element is added.
		String json = mPref.getString(key, null);
		ArrayList<String> urls = new ArrayList<String>();
		try {
			if (json != null) {
				JSONArray a = new JSONArray(json);
				for (int i = 0; i < a.length(); i++) {
					String url = a.optString(i);
					urls.add(url);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return urls;
	}

	public void setVersionCode(Context context) {
		// Stays 0 if the package lookup fails, so 0 is stored in that case.
		int version = 0;
		try {
			PackageInfo info = (context.getPackageManager()).getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		put("v_code", version);

	}

	public int getVersionCode() {
		return getValue("v_code", 0);
	}
}
