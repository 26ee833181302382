/*
 * Holds one comment's fields as strings, filled from server maps when comments are loaded and read
 * by the list adapter, and defines the integer codes that select an operation in the async task.
 */
package norvefen.util.reply;

/**
 * 투데이,공지 댓글 정보 클래스
 */
public class Common_CommentData {
	String number;
	String userID;
	String userName;
	String position;
	String content;
	/**
	 * The adapter parses this as a long for display, and the first list entry's time is sent as
	 * the cursor when more comments are loaded.
	 */
	String time;
	
	/**
	 * Codes 1001 to 1004 are the values the async task switches on, and the same numbers are
	 * passed to the connectors as request codes.
	 */
	public static final int WRITE_COMMENT = 1001;
	public static final int DELETE_COMMENT = 1002;
	public static final int MODY_COMMENT = 1003;
	public static final int LOAD_COMMENTS = 1004;
	public static final int LOAD_COMMENTS2 = 1005;
	public static final int LOAD_COMMENTS3 = 1006;
	public static final int DELETE_COMMENT_DIALOG = 1007;
	public static final int MODY_COMMENT_DIALOG = 1008;
	public static final int FAIL = 1009;
	public static final int UPDATE_COMMENT = 1010;
	
	public void setNumber(String ans){
		this.number = ans;
	}
	public String getNumber(){
		return this.number;
	}
	public void setUserID(String ans){
		this.userID = ans;
	}
	public String getUserID(){
		return this.userID;
	}
	public void setUserName(String ans){
		this.userName = ans;
	}
	public String getUserName(){
		return this.userName;
	}
	public void setPosition(String ans){
		this.position = ans;
	}
	public String getPosition(){
		return this.position;
	}
	public void setContent(String ans){
		this.content = ans;
	}
	public String getContent(){
		return this.content;
	}
	public void setTime(String ans){
		this.time = ans;
	}
	public String getTime(){
		return this.time;
	}
}
