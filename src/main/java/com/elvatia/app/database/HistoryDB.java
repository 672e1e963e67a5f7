/*
 * Stores watch-history rows in the historyinfo table of the shared DBOpenHelper database. Each
 * call reads the app type preference at that moment, so a change of type takes effect on the next
 * insert or query. MySharedPreferencesMgr must be initialized before any method runs. deleteAll,
 * unlike the other methods, ignores the app type.
 */
package com.elvatia.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.data.MeHistoryEntity;

import java.util.ArrayList;

/**
 * Reads and writes historyinfo rows (观看历史). Rows are tagged with and queried by the current
 * "app_type" preference.
 */
public class HistoryDB {
	private DBOpenHelper helper;

	public HistoryDB(Context context) {
		helper = DBOpenHelper.getInstance(context);
	}

	/**
	 * 观看记录入库
	 * @param data
	 */
	public void insert(MeHistoryEntity.HistoryData data) {
		// Empty when the preference is unset, and queryAll with the same empty value still finds
		// these rows.
		String apptype = MySharedPreferencesMgr.getString("app_type", "");
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", data.id);
		contentValues.put("title", data.title);
		contentValues.put("logo", data.logo);
		contentValues.put("length", data.length);
		contentValues.put("apptype", apptype);
		db.insert("historyinfo", null, contentValues);
	}

	/**
	 * 获取当前应用的观看记录, newest first. time is the row's createtime.
	 * @return
	 */
	public MeHistoryEntity queryAll() {
		MeHistoryEntity entity = new MeHistoryEntity();
		entity.datas = new ArrayList<MeHistoryEntity.HistoryData>();
		try {
			String apptype = MySharedPreferencesMgr.getString("app_type", "");
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select * from historyinfo where historyinfo.apptype=? order by historyinfo.key desc",
							new String[] { apptype });
			while (cursor.moveToNext()) {
				MeHistoryEntity.HistoryData data = entity.new HistoryData();
				// Column indexes are looked up by name, so the column order in the table does not
				// matter.
				data.id = cursor.getInt(cursor.getColumnIndex("id"));
				data.title = cursor.getString(cursor.getColumnIndex("title"));
				data.logo = cursor.getString(cursor.getColumnIndex("logo"));
				data.length = cursor.getString(cursor.getColumnIndex("length"));
				data.time = cursor.getString(cursor.getColumnIndex("createtime"));
				entity.datas.add(data);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 删除所有观看记录
	 */
	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause deletes every row, including rows of other app types.
		db.delete("historyinfo", null, null);
	}

}
