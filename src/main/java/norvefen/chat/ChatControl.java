/*
 * Records chat messages and chat rooms in the local "chat" and "room" tables through
 * DatabaseManager. Each public process method gets a ContentValues from a private builder and then
 * inserts it or applies it as an update. The builders differ mainly in direction (1 or 0), status
 * (-1, 0 or 1) and the v_type code, and together these mark what kind of row was written.
 * messageClientApprovalProcess and roomInfoProcess first query through a cursor to choose between
 * inserting and updating. Most methods print database errors and carry on; messagePreProcess and
 * messageUpdateProcess pass them to the caller. Where clauses are built as strings, with values
 * escaped by quote.
 */
package norvefen.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import norvefen.common.ReferFellow;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;

public class ChatControl {

	/**
	 * Stores a message received from someone else. The sender's display name is looked up through
	 * ReferFellow, and the row gets direction 1 and v_type 11.
	 */
	public static void messageOthersProcess(Context mContext, String MessageID, String RefererID, String Content,
			int MessageType, String Referer, String DateTime, String RoomID, boolean unreadCount) {
		String RefererName = ReferFellow.name_Position_Chat(mContext, RefererID);

		ContentValues values = messageOthersValue(MessageID, RefererID, RefererName, Content, MessageType, Referer, DateTime, RoomID,
				unreadCount);
		System.out.println("values1= " + values);

		try {
			// A failed insert is printed and dropped, so the caller cannot tell whether the row
			// was stored.
			DatabaseManager.insert(mContext, "chat", values);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Writes the count column as 1 only when unreadCount is true; otherwise this insert leaves
	 * count unset.
	 */
	private static ContentValues messageOthersValue(String MessageID,
			String RefererID, String RefererName, String Content,
			int MessageType, String Referer, String DateTime, String RoomID, boolean unreadCount) {
		ContentValues values = new ContentValues();
		System.out.println("msgID= " + MessageID);
		values.put("_id", MessageID);
		values.put("person_id", RefererID);
		values.put("person_name", RefererName);
		values.put("message", Content);
		values.put("direction", Integer.valueOf(1));
		values.put("message_type", Integer.valueOf(MessageType));
		values.put("status",	Integer.valueOf(-1));
		values.put("attach", Referer);
		values.put("v_type", Integer.valueOf(11));
		values.put("room_id", RoomID);
		values.put("time", DateTime);
		if(unreadCount){
		values.put("count", Integer.valueOf(1));
	}
		return values;
	}

	/**
	 * Same flow as messageOthersProcess, but the row gets direction 0 and v_type 1 and never sets
	 * a count column.
	 */
	public static void messageClientProcess(Context mContext, String MessageID, String RefererID, String Content,
			int MessageType, String Referer, String DateTime, String RoomID){
		String RefererName = ReferFellow.name_Position_Chat(mContext, RefererID);
		ContentValues values = messageClientValue(MessageID, RefererID, RefererName, Content, MessageType, Referer, DateTime, RoomID);
		System.out.println("values2= " + values);

		try {
			DatabaseManager.insert(mContext, "chat", values);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private static ContentValues messageClientValue(String MessageID,
			String RefererID, String RefererName, String Content, int MessageType, String Referer, String DateTime, String RoomID) {
		ContentValues values = new ContentValues();
		values.put("_id", MessageID);
		values.put("person_id", RefererID);
		values.put("person_name", RefererName);
		values.put("message", Content);
		values.put("direction", Integer.valueOf(0));
		values.put("message_type", Integer.valueOf(MessageType));
		values.put("status",	Integer.valueOf(-1));
		values.put("attach", Referer);
		// v_type 1 with status -1 is the same pair that messageConfirmedUpdateValue later writes
		// onto a pre-inserted row.
		values.put("v_type", Integer.valueOf(1));
		values.put("room_id", RoomID);
		values.put("time", DateTime);
		return values;
	}

	/**
	 * 전송실패일 때
	 */
	public static void messageFailProcess(Context mContext, String MessageID, String Content, int MessageType, String RoomID,
			String Referer) {

		// Inserts a failed outgoing message with status 1 and v_type 3. An error here is only
		// logged under the tag "SendMessageError".
		ContentValues values = messageFailInsertVaule(MessageID, Content, MessageType, RoomID, Referer);
		System.out.println("values3= " + values);

		try {
			DatabaseManager.insert(mContext, "chat", values);

		} catch (Exception e) {

			Log.e("SendMessageError", e.toString());

		}

	}

	/**
	 * @param mContext
	 * @param MessageID
	 * @param Content
	 * @param MessageType
	 * @param RoomID
	 * @param Referer
	 *
	 */
	public static void messagePreProcess(Context mContext, String MessageID, String Content, int MessageType, String RoomID,
			String Referer)throws Exception {

		// Inserts the row with status 0 and v_type 2 and no room_id or time; messageUpdateProcess
		// fills those in later. Unlike most methods here, an insert failure is thrown to the
		// caller.
		ContentValues values = messagePreInsertVaule(MessageID, Content, MessageType, RoomID, Referer);
		System.out.println("values4= " + values);
		DatabaseManager.insert(mContext, "chat", values);
	}


	private static ContentValues messagePreInsertVaule(String MessageID,
			String Content, int MessageType, String RoomID,
			String Referer) {
		ContentValues values = new ContentValues();
		values.put("_id", MessageID);
		// person_id is given the room ID, not a person ID, both here and in
		// messageFailInsertVaule.
		values.put("person_id", RoomID);
		values.put("message", Content);
		values.put("direction", Integer.valueOf(0));
		values.put("message_type", Integer.valueOf(MessageType));
		values.put("status", Integer.valueOf(0));
		values.put("attach", Referer);
		values.put("v_type", Integer.valueOf(2));
		return values;
	}


	/**
	 * 전송실패일 때
	 * @param MessageID
	 * @param Content
	 * @param MessageType
	 * @param RoomID
	 * @param Referer
	 */
	private static ContentValues messageFailInsertVaule(String MessageID,
			String Content, int MessageType, String RoomID, String Referer) {
		ContentValues values = new ContentValues();
		values.put("_id", MessageID);
		values.put("person_id", RoomID);
		values.put("message", Content);
		values.put("direction", Integer.valueOf(0));
		values.put("message_type", Integer.valueOf(MessageType));
		values.put("status", Integer.valueOf(1));
		values.put("attach", Referer);
		values.put("v_type", Integer.valueOf(3));
		return values;
	}



	/**
	 * Update-side counterpart of messageFailInsertVaule. It sets only status 1 and v_type 3 and
	 * leaves content alone, and the caller supplies the where clause.
	 */
	public static ContentValues  messageFailUpdateVaule() {
		ContentValues values = new ContentValues();

		values.put("status",
				Integer.valueOf(1));
		values.put("v_type", Integer.valueOf(3));

		return values;
	}

	/**
	 * @param mContext
	 * @param chatID
	 * @param roomID
	 * @param ServerDateTime
	 * @throws Exception
	 */
	public static void messageUpdateProcess(Context mContext, String chatID,
			String roomID, String ServerDateTime) throws Exception {

		// Turns a row written by messagePreProcess (status 0, v_type 2) into status -1, v_type 1
		// and adds room_id and server time. Errors go to the caller.
		ContentValues contentValue = messageConfirmedUpdateValue(roomID, ServerDateTime);

		// The ID is escaped before it is placed in the clause; for example, chatID a'b gives
		// _id='a''b'.
		String whereClause = "_id=" + quote(chatID);

		DatabaseManager.update(mContext, "chat", whereClause, contentValue);

	}

	private static ContentValues messageConfirmedUpdateValue(String RoomID, String DateTime) {

		ContentValues values = new ContentValues();
		values.put("room_id", RoomID);
		values.put("time", DateTime);
		values.put("status",	Integer.valueOf(-1));
		values.put("v_type", Integer.valueOf(1));
		return values;

	}
	

	/**
	 * Stores another person's document message with direction 1, v_type 4 and message_type "30",
	 * and links it by doc_id.
	 */
	public static void messageClientDocumentProcess(Context mContext, String MessageID, String RefererID, String Content,
			 String DateTime, String RoomID, String DocID) {
		String RefererName = ReferFellow.name_Position_Chat(mContext, RefererID);


		ContentValues values = messageClientDocumentValue(MessageID, RefererID, RefererName, Content, DateTime, RoomID, DocID);
		System.out.println("values5= " + values);
		try {
			DatabaseManager.insert(mContext, "chat", values);

		} catch (Exception e) {

			e.printStackTrace();
		}



	}

	private static ContentValues messageClientDocumentValue(String MessageID,
			String RefererID, String RefererName, String Content, String DateTime, String RoomID, String DocID) {
		ContentValues values = new ContentValues();
		values.put("_id", MessageID);
		values.put("person_id", RefererID);
		values.put("person_name", RefererName);
		values.put("message", Content);
		values.put("direction", Integer.valueOf(1));

		// message_type is put as the String "30" here, whereas the non-document builders put an
		// Integer.
		values.put("message_type", "30");
		values.put("status",	Integer.valueOf(-1));
		values.put("v_type", Integer.valueOf(4));

		values.put("room_id", RoomID);
		values.put("time", DateTime);
		values.put("doc_id", DocID);
		return values;
	}
	
	/**
	 * @param mContext
	 * @param MessageID
	 * @param RefererID
	 * @param Content
	 * @param DateTime
	 * @param RoomID
	 * @param DocID
	 * @param unreadCount
	 */
	public static void messageOtherDocumentProcess(Context mContext, String MessageID, String RefererID, String Content,
			String DateTime, String RoomID, String DocID, boolean unreadCount) {
		String RefererName = ReferFellow.name_Position_Chat(mContext, RefererID);


		ContentValues values = messageOtherDocumentValue(MessageID, RefererID, RefererName, Content, DateTime, RoomID, DocID, unreadCount);
		System.out.println("values6= " + values);
		try {
			DatabaseManager.insert(mContext, "chat", values);

		} catch (Exception e) {

			e.printStackTrace();
		}



	}

	/**
	 * Same shape as messageClientDocumentValue except direction 0 and v_type 12, plus count 1 when
	 * unreadCount is true.
	 */
	private static ContentValues messageOtherDocumentValue(String MessageID,
			String RefererID, String RefererName, String Content, String DateTime, String RoomID, String DocID, boolean unreadCount) {
		ContentValues values = new ContentValues();
		values.put("_id", MessageID);
		values.put("person_id", RefererID);
		values.put("person_name", RefererName);
		values.put("message", Content);
		values.put("direction", Integer.valueOf(0));
		values.put("message_type", "30");
		values.put("status", Integer.valueOf(-1));
		values.put("v_type", Integer.valueOf(12));

		values.put("room_id", RoomID);
		values.put("time", DateTime);
		values.put("doc_id", DocID);
		if(unreadCount){
			values.put("count", Integer.valueOf(1));
		}
		return values;
	}
	
	/**
	 * @param mContext
	 * @param Content
	 * @param DateTime
	 * @param DocID
	 * @param unreadCount
	 * @param peerID
	 */
	public static void messageDocumentUpdateProcess(Context mContext, String Content,
			 String DateTime, String DocID, boolean unreadCount, String peerID) {


		// Splits the document's rows by person. Rows for peerID may get count 1, while every other
		// row with the same doc_id gets only the new message and time. For example, DocID 7 with
		// peer p2 sets count only on rows where doc_id='7' AND person_id='p2'.
		String whereClause = "doc_id=" + quote(DocID) + " AND person_id=" + quote(peerID);

		ContentValues values = messageDocumentUpdateValue(Content, DateTime, unreadCount);

		String whereClausee = "doc_id=" + quote(DocID) + " AND person_id!=" + quote(peerID);

		ContentValues valuess = messageDocumentUpdateValue(Content, DateTime, false);

		try {
			// The two clauses never match the same row, so their order does not change the result.
			// If the first update throws, the second is skipped.
			DatabaseManager.update(mContext, "chat", whereClause, values);
			DatabaseManager.update(mContext, "chat", whereClausee, valuess);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private static ContentValues messageDocumentUpdateValue(String Content, String DateTime, boolean unreadCount) {
		ContentValues values = new ContentValues();

		values.put("message", Content);
		values.put("time", DateTime);
		if(unreadCount){
			values.put("count", Integer.valueOf(1));
		}
		return values;
	}

	public static void messageClientApprovalProcess(Context mContext, String MessageID, String RefererID, String Content,
			String DateTime, String RoomID, String DocID) {
		// Looks for an existing row with this DocID and RefererID. If there is none, every row of
		// the document is updated and a new row is inserted; otherwise only the update runs. Both
		// paths close the cursor at the end.
		Cursor c = DatabaseManager.openCursor(mContext, QueryData.searchChatDocID(DocID, RefererID));
		String RefererName = ReferFellow.name_Position_Chat(mContext, RefererID);

		// A null cursor also takes the else branch, so it updates and never inserts.
		if (c != null && c.getCount() == 0) {
			try {

				// unreadCount is passed as false, so this method never writes a count column.
				ContentValues values = messageClientApprovalUpdateValue(DateTime, Content, false);

				String whereClause = "doc_id=" + quote(DocID);

				DatabaseManager.update(mContext, "chat", whereClause, values);


				ContentValues valuess = messageClientApprovalValue(MessageID, RefererID, RefererName, Content, DateTime, RoomID, DocID);
				System.out.println("values7= " + values);
				DatabaseManager.insert(mContext, "chat", valuess);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {

			try {

				ContentValues values = messageClientApprovalUpdateValue(DateTime, Content, false);

				String whereClause = "doc_id=" + quote(DocID);

				DatabaseManager.update(mContext, "chat", whereClause, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DatabaseManager.closeCursor(c);
	}

	/**
	 * Same fields as messageOtherDocumentValue, but it never sets count.
	 */
	private static ContentValues messageClientApprovalValue(String MessageID,
			String RefererID, String RefererName, String Content, String DateTime, String RoomID, String DocID) {
		ContentValues values = new ContentValues();
		values.put("_id", MessageID);
		values.put("person_id", RefererID);
		values.put("person_name", RefererName);
		values.put("message", Content);
		values.put("direction", Integer.valueOf(0));

		values.put("message_type", "30");
		values.put("status",	Integer.valueOf(-1));
		values.put("v_type", Integer.valueOf(12));

		values.put("room_id", RoomID);
		values.put("time", DateTime);
		values.put("doc_id", DocID);
		return values;
	}

	private static ContentValues  messageClientApprovalUpdateValue(String DateTime, String Content, boolean unreadCount) {
		ContentValues values = new ContentValues();

		values.put("message", Content);
		values.put("time", DateTime);
		if(unreadCount){
			values.put("count", Integer.valueOf(1));
		}

		return values;
	}
	
	/*******************방정보 테이블 업데이트**********************/
	/**
	 * 방정보 테이블에 roomid가 있는지
	 * 없으면 인서트, 있으면 업데이트
	 * @param mContext
	 * @param RoomID
	 * @param RefererID
	 * @param DateTime
	 */
	public static void roomInfoProcess(Context mContext, String RoomID, String RefererID, String DateTime) {

		String RefererName = ReferFellow.name_Position_Chat(mContext, RefererID);
		// A null cursor falls into the update branch, the same as an existing room.
		Cursor roomCursor = DatabaseManager.openCursor(mContext, QueryData.searchRoom(RoomID));
		if (roomCursor != null && roomCursor.getCount() == 0) {
			try {

				ContentValues roomValue = roomInsertValue(RoomID, RefererID, RefererName, DateTime);
				DatabaseManager.insert(mContext, "room", roomValue);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}else {

			try {

				ContentValues roomValue = roomUodateValue(RefererName, DateTime);

				String whereClause = "_id=" + quote(RoomID);
				// If the room row does not exist, this update matches nothing and no room is
				// created.
				DatabaseManager.update(mContext, "room", whereClause, roomValue);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		// The cursor is closed after either branch, including when an insert or update failed and
		// was caught.
		DatabaseManager.closeCursor(roomCursor);
	}

	private static ContentValues roomInsertValue(String RoomID, String RefererID, String RefererName, String ServerDateTime) {
		ContentValues values = new ContentValues();
		values.put("_id", RoomID);
		values.put("uu_id", RefererID);
		values.put("uu_name", RefererName);
		values.put("r_time", ServerDateTime);
		// room_type is stored as the String "1", and this insert path is the only place it is set.
		values.put("room_type", String.valueOf(1));

		return values;
	}

	/**
	 * Only the name and time change on an update; uu_id and room_type keep the values from the
	 * first insert.
	 */
	private static ContentValues  roomUodateValue(String RefererName, String ServerDateTime) {
		ContentValues values = new ContentValues();

		values.put("uu_name", RefererName);
		values.put("r_time", ServerDateTime);

		return values;
	}

	// Wraps a value as an SQL string literal, doubling embedded single quotes.
	private static String quote(String value) {
		// String.valueOf turns a null argument into the word null, so a null ID becomes the string
		// literal 'null' rather than SQL NULL.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
