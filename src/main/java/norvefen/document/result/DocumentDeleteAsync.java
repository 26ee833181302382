/*
 * Deletes an approval document on the server and then removes it and its related rows from local
 * storage. doInBackground posts the document ID. On "S" it calls documentDelete, which posts a
 * deletion notice in the document's chat room, deletes the document, document_absent,
 * document_consult, document_expense and chat rows, and returns the first_id value as the peer ID.
 * Other results return "F", except EC 30606, where only the local document row is dropped and an
 * empty peer ID comes back. onPostExecute then either raises a ProcessError or passes the peer ID
 * to the callback with code 0.
 */
package norvefen.document.result;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import norvefen.chat.ChatControl;
import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.error.ProcessError;
import norvefen.util.DialogUtil;
import norvefen.util.ServerConnector;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class DocumentDeleteAsync extends AsyncTask<String, String, String> {
	
	private Context mContext;
	/**
	 * The callback is static and so shared by every instance; constructing a new task replaces the
	 * callback that an earlier task still running will call.
	 */
	private static DocumentDeleteCallback mCallback;
	private ProgressDialog mDialog;
	SessionData mSession;
	/**
	 * Server EC value from a non-"S" response; it stays 0 on success and after an exception.
	 */
	int errorCode;
	
	public static interface DocumentDeleteCallback{
		void documentList(int errorCode, String peerID);
	}
	
	public DocumentDeleteAsync(Context context, DocumentDeleteCallback callback) {
		mContext = context;
		mCallback = callback;
		mSession = new SessionData(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = DialogUtil.watingDailog(mContext, "결재를 삭제 중입니다. 잠시만 기다려주세요.");
		mDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String peerID = "";
		String docID = params[0];
		try {
			List<Object> values = new ArrayList<Object>();
			ServerConnector.addParameter(values, "cID", mSession.getCompanyID());
			ServerConnector.addParameter(values, "token", mSession.getToken());
			ServerConnector.addParameter(values, "docID", docID);

			String serverRes = ServerConnector.sendMultipart(mSession.getCompanyURL() + "/_app/document/removal", values);
			JSONObject jsonResult = new JSONObject(serverRes);

			String result = jsonResult.getString("result");

			if (result.equals("S")) {
				
				peerID = documentDelete(mContext, jsonResult, docID);
				
			} else {
				errorCode = jsonResult.optInt("EC", 0);
				// With code 30606 the local row is deleted and peerID stays "". onPostExecute then
				// shows a toast and calls back with code 0 and "" instead of raising a
				// ProcessError.
				if (errorCode == 30606) {
					DatabaseManager.delete(mContext, "document", "_id=" + DatabaseUtils.sqlEscapeString(docID));
					BroadCast.sendDocumentBroadCast(mContext);
				} else {
					peerID = "F";
				}
			}
		} catch (Exception e) {
			Log.e("test", e.toString());
			e.printStackTrace();
			peerID = "F";
		}
		return peerID;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// After an exception errorCode is still 0, so ProcessError receives 0.
		if(result.equals("F")) {
			new ProcessError(mContext, errorCode, "");
		}
		else {
			if (errorCode == 30606)
				Toast.makeText(mContext, "유효하지 않는 결재문서입니다. 다시한번 확인 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			mCallback.documentList(0, result);
		}
		
		System.out.println("???");
		mDialog.dismiss();
	}

	/**
	 * Reads sendTime first, so a response without it throws before any local change. If the
	 * document row exists, it builds a notice from the title, uses first_id as the sender and the
	 * returned peer ID, and deletes the document row and any matching document_absent,
	 * document_consult and document_expense rows. If a chat row references the document, it then
	 * adds the notice to that room, updates the room info and deletes the chat rows. With no local
	 * row, only the broadcast runs and "" is returned.
	 */
	public static String documentDelete(Context context, JSONObject resultJson, String docID) throws Exception{
		
		String peerID = "";
		// The chat lookup uses doc_id; only the first matching row's room gets the notice, but
		// every chat row with this doc_id is deleted.
		String chatSql = "SELECT * FROM chat WHERE doc_id=" + DatabaseUtils.sqlEscapeString(docID);
		String time = resultJson.getString("sendTime");
		Cursor c = DatabaseManager.openCursor(context, QueryData.searchDocument(docID));
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			String content = "\"" + c.getString(c.getColumnIndex("title")) + "\" \n결재문서를 삭제하였습니다.";
			String identifier = c.getString(c.getColumnIndex("first_id"));
			peerID = identifier;

			// The title and first_id are read from the cursor before this delete, so the notice
			// and peer ID survive the row's removal.
			DatabaseManager.delete(context, "document", "_id=" + DatabaseUtils.sqlEscapeString(docID));

			Cursor checkAbsent = DatabaseManager.openCursor(context, QueryData.searchAbsentDocument(docID));
			if (checkAbsent != null && checkAbsent.getCount() != 0) {
				DatabaseManager.delete(context, "document_absent", "_id=" + DatabaseUtils.sqlEscapeString(docID));
			}
			DatabaseManager.closeCursor(checkAbsent);
			
			Cursor checkConsult = DatabaseManager.openCursor(context, QueryData.searchConsultDocument(docID));
			if (checkConsult != null && checkConsult.getCount() != 0) {
				DatabaseManager.delete(context, "document_consult", "_id=" + DatabaseUtils.sqlEscapeString(docID));
			}
			DatabaseManager.closeCursor(checkConsult);
			
			Cursor checkExpense = DatabaseManager.openCursor(context, QueryData.searchExpenseDocument(docID));
			if (checkExpense != null && checkExpense.getCount() != 0) {
				DatabaseManager.delete(context, "document_expense", "_id=" + DatabaseUtils.sqlEscapeString(docID));
			}
			DatabaseManager.closeCursor(checkExpense);

			Cursor checkChat = DatabaseManager.openCursor(context, chatSql);
			if (checkChat != null && checkChat.getCount() != 0) {
				checkChat.moveToFirst();
				String roomID = checkChat.getString(checkChat.getColumnIndex("room_id"));
				// Message IDs are built as in DocumentDecisionAsync: the packet ID followed by the
				// current time in milliseconds.
				String msgID = String.valueOf(new Message().getPacketID()) + System.currentTimeMillis(); 
				ChatControl.messageClientProcess(context, msgID, identifier, content, 1, "", time, roomID);
				ChatControl.roomInfoProcess(context, roomID, identifier, time);
				DatabaseManager.delete(context, "chat", "doc_id=" + DatabaseUtils.sqlEscapeString(docID));
			}
			DatabaseManager.closeCursor(checkChat);
		}
		DatabaseManager.closeCursor(c);

		
		BroadCast.sendDocumentBroadCast(context);
		return peerID;
	}
}
