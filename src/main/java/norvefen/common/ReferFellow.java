/*
 * Looks up users, rooms and groups in the local database and turns the first matching row into
 * display strings or small data objects. Each lookup opens a cursor through DatabaseManager with a
 * query from QueryData and hands it to DatabaseManager.closeCursor before returning. Most lookups
 * read a row only when the cursor is non-null and has rows. When nothing matches, methods fall
 * back to a fixed name string, an empty string, an empty ReferData or list, or null for the scope
 * lookups.
 */
package norvefen.common;

import android.content.Context;
import android.database.Cursor;

import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.fellow.FellowData;

import java.util.ArrayList;
import java.util.List;

public class ReferFellow
{

	/**
	 * Holds a display name, group name, position, install flag and membership flag. The fields are
	 * package-private, so code in this package can also set them directly.
	 */
	public static class ReferData
	{
		String userName;
		String groupName;
		String userPosition;

		public String getUserPosition()
		{
			return userPosition;
		}

		public void setUserPosition(String userPosition)
		{
			this.userPosition = userPosition;
		}

		public String getGroupName()
		{
			return groupName;
		}

		public void setGroupName(String groupName)
		{
			this.groupName = groupName;
		}

		boolean isInstall;
		boolean isMember;

		public boolean isInstall()
		{
			return isInstall;
		}

		public void setInstall(boolean isInstall)
		{
			this.isInstall = isInstall;
		}

		public String getUserName()
		{
			return userName;
		}

		/**
		 * Despite the parameter name, this sets userName.
		 */
		public void setUserName(String groupName)
		{
			this.userName = groupName;
		}

		public boolean isMember()
		{
			return isMember;
		}

		public void setMember(boolean isMember)
		{
			this.isMember = isMember;
		}

	}

	public static String groupNameProcess(String childGroupName, String parentGroupName)
	{
		String name = childGroupName;
		// Joins as "parent > child" only when the parent is non-empty: "Sales" and "Team A" give
		// "Sales > Team A". A null or empty parent returns the child name alone.
		if (parentGroupName != null && !parentGroupName.equals(""))
		{
			name = parentGroupName + " > " + childGroupName;
		}
		return name;
	}

	public static String name_Position_Chat(Context context, String id)
	{
		Cursor c = DatabaseManager.openCursor(context, QueryData.searchUser(id));

		// This fixed fallback is returned when no user row matches.
		String name = "알수없음";
		if (c != null && c.getCount() != 0)
		{
			c.moveToNext();
			name = c.getString(c.getColumnIndex("m_name"));

			String position = c.getString(c.getColumnIndex("position"));

			if (position != null && !position.equals(""))
			{
				// Name and position are joined with one space; a null or empty position leaves the
				// bare name.
				name = name + " " + position;
			}

		}

		DatabaseManager.closeCursor(c);

		return name;
	}

	/**
	 * 조회되는 사용자의 이름과 설치여부를 가져온다.
	 */

	public static ReferData name_Position(Context context, String referID)
	{
		ReferData DATA = new ReferData();

		Cursor rCursor = DatabaseManager.openCursor(context, QueryData.searchUser(referID));

		if (rCursor != null && rCursor.getCount() != 0)
		{
			rCursor.moveToNext();

			String position = rCursor.getString(rCursor.getColumnIndex("position"));

			if (position != null && !position.equals(""))
			{
				DATA.setUserName(rCursor.getString(rCursor.getColumnIndex("m_name")) + " " + position);
			}
			else
			{
				DATA.setUserName(rCursor.getString(rCursor.getColumnIndex("m_name")));
			}

			boolean isUse = false;
			// Only a stored value of exactly 1 counts as installed.
			if (1 == rCursor.getInt(rCursor.getColumnIndex("install")))
			{
				isUse = true;
			}

			DATA.setInstall(isUse);

			DATA.setMember(true);
		}
		else
		{

			// Runs only when the user query finds no row. A person found here gets the "uu_name"
			// value and is marked as neither a member nor installed.
			Cursor oCursor = DatabaseManager.openCursor(context, QueryData.searchUserRoom(referID));

			if (oCursor != null && oCursor.getCount() != 0)
			{
				oCursor.moveToNext();

				DATA.setUserName(oCursor.getString(oCursor.getColumnIndex("uu_name")));
				DATA.setMember(false);
				DATA.setInstall(false);
			}

			DatabaseManager.closeCursor(oCursor);
		}

		DatabaseManager.closeCursor(rCursor);

		// If neither query matches, the object keeps its defaults: a null name and both flags
		// false.
		return DATA;
	}

	/**
	 * 사용자 정보를 가져옵니다. 이름과 직위, 그룹을 설정하고 해당 데이터값을 가진 객체를 반환합니다.
	 * 
	 * @return ReferData
	 */
	public static ReferData documentRefer(Context context, String referID)
	{
		ReferData DATA = new ReferData();

		Cursor rCursor = DatabaseManager.openCursor(context, QueryData.searchUser(referID));

		if (rCursor != null && rCursor.getCount() != 0)
		{
			rCursor.moveToNext();

			DATA.setUserName(rCursor.getString(rCursor.getColumnIndex("m_name")));

			String position = rCursor.getString(rCursor.getColumnIndex("position"));

			if (position != null && !position.equals(""))
			{
				DATA.setUserPosition(rCursor.getString(rCursor.getColumnIndex("position")));
			}
			else
			{
				// For a found user the position is never null, only empty. It stays null if no
				// user matches.
				DATA.setUserPosition("");
			}

			// The user's "code" column selects the group, and this cursor is closed before the
			// outer user cursor.
			Cursor gCursor = DatabaseManager.openCursor(context, QueryData.searchGroupByGroupCode(rCursor.getString(rCursor.getColumnIndex("code"))));

			if (gCursor != null && gCursor.getCount() != 0)
			{
				gCursor.moveToNext();
				DATA.setGroupName(gCursor.getString(gCursor.getColumnIndex("name")));
			}

			DatabaseManager.closeCursor(gCursor);
		}

		DatabaseManager.closeCursor(rCursor);

		return DATA;
	}

	/**
	 * toID로 조회한 _id 값을 반환해준다. 없으면 빈 문자열을 반환한다.
	 */
	public static String setRoomID(Context context, String toID)
	{
		String fromID = "";

		Cursor c = DatabaseManager.openCursor(context, QueryData.searchRoomIDMtoM(toID));

		if (c != null && c.getCount() != 0)
		{
			// When several rows match, only the first row's _id is used.
			c.moveToFirst();
			fromID = c.getString(c.getColumnIndex("_id"));
		}

		DatabaseManager.closeCursor(c);

		return fromID;
	}

	/**
	 * 부서코드를 입력하여 매칭되는 사용자의 ID목록을 리턴한다.
	 */
	public static List<String> getList_GroupSearch_ID(Context context, String groupCode)
	{
		List<String> search_List = new ArrayList<String>();

		Cursor groupSearchID = DatabaseManager.openCursor(context, QueryData.searchUserByGroupCode(groupCode));

		// A fresh cursor sits before the first row, so calling moveToNext count times walks rows 0
		// to count-1 and collects each m_id.
		for (int i = 0; i < groupSearchID.getCount(); ++i)
		{
			groupSearchID.moveToNext();

			String result = groupSearchID.getString(groupSearchID.getColumnIndex("m_id"));

			search_List.add(result);
		}

		DatabaseManager.closeCursor(groupSearchID);

		return search_List;
	}

	public static FellowData.MemberData getUserScopeInfo(Context context, String ID)
	{
		FellowData.MemberData data = new FellowData.MemberData();
		Cursor personCursor = DatabaseManager.openCursor(context, QueryData.searchUser(ID));
		if (personCursor != null && personCursor.getCount() != 0)
		{
			personCursor.moveToNext();
			data.setCheck(true);
			data.setId(personCursor.getString(personCursor.getColumnIndex("m_id")));
			data.setName(personCursor.getString(personCursor.getColumnIndex("m_name")));
			data.setPosition(personCursor.getString(personCursor.getColumnIndex("position")));
		}
		else
		{
			// Returns null rather than an empty object when the ID matches no user, so callers
			// must check for null.
			data = null;
		}

		DatabaseManager.closeCursor(personCursor);

		return data;
	}

	public static FellowData getGroupScopeInfo(Context context, String Code)
	{
		FellowData data = new FellowData();

		Cursor GroupCursor = DatabaseManager.openCursor(context, QueryData.searchGroupByGroupCode(Code));
		if (GroupCursor != null && GroupCursor.getCount() != 0)
		{
			GroupCursor.moveToNext();
			data.setCheck(true);
			data.setCode(GroupCursor.getString(GroupCursor.getColumnIndex("code")));
			data.setGroupName(GroupCursor.getString(GroupCursor.getColumnIndex("name")));
			data.setP_Code(GroupCursor.getString(GroupCursor.getColumnIndex("p_code")));
			data.setId(GroupCursor.getString(GroupCursor.getColumnIndex("_id")));
		}
		else
		{
			// Null when the code matches no group. Otherwise check is true and the code, name,
			// parent code and _id come from the row.
			data = null;
		}

		DatabaseManager.closeCursor(GroupCursor);

		return data;
	}

	public static String getGroupParentName(Context context, String P_Code)
	{
		String pName = "";

		Cursor GroupCursor = DatabaseManager.openCursor(context, QueryData.searchGroupParentNameByGroupPCode(P_Code));

		if (GroupCursor != null && GroupCursor.getCount() != 0)
		{
			GroupCursor.moveToNext();
			// Stays an empty string when no row matches the parent code.
			pName = GroupCursor.getString(GroupCursor.getColumnIndex("p_name"));
		}

		DatabaseManager.closeCursor(GroupCursor);

		return pName;
	}

}
