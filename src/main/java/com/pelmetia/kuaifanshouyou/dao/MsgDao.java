/*
 * Stores user messages in the messages table, one row per mid. Reading and deleting are flags set
 * by update rather than row removal, so getMsgs and getUnReadMsgs read every row and drop those
 * whose del column is 1 while building their lists. getUnReadMsgsCounts counts unread messages
 * from getMsgs, and getMaxId reports the highest mid stored, deleted rows included. Every method
 * holds DBHelper.DB_LOCKER; getUnReadMsgsCounts calls getMsgs while already holding it, which
 * works because Java monitors are reentrant.
 */
package com.pelmetia.kuaifanshouyou.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetia.kuaifanshouyou.bean.UserMsg;
import com.pelmetia.kuaifanshouyou.utils.DBHelper;

import java.util.ArrayList;

/**
 * 这是一个储存用户消息的类
 * 
 */
public class MsgDao {

	public static void saveMsg(ArrayList<UserMsg> msgs) {
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			String sql = "replace into messages values(?, ?, ?, ?, ?,?,?)";
			// One replace per message; a message whose mid is already stored has its row replaced,
			// including its read and del flags.
			for (UserMsg msg : msgs) {
				db.execSQL(sql, new Object[] { msg.getMid(), msg.getTitle(),
						msg.getContent(), msg.getTime(), msg.isRead(),
						msg.getStyle(), msg.isDel() });
			}
			db.close();
		}
	}

	public static ArrayList<UserMsg> getMsgs() {
		synchronized (DBHelper.DB_LOCKER) {
			try {

				SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
				String sql = "select * from messages order by mid desc";
				Cursor cursor = db.rawQuery(sql, null);
				// The list stays null when the table is empty; on an empty cursor isAfterLast is
				// already true, so the loop never touches it.
				ArrayList<UserMsg> msgs = null;
				if (cursor.moveToFirst()) {
					msgs = new ArrayList<UserMsg>();
				}
				while (!cursor.isAfterLast()) {
					int mid = cursor.getInt(0);
					String title = cursor.getString(1);
					String content = cursor.getString(2);
					long time = cursor.getLong(3);
					boolean read = false;
					if (cursor.getInt(4) == 1) {
						read = true;
					}
					int style = cursor.getInt(5);
					boolean del = false;
					if (cursor.getInt(6) == 1) {
						del = true;
					}
					// Deleted rows are skipped, so a table holding only deleted messages yields an
					// empty, non-null list.
					if(!del){
					UserMsg msg = new UserMsg(mid, title, content, time, read,style,del);
					msgs.add(msg);
					}
					cursor.moveToNext();
				}
				cursor.close();
				db.close();
				return msgs;
			} catch (Exception e) {
				// Any exception while reading turns into null, the same result as an empty table.
				return null;
			}
		}
	}

	public static void readMsg(int mid) {
		synchronized (DBHelper.DB_LOCKER) {

			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("read", true);
			db.update("messages", values, "mid=?",
					new String[] { String.valueOf(mid) });
			db.close();

		}
	}

	public static ArrayList<UserMsg> getUnReadMsgs() {
		synchronized (DBHelper.DB_LOCKER) {

			try {

				SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
				// Read state is filtered in SQL, while deleted rows are still dropped in the loop
				// below.
				String sql = "select * from messages"
						+ " where read = 0 order by mid desc";
				Cursor cursor = db.rawQuery(sql, null);
				ArrayList<UserMsg> msgs = null;
				if (cursor.moveToFirst()) {
					msgs = new ArrayList<UserMsg>();
				}
				while (!cursor.isAfterLast()) {
					int mid = cursor.getInt(0);
					String title = cursor.getString(1);
					String content = cursor.getString(2);
					long time = cursor.getLong(3);
					boolean read = false;
					if (cursor.getInt(4) == 1) {
						read = true;
					}
					int style = cursor.getInt(5);
					boolean del = false;
					if (cursor.getInt(6) == 1) {
						del = true;
					}
					if(!del){
					UserMsg msg = new UserMsg(mid, title, content, time, read,style,del);
					msgs.add(msg);
					}
					cursor.moveToNext();
				}
				cursor.close();
				db.close();
				return msgs;
			} catch (Exception e) {
				return null;
			}
		}
	}

	public static int getUnReadMsgsCounts() {
		synchronized (DBHelper.DB_LOCKER) {

			int counts = 0;
			// Example: three stored messages, one read, one unread and one unread but deleted,
			// give a count of 1, since getMsgs has already dropped the deleted one.
			ArrayList<UserMsg> msgs = getMsgs();
			if (msgs != null && msgs.size() != 0) {
				for (UserMsg msg : msgs) {
					if (!msg.isRead()){
						counts++;
					}
				}
			} else {
				counts = 0;
			}
			return counts;
		}
	}

	public static int getMaxId() {
		synchronized (DBHelper.DB_LOCKER) {
			int maxid = 0;
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			String sql = "select Max(mid) from messages";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				// MAX over an empty table still returns one row holding NULL, so moveToFirst
				// succeeds and the result comes from getInt on that NULL.
				maxid = cursor.getInt(0);
			}
			cursor.close();
			db.close();
			return maxid;
		}
	}

	public static void deleteMsg(int mid) {
		synchronized (DBHelper.DB_LOCKER) {

			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			ContentValues values = new ContentValues();
			// The row is kept with del set, so getMaxId still counts its mid.
			values.put("del", true);
			db.update("messages", values, "mid=?",
					new String[] { String.valueOf(mid) });
			db.close();

		}
	}

}
