/*
 * Stores and reads download records in the downloadinfo table of the shared DBOpenHelper database.
 * Inserts and both list queries are scoped by the app_type preference, so each app type sees only
 * its own rows, while lookups by thirdid and deleteAll ignore it. Writers wrap each statement in
 * its own transaction. Readers catch exceptions and fall back to -1, an empty string, null, or an
 * empty or partial list. A record is written once by insertDownload and later updated by its
 * SQLite row id.
 */
package com.elvatia.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.apple.utils.MySharedPreferencesMgr;
import com.dorvotia.assit.DownLoadInfo;
import com.dorvotia.listener.Download_State;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDao {
	/**
	 * Process-wide singleton, so every DAO instance writes to the same database.
	 */
	private DBOpenHelper helper;
	private Context mcontext;
	
	public DownLoadDao(Context context){
		if(helper ==null){
			helper=DBOpenHelper.getInstance(context);
		}
		mcontext=context;
	}

	/**
	 * 下载记录入库
	 * @param info
	 */
	public void insertDownload(DownLoadEntity info) {
		// The id column is left out so SQLite assigns it, and info.id is not updated. A caller
		// needing the row id must read it back, for example with getDownloadId(info.thrid), before
		// using the id-based updates or delete.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", info.title);
		contentValues.put("url", info.url);
		contentValues.put("groups", info.group);
		contentValues.put("duration", info.videoTime);
		contentValues.put("cover", info.cover);
		contentValues.put("total", info.totalBytes);
		contentValues.put("curtotal", info.currentBytes);
		contentValues.put("statue", info.state);
		// Tags the row with the current app_type preference, which is the empty string if unset;
		// only rows with the same value appear in queryDownloadDone and queryDownloading.
		String apptype=MySharedPreferencesMgr.getString("app_type", "");
		contentValues.put("apptype", apptype);
		contentValues.put("thirdid", info.thrid);
		contentValues.put("ism3u8", info.isM3u8);
		contentValues.put("m3u8num", info.m3u8Count);
		contentValues.put("m3u8scale", info.scale);
		contentValues.put("m3u8now", info.curM3u8Index);
		db.insert("downloadinfo", null, contentValues);
		// Marking success before endTransaction is what commits the insert; without it
		// endTransaction rolls back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 删除下载记录
	 * @param info
	 */
	public void delete(DownLoadEntity info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		// Matches the SQLite row id, not thirdid; an unknown id deletes nothing and raises no
		// error.
		String[] args = { String.valueOf(info.id) };
		db.delete("downloadinfo", "id=?", args);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 更新下载文件存放路径
	 * @param info
	 */
	public void updatePath(DownLoadInfo info) {
		// Takes the base DownLoadInfo, so a DownLoadEntity can be passed too. Only state, path and
		// total size are written; downloaded bytes and playlist progress are left as they were,
		// and updateDownSize covers those.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("statue", info.state);
		cv.put("path", info.savePath);
		cv.put("total", info.totalBytes);
		String[] args = { String.valueOf(info.id) };
		db.update("downloadinfo", cv, "id=?", args);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 更新下载大小
	 * @param info
	 */
	public void updateDownSize(DownLoadInfo info) {
		// Writes every progress column in one update, so a row always shows byte counts and
		// playlist position from the same moment. info.id must hold the inserted row's id;
		// otherwise no row matches and nothing changes.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("statue", info.state);
		cv.put("path", info.savePath);
		cv.put("curtotal", info.currentBytes);
		cv.put("total", info.totalBytes);
		cv.put("ism3u8", info.isM3u8);
		cv.put("m3u8num", info.m3u8Count);
		cv.put("m3u8scale", info.scale);
		cv.put("m3u8now", info.curM3u8Index);
		String[] args = { String.valueOf(info.id) };
		db.update("downloadinfo", cv, "id=?", args);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 将当前应用的下载记录状态置为3
	 */
	public void updateDownloadStatue() {
		String apptype=MySharedPreferencesMgr.getString("app_type", "");
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("statue", Download_State.DOWNLOAD_PAUSED);
		// Rows are matched on apptype alone, so every row of the current app type gets
		// DOWNLOAD_PAUSED whatever its previous state.
		String[] args = { apptype };
		db.update("downloadinfo", cv, "apptype=?", args);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 获取下载状态
	 * @return
	 */
	public int getDownloadStatue(int thirdid) {
		// Returns the state of the first row with this thirdid across all app types, or -1 when
		// none matches or the query fails. With duplicate thirdid rows SQLite picks the row, since
		// no ORDER BY is given.
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor cursor = db
					.rawQuery(
							"select downloadinfo.statue from downloadinfo where downloadinfo.thirdid=?",
							new String[] { "" + thirdid });
			Log.i("HU", "===queryAllqueryAlldddd=Exception=" + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				Log.i("HU", "===queryAllqueryAlldddd=Exception=" + cursor.getInt(0));
				int statue = cursor.getInt(0);
				cursor.close();
				return statue;
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 获取下载ID
	 * @return
	 */
	public int getDownloadId(int thirdid) {
		// Same lookup as getDownloadStatue but returns the row id that updatePath, updateDownSize
		// and delete need; -1 means no row.
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor cursor = db
					.rawQuery(
							"select id from downloadinfo where downloadinfo.thirdid=?",
							new String[] { "" + thirdid });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int id = cursor.getInt(0);
				cursor.close();
				return id;
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 获取下载路径
	 * @return
	 */
	public String getDownloadPath(int thirdid) {
		// Returns the empty string when no row matches or the query fails. A row whose path was
		// never written by updatePath or updateDownSize holds SQL NULL there.
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select path from downloadinfo where downloadinfo.thirdid=?",
							new String[] { "" + thirdid });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String path = cursor.getString(0);
				cursor.close();
				return path;
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取下载完成的视频
	 * @return
	 */
	public List<DownLoadEntity> queryDownloadDone() {
		// Lists rows of the current app type whose state is DOWNLOAD_DONE. An exception stops the
		// loop, and the rows read so far are returned. isSelect and downtime are not stored, so
		// they keep their defaults.
		List<DownLoadEntity> list = new ArrayList<DownLoadEntity>();
		try {
			String apptype=MySharedPreferencesMgr.getString("app_type", "");
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select * from downloadinfo where downloadinfo.statue=? and downloadinfo.apptype=?",
							new String[] { String.valueOf(Download_State.DOWNLOAD_DONE), apptype });
			while (cursor.moveToNext()) {
				DownLoadEntity downInfo = new DownLoadEntity();
				// Columns are read by name, so each name here and in the other readers must match
				// the CREATE TABLE in DBOpenHelper.
				downInfo.id = cursor.getInt(cursor.getColumnIndex("id"));
				downInfo.title = cursor.getString(cursor
						.getColumnIndex("title"));
				downInfo.url = cursor.getString(cursor.getColumnIndex("url"));
				downInfo.cover = cursor
						.getString(cursor.getColumnIndex("cover"));
				downInfo.savePath = cursor.getString(cursor
						.getColumnIndex("path"));
				downInfo.totalBytes = cursor
						.getInt(cursor.getColumnIndex("total"));
				downInfo.currentBytes = cursor.getInt(cursor
						.getColumnIndex("curtotal"));
				downInfo.state = cursor.getInt(cursor.getColumnIndex("statue"));
				downInfo.group = cursor.getString(cursor
						.getColumnIndex("groups"));
				downInfo.isM3u8 = cursor.getInt(cursor.getColumnIndex("ism3u8"));
				downInfo.thrid = cursor.getInt(cursor.getColumnIndex("thirdid"));
				downInfo.m3u8Count = cursor.getInt(cursor.getColumnIndex("m3u8num"));
				downInfo.scale = cursor.getInt(cursor.getColumnIndex("m3u8scale"));
				downInfo.curM3u8Index = cursor.getInt(cursor.getColumnIndex("m3u8now"));
				downInfo.videoTime = cursor.getString(cursor.getColumnIndex("duration"));
				list.add(downInfo);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 删除所有下载记录
	 */
	public void deleteAll() {
		// Removes the rows of every app type in one statement, without an explicit transaction.
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "DELETE  FROM downloadinfo";
		db.execSQL(sql);
	}

	/**
	 * 获取正在下载的视频
	 * @return
	 */
	public ArrayList<DownLoadEntity> queryDownloading() {
		// Counterpart of queryDownloadDone for the same app type: any state other than
		// DOWNLOAD_DONE, paused rows included.
		ArrayList<DownLoadEntity> list = new ArrayList<DownLoadEntity>();
		String apptype = MySharedPreferencesMgr.getString("app_type", "");
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select * from downloadinfo where downloadinfo.statue!=? and downloadinfo.apptype=?",
							new String[] { String.valueOf(Download_State.DOWNLOAD_DONE), apptype });
			while (cursor.moveToNext()) {
				DownLoadEntity downInfo = new DownLoadEntity();
				downInfo.id = cursor.getInt(cursor.getColumnIndex("id"));
				downInfo.title = cursor.getString(cursor
						.getColumnIndex("title"));
				downInfo.url = cursor.getString(cursor.getColumnIndex("url"));
				downInfo.cover = cursor
						.getString(cursor.getColumnIndex("cover"));
				downInfo.savePath = cursor.getString(cursor
						.getColumnIndex("path"));
				downInfo.totalBytes = cursor
						.getInt(cursor.getColumnIndex("total"));
				downInfo.currentBytes = cursor.getInt(cursor
						.getColumnIndex("curtotal"));
				downInfo.state = cursor.getInt(cursor.getColumnIndex("statue"));
				downInfo.group = cursor.getString(cursor
						.getColumnIndex("groups"));
				downInfo.isM3u8 = cursor.getInt(cursor.getColumnIndex("ism3u8"));
				downInfo.m3u8Count = cursor.getInt(cursor
						.getColumnIndex("m3u8num"));
				downInfo.thrid = cursor
						.getInt(cursor.getColumnIndex("thirdid"));
				downInfo.scale = cursor
						.getInt(cursor.getColumnIndex("m3u8scale"));
				downInfo.curM3u8Index = cursor.getInt(cursor
						.getColumnIndex("m3u8now"));
				downInfo.videoTime = cursor.getString(cursor
						.getColumnIndex("duration"));
				list.add(downInfo);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据thirdid获取下载记录
	 * @return
	 */
	public DownLoadEntity getDownloadEntity(int thirdid) {
		// Looks up by thirdid across all app types and builds the entity from the first row only.
		DownLoadEntity downInfo = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select * from downloadinfo where downloadinfo.thirdid=?",
							new String[] { "" + thirdid });
			// With no matching row the caller gets null.
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			// This mapping must stay in step with the two list queries; the duration column goes
			// into videoTime.
			downInfo = new DownLoadEntity();
			downInfo.id = cursor.getInt(cursor.getColumnIndex("id"));
			downInfo.title = cursor.getString(cursor
					.getColumnIndex("title"));
			downInfo.url = cursor.getString(cursor.getColumnIndex("url"));
			downInfo.cover = cursor
					.getString(cursor.getColumnIndex("cover"));
			downInfo.savePath = cursor.getString(cursor
					.getColumnIndex("path"));
			downInfo.totalBytes = cursor
					.getInt(cursor.getColumnIndex("total"));
			downInfo.currentBytes = cursor.getInt(cursor
					.getColumnIndex("curtotal"));
			downInfo.state = cursor.getInt(cursor.getColumnIndex("statue"));
			downInfo.group = cursor.getString(cursor
					.getColumnIndex("groups"));
			downInfo.isM3u8 = cursor.getInt(cursor.getColumnIndex("ism3u8"));
			downInfo.m3u8Count = cursor.getInt(cursor
					.getColumnIndex("m3u8num"));
			downInfo.thrid = cursor
					.getInt(cursor.getColumnIndex("thirdid"));
			downInfo.scale = cursor
					.getInt(cursor.getColumnIndex("m3u8scale"));
			downInfo.curM3u8Index = cursor.getInt(cursor
					.getColumnIndex("m3u8now"));
			downInfo.videoTime = cursor.getString(cursor
					.getColumnIndex("duration"));
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure partway through also yields null, so callers cannot tell a missing row
			// from a read error.
			downInfo = null;
		}
		return downInfo;
	}
	
	

}
