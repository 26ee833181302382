/*
 * Names the member table and its columns, and builds its create statement. Unlike the other
 * tables, the key column is m_id, declared as primary key, so each member id is stored in only one
 * row.
 */
package norvefen.database.table;

public class MemberTable {

	public static final String TABLE_NAME = "member";
	
	public static final String ID = "m_id";
	public static final String NAME = "m_name";
	public static final String TYPE = "m_type";
	public static final String COMPANY_NUMBER = "c_num";
	public static final String MOBILE_NUM = "m_num";
	public static final String JOB_POSITION = "position";
	public static final String STATUS_MESSAGE = "status";
	public static final String GROUP_CODE = "code";
	public static final String EMAIL = "email";
	public static final String INSTALL = "install";
	public static final String UDATE_TIME = "time";
	public static final String OPTION_ONE = "option_one";
	public static final String OPTION_TWO = "option_two";
	
	public static final String CREATE_DB = "create table "+TABLE_NAME+" ("
			+ MemberTable.ID+" TEXT primary key, "
			+ MemberTable.NAME+" TEXT, "
			+ MemberTable.TYPE+" TEXT, "
			+ MemberTable.COMPANY_NUMBER+" TEXT, " 
			+ MemberTable.MOBILE_NUM+" TEXT, "
			+ MemberTable.JOB_POSITION+" TEXT, " 
			+ MemberTable.STATUS_MESSAGE+" TEXT, "
			+ MemberTable.GROUP_CODE+" TEXT, " 
			+ MemberTable.EMAIL+" TEXT, " 
			+ MemberTable.INSTALL+" TEXT, " 
			+ MemberTable.UDATE_TIME+" TEXT, "
			+ MemberTable.OPTION_ONE+" TEXT, " 
			+ MemberTable.OPTION_TWO+" TEXT"
			+ ");";
	
	/**
	 * These two share the value 1 but apply to different TEXT columns, install and m_type. Compare
	 * each only against its own column.
	 */
	public static final int TYPE_INSTALL_TRUE = 1;
	public static final int TYPE_MEMEBER_TYPE_ADD = 1;
}
