/*
 * Tracks games in the installed_game table, each row scoped to AppContext.tgid and carrying an
 * installed flag and a date. saveGame stores a row with installed set to 0 and the current time,
 * installGame and unInstallGame flip the flag by package name, and getGames lists installed rows
 * before not-installed ones, newest first within each group. getNotDownNum combines that list with
 * DownloadService.downloadTasks to count games that are still waiting, downloading, paused or
 * stopped. Each database method holds DBHelper.DB_LOCKER while its database is open.
 */
package com.pelmetia.kuaifanshouyou.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.bean.Server;
import com.pelmetia.kuaifanshouyou.download.DownloadTask;
import com.pelmetia.kuaifanshouyou.service.DownloadService;
import com.pelmetia.kuaifanshouyou.utils.DBHelper;

import java.util.ArrayList;

/**
 * 这是一个查询游戏的方法
 *
 */
public class GameDao {
	
	public static void saveGame(Game game){
		synchronized (DBHelper.DB_LOCKER) {
			if(game!=null){
				SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
				String sql = "replace into installed_game values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Thirteen values in column order; installed is forced to 0 and date to now, so
				// saving a game whose row is replaced also marks it not installed again.
				db.execSQL(sql,new Object[]{game.getGid(),game.getIcon(),game.getName(),game.getType(),game.getGiftCount(),game.getScore(),game.getPkgName(), 0, AppContext.tgid, System.currentTimeMillis(),game.getPageUrl(),game.getDownUrl(),game.getIn_DC()});
				db.close();
			}
		}
	}
	public static void saveGame(Server server){
		synchronized (DBHelper.DB_LOCKER) {
			if(server!=null){
				SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
				String sql = "replace into installed_game values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Same row layout as the Game overload, with gameid and card filling the gid and
				// giftCount columns and 0 stored in the last column.
				db.execSQL(sql,new Object[]{server.getGameid(),server.getIcon(),server.getName(),server.getType(),server.getCard(),server.getScore(),server.getPkgName(), 0, AppContext.tgid, System.currentTimeMillis(),server.getPageUrl(),server.getDownUrl(),0});
				db.close();
			}
		}
	}
	
	public static ArrayList<Game> getGames(){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			// First pass: installed rows for the current tgid, newest date first.
			Cursor cursor = db.query("installed_game", null, "installed = ? and tgid = ?", new String[]{"1",AppContext.tgid},null, null, "date desc");
			ArrayList<Game> games = new ArrayList<Game>();
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					int gid = cursor.getInt(0);
					String icon = cursor.getString(1);
					String name = cursor.getString(2);
					String type = cursor.getString(3);
					int giftCount = cursor.getInt(4);
					float score = cursor.getFloat(5);
					String pkgname = cursor.getString(6);
					
					String pageurl = cursor.getString(10);
					String downurl = cursor.getString(11);
					// Columns 7 to 9 (installed, tgid, date) serve only for filtering and ordering
					// and are not copied into the Game.
					Game game = new Game(gid, 0, pkgname, null, name, type, icon, downurl, giftCount, score, 100);
					game.setPageUrl(pageurl);
					// Column 12 can be NULL; setIn_DC is then skipped and the Game keeps whatever
					// value its constructor gave.
					if(!cursor.isNull(12))
					game.setIn_DC(cursor.getInt(12));
					games.add(game);
					cursor.moveToNext();
				}
			}
			cursor.close();
			// Second pass appends the not-installed rows, so every installed game appears before
			// any saved-but-not-installed one.
			cursor = db.query("installed_game", null, "installed = ? and tgid = ?", new String[]{"0",AppContext.tgid},null, null, "date desc");
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					int gid = cursor.getInt(0);
					String icon = cursor.getString(1);
					String name = cursor.getString(2);
					String type = cursor.getString(3);
					int giftCount = cursor.getInt(4);
					float score = cursor.getFloat(5);
					String pkgname = cursor.getString(6);
					
					String pageurl = cursor.getString(10);
					String downurl = cursor.getString(11);
					Game game = new Game(gid, 0, pkgname, null, name, type, icon, downurl, giftCount, score, 100);
					game.setPageUrl(pageurl);
					if(!cursor.isNull(12))
					game.setIn_DC(cursor.getInt(12));
					games.add(game);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
			return games;
		}
	}
	
	public static boolean isInstalled(int gid){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			Cursor cursor = db.query("installed_game", null, "installed = ? and gameid = ? and tgid = ?", new String[]{"1",gid+"",AppContext.tgid},null, null, null);
			boolean installed = false;
			// Any matching row counts as installed; the query does not need to be unique.
			if(cursor.getCount()>0){
				installed = true;
				cursor.close();
				db.close();
			}else{
				cursor.close();
				db.close();
			}
			return installed;
		}
		
	}
	
	public static void deleteGame(String pkgName){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			String sql = "delete from installed_game where pkgname = ?";
			db.execSQL(sql,new String[]{pkgName});
			db.close();
		}
	}
	
	public static void installGame(String pkgName){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			// Refreshing date moves the game to the top of the installed group in getGames.
			String sql = "update installed_game set installed = '1', date = '"+System.currentTimeMillis()+"' where pkgname = ? and tgid = ?";
			db.execSQL(sql,new String[]{pkgName, AppContext.tgid});
			db.close();
		}
		// Runs outside the lock; kf_setting is written only when the in-memory flag is still
		// false, so later installs skip the preferences commit.
		if(!AppContext.hasNewGame){
			AppContext.hasNewGame = true;
			SharedPreferences preferences = AppContext.getInstance().getSharedPreferences("kf_setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("hasNewGame", true);
			editor.commit();
		}
	}
	
	public static void unInstallGame(String pkgName){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			// Unlike installGame this has no tgid condition, so rows for that package under every
			// tgid are reset.
			String sql = "update installed_game set installed = '0' where pkgname = ?";
			db.execSQL(sql,new String[]{pkgName});
			db.close();
		}
	}
	
	public static void changeTgid(int gid){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
			// Moves every row for this gameid, whatever its current tgid, to AppContext.tgid.
			String sql = "update installed_game set tgid = "+AppContext.tgid+" where gameid = ?";
			db.execSQL(sql,new String[]{gid+""});
			db.close();
		}
	}
	
	public static void deleteRecord(String downurl){
		synchronized (DBHelper.DB_LOCKER) {
			SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
			try {
				String gid_str = "gameid=";
				// The game id is the text between "gameid=" and "&tgid"; for "x?gameid=42&tgid=7"
				// id is "42" and the second delete matches downurl "x?gameid=42".
				int gid_s = downurl.indexOf(gid_str);
				String tgid_str = "&tgid";
				int tgid_e = downurl.indexOf(tgid_str);
				String id = downurl.substring(gid_s+gid_str.length(), tgid_e);
				String sql = "delete from installed_game where gameid = ? and tgid = ?";
				String sql_del = "delete from installed_game where downurl = ? and tgid = ?";
				// If "&tgid" is absent, tgid_e is -1 and substring throws; the empty catch
				// swallows it, no row is deleted, and finally still closes the database.
				db.execSQL(sql,new String[]{id,AppContext.tgid});
				db.execSQL(sql_del,new String[]{downurl.substring(0,tgid_e),AppContext.tgid});
			} catch (Exception e) {
			} finally{
			db.close();
			}
		}
	}
	
	public static int getNotDownNum(){
		int num = 0;
		// getGames takes the lock itself; the counting loop below runs outside it.
		ArrayList<Game> installedGames = getGames();
		for(Game game:installedGames){
			DownloadTask task = DownloadService.downloadTasks.get(game.getUrl());
			// A live task in DownloadService.downloadTasks overrides the state stored on the Game.
			int state = task == null ? game.getState() : task.getState();
			if(state == Game.STATE_WAITE
					|| state == Game.STATE_DOWNLOAD_ING
					|| state == Game.STATE_PAUSE
					|| state == Game.STATE_STOP){
				num++;
			}
		}
		return num;
	}

}
