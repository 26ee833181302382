/*
 * One constructor reads the local database twice: first my member row by the session's client id,
 * then the group row named by that row's code. The fields are fixed after construction. A missing
 * member row leaves every field but id null, and without a group code the second query is skipped,
 * so groupName stays null.
 */
package norvefen.profile;

import android.content.Context;
import android.database.Cursor;

import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;

/**
 * 로그인한 사용자 정보 (member 테이블의 내 줄과 그 그룹)
 */
public class ClientData {

	private String id;
	private String name;
	private String position;
	private String groupCode;
	private String groupName;
	private String mobilePhone;
	private String officePhone;
	private String eMail;
	private String statusMessage;

	public ClientData(Context context) {
		id = new SessionData(context).getClientID();
		Cursor c = DatabaseManager.openCursor(context, QueryData.searchUser(id));
		// Only the first matching row is read.
		if (c.moveToFirst()) {
			name = c.getString(c.getColumnIndex("m_name"));
			position = c.getString(c.getColumnIndex("position"));
			groupCode = c.getString(c.getColumnIndex("code"));
			mobilePhone = c.getString(c.getColumnIndex("m_num"));
			officePhone = c.getString(c.getColumnIndex("c_num"));
			eMail = c.getString(c.getColumnIndex("email"));
			statusMessage = c.getString(c.getColumnIndex("status"));
		}
		DatabaseManager.closeCursor(c);
		if (groupCode != null) {
			Cursor g = DatabaseManager.openCursor(context, QueryData.searchGroupByGroupCode(groupCode));
			if (g.moveToFirst()) {
				groupName = g.getString(g.getColumnIndex("name"));
			}
			DatabaseManager.closeCursor(g);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPosition() {
		return position;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	/** 지도 표시용 짧은 그룹 이름 (6자까지) */
	public String getGroupShortName() {
		if (groupName == null || groupName.length() <= 6) return groupName;
		// Example: a 9-character name returns its first 6 characters. A null name, or one of 6 or
		// fewer characters, comes back unchanged.
		return groupName.substring(0, 6);
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public String geteMail() {
		return eMail;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
