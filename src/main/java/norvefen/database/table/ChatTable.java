/*
 * Names the chat table and its columns, and holds the int codes for a message's send status, its
 * direction and the view type used to draw it. Only _id is a primary key, so each message id can
 * appear in only one row. Every other column, including the coded ones, is TEXT.
 */
package norvefen.database.table;

public class ChatTable {

	public static final String TABLE_NAME = "chat";

	public static final String ID = "_id";
	public static final String PERSON_ID = "person_id";
	public static final String PERSON_NAME = "person_name";
	public static final String MESSAGE = "message";
	public static final String MESSAGE_TYPE = "message_type";
	public static final String TIME = "time";
	public static final String ROOM_ID = "room_id";
	public static final String STATUS = "status";
	public static final String DOCUMENT_ID = "doc_id";
	public static final String CHECK_COUNT = "count";
	public static final String ATTACH = "attach";
	public static final String VIEW_TYPE = "v_type";
	public static final String DIRECTION = "direction";

	public static final String OPTION_ONE = "option_one";
	public static final String OPTION_TWO = "option_two";
	public static final String OPTION_THREE = "option_three";

	/**
	 * Column order here differs from the field declaration order: direction comes second and
	 * attach last. Look up column positions by name instead of assuming field order.
	 */
	public static final String CREATE_DB = "create table " + TABLE_NAME + " ("
			+ ID + " TEXT primary key, "
			+ DIRECTION + " TEXT, "
			+ MESSAGE_TYPE + " TEXT, "
			+ ROOM_ID + " TEXT, "
			+ PERSON_ID + " TEXT, " 
			+ PERSON_NAME + " TEXT, " 
			+ STATUS + " TEXT, " 
			+ MESSAGE + " TEXT, "
			+ VIEW_TYPE + " TEXT, "
			+ TIME + " TEXT, " 
			+ DOCUMENT_ID + " TEXT, "
			+ CHECK_COUNT + " TEXT, "
			+ OPTION_ONE + " TEXT, "
			+ OPTION_TWO + " TEXT, " 
			+ OPTION_THREE + " TEXT, "
			+ ATTACH + " TEXT" 
			+ ");";

	/**
	 * Success is -1, loading is 0 and failure is 1, so zero means in flight, not success.
	 */
	public static final int STATUS_SUCESS = -1;
	public static final int STATUS_LOADING = 0;
	public static final int STATUS_FAIL = 1;
	
	public static final int DIRECTION_CLIENT = 0;
	public static final int DIRECTION_OTHERS = 1;
	
	public static final int COUNT_TRUE = 1;
	
	/**
	 * Client view types run in threes per message kind, in success, loading, fail order: normal 1
	 * to 3, document 4 to 6, attach 7 to 9. No constant uses 10; other-side types start at 11, and
	 * stickers take 16 to 19.
	 */
	public static final int TYPE_VIEW_CLIENT_NORMAL_MESSAGE_SUCESS = 1;
	public static final int TYPE_VIEW_CLIENT_NORMAL_MESSAGE_LOADING = 2;
	public static final int TYPE_VIEW_CLIENT_NORMAL_MESSAGE_FAIL = 3;
	
	public static final int TYPE_VIEW_CLIENT_DOCUMENT_MESSAGE_SUCESS = 4;
	public static final int TYPE_VIEW_CLIENT_DOCUMENT_MESSAGE_LOADING = 5;
	public static final int TYPE_VIEW_CLIENT_DOCUMENT_MESSAGE_FAIL = 6;
	
	public static final int TYPE_VIEW_CLIENT_ATTACH_MESSAGE_SUCESS = 7;
	public static final int TYPE_VIEW_CLIENT_ATTACH_MESSAGE_LOADING = 8;
	public static final int TYPE_VIEW_CLIENT_ATTACH_MESSAGE_FAIL = 9;
	
	public static final int TYPE_VIEW_OTHER_NORMAL_MESSAGE = 11;
	public static final int TYPE_VIEW_OTHER_DOCUMENT_MESSAGE = 12;
	public static final int TYPE_VIEW_OTHER_ATTACH_MESSAGE_READY = 13;
	public static final int TYPE_VIEW_OTHER_ATTACH_MESSAGE_LOADING = 14;
	public static final int TYPE_VIEW_OTHER_ATTACH_MESSAGE_SUCESS = 15;
	
	public static final int TYPE_VIEW_CLIENT_STIKER_MESSAGE_SUCESS = 16;
	public static final int TYPE_VIEW_CLIENT_STIKER_MESSAGE_LOADING = 17;
	public static final int TYPE_VIEW_CLIENT_STIKER_MESSAGE_FAIL = 18;

	public static final int TYPE_VIEW_OTHER_STIKER_MESSAGE = 19;

	
	/**
	 * One above the largest view type, 19, so every TYPE_VIEW value lies below it; any new view
	 * type above 19 requires raising this.
	 */
	public static final int MAX_TYPE = 20;
}
