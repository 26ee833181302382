/*
 * Downloads a chat attachment over an HTTPS POST into a local file and tracks the download in the
 * chat table row whose _id is msgID. onPreExecute marks the row as started, and doInBackground
 * sends the company ID, token and file ID, then streams the response to disk. Every 100 chunks it
 * calls publishProgress, which reaches onProgressUpdate and writes the count to option_two. At the
 * end it marks the row finished, or failed and deletes the partial file. Each row update is
 * followed by a chat broadcast, and execute must be given the file ID and then the file name.
 */
package norvefen.test.seol.fileUpDownTest;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.util.ServerConnector;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownLoadAsync extends AsyncTask<Object, Integer, Void> {
	
	Context mContext;
	private SessionData mSession;
	String msgID;
	int intFileDiv = 8*1024;
	
	/**
	 * The session built from the context supplies the base URL, company ID and token used in
	 * doInBackground.
	 */
	public FileDownLoadAsync(Context context, String ID) {
		this.mContext = context;
		this.mSession = new SessionData(this.mContext);
		this.msgID = ID;
	}
	
	/**
	 * Runs on the UI thread before doInBackground, so the row shows the start state before any
	 * network work begins.
	 */
	protected void onPreExecute() {
		preAttachMessage(mContext, msgID);
	};
	
	/**
	 * params[0] is the file ID and params[1] the local file name, both Strings; they are read
	 * before the try, so a bad argument throws without marking the row as failed.
	 */
	@Override
	protected Void doInBackground(Object... params) {
		String companyUrl = mSession.getCompanyURL();
		
		// String.valueOf turns a null company URL into the text "null" instead of throwing.
		StringBuilder builder = new StringBuilder(String.valueOf(companyUrl)).append("/_app/chat/file/receive");
		String url = builder.toString();
		String fileID = (String) params[0];
		String fileName = (String) params[1];
		
	    Map<String, Object> form = new HashMap<String, Object>();
	    
	    form.put("cID", mSession.getCompanyID());
	    form.put("token", mSession.getToken());
	    form.put("fileID", fileID);
	    
	    HttpsURLConnection httpConnection = null;
	    OutputStream os = null;
	    InputStream is = null;
	    FileOutputStream fileOutput = null;
	    File outputFile = null;
	    try {
			String inputString = ServerConnector.setPostParameter(form).toString();
			// getBytes uses the platform default charset, which is UTF-8 on Android and matches
			// the charset named in the Content-Type header.
			byte[] data = inputString.getBytes();
			
			httpConnection = ServerConnector.createHttps(url);
			
			httpConnection.setRequestMethod("POST");
			httpConnection.setDoOutput(true);
			// Fixed-length mode sends Content-Length up front, so exactly data.length bytes must
			// be written.
			httpConnection.setFixedLengthStreamingMode(data.length);
			httpConnection.setUseCaches(false);
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				
			os = httpConnection.getOutputStream();
			os.write(data);
			// Closing the request body before getInputStream completes the request so the response
			// can be read.
			os.close();
			
			is = httpConnection.getInputStream();
			int bufferLength = 0;
			byte[] buffer = new byte[2048];
			File downloadPath = fileInit(mContext);					// 다운로드 경로 설정
			outputFile = new File(downloadPath, fileName);		// 다운로드 파일명 설정
			String basePath = downloadPath.getCanonicalPath() + File.separator;
			// Canonical paths resolve ".." and links, so a name like "../x" lands outside the
			// folder and is rejected; the trailing separator keeps a sibling such as "download2"
			// from passing a prefix test on "download".
			if (!outputFile.getCanonicalPath().startsWith(basePath)) {
				is.close();
				httpConnection.disconnect();
				throw new IOException("Invalid file name: " + fileName);
			}
			fileOutput = new FileOutputStream(outputFile);
			int count = 0;
			// read returns -1 at end of stream, which ends the loop; count counts reads, not
			// bytes.
			while( (bufferLength = is.read(buffer)) > 0 ){
				count++;
				Log.e("test", "progress = "+count);
				// One update per 100 reads of at most 2048 bytes, i.e. at most 100 × 2048 =
				// 204,800 bytes between updates.
				if( (count % 100 ) == 0) {
					publishProgress(count);
				}
				
				fileOutput.write(buffer, 0, bufferLength);
			}
			// Closed here so the file can be reopened below when the server answered with JSON.
			fileOutput.close();
			
			// The server's JSON answer in place of the file (an empty file is a file): read back from
			// what was saved.
			String contentType = httpConnection.getContentType();
			if( contentType != null && contentType.startsWith("application/json")) {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(outputFile), "UTF-8"));
				String line;
				StringBuilder result = new StringBuilder();
				while ((line = in.readLine()) != null) {
					result.append(line);
				}
				in.close();
				
				JSONObject json = new JSONObject(result.toString());
				
				// optString gives "" when the key is absent, so only an explicit "F" turns the
				// saved answer into a failure.
				String resultJson = json.optString("result");
				if(resultJson.equals("F")) {
					// Goes to the catch block, which deletes the saved file and marks the row as
					// failed.
					throw new IOException("비정상적인 접근입니다.");
				}
			}
			httpConnection.disconnect();
			postAttachMessage(mContext, msgID);
	    } catch (Exception e) {
	    	// fileOutput is set only after outputFile, so a non-null stream means there is a
	    	// partial file to remove.
	    	if (fileOutput != null) {
	    		closeQuietly(fileOutput);
	    		outputFile.delete();
	    	}
	    	try {
				// attachErrorMessage declares JSONException, which needs its own try here.
				attachErrorMessage(mContext, msgID);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			// Also runs after the earlier closes; a second close of these streams has no effect,
			// and closeQuietly tolerates null.
			closeQuietly(os);
			closeQuietly(fileOutput);
			closeQuietly(is);
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		
		return null;
	}
	

	/**
	 * Left empty because results reach the UI through the table rows and broadcasts.
	 */
	@Override
	protected void onPostExecute(Void result) {
	}
	

	/**
	 * Runs on the UI thread with the read count passed to publishProgress.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		attachMessageProgress(mContext, msgID, values[0]);
	}
	
	/**
     * 첨부파일 수신 시작 시 메시지 update
     * @param context      Context
     * @param msgId  메시지 ID
     */
    public static void preAttachMessage(Context context, String msgId) {
        // A failed update is only logged; the broadcast below is still sent.
        ContentValues value = preAttachMessageValue();
        
        String sql_where;
        try {
            sql_where = "_id='" + msgId + "'";
            DatabaseManager.update(context, "chat", sql_where, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        BroadCast.sendChatBroadCast(context, 1);
    }
    
    /**
     * 첨부파일 수신 시작 시 메시지 내용
     * @return ContentValues
     */
    private static ContentValues preAttachMessageValue() {
        ContentValues values = new ContentValues();
        // The start, finish and error updates differ only in the v_type written: 14, 15 and 13.
        values.put("v_type", 14);
        
        return values;
    }
    
  
    /**
     * 첨부파일 메시지 수신 종료 시 update
     * @param context      Context
     * @param mesgId  메시지 ID
     * @throws JSONException  Exception
     */
    public static void postAttachMessage(Context context, String mesgId) throws JSONException {
        ContentValues value = postAttachMessageValue();
        
        String sql_where;
        try {
            sql_where = "_id='" + mesgId + "'";
            DatabaseManager.update(context, "chat", sql_where, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        BroadCast.sendChatBroadCast(context, 1);
    }
    
    /**
     * 첨부파일 메시지 수신 종료 시 update 내용
     * @return ContentValues
     */
    private static ContentValues postAttachMessageValue() {
        ContentValues values = new ContentValues();
        values.put("v_type", 15);
        
        return values;
    }

    /**
     * Writes the progress value into option_two of the message row, then broadcasts.
     */
    private static void attachMessageProgress(Context context, String msgId, int progress) {
        ContentValues value = attachMessageProgressValue(progress);
        
        String sql_where;
        sql_where = "_id='" + msgId + "'";
        try {
            DatabaseManager.update(context, "chat", sql_where, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        BroadCast.sendChatBroadCast(context, 1);
    }
    
    private static ContentValues attachMessageProgressValue(int progress) {
        ContentValues values = new ContentValues();
        // Stored as text, e.g. a progress of 300 becomes "300".
        values.put("option_two", String.valueOf(progress));
        
        return values;
    }
    
    /**
     * Null is ignored and an IOException is only logged, so cleanup in finally cannot replace the
     * original error.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses a download folder on external storage when it is mounted, otherwise the app cache
     * directory, and creates it if missing.
     */
    public File fileInit(Context context) {
		File f = null;
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
			f = new File(Environment.getExternalStorageDirectory() + "/nffice/download");
		} else {
			f = context.getCacheDir();
		}
		if ( !f.exists() ) {
			f.mkdirs();
		}
		return f;
	}
    
    /**
     * 첨부파일 메시지 연결 실패 시 update
     * @param context      Context
     * @param mesgId  메시지 ID
     * @throws JSONException  Exception
     */
    public static void attachErrorMessage(Context context, String mesgId) throws JSONException {
        // Called from the catch block in doInBackground; the update failure is only logged.
        ContentValues value = attachErrorMessageValue();
        
        try {
        	String sql_where;
            sql_where = "_id='" + mesgId + "'";
            DatabaseManager.update(context, "chat", sql_where, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        BroadCast.sendChatBroadCast(context, 1);
    }
    
    /**
     * 첨부파일 메시지 연결 실패 내용
     * @return ContentValues
     */
    private static ContentValues attachErrorMessageValue() {
        ContentValues values = new ContentValues();
        values.put("v_type", 13);
        
        return values;
    }
}
