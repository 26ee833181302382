/*
 * Waits on its own thread for the server acknowledgement of one sent chat message, polling a
 * volatile ID every 100 ms for up to 200 rounds, about 20 seconds. Another thread hands the
 * acknowledgement over through valueTest. On a match, the room info and the message row are
 * updated with the acknowledgement's sendTime and chatID; if no match arrives, the row is marked
 * failed. A chat broadcast follows in both cases.
 */
package norvefen.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import norvefen.chat.ChatControl;
import norvefen.common.BroadCast;
import norvefen.database.DatabaseManager;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageThread extends Thread {

	private Context mContext;
	private String mMessageID;
	private String mTargetID;
	/**
	 * Stays null until valueTest supplies the acknowledgement message.
	 */
	private Message mMessage;
	private static final int MESSAGE_TIME_OUT = 200;
	int timeOut = MESSAGE_TIME_OUT;
	/**
	 * Volatile so that the polling loop sees the value written by valueTest. It is null until
	 * then, and equals(null) is false, so polling continues.
	 */
	private volatile String serverMSGID;

	public MessageThread(Context context, String messageID, String targetID, Message msg, String recordID) {
		mContext = context;
		mMessageID = messageID;
		mTargetID = targetID;
		Log.e("test", "messageID" + messageID);
	}

	/**
	 * This is called from another thread. The message is stored before the volatile ID, so once run
	 * sees the ID it also sees the message.
	 */
	public void valueTest(String id, Message msg, String recordID) {
		mMessage = msg;
		serverMSGID = id;
	}

	@Override
	public void run() {
		while (timeOut > 0) {
			// A matching ID means mMessage is already visible, by the ordering in valueTest.
			if (mMessageID.equals(serverMSGID)) {
				try {
					JSONObject getResult = new JSONObject(mMessage.getBody().toString());
					System.out.println("getResult= "+getResult);
					String time = getResult.getString("sendTime");
					String roomID = getResult.getString("chatID");
					try {
						ChatControl.roomInfoProcess(mContext, roomID, mTargetID, time);
						BroadCast.sendRoomBroadCast(mContext);
						ChatControl.messageUpdateProcess(mContext, serverMSGID, roomID, time);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Ends the loop, although one more 100 ms sleep still runs before the loop
				// condition is rechecked.
				timeOut = 0;
			} else {
				timeOut--;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// 메세지 타임아웃 시 실패 처리
		if (!mMessageID.equals(serverMSGID)) {
			// The ID is checked rather than timeOut because timeOut is 0 on both the success and
			// the timeout path.
			ContentValues contentValue = ChatControl.messageFailUpdateVaule();
			String whereClause = "_id=" + DatabaseUtils.sqlEscapeString(mMessageID);

			try {
				DatabaseManager.update(mContext, "chat", whereClause, contentValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		BroadCast.sendChatBroadCast(mContext);
	}
}
