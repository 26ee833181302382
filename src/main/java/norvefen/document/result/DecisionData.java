/*
 * Holds the outcome of an approve or reject action on a document (its ID, a two-digit state code
 * and a display message) and builds status texts for the approval chain. A state code pairs a step
 * digit with an outcome digit such as 1 for final approval or 3 for rejection. setResponseMessage
 * reads that code from server JSON, while setMessage reads the stored document row, uses setLimit
 * to count its approvers and works out the code and message an action will produce. setAproveMent
 * separately summarizes who has agreed, not agreed or not yet checked.
 */
package norvefen.document.result;

import android.content.Context;
import android.database.Cursor;

import norvefen.common.ReferFellow;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.ControlDocument;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecisionData {
	
	String state;
	String docID;
	String message;
	
	
	public String getDocID() {
		return docID;
	}


	public void setDocID(String docID) {
		this.docID = docID;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public String getState() {
		return state;
	}


	public void setState(String status) {
		this.state = status;
	}
	

	/**
	 * Needs status to be at least two digits: the first is the step reached and the rest the
	 * outcome, so "23" gives step 2 and outcome 3. A shorter or non-numeric status throws before
	 * the "10" check, and step/outcome pairs not handled below return the empty string.
	 */
	public static String setResponseMessage(Context ctx, JSONObject json) throws Exception{
		String result ="";
		
		String doc_state = json.optString("status");
		int decision_count =Integer.parseInt(doc_state.substring(0, 1));//결재 과정(결재 및 반려 1~3)
		int status = Integer.parseInt(doc_state.substring(1));//문서 결과(중간 승인 0, 최종 승인 1, 반려 3)
		int decision_limit = ControlDocument.responselimit(json); 
		// "10" is matched before the approver limit is consulted, so a new submission always names
		// the sender from fromID.
		if(doc_state.equals("10")){
			String doc_fromID =  json.optString("fromID", "");
			result = ReferFellow.name_Position_Chat(ctx, doc_fromID)+ "님 상신";
		}else{
			switch (decision_limit) {
			case 1:
				String doc_toID =  json.optString("toID", "");
				switch (status) {
				case 1:
					result = ReferFellow.name_Position_Chat(ctx, doc_toID)+ "님 최종 승인";
					break;
				case 3:
					result = ReferFellow.name_Position_Chat(ctx, doc_toID)+ "님 반려";
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (decision_count) {
				case 1:
					doc_toID =  json.optString("toID", "");
					switch (status) {
					case 3:
						result = ReferFellow.name_Position_Chat(ctx, doc_toID)+ "님 반려";
						break;
					default:
						break;
					}
					break;
				case 2:
					doc_toID =  json.optString("toID", "");
					String doc_toID2 =  json.optString("toID2", "");
					// With two approvers, outcome 0 at step 2 is credited to toID (first
					// approval), while final approval or rejection at step 2 is credited to toID2.
					switch (status) {
					case 0:
						result = ReferFellow.name_Position_Chat(ctx, doc_toID)+ "님 1차 승인";
						break;
					case 1:
						result = ReferFellow.name_Position_Chat(ctx, doc_toID2)+ "님 최종 승인";
						break;
					case 3:
						result = ReferFellow.name_Position_Chat(ctx, doc_toID2)+ "님 반려";
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (decision_count) {
				case 1:
					doc_toID =  json.optString("toID", "");
					switch (status) {
					case 3:
						result = ReferFellow.name_Position_Chat(ctx, doc_toID)+ "님 반려";
						break;
					default:
						break;
					}
					break;
				case 2:
					doc_toID =  json.optString("toID", "");
					String doc_toID2 =  json.optString("toID2", "");
					switch (status) {
					case 0:
						result = ReferFellow.name_Position_Chat(ctx, doc_toID)+ "님 1차 승인";
						break;
					case 3:
						result = ReferFellow.name_Position_Chat(ctx, doc_toID2)+ "님 반려";
						break;
					default:
						break;
					}
					break;
				case 3:
					// At step 3 the second approval is credited to toID2, held in doc_toID, and
					// final approval or rejection to toID3; for example "31" with three approvers
					// names toID3.
					doc_toID =  json.optString("toID2", "");
					String doc_toID3 =  json.optString("toID3", "");
					switch (status) {
					case 0:
						result = ReferFellow.name_Position_Chat(ctx, doc_toID)+ "님 2차 승인";
						break;
					case 1:
						result = ReferFellow.name_Position_Chat(ctx, doc_toID3)+ "님 최종 승인";
						break;
					case 3:
						result = ReferFellow.name_Position_Chat(ctx, doc_toID3)+ "님 반려";
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		
		return result;
		
	}
	
	
	/**
	 * result 0 approves and 1 rejects, and the returned state is the code the document moves to.
	 * Returns null when no row matches docID; otherwise the row's _id is always set, and for a
	 * result other than 0 or 1 the message and state stay empty.
	 */
	public static DecisionData setMessage(Context ctx, String docID, int result){
		String state ="";
		String message="";
		DecisionData Data=null;
		
		Cursor cursor = DatabaseManager.openCursor(ctx, QueryData.searchDocument(docID));
		if(cursor!=null && cursor.getCount()!=0){
			cursor.moveToFirst();
			
			 Data = new DecisionData();
			String doc_state = cursor.getString(cursor.getColumnIndex("state"));
			// Only the step digit of the stored state is used; for example stored "20" with three
			// approvers gives "30" and the second approver's second-approval message for result 0,
			// and "23" for result 1.
			int count =Integer.parseInt(doc_state.substring(0, 1));//결재 과정(결재 및 반려 1~3)
			int decision_limit = setLimit(cursor);
			switch (decision_limit) {
			case 1:
				String doc_name =  cursor.getString(cursor.getColumnIndex("first_name"));
				String doc_position =  cursor.getString(cursor.getColumnIndex("first_position"));
				switch (result) {
				case 0:
					message = doc_name+" "+doc_position+ "님 최종 승인";
					state = "11";
					break;
				case 1:
					message = doc_name+" "+doc_position+ "님 반려";
					// A rejection keeps the current step digit and ends in 3, so rejecting at step
					// 1 yields "13" whatever the approver count.
					state = "13";
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (count) {
				case 1:
					doc_name =  cursor.getString(cursor.getColumnIndex("first_name"));
					doc_position =  cursor.getString(cursor.getColumnIndex("first_position"));
					switch (result) {
					case 0:
						message = doc_name+" "+doc_position+ "님 1차 승인";
						state = "20";
						break;
					case 1:
						message = doc_name+" "+doc_position+ "님 반려";
						state = "13";
						break;
					default:
						break;
					}
					break;
				case 2:
					String doc_second_name =  cursor.getString(cursor.getColumnIndex("second_name"));
					String doc_second_position =  cursor.getString(cursor.getColumnIndex("second_position"));
					switch (result) {
					case 0:
						message = doc_second_name+" "+doc_second_position+ "님 최종 승인";
						state = "21";
						break;
					case 1:
						message = doc_second_name+" "+doc_second_position+ "님 반려";
						state = "23";
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (count) {
				case 1:
					doc_name =  cursor.getString(cursor.getColumnIndex("first_name"));
					doc_position =  cursor.getString(cursor.getColumnIndex("first_position"));
					switch (result) {
					case 0:
						message = doc_name+" "+doc_position+ "님 1차 승인";
						state = "20";
						break;
					case 1:
						message = doc_name+" "+doc_position+ "님 반려";
						state = "13";
						break;
					default:
						break;
					}
					break;
				case 2:
					String doc_second_name =  cursor.getString(cursor.getColumnIndex("second_name"));
					String doc_second_position =  cursor.getString(cursor.getColumnIndex("second_position"));
					switch (result) {
					case 0:
						message = doc_second_name+" "+doc_second_position+ "님 2차 승인";
						state = "30";
						break;
					case 1:
						message = doc_second_name+" "+doc_second_position+ "님 반려";
						state = "23";
						break;
					default:
						break;
					}
					break;
				case 3:
					String doc_third_name =  cursor.getString(cursor.getColumnIndex("third_name"));
					String doc_third_position =  cursor.getString(cursor.getColumnIndex("third_position"));
					switch (result) {
					case 0:
						message = doc_third_name+" "+doc_third_position+ "님 최종 승인";
						state = "31";
						break;
					case 1:
						message = doc_third_name+" "+doc_third_position+ "님 반려";
						state = "33";
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			
			Data.setDocID(cursor.getString(cursor.getColumnIndex("_id")));
			Data.setMessage(message);
			Data.setState(state);
			
		}
		// Closed after the row is read, whether or not a matching row was found.
		DatabaseManager.closeCursor(cursor);
		
		return Data;
	}

	/**
	 * Starts at 1 and raises the count when second_id or third_id is non-empty; third_id is
	 * checked last, so a row with only third_id filled still counts as 3.
	 */
	public static int setLimit(Cursor cursor){
		int decision_limit=1;
		String toID2 =  cursor.getString(cursor.getColumnIndex("second_id"));
		if(toID2!=null && !toID2.equals("")){
			decision_limit=2;
		}
		String toID3 =  cursor.getString(cursor.getColumnIndex("third_id"));
		if(toID3!=null && !toID3.equals("")){
			decision_limit=3;
		}
		return decision_limit;
	}
	
	/**
	 * Expects a JSON array of objects with an int state and a userName; states 0, 1 and 2 go to
	 * the unconfirmed, agreed and not-agreed lists and any other state is dropped. Bad JSON or a
	 * missing key throws JSONException.
	 */
	public static String setAproveMent(String json) throws JSONException{
		String result ="";
		JSONArray array = new JSONArray(json);
		ArrayList<String> m_ArrList = new ArrayList<String>();//미확인
		ArrayList<String> ok_ArrList = new ArrayList<String>();//승인
		ArrayList<String> no_ArrList = new ArrayList<String>();//미승인
		for(int i=0; i< array.length(); i++){
			switch (array.getJSONObject(i).getInt("state")) {
			case 0:
				m_ArrList.add(array.getJSONObject(i).getString("userName"));
				break;
			case 1:
				ok_ArrList.add(array.getJSONObject(i).getString("userName"));
				break;
			case 2:
				no_ArrList.add(array.getJSONObject(i).getString("userName"));
				break;
			default:
				break;
			}
		}
		
		
		result +="합의현황\n";
		// ArrayList.toString gives "[A, B]", and dropping the first and last characters leaves "A,
		// B". Lines always come agreed, then not agreed, then unconfirmed, whatever the array
		// order, and the unconfirmed line gets no trailing newline.
		if(ok_ArrList.size()>0){
			result += "합의 : "+ok_ArrList.toString().substring(1, ok_ArrList.toString().length()-1)+"\n";
		}
		if(no_ArrList.size()>0){
			result += "미합의 : "+no_ArrList.toString().substring(1, no_ArrList.toString().length()-1)+"\n";
		}
		if(m_ArrList.size()>0){
			result += "미확인 : "+m_ArrList.toString().substring(1, m_ArrList.toString().length()-1);
		}
		return result;
	}
	
}
