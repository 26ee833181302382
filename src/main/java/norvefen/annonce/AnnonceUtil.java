/*
 * Sends notice requests to the company server and turns notice JSON into AnnonceData objects.
 * Connector_JSON reads the token, company ID and base URL from SessionData. It then picks the
 * endpoint and the parameter names by mode, posts a multipart request and parses the reply as a
 * JSONObject. setAnnonceDatas and setAnnonceData copy the same twelve string fields from a notice
 * object into an AnnonceData. Connector_JSON returns null on any failure. Callers should check for
 * null before passing its result on, because setAnnonceDatas catches only JSONException.
 */
package norvefen.annonce;

import android.content.Context;

import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.util.ServerConnector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnonceUtil {
	

	/**
	 * Sends a notice request chosen by mode; the meaning of type1..type3 depends on the mode.
	 */
	public static JSONObject Connector_JSON(Context context, String type1,
			String type2, String type3, String type4, int mode) {
		// Stays null unless a request completes and its reply parses as JSON, so any exception
		// below leads to a null return.
		JSONObject lResult = null;
		try {
			// The token, company ID and base URL are read once per call and shared by every branch
			// of the switch.
			SessionData mSession = new SessionData(context);

			String token = mSession.getToken();
			String mCompanyID = mSession.getCompanyID();
			String companyURL = mSession.getCompanyURL();

			List<Object> lParameterList = new ArrayList<Object>();

			// Mode chooses both the endpoint and the names sent for type1 and type2. For example,
			// mode 1002 sends type1 as "noticeID" and type2 as "number" to REMOVE_NOTICE_COMMENT.
			// Any unlisted mode, such as 0, sends them as "type" and "time" to GET_NOTICES. type4
			// is never sent by any branch.
			switch (mode) {
			case 3:
				ServerConnector.addParameter(lParameterList,
						"cID", mCompanyID);
				ServerConnector.addParameter(lParameterList, "token",
						token);
				ServerConnector.addParameter(lParameterList,
						"noticeID", type1);
				ServerConnector.addParameter(lParameterList,
						"time", type2);
				String lResultString = ServerConnector.sendMultipart(
						companyURL + NetData.GET_NOTICE, lParameterList);
				lResult = new JSONObject(lResultString);
				break;
			case 1001:
				ServerConnector.addParameter(lParameterList,
						"cID", mCompanyID);
				ServerConnector.addParameter(lParameterList, "token",
						token);
				ServerConnector.addParameter(lParameterList,
						"noticeID", type1);
				ServerConnector.addParameter(lParameterList,
						"content", type2);

			
				String lResultString1 = ServerConnector.sendMultipart(companyURL+NetData.LEAVE_NOTICE_COMMENT,lParameterList);
				lResult = new JSONObject(lResultString1);
				break;
				
			case 1002:
				ServerConnector.addParameter(lParameterList, "cID", mCompanyID);
				ServerConnector.addParameter(lParameterList, "token", token);
				ServerConnector.addParameter(lParameterList, "noticeID", type1);
				ServerConnector.addParameter(lParameterList, "number", type2);
				
				String lResultString2 = ServerConnector.sendMultipart(companyURL+NetData.REMOVE_NOTICE_COMMENT, lParameterList);
				lResult = new JSONObject(lResultString2);
				break;

				
			case 1003:
				ServerConnector.addParameter(lParameterList, "cID", mCompanyID);
				ServerConnector.addParameter(lParameterList, "token", token);
				ServerConnector.addParameter(lParameterList, "noticeID", type1);
				ServerConnector.addParameter(lParameterList, "number", type2);
				// Mode 1003 is the only branch that reads type3; it goes out as the comment
				// "content".
				ServerConnector.addParameter(lParameterList, "content", type3);
				String lResultString3 = ServerConnector.sendMultipart(companyURL+NetData.MODY_NOTICE_COMMENT, lParameterList);
				lResult = new JSONObject(lResultString3);
				
				break;

				
			case 1004:
				ServerConnector.addParameter(lParameterList, "cID", mCompanyID);
				ServerConnector.addParameter(lParameterList, "token", token);
				ServerConnector.addParameter(lParameterList, "noticeID", type1);
				ServerConnector.addParameter(lParameterList, "time", type2);

				String lResultString4 = ServerConnector.sendMultipart(companyURL+NetData.GET_NOTICE_COMMENTS, lParameterList);
				lResult = new JSONObject(lResultString4);
				break;
				
			// Every mode not matched above falls through to here and asks for the notice list.
			default:
				ServerConnector.addParameter(lParameterList,
						"cID", mCompanyID);
				ServerConnector.addParameter(lParameterList, "token",
						token);
				ServerConnector.addParameter(lParameterList,
						"type", type1);
				ServerConnector.addParameter(lParameterList,
						"time", type2);


				String lResultString5 = ServerConnector.sendMultipart(
						companyURL + NetData.GET_NOTICES, lParameterList);
				lResult = new JSONObject(lResultString5);
				break;

			}
		} catch (Exception e) {
			// Session, network and JSON errors all end here: the stack trace is printed and null
			// is returned instead of an exception.
			e.printStackTrace();
		}
		return lResult;
	}
	
	
	/**
	 * Builds one AnnonceData per element of the "notices" array, in array order. If the array is
	 * missing, the JSONException is printed and an empty list is returned. If element i is not an
	 * object, the list keeps only the elements before it.
	 */
	public static ArrayList<AnnonceData> setAnnonceDatas(JSONObject jo) {
		

		ArrayList<AnnonceData> tempAry = new ArrayList<AnnonceData>();

		try {
			JSONArray Array = jo.getJSONArray("notices");

			for (int i = 0; i < Array.length(); i++) {

				// Looks up the same "notices" array by key again on each pass; it is the array
				// already held in Array.
				JSONObject aObject = jo.getJSONArray("notices")
						.getJSONObject(i);

				// optString with a "" default turns absent keys into empty strings and converts
				// non-string values, such as numbers, to their text form.
				String userID = aObject.optString("userID",
						"");
				String userName = aObject.optString("userName",
						"");
				String position = aObject.optString("position",
						"");
				String noticeID = aObject.optString("noticeID",
						"");
				String subject = aObject.optString("subject",
						"");
				String content = aObject.optString("content",
						"");
				String attachName = aObject.optString("attachName",
						"");
				String imageNames = aObject.optString("imageNames",
						"");
				String comment = aObject.optString("comment",
						"");
				String commented = aObject.optString("commented",
						"");
				String comments = aObject.optString("comments",
						"");
				String regTime = aObject.optString("regTime",
						"");
		

				AnnonceData td = new AnnonceData();
				td.setUserID(userID);
				td.setUserName(userName);
				td.setPosition(position);
				td.setNoticeID(noticeID);
				td.setSubject(subject);
				td.setContent(content);
				td.setAttachName(attachName);
				td.setImageNames(imageNames);
				td.setComment(comment);
				td.setCommented(commented);
				td.setComments(comments);
				td.setRegTime(regTime);

				tempAry.add(td);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tempAry;
	}
	

	/**
	 * Reads a single notice object. Missing fields become "", and nothing here throws.
	 */
	public static AnnonceData setAnnonceData(JSONObject jo) {
		// Uses the same twelve keys and setters as the loop in setAnnonceDatas, so a field added
		// to one parser also needs adding to the other.
		String userID = jo.optString("userID", "");
		String userName = jo.optString("userName", "");
		String position = jo.optString("position", "");
		String noticeID = jo.optString("noticeID", "");
		String subject = jo.optString("subject", "");
		String content = jo.optString("content", "");
		String attachName = jo.optString("attachName", "");
		String imageNames = jo.optString("imageNames", "");
		String comment = jo.optString("comment", "");
		String commented = jo.optString("commented", "");
		String comments = jo.optString("comments", "");
		String regTime = jo.optString("regTime", "");
		AnnonceData td = new AnnonceData();
		td.setUserID(userID);
		td.setUserName(userName);
		td.setPosition(position);
		td.setNoticeID(noticeID);
		td.setSubject(subject);
		td.setContent(content);
		td.setAttachName(attachName);
		td.setImageNames(imageNames);
		td.setComment(comment);
		td.setCommented(commented);
		td.setComments(comments);
		td.setRegTime(regTime);
			return td;
			}


	
}
