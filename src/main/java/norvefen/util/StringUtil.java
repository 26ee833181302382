/*
 * Static helpers for text the app shows and sends: they format phone numbers and money amounts,
 * build server URLs from the stored session (base address, company ID, token), strip HTML, and
 * convert between JSON text and lists or maps of strings. Each URL builder makes its own
 * SessionData from the context, and the class keeps no state. The attendance and location parsers
 * chain together: ConvertJSONArrayToArrayList splits an array string, a per-record parser turns
 * each element into a map, and the maps are keyed by day of month or by position. JSONException
 * parse failures are printed and give empty or partial results instead of being thrown.
 */
package norvefen.util;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.format.Formatter;
import android.text.style.URLSpan;

import norvefen.data.NetData;
import norvefen.data.SessionData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
    public StringUtil() {}
    
    
    // 받은 문자열에 하이픈 적용하여 리턴
    public static String phoneFormat(String phoneNo) {
        // Inserts hyphens after a listed prefix and before the last four digits, for inputs of at
        // least nine characters; shorter input, or input with an unlisted prefix, comes back
        // unchanged. A null phoneNo throws at the length check.
        String strTel = phoneNo;
        
        if(strTel.length() == 0){
        } else {
	        StringBuilder sb = new StringBuilder(strTel);
	        
	        String[] strDDD = {"02","031","032","033","041","042","043","051","052","053","054","055","061","062","063","064","010","011","012","013","015","016","017","018","019","070"};
	        
	        if(strTel.length() >=9){
		        // Example: "0212345678" gets a hyphen at index 2, giving "02-12345678" (11 chars),
		        // then one at 11-4=7, giving "02-1234-5678".
		        if(strTel.substring(0, 2).equals(strDDD[0])){
		        	strTel = sb.insert(2, '-').toString();
		        	// The position is taken from the already lengthened string, so the second
		        	// hyphen lands before the last four digits at any total length.
		        	strTel = sb.insert(strTel.length() -4, '-').toString();
		        }else{
			        // Index 0 is skipped because the two-character prefix is handled above; the
			        // rest are matched against the first three characters, so "01012345678"
			        // becomes "010-12345678" and then "010-1234-5678".
			        for(int i=1; i<strDDD.length; i++){
			        	if(strTel.substring(0, 3).equals(strDDD[i])){
	        	        	strTel = sb.insert(3, '-').toString();
	        	        	strTel = sb.insert(strTel.length() -4, '-').toString();
	        	        }
			        }
		        }
	        }
        }
        
        return strTel;
    }
    
    // 네트워크에 접속할 수 있는 URL 리턴 (프로필 이미지)
    public static String setProfilelUrl(Context context, String id) {
        String setPictureUrl = null;
        
        SessionData session = new SessionData(context);
        
        // id goes between the two NetData pieces without encoding, so it must already be URL-safe.
        setPictureUrl = session.getCompanyHttp() + NetData.PROFILE_URL_SMALL_SUB + id + NetData.PROFILE_URL_CID + session.getCompanyID() + "&token=" + session.getToken();
        
        return setPictureUrl;
    }
    
    // 네트워크에 접속할 수 있는 URL 리턴 (큰 프로필 이미지)
    public static String setPureUrl(Context context, String id) {
        String setPictureUrl = null;
        
        SessionData session = new SessionData(context);
        
        // Same layout as setProfilelUrl; only the size path taken from NetData differs.
        setPictureUrl = session.getCompanyHttp() + NetData.PROFILE_URL_BIG_SUB + id + NetData.PROFILE_URL_CID + session.getCompanyID() + "&token=" + session.getToken();
        
        return setPictureUrl;
    }
    
    // 네트워크에 접속할 수 있는 URL 리턴 (비용이미지)
    public static String setExpenseUrl(Context context, String docID, String fileName) {
        String setPictureUrl = null;
        
        SessionData session = new SessionData(context);
        
        // Parameters are concatenated; fileName is URL-encoded so '&' or spaces in it keep the
        // query intact.
        setPictureUrl = session.getCompanyHttp() + "/_app/document/expense/attach" + "?cID=" + session.getCompanyID() + "&token=" + session.getToken() + "&docID=" + docID + "&fileName=" + Uri.encode(fileName);
        
        return setPictureUrl;
    }
    
    public static String setTalkUrl(Context context, String id) {
        String setPictureUrl = null;
        
        SessionData session = new SessionData(context);
        
        // Here id itself follows the base address directly, so callers pass a server path, not a
        // bare identifier.
        setPictureUrl = session.getCompanyHttp() + id + NetData.PROFILE_URL_CID + session.getCompanyID() + "&token=" + session.getToken();
        
        return setPictureUrl;
    }
    
    public static String setTalkPhotoUrl(Context context, String talkID, String fileName) {
        String setPictureUrl = null;
        
        SessionData session = new SessionData(context);
        
        // talkID is inserted as given and only fileName is encoded; setTalkPhotoUrlPure builds the
        // same URL with size=pure added.
        setPictureUrl = session.getCompanyHttp() + NetData.GET_IMAGE + "?cID=" + session.getCompanyID() + "&token=" + session.getToken() + "&talkID=" + talkID + "&fileName=" + Uri.encode(fileName);
        
        return setPictureUrl;
    }
    
    public static String setTalkPhotoUrlPure(Context context, String talkID, String fileName) {
        String setPictureUrl = null;
        
        SessionData session = new SessionData(context);
        
        // The trailing size=pure parameter is the only difference from setTalkPhotoUrl.
        setPictureUrl = session.getCompanyHttp() + NetData.GET_IMAGE + "?cID=" + session.getCompanyID() + "&token=" + session.getToken() + "&talkID=" + talkID + "&fileName=" + Uri.encode(fileName) + "&size=pure";
        
        return setPictureUrl;
    }
    
    public static String setTalkPhotoID(Context context, String talkID, String fileName) {
        String setPictureUrl = null;
        
        SessionData session = new SessionData(context);
        
        // Plain concatenation with no separator: talkID "t1" and fileName "a.jpg" give "t1a.jpg".
        setPictureUrl = talkID + fileName;
        
        return setPictureUrl;
    }
    
    public static String setTalkPhotoIDPure(Context context, String talkID, String fileName) {
        String setPictureUrl = null;
        
        SessionData session = new SessionData(context);
        
        // The "_p" suffix keeps this identifier apart from setTalkPhotoID's result for the same
        // talkID and fileName.
        setPictureUrl = talkID + fileName + "_p";
        
        return setPictureUrl;
    }
    
    public static String setStickerID(Context context, String stickerID) {
    	String setStickerID = null;
    	
    	SessionData session = new SessionData(context);
    	
    	// Company ID, client ID and stickerID are joined with no separator.
    	setStickerID = session.getCompanyID() + session.getClientID() + stickerID;
    	
    	return setStickerID;
    }
    
    
    public static String setNoticePhotoUrl(Context context, String noticeID, String fileName) {
    	String setPictureUrl = null;

    	SessionData session = new SessionData(context);

    	// Same layout as setTalkPhotoUrl, with the notice image path and a noticeID parameter.
    	setPictureUrl = session.getCompanyHttp() + NetData.GET_NOTICE_IMAGE + "?cID=" + session.getCompanyID() + "&token=" + session.getToken() + "&noticeID=" + noticeID + "&fileName=" + Uri.encode(fileName);

    	return setPictureUrl;
    }

    public static String setNoticePhotoUrlPure(Context context, String noticeID, String fileName) {
        String setPictureUrl = null;

        SessionData session = new SessionData(context);

        // Adds size=pure to the form built by setNoticePhotoUrl.
        setPictureUrl = session.getCompanyHttp() + NetData.GET_NOTICE_IMAGE + "?cID=" + session.getCompanyID() + "&token=" + session.getToken() + "&noticeID=" + noticeID + "&fileName=" + Uri.encode(fileName) + "&size=pure";

        return setPictureUrl;
    }
    
    public static String setNoticePhotoID(Context context, String noticeID, String fileName) {
    	String setPictureUrl = null;

    	SessionData session = new SessionData(context);

    	// noticeID is followed directly by fileName; setNoticePhotoIDPure appends "_p" to the same
    	// text.
    	setPictureUrl = noticeID + fileName;

    	return setPictureUrl;
    }

    public static String setNoticePhotoIDPure(Context context, String noticeID, String fileName) {
    	String setPictureUrl = null;

    	SessionData session = new SessionData(context);

    	setPictureUrl = noticeID + fileName + "_p";

    	return setPictureUrl;
    }
    
    // ArrayList -> String 변환 (,기준으로)
    public static String arrayListToString(ArrayList<String> array) {
    	// A null list gives null and an empty list gives "". The comma follows every element but
    	// the last, so ["a","b"] gives "a,b".
    	String array_result = "";
    	
    	if(array == null) {
    		array_result = null;
    	} else {
    		for(int i=0; i<array.size(); i++){
    			if(array.size() == i+1) {
    				array_result = array_result + array.get(i);
    			} else {
    				array_result = array_result + array.get(i) + ",";	
    			}
            }
    	}
    	
    	return array_result;
    }
    
    // ArrayList -> String 변환 (","기준으로, 큰따옴표까지 붙이기)
    public static String arrayListToJsonString(ArrayList<String> array) {
    	String array_result = "";
    	
    	if(array == null) {
    		array_result = null;
    	} else {
    		for(int i=0; i<array.size(); i++){
    			if(array.size() == i+1) {
    				// Elements are wrapped in double quotes as they are, with no escaping, so
    				// ["a","b"] gives the text ["a","b"].
    				array_result = array_result + "\"" + array.get(i) + "\"";
    			} else {
    				array_result = array_result + "\"" + array.get(i) + "\",";	
    			}
            }
    	}
    	
    	// An empty list gives [], and a null list gives [null] because the null result is
    	// concatenated as text.
    	return "[" + array_result + "]";
    }
    
    //String 비용합치기 및 원붙이기
    public static String expnseSumProcess(String s){
        // Every comma-separated part must parse as a long, so an empty string or a non-numeric
        // part throws NumberFormatException; "1000,2500" sums to 3500 and returns "3,500원".
        String[] ss = s.split(",");
        long sum = 0;
        for (int i = 0; i < ss.length; i++) {
        	sum = sum + Long.parseLong(ss[i]);
        }
        
        return String.valueOf(StringUtil.makeStringComma(sum+""))+"원";
    }
    
    public static String makeStringComma(String str) { 
        // Empty input returns "" at once because parseLong would throw on it.
        if (str.length() == 0) {
            return ""; 
        }
        long value = Long.parseLong(str); 
        
        // The pattern groups by thousands: "1234567" gives "1,234,567" and "-5000" gives "-5,000".
        DecimalFormat format = new DecimalFormat("###,###"); 
        return format.format(value); 
    } 
    
    public static String StringReplace(String str){
    	String match = ",";
    	// A comma has no special meaning in a regex, so every comma is removed literally, which
    	// undoes makeStringComma: "1,234" gives "1234".
    	str = str.replaceAll(match, "");
    	
    	return str;
    }
    
    //정규식(ch_word1)에 맞는 부분을 ch_word2로 치환
    public static String ChangeString(String String_tochange, String ch_word1, String ch_word2) { 
        // ch_word1 is a regular expression and ch_word2 a replacement string in which $ and
        // backslash are special, as in Matcher.appendReplacement.
        Pattern p = Pattern.compile(ch_word1); 
        Matcher m = p.matcher(String_tochange); 
        StringBuffer sb = new StringBuffer(); 

        // Each match is replaced in turn and appendTail adds the text after the last match, so the
        // result equals replaceAll with the same arguments.
        while(m.find()){ 
          m.appendReplacement(sb, ch_word2); 
        } 
        m.appendTail(sb); 

        return sb.toString(); 
    } 
    
    
    //HTML <img> 태그 제거
    public static String repalceImagTag(String str){
      // Only img tags that contain src= are removed; the captured URL group is discarded.
      str = str.replaceAll("<img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*>","");
      return str;
    }
    
    //HTML 글자수 파악
    public static int NumberOfLetter(String str){
    	// Strips simple tags, line breaks and &nbsp; before counting, so the result is visible
    	// characters only; other entities still count as several characters.
    	String sub_content = (str).replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "").replaceAll("\r|\n|&nbsp;", "");
    	sub_content = sub_content.replaceAll("<img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*>","");
    	// length counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
    	// as two.
    	int length = sub_content.length();
    	
    	return length;
    }
    
  //HTML 태그 없애기
    public static String repalceTag(String str){
    	// Runs the same two removal passes as NumberOfLetter and returns the text, not its length.
    	// The first pattern matches only tag names made of letters, so a tag such as h1 stays.
    	String sub_content = (str).replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "").replaceAll("\r|\n|&nbsp;", "");
    	sub_content = sub_content.replaceAll("<img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*>","");
    	
    	return sub_content;
    }
    
    //시간 분해
    public static String splitHour(String str){
    	// Returns the text before the first colon, so "09:30" gives "09"; with no colon the whole
    	// string comes back.
    	String hour = str.split(":")[0];
    	return hour;
    }
    
    //분 분해
    public static String splitMin(String str){
    	// Returns the text between the first and second colons; input without a colon makes the
    	// index throw ArrayIndexOutOfBoundsException.
    	String min = str.split(":")[1];
    	return min;
    }
    
    //텍스트에서 숫자'만' 추출
    public static int StringinNumber(String str){
        // Keeps only ASCII digits and parses them as one number, so "A1-2b3" gives 123. A minus
        // sign is dropped, and input with no digits or with too many for an int throws
        // NumberFormatException.
        StringBuffer buff = new StringBuffer();
        char c;
        
        for(int i=0;i<str.length();i++){
            c = str.charAt(i);
            if('0' <= c && c <= '9'){
                buff.append(c);
            }
        }
        
        int number = Integer.parseInt(buff.toString());
        
        return number;
    }
    
    public static String getFileSize(Context ctx, Long size){
		// size is unboxed, so a null Long throws; the text is Android Formatter's short, rounded
		// form for the context's locale.
		String FileSize = Formatter.formatShortFileSize(ctx, size);
	
		return FileSize;
	}
    
	

    public static class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String p_Url) {
			super(p_Url);
		}
	
		@Override
		public void updateDrawState(TextPaint p_DrawState) {
			// super sets the link colour and the underline first; turning the underline off
			// afterwards is what removes it.
			super.updateDrawState(p_DrawState);
			p_DrawState.setUnderlineText(false);                    
	    }
	}
	
	public static void removeUnderlines(Spannable p_Text) {
		// Every URLSpan over the whole text is replaced by a URLSpanNoUnderline with the same URL
		// and range.
		URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);
	
		for(URLSpan span:spans) {
			// Start and end are read before removeSpan because a detached span no longer reports
			// its position.
			int start = p_Text.getSpanStart(span);
	        int end = p_Text.getSpanEnd(span);
	        p_Text.removeSpan(span);
	        span = new URLSpanNoUnderline(span.getURL());
	        // The new span is set with flags 0, not with the old span's flags.
	        p_Text.setSpan(span, start, end, 0);
	    }
	}
	
	
	
	
	
	
	//ArrayList<HashMap<String, String>> to Json
	public static String ConvertJSONObjectToString(ArrayList<HashMap<String, String>> Content){
		// All maps merge into one JSON object, so a key in a later map overwrites the same key
		// from an earlier one: [{a:1},{a:2,b:3}] gives {"a":"2","b":"3"}. An empty list gives
		// null, and a null key or value throws on toString.
		if(Content.size() != 0){
			JSONObject ChatItemsJSON = new JSONObject(); 
			
			for(int i = 0; i < Content.size(); i++){
				   try {
					   	Iterator<Map.Entry<String, String>> iterator = Content.get(i).entrySet().iterator();
		 			   	while(iterator.hasNext()){ 
		 			   		Map.Entry<String, String> entry = iterator.next(); 
		 			   		ChatItemsJSON.put(entry.getKey().toString(), entry.getValue().toString());  
		 			   	}
				   } catch (JSONException e) {
					   e.printStackTrace();
				   }
			}
			
			return ChatItemsJSON.toString();
			
		} else {
			return null;
		}
	}
	
	//ArrayList<HashMap<String, String>> to Json ( Key = 첫 번째 키의 값, Value = 두 번째 키의 값 )
	public static String ConvertJSONObjectToStringCustom1(ArrayList<HashMap<String, String>> Content){
		if(Content.size() != 0){
			    // The first two keys of the first map, in HashMap iteration order, name the key
			    // column and the value column for every row; that map needs at least two entries
			    // or TempKey.get(1) throws.
			    Iterator<Map.Entry<String, String>> iterator = Content.get(0).entrySet().iterator();
 			    ArrayList<String> TempKey = new ArrayList<String>();
 			    
 			   	while(iterator.hasNext()){ 
 			   		Map.Entry<String, String> entry = iterator.next(); 
 			   		TempKey.add(entry.getKey().toString());  
 			   	}
 			    
                JSONObject a = new JSONObject(); 
                
                for (int i = 0; i < Content.size(); i++) {       
                   try {
                         // With keys k1 and k2, a row {k1:"A", k2:"B"} adds "A":"B", and rows with
                         // the same k1 value overwrite each other.
                         a.put(Content.get(i).get(TempKey.get(0)), Content.get(i).get(TempKey.get(1))); 
                   } catch (JSONException e) {
					   e.printStackTrace();
				   }
                }
                
                return a.toString();
		} else {
			return null;
		}
	}
	
	//Json String -> HashMap<String, String> 로 변환
	public static HashMap<String, String> ConvertStringToHashMap(String jsonString) {
		HashMap<String, String> myHashMap = new HashMap<String, String>();
	    try {
	            // Invalid JSON is printed and an empty map is returned. Nested objects and arrays
	            // become their JSON text, numbers their decimal text, and JSON null the text
	            // "null".
	            JSONObject jObject = new JSONObject(jsonString);
	            Iterator<?> keysItr = jObject.keys();

	            while(keysItr.hasNext()) {
	                String key = keysItr.next().toString();

	                String value = jObject.get(key).toString();
	                myHashMap.put(key, value);
	                
	            }
	    } catch (JSONException e) {
			e.printStackTrace();
		}

	   return myHashMap;
	}
	
	//HashMap -> value 값 Return
	public static String HashMapValue(HashMap<String, String> ans) {
	      String value = null;

	      // Goes through all entries and keeps the last value seen, so the result is predictable
	      // only for a one-entry map; an empty map gives null.
	      for (String key: ans.keySet()) {
	         value = ans.get(key);
	      }
	      return value;
	   }
	
	//Json String -> ArrayList<HashMap<String, String>> 로 변환
		public static ArrayList<HashMap<String, String>> ConvertStringToArrayHashMapCustom(String jsonString) {
			ArrayList<HashMap<String, String>> ash = new ArrayList<HashMap<String, String>>();
		    try {
		            JSONObject jObject = new JSONObject(jsonString);
		            Iterator<?> keysItr = jObject.keys();

		            while(keysItr.hasNext()) {
		            	// Each top-level key becomes its own row: {"1":"A","2":"B"} gives rows
		            	// {number:"1", code:"A"} and {number:"2", code:"B"}, in the JSON object's
		            	// key order.
		            	HashMap<String, String> myHashMap = new HashMap<String, String>();
		                String key = keysItr.next().toString();

		                String value = jObject.get(key).toString();
		                myHashMap.put("number", key);
		                myHashMap.put("code", value);
		                
		                ash.add(myHashMap);
		            }
		    } catch (JSONException e) {
				e.printStackTrace();
			}

		   return ash;
		}
		
		//1차원 HashMap -> 2차원 배열로 변환 ( key:day - value:flag, earlyLeaveWork, workPlace, absence, holiday, time )
		public static HashMap<String, HashMap<String, String>> ConvertStringToArrayHashMapCustom2(String jsonString) {
			ArrayList<String> data = ConvertJSONArrayToArrayList(jsonString);
			HashMap<String, HashMap<String, String>> data3 = new HashMap<String, HashMap<String, String>>();
			
			for(int i=0; i< data.size(); i++)
	        {
	            HashMap<String, String> data2 = ConvertStringToHashMapCustom2(data.get(i)) ;
	            
	            // day must hold epoch milliseconds; an empty or missing day makes Long.valueOf
	            // throw NumberFormatException.
	            Date now = new Date(Long.valueOf(data2.get("day").toString()));

	            // Pattern "d" gives the day of month without padding, in the default time zone, so
	            // rows are keyed "1" to "31" and of two rows on the same day of month only the
	            // later one is kept.
	            SimpleDateFormat format = new SimpleDateFormat("d"); 

	            String day = format.format(now); 
	            
	           data3.put(day, data2);
	        }
			return data3;
		}
	
		//Class 1차원 HashMap<String, String>, Json String
		public static HashMap<String, String> ConvertStringToHashMapCustom2(String jsonString) {
			HashMap<String, String> myHashMap = new HashMap<String, String>();
		    try {
		            JSONObject jObject = new JSONObject(jsonString);
		            // optString gives "" for a missing field; for time, which holds an object, it
		            // gives that object's JSON text, which ConvertStringToHashMapCustom3 then
		            // parses.
		            String flag = jObject.optString("flag", "");
		            String earlyLeaveWork = jObject.optString("earlyLeaveWork", "");
		            String workPlace = jObject.optString("workPlace", "");
		            String absence = jObject.optString("absence", "");
		            String holiday = jObject.optString("holiday", "");
		            String day = jObject.optString("day", "");
		            String time = jObject.optString("time", "");
		            String cHoliday = jObject.optString("cHoliday", "");
		            
		            HashMap<String, String> temp = new HashMap<String, String>();
		            
		            // The four time keys are set in both branches: from the nested object when
		            // time is non-empty, otherwise as "". If time is not valid JSON,
		            // ConvertStringToHashMapCustom3 returns an empty map and the four values are
		            // null.
		            if(!time.equals("")){
		            	temp = ConvertStringToHashMapCustom3(time);
		            	
		            	myHashMap.put("goWorkTime", temp.get("goWorkTime"));
		            	myHashMap.put("leaveWorkTime", temp.get("leaveWorkTime"));
		            	myHashMap.put("nightOvertime", temp.get("nightOvertime"));
		            	myHashMap.put("holidayOvertime", temp.get("holidayOvertime"));
		            } else {
		            	myHashMap.put("goWorkTime", "");
		            	myHashMap.put("leaveWorkTime", "");
		            	myHashMap.put("nightOvertime", "");
		            	myHashMap.put("holidayOvertime", "");
		            }

		            myHashMap.put("flag", flag);
	            	myHashMap.put("earlyLeaveWork", earlyLeaveWork);
	            	myHashMap.put("workPlace", workPlace);
	            	myHashMap.put("absence", absence);
	            	myHashMap.put("holiday", holiday);
	            	myHashMap.put("cHoliday", cHoliday);
	            	myHashMap.put("day", day);
		    } catch (JSONException e) {
				e.printStackTrace();
			}

		   // If the outer string fails to parse, the map comes back empty, with none of these
		   // keys.
		   return myHashMap;
		}
		
		//Class 1차원 HashMap<String, String>, Json String
		public static HashMap<String, String> ConvertStringToHashMapCustom3(String jsonString) {
			HashMap<String, String> myHashMap = new HashMap<String, String>();
		    try {
		            JSONObject jObject = new JSONObject(jsonString);
		            // Each of the four fields defaults to "" when it is missing.
		            String goWorkTime = jObject.optString("goWorkTime", "");
		            String leaveWorkTime = jObject.optString("leaveWorkTime", "");
		            String nightOvertime = jObject.optString("nightOvertime", "");
		            String holidayOvertime = jObject.optString("holidayOvertime", "");
		            
	            	myHashMap.put("goWorkTime", goWorkTime);
	            	myHashMap.put("leaveWorkTime", leaveWorkTime);
	            	myHashMap.put("nightOvertime", nightOvertime);
	            	myHashMap.put("holidayOvertime", holidayOvertime);
		    } catch (JSONException e) {
				e.printStackTrace();
			}

		   return myHashMap;
		}
		
		//Json 배열 -> 2차원 HashMap으로 변환 ( key:locations1, locations2, ... - value:lat, lon )
			public static HashMap<String, HashMap<String, String>> ConvertStringToArrayHashMapCustom_Locations(String jsonString) {
				HashMap<String, HashMap<String, String>> data3 = new HashMap<String, HashMap<String, String>>();
				
				// The text "0" counts as no locations and gives an empty map.
				if(jsonString.equals("0")){
					return data3;
				} else {
					ArrayList<String> data = ConvertJSONArrayToArrayList(jsonString);
					
					for(int i=0; i< data.size(); i++)
			        {
			            HashMap<String, String> data2 = ConvertStringToHashMapCustom_Locations(data.get(i)) ;
			            
			            // Keys are 1-based, so the first element becomes locations1.
			            int num = i+1;
			            
			           data3.put("locations"+num, data2);
			        }
					
					return data3;
				}
			}

			
			
			//Class 1차원 HashMap<String, String>, Json String 직업위치 설정된 것 - locations : 위도, 경도
			public static HashMap<String, String> ConvertStringToHashMapCustom_Locations(String jsonString) {
				HashMap<String, String> myHashMap = new HashMap<String, String>();
			    try {
			    	// An empty string gives an empty map without parsing.
			    	if(!jsonString.equals("")){
			    		JSONArray mArray = new JSONArray(jsonString);

			    		for (int j = 0; j < mArray.length(); j++) {
			    			String member_id = mArray.getString(j);

			    			// Even indexes fill lat and odd ones lon, so ["1.5","2.5"] gives lat
			    			// 1.5 and lon 2.5; with more than two values each later pair
			    			// overwrites the one before, leaving the last pair.
			    			if(j%2 == 0){
			    				myHashMap.put("lat", member_id);
			    			} else {
			    				myHashMap.put("lon", member_id);
			    			}
			    		}
			    	}
			    } catch (JSONException e) {
					e.printStackTrace();
				}

			   return myHashMap;
			}
		
		
		//String JSONArraytype => ArrayList<String> 로 변환
		public static ArrayList<String> ConvertJSONArrayToArrayList(String str){
			ArrayList<String> result = new ArrayList<String>();

			try {
				// Empty input returns an empty list, and invalid JSON is printed and also gives an
				// empty list. getString turns non-string elements such as objects into their JSON
				// text.
				if(!str.equals("")){
					JSONArray mArray = new JSONArray(str);

					result.clear();

					for (int j = 0; j < mArray.length(); j++) {
						String member_id = mArray.getString(j);

						result.add(member_id);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}
		
		//ArrayList to String JSONArray형식으로 변환
		public static String ConvertJSONArrayToArrayList(ArrayList<String> member){
			// An empty list gives null, not "[]"; otherwise JSONArray quotes and escapes each
			// string, so ["a","b"] becomes the text ["a","b"].
			if(member.size() != 0){
				JSONArray ChatItemsJSON = new JSONArray(); 

				for(int i = 0; i < member.size(); i++){
					ChatItemsJSON.put(member.get(i));
				}

				return ChatItemsJSON.toString();

			} else {
				return null;
			}
		}
		
	// src 안에서 sub가 겹치지 않게 나오는 횟수
	public int countSubstring(String src, String sub) {
		  int count = 0, fromIndex = 0;
		  // Without this guard an empty sub would be found at the same fromIndex forever, because
		  // fromIndex would never advance.
		  if (sub.length() == 0) {
			  return count;
		  }
		  while ((fromIndex = src.indexOf(sub, fromIndex)) != -1 ){
		    count++;
		    // Moving past the whole match keeps counts non-overlapping: "aaaa" with "aa" gives 2,
		    // not 3.
		    fromIndex += sub.length();
		  }
		  
		  return count;
		}
}
