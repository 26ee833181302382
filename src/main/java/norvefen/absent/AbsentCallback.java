/*
 * Declares the callbacks that AbsentAsyncPro invokes to hand request outcomes, coordinates and
 * response maps back to its caller.
 */
package norvefen.absent;

import java.util.HashMap;

public interface AbsentCallback {
	public void getAbsentInfo();
	public void Absent_cancel();
	public void SettingValue();
	public void GoWork(double lat, double lon);
	public void Leave(double lat, double lon);
	/**
	 * values carries the goWorkTime, flag, workPlace and equal strings from a 309 reply.
	 */
	public void GoWork_Step2(HashMap<String, String> values);
	public void GoWork_Step3(int code, String currentTime, String flag);
	public void Leave_Step2(HashMap<String, String> values);
	public void Leave_Step3(int code, String currentTime, String flag);
	public void GPS_Error();
	public void reSettingValue();
	public void regetAbsentInfo();
}
