/*
 * Names the document table and its columns, and holds the codes written into them. Each document
 * records its writer and up to three confirmers, each with id, name, position and group columns
 * and a matching time column. It also records type, title, state, to-do flags, comment data and
 * attached file names. CREATE_DB declares every column TEXT with no primary key. Codes declared
 * here as int must therefore be turned into strings before they are stored, and compared as
 * strings after reading.
 */
package norvefen.database.document;

public class DocumentTable {

	public static final String TABLE_NAME = "document";

	public static final String ID = "_id";
	public static final String WRITER_ID = "writer_id";
	public static final String WRITER_NAME = "writer_name";
	public static final String WRITER_POSITION = "writer_position";
	public static final String WRITER_GROUP_NAME = "writer_group_name";
	/**
	 * Each confirmer slot uses the same four columns. The FIRST, SECOND and THIRD prefixes line up
	 * with the first_time, second_time and third_time columns and with the tens digit of the STATE
	 * codes.
	 */
	public static final String FIRST_CONFIRMER_ID = "first_id";
	public static final String FIRST_CONFIRMER_NAME = "first_name";
	public static final String FIRST_CONFIRMER_POSITION = "first_position";
	public static final String FIRST_CONFIRMER_GROUP_NAME = "first_group_name";
	public static final String SECOND_CONFIRMER_ID = "second_id";
	public static final String SECOND_CONFIRMER_NAME = "second_name";
	public static final String SECOND_CONFIRMER_POSITION = "second_position";
	public static final String SECOND_CONFIRMER_GROUP_NAME = "second_group_name";
	public static final String THIRD_CONFIRMER_ID = "third_id";
	public static final String THIRD_CONFIRMER_NAME = "third_name";
	public static final String THIRD_CONFIRMER_POSITION = "third_position";
	public static final String THIRD_CONFIRMER_GROUP_NAME = "third_group_name";
	public static final String REFER_ID= "refer_id";
	public static final String AGREEMENT_ID= "agreement_id";
	public static final String WRITE_TIME = "write_time";
	public static final String FIRST_TIME = "first_time";
	public static final String SECOND_TIME = "second_time";
	public static final String THIRD_TIME = "third_time";
	public static final String CURRENT_TIME = "d_time";
	public static final String TYPE = "doc_type";
	public static final String TITLE = "title";
	public static final String STATE = "state";
	public static final String NEW_FLAG = "d_check";
	public static final String TODO_CONFIRM = "td_confirm";
	public static final String TODO_AGREEMENT = "td_agree";
	public static final String COMMENT_COUNT = "c_count";
	public static final String COMMENT_TYPE = "c_type";
	public static final String ATTACH_FILE_NAMES = "file_names";
	
	/**
	 * Both string flag pairs use 1 for true and 2 for false, so an empty or null column matches
	 * neither constant.
	 */
	public static final String FLAG_NEW_TRUE = "1";
	public static final String FLAG_NEW_FLASE = "2";
	
	public static final String COMMENT_FLAG_TRUE = "1";
	public static final String COMMENT_FLAG_FALSE = "2";
	
	//사용안함
	public static final String OPTION_ONE = "option_one";
	public static final String OPTION_TWO = "option_two";
	public static final String OPTION_THREE = "option_three";
	
	public static final String CREATE_DB = "create table " + TABLE_NAME + " ("
			+ ID + " TEXT, " 
			+ WRITER_ID + " TEXT, " 
			+ WRITER_NAME + " TEXT, " 
			+ WRITER_POSITION + " TEXT, " 
			+ WRITER_GROUP_NAME + " TEXT, "
			+ FIRST_CONFIRMER_ID +  " TEXT, " 
			+ FIRST_CONFIRMER_NAME + " TEXT, " 
			+ FIRST_CONFIRMER_POSITION + " TEXT, " 
			+ FIRST_CONFIRMER_GROUP_NAME + " TEXT, "
			+ SECOND_CONFIRMER_ID + " TEXT, " 
			+ SECOND_CONFIRMER_NAME + " TEXT, " 
			+ SECOND_CONFIRMER_POSITION + " TEXT, " 
			+ SECOND_CONFIRMER_GROUP_NAME + " TEXT, "
			+ THIRD_CONFIRMER_ID + " TEXT, " 
			+ THIRD_CONFIRMER_NAME + " TEXT, " 
			+ THIRD_CONFIRMER_POSITION + " TEXT, " 
			+ THIRD_CONFIRMER_GROUP_NAME + " TEXT, "
			+ REFER_ID + " TEXT, "
			+ AGREEMENT_ID + " TEXT, "
			+ WRITE_TIME + " TEXT, " 
			+ FIRST_TIME + " TEXT, " 
			+ SECOND_TIME + " TEXT, " 
			+ THIRD_TIME + " TEXT, " 
			+ CURRENT_TIME + " TEXT, " 
			+ TYPE + " TEXT, "
			+ TITLE + " TEXT, "
			+ STATE + " TEXT, "
			+ NEW_FLAG + " TEXT, "
			+ TODO_CONFIRM + " TEXT, "
			+ TODO_AGREEMENT + " TEXT, "
			+ COMMENT_COUNT + " TEXT, "
			+ COMMENT_TYPE + " TEXT, "
			+ ATTACH_FILE_NAMES + " TEXT, "
			+ OPTION_ONE + " TEXT, " 
			+ OPTION_TWO + " TEXT, " 
			+ OPTION_THREE + " TEXT"
			+ ");";

	/**
	 * Values for the doc_type column, one for each detail table in this package: absent, consult
	 * and expense.
	 */
	public static final int TYPE_ABSENT = 0;
	public static final int TYPE_CONSULT = 1;
	public static final int TYPE_EXPENSE = 2;
	
	/**
	 * As with the string flags above, true is 1 and false is 2, so 0 matches neither.
	 */
	public static final int TODO_FLAG_TRUE = 1;
	public static final int TODO_FLAG_FALSE = 2;
	
	public static final String STATE_TEMP = "-1";
	
	/**
	 * State codes put the confirmer step in the tens digit and the outcome in the units digit: 0
	 * waiting, 1 approved, 3 rejected. For example, "21" means the second confirmer approved and
	 * "33" means the third rejected. They are strings, so compare them with equals rather than
	 * numerically or with ==.
	 */
	public static final String STATE_FIRST_WAIT = "10";
	public static final String STATE_FIRST_APPROVE = "11";
	public static final String STATE_FIRST_REJECT = "13";
	
	public static final String STATE_SECOND_WAIT = "20";
	public static final String STATE_SECOND_APPROVE = "21";
	public static final String STATE_SECOND_REJECT = "23";
	
	public static final String STATE_THIRD_WAIT = "30";
	public static final String STATE_THIRD_APPROVE = "31";
	public static final String STATE_THIRD_REJECT = "33";
	
	/**
	 * Agreement to-do codes follow the same tens-and-units pattern: 10 for ING, 11 for TRUE and 12
	 * for FALSE, with 0 meaning no value.
	 */
	public static final int AGREE_TODO_FLAG_NULL = 0;
	public static final int AGREE_TODO_FLAG_ING = 10;
	public static final int AGREE_TODO_FLAG_TRUE = 11;
	public static final int AGREE_TODO_FLAG_FALSE = 12;
}
