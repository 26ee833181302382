/*
 * Turns incoming Smack chat messages into local database changes, chat rows, UI broadcasts and
 * notifications, with one static entry point for each kind of message. Document messages carry a
 * JSON body: the handler looks up the document locally, inserts or updates it and its history,
 * writes or updates a chat entry in the room, refreshes the room info, and then sends broadcasts
 * so that screens reload. Most handlers decide whether to notify through setNotiFlag. It
 * suppresses a notification only when the screen is on and its two IDs match. Where a document may
 * have changed, an AsyncForDocumentSync task is started to sync that document by ID, always with
 * the arguments docID and "1".
 */
package norvefen.service;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import norvefen.chat.ChatControl;
import norvefen.common.BroadCast;
import norvefen.common.ReferFellow;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.AsyncForDocumentSync;
import norvefen.document.ControlDocument;
import norvefen.document.result.DecisionData;
import norvefen.util.AndroidVersionCheck;
import norvefen.util.DebugLog;
import norvefen.util.NotiUtil;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcess {

	/**
	 * Namespace paired with the element name "management" when processMessage looks up its custom
	 * packet extension.
	 */
	public static final String EXTENDSION_CUSTOM_VALUE = "urn:sm";

	/**
	 * The body must be JSON with chatID, peerID, time and a content string, and subject must hold
	 * a numeric event code. A missing chatID or peerID, or a non-numeric subject, throws out to
	 * the caller; the subject throw comes only after the document has already been inserted or
	 * updated.
	 */
	public static void documentResponse(Message message, Context context, String toID, NotificationManager noti, PowerManager pm) throws Exception {
		SessionData session = new SessionData(context);
		boolean isNoti;
		String subject = message.getSubject();
		JSONObject resultJson = new JSONObject(message.getBody().toString());
		// content is a JSON string nested inside the body, so it is parsed a second time.
		// optString yields an empty string when the key is absent, and parsing that throws
		// JSONException.
		JSONObject docJson = new JSONObject(resultJson.optString("content"));
		String roomID = resultJson.getString("chatID");
		String peerID = resultJson.getString("peerID");

		isNoti = setNotiFlag(toID, peerID, pm);

		String docID = docJson.optString("docID");
		String time = resultJson.optString("time");
		System.out.println("messageID= " + time);
		// Builds a local message ID by plain concatenation, so packet ID "abc12" with time "1700"
		// gives "abc121700".
		String messageID = String.valueOf(message.getPacketID()) + time;
		System.out.println("messageID= " + messageID);

		String chatContent = "";
		// Cursor c records whether the document existed before this message. It is read again in
		// the 31–34 branch, so it stays open until the finally block.
		Cursor c = DatabaseManager.openCursor(context, QueryData.searchDocument(docID));
		try {
		// A document already stored is updated from the full body; an unknown one is inserted.
		if (c != null && c.getCount() > 0) {
			ControlDocument.responseUpdate(context, new JSONObject(message.getBody()));
		} else {
			ControlDocument.responseDocumentInsert(context, new JSONObject(message.getBody()));
		}

		String tempID;
		// Codes other than 30–34 skip all chat and history work but still reach roomInfoProcess,
		// the sync task and the broadcasts.
		switch (Integer.parseInt(subject)) {
		// For code 30 the chat text is the writer's name and position plus a fixed suffix. It is
		// stored as the client's own message when the writer is the logged-in client, otherwise as
		// someone else's message carrying the notification flag. A history row of type 0 is then
		// added.
		case 30:
			String writerID = docJson.optString("fromID");
			chatContent = ReferFellow.name_Position_Chat(context, writerID) + "님 상신";
			if (session.getClientID().equals(writerID)) {
				ChatControl.messageClientDocumentProcess(context, messageID, peerID, chatContent, time, roomID, docID);
			} else {
				ChatControl.messageOtherDocumentProcess(context, messageID, peerID, chatContent, time, roomID, docID, isNoti);
			}
			ControlDocument.historyInsertProcess(context, docID, writerID, time, 0, chatContent);
			break;
		case 31:
		case 32:
		case 33:
		case 34:
			// Code 34 takes the acting user from fromID; codes 31–33 take it from lastID.
			if (Integer.parseInt(subject) == 34)
				tempID = docJson.optString("fromID");
			else
				tempID = docJson.optString("lastID");
			chatContent = DecisionData.setResponseMessage(context, docJson);
			// c still reflects the state from before the insert or update, so this branch runs
			// only when the document was already stored locally.
			if (c != null && c.getCount() > 0) {
				// For code 31, a new chat row is written only if no chat row exists yet for this
				// document and peer; the document's chat entry is then updated and no history row
				// is added. Codes 32–34 instead update the chat entry and add a history row of
				// type 2.
				if (Integer.parseInt(subject) == 31) {
					Cursor d = DatabaseManager.openCursor(context, QueryData.searchChatDocID(docID, peerID));
					if (d != null) {
						if (d.getCount() == 0) {
							String lastID = docJson.optString("lastID");
							if (session.getClientID().equals(lastID)) {
								ChatControl.messageClientDocumentProcess(context, messageID, peerID, chatContent, time, roomID, docID);
							} else {
								ChatControl.messageOtherDocumentProcess(context, messageID, peerID, chatContent, time, roomID, docID, isNoti);
							}
						}
					}
					DatabaseManager.closeCursor(d);
					ChatControl.messageDocumentUpdateProcess(context, chatContent, time, docID, isNoti, peerID);
				} else {
					ChatControl.messageDocumentUpdateProcess(context, chatContent, time, docID, isNoti, peerID);
					ControlDocument.historyInsertProcess(context, docID, tempID, time , 2, chatContent);
				}
			} else {
				// The document was new locally, so its history is built from docJson and a fresh
				// chat row is written. That row counts as the client's own message when tempID is
				// the client.
				ControlDocument.multiHistoryProcess(context, docID, docJson);
				if (session.getClientID().equals(tempID)) {
					ChatControl.messageClientDocumentProcess(context, messageID, peerID, chatContent, time, roomID, docID);
				} else {
					ChatControl.messageOtherDocumentProcess(context, messageID, peerID, chatContent, time, roomID, docID, isNoti);
				}
			}
			break;
		}

		// Runs for every subject code. It sits inside the try so that c is closed even when a
		// handler throws.
		ChatControl.roomInfoProcess(context, roomID, peerID, time);
		} finally {
			DatabaseManager.closeCursor(c);
		}

		// From Honeycomb on, the task is put on THREAD_POOL_EXECUTOR so it runs in parallel with
		// other AsyncTasks instead of queueing serially behind them.
		if (AndroidVersionCheck.hasHoneycomb()) {
			new AsyncForDocumentSync(context, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docID, "1");
		} else {
			new AsyncForDocumentSync(context, 1).execute(docID, "1");
		}

		BroadCast.sendChatBroadCast(context);
		BroadCast.sendRoomBroadCast(context);
		BroadCast.sendDocumentBroadCast(context);

		// For subject codes outside 30–34, chatContent is still the empty string here.
		if (isNoti) {
			NotiUtil.noti(context, noti, chatContent, peerID, NotiUtil.NOTI_TYPE_DOCUMENT, pm, roomID);
		}

	}


	/**
	 * Returns false only when the screen is on and a non-null toID equals peerID. For example,
	 * screen on with "u1"/"u1" gives false, screen on with "u1"/"u2" gives true, and screen off
	 * gives true whatever the IDs.
	 */
	private static boolean setNotiFlag(String toID, String peerID, PowerManager pm) {
		boolean result = false;
		if (pm.isScreenOn()) {
			if (toID != null && toID.equals(peerID)) {
				result = false;
			}else{
				result = true;
			}
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Acts only on messages carrying the "management" extension; without it, just a debug log is
	 * written. The send time and chat ID come from the extension, while the type and attach values
	 * come from message properties. If any of these is absent, the toString call on it throws, and
	 * that exception is not caught here.
	 */
	public static void processMessage(Context context, Message message, String fromID, NotificationManager notiManager,
			PowerManager pm, String peerID) {
		DefaultPacketExtension ext = (DefaultPacketExtension) message.getExtension("management", EXTENDSION_CUSTOM_VALUE);
		String messageID;
		String time;
		String getMessage;
		String messageType;
		String attach;
		String roomID;
		boolean isNoti;
		System.out.println("processMessage= "+message.toXML().toString());
		if (ext == null) {
			DebugLog.d("chat", "1111111");
		} else {
			DebugLog.d("chat", "2222222");
			messageID = message.getPacketID();
			time = ext.getValue("sendTime").toString();
			getMessage = message.getBody();
			messageType = message.getProperty("type").toString();
			attach = message.getProperty("attach").toString();
			roomID = ext.getValue("chatID").toString();

			// Here fromID is compared with peerID to decide whether to notify.
			isNoti = setNotiFlag(fromID, peerID, pm);

			// messageType must be numeric; otherwise parseInt throws NumberFormatException, and
			// the chat row and broadcasts are skipped.
			ChatControl.messageOthersProcess(context, messageID, fromID, getMessage, Integer.parseInt(messageType), attach, time, roomID,
					isNoti);
			BroadCast.sendChatBroadCast(context);
			ChatControl.roomInfoProcess(context, roomID, fromID, time);
			BroadCast.sendRoomBroadCast(context);
			// 현재 실행중인 액티비티를 판별하여 상대id와 메세지를 보낸 id가 같다면 노티피케이션을 보여주지 않음

			if (isNoti) {
				NotiUtil.noti(context, notiManager, getMessage, fromID, NotiUtil.NOTI_TYPE_CHAT, pm, roomID);
			}
		}
	}

	/**
	 * Maps the incoming state to a stored agreement value: state 1 becomes 2, state 2 becomes 3,
	 * and any other state stores 0. A missing docID, state or userID throws JSONException to the
	 * caller.
	 */
	public static void processAgree(Context context, Message message) throws Exception{
		String content = message.getBody();
		int agree = 0;
		JSONObject object = new JSONObject(content);
		String docID = object.getString("docID");
		int state = object.getInt("state");
		String userID = object.getString("userID");
		if(state == 1){
			agree = 2;
		}else if(state ==2){
			agree = 3;
		}

		ControlDocument.agreeUpdateProcess(context, docID, userID, agree);
		BroadCast.sendDocumentBroadCast(context);
	}

	/**
	 * Only starts a resync of the commented document. A body that is not valid JSON, or that lacks
	 * docID, is printed and ignored.
	 */
	public static void processComment(Context context, Message message, String subject) {
		try {
			JSONObject object = new JSONObject(message.getBody().toString());
			String docID = object.getString("docID");

			if (AndroidVersionCheck.hasHoneycomb()) {
				new AsyncForDocumentSync(context, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docID, "1");
			} else {
				new AsyncForDocumentSync(context, 1).execute(docID, "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * If the document is not stored locally, only the document broadcast is sent. Otherwise the
	 * main row and any absent, consult or expense rows for that ID are deleted. If a chat row
	 * references the document, a deletion notice is posted to that room before every chat row for
	 * the document is removed.
	 */
	public static void documentDelete(Context context, String toID, Message message, NotificationManager noti, PowerManager pm) throws Exception {

		try {
			JSONObject resultJson = new JSONObject(message.getBody().toString());
			String docID = resultJson.getString("docID");
			// sqlEscapeString wraps docID in single quotes and escapes embedded quotes, so the ID
			// is compared as a string literal.
			String chatSql = "SELECT * FROM chat WHERE doc_id=" + DatabaseUtils.sqlEscapeString(docID);

			String time = resultJson.getString("time");

			Cursor c = DatabaseManager.openCursor(context, QueryData.searchDocument(docID));

			if (c == null || c.getCount() == 0) {
			} else {

				// writer_id, first_id and title are read before the delete because the row is gone
				// afterwards.
				c.moveToFirst();
				String writerID = c.getString(c.getColumnIndex("writer_id"));
				String firstID = c.getString(c.getColumnIndex("first_id"));

				String content = "\"" + c.getString(c.getColumnIndex("title")) + "\" \n결재문서를 삭제하였습니다.";

				DatabaseManager.delete(context, "document", "_id=" + DatabaseUtils.sqlEscapeString(docID));

				Cursor checkAbsent = DatabaseManager.openCursor(context, QueryData.searchAbsentDocument(docID));

				// Each side table is deleted from only after a query shows it holds a row for this
				// ID.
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

				// Only the first chat row's room_id is used, so the notice goes to a single room.
				Cursor checkChat = DatabaseManager.openCursor(context, chatSql);
				if (checkChat == null || checkChat.getCount() == 0) {

				} else {
					checkChat.moveToFirst();
					String roomID = checkChat.getString(checkChat.getColumnIndex("room_id"));

					SessionData data = new SessionData(context);
					String personID;
					// A fresh Message supplies a packet ID, and the server time is appended to it
					// to form the notice's ID.
					String messageID = String.valueOf(new Message().getPacketID()) + time;
					// When the client wrote the document, the notice is stored as the client's own
					// message with first_id as the counterpart. Otherwise it is stored as a
					// message from the writer, using the usual notification check.
					if (writerID.equals(data.getClientID())) {
						personID = firstID;

						ChatControl.messageClientProcess(context, messageID, personID, content, 1, "", time, roomID);
					} else {
						personID = writerID;
						boolean isCheck = setNotiFlag(toID, personID, pm);

						ChatControl.messageOthersProcess(context, messageID, personID, content, 1, "", time, roomID, isCheck);
					}

				ChatControl.roomInfoProcess(context, roomID, personID, time);

				// Chat rows for the document are removed only after the notice has been inserted
				// and the room info refreshed.
				DatabaseManager.delete(context, "chat", "doc_id=" + DatabaseUtils.sqlEscapeString(docID));
			}
			DatabaseManager.closeCursor(checkChat);
		}
		DatabaseManager.closeCursor(c);

		BroadCast.sendDocumentBroadCast(context);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Performs the same local removal as the message-driven overload, keyed directly by docID.
	 * Times come from System.currentTimeMillis, read separately at each use, so the message ID,
	 * chat time and room time can differ by a few milliseconds. A notice from another writer is
	 * always stored with the notification flag false.
	 */
	public static void documentDelete(Context context, String docID) throws Exception {
		try {
			String chatSql = "SELECT * FROM chat WHERE doc_id=" + DatabaseUtils.sqlEscapeString(docID);
			Cursor c = DatabaseManager.openCursor(context, QueryData.searchDocument(docID));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				String writerID = c.getString(c.getColumnIndex("writer_id"));
				String firstID = c.getString(c.getColumnIndex("first_id"));
				String content = "\"" + c.getString(c.getColumnIndex("title")) + "\" \n결재문서를 삭제하였습니다.";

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
				if (checkChat == null || checkChat.getCount() == 0) {
				} else {
					checkChat.moveToFirst();
					String roomID = checkChat.getString(checkChat.getColumnIndex("room_id"));
					SessionData data = new SessionData(context);
					String personID;
					String messageID = String.valueOf(new Message().getPacketID()) + System.currentTimeMillis();
					if (writerID.equals(data.getClientID())) {
						personID = firstID;
						ChatControl.messageClientProcess(context, messageID, personID, content, 1, "", String.valueOf(System.currentTimeMillis()), roomID);
					} else {
						personID = writerID;
						ChatControl.messageOthersProcess(context, messageID, personID, content, 1, "", String.valueOf(System.currentTimeMillis()), roomID, false);
					}
				ChatControl.roomInfoProcess(context, roomID, personID, String.valueOf(System.currentTimeMillis()));
				DatabaseManager.delete(context, "chat", "doc_id=" + DatabaseUtils.sqlEscapeString(docID));
			}
			DatabaseManager.closeCursor(checkChat);
		}
		DatabaseManager.closeCursor(c);
		BroadCast.sendDocumentBroadCast(context);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses docID and starts a document sync whose completion callback does nothing. JSON errors
	 * are printed and swallowed.
	 */
	public static void documentChange(Context context, String toID, Message message, NotificationManager noti, PowerManager pm) {

		try {
			JSONObject resultJson = new JSONObject(message.getBody().toString());
			String docID = resultJson.getString("docID");

			AsyncForDocumentSync.AsyncResult complete = new AsyncForDocumentSync.AsyncResult() {

				@Override
				public void result(int result) {
				}
			};
			
			if (AndroidVersionCheck.hasHoneycomb()) {
				new AsyncForDocumentSync(context, 1, complete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docID, "1");
			} else {
				new AsyncForDocumentSync(context, 1, complete).execute(docID, "1");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the first entry of the "files" array is stored. A missing or empty array throws
	 * JSONException, which is printed, and then nothing is inserted or broadcast.
	 */
	public static void attachMessage(Context context, String body, PowerManager pm, NotificationManager notiManager, String fromID) {

		try {
			JSONObject object = new JSONObject(body);
			JSONArray array = object.getJSONArray("files");
			JSONObject newObject = array.getJSONObject(0);
			String personID = object.optString("peerID");
			String roomID = object.optString("chatID");
			// optLong yields 0 when "time" is absent, so both the message ID and the stored time
			// would then end in "0".
			String time = String.valueOf(newObject.optLong("time"));
			String messageID = String.valueOf(new Message().getPacketID()) + time;
			boolean isNoti;

			String messageContent = newObject.optString("name");

			// The file size is divided by 2048 and truncated to an int; for example, a size of
			// 10000 gives 4.
			String max = String.valueOf((int) (newObject.optLong("size")/(1024*2)));

			isNoti = setNotiFlag(fromID, personID, pm);

			String personName = ReferFellow.name_Position_Chat(context, personID);
			Log.e("test","max = "+max);
			ContentValues value = attachMessageValue(messageID, personID, personName, roomID, time, messageContent, max, newObject, isNoti);
			// An insert failure is caught on its own, so the broadcasts, room refresh and
			// notification still run.
			try {
				DatabaseManager.insert(context, "chat", value);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			BroadCast.sendChatBroadCast(context);

			ChatControl.roomInfoProcess(context, roomID, personID, time);
			BroadCast.sendRoomBroadCast(context);
			if (isNoti) {
				NotiUtil.noti(context, notiManager, messageContent, personID, NotiUtil.NOTI_TYPE_CHAT, pm, roomID);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the chat row for a received file: the message text is the file name, and the whole
	 * file JSON is stored in attach. count is set to 1 only when a notification is due; otherwise
	 * the column is left out of the values.
	 */
	private static ContentValues attachMessageValue(String messageID, String personID, String personName, String roomID, String time, String messageContent,
			String max, JSONObject newObject, boolean isNoti) {
		ContentValues values = new ContentValues();

		values.put("_id", messageID);
		values.put("person_id", personID);
		values.put("person_name", personName);
		values.put("room_id", roomID);
		values.put("time", time);
		values.put("message", messageContent);
		values.put("direction", 1);
		values.put("message_type", 100);
		values.put("status", -1);

		values.put("v_type", 13);
		values.put("option_one", max);
		values.put("option_two", "0");
		values.put("attach", newObject.toString());
		if (isNoti) {
			values.put("count", 1);
		}

		return values;

	}
	
	/**
	 * Makes no database change and only notifies listeners. docID falls back to the empty string
	 * when absent.
	 */
	public static void deleteDocBroadcast(Context context, Message message) throws JSONException{
		JSONObject obj = new JSONObject(message.getBody().toString());
		String docID = obj.optString("docID");
		BroadCast.sendDeleteDocBroadCast(context, docID);
		BroadCast.sendChatBroadCast(context);
		BroadCast.sendRoomBroadCast(context);
	}


}
