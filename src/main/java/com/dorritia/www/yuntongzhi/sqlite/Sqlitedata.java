/*
 * Wraps an on-device SQLite database with three tables: two with identical schemas that hold a
 * phone number plus status, counter and text columns, and one that holds message text with a
 * timestamp. A caller builds the object with a Context and calls open(), which sets the helper and
 * the writable handle mDb that every insert, delete and query method uses, then calls close().
 * Both batch inserters close mDb themselves, so open() must run again before any further call.
 * Deletes report whether at least one row went, and upgradeTables rebuilds a table by rename,
 * re-create and copy inside one transaction.
 */
package com.dorritia.www.yuntongzhi.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dorritia.www.yuntongzhi.util.DateUtils;

public class Sqlitedata {

	/**
	 * Column names shared by the schemas, the inserts and the queries; KEY_ROWID is the
	 * autoincrement primary key in all three tables and is what the delete filters and the
	 * descending sort use.
	 */
	public static final String KEY_ROWID = "id";
	public static final String KEY_TYPE = "types";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_SMS = "sms";
	public static final String KEY_GRID = "grid";
	public static final String KEY_NUM= "num";
	public static final String KEY_MARK= "mark";
	public static final String KEY_GRIDSTR= "gridstr";
	public static final String KEY_DIREC= "direc";
	public static final String KEY_TIME= "adddate";
	public static final String KEY_ADMINNAME= "adminname";
	public static final String KEY_LASTID = "lastid";
	public static final String KEY_LAST1 = "last1";
	public static final String KEY_LISTID="listid";
    public static final String KEY_LASTDATE="lastdate";
	public static final String KEY_ORDERID="orderid";
	public static final String KEY_ORDERID10= "orderid10";
	public static final String KEY_ISSMS= "issms";
	public static final String KEY_SMSOK= "smsok";
	public static final String KEY_ISGET= "isget";
	public static final String KEY_MAN= "man";
	public static final String KEY_GETDATE= "getdate";
	public static final String KEY_MARKNAME= "markname";
	public static final String KEY_INT1= "int1";
	public static final String KEY_INT2= "int2";
	public static final String KEY_INT3= "int3";
	public static final String KEY_STR1= "str1";
	public static final String KEY_STR2= "str2";
	public static final String KEY_STR3= "str3";
	public static final String KEY_NOTE= "note";
	public static final String KEY_ADD_TIME= "add_time";

	public static final String KEY_DAOFU="daofu";

	public static final String KEY_RECORD="record";
	public static final String KEY_TASKID="taskid";

	public static final String KEY_CONTENT= "content";

	private static final String TAG = "Data";
	/**
	 * Both stay null until open(); any method that touches them before that fails.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String VOICE_TABLE = "tb_voice";
	private static final String SMS_TABLE = "tb_sms";
	private static final String MSG_TABLE="tb_msg";


	/**
	 * Schema of the sms table; mobile, orderid, orderid10, issms, smsok, isget and adddate are not
	 * null with no default, so every insert path in this class must supply them, while mark, int1
	 * to int3 and daofu fall back to 0.
	 */
	private static final String CREATE_SMS_TABLE = "create table " + SMS_TABLE +
			" (" + KEY_ROWID + " integer primary key autoincrement, " +
			KEY_MOBILE + " text not null, "+
			KEY_ORDERID + " int not null, "+
			KEY_ORDERID10 + " int not null, "+
			KEY_ISSMS + " int not null, "+
			KEY_SMSOK + " int not null,"+
			KEY_ISGET + " int not null,"+
			KEY_MAN + " text null,"+
			KEY_GETDATE + " DATETIME null,"+
			KEY_NOTE + " text null, "+
			KEY_TIME + " DATETIME not null,"+
			KEY_GRID + " text null,"+
			KEY_GRIDSTR + " text null,"+
			KEY_NUM + " text null,"+
			KEY_STR1 + " text null,"+
			KEY_STR2 + " text null,"+
			KEY_STR3 + " text null,"+
			KEY_MARKNAME + " text null,"+
			KEY_MARK + " int not null default(0), "+
			KEY_INT1 + " int not null  default(0), "+
			KEY_INT2 + " int not null  default(0), "+
			KEY_INT3 + " int not null  default(0), "+
			KEY_DAOFU + " decimal(18,2) not null   default(0.00)" +
			");";

	/**
	 * Same column list as the sms table, which lets the voice methods mirror the sms ones line for
	 * line and lets upgradeTables copy either table with one column string.
	 */
	private static final String CREATE_VOICE_TABLE = "create table " + VOICE_TABLE +
			" (" + KEY_ROWID + " integer primary key autoincrement, " +
			KEY_MOBILE + " text not null, "+
			KEY_ORDERID + " int not null, "+
			KEY_ORDERID10 + " int not null, "+
			KEY_ISSMS + " int not null, "+
			KEY_SMSOK + " int not null,"+
			KEY_ISGET + " int not null,"+
			KEY_MAN + " text null,"+
			KEY_GETDATE + " DATETIME null,"+
			KEY_NOTE + " text null, "+
			KEY_TIME + " DATETIME not null,"+
			KEY_GRID + " text null,"+
			KEY_GRIDSTR + " text null,"+
			KEY_NUM + " text null,"+
			KEY_STR1 + " text null,"+
			KEY_STR2 + " text null,"+
			KEY_STR3 + " text null,"+
			KEY_MARKNAME + " text null,"+
			KEY_MARK + " int not null default(0), "+
			KEY_INT1 + " int not null  default(0), "+
			KEY_INT2 + " int not null  default(0), "+
			KEY_INT3 + " int not null  default(0), "+
			KEY_DAOFU + " decimal(18,2) not null   default(0.00)" +
			");";

	/**
	 * Message table; only add_time is required, content may be null.
	 */
	private static final String CREATE_MSG_TABLE = "create table " + MSG_TABLE +
			" (" + KEY_ROWID + " integer primary key autoincrement, " +
			KEY_CONTENT + " text null, "+
			KEY_ADD_TIME + " DATETIME not null"+ ");";

	private static final String DATABASE_NAME = "data";
	/**
	 * SQLiteOpenHelper calls onUpgrade only when the version stored in the file is lower than this
	 * number.
	 */
	private static final int DATABASE_VERSION = 1;

	private final Context mCtx;

	/**
	 * onCreate runs once, when the database file does not yet exist, and creates all three tables
	 * in that single call.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "data.db", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "Creating DataBase: " + CREATE_SMS_TABLE);
			db.execSQL(CREATE_SMS_TABLE);
			db.execSQL(CREATE_VOICE_TABLE);
			db.execSQL(CREATE_MSG_TABLE);
			System.out.println("创建数据库成功！");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					 + newVersion);
            System.out.println("更新数据库成功！");
		}
	}

	public Sqlitedata(Context ctx) {
		this.mCtx = ctx;
	}
	

	/**
	 * Creates a new helper on each call and opens the file for writing, running onCreate on first
	 * use; returning this allows new Sqlitedata(ctx).open() in one expression.
	 */
	public Sqlitedata open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Needs open() to have run first, because mDbHelper is set only there; closing the helper also
	 * closes mDb.
	 */
	public void close() {
		mDbHelper.close();
	}
	

	/**
	 * Fills each not-null column with 0 or an empty grid and stamps adddate with the current time;
	 * the result is the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertsms(String mobile) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MOBILE, mobile);
		initialValues.put(KEY_ISSMS, 0);
		initialValues.put(KEY_ORDERID, 0);
		initialValues.put(KEY_ORDERID10, 0);
		initialValues.put(KEY_SMSOK, 0);
		initialValues.put(KEY_ISGET, 0);
		initialValues.put(KEY_MARK, 0);
		initialValues.put(KEY_INT1, 0);
		initialValues.put(KEY_INT2, 0);
		initialValues.put(KEY_INT3, 0);
		initialValues.put(KEY_GRID, "");
		initialValues.put(KEY_NUM, 0);
		initialValues.put(KEY_MARK, 0);
		initialValues.put(KEY_MARKNAME, 0);
		initialValues.put(KEY_DAOFU, 0);
		String tdate=DateUtils.getCurrenttime();
		initialValues.put(KEY_TIME, tdate);
		System.out.println("数据插入成功！");
		return mDb.insert(SMS_TABLE, null, initialValues);
	}

	/**
	 * Same defaults as insertsms, written to the voice table.
	 */
	public long insertvoice(String mobile) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MOBILE, mobile);
		initialValues.put(KEY_ISSMS, 0);
		initialValues.put(KEY_ORDERID, 0);
		initialValues.put(KEY_ORDERID10, 0);
		initialValues.put(KEY_SMSOK, 0);
		initialValues.put(KEY_ISGET, 0);
		initialValues.put(KEY_MARK, 0);
		initialValues.put(KEY_INT1, 0);
		initialValues.put(KEY_INT2, 0);
		initialValues.put(KEY_INT3, 0);
		initialValues.put(KEY_GRID, "");
		initialValues.put(KEY_NUM, 0);
		initialValues.put(KEY_MARK, 0);
		initialValues.put(KEY_MARKNAME, 0);
		initialValues.put(KEY_DAOFU, 0);
		String tdate=DateUtils.getCurrenttime();
		initialValues.put(KEY_TIME, tdate);
		System.out.println("数据插入成功！");
		return mDb.insert(VOICE_TABLE, null, initialValues);
	}

	/**
	 * Stores the text with the current time in add_time; returns the new id or -1.
	 */
	public long insertmsg(String msg) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONTENT, msg);
		String tdate=DateUtils.getCurrenttime();
		initialValues.put(KEY_ADD_TIME, tdate);
		System.out.println("数据插入成功！");
		return mDb.insert(MSG_TABLE, null, initialValues);
	}

	/**
	 * The filter becomes, for rowId 5, "id=5"; since id is the primary key at most one row
	 * matches, so true means that row existed.
	 */
	public boolean del_sms_id(long rowId) {
		System.out.println("删除数据成功");
		return mDb.delete(SMS_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean del_voice_id(long rowId) {
		System.out.println("删除数据成功");
		return mDb.delete(VOICE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean del_msg_id(long rowId) {
		System.out.println("删除数据成功");
		return mDb.delete(MSG_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * rowIdStr goes into the IN list as is, so it must be comma-separated ids: "3,7,9" gives "id
	 * in (3,7,9)" and true if any of them was removed.
	 */
	public boolean del_sms_ids(String rowIdStr) {
		System.out.println("删除数据成功");
		return mDb.delete(SMS_TABLE, KEY_ROWID + " in (" + rowIdStr+")", null) > 0;
	}

	public boolean del_voice_ids(String rowIdStr) {
		System.out.println("删除数据成功");
		return mDb.delete(VOICE_TABLE, KEY_ROWID + " in (" + rowIdStr+")", null) > 0;
	}

	public boolean del_msg_ids(String rowIdStr) {
		System.out.println("删除数据成功");
		return mDb.delete(MSG_TABLE, KEY_ROWID + " in (" + rowIdStr+")", null) > 0;
	}

	/**
	 * Autoincrement ids start at 1, so "id >0" matches every row; the result is false when the
	 * table was already empty.
	 */
	public boolean del_sms_all() {
		System.out.println("删除数据成功");
		return mDb.delete(SMS_TABLE, KEY_ROWID +" >0", null) > 0;
	}

	public boolean del_voice_all() {
		System.out.println("删除数据成功");
		return mDb.delete(VOICE_TABLE, KEY_ROWID +" >0", null) > 0;
	}

	public boolean del_msg_all() {
		System.out.println("删除数据成功");
		return mDb.delete(MSG_TABLE, KEY_ROWID +" >0", null) > 0;
	}

    /**
     * Returns only id and mobile, newest first; the caller owns the cursor and must close it.
     */
    public Cursor find_sms() {
		return mDb.query(SMS_TABLE, new String[] {KEY_ROWID, KEY_MOBILE
				}, null, null, null,
				null, KEY_ROWID + " " + "desc");
    }

	public Cursor find_voice() {
		return mDb.query(VOICE_TABLE, new String[] {KEY_ROWID, KEY_MOBILE
				}, null, null, null,
				null, KEY_ROWID + " " + "desc");
	}

	/**
	 * Returns id, content and add_time, highest id first.
	 */
	public Cursor find_msg() {
		return mDb.query(MSG_TABLE, new String[] {KEY_ROWID, KEY_CONTENT, KEY_ADD_TIME
				}, null, null, null,
				null, KEY_ROWID + " " + "desc");
	}


	/**
	 * Splits on commas, so "138,139" yields two rows and a trailing comma adds nothing, while an
	 * empty string still yields one row with an empty mobile. The statement is compiled once and
	 * rebound per number, and all rows commit together in one transaction. Always returns true and
	 * leaves mDb closed.
	 */
	public boolean insertbatchsms(String mobiles) {
		String[] temp_mobile = mobiles.split(",");
		String sql="insert into "+SMS_TABLE+"("+KEY_MOBILE+","+KEY_ISSMS+","+KEY_ORDERID+","+KEY_ORDERID10+","+KEY_SMSOK+","+KEY_ISGET+","+KEY_MARK+","
				+KEY_INT1+","+KEY_INT2+","+KEY_INT3+","+KEY_GRID+","+		KEY_NUM+","+KEY_MARK+","+KEY_MARKNAME+","+KEY_DAOFU+","+KEY_TIME+") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Bind positions 1 to 16 follow the column list above in order; position 16 is adddate.
		SQLiteStatement stat = mDb.compileStatement(sql);
		mDb.beginTransaction();
		for (int i = 0; i < temp_mobile.length; i++) {
			stat.bindString(1, temp_mobile[i]);
			stat.bindLong(2, 0);
			stat.bindLong(3, 0);
			stat.bindLong(4, 0);
			stat.bindLong(5, 0);
			stat.bindLong(6, 0);
			stat.bindLong(7, 0);
			stat.bindLong(8, 0);
			stat.bindLong(9, 0);
			stat.bindLong(10, 0);
			stat.bindString(11, "");
			stat.bindString(12, "");
			stat.bindLong(13, 0);
			stat.bindString(14, "");
			stat.bindLong(15, 0);
			// The loop index is passed to DateUtils, so each row's adddate comes from its position
			// in the list.
			String tdate=DateUtils.getCurrenttime( i);
			stat.bindString(16, tdate);
			stat.executeInsert();
		}
		// Without this mark, endTransaction would roll back every row inserted in the loop.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		// Closing here means the caller must call open() before using this object again.
		mDb.close();
		return true;
	}

	/**
	 * Same steps as insertbatchsms, applied to the voice table, and it also closes mDb at the end.
	 */
	public boolean insertbatchvoice(String mobiles) {
		String[] temp_mobile = mobiles.split(",");
		String sql="insert into "+VOICE_TABLE+"("+KEY_MOBILE+","+KEY_ISSMS+","+KEY_ORDERID+","+KEY_ORDERID10+","+KEY_SMSOK+","+KEY_ISGET+","+KEY_MARK+","
				+KEY_INT1+","+KEY_INT2+","+KEY_INT3+","+KEY_GRID+","+		KEY_NUM+","+KEY_MARK+","+KEY_MARKNAME+","+KEY_DAOFU+","+KEY_TIME+") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement stat = mDb.compileStatement(sql);
		mDb.beginTransaction();
		for (int i = 0; i < temp_mobile.length; i++) {
			stat.bindString(1, temp_mobile[i]);
			stat.bindLong(2, 0);
			stat.bindLong(3, 0);
			stat.bindLong(4, 0);
			stat.bindLong(5, 0);
			stat.bindLong(6, 0);
			stat.bindLong(7, 0);
			stat.bindLong(8, 0);
			stat.bindLong(9, 0);
			stat.bindLong(10, 0);
			stat.bindString(11, "");
			stat.bindString(12, "");
			stat.bindLong(13, 0);
			stat.bindString(14, "");
			stat.bindLong(15, 0);
			String tdate=DateUtils.getCurrenttime( i);
			stat.bindString(16, tdate);
			stat.executeInsert();
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.close();
		return true;
	}
	/*
	更新数据库.
     */
	protected static void upgradeTables(SQLiteDatabase db,
										String tableName, String columns, int newver) {
		// columns is a comma-separated list that must exist in both the old and the re-created
		// table. Any name other than the voice or msg table gets the sms schema. On any exception
		// the stack trace is printed, setTransactionSuccessful is skipped and the finally block
		// rolls everything back, leaving the old table in place.
		try{
			db.beginTransaction();
			// 1. rename old table
			String tempTableName = tableName + "_temp";
			String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTableName;
			db.execSQL(sql);
			// 2. re-create table
			db.execSQL(tableName.equals(VOICE_TABLE) ? CREATE_VOICE_TABLE : tableName.equals(MSG_TABLE) ? CREATE_MSG_TABLE : CREATE_SMS_TABLE);
			// 3. copy data back from the renamed table
			sql = "INSERT INTO " + tableName + " (" + columns + ") "
					+ " SELECT " + columns + " FROM "+ tempTableName;
			// Copies only the listed columns; the other columns take their schema defaults, and a
			// not-null column without a default that is left out makes this statement fail.
			db.execSQL(sql);
			// The temporary copy is dropped only after the data is back in the new table.
			db.execSQL("DROP TABLE IF EXISTS " + tempTableName);
			// Recording the new version inside the same transaction means it is rolled back along
			// with the tables if a later step fails.
			db.setVersion(newver);
			db.setTransactionSuccessful();
		}catch (SQLException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike, so the transaction opened at the start is
			// always ended.
			db.endTransaction();
		}

	}
}
