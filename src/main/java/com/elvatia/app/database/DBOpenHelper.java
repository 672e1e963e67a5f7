/*
 * Creates and versions the app's SQLite file through SQLiteOpenHelper. onCreate builds a
 * downloadinfo table for download records and a historyinfo table. onUpgrade drops both tables and
 * rebuilds them. Callers obtain the one instance through getInstance and open database connections
 * from it.
 */
package com.elvatia.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A single shared helper for elvatia.db. Raising VERSION_CODE triggers onUpgrade, which drops all
 * saved data.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final int VERSION_CODE = 2;
	/**
	 * Created lazily by getInstance; every DAO that uses it shares one database and one schema
	 * version.
	 */
	private static DBOpenHelper helper;

	/**
	 * Synchronized so concurrent first calls build one helper; only the first caller's context is
	 * used.
	 */
	public synchronized static DBOpenHelper getInstance(Context context) {
		if (helper == null) {
			helper = new DBOpenHelper(context);
		}
		return helper;
	}

	/**
	 * 构造函数，创建一个数据库
	 * 
	 * @param context
	 */
	private DBOpenHelper(Context context) {
		super(context, "elvatia.db", null, VERSION_CODE);
	}

	private DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, VERSION_CODE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// statue holds the download state, and the four m3u8 columns hold the values DownLoadDao
		// writes from isM3u8, m3u8Count, scale and curM3u8Index; SQLite assigns id.
		String sql = "CREATE TABLE downloadinfo (id INTEGER PRIMARY KEY AUTOINCREMENT,thirdid integer,apptype varchar(256),title varchar(256),groups varchar(100),third1 varchar(200),third2 varchar(100),content varchar(300),duration varchar(100),url varchar(256),time varchar(100),cover varchar(128),path varchar(256),total integer,curtotal integer,statue integer,ism3u8 integer,m3u8num integer,m3u8scale integer,m3u8now integer)";
		db.execSQL(sql);
		// createtime takes the local time when an insert omits it.
		String sql2 = "CREATE TABLE historyinfo (key INTEGER PRIMARY KEY AUTOINCREMENT,id integer,title varchar(100),logo varchar(256),length varchar(100),createtime timestamp NOT NULL default (datetime('now','localtime')),apptype varchar(256),extend varchar(200),extend2 varchar(100))";
		db.execSQL(sql2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql1 = "drop table downloadinfo";
		String sql2 = "drop table historyinfo";
		// A plain DROP TABLE fails on a missing table, so both tables must exist when an upgrade
		// runs.
		db.execSQL(sql1);
		db.execSQL(sql2);
		// 删除旧表后按新结构重建
		onCreate(db);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

}
