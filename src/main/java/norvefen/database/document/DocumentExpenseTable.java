/*
 * Names the document_expense table and its columns, and builds its create statement: an _id, a
 * type, content and three option columns. All are TEXT with no primary key, so the schema does not
 * reject duplicate _id values.
 */
package norvefen.database.document;

public class DocumentExpenseTable {

	public static final String TABLE_NAME = "document_expense";
	
	public static final String ID = "_id";
	public static final String TYPE = "type";
	public static final String CONTENT = "content";
	
	public static final String OPTION_ONE = "option_one";
	public static final String OPTION_TWO = "option_two";
	public static final String OPTION_THREE = "option_three";
	
	public static final String CREATE_DB = "create table "+TABLE_NAME+" ("
			+ ID 			+" TEXT, "
			+ TYPE 			+" TEXT, "
			+ CONTENT 		+" TEXT, "
			+ OPTION_ONE 	+" TEXT, "
			+ OPTION_TWO 	+" TEXT, "
			+ OPTION_THREE 	+" TEXT"
			+ ");";
}
