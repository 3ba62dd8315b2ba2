/*
 * Owns the app's SQLite database. The create statements define the cache, download, user, message
 * and installed-game tables; onCreate runs them on a fresh install, and onUpgrade brings older
 * files up to DB_VERSION one step at a time. getInstance hands out one shared helper built from
 * the application context, and DB_LOCKER is a shared object for callers to synchronize on.
 */
package com.pelmetia.kuaifanshouyou.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmetia.kuaifanshouyou.app.AppContext;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "kfsy.db";
	/**
	 * Raising this number makes onUpgrade run for existing databases, so each bump needs a
	 * matching step there and the same change in the create statements.
	 */
	public static final int DB_VERSION = 8;// 数据库版本号

	public static final String TB_CACHE = "json_cache";// JSON缓存表
	private static final String SQL_CREATE_TB_CACHE = "create table " + TB_CACHE
			+ "(key varchar(20) primary key,date integer,json text)";

	public static final String TB_DOWNLOADTASK = "download_info";// 下载任务信息表
	/**
	 * url is the primary key, so each download URL has at most one row.
	 */
	private static final String SQL_CREATE_TB_DOWNLOADTASK = "create table "
			+ TB_DOWNLOADTASK
			+ "(gid integer,url varchar(100) primary key,current integer,count integer,etag varchar(32),path varchar(100),state integer)";

	public static final String TB_USERS = "users";// 用户信息表
	private static final String SQL_CREATE_TB_USER = "create table " + TB_USERS
			+ "(username varchar(20) primary key,password varchar(20),date integer)";

	public static final String TB_MSG = "messages";// 消息表
	private static final String SQL_CREATE_TB_MSG = "create table "
			+ TB_MSG
			+ "(mid integer primary key,title varchar(50),content text,date integer,read boolean,style integer,del boolean)";

	public static final String TB_INSTALLED_GAME = "installed_game";// 已安装游戏表
	private static final String SQL_CREATE_TB_GAME = "create table "
			+ TB_INSTALLED_GAME
			+ "(gameid integer primary key,gameicon varchar(100),gamename varchar(20),gametype varchar(20),"
			+ "giftcount integer,score real,pkgname varchar(50),installed tinyint default 0,tgid integer,date integer default 0,pageurl varchar(100),downurl varchar(100),in_DC integer)";

	public static final Object DB_LOCKER = new Object();
	private static DBHelper mDBbHelper = null;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static DBHelper getInstance() {
		// Created lazily on first use with the application context, then reused for every caller.
		if (mDBbHelper == null) {
			synchronized (DBHelper.class) {
				if (mDBbHelper == null) {
					mDBbHelper = new DBHelper(AppContext.getInstance());
				}
			}
		}
		return mDBbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TB_CACHE);
		db.execSQL(SQL_CREATE_TB_DOWNLOADTASK);
		db.execSQL(SQL_CREATE_TB_USER);
		db.execSQL(SQL_CREATE_TB_MSG);
		db.execSQL(SQL_CREATE_TB_GAME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block runs when the stored version is below its step, so a version 3 database
		// passes through all five blocks in order, while a version 7 one only gets in_DC. This
		// first step drops and recreates the download table, losing its rows.
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE " + TB_INSTALLED_GAME + " add 'tgid' integer");
			db.execSQL("DROP TABLE " + TB_DOWNLOADTASK);
			db.execSQL(SQL_CREATE_TB_DOWNLOADTASK);
		}
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE " + TB_INSTALLED_GAME + " ADD 'date' integer default 0");
		}

		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE " + TB_INSTALLED_GAME + " ADD pageurl varchar(100)");
			db.execSQL("ALTER TABLE " + TB_INSTALLED_GAME + " ADD downurl varchar(100)");
		}

		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE " + TB_MSG + " ADD 'style' integer");
			db.execSQL("ALTER TABLE " + TB_MSG + " ADD 'del' boolean");
		}

		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE " + TB_INSTALLED_GAME + " ADD in_DC integer default 0");
		}
	}

}
