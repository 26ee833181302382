/*
 * Runs an approval-document sync off the UI thread, with the mode passed to the constructor
 * choosing between pulling a whole date range of documents and pulling one document by ID.
 * doInBackground posts the session's company ID and token to the company server, hands each
 * returned document to ControlDocument.syncOne, and then sends broadcasts so other screens
 * refresh. For TYPE_MULTI, onPreExecute creates the shared static progress dialog,
 * onProgressUpdate moves it, and onPostExecute shows a completion alert and dismisses it, in that
 * order. The server's result code, "S" on success, is what doInBackground returns and what
 * onPostExecute acts on.
 */
package norvefen.document;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.util.DateUtil;
import norvefen.util.DialogUtil;
import norvefen.util.ServerConnector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncForDocumentSync extends AsyncTask<String, String, String>{

	private Context mContext;
	private SessionData mSession;
	public static Dialog mdialog;

	/**
	 * Chooses the branch in every lifecycle method; TYPE_CHECK_DOCUMENT, or any other value,
	 * reaches the default case in doInBackground, does nothing and returns the empty string.
	 */
	private int mType;
	public final static int TYPE_MULTI = 0;
	public final static int TYPE_ONE = 1;
	public final static int TYPE_CHECK_DOCUMENT = 2;
	public final static int TYPE_TEMP = 3;

	/**
	 * Static, so all instances share it; it is only created for TYPE_MULTI, and onProgressUpdate
	 * and onPostExecute touch it only in that mode, after onPreExecute has set it.
	 */
	public static ProgressDialog downloadProgress;
	
	/**
	 * Set only by the three-argument constructor and only called back for TYPE_ONE.
	 */
	AsyncResult mCallback;

	/**
	 *  @param type : 실행 타입 지정
	 */
	public AsyncForDocumentSync(Context c, int type){
		mContext = c;
		mType = type;
		mSession = new SessionData(c);
	}
	
	public AsyncForDocumentSync(Context c, int type, AsyncResult callback){
		mContext = c;
		mType = type;
		mSession = new SessionData(c);
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		//로딩창
		if(mType == TYPE_MULTI){
			downloadProgress = new ProgressDialog(mContext); 
			downloadProgress.setIndeterminate(false); 
			downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
			downloadProgress.setTitle("결재문서 동기화 진행");
			downloadProgress.setCancelable(false);
			downloadProgress.show();
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Stays empty unless the server reply is parsed, so any network, JSON or parameter failure
		// reaches onPostExecute as a non-"S" result.
		String resResult = "";

		try{
			Map<String, Object> values = new HashMap<String, Object>();
			String companyID = mSession.getCompanyID();
			String token= mSession.getToken();
			values.put("cID", companyID);
			values.put("token", token);
			JSONObject jsonResult;
			
			switch (mType) {
			case TYPE_MULTI:
			// TYPE_TEMP shares this request, but because the dialog and alert code checks
			// TYPE_MULTI only, it runs with no progress dialog or completion alert.
			case TYPE_TEMP:	//리스트 싱크 요청시 => 오늘부터 90일 전
				long endDate = System.currentTimeMillis();
				long startDate = DateUtil.dateComparisonSync(90);
				values.put("start", String.valueOf(startDate));
				values.put("end", String.valueOf(endDate));
				values.put("documents", "");
				
				String url = mSession.getCompanyURL()+"/_app/documents";
				String response = ServerConnector.httpsRequest(url, values);
				jsonResult = new JSONObject(response);
				resResult = jsonResult.getString("result");
				if(resResult.equals("S")){
					JSONArray docList = jsonResult.getJSONArray("documents");
					if(docList.length() > 0){
						// The max is sent before any progress value; with 5 documents the bar gets
						// max 5, then progress 0 to 4, each posted just before that document is
						// synced.
						publishProgress("max",String.valueOf(docList.length()));
						for (int i = 0; i < docList.length(); i++) {
							publishProgress("progress",Integer.toString(i));
							// Per-document catch: a document that fails to sync is skipped and the
							// rest of the list still runs.
							try{
								JSONObject doc = docList.getJSONObject(i);
								ControlDocument.syncOne(mContext, doc, "");
							}catch(Exception e){}
						}
						// Sent only when at least one document came back, even if some of them
						// failed to sync.
						BroadCast.sendDocumentBroadCast(mContext);
					}
				}
				break;
			case TYPE_ONE:
				// TYPE_ONE needs execute(docID, updateTime); with fewer params the index error is
				// caught by the outer catch and the result stays empty.
				String docID = params[0];
				String updateTime = params[1];
				values.put("docID", docID);
				values.put("updateTime", String.valueOf(updateTime));
				
				String REST_URL_DOC = mSession.getCompanyURL()+"/_app/document";
				String resOne = ServerConnector.httpsRequest(REST_URL_DOC, values);
				jsonResult = new JSONObject(resOne);
				
				resResult = jsonResult.getString("result");
				Log.e("TYPE_ONE", "syncResult = "+jsonResult.toString());
				if(resResult.equals("S")){
					try {
						JSONObject doc = jsonResult.getJSONObject("document");
						// The requested document ID is passed here, whereas the list sync passes
						// an empty string.
						ControlDocument.syncOne(mContext, doc, docID);
					} catch (Exception e) {}
					// Chat, room and document listeners are all notified on an "S" result, even if
					// syncOne threw just above.
					BroadCast.sendChatBroadCast(mContext);
					BroadCast.sendRoomBroadCast(mContext);
					BroadCast.sendDocumentBroadCast(mContext);
				}
			default:
				break;
			}
		}catch(Exception e){
			Log.e("AsyncForDocumentSync", "sync failed", e);
		}
		return resResult;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		
		if(mType == TYPE_MULTI){
			if(values[0].equals("progress")){
				downloadProgress.setProgress(Integer.parseInt(values[1]));
			}else if(values[0].equals("max")){
				downloadProgress.setMax(Integer.parseInt(values[1]));
			}
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if(mType == TYPE_MULTI){
			if(result.equals("S")){
				DialogUtil.AlertDailog_addTitle(mContext, "동기화가 완료되었습니다.", "결재문서 동기화 진행");
			}
			downloadProgress.dismiss();
			downloadProgress = null;
		}
		// Callback gets -1 on success and 0 on a non-"S" result, on the UI thread.
		if(mType == TYPE_ONE && mCallback != null){
			mCallback.result(result.equals("S") ? -1 : 0);
		}
	}
	
	public interface AsyncResult{
    	public void result(int state);
    }
	
}
