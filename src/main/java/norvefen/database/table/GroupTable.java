/*
 * Names the c_group table and its columns, and builds its create statement, with all columns TEXT
 * and no primary key.
 */
package norvefen.database.table;

public class GroupTable {

	public static final String TABLE_NAME = "c_group";
	
	public static final String ID = "_id";
	public static final String CODE = "code";
	public static final String NAME = "name";
	public static final String TYPE = "g_type";
	public static final String PARENT_CODE = "p_code";
	public static final String PARENT_NAME = "p_name";
	public static final String ADD_TIME = "g_time";
	/**
	 * START_TIME and END_TIME map to the g_one and g_two columns, so queries must use these
	 * constants rather than the field names.
	 */
	public static final String START_TIME = "g_one";
	public static final String END_TIME = "g_two";
	public static final String OPTION_THREE = "g_three";

	/**
	 * The g_type column holds one of these two strings.
	 */
	public static final String TYPE_NEW = "new";
	public static final String TYPE_ADD = "add";
	
	public static final String CREATE_DB = "create table " + TABLE_NAME + " ("
			+ ID + " TEXT, " 
			+ TYPE + " TEXT, "
			+ CODE + " TEXT, "
			+ NAME + " TEXT, " 
			+ PARENT_CODE + " TEXT, "
			+ PARENT_NAME + " TEXT, " 
			+ ADD_TIME + " TEXT, " 
			+ START_TIME + " TEXT, " 
			+ END_TIME + " TEXT, " 
			+ OPTION_THREE + " TEXT"
			+ ");";
}
