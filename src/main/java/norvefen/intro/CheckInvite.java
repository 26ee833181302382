/*
 * Runs a background server check for an invitation tied to the device's phone number and hands an
 * int code to the callback on the main thread. A successful reply stores the company ID and URI in
 * JoinTempData with step 4 before the callback fires.
 */
package norvefen.intro;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norvefen.join.JoinTempData;
import norvefen.util.HardwareUtil;
import norvefen.util.ServerConnector;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckInvite extends AsyncTask<String, String, Integer>
{
	public interface CheckInviteCallback
	{
		public void inviteResult(int result);
	}
	private CheckInviteCallback mCallback;
	Context mContext;
	JoinTempData mData;
	
	public CheckInvite(Context context, CheckInviteCallback callback)
	{
		mContext = context;
		mCallback = callback;
		mData = new JoinTempData(mContext);
	}
	@Override
	protected Integer doInBackground(String... p) 
	{
		// Every branch below overwrites this starting value. The callback gets -3 with no network,
		// -1 when an invitation is found, and -2 in every other case: no phone number, no
		// invitation, or an exception while requesting or parsing.
		int result = -1;
		
		if(HardwareUtil.networkState(mContext) == false)
		{
			result = -3;//network error
		}
		else
		{
			if(HardwareUtil.phonenum(mContext)!=null)
			{
				String url = "https://www.server.example/_app/invitation/check";
				HashMap<String, Object> values = new HashMap<String, Object>();
				values.put("hphone", HardwareUtil.phonenum(mContext));
				// Set before the request so that an exception from the request or the JSON parse
				// leaves -2 in place.
				result = -2;
				try
				{
					JSONObject jobj = new JSONObject(ServerConnector.httpsRequest(url,values));
					Log.e("test","result ="+jobj.toString() + " / url = "+url);
					String res = jobj.optString("result", "F");
					int ec = jobj.optInt("EC");
					
					if(res.equals("S"))
					{
						mData.setCompanyID(jobj.optString("cID"));
						mData.setTempURL(jobj.optString("uri"));
						mData.setStep(4);
						result = -1;
					}
					else
					{
						result =-2;//no invite
					}
				}
				catch(Exception e)
				{
					
				}
			}
			else
			{
				result = -2;
			}
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		mCallback.inviteResult(result);
	}
}
