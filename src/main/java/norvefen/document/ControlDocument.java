/*
 * Turns server JSON for approval documents into ContentValues and writes them to local tables
 * through DatabaseManager. Each document gets a common "document" row and one row in a table
 * picked by docType: absence, consult or expense. The insert and sync paths write both rows. The
 * update, decision and agreement paths rewrite columns of the common row, found by an _id
 * where-clause with single quotes doubled. multiHistoryProcess reads the step and result from the
 * two-digit status and adds a document_history row for each participant with no history row yet;
 * other helpers build JSON array text for sending.
 */
package norvefen.document;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import norvefen.chat.ChatControl;
import norvefen.common.ReferFellow;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.result.DecisionData;
import norvefen.document.write.DocumentData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

/**
 * Has no fields, only static methods, so each result comes from the arguments, the session and the
 * database.
 */
public class ControlDocument {
	//absent
	public static ContentValues documentAbsentValue(String Id, String type, long start_time, int start_flag, long end_time, int end_flag, String content, String day) throws JSONException
	{
		ContentValues values = new ContentValues();
		values.put("_id", Id);
		values.put("type",  type);
		values.put("start_time", start_time);
		values.put("start_flag",  start_flag);
		
		values.put("end_time", end_time);
		values.put("end_flag", end_flag);
		values.put("content", content);
		values.put("day", day);

		return values;
	}
	
	//consult
	public static ContentValues documentConsultValue(String Id, String content) throws JSONException
	{
		ContentValues values = new ContentValues();
		values.put("_id", Id);
		values.put("content",  content);
		
		return values;
	}
	
	//expense
	public static ContentValues documentExpenseValue(String Id, String type, String content, JSONObject json) throws JSONException
	{
		ContentValues values = new ContentValues();
		values.put("_id", Id);
		values.put("type",  type);
		// Both calls in this class pass null here, so they store the statements unchanged.
		if(json != null){
			// Each server name is split on "_" and its second piece is compared with a row's
			// imageName; e.g. "abc_receipt.jpg" matches a row with "receipt.jpg", and that row
			// then holds "abc_receipt.jpg".
			if(!json.optString("expenseImageNames", "").equals("")){
				JSONArray array = new JSONArray(json.getString("expenseImageNames"));
				JSONArray contentArray = new JSONArray(content);
				String[] imageName;
				for(int i=0; i<array.length(); i++)
				{
					// server names look like "<prefix>_<original name>"
					imageName = array.get(i).toString().split("_");
					
					for(int j=0; j<contentArray.length(); j++)
					{
						if(imageName[1].equals(contentArray.getJSONObject(j).optString("imageName","")))
						{
							contentArray.getJSONObject(j).put("imageName", array.get(i).toString());
						}
					}
				}
				
				// The rewritten rows are serialized again so the column stays JSON array text.
				values.put("content",  contentArray.toString());
			}else{
				values.put("content",  content);
			}
		}else{
			values.put("content",  content);
		}
		
			
		return values;
	}
	
	/**
	 * response inserting process of document
	 */
	public static void responseDocumentInsert(Context context, JSONObject json) throws Exception
	{
		// The message wraps the document as a JSON string under "content"; time falls back to
		// empty when absent.
		String time = json.optString("time","");
		String content = json.optString("content");
		
		// isInsert true makes the common row carry d_check "1".
		ContentValues value = responseDocumentCommonValue(context, content, time, true);
		DatabaseManager.insert(context, "document", value);
		
		value = null;
		JSONObject contentJson;
		String table = "";
		contentJson = new JSONObject(content);
		
		String id = contentJson.optString("docID");
		
		// docType returns 0 for an unknown or unreadable type, so such content takes the absence
		// branch, where Long.parseLong of an empty startTime throws NumberFormatException before
		// the second insert.
		switch(docType(content))
		{
			//absent
			case 0 :
				table = "document_absent";
				// startApm and endApm are parsed to ints and stored as start_flag and end_flag.
				value = documentAbsentValue(id, contentJson.optString("absenceType"), Long.parseLong(contentJson.optString("startTime")), Integer.parseInt(contentJson.optString("startApm")), Long.parseLong(contentJson.optString("endTime")), Integer.parseInt(contentJson.optString("endApm")), contentJson.optString("content"),contentJson.optString("day"));
			break;
			//consult
			case 1: 
				table = "document_consult";
				value = documentConsultValue(id, contentJson.optString("content"));
			break;
			//expense
			case 2:
				table = "document_expense";
				value = documentExpenseValue(id, contentJson.optString("expenseType"), contentJson.optString("statements"), null);
			break;
		}
		
		// The type row is inserted after the common row, so the common row is already written if
		// this insert throws.
		DatabaseManager.insert(context, table, value);
		
	}

	/**
	 * response document update
	 */
	public static void responseUpdate(Context context, JSONObject json) throws Exception
	{
		// Touches only the common "document" row; the type-specific table keeps its stored values.
		String time = json.optString("time","");
		String content = json.optString("content");
		JSONObject contentJson = new JSONObject(content);
		String id = contentJson.optString("docID");
		// Doubling each single quote keeps an ID that holds a quote inside the SQL string literal.
		String whereClause = "_id='" + String.valueOf(id).replace("'", "''") + "'";
		DatabaseManager.update(context, "document", whereClause, responseDocumentUpdateValue(context, content, time));
		
	}
	
	/**
	 * return document common content value
	 */
	public static ContentValues responseDocumentCommonValue(Context context, String content, String time, boolean isInsert) throws JSONException
	{
		// Copies writer, approver slots, status and lists from the document JSON; an approver slot
		// with no ID still gets columns, all set to empty strings.
		JSONObject json = new JSONObject(content);
		SessionData session = new SessionData(context);
		ContentValues values = new ContentValues();
		values.put("_id",  json.optString("docID"));
		values.put("title", json.optString("title"));
		values.put("writer_id", json.optString("fromID"));
		values.put("writer_name", json.optString("fromName"));
		values.put("writer_position", json.optString("fromPosition"));
		values.put("writer_group_name", json.optString("fromDepartment"));
		values.put("write_time",json.optString("regTime","") );
		
		String oneID;
		oneID = json.optString("toID","");
		values.put("first_id", oneID);
		values.put("first_name", json.optString("toName",""));
		values.put("first_position", json.optString("toPosition",""));
		values.put("first_group_name", json.optString("toDepartment",""));
		values.put("first_time", json.optString("checkTime1",""));
		
		String towID;
		towID = json.optString("toID2","");
		values.put("second_id",towID);
		values.put("second_name",json.optString("toName2",""));
		values.put("second_position",json.optString("toPosition2",""));
		values.put("second_group_name",json.optString("toDepartment2",""));
		values.put("second_time",json.optString("checkTime2",""));
		
		String threeID;
		threeID = json.optString("toID3","");
		values.put("third_id",threeID);
		values.put("third_name",json.optString("toName3",""));
		values.put("third_position",json.optString("toPosition3",""));
		values.put("third_group_name",json.optString("toDepartment3",""));
		values.put("third_time",json.optString("checkTime3",""));
		
		// A missing isAgreement stores 0; any other value is stored as the raw string.
		if(json.optString("isAgreement","").equals("")){
			values.put("td_agree", 0);
		}else{
			values.put("td_agree", json.optString("isAgreement",""));
		}
		// td_confirm is 1 only when currentID equals this session's client ID; an empty or
		// different currentID gives 2.
		if (json.optString("currentID","").equals(""))
			values.put("td_confirm", 2);
		else if (json.optString("currentID","").equals(session.getClientID()))
		{
			values.put("td_confirm", 1);
		}
		else
			values.put("td_confirm", 2);
		
		// Both branches store the status string, so "-1" is stored as "-1" like any other status.
		if(json.optString("status").equals("-1")){
			values.put("state", String.valueOf("-1"));
		}else{
			values.put("state", json.optString("status"));
		}
		
		values.put("refer_id", json.optString("references",""));
		values.put("agreement_id", json.optString("agreements",""));
		values.put("file_names", json.optString("attachNames",""));
		values.put("d_time", time);
		// Only the insert path sets d_check; syncOne passes false, so a synced update leaves the
		// stored d_check alone.
		if(isInsert)
			values.put("d_check","1");
		// doc_type holds the 0, 1 or 2 code from docType.
		values.put("doc_type", docType(content));
		Log.e("result","values = " +values.toString());
		return values;
	}
	
	/**
	 * response update value
	 */
	public static ContentValues responseDocumentUpdateValue(Context context, String content, String time) throws JSONException
	{
		// Builds a partial row: a check time is written only for slots whose approver ID is
		// present, so empty slots keep their stored time.
		JSONObject json = new JSONObject(content);
		SessionData session = new SessionData(context);
		ContentValues values = new ContentValues();
		if(!json.optString("toID","").equals(""))
			values.put("first_time", json.optString("checkTime1",""));
		if(!json.optString("toID2","").equals(""))
			values.put("second_time", json.optString("checkTime2",""));
		if(!json.optString("toID3","").equals(""))
			values.put("third_time", json.optString("checkTime3",""));
		
		values.put("state", json.optString("status"));
		values.put("agreement_id", json.optString("agreements",""));
		values.put("d_time", time);
		// Unlike the common value, an update always sets d_check to "1".
		values.put("d_check", "1");
		if(json.optString("isAgreement","").equals("")){
			values.put("td_agree", 0);
		}else{
			values.put("td_agree", json.optString("isAgreement",""));
		}
		if (json.optString("currentID","").equals(""))
			values.put("td_confirm", 2);
		else if (json.optString("currentID","").equals(session.getClientID()))
		{
			values.put("td_confirm", 1);
		}
		else
			values.put("td_confirm", 2);
		return values;
	}

	/**
	 * decision
	 */
	public static void decisionUpdateProcess(Context context, String id, String status, String time) throws Exception
	{
		// Applies a local decision to the common row only.
		String whereClause = "_id='" + String.valueOf(id).replace("'", "''") + "'";
		DatabaseManager.update(context, "document", whereClause, decisionUpdateValue(status, time));
	}
	
	/**
	 * return decision update value
	 */
	private static ContentValues decisionUpdateValue(String status, String time)
	{
		ContentValues values = new ContentValues();
		
		// "11", "13" and "20" fill first_time, "21", "23" and "30" fill second_time, "31" and "33"
		// fill third_time; e.g. "30" writes second_time, and a status such as "10" writes no check
		// time.
		if(status.equals("11")|| status.equals("13") || status.equals("20"))
		{
			values.put("first_time", time);
		}
		else if(status.equals("21")|| status.equals("23") || status.equals("30"))
		{
			values.put("second_time", time);
		}
		else if(status.equals("31")|| status.equals("33"))
		{
			values.put("third_time", time);
		}
		values.put("state", status);
		values.put("d_time", time);
		// After a decision, td_confirm goes back to 2.
		values.put("td_confirm", 2);
		
		return values;
	}
	
	/**
	 * agreement update process
	 */
	public static void agreeUpdateProcess(Context context, String docID, String clientID, int type) throws Exception
	{
		// Reads the stored agreement_id JSON and writes back its updated copy; with no matching
		// row nothing is updated, but the cursor is still handed to closeCursor.
		Cursor cursor = DatabaseManager.openCursor(context, QueryData.searchDocument(docID));
		if(cursor != null && cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			String whereClause = "_id='" + String.valueOf(docID).replace("'", "''") + "'";
			DatabaseManager.update(context, "document", whereClause, agreeUpdateValue(context, cursor.getString(cursor.getColumnIndex("agreement_id")), clientID, type));
		}
		DatabaseManager.closeCursor(cursor);
	}
	
	/**
	 * agreement update value setting
	 */
	private static ContentValues agreeUpdateValue(Context context, String agreements, String clientID, int type) throws JSONException
	{
		ContentValues values = new ContentValues();
		int state;
		// agreements must be JSON array text, or this throws JSONException; each entry needs a
		// "userID", or getString throws.
		JSONArray array =  new JSONArray(agreements);
		SessionData session = new SessionData(context);
		// td_agree is set inside the loop, so with an empty array such as "[]" only agreement_id
		// is written, even for this session's own user.
		for(int i=0; i<array.length(); i++)
		{
			//isAgree state
			if(session.getClientID().equals(clientID))
			{
				if(type==2)
					values.put("td_agree", 11);
				else
					values.put("td_agree", 12);
			}
			//agree list state
			if(array.getJSONObject(i).getString("userID").equals(clientID))
			{
				if(type==2)
					state = 1;
				else
					state = 2;
				// Every entry whose userID equals clientID gets the new state, so duplicate
				// entries all change.
				array.getJSONObject(i).put("state", state);
			}
		}
		
		values.put("agreement_id", array.toString());
		
		return values;
	}
	
	/**
	 * return document type
	 */
	public static int docType(String res)
	{
		JSONObject json = null;
		String content = "";
		try {
			json = new JSONObject(res);
			content = json.optString("docType","");
			if(content.equals("absence"))
				return 0;
			else if(content.equals("consult"))
				return 1;
			else if(content.equals("expense"))
				return 2;
			
		} catch (JSONException e) {
			// A parse error is only printed and the method goes on to return 0.
			e.printStackTrace();
		}
		
		return 0;
		 
	}
	
	/**
	 * set sendData list string of person
	 */
	public static String setJsonListPerson(Context context, String strings, String type )
	{
		// An empty string splits to one empty element, so it still gives one entry with an empty
		// userID.
		String[] arrays = strings.split(",");
		ArrayList<String> list = new ArrayList<String>();
		
		for(int i=0; i<arrays.length; i++)
		{
			Map<String, Object> jsonObject = new HashMap<String, Object>();
			ReferFellow.ReferData name = ReferFellow.documentRefer(context, arrays[i]);
			jsonObject.put("userID", arrays[i]);
			jsonObject.put("userName", name.getUserName());
			jsonObject.put("position", name.getUserPosition());
			jsonObject.put("departmentName", name.getGroupName());
			// Only a type equal to "agreemet" adds state 0 to each entry.
			if(type.equals("agreemet"))
				jsonObject.put("state", 0);
				
			list.add(JSONValue.toJSONString(jsonObject));
		}
		
		// ArrayList.toString joins the JSON strings with ", " inside brackets, which gives JSON
		// array text such as "[{...}, {...}]".
		return list.toString();
		
	}
	
	/**
	 * Zips the comma-separated costs, dates and reasons into one JSON object per cost, numbered
	 * from 0; e.g. costs "100,250" with dates "1,2" gives two rows, number 0 and 1.
	 */
	public static String setExpenseContenst(DocumentData.DocTypeExpense expense)
	{
		String[] costArray = expense.getCosts().split(",");
		String[] timeArray = expense.getDates().split(",");
		String[] reasonArray = expense.getReasons().split(",");
		// -1 keeps the empty names of rows without an image, so the names stay one per row.
		String[] imageNameArray = arrayfileTypeToString(expense.getFileNames()).split(",", -1);
		ArrayList<String> list = new ArrayList<String>();
		String listContent = "";
		
		// The cost list sets the row count, so each other list needs at least as many entries, or
		// the index throws ArrayIndexOutOfBoundsException.
		for(int i=0; i<costArray.length; i++)
		{
			Map<String, Object> jsonObject = new HashMap<String, Object>();
			jsonObject.put("number", i);
			jsonObject.put("time", Long.parseLong(timeArray[i]));
			jsonObject.put("cost", Integer.parseInt(costArray[i]));
			jsonObject.put("reason", reasonArray[i]);
			if(!imageNameArray[i].equals(""))
			{
				// Only the last path segment is kept, e.g. "/a/b/r.jpg" gives "r.jpg", which
				// documentExpenseValue later matches against the server names.
				jsonObject.put("imageName", new File(imageNameArray[i]).getName());
			}
			
			list.add(JSONValue.toJSONString(jsonObject));
		}
		listContent = list.toString();
		Log.e("tset", "expense = "+listContent);
		return listContent;
	}
	
	/**
	 * Joins the file names with commas and no trailing comma, e.g. "a.jpg" and "b.jpg" give
	 * "a.jpg,b.jpg"; an empty list gives "" and a null list gives null.
	 */
	public static String arrayfileTypeToString(ArrayList<DocumentData.fileType> fileName)
	{
		String string = "";
		
		if(fileName == null)
			string = null;
		else
		{
			for(int i=0; i<fileName.size(); i++)
			{
				if(fileName.size() == i+1)
				{
					string = string + fileName.get(i).getFileName();
				}
				else
				{
					string = string + fileName.get(i).getFileName() + ",";
				}
			}
		}
		
		
		return string;
	}
	
	/**
	 * Adds history rows for everyone the status shows as having acted, checking each person first
	 * so a repeated sync adds no duplicate rows.
	 */
	public static void multiHistoryProcess(Context context, String docID, JSONObject json) throws Exception
	{
		// status is "<step><result>", e.g. "21"
		String state = json.optString("status");
		// A status shorter than two characters throws here; syncOne skips "-1" before calling.
		int step = Integer.parseInt(state.substring(0, 1));
		int last = Integer.parseInt(state.substring(1));
		// limit is the number of approver slots in use, and each case below fills in only the rows
		// that limit allows.
		int limit = responselimit(json);
		Cursor cursor;
		Cursor cursor2;
		Cursor cursor3;
		String id;
		String id2;
		String id3;
		String time;
		String time2;
		String time3;
		
		//writer
		id = json.optString("fromID");
		time = json.optString("regTime","");
		cursor = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id));
		// A null cursor means no insert; the writer row has type 0 and approver rows have type 2.
		if(cursor != null && cursor.getCount() == 0)
			historyInsertProcess(context, docID, id, time, 0, ReferFellow.name_Position_Chat(context, id)+"님 상신");
		DatabaseManager.closeCursor(cursor);
		
		// With one approver, only results 1 and 3 add that approver's row, and result 0 adds
		// nothing.
		switch(limit)
		{
			case 1:
				id = json.optString("toID","");
				time = json.optString("checkTime1","");
				cursor = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id));
				switch(last)
				{
					case 1:
						if(cursor != null && cursor.getCount() == 0)
							historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 최종 승인");
						DatabaseManager.closeCursor(cursor);
					break;
					case 3:
						if(cursor != null && cursor.getCount() == 0)
							historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 반려");
						DatabaseManager.closeCursor(cursor);
					break;
				}
			break;
			case 2:
				// With two approvers, step 1 records approver one only on result 3, while step 2
				// records approver one and, on result 1 or 3, approver two.
				switch(step)
				{
					case 1:
						id = json.optString("toID","");
						time = json.optString("checkTime1","");
						cursor = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id));
						switch(last)
						{
							case 3:
								if(cursor != null && cursor.getCount() == 0)
									historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 반려");
								DatabaseManager.closeCursor(cursor);
							break;
						}
					break;
					case 2:
						id = json.optString("toID","");
						id2 = json.optString("toID2","");
						time = json.optString("checkTime1","");
						time2 = json.optString("checkTime2","");
						
						cursor = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id));
						cursor2 = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id2));
						
						switch(last)
						{
							case 0:
								if(cursor != null && cursor.getCount() == 0)
									historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 1차 승인");
								DatabaseManager.closeCursor(cursor);
							break;
							case 1:
								if(cursor != null && cursor.getCount() == 0)
									historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 1차 승인");
								DatabaseManager.closeCursor(cursor);
								if(cursor2 != null && cursor2.getCount() == 0)
									historyInsertProcess(context, docID, id2, time2, 2, ReferFellow.name_Position_Chat(context, id2)+"님 최종 승인");
								DatabaseManager.closeCursor(cursor2);
							break;
							case 3:
								if(cursor != null && cursor.getCount() == 0)
									historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 1차 승인");
								DatabaseManager.closeCursor(cursor);
								if(cursor2 != null && cursor2.getCount() == 0)
									historyInsertProcess(context, docID, id2, time2, 2, ReferFellow.name_Position_Chat(context, id2)+"님 반려");
								DatabaseManager.closeCursor(cursor2);
							break;
						}
					break;
				}
			break;
			case 3:
				// With three approvers, e.g. status "31" adds rows for all three, with approver
				// three's row using the final-approval message.
				switch(step)
				{
					case 1:
						id = json.optString("toID","");
						time = json.optString("checkTime1","");
						cursor = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id));
						switch(last)
						{
							case 3:
								if(cursor != null && cursor.getCount() == 0)
									historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 반려");
								DatabaseManager.closeCursor(cursor);
							break;
						}
					break;
					case 2:
						id = json.optString("toID","");
						id2 = json.optString("toID2","");
						time = json.optString("checkTime1","");
						time2 = json.optString("checkTime2","");
						
						cursor = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id));
						cursor2 = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id2));
						
						switch(last)
						{
							case 0:
								if(cursor != null && cursor.getCount() == 0)
									historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 1차 승인");
								DatabaseManager.closeCursor(cursor);
							break;
							case 3:
								if(cursor != null && cursor.getCount() == 0)
									historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 1차 승인");
								DatabaseManager.closeCursor(cursor);
								if(cursor2 != null && cursor2.getCount() == 0)
									historyInsertProcess(context, docID, id2, time2, 2, ReferFellow.name_Position_Chat(context, id2)+"님 반려");
								DatabaseManager.closeCursor(cursor2);
							break;
						}
					break;
					case 3:
						id = json.optString("toID","");
						id2 = json.optString("toID2","");
						id3 = json.optString("toID3","");
						time = json.optString("checkTime1","");
						time2 = json.optString("checkTime2","");
						time3 = json.optString("checkTime3","");
						
						cursor = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id));
						cursor2 = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id2));
						cursor3 = DatabaseManager.openCursor(context, QueryData.searchDocHistory(docID, id3));
						
						switch(last)
						{
							// At step 3, result 0 records the first two approvers, since the third
							// has not acted yet.
							case 0:
								if(cursor != null && cursor.getCount() == 0)
									historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 1차 승인");
								DatabaseManager.closeCursor(cursor);
								if(cursor2 != null && cursor2.getCount() == 0)
									historyInsertProcess(context, docID, id2, time2, 2, ReferFellow.name_Position_Chat(context, id2)+"님 2차 승인");
								DatabaseManager.closeCursor(cursor2);
							break;
							case 1:
								if(cursor != null && cursor.getCount() == 0)
									historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 1차 승인");
								DatabaseManager.closeCursor(cursor);
								if(cursor2 != null && cursor2.getCount() == 0)
									historyInsertProcess(context, docID, id2, time2, 2, ReferFellow.name_Position_Chat(context, id2)+"님 2차 승인");
								DatabaseManager.closeCursor(cursor2);
								if(cursor3 != null && cursor3.getCount() == 0)
									historyInsertProcess(context, docID, id3, time3, 2, ReferFellow.name_Position_Chat(context, id3)+"님 최종 승인");
								DatabaseManager.closeCursor(cursor3);
							break;
							case 3:
								if(cursor != null && cursor.getCount() == 0)
									historyInsertProcess(context, docID, id, time, 2, ReferFellow.name_Position_Chat(context, id)+"님 1차 승인");
								DatabaseManager.closeCursor(cursor);
								if(cursor2 != null && cursor2.getCount() == 0)
									historyInsertProcess(context, docID, id2, time2, 2, ReferFellow.name_Position_Chat(context, id2)+"님 2차 승인");
								DatabaseManager.closeCursor(cursor2);
								if(cursor3 != null && cursor3.getCount() == 0)
									historyInsertProcess(context, docID, id3, time3, 2, ReferFellow.name_Position_Chat(context, id3)+"님 반려");
								DatabaseManager.closeCursor(cursor3);
							break;
						}
					break;
				}
			break;
		}
	}
	
	/**
	 * return number of decision steps
	 */
	public static int responselimit(JSONObject json)
	{
		// Each filled slot raises the count, so a set toID3 gives 3 even when toID2 is empty.
		int limit = 1;
		if(!json.optString("toID2","").equals(""))
			limit = 2;
		if(!json.optString("toID3","").equals(""))
			limit = 3;

		return limit;
		
	}
	
	/**
	 * Inserts one document_history row built by historyValue.
	 */
	public static void historyInsertProcess(Context context, String docID, String clientID, String time, int type, String message) throws Exception
	{
		DatabaseManager.insert(context, "document_history", historyValue(context, docID, clientID, time, type, message));
	}
	
	/**
	 * return document history value
	 */
	public static ContentValues historyValue(Context context, String docID, String clientID, String time, int type, String message)
	{
		// The row's _id is the document ID, so all history rows of one document share it and are
		// told apart by p_id.
		ContentValues values = new ContentValues();
		values.put("_id", docID);
		values.put("arr_time", time);
		values.put("type", type);
		values.put("message", message);
		values.put("p_id", clientID);
		ReferFellow.ReferData data = ReferFellow.documentRefer(context, clientID);
		// The person columns are written only when the lookup returns data, and are otherwise left
		// unset.
		if(data != null)
		{
			values.put("p_name", data.getUserName());
			values.put("p_position", data.getUserPosition());
			values.put("p_grpup", data.getGroupName());
		}
		
		return values;
	}
	
	/**
	 * update content value of syncro
	 */
	public static ContentValues updateCheckDoc()
	{
		// Returns only the values; the caller chooses the rows they update.
		ContentValues values = new ContentValues();
		values.put("d_check", "2");
		return values;
	}

	/**
	 * Here json is the document itself, not a wrapper holding "content"; it must have "title", or
	 * getString throws before any write.
	 */
	public static void syncOne(Context context, JSONObject json, String docIDs) throws Exception {
		Log.e("test","value ="+ json.getString("title"));
		String id = docIDs;
		// A non-empty docIDs overrides the document's own docID.
		if(docIDs.equals("")){
			id = json.optString("docID");
		}
		
		String time = json.optString("updateTime","");
		ContentValues value = null;
		String table = "";
		Cursor cursor;
		
		// The cursor stays open until the end and decides between update and insert.
		cursor = DatabaseManager.openCursor(context, QueryData.searchDocument(id));
		
		
		switch(docType(json.toString()))
		{
			//absent
			case 0 :
				table = "document_absent";
				value = documentAbsentValue(id, json.optString("absenceType"), Long.parseLong(json.optString("startTime")), Integer.parseInt(json.optString("startApm")), Long.parseLong(json.optString("endTime")), Integer.parseInt(json.optString("endApm")), json.optString("content"),json.optString("day"));
			break;
			//consult
			case 1: 
				table = "document_consult";
				value = documentConsultValue(id, json.optString("content"));
			break;
			//expense
			case 2:
				table = "document_expense";
				value = documentExpenseValue(id, json.optString("expenseType"), json.optString("statements"), null);
			break;
		}
		
		// An existing document gets both rows updated; otherwise both are inserted, with isInsert
		// false so d_check stays unset.
		if(cursor!=null && cursor.getCount() > 0){
			String whereClause = "_id='" + String.valueOf(id).replace("'", "''") + "'";
			DatabaseManager.update(context, "document", whereClause, responseDocumentCommonValue(context, json.toString(), time, false));
			
			DatabaseManager.update(context, table, whereClause, value);
		}else{
			DatabaseManager.insert(context, "document", responseDocumentCommonValue(context, json.toString(), time, false));
			
			DatabaseManager.insert(context, table, value);
			
			Log.e("test","value222 ="+ value.toString());
		}
		

		//comment
		String comment="";
		String type="";
		// A zero or missing comment count writes empty strings to both columns; otherwise c_type
		// is "1" when commented is true and "2" when not.
		if(json.optInt("comment",0)!= 0){
			comment = String.valueOf(json.optInt("comment",0));
			if(json.optBoolean("commented",false) == true){
				type = "1";
			}else{
				type = "2";
			}
		}
		
		ContentValues values = new ContentValues();
		values.put("c_count", comment);
		values.put("c_type", type);

		String whereClause = "_id='" + String.valueOf(id).replace("'", "''") + "'";
		DatabaseManager.update(context, "document", whereClause, values);

		
		//history
		// A draft ("-1") has no "<step><result>" status yet, so it gets no history and no chat line.
		if(!json.optString("status").equals("-1")){
			// The chat text is built before history rows are added, and docIDs is passed on to the
			// chat update.
			String text = DecisionData.setResponseMessage(context, json);
			ControlDocument.multiHistoryProcess(context, id, json);
			ChatControl.messageDocumentUpdateProcess(context, text, time, id, false,docIDs);
		}
		

		// Closes the cursor opened for the insert-or-update check.
		DatabaseManager.closeCursor(cursor);
	}
}
