/*
 * Names the document_absent table and its columns, and builds the statement that creates it. Every
 * column is declared TEXT, including the start and end times and their AM/PM flags.
 */
package norvefen.database.document;

public class DocumentAbsentTable {

	public static final String TABLE_NAME = "document_absent";
	
	public static final String ID = "_id";
	public static final String TYPE = "type";
	public static final String START_TIME = "start_time";
	public static final String START_FLAG = "start_flag";
	public static final String END_TIME = "end_time";
	public static final String END_FLAG = "end_flag";
	public static final String CONTENT = "content";
	public static final String DAY = "day";
	public static final String OPTION_ONE = "option_one";
	public static final String OPTION_TWO = "option_two";
	public static final String OPTION_THREE = "option_three";
	
	/**
	 * START_FLAG and END_FLAG are TEXT columns, so these Integer flags must be converted to and
	 * from strings when rows are written or read.
	 */
	public static final Integer FLAG_AM = 1;
	public static final Integer FLAG_PM = 2;
	
	public static final String CREATE_DB = "create table "+TABLE_NAME+" ("
			+ ID 			+" TEXT, "
			+ TYPE 			+" TEXT, "
			+ START_TIME 	+" TEXT, "
			+ START_FLAG 	+" TEXT, "
			+ END_TIME 		+" TEXT, "
			+ END_FLAG 		+" TEXT, "
			+ CONTENT 		+" TEXT, "
			+ DAY 			+" TEXT, "
			+ OPTION_ONE 	+" TEXT, "
			+ OPTION_TWO 	+" TEXT, "
			+ OPTION_THREE 	+" TEXT"
			+ ");";
	
}
