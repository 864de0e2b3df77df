/*
 * Wraps one SQLite table of People rows, each matched by list_id and uid and carrying a hasRecord
 * string. open() must be called before any insert, delete or query, because they use db, which is
 * null until then and again after close(). The nested helper creates the table on first use. On a
 * version change it drops the table and creates it again, which loses all rows. The queries turn
 * cursor rows into People objects and close the cursor before returning.
 */
package com.sollaza.airclass.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	/**
	 * Kept from the constructor because the helper is only built in open().
	 */
	private Context xContext;
	
	//数据库名  
	private static final String DB_NAME = "people.db";
	//表名  
	private static final String DB_TABLE = "peopleinfo";
	//数据库版本号  
	private static final int DB_VERSION = 1;
	//日志标签  
	public static final String DB_ACTION = "db_action";
	  
	//表中主键的字段名  
	public static final String KEY_ID = "_id";
	//表中其他字段名  
	public static final String KEY_LIST_ID = "list_id";
	public static final String KEY_UID = "uid";
	public static final String KEY_HAS_RECORD = "hasRecord";

	//数据库对象  
	private SQLiteDatabase db;
	//数据库帮助类，open（）时创建  
	private DBOpenHelper dbOpenHelper;
	  
	public DBAdapter(Context context){
	    xContext = context;
	}
	  
	//因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);  
	//所以要确保context已初始化,所以得传入一个context对象  
	public void open() throws SQLiteException{
	    dbOpenHelper = new DBOpenHelper(xContext,DB_NAME,null,DB_VERSION);
	    try{
		// If the writable open fails it falls back to read-only, and later inserts and deletes
		// then throw.
		db = dbOpenHelper.getWritableDatabase();
	    }catch (SQLiteException ex){
		db = dbOpenHelper.getReadableDatabase();
	    } 
	}
	  
	// 关闭数据库 
	public void close(){
	    // The null check lets close be called twice, or before open, without error.
	    if (db != null){
		db.close();
		db = null;
	    }
	}
	  
	 // Insert插入数据，传入一个People对象实例 
	public long insert(People people){
	    //实例化一个ContentValues用来装载待插入的数据  
	    ContentValues newValues = new ContentValues();
	    //装载  
	    newValues.put(KEY_LIST_ID, people.list_id);
	    // list_id is declared not null, so a People with a null list_id makes insert fail and
	    // return -1 instead of a row id.
	    newValues.put(KEY_UID, people.uid);
	    newValues.put(KEY_HAS_RECORD, people.hasRecord);
	    //执行插入操作  
	    return db.insert(DB_TABLE, null, newValues);
	}
	  
	 //删除单条   
	public long deleteOneData(long id){
	    // Returns the number of rows deleted, which is 0 when no row has that _id.
	    return db.delete(DB_TABLE, KEY_ID + "=" + id, null);
	}
	  
	 //按 list_id 和 uid 删除   
	public boolean deletePiliangData(String id,String uid){
	    // Removes every row that matches both list_id and uid, duplicates included, and returns
	    // true if at least one was removed.
	    return db.delete(DB_TABLE, KEY_LIST_ID+ "=? and "+KEY_UID+"=?",new String[]{id,uid}) > 0;
	}
	  
	 //删除所有数据   
	public long deleteAllData(){
	    // A null where clause deletes every row and returns how many were removed.
	    return db.delete(DB_TABLE, null, null);
	}
	  
	public People queryOneData(String id,String uid){
	  
	    Cursor mcursor =  this.db.query(DB_TABLE, new String[] { KEY_ID,KEY_LIST_ID,KEY_UID,KEY_HAS_RECORD},
	    		KEY_LIST_ID+"=? and "+KEY_UID+"=?", new String[]{id,uid}, null, null, null);
	    int resultCounts = mcursor.getCount();
	    // Returns null when no row matches.
	    if ((resultCounts == 0) || !mcursor.moveToFirst()){
		mcursor.close();
		return null;
	    }
	    People peoples = new People();
	    // Only hasRecord is filled in; with several matching rows each pass overwrites it, so the
	    // last row's value is returned.
	    for (int i = 0; i < resultCounts; i++){
		peoples.hasRecord = mcursor.getString(mcursor.getColumnIndex(KEY_HAS_RECORD));
		mcursor.moveToNext();
	    }
	    mcursor.close();
	    return peoples;
	}
	  
	public People[] queryAllData(){
	    Cursor result =  this.db.query(DB_TABLE, new String[] { KEY_ID,KEY_LIST_ID, KEY_UID, KEY_HAS_RECORD}, null, null,
		    null, null, null);
	    return ConvertToPeople(result);
	}
	  
	/**
	 * Returns null rather than an empty array when there are no rows, so callers must check for
	 * null.
	 */
	private People[] ConvertToPeople(Cursor cursor){
	    int resultCounts = cursor.getCount();
	    if (resultCounts == 0 || !cursor.moveToFirst()){
		cursor.close();
		return null;
	    }
	    People[] peoples = new People[resultCounts];
	    for (int i = 0; i < resultCounts; i++){
		peoples[i] = new People();
		// Index 0 is _id because the projection in queryAllData lists KEY_ID first.
		peoples[i].ID = cursor.getInt(0);
		peoples[i].list_id = cursor.getString(cursor.getColumnIndex(KEY_LIST_ID));
		peoples[i].uid = cursor.getString(cursor.getColumnIndex(KEY_UID));
		peoples[i].hasRecord = cursor.getString(cursor.getColumnIndex(KEY_HAS_RECORD));
		cursor.moveToNext();
	    }
	    cursor.close();
	    return peoples;
	}
	  
	 //静态内部类，用于方便创建和更新数据库  
	private static class DBOpenHelper extends SQLiteOpenHelper{
	      
	    public DBOpenHelper(Context context, String name,   
		    CursorFactory factory, int version){
		super(context,name,factory,version);
	    }
	      
	    @Override  
	    public void onCreate(SQLiteDatabase _db){
		_db.execSQL(DB_CREATE);
		Log.i(DB_ACTION,"onCreate");
	    }
	      
	    @Override
	    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion){
		// Any version change drops the table, so every stored row is lost before it is created
		// again.
		_db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		onCreate(_db);
		Log.i(DB_ACTION,"Upgrade");
	    }
	      
	    /**
	     * _id is autoincrement, so ids of deleted rows are not reused; list_id is required, while
	     * uid and hasRecord may be null.
	     */
	    private static final String DB_CREATE = 
		    	"CREATE TABLE " + DB_TABLE +
			" (" + 
			KEY_ID + " integer primary key autoincrement, " +
			KEY_LIST_ID + " text not null, " +	
			KEY_UID + " String, " +
			KEY_HAS_RECORD + " String" +
			");";
	  }
}
