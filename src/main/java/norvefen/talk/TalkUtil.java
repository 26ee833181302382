/*
 * Sends the talk feature's requests to the company server and turns the JSON replies into lists,
 * maps and TalkData objects. Connector_JSON reads the token, company ID and company URL from
 * SessionData, posts a multipart request to the endpoint chosen by a numeric command, and parses
 * the reply as a JSONObject. The other methods convert such replies, or JSON strings taken from
 * them, into plain collections or TalkData. stripNonValidXMLCharacters pulls image sources out of
 * HTML content and uses isCompanyImage to decide which ones get the company ID and token appended.
 * No fields are shared, so each call reads the session afresh and builds its own collections.
 */
package norvefen.talk;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;

import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.util.ServerConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkUtil {
	
	/**
	 * What time and type mean depends on cmd. time is sent as "time", "content" or "number", and
	 * type is sent only by 1003, where it is the comment content.
	 */
	public static JSONObject Connector_JSON(Context mContext, String talkID, String time, String type, String content, int cmd){
		JSONObject jsonTalks = null;
		
		try{
			SessionData mSession = new SessionData(mContext);
			String token = mSession.getToken();
			String mCompanyID = mSession.getCompanyID();
			String companyURL = mSession.getCompanyURL();
			// Parameters are added in order, with cID and token first, and the list is passed to
			// sendMultipart together with the endpoint URL.
			List<Object> mParams = new ArrayList<Object>();
			
			String mResponse="";

			// Every cmd not listed below falls to the talk list request in default, not only one
			// reserved value.
			switch(cmd){
			
			default: // talk list; here talkID carries the talk type
				ServerConnector.addParameter(mParams, "cID", mCompanyID);
				ServerConnector.addParameter(mParams, "token", token);
				ServerConnector.addParameter(mParams, "type", talkID);
				ServerConnector.addParameter(mParams, "time", time);
				// The URL is a plain concatenation of the session's company URL and the NetData
				// path.
				mResponse = ServerConnector.sendMultipart(companyURL + NetData.GET_TALKS, mParams);
				// A reply that is not a JSON object throws JSONException, which the outer catch
				// turns into a null return.
				jsonTalks = new JSONObject(mResponse);
				break;
			case 11:
				ServerConnector.addParameter(mParams, "cID", mCompanyID);
				ServerConnector.addParameter(mParams, "token", token);
				ServerConnector.addParameter(mParams, "talkID", talkID);
				ServerConnector.addParameter(mParams, "time", time);
				mResponse = ServerConnector.sendMultipart(companyURL + NetData.GET_TALK, mParams);
				jsonTalks = new JSONObject(mResponse);
				break;
			case 14:
				ServerConnector.addParameter(mParams, "cID", mCompanyID);
				ServerConnector.addParameter(mParams, "token", token);
				ServerConnector.addParameter(mParams, "talkID", talkID);
				mResponse = ServerConnector.sendMultipart(companyURL + NetData.GET_LIKE, mParams);
				jsonTalks = new JSONObject(mResponse);
				break;
			case 1001: 
				ServerConnector.addParameter(mParams, "cID", mCompanyID);
				ServerConnector.addParameter(mParams, "token", token);
				ServerConnector.addParameter(mParams, "talkID", talkID);
				// For 1001 the time argument carries the comment text, which is sent as content.
				ServerConnector.addParameter(mParams, "content", time);
				mResponse = ServerConnector.sendMultipart(companyURL + NetData.LEAVE_COMMENT, mParams);
				jsonTalks = new JSONObject(mResponse);
				break;
			case 1004: 
				ServerConnector.addParameter(mParams, "cID", mCompanyID);
				ServerConnector.addParameter(mParams, "token", token);
				ServerConnector.addParameter(mParams, "talkID", talkID);
				ServerConnector.addParameter(mParams, "time", time);
				mResponse = ServerConnector.sendMultipart(companyURL + NetData.GET_COMMENTS, mParams);
				jsonTalks = new JSONObject(mResponse);
				break;
			case 1002: 
				ServerConnector.addParameter(mParams, "cID", mCompanyID);
				ServerConnector.addParameter(mParams, "token", token);
				ServerConnector.addParameter(mParams, "talkID", talkID);
				// For 1002 the time argument carries the number of the comment to remove.
				ServerConnector.addParameter(mParams, "number", time);
				mResponse = ServerConnector.sendMultipart(companyURL + NetData.REMOVE_COMMENT, mParams);
				jsonTalks = new JSONObject(mResponse);
				break;	
			case 1003: 
				ServerConnector.addParameter(mParams, "cID", mCompanyID);
				ServerConnector.addParameter(mParams, "token", token);
				ServerConnector.addParameter(mParams, "talkID", talkID);
				// For 1003 the time argument is the comment number and type is the new text.
				ServerConnector.addParameter(mParams, "number", time);
				ServerConnector.addParameter(mParams, "content", type);
				mResponse = ServerConnector.sendMultipart(companyURL + NetData.MODIFY_COMMENT, mParams);
				jsonTalks = new JSONObject(mResponse);
				break;	
			case 23: 
				ServerConnector.addParameter(mParams, "cID", mCompanyID);
				ServerConnector.addParameter(mParams, "token", token);
				ServerConnector.addParameter(mParams, "talkID", talkID);
				mResponse = ServerConnector.sendMultipart(companyURL + NetData.REMOVE_TALK, mParams);
				jsonTalks = new JSONObject(mResponse);
				break;
			case 30: 
				ServerConnector.addParameter(mParams, "cID", mCompanyID);
				ServerConnector.addParameter(mParams, "token", token);
				ServerConnector.addParameter(mParams, "talkID", talkID);
				mResponse = ServerConnector.sendMultipart(companyURL + NetData.GET_SCOPE, mParams);
				jsonTalks = new JSONObject(mResponse);
				break;
		}
		
		} catch(Exception e) {
			// Every Exception is caught here, from reading the session through the post to parsing
			// the reply. A network error and a malformed reply therefore look the same to the
			// caller: both return null, and the caller must check for it.
			e.printStackTrace();
		} 
		
		return jsonTalks;
	}
	
	/**
	 * Parses a JSON array string into a list of its elements as strings, in array order. An empty
	 * string gives an empty list without parsing. A null argument throws NullPointerException from
	 * equals, which the JSONException catch does not cover. If reading stops partway, the elements
	 * already added are kept.
	 */
	public static List<String> convert_List(String json){ 
		List<String> like_list = new ArrayList<String>();
		try {
			//parse json
			if( !json.equals("")){
				JSONArray mArray = new JSONArray(json);
				like_list.clear();

				for(int i=0; i < mArray.length(); i++) {
					String member_id = mArray.getString(i);
					like_list.add(member_id);
				}
			}
		}catch(JSONException e) {e.printStackTrace();}	
		return like_list;
	}
	
	/**
	 * Returns null, not an empty list, when json is empty or when cmd is neither 1004 (comments)
	 * nor 30 (scope). Otherwise it returns the list that convertToHashMap builds for that cmd.
	 */
	public static ArrayList<HashMap<String,String>> convert_JsonString(String json, int cmd){
		ArrayList<HashMap<String,String>> mList = null;

		if( !json.equals("")){
			switch(cmd){
			case 1004:
				mList = convertToHashMap(json, 1004);
				break;
			case 30:
				mList = convertToHashMap(json, 30);
				break;
			}
		}
		return mList;
	}
	
	/**
	 * Collects the src value of every img tag in content, in order and with duplicates kept, and
	 * returns them. The content itself is not returned.
	 */
	public static List<String> stripNonValidXMLCharacters(Context mContext, String content){ 
		SessionData mSession = new SessionData(mContext);
		String token = mSession.getToken();
		String mCompanyID = mSession.getCompanyID();
		String companyURL = mSession.getCompanyURL();

		List<String> list_images = new ArrayList<String>();
		StringBuffer out = new StringBuffer();
		// Group 1 is the src value without its surrounding quotes: for <img class="x"
		// src='a/b.png'> it captures a/b.png. The value ends at the first quote or '>', so a src
		// containing one is cut there.
		Pattern mPattern = Pattern.compile("<img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*>"); // regex
		Matcher m = mPattern.matcher(content);
		
		while (m.find()) {	
			//replace the company ID in the image source with '_app'
			String src = m.group(1);
			// replaceFirst treats mCompanyID as a regular expression and replaces only its first
			// match. With ID C12, /files/C12/a.png becomes /files/_app/a.png, and a src without
			// the ID is left unchanged.
			String str = src.replaceFirst(mCompanyID, "_app");

			// The check runs on the original src, not on the rewritten str. A matching image gets
			// the query fields joined with '&' as they are, so /files/_app/a.png becomes
			// /files/_app/a.png&cID=C12&token= followed by the token; no '?' is added.
			if (isCompanyImage(src, companyURL)) {
				String final_str = str+"&cID="+mCompanyID+"&token="+token;
				list_images.add(final_str);
			} else {
				list_images.add(str);
			}
		}
		m.appendTail(out);
		return list_images;
	}
	
	/**
	 * Decides whether an image source points at the company server. A reference with no scheme
	 * that does not start with two slashes or backslashes is relative and counts as the company's.
	 * Any other reference must parse as a URI whose host (ignoring case), scheme and port all
	 * equal those of companyURL.
	 */
	private static boolean isCompanyImage(String src, String companyURL) {
		String s = src.trim();
		// A scheme is a letter, then letters, digits, '+', '.' or '-', then ':', as in https: or
		// data:.
		boolean hasScheme = Pattern.compile("^[A-Za-z][A-Za-z0-9+.\\-]*:").matcher(s).find();
		// A leading // or \\ names another host even without a scheme, so such a source is not
		// treated as relative.
		boolean networkPath = s.length() > 1 && (s.charAt(0) == '/' || s.charAt(0) == '\\')
				&& (s.charAt(1) == '/' || s.charAt(1) == '\\');
		if (!hasScheme && !networkPath) {
			return true;
		}
		if (companyURL == null || companyURL.length() == 0) {
			return false;
		}
		try {
			URI uri = new URI(s);
			URI base = new URI(companyURL.trim());
			return uri.getHost() != null
					&& uri.getHost().equalsIgnoreCase(base.getHost())
					&& uri.getScheme() != null
					&& uri.getScheme().equalsIgnoreCase(base.getScheme())
					&& uri.getPort() == base.getPort();
		} catch (URISyntaxException e) {
			// A src or companyURL that does not parse as a URI, for example one containing a space
			// or a backslash, counts as not the company's.
			return false;
		}
	}
	
	//array to map
	public static HashMap<String,String> convertToMap(String json){ 
		// Every array element writes the same six keys into one map, so each value comes from the
		// last element. For [{"number":"1"},{"number":"2"}] number ends as 2 and the other keys
		// are empty. An empty array gives an empty map, and a parse error returns whatever was
		// written so far.
		HashMap<String,String> ash = new HashMap<String,String>();
		try {
			//parse json
			JSONArray jArray = new JSONArray(json);
			for(int i=0; i < jArray.length(); i++) { //array's length
				jArray.getJSONObject(i);

				ash.put("number", jArray.getJSONObject(i).optString("number", ""));
				ash.put("userID", jArray.getJSONObject(i).optString("userID", ""));
				ash.put("userName", jArray.getJSONObject(i).optString("userName", ""));
				ash.put("position", jArray.getJSONObject(i).optString("position", ""));
				ash.put("content", jArray.getJSONObject(i).optString("content", ""));
				ash.put("time", jArray.getJSONObject(i).optString("time", ""));
			}

		}catch(JSONException e) {e.printStackTrace();}	
		return ash;
	}
	
	/**
	 * Builds one map per array element, in array order, and missing fields become empty strings.
	 * 1004 reads comment fields and 30 reads _id, users and name; any other cmd returns an empty
	 * list without parsing. A JSONException, such as an element that is not an object, stops the
	 * loop and returns the maps built before it.
	 */
	public static ArrayList<HashMap<String,String>> convertToHashMap(String json, int cmd){ // convert json(array) to hashmap
		ArrayList<HashMap<String,String>> ash = new ArrayList<HashMap<String,String>>();
		try {
			JSONArray jArray;

			switch(cmd){
			case 1004:
				//parse json
				jArray = new JSONArray(json);
				for(int i=0; i < jArray.length(); i++) { //array's length
					HashMap<String, String> myHashMap = new HashMap<String, String>();
					myHashMap.clear();
					jArray.getJSONObject(i);

					myHashMap.put("number", jArray.getJSONObject(i).optString("number", ""));
					myHashMap.put("userID", jArray.getJSONObject(i).optString("userID", ""));
					myHashMap.put("userName", jArray.getJSONObject(i).optString("userName", ""));
					myHashMap.put("position", jArray.getJSONObject(i).optString("position", ""));
					myHashMap.put("content", jArray.getJSONObject(i).optString("content", ""));
					myHashMap.put("time", jArray.getJSONObject(i).optString("time", ""));

					ash.add(myHashMap);
				}

				break;
			case 30:
				//parse json
				jArray = new JSONArray(json);
				for(int i=0; i < jArray.length(); i++) { //array's length
					HashMap<String, String> myHashMap = new HashMap<String, String>();
					myHashMap.clear();
					jArray.getJSONObject(i);
					
					myHashMap.put("_id", jArray.getJSONObject(i).optString("_id", ""));
					myHashMap.put("users", jArray.getJSONObject(i).optString("users", ""));
					myHashMap.put("name", jArray.getJSONObject(i).optString("name", ""));
				
				    ash.add(myHashMap);

				}
				
				break;
			}
		}catch(JSONException e) {e.printStackTrace();}	
		return ash;
	}
	
	//set Talk data
	public static TalkData setTalkData(JSONObject jo, int n){
		// Reads element n of the talks array in jo into a new TalkData. If talks is missing, n is
		// out of range or the element is not an object, the exception is printed and a TalkData
		// with no setter called is returned, never null.
		TalkData td = new TalkData();
        try {
	    	JSONObject aObject = jo.getJSONArray("talks").getJSONObject(n);
	    	
	    	// optString returns an empty string for any absent field, so each setter gets a
	    	// non-null value.
	    	String strUserID = aObject.optString("userID", "");
	    	String strTalkID = aObject.optString("talkID", "");
	    	String strUsers = aObject.optString("users", "");
	    	String strUserName = aObject.optString("userName", "");
	    	String strPosition = aObject.optString("position", "");
			String strDepartments = aObject.optString("departments", "");
			String strContent = aObject.optString("content", "");
			String strScope = aObject.optString("scope", "");
			String strLike = aObject.optString("like", ""); 
			String strLiked = aObject.optString("liked", "");
			String strAttachName = aObject.optString("attachName", "");
			String strImageNames = aObject.optString("imageNames", "");
	        String strComment = aObject.optString("comment", ""); 
			String strCommented = aObject.optString("commented", "");
			String strRegTime = aObject.optString("regTime", "");
	        
	        td.setUserID(strUserID);
	        td.setTalkID(strTalkID);
	        td.setUsers(strUsers);
	        td.setUserName(strUserName);
	        td.setPosition(strPosition);
	        td.setDepartments(strDepartments);
	        td.setContent(strContent);
	        td.setScope(strScope);
	        td.setLike(strLike);
	        td.setLiked(strLiked);
	        td.setAttachName(strAttachName);
	        td.setImageNames(strImageNames);
	        td.setComment(strComment);
	        td.setCommented(strCommented);
	        td.setRegTime(strRegTime); 
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return td;
	}
	
	//set Talk data
	public static ArrayList<TalkData> setTalkBoxData(JSONObject jo){
		// Converts the whole talks array into TalkData objects in the same order, using the same
		// field mapping as setTalkData. A missing talks array gives an empty list. An error on one
		// element stops the loop and returns the items built before it.
		ArrayList<TalkData> ar = new ArrayList<TalkData>();
        try {
	    	JSONArray Array = jo.getJSONArray("talks");
		    for (int i = 0; i < Array.length(); i++) {
		    	// jo.getJSONArray("talks") is looked up again on each pass. It returns the same
		    	// stored array as Array, so element i is the same either way.
		    	JSONObject aObject = jo.getJSONArray("talks").getJSONObject(i);
		    	
		    	String strUserID = aObject.optString("userID", "");
		    	String strTalkID = aObject.optString("talkID", "");
		    	String strUsers = aObject.optString("users", "");
		    	String strUserName = aObject.optString("userName", "");
		    	String strPosition = aObject.optString("position", "");
				String strDepartments = aObject.optString("departments", "");
				String strContent = aObject.optString("content", "");
				String strScope = aObject.optString("scope", "");
				String strLike = aObject.optString("like", ""); 
				String strLiked = aObject.optString("liked", "");
				String strAttachName = aObject.optString("attachName", "");
				String strImageNames = aObject.optString("imageNames", "");
		        String strComment = aObject.optString("comment", ""); 
				String strCommented = aObject.optString("commented", "");
				String strRegTime = aObject.optString("regTime", "");
		        
				// A new TalkData is created for each element so that list entries do not share one
				// object.
				TalkData td = new TalkData();
		        td.setUserID(strUserID);
		        td.setTalkID(strTalkID);
		        td.setUsers(strUsers);
		        td.setUserName(strUserName);
		        td.setPosition(strPosition);
		        td.setDepartments(strDepartments);
		        td.setContent(strContent);
		        td.setScope(strScope);
		        td.setLike(strLike);
		        td.setLiked(strLiked);
		        td.setAttachName(strAttachName);
		        td.setImageNames(strImageNames);
		        td.setComment(strComment);
		        td.setCommented(strCommented);
		        td.setRegTime(strRegTime); 
		        ar.add(td);
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return ar;
	}

}
