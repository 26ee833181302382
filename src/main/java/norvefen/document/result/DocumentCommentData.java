/*
 * Holds one comment on an approval document, filled through setters. time is a long value, and
 * commented has no getter, so other classes read it through the package-private field.
 */
package norvefen.document.result;

/**
 * 결재문서 댓글 정보 클래스
 */
public class DocumentCommentData {
	String id;
	String userID;
	String userName;
	String userPosition;
	String content;
	long time;
	boolean commented;

	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return this.id;
	}
	public void setUserID(String userID){
		this.userID = userID;
	}
	public String getUserID(){
		return this.userID;
	}
	public void setUserName(String userName){
		this.userName = userName;
	}
	public String getUserName(){
		return this.userName;
	}
	public void setUserPosition(String userPosition){
		this.userPosition = userPosition;
	}
	public String getUserPosition(){
		return this.userPosition;
	}
	public void setTime(long time){
		this.time = time;
	}
	public long getTime(){
		return this.time;
	}
	public void setContent(String content){
		this.content = content;
	}
	public String getContent(){
		return this.content;
	}
	public void setCommented(boolean commented){
		this.commented = commented;
	}
}
