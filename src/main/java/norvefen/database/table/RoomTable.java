/*
 * Names the room table and its columns, and builds its create statement. _id is not a key, so the
 * table can hold several rows with the same room id, for example one per uu_id.
 */
package norvefen.database.table;

public class RoomTable {

	public static final String TABLE_NAME = "room";
	
	public static final String ID = "_id";
	public static final String PERSON_ID = "uu_id";
	public static final String PERSON_NAME = "uu_name";
	public static final String TIME = "r_time";
	public static final String ROOM_TYPE = "room_type";
	
	public static final String CREATE_DB = "create table " + TABLE_NAME + " ("
			+ ID + " TEXT, " 
			+ PERSON_ID + " TEXT, "
			+ TIME + " TEXT, " 
			+ PERSON_NAME + " TEXT, " 
			+ ROOM_TYPE + " TEXT" 
			+ ");";
	
	public static final int TYPE_ROOM_M_TO_M = 1;
	public static final int TYPE_ROOM_MULTI = 2;
}
