/*
 * Sends one DocumentData as a multipart request to its document type's creation or modification
 * endpoint, with a progress dialog shown meanwhile. doInBackground returns the server's docID, or
 * "F" for any failure. On success, unless the data's mode is 1, processWriteDocument records the
 * chat message, room info and history locally and broadcasts updates. onPostExecute reports
 * success as event -1 through WriteDoccumentCallback and handles error codes 30606 and 30621
 * itself. It passes any other code on and dismisses the dialog last.
 */
package norvefen.document.write;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.widget.Toast;

import norvefen.chat.ChatControl;
import norvefen.common.BroadCast;
import norvefen.common.ReferFellow;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.document.ControlDocument;
import norvefen.util.DateUtil;
import norvefen.util.DialogUtil;
import norvefen.util.ServerConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class WriteDocumentAsync extends AsyncTask<DocumentData, String, String>{
	Context mContext;
	SessionData mSession;
	/**
	 * The server's "EC" value, reset to 0 at the start of each run; after a thrown exception it
	 * stays 0 unless it was already set.
	 */
	private int mErroCode;
	/**
	 * The "time" field read for error 30621, then formatted as a date in onPostExecute.
	 */
	long errTime = 0;
	private ProgressDialog mDialog;
	private WriteDoccumentCallback mCallback;
	
	public WriteDocumentAsync(Context context, WriteDoccumentCallback callback){
		mContext = context;
		mSession = new SessionData(context);
		mCallback = callback;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		// Shown on the UI thread before the upload; only onPostExecute dismisses it.
		mDialog = DialogUtil.watingDailog(mContext, "결재를 보내는 중입니다. 잠시만 기다려주세요.");
		mDialog.show();
	}
	
	@Override
	protected String doInBackground(DocumentData... arg0) {
		// "F" marks failure throughout, and any other value is treated as the docID.
		String result = "F";
		JSONObject jsonResult = null;
		mErroCode = 0;
		
		// Only the first argument is processed; execute is always given a single DocumentData
		// here.
		DocumentData data = arg0[0]; 
		
		if (data != null) {
			try {
				List<Object> values = setParameter(data);
				String response = ServerConnector.sendMultipart(setUrl(data), values);
				jsonResult = new JSONObject(response);
				
				result = jsonResult.optString("result", "F");
				if(result.equals("F")){
					mErroCode = jsonResult.optInt("EC", 0);
					if(mErroCode == 30606){
						// For 30606 the local row in the "document" table with this docID is
						// deleted, with the ID escaped by sqlEscapeString.
						DatabaseManager.delete(mContext, "document", "_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(data.getDocID())));
					}else if(mErroCode == 30621){
						errTime = jsonResult.optLong("time", 0);
						Toast.makeText(mContext, String.valueOf(errTime), Toast.LENGTH_SHORT).show();
					}
				}else{
					// On success the server's docID is returned, falling back to the data's own
					// docID when the field is absent.
					result = jsonResult.optString("docID", data.getDocID());
				}
			} catch (Exception e) {
				// Network, multipart or JSON failures all end here, with mErroCode left as it was
				// set.
				result = "F";
			}
			
			if(!result.equals("F")) {
				try {
					// Mode 1 skips the local chat and history updates.
					if(data.getMode() != 1){
						processWriteDocument(mContext, data, jsonResult, mSession.getClientID());
					}
				} catch (Exception e ) {
					// A failure in local processing reports the whole write as failed even though
					// the server accepted it.
					result = "F";
				}
			}
		}else{
			result = "F";
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		if(!result.equals("F")){
			mCallback.writeResult(result, -1);
		}else{
			// These two codes are handled here and never reach the callback, so the caller's
			// ProcessError is not invoked for them.
			if(mErroCode == 30621){
				String ymd = DateUtil.changeDateFormatYMD(errTime);
				String msg = ymd + "과 중복된 근태계가 이미 작성되어 있습니다.";
				DialogUtil.AlertDailog_addTitle(mContext, msg, "결재문서 수정");
			}else if(mErroCode == 30606){
				Toast.makeText(mContext, "유효하지 않는 결재문서입니다. 다시한번 확인 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
				BroadCast.sendDocumentBroadCast(mContext);
			}else{
				// Every other code, including 0 after an exception, goes to the caller as the
				// event.
				mCallback.writeResult(result, mErroCode);
			}
		}
		mDialog.dismiss();
	}
	
	/**
	 * cID and token are always sent; each optional field is added only when non-null and
	 * non-empty.
	 */
	private List<Object> setParameter(DocumentData data) throws Exception{
		List<Object> values = new ArrayList<Object>();
		
		ServerConnector.addParameter(values, "cID", mSession.getCompanyID());
		ServerConnector.addParameter(values, "token", mSession.getToken());
		ServerConnector.addParameter(values, "title", data.getTitle());
		
		if(data.getDocID() != null && !data.getDocID().equals("")){
			ServerConnector.addParameter(values, "docID", data.getDocID());
		}
		
		if(data.getOne() != null && !data.getOne().equals("")){
			ServerConnector.addParameter(values, "toID", data.getOne());
		}
		
		if(data.getTwo() != null && !data.getTwo().equals("")){
			ServerConnector.addParameter(values, "toID2", data.getTwo());
		}
		
		if(data.getThree() != null && !data.getThree().equals("")){
			ServerConnector.addParameter(values, "toID3", data.getThree());
		}

		if(data.getRefer() != null && !data.getRefer().equals("")){
			ServerConnector.addParameter(values, "referenceIDs", data.getRefer());
		}

		if(data.getAgreement() != null && !data.getAgreement().equals("")){
			ServerConnector.addParameter(values, "agreementIDs", data.getAgreement());
		}
		
		if(data.getFileList() != null && data.getFileList().size() != 0){
			for(int i=0; i<data.getFileList().size(); i++){
				// Attachments are indexed by list position: attachFiles[0], attachFiles[1], and so
				// on.
				ServerConnector.addFile(values, "attachFiles[" + i + "]", data.getFileList().get(i));
			}
		}
		
		if(data.isTemp()){
			// The flag is sent only when true, as the string "true".
			ServerConnector.addParameter(values, "isTemp", String.valueOf(data.isTemp()));
		}
		
		switch(data.getDocType()){
		case 0:
			DocumentData.DocTypeAbsent absentData = data.getAbsent();
			ServerConnector.addParameter(values, "absenceType", absentData.getType());
			ServerConnector.addParameter(values, "startTime",  absentData.getStartTime());
			ServerConnector.addParameter(values, "startApm", absentData.getStartApm());
			ServerConnector.addParameter(values, "endTime", absentData.getEndTime());
			ServerConnector.addParameter(values, "endApm", absentData.getEndApm());
			if(absentData.getContent() != null && !absentData.getContent().equals("")){
				ServerConnector.addParameter(values, "content", absentData.getContent());
			}
			break;
		case 1:
			ServerConnector.addParameter(values, "content", data.getConsult().getContent());
			break;
		case 2:
			DocumentData.DocTypeExpense expenseData = data.getExpense();
			ServerConnector.addParameter(values, "expenseType", expenseData.getType());
			ServerConnector.addParameter(values, "dates", expenseData.getDates());
			ServerConnector.addParameter(values, "costs", expenseData.getCosts());
			ServerConnector.addParameter(values, "reasons", expenseData.getReasons());
			ArrayList<DocumentData.fileType> filePaths = expenseData.getFileNames();
			// The index i follows the original list, so skipped empty names leave gaps: entries
			// ["a.jpg" type 1, "", "/p.jpg" type 2] produce imageNames[0] and expenseImages[2].
			for(int i=0; i<filePaths.size(); i++){
				if(!filePaths.get(i).getFileName().equals("")){
					// type 1 is an image already on the server, anything else is a local file to upload
					if(filePaths.get(i).getType() == 1){
						ServerConnector.addParameter(values, "imageNames[" + i + "]", filePaths.get(i).getFileName());
					}else{
						File f = new File(filePaths.get(i).getFileName());
						ServerConnector.addFile(values, "expenseImages[" + i + "]", f);
					}
				}
			}
			// Deleted image names are sent only when the mode is nonzero.
			if(data.getMode() != 0 && expenseData.getDeleteFileNames() != null && !expenseData.getDeleteFileNames().equals("")){
				ServerConnector.addParameter(values, "deletedImages", expenseData.getDeleteFileNames());
			}
			break;
		}

		return values;
	}
	
	/**
	 * A non-empty docID selects the modification path and an empty one the creation path; doc
	 * types outside 0–2 yield an empty URL.
	 */
	private String setUrl(DocumentData data){
		String result = "";
		switch(data.getDocType()){
		case 0:
			if(data.getDocID() != null && !data.getDocID().equals("")){
				result = mSession.getCompanyURL() + "/_app/document/absence/modification";
			}else{
				result = mSession.getCompanyURL() + "/_app/document/absence/creation";
			}
			break;
		case 1:
			if(data.getDocID() != null && !data.getDocID().equals("")){
				result = mSession.getCompanyURL() + "/_app/document/consult/modification";
			}else{
				result = mSession.getCompanyURL() + "/_app/document/consult/creation";
			}
			break;
		case 2:
			if(data.getDocID() != null && !data.getDocID().equals("")){
				result = mSession.getCompanyURL() + "/_app/document/expense/modification";
			}else{
				result = mSession.getCompanyURL() + "/_app/document/expense/creation";
			}
			break;
		}
		return result;
	}
	
	private void processWriteDocument(Context context, DocumentData data, JSONObject resResult, String writerID) throws Exception{
		if(!data.isTemp()){
			Message msg = new Message();
			
			String chatContent = ReferFellow.name_Position_Chat(context, writerID) + "님 상신";
			String time = resResult.optString("time");
			// The message ID is the Smack packet ID with the server time appended, so each write
			// gets a distinct local message ID.
			String msgID = msg.getPacketID() + time;
			String roomID = resResult.optString("chatID");
			String docID = resResult.optString("docID");
			
			// data.getOne(), the first "toID", is used as the chat counterpart for both the
			// message and the room entry.
			ChatControl.messageClientDocumentProcess(context, msgID, data.getOne(), chatContent, time, roomID, docID);
			ChatControl.roomInfoProcess(context, roomID, data.getOne(), time);
			// The history row is stored with type 0 and the same text as the chat message.
			ControlDocument.historyInsertProcess(context, docID, writerID, time, 0, chatContent);
			
			BroadCast.sendDocumentBroadCast(context);
			BroadCast.sendChatBroadCast(mContext);
			BroadCast.sendRoomBroadCast(context);
		}
	}
	
	/**
	 * docID carries meaning only when event is -1; otherwise it is "F" and event holds the server
	 * error code.
	 */
	public interface WriteDoccumentCallback{
		public void writeResult(String docID, int event);
	}
}
