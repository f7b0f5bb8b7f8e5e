/*
 * Holds one shared SQLite database named "step" and offers raw table creation plus read, count,
 * update and insert helpers for step and sleep/user tables, whose names are passed in. Every
 * helper works on the static instance rather than this, so getInstance(Context) must run first.
 * Read helpers first look the table up in sqlite_master and return null or 0 when it is absent.
 * Every helper except userCreateTable closes the database after a successful call, and the next
 * call reopens it through the open helper.
 */
package com.valmevik.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.valmevik.unit.SleepDataModel;
import com.valmevik.unit.StepDataModel;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "step";
	private static final int VERSION = 1;
	/**
	 * Set by the first getInstance(Context) call and reused afterwards. The no-argument
	 * getInstance returns null until then.
	 */
	private static DBHelper instance = null;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context) {
		this(context, DB_NAME, null, VERSION);
	}

	public DBHelper(Context context, int verson) {
		this(context, DB_NAME, null, verson);
	}

	public static DBHelper getInstance(Context mContext) {
		String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

		System.out.println(sdRoot);
		// A later call with a different Context still gets the helper built from the first one.
		if(instance == null){
			instance = new DBHelper(mContext);
		}
		
		return instance;
	}
	
	public static DBHelper getInstance(){
		return instance;
	}

	/**
	 * Creates no tables, so callers must create them through userCreateTable before reading or
	 * writing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * Runs any SQL string it is given on the shared database. Unlike the other helpers, it leaves
	 * the database open.
	 */
	public void userCreateTable(String SQL){
		SQLiteDatabase base = instance.getWritableDatabase();
		if(base != null){
			base.execSQL(SQL);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	// 对睡眠表的操作
	public SleepDataModel[] fetchSleepAllRecord(String tableName) {
		// Returns every row of the named sleep table as SleepDataModel objects. It returns null
		// when the table is absent or a query fails, and an empty array when the table has no
		// rows.
		SleepDataModel[] record = null;
		boolean isExits = false;
		SQLiteDatabase base = instance.getReadableDatabase();
		try {
			// The table name is bound as a parameter here, so count is 1 when such a table exists
			// and 0 otherwise.
			String sql = "select count(*) as 'count' from sqlite_master where type='table' and name=?";
			Cursor cursor = base.rawQuery(sql, new String[] { tableName });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isExits = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isExits) {
			try {
				Cursor cursor = base.rawQuery("select * from " + tableName,
						null);
				int count = cursor.getCount();
				System.out.println("数据库操作->查询睡眠表单记录个数: " + count);
				// Sized from getCount before iterating, so with 3 rows the loop fills exactly
				// indices 0, 1 and 2.
				record = new SleepDataModel[count];
				int index = 0;
				while (cursor.moveToNext()) {
					SleepDataModel model = new SleepDataModel();
					model.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
					model.setSleepstate(cursor.getInt(cursor.getColumnIndex("sleepstate")));
					model.setSleeplength(cursor.getInt(cursor.getColumnIndex("sleeplength")));
					record[index++] = model;
				}
				cursor.close();
				base.close();
				return record;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * Follows the same pattern as fetchSleepAllRecord, reading myid, step, distance and cal into
	 * StepDataModel objects.
	 */
	public StepDataModel[] fetchStepAllRecord(String tableName) {
		StepDataModel[] record = null;
		boolean isExits = false;
		SQLiteDatabase base = instance.getReadableDatabase();
		try {
			String sql = "select count(*) as 'count' from sqlite_master where type='table' and name=?";
			Cursor cursor = base.rawQuery(sql, new String[] { tableName });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isExits = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isExits) {
			try {
				Cursor cursor = base.rawQuery("select * from " + tableName,
						null);
				record = new StepDataModel[cursor.getCount()];
				int index = 0;
				while (cursor.moveToNext()) {
					StepDataModel model = new StepDataModel();
					model.setMyid(cursor.getInt(cursor.getColumnIndex("myid")));
					model.setStep(cursor.getInt(cursor.getColumnIndex("step")));
					model.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
					model.setCal(cursor.getInt(cursor.getColumnIndex("cal")));
					record[index++] = model;
				}
				cursor.close();
				base.close();
				return record;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	// 判断步数表中是否存在某个记录 
	public int getStepTableRecordWhetherIsExists(String tableName, String id) {
		// Counts rows of the step table whose myid equals id. A missing table and no matching rows
		// both give 0.
		int recordCount = 0;
		boolean isExits = false;
		SQLiteDatabase base = instance.getReadableDatabase();
		try {
			String sql = "select count(*) as 'count' from sqlite_master where type='table' and name=?";
			Cursor cursor = base.rawQuery(sql, new String[] { tableName });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isExits = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isExits) {
			try {
				String sql = "select * from "+ tableName + " where myid=?";
				Cursor cursor = base.rawQuery(sql, new String[] { id });
				recordCount = cursor.getCount();
				cursor.close();
				base.close();
				return recordCount;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	

	// 判断用户表中是否存在某个记录
	public int getUserTableRecordWhetherIs(String tableName, String uId){
		// Counts rows whose userid equals uId. The query names userid, sleepstate and sleeplength,
		// so a table lacking any of them throws, which is caught and yields 0.
		int recordCount = 0;
		boolean isExits = false;
		SQLiteDatabase base = instance.getReadableDatabase();
		try {
			String sql = "select count(*) as 'count' from sqlite_master where type='table' and name=?";
			Cursor cursor = base.rawQuery(sql, new String[] { tableName });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isExits = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isExits) {
			try {
				Cursor cursor = base.query(tableName, new String[]{"userid", "sleepstate", "sleeplength"}, "userid=?", new String[]{uId}, null, null, null);
				recordCount = cursor.getCount();
				cursor.close();
				base.close();
				return recordCount;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public void modifyStepTableByIndex(String tableName, ContentValues cv, int index){
		SQLiteDatabase base = instance.getWritableDatabase();
		try {
			// index is turned into text for the binding, so index 5 matches rows with myid 5.
			// Every matching row receives the values in cv.
			base.update(tableName, cv, "myid=?", new String[]{String.valueOf(index)});
			base.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void modifyUserTableByIndex(String tableName, ContentValues cv, int index){
		SQLiteDatabase base = instance.getWritableDatabase();
		try {
			// Same as modifyStepTableByIndex, but keyed on userid.
			base.update(tableName, cv, "userid=?", new String[]{String.valueOf(index)});
			base.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void insertStepTable(String tableName, ContentValues cv){
		SQLiteDatabase base = instance.getWritableDatabase();
		try {
			// With nullColumnHack null, an empty cv produces no row. The row id that insert
			// returns is not used.
			base.insert(tableName, null, cv);
			base.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void insertUserTable(String tableName, ContentValues cv){
		SQLiteDatabase base = instance.getWritableDatabase();
		try {
			base.insert(tableName, null, cv);
			base.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
