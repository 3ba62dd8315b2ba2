/*
 * Keeps one row per download URL in the download_info table, so download progress outlives the
 * process. Every method takes DBHelper.DB_LOCKER, opens the helper's database, runs one statement
 * or query and closes the database before releasing the lock, so calls from different threads run
 * one at a time. saveDownloadTask writes a whole row, setProgress and setEtag patch columns of a
 * row that already exists, and getTasks rebuilds a url-to-task map from every row.
 */
package com.pelmetia.kuaifanshouyou.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.download.DownloadTask;
import com.pelmetia.kuaifanshouyou.utils.DBHelper;

import java.util.HashMap;

public class DownloadTaskDao {

	public static void saveDownloadTask(DownloadTask task){
		synchronized (DBHelper.DB_LOCKER) {
			if(task!=null){
				SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
				// The seven positional values must follow the table's column order, which getTask
				// and getTasks read back as indexes 0 to 6; a row that clashes on a unique key is
				// replaced rather than duplicated.
				String sql = "replace into download_info values(?,?,?,?,?,?,?)";
				db.execSQL(sql,new Object[]{task.getGid(),task.getUrl(),task.getCount(),task.getCurrent(),task.geteTag(),task.getPath(),task.getState()});
				db.close();
			}
		}
	}
	
	public static void setProgress(String url,long count,long current){
		synchronized (DBHelper.DB_LOCKER) {
			// A count of zero means the total size is not known yet, so nothing is written and
			// stored progress is kept.
			if(count!=0){
				ContentValues values = new ContentValues();
				values.put("count", count);
				values.put("current", current);
				SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
				// update touches only existing rows; if saveDownloadTask has not stored this url
				// yet, the progress is silently dropped.
				db.update("download_info", values, "url = ?", new String[]{url});
				db.close();
				
			}
		}
	}
	
	public static void setEtag(String url,String eTag){
		// A null eTag returns before the lock is taken, so an existing eTag is never cleared this
		// way.
		if(eTag!=null){
			synchronized (DBHelper.DB_LOCKER) {
				ContentValues values = new ContentValues();
				values.put("eTag", eTag);
				SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
				db.update("download_info", values, "url = ?", new String[]{url});
				db.close();
			}
		}
	}
	
	public static String getEtag(String url){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			String sql = "select eTag from download_info where url = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{url});
			// With no row for the url the caller gets an empty string.
			String eTag = "";
			if(cursor.moveToFirst()){
				eTag = cursor.getString(0);
			}
			cursor.close();
			db.close();
			return eTag;
		}
	}
	
	/**
	 * Unlike the other methods this one needs an instance, and it returns null when no row matches
	 * the url.
	 */
	public DownloadTask getTask(String url){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			String sql = "select * from download_info where url = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{url});
			DownloadTask task = null;
			if(cursor.moveToFirst()){
				task = new DownloadTask();
				task.setGid(cursor.getInt(0));
				task.setUrl(cursor.getString(1));
				task.setCount(cursor.getLong(2));
				task.setCurrent(cursor.getLong(3));
				task.seteTag(cursor.getString(4));
				task.setPath(cursor.getString(5));
				task.setState(cursor.getInt(6));
			}
			cursor.close();
			db.close();
			return task;
		}
	}
	
	public static HashMap<String, DownloadTask> getTasks(){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			Cursor cursor = db.query("download_info", null, null, null, null, null, null);
			HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					DownloadTask task = new DownloadTask();
					int gid =cursor.getInt(0);
					String url = cursor.getString(1);
					task.setGid(gid);
					task.setUrl(url);
					long count = cursor.getLong(2);
					long current = cursor.getLong(3);
					task.setCount(count);
					task.setCurrent(current);
					task.seteTag(cursor.getString(4));
					task.setPath(cursor.getString(5));
					int state = cursor.getInt(6);
					// tasks left running or waiting become finished or paused on reload
					if (state == Game.STATE_DOWNLOAD_ING) {
						// Example: count 500 and current 500 gives STATE_DOWNLOAD_END; count 0
						// gives STATE_PAUSE even when current is also 0, since an unknown total
						// never counts as complete.
						if (count !=0 && count == current) {
							task.setState(Game.STATE_DOWNLOAD_END);
						}else{
						    task.setState(Game.STATE_PAUSE);
						}
					}
					else if (state == Game.STATE_WAITE) {
						if (count !=0 && count == current) {
							task.setState(Game.STATE_DOWNLOAD_END);
						}else{
						    task.setState(Game.STATE_PAUSE);
						}
					}else {
						task.setState(state);
					}
					// Keyed by url, so if two rows share a url the one read later wins.
					tasks.put(url, task);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
			return tasks;
		}
	}
	
	public static void deleteTask(String url){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			db.delete("download_info", "url = ?", new String[]{url});
			db.close();
		}
	}
}
