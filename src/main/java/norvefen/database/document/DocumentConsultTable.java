/*
 * Names the document_consult table and its columns, and builds its create statement. All five
 * columns are TEXT and no primary key is declared, so the schema accepts several rows with the
 * same _id.
 */
package norvefen.database.document;

public class DocumentConsultTable {

	public static final String TABLE_NAME = "document_consult";
	
	public static final String ID = "_id";
	public static final String CONTENT = "content";
	public static final String OPTION_ONE = "option_one";
	public static final String OPTION_TWO = "option_two";
	public static final String OPTION_THREE = "option_three";
	
	public static final String CREATE_DB = "create table "+TABLE_NAME+" ("
			+ ID 			+" TEXT, "
			+ CONTENT 		+" TEXT, "
			+ OPTION_ONE 	+" TEXT, "
			+ OPTION_TWO 	+" TEXT, "
			+ OPTION_THREE 	+" TEXT"
			+ ");";
	
}
