/*
 * Receives package install, removal and update broadcasts, and keeps AppContext.apps (package name
 * to versionCode), GameDao's installed flags and the saved download tasks in step. A removal that
 * is not part of an update drops the package and moves that game's tasks in installed or update
 * state back to state 4. Every other action records the package's current versionCode.
 */
package com.pelmetia.kuaifanshouyou.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.dao.DownloadTaskDao;
import com.pelmetia.kuaifanshouyou.dao.GameDao;
import com.pelmetia.kuaifanshouyou.download.DownloadTask;
import com.pelmetia.kuaifanshouyou.service.DownloadService;

/**
 * 监听应用的安装、卸载和更新，同步游戏的安装状态和AppContext.apps。
 */
public class AppChangeReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The data URI has the form package:<name>, so its scheme-specific part is the package
		// name.
		String pkgName = intent.getData().getSchemeSpecificPart();
		String action = intent.getAction();
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// 更新时先收到REMOVED(replacing)，随后是ADDED
			if (!replacing) {
				AppContext.apps.remove(pkgName);
				GameDao.unInstallGame(pkgName);
				// 下载过的安装包还在，游戏回到"安装"
				for (Game game : GameDao.getGames()) {
					DownloadTask task = DownloadService.downloadTasks.get(game.getUrl());
					if (pkgName.equals(game.getPkgName()) && task != null
							&& (task.getState() == 5 || task.getState() == 6)) {
						task.setState(4);
						DownloadTaskDao.saveDownloadTask(task);
					}
				}
			}
			return;
		}
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			GameDao.installGame(pkgName);
		}
		// ADDED、REPLACED、CHANGED都记下当前的版本号
		try {
			int versionCode = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
			AppContext.apps.put(pkgName, versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
