/*
 * Builds raw SQL SELECT strings for the tables created by DatabaseManager, in the form
 * DatabaseManager.openCursor takes. Values from callers go through quote, which escapes and
 * single-quotes them, while column names and fixed flag values are written as literals. Group
 * queries take an ORDER BY CASE from orderByGroup, which ranks groups by the session's stored
 * group sequence. getCount chooses a document filter from two menu codes. Flags such as state,
 * td_agree, count and d_check are stored as text and compared with string literals and LIKE
 * patterns.
 */
package norvefen.database;

import android.content.Context;
import android.database.DatabaseUtils;

import norvefen.data.SessionData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryData {
	
	/**
	 * First-level codes for getCount; MENU_DEPTH_TWO (3) switches to the second-level codes below,
	 * which reuse the values 0 to 5 in their own switch, so MENU_COMPLETE_REFER equals MENU_TEMP
	 * without conflict.
	 */
	public static final int MENU_ALL = 0;
	public static final int MENU_ING = 1;
	public static final int MENU_TODO = 2;
	public static final int MENU_TEMP = 4;
	public static final int MENU_COMPLETE_ALL = 0;
	public static final int MENU_COMPLETE_ACKNOWLEDGED = 1;
	public static final int MENU_COMPLETE_APPROVE = 2;
	public static final int MENU_COMPLETE_REJECT = 3;
	public static final int MENU_DEPTH_TWO = 3;
	public static final int MENU_COMPLETE_REFER = 4;
	public static final int MENU_COMPLETE_AGREEMENT = 5;
	
	public static String searchUser(String userID) {
		String sql = "SELECT * FROM member "
		           + "WHERE m_id=" + quote(userID);
		
		return sql;
	}
	
	public static String searchAllUser() {
		String sql = "SELECT * FROM member";
		
		return sql;
	}
	
	public static String searchUserRoom(String userID) {
		String sql = "SELECT * FROM room "
		           + "WHERE uu_id=" + quote(userID);
		
		return sql;
	}
	
	public static String searchUserByGroupCode(String groupCode) {
		String sql = "SELECT * FROM member "
		           + "WHERE code=" + quote(groupCode);
		
		return sql;
	}
	
	public static String searchGroupByGroupCode(String groupCode) {
		String sql = "SELECT * FROM c_group "
		           + "WHERE _id=" + quote(groupCode);
		
		return sql;
	}

	public static String searchGroupParentNameByGroupPCode(String p_Code) {
		String sql = "SELECT * FROM c_group "
		           + "WHERE p_code=" + quote(p_Code);
		
		return sql;
	}
	
	public static String searchGroupParentInfoByGroupId(String g_Id) {
		String sql = "SELECT * FROM c_group "
		           + "WHERE _id=" + quote(g_Id);
		
		return sql;
	}
	
	/**
	 * The cross join with member grouped by c_group.code gives one row per group code, but returns
	 * nothing when member is empty. Type 1 with an empty code makes the first CASE test compare
	 * member.code with ''.
	 */
	public static String searchGroupScope(Context context){
		SessionData session = new SessionData(context);
		String gID = "c_group"+"."+"_id";
		String gCode = "c_group"+"."+"code";
		String order = orderByGroup(session,"",gID+" ASC",1);
		String sql = "SELECT c_group.* FROM c_group, member GROUP BY "+ gCode +" "+ order;
		
		return sql;
	}
	
	/**
	 * Returns groups whose _id equals the code of some member other than the session's client and
	 * the listed users; a null list excludes only the client.
	 */
	public static String searchGroup(Context context,String groupCode, ArrayList<String>userIDArray){
		
		SessionData session = new SessionData(context);
		String gID = "c_group"+"."+"_id";
		String gCode = "c_group"+"."+"code";
		String mGroupCode = "member"+"."+"code";
		
		String where = "WHERE "+gID+" in (SELECT "+ mGroupCode +" FROM member WHERE ";
		
		where += "m_id != "+ quote(session.getClientID())+" ";
		if(userIDArray != null) {
			// For client 'a' and list ["b"] the subquery filter becomes "m_id != 'a' and m_id !=
			// 'b' ".
			for(int i=0; i<userIDArray.size(); i++){
				where += "and m_id != "+ quote(userIDArray.get(i)) +" ";
			}
		}
		where += ") ";
		
		String order = orderByGroup(session,groupCode,gID+" ASC",0); //정렬해주는 부분
		
		String sql = "SELECT c_group.* FROM c_group, member "+ where +"GROUP BY "+ gCode +" "+ order;
		
		return sql;
	}
	
	// OrderBy Case.
	private static String orderByGroup(SessionData session, String code, String attach, int type){
		
		String groupCode = "c_group"+"."+"code";
		
		String result = "ORDER BY CASE ";
		if(type == 0) {
			// Type 0 compares the code with c_group._id, while type 1 compares it with
			// member.code; the sequence entries below are always compared with c_group.code.
			result += "WHEN "+"c_group"+"._id"+"="+ quote(code) + " THEN 1 ";
		}else {
			result += "WHEN "+"member"+"."+"code"+"="+ quote(code) + " THEN 1 ";
		}
	
		try {
			JSONObject list = new JSONObject(session.getGroupSequence());
			// Keys are read as the strings "1" to "n", so the sequence JSON must hold consecutive
			// numeric keys starting at 1.
			for(int i=1; i<= list.length(); i++){
				String item = list.getString(String.valueOf(i));
				
				if(!item.equals(code)) {
					result += "WHEN "+ groupCode +"="+ quote(item) +" THEN "+ (i+1) +" ";
				}
			}
			result += "ELSE "+ (list.length()+2) +" END,"+ attach;
		} catch (JSONException e) {
			e.printStackTrace();
			result += "ELSE 2 END,"+ attach;
		}
		
		return result;
	}
	
	private static String quote(String value) {
		// String.valueOf turns null into the text "null", and sqlEscapeString doubles inner single
		// quotes and wraps the value, so O'Neil becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	public static String searchAllRoom() {
		String sql = "SELECT * FROM room ORDER BY r_time DESC";
		return sql;
	}
	
	public static String searchRoom(String roomID) {
		String sql = "SELECT * FROM room "
		           + "WHERE _id=" + quote(roomID);
		
		return sql;
	}
	
	public static String searchRoomIDMtoM(String personID) {
		String sql = "SELECT * FROM room "
		           + "WHERE uu_id=" +quote(personID)+ " AND room_type='1'";
		
		return sql;
	}
	
	
	/**
	 * count='1' is the test used for unread chat rows, here within one room.
	 */
	public static String searchUnCheckMsg(String roomID) {
		String sql = "SELECT * FROM chat "
	               + "WHERE room_id=" +quote(roomID)+ " AND count='1'";
		return sql;
	}
	
	public static String searchUnCheckNoti() {
		String sql = "SELECT * FROM chat "
				   + "WHERE count='1'";
		return sql;
	}
	
	public static String searchRoomMsg(String roomID) {
		String sql = "SELECT * FROM chat "
				   + "WHERE room_id=" +quote(roomID)+ " ORDER BY time DESC";
		return sql;
	}
	
	public static String searchRoomNew() {
		
		String sql = "SELECT * FROM chat WHERE count='1' ";
		
		return sql;
	}
	
	public static String searchDocumentNew() {
		
		String sql = "SELECT * FROM document WHERE d_check='1' ";
		
		return sql;
	}
	
	/**
	 * Skips rows with message_type '20' and lists status -1, then 0, then 1, then all others, each
	 * group in ascending time order.
	 */
	public static String searchChat(String targetID) {
		String sql = "SELECT * FROM chat "
				+ "WHERE person_id=" + quote(targetID) +" AND message_type!='20' "
						+ "ORDER BY CASE "
							   + "WHEN status='-1' THEN 1 "
							   + "WHEN status='0' THEN 2 "
							   + "WHEN status='1' THEN 3 "
							   + "ELSE 4 "
							   + "END, time ASC ";
		
		return sql;
	}
	
	public static String searchChatDocID(String docID, String peerID) {
		String sql = "SELECT * FROM chat "
				+ "WHERE doc_id=" + quote(docID) +" AND person_id=" + quote(peerID);
		
		return sql;
	}
	
	public static String searchDocument(String documentID ) {
		String sql = "SELECT * FROM document"
				+ " WHERE _id=" + quote(documentID);
		
		return sql;
	}
	
	public static String searchAbsentDocument(String documentID ) {
		String sql = "SELECT * FROM document_absent"
				+ " WHERE _id=" + quote(documentID);
		
		return sql;
	}
	
	public static String searchConsultDocument(String documentID ) {
		String sql = "SELECT * FROM document_consult"
				+ " WHERE _id=" + quote(documentID);
		
		return sql;
	}
	
	public static String searchExpenseDocument(String documentID ) {
		String sql = "SELECT * FROM document_expense"
				+ " WHERE _id=" + quote(documentID);
		
		return sql;
	}
	
	public static String searchDocHistory(String docID ,String personID) {
		String sql = "SELECT * FROM document_history"
				+ " WHERE _id=" + quote(docID) +" AND p_id=" + quote(personID);
		
		return sql;
	}
	
	public static String searchHistory(String documentID ) {
		String sql = "SELECT * FROM document_history"
				+ " WHERE _id=" + quote(documentID) +" ORDER BY arr_time ASC";
		
		return sql;
	}
	
	/**
	 * Returns a full SELECT over document rather than a count; an unknown dpOne or dpTwo leaves
	 * the filter empty, so every document is selected.
	 */
	public static String getCount(String clientID,int dpOne, int dpTwo) {
		String sql;
		
		String where = "";
		
		switch (dpOne) {
		case MENU_ALL:
			where = "WHERE state NOT LIKE '-1' ";
			break;
		// '%0' matches any state text ending in 0, such as 10 or 20.
		case MENU_ING:
			where = "WHERE state LIKE '%0' AND td_confirm != '1' AND td_agree LIKE '0' ";
			break;
		case MENU_TODO:
			where = "WHERE state NOT LIKE '-1' AND (td_confirm LIKE '1' OR td_agree LIKE '10') ";
			break;
		case MENU_TEMP:
			where = "WHERE state LIKE '-1' ";
			break;
		case MENU_DEPTH_TWO:
			switch (dpTwo) {
			case MENU_COMPLETE_ALL:
				// 결재한 결재처리 트리 결재한 합의처리 트리 합의요청받은 결재
				where = "WHERE ((state NOT LIKE '-1'  AND state LIKE '%1' OR state LIKE '%3')" +
						" AND td_agree LIKE '0') OR (td_agree LIKE '11' OR td_agree LIKE '12') ";
				break;
				
			case MENU_COMPLETE_ACKNOWLEDGED:
				where = "WHERE state NOT LIKE '-1'  AND state LIKE '%1' AND writer_id LIKE "+ quote(clientID);
				break;
				
			case MENU_COMPLETE_APPROVE:
				// 결재할 결재
				where = "WHERE state LIKE '%1' AND (first_id LIKE "+quote(clientID) +"  OR second_id LIKE "+quote(clientID) +"  OR third_id LIKE "+quote(clientID) +") ";
				break;
				
			case MENU_COMPLETE_REJECT:
				where = "WHERE state LIKE '%3' AND td_agree LIKE '0' ";
				break;
				
			case MENU_COMPLETE_REFER:
				where = "WHERE refer_id LIKE "+ quote("%\""+clientID+"\"%") +" ";
				
				break;
			case MENU_COMPLETE_AGREEMENT:
				// 합의할 합의요청
				where = "WHERE td_agree LIKE '11' OR td_agree LIKE '12' ";
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		
		sql = "SELECT * FROM document "+ where +"ORDER BY d_time DESC";
		
		return sql;
	}
	
	/**
	 * Matches id in a comma-separated list: first ("id,"), last (",id"), middle (",id,") or the
	 * whole value.
	 */
	public static String StringArrayRefer(String c, String id) {		
		// The commas keep a longer ID from matching a shorter one: id 12 checked against "112,5"
		// fails all four patterns.
		String where = "("+ c +" LIKE "+ quote(id +",%") +" OR "+c+" LIKE "+ quote("%,"+ id) +" OR "+c+" LIKE "+ quote("%,"+ id +",%") +" OR "+c+" LIKE "+ quote(id) +") ";
		return where;
	}
	
	public static String StringArrayAgree(String c, String id) {		
		// The double quotes keep partial IDs apart: id 7 matches a value holding "7" but not one
		// holding only "17".
		String where = "("+ c +" LIKE "+ quote("%\""+ id +"\"%") +") ";
		return where;
	}
	
	/**
	 * Selects non-temporary documents (state other than -1) that link the two users as writer and
	 * approver, as two approvers, or through the refer or agreement ID lists. Some pairings also
	 * require a state value or prefix, newest d_time first.
	 */
	public static String selectMenuDocumentList(String myID, String targetID) {
		String sql;
		
		String sqlWhere = "";
		
		String me = quote(myID);
		String target = quote(targetID);
		
		sqlWhere = "SELECT * FROM document WHERE state!='-1'" +
				" AND ((writer_id="+me+" AND first_id="+target+") " +
				"OR (writer_id="+me+" AND second_id="+target+") " +
				"OR (writer_id="+me+" AND third_id="+target+") " +
				"OR (writer_id="+target+" AND first_id="+me+") " +
				"OR (writer_id="+target+" AND second_id="+me+") " +
				"OR (writer_id="+target+" AND third_id="+me+") " +
				"OR (first_id="+me+" AND second_id="+target+" AND state!='10') " +
				"OR (first_id="+me+" AND third_id="+target+" AND (state NOT LIKE '1%' "+"AND state!='20')) " +
				"OR (second_id="+me+" AND first_id="+target+") " +
				"OR (second_id="+me+" AND third_id="+target+" AND (state!='20')) " +
				"OR (third_id="+me+" AND first_id="+target+") " +
				"OR (third_id="+me+" AND second_id="+target+") " +
				"OR (writer_id="+me+" AND "+ StringArrayAgree("refer_id", targetID) +") " +
				"OR (writer_id="+target+" AND "+StringArrayAgree("refer_id", myID)+" AND state LIKE '%1' ) " +
				"OR (writer_id="+me+" AND "+StringArrayAgree("agreement_id", targetID)+") " +
				"OR (first_id="+me+" AND "+StringArrayAgree("agreement_id", targetID)+") " +
				"OR (second_id="+me+" AND "+StringArrayAgree("agreement_id", targetID)+") " +
				"OR (third_id="+me+" AND "+StringArrayAgree("agreement_id", targetID)+") " +
				"OR (writer_id="+target+" AND "+StringArrayAgree("agreement_id", myID)+") " +
				"OR (first_id="+target+" AND "+StringArrayAgree("agreement_id", myID)+") " +
				"OR (second_id="+target+" AND "+StringArrayAgree("refer_id", myID)+
						" AND (state LIKE '2%' OR state LIKE '3%')) " +
				"OR (third_id="+target+" AND "+StringArrayAgree("refer_id", myID)+
						" AND state LIKE '3%')) " +
				"ORDER BY d_time DESC";
		sql = sqlWhere;		
		return sql;
	}
}
