/*
 * Plain holder for one invitable contact: identifiers, display name, phone number, sort key and a
 * checked flag, each read and written only through its getter and setter pair.
 */
package norvefen.fellow.invite;

public class Contact{

	private String id;
	private String contact_id;
	private String name;
	private String number;
	private String sortKey;
	
	private boolean isCheck;


	/**
	 * Two pairs of state codes: 0 and 1 for SMS, 2 and 3 for email. No method in this class reads
	 * them.
	 */
	public static final int SMS_PRO   = 0;
	public static final int SMS_OK    = 1;

	public static final int EMAIL_PRO = 2;
	public static final int EMAIL_OK  = 3;


	public String getId() {
		return id;
	}

	public void setId(String ans) {
		id = ans;
	}


	public String getContactId() {
		return contact_id;
	}

	public void setContactId(String ans) {
		contact_id = ans;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return number;
	}

	public void setNum(String num) {
		this.number = num;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	public boolean isCheck() {
		return isCheck;
	}
	
	public void setCheck(boolean b) {
		isCheck = b;
	}
}
