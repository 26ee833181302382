/*
 * Holds one talk as strings set from server data, and defines the mode codes that TalkAsyncPro
 * switches on and passes to TalkUtil.Connector_JSON.
 */
package norvefen.talk;

import java.io.Serializable;

public class TalkData implements Serializable {
	/**
	 * All fields are strings; like holds a count where empty means zero, and liked is "true" or
	 * empty, as TalkAsyncPro writes them.
	 */
	String users, userID, userName, position, departments, content, talkID,
			scope, like, liked, attachName, comment, commented, regTime,
			imageNames;

	public static final int INITIAL_DELAY_MILLIS = 300;

	/**
	 * Mode codes must stay distinct from each other and from 1010, since TalkAsyncPro uses them as
	 * case labels; this one is also sent for a TOP load when the list is empty.
	 */
	public static final int INSATALL = 0;

	/** 새글 모드 */
	public static final int TOP = 1;

	/** 옛글 모드 */
	public static final int BOTTOM = 2;

	/** 글이 올라갔을때 업데이트 모드 */
	public static final int UPLOAD_TALK = 20;

	/** 글이 달린 부분업데이트 모드 */
	public static final int UPDATE_TALK = 11;

	/** 좋아요 업데이트 모드 */
	public static final int UPDATE_LIKE = 14;

	/** 댓글 부분업데이트 모드 */
	public static final int COMMENTS = 8;

	/** 글을 업데이트 모드 */
	public static final int MODY_TALK = 29;

	/** 글의 보는대상 수정 모드 */
	public static final int MODY_SCOPE = 30;

	/** 글을 삭제 모드 */
	public static final int DELETE_TALK = 23;

	/**
	 * Sent as the talk key by update, like, delete and scope requests.
	 */
	public String getTalkID() {
		return talkID;
	}

	public void setTalkID(String talkID) {
		this.talkID = talkID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDepartments() {
		return departments;
	}

	public void setDepartments(String departments) {
		this.departments = departments;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getLiked() {
		return liked;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public String getImageNames() {
		return imageNames;
	}

	public void setImageNames(String imageNames) {
		this.imageNames = imageNames;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommented() {
		return commented;
	}

	public void setCommented(String commented) {
		this.commented = commented;
	}

	/**
	 * TOP loads parse this as a long and send it minus one; BOTTOM loads send it unchanged as the
	 * paging cursor.
	 */
	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
}
