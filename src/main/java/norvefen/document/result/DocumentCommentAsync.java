/*
 * Runs one of four comment operations for an approval document on a background thread, chosen by
 * the type given to the constructor: loading comments, posting one, removing one or editing one.
 * doInBackground takes the document ID from params[0] and the other arguments from later params,
 * and sends a request to the company server with the session's company ID and token. On an "S"
 * result it builds DocumentCommentData entries, adjusts the local document row's comment count and
 * type, and sends a document broadcast. onPostExecute hands the list to the callback with error
 * code -1 and closes the spinner if one was shown.
 */
package norvefen.document.result;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.AsyncForDocumentSync;
import norvefen.profile.ClientData;
import norvefen.util.AndroidVersionCheck;
import norvefen.util.DebugLog;
import norvefen.util.DialogUtil;
import norvefen.util.ServerConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentCommentAsync extends AsyncTask<String, String, ArrayList<DocumentCommentData>> {

	/**
	 * Operation codes stored in mType; each one selects a branch in doInBackground and the params
	 * layout that branch expects.
	 */
	public static final int INSTALL_MORE = 0;
	public static final int WRITE = 1;
	public static final int DELETE = 2;
	public static final int CHANGE = 3;

	DocumentCommentCallback mCallback;
	Context mContext;
	SessionData mSession;

	private Dialog mDilaog;
	int mType;
	/**
	 * When true, onPreExecute shows a spinner and onPostExecute dismisses it; mDilaog is only
	 * assigned in that case.
	 */
	boolean isDialog;

	/**
	 * Gets the operation's list on the UI thread; this class always passes -1 as errorCode, so
	 * callers can only tell the outcome from the list contents.
	 */
	public static interface DocumentCommentCallback {
		void documentList(int errorCode, ArrayList<DocumentCommentData> retrunArray);
	}

	/**
	 * type should be one of the four constants; any other value matches no branch, so
	 * doInBackground sends nothing and returns an empty list.
	 */
	public DocumentCommentAsync(Context context, DocumentCommentCallback callback, int type, boolean dialog) {
		this.mContext = context;
		this.mType = type;
		this.mSession = new SessionData(context);
		this.mCallback = callback;
		this.isDialog = dialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.isDialog) {
			mDilaog = DialogUtil.spinDialog(mContext);
			mDilaog.show();
		}
	}

	@Override
	protected ArrayList<DocumentCommentData> doInBackground(String... params) {
		ArrayList<DocumentCommentData> retrunArray = new ArrayList<DocumentCommentData>();
		String companyID = mSession.getCompanyID();
		String token = mSession.getToken();
		// params[0] is always the document ID; the extra params each branch reads sit outside its
		// try block, so the caller must supply them for the chosen type.
		String docID = params[0];

		switch (this.mType) {

		// INSTALL_MORE: params[1] is a time value that is sent to the server, which answers with a
		// comments array.
		case INSTALL_MORE:
			String time = params[1];
			try {
				List<Object> values = new ArrayList<Object>();
				ServerConnector.addParameter(values, "cID", companyID);
				ServerConnector.addParameter(values, "token", token);
				ServerConnector.addParameter(values, "docID", docID);
				ServerConnector.addParameter(values, "time", time);

				String serverRes = ServerConnector.sendMultipart(mSession.getCompanyURL() + "/_app/document/comments", values);
				DebugLog.d(this.getClass(), "INSTALL_MORE = " + serverRes);
				JSONObject jsonResult = new JSONObject(serverRes);
				String result = jsonResult.getString("result");
				if (result.equals("S")) {
					JSONArray array = jsonResult.optJSONArray("comments");
					if (array != null) {
						// Walks the array from last to first, so retrunArray holds the comments in
						// reverse server order; entries at indices 0, 1 and 2 end up in the list
						// as 2, 1, 0.
						for (int i = array.length(); i > 0; i--) {
							JSONObject object = array.getJSONObject(i - 1);
							DocumentCommentData data = new DocumentCommentData();
							data.setId(String.valueOf(object.getLong("number")));
							data.setUserID(object.getString("userID"));
							data.setUserName(object.getString("userName"));
							data.setUserPosition(object.getString("position"));
							data.setTime(object.getLong("time"));
							data.setContent(object.getString("content"));
							retrunArray.add(data);
						}
					}
				}

			} catch (Exception e) {
				Log.e("err", e.toString());
				e.printStackTrace();
			}
			break;
		case WRITE:
			// WRITE: params[1] is the comment text.
			String comment = params[1];
			try {
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("cID", companyID);
				values.put("token", token);
				values.put("docID", docID);
				values.put("comment", comment);

				String serverRes = ServerConnector.httpsRequest(mSession.getCompanyURL() + "/_app/document/comment", values);
				DebugLog.d(this.getClass(), "WRITE = " + serverRes);
				JSONObject jsonResult = new JSONObject(serverRes);
				String result = jsonResult.getString("result");
				if (result.equals("S")) {
					// 결재문서 게시판 댓글 등록

					DocumentCommentData data = new DocumentCommentData();
					// The server returns only number and time; the user fields come from the local
					// ClientData profile, and the content is the text that was just sent.
					data.setId(String.valueOf(jsonResult.getLong("number")));

					ClientData client = new ClientData(this.mContext);
					data.setUserID(client.getId());
					data.setUserName(client.getName());
					data.setUserPosition(client.getPosition());
					data.setTime(jsonResult.getLong("time"));
					data.setContent(comment);
					retrunArray.add(data);

					// The local comment count goes up by one before the document sync task is
					// started.
					processUpateComment(docID, String.valueOf(jsonResult.getLong("time")), comment);

					// On Honeycomb and later, plain execute() queues tasks on a single serial
					// executor, so the thread pool executor is used to start the sync task without
					// that queue.
					if (AndroidVersionCheck.hasHoneycomb()) {
						new AsyncForDocumentSync(this.mContext, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { docID, "1" });
					} else {
						new AsyncForDocumentSync(this.mContext, 1).execute(new String[] { docID, "1" });
					}
					BroadCast.sendDocumentBroadCast(this.mContext);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case DELETE:
			// DELETE: params[1] is the number of the comment to remove.
			String deleteID = params[1];
			Log.e("delete", "deleteID = " + deleteID);
			try {
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("cID", companyID);
				values.put("token", token);
				values.put("docID", docID);
				values.put("number", deleteID);

				String serverRes = ServerConnector.httpsRequest(mSession.getCompanyURL() + "/_app/document/comment/removal", values);
				JSONObject jsonResult = new JSONObject(serverRes);
				String result = jsonResult.getString("result");
				Log.e("delete", "result = " + serverRes);

				if (result.equals("S")) {
					// The server's commented flag is copied into the returned entry and also
					// decides the c_type that processDeleteComment writes.
					boolean commented = jsonResult.getBoolean("commented");

					DocumentCommentData data = new DocumentCommentData();
					data.setId(deleteID);
					data.setCommented(commented);
					retrunArray.add(data);

					processDeleteComment(docID, commented);
					BroadCast.sendDocumentBroadCast(this.mContext);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case CHANGE:
			// CHANGE: params[1] is the comment number and params[2] the new text; nothing is added
			// to the list, so callers get an empty list whatever the result.
			String chageID = params[1];
			String chageComment = params[2];
			try {

				Map<String, Object> values = new HashMap<String, Object>();
				values.put("cID", companyID);
				values.put("token", token);
				values.put("docID", docID);
				values.put("number", chageID);
				values.put("content", chageComment);

				String serverRes = ServerConnector.httpsRequest(mSession.getCompanyURL() + "/_app/document/comment/modification", values);
				Log.e("test", serverRes);
				JSONObject jsonResult = new JSONObject(serverRes);

				String result = jsonResult.getString("result");
				if (result.equals("S")) {
					BroadCast.sendDocumentBroadCast(this.mContext);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}

		return retrunArray;
	}

	@Override
	protected void onPostExecute(ArrayList<DocumentCommentData> result) {
		super.onPostExecute(result);
		if (mCallback != null) {
			// The list is never null, because doInBackground always returns the one it created.
			mCallback.documentList(-1, result);
		}

		if (this.isDialog) {
			mDilaog.dismiss();
		}
	}

	/**
	 * Looks up the document row by ID and, if one exists, writes c_count minus one and sets c_type
	 * to "1" when the server still reports comments, or to "2" otherwise. For example, c_count 3
	 * with commented true becomes c_count 2 and c_type "1". When no row matches, nothing is
	 * written; the cursor is closed afterwards.
	 */
	public void processDeleteComment(String docID, boolean isCommented) throws Exception {
		Cursor c = DatabaseManager.openCursor(mContext, QueryData.searchDocument(docID));
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			int count = 0;
			try {
				count = c.getInt(c.getColumnIndex("c_count"));
			} catch (NullPointerException e) {

			}
			ContentValues values = new ContentValues();
			values.put("c_count", count - 1);
			if (isCommented)
				values.put("c_type", "1");
			else
				values.put("c_type", "2");
			// sqlEscapeString quotes the ID as an SQL string literal, so the where clause compares
			// it as text.
			String whereClause = "_id=" + DatabaseUtils.sqlEscapeString(docID);
			DatabaseManager.update(mContext, "document", whereClause, values);
		}
		DatabaseManager.closeCursor(c);
	}

	/**
	 * Uses the same lookup as processDeleteComment but adds one to c_count and always sets c_type
	 * to "1"; for example, c_count 0 becomes 1.
	 */
	public void processUpateComment(String docID, String time, String comment) throws Exception {
		Cursor c = DatabaseManager.openCursor(mContext, QueryData.searchDocument(docID));
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			int count = 0;
			try {
				count = c.getInt(c.getColumnIndex("c_count"));
			} catch (NullPointerException e) {

			}

			ContentValues values = new ContentValues();
			values.put("c_count", count + 1);
			values.put("c_type", "1");
			String whereClause = "_id=" + DatabaseUtils.sqlEscapeString(docID);
			DatabaseManager.update(mContext, "document", whereClause, values);
		}
		DatabaseManager.closeCursor(c);
	}

}
