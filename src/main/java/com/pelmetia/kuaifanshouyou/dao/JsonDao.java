/*
 * Caches JSON strings by key in json_cache along with the time they were saved, and hands them
 * back only while they are less than five minutes old.
 */
package com.pelmetia.kuaifanshouyou.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetia.kuaifanshouyou.utils.DBHelper;

/**
 * 这是一个数据缓存的存入方法
 *
 */
public class JsonDao {
	
	public static void saveJson(String key,String json){
		synchronized(DBHelper.DB_LOCKER){
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			String sql = "replace into json_cache values(?, ?, ?)";
			db.execSQL(sql, new Object[]{key,System.currentTimeMillis(),json});
			db.close();
		}
	}
	
	public static String getJsonFromDisk(String key){
		synchronized(DBHelper.DB_LOCKER){
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			String sql = "select * from json_cache where key = ? and date > ?";
			// The cutoff is now minus 300000 ms; an entry saved six minutes ago fails the date
			// test and the caller gets an empty string.
			Cursor cursor = db.rawQuery(sql, new String[]{key,(System.currentTimeMillis()-5*60*1000)+""});
			// An empty result means either no entry or a stale one; callers cannot tell which.
			String json = "";
			if(cursor.moveToFirst()){
				json = cursor.getString(2);
			}
			cursor.close();
			db.close();
			return json;
		}
	}
	
	public static void deleteAll(){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			String sql = "delete from json_cache";
			db.execSQL(sql);
			db.close();
		}
	}
}
