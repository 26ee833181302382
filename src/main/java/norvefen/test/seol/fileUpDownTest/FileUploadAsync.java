/*
 * Uploads a local file as a multipart chat message and records its lifecycle in the chat table row
 * keyed by msgID. doInBackground first inserts a pending row, then sends the company ID, token,
 * recipient list and file through ServerConnector.sendMultipart, passing this task as the progress
 * callback. A "S" result updates the row with room, time and file data and runs room processing;
 * any other outcome marks the row failed. The progress() and fail() callbacks update the same row,
 * and execute expects the recipient ID as its first argument.
 */
package norvefen.test.seol.fileUpDownTest;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norvefen.chat.ChatControl;
import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.util.ServerConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadAsync extends AsyncTask<Object, Integer, Void> implements FileUpDownProgress  {
	
	Context mContext;
	private SessionData mSession;
	private File mFile;
	/**
	 * Primary key of the inserted row; every later update matches _id against it.
	 */
	String msgID; 
	/**
	 * Divisor for the chunk count stored in option_one: a 20,000-byte file gives 20000 / 8192 = 2.
	 */
	int intFileDiv = 8*1024;
	
	public FileUploadAsync(Context context, File file) {
		this.mContext = context;
		this.mSession = new SessionData(this.mContext);
		this.mFile = file;
		// The ID is the new packet's ID with the current milliseconds appended, so two tasks built
		// from the same packet ID still get different keys.
		Message msg = new Message();
		String packetID = msg.getPacketID();
		packetID += System.currentTimeMillis();
		this.msgID = packetID;
	}
	
	/**
	 * Empty because the row is inserted in doInBackground.
	 */
	protected void onPreExecute() {};
	
	@Override
	protected Void doInBackground(Object... params) {
		JSONObject json = null;
		String result = null;
		String companyUrl = mSession.getCompanyURL();
		StringBuilder builder = new StringBuilder(String.valueOf(companyUrl)).append("/_app/chat/file/send");
		String url = builder.toString();
		List<Object> mFileList = new ArrayList<Object>();
		// The recipient ID, used as the row's person_id and in the "to" field.
		String to = (String) params[0];
		
		//DB insert
		preAttachMessage(mContext, msgID, mFile.getName(), to, mFile.getPath(), String.valueOf((int)(mFile.length()/intFileDiv)));
		
		try {
			ServerConnector.addParameter(mFileList, "cID", mSession.getCompanyID());
			ServerConnector.addParameter(mFileList, "token", mSession.getToken());
			// Sent as a one-element JSON array, e.g. "u1" becomes ["u1"].
			ServerConnector.addParameter(mFileList, "to", "[\""+to+"\"]");
			ServerConnector.addFile(mFileList, "files[0]", mFile);
			
			// Passing this lets ServerConnector report through progress() and fail().
			String response = ServerConnector.sendMultipart(url, mFileList, this);
			Log.e("fileUpload", "response = "+response);
			json = new JSONObject(response);
			// A missing result defaults to "F"; an exception leaves result null. Both lead to
			// attachFail below.
			result = json.optString("result", "F");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Comparing from the literal avoids a null check when the request threw.
		if( "S".equals(result)) {
			try {
				// If the response lacks the expected arrays, the JSONException is only logged and
				// the row keeps its pending values.
				postAttachMessage(mContext, msgID, json, to);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			attachFail(mContext, msgID);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
	}

	/**
	 * Writes the reported value into option_two of this task's row.
	 */
	@Override
	public void progress(int cur) {
		attachMessageProgress(mContext, msgID, cur);	
	}

	@Override
	public void fail() {
		attachFail(mContext, msgID);
	}
	
	/**
	 * Inserts a new row rather than updating one, and broadcasts without the extra argument used
	 * by updates.
	 */
	public static void preAttachMessage(Context context, String msgId, String name, String to, String path, String lenth) {
        ContentValues values = preAttachMessageValue(msgId, name, to, path, lenth);
        
        try {
            DatabaseManager.insert(context, "chat", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        BroadCast.sendChatBroadCast(context);
    }
    
    /**
     * 첨부파일 송신 전인 메시지 내용
     * @return ContentValues
     */
    private static ContentValues preAttachMessageValue(String msgID, String name, String personID, String path, String lenth) {
        // Pending row: option_one holds the chunk count, option_two starts at "0" for progress,
        // and option_three holds the local path.
        ContentValues values = new ContentValues();
        values.put("_id", msgID);
        values.put("person_id", personID);
        values.put("message", name);
        values.put("direction", 0);
        values.put("message_type", 100);
        values.put("status", 0);
        values.put("option_three", path);
        values.put("v_type", 8);
        values.put("option_one", lenth);
        values.put("option_two", "0");
        
        return values;
    }
    
    public static void postAttachMessage(Context context, String mesgId, JSONObject attach, String fromID) throws JSONException {
    	// Expects "to" and "files" arrays in the response; the first element of each supplies the
    	// chat ID and the file data, and getJSONArray throws if either is absent.
    	String roomID = attach.getJSONArray("to").getJSONObject(0).optString("chatID");
        ContentValues value = postAttachMessageValue(roomID, attach.getJSONArray("files").getJSONObject(0));
        
        String sql_where;
        try {
        	sql_where = "_id='" + mesgId + "'";
            DatabaseManager.update(context, "chat", sql_where, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        BroadCast.sendChatBroadCast(context, 1);
        String time = attach.getJSONArray("files").getJSONObject(0).optString("time");
        // The recipient ID is passed as fromID, together with the room and the file's time, before
        // the room broadcast.
        ChatControl.roomInfoProcess(context, roomID, fromID, time);
        
        BroadCast.sendRoomBroadCast(context);
    }
    
    /**
     * 첨부파일 메시지 송신 후 update 내용
     * @return ContentValues
     */
    private static ContentValues postAttachMessageValue(String roomID, JSONObject attach) {
        // Stores the whole file JSON in attach and replaces message with the name the server
        // returned.
        ContentValues values = new ContentValues();
        values.put("room_id", roomID);
        values.put("time", String.valueOf(attach.optString("time")));
        values.put("message", attach.optString("name"));
        values.put("status", -1);
        values.put("v_type", 7);
        values.put("attach", attach.toString());
        
        return values;
    }

    /**
     * Same update as progress() and onProgressUpdate use elsewhere: option_two, then a chat
     * broadcast.
     */
    private static void attachMessageProgress(Context context, String msgId, int progress) {
        ContentValues value = attachMessageProgressValue(progress);
        
        String sql_where = "_id='" + msgId + "'";
        try {
            DatabaseManager.update(context, "chat", sql_where, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        BroadCast.sendChatBroadCast(context, 1);
    }
    
    private static ContentValues attachMessageProgressValue(int progress) {
        ContentValues values = new ContentValues();
        values.put("option_two", String.valueOf(progress));
        
        return values;
    }
    
    /**
     * Reached from both fail() and a non-"S" result; a failed update is only logged.
     */
    private static void attachFail(Context context, String msgId) {
        ContentValues value = attachFailValue();
        
        String sql_where = "_id='" + msgId + "'";
        try {
            DatabaseManager.update(context, "chat", sql_where, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        BroadCast.sendChatBroadCast(context, 1);
    }
    
    private static ContentValues attachFailValue() {
        ContentValues values = new ContentValues();
        // v_type 9 is the failure value written for this row.
        values.put("v_type", 9);
        
        return values;
    }
    
}
