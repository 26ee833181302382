package norvefen.chat.room;

/**
 * One row of the chat room list: the room, its partner, the time and text of the last message and
 * the number of unread messages (as text).
 */
public class RoomData {
	private String roomID;
	private long time;
	private String personID;
	private int roomType;
	private String count;
	private String personName;
	private String message;

	public String getRoomID() {
		return roomID;
	}

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPersonID() {
		return personID;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
