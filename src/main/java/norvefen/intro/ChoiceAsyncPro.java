/*
 * Fetches the landing page count from the server in a background task and reports it through
 * ChoiceCallback on the main thread. doInBackground leaves the count in PageCount and returns "S"
 * or "F". onPostExecute then turns that into the callback arguments, reading the PageCount that
 * doInBackground set.
 */
package norvefen.intro;

import android.content.Context;
import android.os.AsyncTask;

import norvefen.data.SessionData;
import norvefen.util.ServerConnector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChoiceAsyncPro extends AsyncTask<String, String, String>
{
    public ChoiceAsyncPro(Context context, ChoiceCallback CallBack)
    {
        mContext = context;
        mCallBack = CallBack;
        mSession = new SessionData(mContext);
    }

    private Context mContext;
    private ChoiceCallback mCallBack;
    private SessionData mSession;
    private int PageCount;
    /**
     * Procedure code passed to ChoiceResult on success.
     */
    public static final int LANDINGPAGECOUNT = 1;

    public interface ChoiceCallback
    {
        public void ChoiceResult(int procedure, int count);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params)
    {
        String peerID = "";

        // params[0] must be a decimal integer string, since it is parsed outside the try. Any
        // value other than 1 leaves peerID empty, and it is later turned into "F".
        switch(Integer.valueOf(params[0]))
        {
            case 1:
                try
                {
                    String serverUrl = "https://www.server.example//_app/intro/count";
                    List<Object> values = new ArrayList<Object>();
                    // Posts the request with no multipart values.
                    String serverRes = ServerConnector.sendMultipart(serverUrl, values);
                    JSONObject jsonResult = new JSONObject(serverRes);

                    System.out.println("jsonResult= " + jsonResult);
                    if (jsonResult.optString("result", "F").equals("S"))
                    {
                        // A successful reply without a count field gives 6 pages.
                        PageCount = jsonResult.optInt("count", 6);
                        peerID = "S";
                    }
                    else peerID = "F";
                }
                catch (Exception e)
                {
                    peerID = "F";
                    e.printStackTrace();
                }
                break;
        }
        if (peerID.equals("")) peerID = "F";

        return peerID;
    }

    @Override
    protected void onPostExecute(String resString)
    {
        super.onPostExecute(resString);

        // Success reports (1, PageCount) and failure reports (-1, 0); for example, a reply of
        // {"result":"S","count":4} gives ChoiceResult(1, 4).
        if (resString.equals("S")) mCallBack.ChoiceResult(LANDINGPAGECOUNT, PageCount);
        else if (resString.equals("F")) mCallBack.ChoiceResult(-1, 0);
    }
}
