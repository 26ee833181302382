/*
 * Sends an approval decision for a document to the server (approve, reject, agree or disagree) and
 * applies the result to local storage. onPreExecute shows a waiting dialog and maps the type to a
 * status string. doInBackground posts that string with the document ID from the DecisionData
 * argument, and on "S" calls processApproval to record the chat message, room info and document
 * state locally. onPostExecute closes the dialog and reports to the callback: -1 for approve or
 * reject and -2 for agree or disagree, both with the peer ID, or the server's EC code on failure.
 * On success it also broadcasts chat, room and document updates.
 */
package norvefen.document.result;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import norvefen.chat.ChatControl;
import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.document.ControlDocument;
import norvefen.util.DebugLog;
import norvefen.util.DialogUtil;
import norvefen.util.ServerConnector;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class DocumentDecisionAsync extends AsyncTask<DecisionData, String, String> {
	
	/**
	 * Decision codes; onPreExecute maps them to the status strings "accept", "reject", "agree" and
	 * "disagree" that are sent to the server.
	 */
	public static final int APPROVE = 0;
	public static final int REJECT = 1;
	public static final int AGREE = 2;
	public static final int DISAGREE = 3;
	
	Context mContext;
	SessionData mSession;
	DocumentDecisionCallback mCallback;
	
	private ProgressDialog mDialog;
	private int mType;
	/**
	 * Holds the server's EC value when the result is "F"; it stays 0 after an exception or a null
	 * DecisionData.
	 */
	private int mErroCode;
	private String mTypeString;
	/**
	 * Set from the response's peerID inside processApproval and passed to the callback only on
	 * success.
	 */
	private String mPeerID;
	
	public static interface DocumentDecisionCallback{
		void writeResult(int errorCode, String peerID);
	}
	
	public DocumentDecisionAsync(Context context, int type, DocumentDecisionCallback callback) {
		mContext = context;
		mSession = new SessionData(context);
		mType = type;
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// mDialog is created only in these branches and is shown right after, so mType must be one
		// of the four constants.
		switch (mType) {
		case APPROVE:
			mDialog = DialogUtil.watingDailog(mContext, "결재를 승인 중입니다. 잠시만 기다려주세요.");
			mTypeString = "accept";
			break;
		case REJECT:
			mDialog = DialogUtil.watingDailog(mContext, "결재를 반려 중입니다. 잠시만 기다려주세요.");
			mTypeString = "reject";
			break;
		case AGREE:
			mDialog = DialogUtil.watingDailog(mContext, "결재를 합의 중입니다. 잠시만 기다려주세요.");
			mTypeString = "agree";
			break;
		case DISAGREE:
			mDialog = DialogUtil.watingDailog(mContext, "결재를 미합의 중입니다. 잠시만 기다려주세요.");
			mTypeString = "disagree";
			break;
		}
		mDialog.show();
	}

	@Override
	protected String doInBackground(DecisionData... params) {
		String result = "F";
		mErroCode = 0;
		JSONObject jsonResult = null;
		DecisionData data = params[0];
		
		if (data != null) {
			try {

				List<Object> values = setParameter(data.getDocID(), mTypeString);

				String serverRes = ServerConnector.sendMultipart(setUrl(), values);
				DebugLog.d(this.getClass(), "DocumentApproval = " + serverRes);
				jsonResult = new JSONObject(serverRes);

				// A missing result field is read as "F".
				result = jsonResult.optString("result", "F");

				if (result.equals("F"))
					mErroCode = jsonResult.optInt("EC", 0);

			} catch (Exception e) {
				result = "F";
			}

			// If the local update throws, the task reports "F" and mErroCode stays 0.
			if (result.equals("S")) {
				try {

					processApproval(mContext, data.getDocID(), jsonResult, mType, data.getMessage(), data.getState());
					
				} catch (Exception e) {
					result = "F";
				}
			}

		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		if (result.equals("S")) {
			switch (mType) {
			case APPROVE:
			case REJECT:
				// The callback codes -1 and -2 separate approval decisions from agreement
				// decisions.
				mCallback.writeResult(-1, mPeerID);
				break;
			case AGREE:
			case DISAGREE:
				mCallback.writeResult(-2, mPeerID);
				break;
			}
			BroadCast.sendChatBroadCast(mContext);
			BroadCast.sendRoomBroadCast(mContext);
			BroadCast.sendDocumentBroadCast(mContext);
		} else {
			// On failure the callback gets the error code and an empty peer ID.
			mCallback.writeResult(mErroCode, "");
		}
	}

	/**
	 * Builds a message ID from a new packet's ID followed by the current time in milliseconds. For
	 * approve or reject, it adds an approval message to the chat room named in the response,
	 * updates that room's info, sets the document state and time, and inserts a history row with
	 * code 2 for the current client. For agree or disagree, it only updates the agreement record
	 * with the decision type. Missing time, chatID or peerID fields become "" through optString.
	 */
	private void processApproval(Context context, String docID, JSONObject resResult, int type, String msg, String state) throws Exception {
		Message message = new Message();
		String msgID = String.valueOf(message.getPacketID()) + System.currentTimeMillis();

		String time = resResult.optString("time");
		String roomID = resResult.optString("chatID");
		mPeerID = resResult.optString("peerID");

		switch (type) {
		case APPROVE:
		case REJECT:
			ChatControl.messageClientApprovalProcess(context, msgID, mPeerID, msg, time, roomID, docID);
			ChatControl.roomInfoProcess(context, roomID, mPeerID, time);

			ControlDocument.decisionUpdateProcess(context, docID, state, time);
			ControlDocument.historyInsertProcess(context, docID, mSession.getClientID(), time, 2, msg);
			break;
		case AGREE:
		case DISAGREE:
			ControlDocument.agreeUpdateProcess(context, docID, mSession.getClientID(), type);
			break;
		}

	}

	/**
	 * Builds the multipart fields in the order cID, token, docID, status.
	 */
	private List<Object> setParameter(String docID, String status) throws Exception{
		List<Object> values = new ArrayList<Object>();
		ServerConnector.addParameter(values, "cID", mSession.getCompanyID());
		ServerConnector.addParameter(values, "token", mSession.getToken());
		ServerConnector.addParameter(values, "docID", docID);
		ServerConnector.addParameter(values, "status", status);
		return values;
	}
	
	private String setUrl(){
		return mSession.getCompanyURL() + "/_app/document/approval";
	}

}
