/*
 * Sends the stored company ID, user ID and app version to the server in a background task and
 * passes an int code to the callback on the main thread.
 */
package norvefen.intro;

import android.content.Context;
import android.os.AsyncTask;

import norvefen.data.SessionData;
import norvefen.util.HardwareUtil;
import norvefen.util.ServerConnector;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckVersionAsync extends AsyncTask<Void, Void, Integer>
{
    public interface CheckVersionCallback
    {
        public void versionResult(int result);
    }

    private CheckVersionCallback mCallback;
    private SessionData mSession;
    private Context mContext;

    public CheckVersionAsync(Context context, CheckVersionCallback callback)
    {
        mSession = new SessionData(context);
        mCallback = callback;
        mContext = context;
    }

    @Override
    protected Integer doInBackground(Void... v)
    {
        // The result is -3 with no network and -1 when the reply says "S". Otherwise it is the
        // reply's EC value. If the request or the parse throws, nothing is assigned, so 0 comes
        // back.
        int result = 0;

        if (HardwareUtil.networkState(mContext) == false)
        {
            result = -3;
        }
        else
        {
            String res = "F";
            String url = "https://www.server.example/_app/version";
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("cID", mSession.getCompanyID());
            values.put("userID", mSession.getClientID());
            values.put("version", HardwareUtil.appVersionInfo(mContext));

            try
            {
                JSONObject jobj = new JSONObject(ServerConnector.httpsRequest(url, values));
                res = jobj.optString("result", "F");
                // optInt yields 0 when EC is absent, so {"result":"F"} gives 0 and
                // {"result":"F","EC":7} gives 7.
                result = jobj.optInt("EC");
            }
            catch (Exception e) { }

            // Success overrides whatever EC held.
            if (res.equals("S")) result = -1;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        mCallback.versionResult(result);
    }
}
