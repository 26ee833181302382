/*
 * Names the document_history table and its columns, and builds its create statement. Each entry
 * carries a message, a type and the person's id, name, position and group. The key is the pair of
 * _id and arr_time, so one _id can hold many entries as long as their arrival times differ; a
 * repeated pair is rejected.
 */
package norvefen.database.document;

public class DocumentHistoryTable {

	public static final String TABLE_NAME = "document_history";

	public static final String ID = "_id";
	public static final String PERSON_ID = "p_id";
	public static final String PERSON_NAME = "p_name";
	public static final String PERSON_POSITION = "p_position";
	public static final String PERSON_GROUP = "p_grpup";
	public static final String ARRIVE_TIME = "arr_time";
	public static final String TYPE = "type";

	/**
	 * The type column is TEXT, so these int codes are stored as text; no constant uses the value
	 * 1.
	 */
	public static final int TYPE_WRITE = 0;
	public static final int TYPE_DECISION = 2;
	public static final int TYPE_COMMENT = 3;

	public static final String MESSAGE = "message";
	public static final String OPTION_ONE = "option_one";
	public static final String OPTION_TWO = "option_two";
	public static final String OPTION_THREE = "option_three";

	public static final String CREATE_DB = "create table " + TABLE_NAME + " ("
			+ ID + " TEXT, " 
			+ ARRIVE_TIME + " TEXT, " 
			+ TYPE + " TEXT, "
			+ MESSAGE + " TEXT, " 
			+ PERSON_ID + " TEXT, " 
			+ PERSON_NAME + " TEXT, " 
			+ PERSON_POSITION + " TEXT, " 
			+ PERSON_GROUP + " TEXT, " 
			+ OPTION_ONE + " TEXT, " 
			+ OPTION_TWO + " TEXT, " 
			+ OPTION_THREE + " TEXT,"
			+"primary key(" + ID + "," + ARRIVE_TIME + ")" 
			+ ");";
}
