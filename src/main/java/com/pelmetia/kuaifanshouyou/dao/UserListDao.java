/*
 * Remembers login accounts in the users table, with username and password stored Base64-encoded
 * and a save time used for ordering. Writes go through the User's encoded getters, and getUsers
 * decodes both fields back into new User objects, most recently saved first, all under
 * DBHelper.DB_LOCKER.
 */
package com.pelmetia.kuaifanshouyou.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.User;
import com.pelmetia.kuaifanshouyou.utils.DBHelper;

import cy.mobile.unit.Base64;

import java.util.ArrayList;

public class UserListDao {
	private static final String TAG = "UserListDao";
	public static void saveUser(User user){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			String sql = "replace into users values(?, ?, ?)";
			// The encoded username is the first column and the match key for update and delete;
			// date is what getUsers sorts on.
			db.execSQL(sql, new Object[]{user.getBase64Username(),user.getBase64Password(),System.currentTimeMillis()});
			db.close();
		}
	}
	public static void updateUser(User user){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("username", user.getBase64Username());
			values.put("password", user.getBase64Password());
			// The WHERE clause matches the same encoded username it writes, so this cannot rename
			// a user; it rewrites the password and leaves date unchanged.
			db.update("users", values, "username = ?", new String[]{user.getBase64Username()});
			db.close();
		}
	}
	public static void deleteUser(User user){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			db.delete("users", "username = ?", new String[]{user.getBase64Username()});
			db.close();
		}
	}
	public static ArrayList<User> getUsers(){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			ArrayList<User> users = new ArrayList<User>();
			Cursor cursor = db.query("users" , null, null, null,null, null, "date desc", null);
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					String base64Username = cursor.getString(0);
					String base64Password = cursor.getString(1);
					User user= new User();
					// new String(byte[]) decodes with the platform default charset.
					user.setUsername(new String(Base64.decode(base64Username)));
					user.setPassword(new String(Base64.decode(base64Password)));
					Debug.log("TAG", user.getUsername());
					users.add(user);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
			return users;
		}
	}
}
