/*
 * Keeps one shared SQLite handle for the app and opens or closes it by a reference count, so
 * several callers can hold it at once. The nested helper creates nine tables on a fresh install.
 * On a 1 to 2 upgrade it rebuilds chat and document_history by reading every row into memory,
 * dropping and recreating each table, then reinserting the rows inside a transaction. Each public
 * static method calls setDB, which builds the singleton and helper if needed and raises the count,
 * then does its work and calls closeDB. openCursor leaves the count raised until closeCursor is
 * called for the returned cursor.
 */
package norvefen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import norvefen.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Callers use only the static methods; the instance exists to hold the open counter and the shared
 * handle.
 */
public class DatabaseManager {
    
    /**
     * Stays null until initializeInstance runs; getInstance throws IllegalStateException before
     * then.
     */
    private static DatabaseManager instance;
    /**
     * Static and shared by every caller; DeleteDataBase replaces it with a new helper for the same
     * name.
     */
    private static SQLiteOpenHelper mDatabaseHelper;
    /**
     * Number of opens not yet closed; the handle is opened when this goes from 0 to 1 and closed
     * when it returns to 0. It is changed only in openDatabase and closeDatabase.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * The single handle returned to every caller while the counter is above zero.
     */
    private SQLiteDatabase mDatabase;
    
    public static class DBhelper extends SQLiteOpenHelper {
    	
        /**
         * The file name passed to SQLiteOpenHelper; DeleteDataBase removes the file at this
         * handle's path.
         */
        private static final String DATABASE_NAME = "nffice.db";
        /**
         * Opening a file stored at a lower version makes SQLiteOpenHelper call onUpgrade with the
         * old and new numbers.
         */
        private static final int DATABASE_VERSION = 2;
        
        public DBhelper(Context context) {  
            super(context, DATABASE_NAME, null, DATABASE_VERSION);  
        }  
           
        /**
         * Runs only when no database file exists and builds every table in its version-2 layout,
         * so a fresh install never passes through onUpgrade.
         */
        @Override  
        public void onCreate(SQLiteDatabase db) {  
            // 처음 생성될때 프로젝트에서 사용할 테이블을 한꺼번에 만들어 놓는다.
        	db.execSQL("create table c_group (" +
                      "_id TEXT, " +	// 그룹아이디
                      "g_type TEXT, " +	// 그룹타입
                      "code TEXT, " +	// 그룹코드
                      "name TEXT, " +	// 그룹명
                      "p_code TEXT, " +	// 부모그룹코드
                      "p_name TEXT, " + // 부모그룹명
                      "g_time TEXT, " +	// 갱신시간
                      "g_one TEXT, " +	// 예약컬럼1
                      "g_two TEXT, " +  // 예약컬럼2
                      "g_three TEXT" +  // 예약컬럼3
        		      ");");
        	
        	// m_id is the primary key, so a second row with the same m_id is rejected;
        	// SQLiteDatabase.insert then returns -1 rather than throwing.
        	db.execSQL("create table member (" +
                      "m_id TEXT primary key, " +	// 아이디
                      "m_name TEXT, " +	// 멤버명
                      "m_type TEXT, " +	// 멤버타입
                      "c_num TEXT, " +	// 회사번호
                      "m_num TEXT, " +	// 멤버번호
                      "position TEXT, " +	// 멤버직급
                      "status TEXT, " + // 통신 상태 정보
                      "code TEXT, " + // 그룹코드
                      "email TEXT, " +  // 이메일
                      "install TEXT, " + // 설치상태
                      "time TEXT, " +  // 멤버수정시간
                      "option_one TEXT, " + // 예약컬럼1
                      "option_two TEXT" +  // 예약컬럼2
        		      ");");
        	
        	// No key is declared, so several rows may share one _id.
        	db.execSQL("create table document (" +
                      "_id TEXT, " +	// 결재아이디
                      "writer_id TEXT, " + 
                      "writer_name TEXT, " + 
                      "writer_position TEXT, " + 
                      "writer_group_name TEXT, " + 
                      "first_id TEXT, " +
                      "first_name TEXT, " + 
                      "first_position TEXT, " + 
                      "first_group_name TEXT, " + 
                      "second_id TEXT, " + 
                      "second_name TEXT, " + 
                      "second_position TEXT, " + 
                      "second_group_name TEXT, " + 
                      "third_id TEXT, " + 
                      "third_name TEXT, " + 
                      "third_position TEXT, " + 
                      "third_group_name TEXT, " + 
                      "refer_id TEXT, " + 
                      "agreement_id TEXT, " +  
                      "write_time TEXT, " +   // 결재작성시간
                      "first_time TEXT, " +    // 결재1 처리시간
                      "second_time TEXT, " +    // 결재2 처리시간
                      "third_time TEXT, " + 		// 결재3 처리시간 
                      "d_time TEXT, " +   // 결재시간
                      "doc_type TEXT, " +   // 문서타입
                      "title TEXT, " +   // 제목
                      "state TEXT, " +   // 결재상태
                      "d_check TEXT, " + // 결재확인상태
                      "td_confirm TEXT, " + // 임시보존
                      "td_agree TEXT, " +  // 합의상태
                      "c_count TEXT, " +    // 결재코멘트횟수
                      "c_type TEXT, " +      //  결재 코멘트타입 (전달, 합의,반려,접수,승인,결재,참조)
                      "file_names TEXT, " +   // 첨부파일이름
                      "option_one TEXT, " +   // 예약컬럼1
                      "option_two TEXT, " +  // 예약컬럼2
                      "option_three TEXT" +  // 예약컬럼3
        		      ");");
        	
        	// The composite key allows one history row per document per arr_time value.
        	db.execSQL("create table document_history (" +
                      "_id TEXT, " + // 결재아이디
                      "arr_time TEXT, " + //결재코멘트시간
                      "type TEXT, " + // 결재코멘트타입 (전달, 합의,반려,접수,승인,결재,참조)
                      "message TEXT, " + // 결재히스토리메세지
                      "p_id TEXT, " +  //결재히스토리아이디 
                      "p_name TEXT, " + //결재히스토리명
                      "p_position TEXT, " + // 결재 히스토리 직급
                      "p_grpup TEXT, " + // 결재 히스토리그룹명
                      "option_one TEXT, " + // 예약컬럼1
                      "option_two TEXT, " + // 예약컬럼2
                      "option_three TEXT," + // 예약컬럼3
                      "primary key(_id,arr_time)" +
                      ");");
        	
        	// No key is declared, so several rows may share a room _id.
        	db.execSQL("create table room (" + 
                      "_id TEXT, " +  // 방아이디
        			  "uu_id TEXT, " + // 멤버아이디
        			  "r_time TEXT, " +  // 갱신시간 
        			  "uu_name TEXT, " +  // 멤버명
        			  "room_type TEXT" +
                      ");");
        	
        	// _id is the primary key, so each chat message id appears in at most one row.
        	db.execSQL("create table chat (" +
        			  "_id TEXT primary key, " +
        			  "direction TEXT, " +
        			  "message_type TEXT, " +
        			  "room_id TEXT, " +
                      "person_id TEXT, " +
                      "person_name TEXT, " +
                      "status TEXT, " +
        			  "message TEXT, " +
                       "v_type TEXT, " +
        			  "time TEXT, " +
                      "doc_id TEXT, " +
        			  "count TEXT, " +
        			  "option_one TEXT, " +
        			  "option_two TEXT, " +
        			  "option_three TEXT, " +
        			  "attach TEXT" +
        			  ");");
        	
        	// The absent, consult and expense tables have no key and are linked to document rows
        	// only by the shared _id text.
        	db.execSQL("create table document_absent (" +
                      "_id TEXT, " + // 결재아이디
                      "type TEXT, " +
                      "start_time TEXT, " +
                      "start_flag TEXT, " +
                      "end_time TEXT, " +
                      "end_flag TEXT, " +
                      "content TEXT, " +
                      "day TEXT, " +
                      "option_one TEXT, " + // 예약컬럼1
                      "option_two TEXT, " + // 예약컬럼2
                      "option_three TEXT" +
                      ");");
        	
        	db.execSQL("create table document_consult (" +
                      "_id TEXT, " + // 결재아이디
                      "content TEXT, " +
                      "option_one TEXT, " + // 예약컬럼1
                      "option_two TEXT, " +  // 예약컬럼2
                      "option_three TEXT" +  // 예약컬럼3
                      ");");
        	
        	db.execSQL("create table document_expense (" +
                      "_id TEXT, " + // 결재아이디
                      "type TEXT, " +
                      "content TEXT, " +
                      "option_one TEXT, " + // 예약컬럼1
                      "option_two TEXT, " +  // 예약컬럼2
                      "option_three TEXT" +  // 예약컬럼3
                      ");");
        } 
        
        /**
         * SQLiteOpenHelper calls this inside its own transaction when the stored version is below
         * DATABASE_VERSION.
         */
        @Override 
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {   
            /*
            * 1 -> 2 버전 업그레이드시 chat, document_history 테이블을 다시 만들고 기존 데이터를 옮긴다.
            */
        	
        	DebugLog.d("DBhelper", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        	
        	// Only the exact pair 1 to 2 is handled; any other pair of versions leaves every table
        	// as it is.
        	if(oldVersion == 1 && newVersion == 2) {
        		// Each copy method reads its rows before dropping its table, so the two calls are
        		// independent and may run in either order.
        		copyChatTable(db);
        		copyDocumentHistoryTable(db);
        		DebugLog.d("DBhelper", "onUpgradeFinish");
        	}
        	
        }

        /**
         * Rebuilds chat in the current layout while keeping its rows, by copying each row into a
         * ContentValues list held in memory.
         */
        public void copyChatTable(SQLiteDatabase db) {
        	ContentValues ans;
     
        	// The table name prefix makes the query return the columns of chat only.
        	String sql = "SELECT chat.* FROM chat";

        	Cursor mCursor = db.rawQuery(sql,null);
        	
            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            
            int i;
            // An empty or null cursor leaves values empty, and the table is still dropped and
            // recreated with no rows; the cursor is closed once its rows are read.
            if (mCursor != null && mCursor.getCount()!=0) {
                // Rows are visited by absolute position from 0 to getCount() - 1, so the loop does
                // not depend on the cursor's starting position.
                for (i=0;i<mCursor.getCount();i++) {
                    mCursor.moveToPosition(i);
                    ans = new ContentValues();
                    // Columns are looked up by name rather than by position, so the copy does not
                    // depend on the column order of the old table.
                    ans.put("_id", mCursor.getString(mCursor.getColumnIndex("_id")));
                    ans.put("direction", mCursor.getString(mCursor.getColumnIndex("direction")));
                    ans.put("message_type", mCursor.getString(mCursor.getColumnIndex("message_type")));
                    ans.put("room_id", mCursor.getString(mCursor.getColumnIndex("room_id")));
                    ans.put("person_id", mCursor.getString(mCursor.getColumnIndex("person_id")));
                    ans.put("person_name", mCursor.getString(mCursor.getColumnIndex("person_name")));
                    ans.put("status", mCursor.getString(mCursor.getColumnIndex("status")));
                    ans.put("message", mCursor.getString(mCursor.getColumnIndex("message")));
                    ans.put("v_type", mCursor.getString(mCursor.getColumnIndex("v_type")));
                    ans.put("time", mCursor.getString(mCursor.getColumnIndex("time")));
                    ans.put("doc_id", mCursor.getString(mCursor.getColumnIndex("doc_id")));
                    ans.put("count", mCursor.getString(mCursor.getColumnIndex("count")));
                    ans.put("option_one", mCursor.getString(mCursor.getColumnIndex("option_one")));
                    ans.put("option_two", mCursor.getString(mCursor.getColumnIndex("option_two")));
                    ans.put("option_three", mCursor.getString(mCursor.getColumnIndex("option_three")));
                    ans.put("attach", mCursor.getString(mCursor.getColumnIndex("attach")));
                    values.add(ans);
                }
            }
            // The cursor is closed before the drop because the DROP TABLE would run while rows are
            // still being read.
            if (mCursor != null) mCursor.close();
            // IF EXISTS lets the drop succeed even when the table is missing.
            db.execSQL("DROP TABLE IF EXISTS chat");
        	db.execSQL("create table chat (" +
        				  "_id TEXT primary key, " +   
        				  "direction TEXT, " +   
        				  "message_type TEXT, " +
        				  "room_id TEXT, " +             
        				  "person_id TEXT, " +
        				  "person_name TEXT, " +         
        				  "status TEXT, " +
        				  "message TEXT, " +  
        				  "v_type TEXT, " +  
            			  "time TEXT, " +  
            			  "doc_id TEXT, " +
            			  "count TEXT, " +    
        				  "option_one TEXT, " +    
            			  "option_two TEXT, " +    
            			  "option_three TEXT, " +    	
            			  "attach TEXT" +    	
            			  ");");
        	
        	// All reinserts commit together; an exception is only printed, and the nested
        	// transaction then ends without being marked successful.
        	try {
        	    db.beginTransaction();
        	    for(i=0; i<values.size();i++) {
       	        	// insert returns -1 instead of throwing when a row breaks the primary key, so
       	        	// such a row is dropped silently.
       	        	db.insert("chat", null, values.get(i));
        	    }  	            			
       	        db.setTransactionSuccessful();
        	}catch(Exception e) {
      	        e.printStackTrace();
       	    }finally {
       	        db.endTransaction();
       	    }
            DebugLog.d("DBhelper", "ChatcopyFinish");
        }
        
        /**
         * Same read, drop, recreate and reinsert sequence as copyChatTable, for document_history.
         */
        public void copyDocumentHistoryTable(SQLiteDatabase db) {
        	ContentValues Historyans;
     
        	String sql2 = "SELECT document_history.* FROM document_history";
        	Cursor mHistoryCursor = db.rawQuery(sql2,null);
        	
            ArrayList<ContentValues> Historyvalues = new ArrayList<ContentValues>();
            
            int j;
            // A null or empty cursor leaves the list empty, so the table is recreated with no
            // rows.
            if (mHistoryCursor != null && mHistoryCursor.getCount()!=0) {
                for (j=0;j<mHistoryCursor.getCount();j++) {
                	mHistoryCursor.moveToPosition(j);
                	Historyans = new ContentValues();
                	Historyans.put("_id", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("_id")));
                	Historyans.put("arr_time", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("arr_time")));
                	Historyans.put("type", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("type")));
                	Historyans.put("message", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("message")));
                	Historyans.put("p_id", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("p_id")));
                	Historyans.put("p_name", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("p_name")));
                	Historyans.put("p_position", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("p_position")));
                	Historyans.put("p_grpup", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("p_grpup")));
                	Historyans.put("option_one", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("option_one")));
                	Historyans.put("option_two", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("option_two")));
                	Historyans.put("option_three", mHistoryCursor.getString(mHistoryCursor.getColumnIndex("option_three")));        
                	Historyvalues.add(Historyans);
                }
            }
            // The cursor is closed before the drop, matching the chat copy.
            if (mHistoryCursor != null) mHistoryCursor.close();
            db.execSQL("DROP TABLE IF EXISTS document_history");
        	// The rebuilt table keeps the (_id, arr_time) key, so any old rows repeating a pair
        	// after the first get insert's -1 and are not copied.
        	db.execSQL("create table document_history (" +
        			   "_id TEXT, " +
        			   "arr_time TEXT, " +
        			   "type TEXT, " +
        			   "message TEXT, " +
        			   "p_id TEXT, " +
        			   "p_name TEXT, " +
        			   "p_position TEXT, " +
        			   "p_grpup TEXT, " +
        			   "option_one TEXT, " +
        			   "option_two TEXT, " +
                       "option_three TEXT," +
        			               "primary key(_id,arr_time)" +
        			   ");");
        	
        	// The reinserts are committed as one transaction; a failure is printed and the
        	// transaction ends without success.
        	try {
        	    db.beginTransaction();
        	    for(j=0; j<Historyvalues.size();j++) {
       	        	db.insert("document_history", null, Historyvalues.get(j));
        	    }  	            			
       	        db.setTransactionSuccessful();
        	}catch(Exception e) {
      	        e.printStackTrace();
       	    }finally {
       	        db.endTransaction();
       	    }
            DebugLog.d("DBhelper", "DocumentHistorycopyFinish");
        }
    }
    
    /**
     * Only the first call builds the helper, so the Context given to later calls is ignored until
     * DeleteDataBase builds a new one.
     */
    private static synchronized void initializeInstance(Context context) {
        // Both fields are set together under the class lock, so a helper always exists once
        // instance is non-null.
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = new DBhelper(context);
        }
    }
 
    /**
     * Every static entry reaches the instance through here only after setDB has called
     * initializeInstance.
     */
    private static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
              " is not initialized, call initializeInstance(..) method first.");
        }
 
        return instance;
    }
    
    /**
     * For example, two callers open in turn: the first moves the count to 1 and fetches the
     * handle, and the second moves it to 2 and reuses the same handle.
     */
    private synchronized SQLiteDatabase openDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            try {
                mDatabase = mDatabaseHelper.getWritableDatabase();
            } catch (RuntimeException e) {
                mOpenCounter.decrementAndGet();
                throw e;
            }
        }
        return mDatabase;
    }
 
    /**
     * Each call must pair with an earlier openDatabase; continuing the example, the count goes 2
     * to 1 with the handle kept, then 1 to 0 and the handle is closed.
     */
    private synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
        	//Closing database
            mDatabase.close();
 
        }
    }
    
    /**
     * Every call raises the open count, so each must be matched by exactly one closeDB, or the
     * handle stays open.
     */
    private static SQLiteDatabase setDB(Context context) {
    	
        initializeInstance(context);
        SQLiteDatabase mDB = getInstance().openDatabase();
        
        return mDB;
    }
    
    /**
     * Lowers the count that setDB raised.
     */
    private static void closeDB() {
    	
    	getInstance().closeDatabase();
    }
    
    /**
	 * <pre>
	 * 커서 열기.
	 * </pre>
	 * 
	 * @param context
	 * @param sqlClause
	 * @return Cursor
	 */
    public static Cursor openCursor(Context context, String sqlClause) {
        // On success the count stays raised after return and is lowered only by closeCursor, so
        // every returned cursor must be passed there.
        SQLiteDatabase db = setDB(context);
        Cursor c;
        try {
            c = db.rawQuery(sqlClause, null);
        } catch (RuntimeException e) {
            // A failed query releases its own open before rethrowing, since the caller gets no
            // cursor to pass to closeCursor.
            closeDB();
            throw e;
        }
        return c;
    }
    
    /**
     * Closes the cursor first, then releases the open taken by openCursor; any exception from
     * closeDB is swallowed.
     */
    public static void closeCursor(Cursor c) {
    	
        c.close();
        try {
        	closeDB();
        } catch(Exception e) {
        	
        }
    }
    
   /**
 * <pre>
 * DB insert 메서드
 * </pre>
 * 
 * @param context
 * @param tableName
 * @param value
 * @throws Exception
 */
   public static void insert(Context context, String tableName, ContentValues value) throws Exception {

        // The row id returned by insert is discarded, so a rejected row, which gives -1, goes
        // unnoticed by the caller.
        setDB(context).insert(tableName, null, value);
        closeDB();
    }
    public static void insertArray(Context context, String tableName, ArrayList<ContentValues> arrayValue) throws Exception {

        // One open serves every row, and each insert commits separately with no enclosing
        // transaction, so rows written before a failure stay in the table. An empty list only
        // opens and closes.
        SQLiteDatabase DB = setDB(context);
        
        for(int i=0;i<arrayValue.size();i++) {
        	DB.insert(tableName, null, arrayValue.get(i));
        }

        closeDB();
    }
    
    /**
     * DB delete 메서드.
     * 
     * @param context
     * @param tableName
     * @param whereClause
     * @throws Exception
     */
    public static void delete(Context context, String tableName, String whereClause) throws Exception {

        // The finally block releases the open even when delete throws, keeping the count balanced.
        // whereClause is raw SQL with no bound arguments, and a null clause deletes every row.
        SQLiteDatabase db = setDB(context);
        try {
            db.delete(tableName, whereClause, null);
        } finally {
            closeDB();
        }
    }

    /**
     * DB update 메서드.
     * 
     * @param context
     * @param tableName
     * @param whereClause
     * @param value
     * @throws Exception
     */
    public static void update(Context context, String tableName, String whereClause, ContentValues value) throws Exception {

    	// Released in finally like delete; a null whereClause updates every row of the table.
    	SQLiteDatabase db = setDB(context);
    	try {
    	    db.update(tableName, value, whereClause, null);
    	} finally {
    	    closeDB();
    	}
    }
    
    /**
     * Removes the database file and opens a fresh one through a new helper, which runs onCreate
     * again and recreates every table empty.
     */
    public static void DeleteDataBase(Context context) {
    	
    	SQLiteDatabase db = setDB(context);
    	// The file is deleted while callers may still hold cursors on it. A new helper makes a fresh
    	// file for the shared handle, and the count is kept, so their later closes still balance it.
    	SQLiteDatabase.deleteDatabase(new File(db.getPath().toString()));
    	// The new helper is what creates the empty file for the shared handle.
    	mDatabaseHelper = new DBhelper(context);
    	// Written straight into the instance field so later callers get the fresh handle, without
    	// changing the count.
    	getInstance().mDatabase = mDatabaseHelper.getWritableDatabase();
    	// Releases the open taken by setDB at the top of this method.
    	closeDB();
    }
}
