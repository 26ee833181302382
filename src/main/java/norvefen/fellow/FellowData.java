/*
 * Plain serializable holder for one group row of the colleague list and the members listed under
 * it. The group has a check flag and so does each member, and nothing here ties the two together.
 * Both classes hold only getters and setters, so any rule about these values lives in their
 * callers.
 */
package norvefen.fellow;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 동료 목록의 그룹 한 줄 (그룹 정보와 그 구성원)
 */
public class FellowData implements Serializable {

	/**
	 * Kept at 1. Java serialization compares this value, so a stream written under a different
	 * value fails to load.
	 */
	private static final long serialVersionUID = 1L;

	private int groupType;
	private String id;
	private String code;
	private String p_Code;
	private String groupName;
	private boolean check;
	/**
	 * Starts as an empty list, so getGroupMembers returns null only after setGroupMembers(null).
	 * The getter hands out this list itself, so a caller that adds to it changes the group.
	 */
	private ArrayList<MemberData> groupMembers = new ArrayList<MemberData>();

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getP_Code() {
		return p_Code;
	}

	public void setP_Code(String p_Code) {
		this.p_Code = p_Code;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public ArrayList<MemberData> getGroupMembers() {
		return groupMembers;
	}

	public void setGroupMembers(ArrayList<MemberData> groupMembers) {
		this.groupMembers = groupMembers;
	}

	/**
	 * 그룹 구성원 한 명
	 */
	public static class MemberData implements Serializable {

		/**
		 * The nested class needs its own value, because each MemberData in the list is serialized
		 * as a separate object.
		 */
		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
		private String position;
		private String statusMessage;
		private String email;
		private String mobile;
		private String phone;
		private boolean install;
		private boolean check;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getStatusMessage() {
			return statusMessage;
		}

		public void setStatusMessage(String statusMessage) {
			this.statusMessage = statusMessage;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public boolean isInstall() {
			return install;
		}

		public void setInstall(boolean install) {
			this.install = install;
		}

		public boolean isCheck() {
			return check;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}
	}
}
