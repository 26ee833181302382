/*
 * Holds one notice as parsed from a server response, with every field kept as a string. It also
 * defines the request codes passed as the first parameter to AnnonceAsyncPro, and through it to
 * AnnonceUtil.Connector_JSON.
 */
package norvefen.annonce;

import java.io.Serializable;

public class AnnonceData implements Serializable {

	// start 0, top 1, bottom 2, update 3
	public static final int INSATALL = 0;
	public static final int TOP = 1;
	public static final int BOTTOM = 2;
	public static final int UPDATE_NOTICE = 3;

	/**
	 * regTime is the paging cursor. Bottom loads send the last item's value unchanged, and top
	 * refreshes parse it with Long.valueOf, so it must hold a decimal integer. noticeID and
	 * regTime together identify a notice for the reload requests.
	 */
	String userID, userName, position, noticeID, subject, content, imageNames,
			attachName, comment, commented, comments, regTime;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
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

	public String getNoticeID() {
		return noticeID;
	}

	public void setNoticeID(String noticeID) {
		this.noticeID = noticeID;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

}
