/*
 * A Service whose only work is to fill the static downloadTasks map from DownloadTaskDao when it
 * is created; onBind returns null. deleteTask is static, so callers can use it whether or not the
 * service is running.
 */
package com.pelmetia.kuaifanshouyou.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelmetia.kuaifanshouyou.dao.DownloadTaskDao;
import com.pelmetia.kuaifanshouyou.dao.GameDao;
import com.pelmetia.kuaifanshouyou.download.DownloadManager;
import com.pelmetia.kuaifanshouyou.download.DownloadTask;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存所有下载任务(以下载地址为键)。服务创建时从数据库读回以前的任务。
 */
public class DownloadService extends Service {

	/**
	 * synchronizedMap makes each get, put or remove atomic, but iterating over the map still needs
	 * a lock on the map itself.
	 */
	public static Map<String, DownloadTask> downloadTasks = Collections
			.synchronizedMap(new HashMap<String, DownloadTask>());

	@Override
	public void onCreate() {
		super.onCreate();
		// 内存里已有的任务(服务启动前就开始的下载)优先
		for (Map.Entry<String, DownloadTask> entry : DownloadTaskDao.getTasks().entrySet()) {
			if (!downloadTasks.containsKey(entry.getKey())) {
				downloadTasks.put(entry.getKey(), entry.getValue());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 删除下载任务：停止下载，删掉任务、数据库记录、游戏记录和已下载的文件。
	 */
	public static void deleteTask(String url) {
		// The task is removed first, so no lookup by url finds it while it is being stopped and
		// its records are deleted.
		DownloadTask task = downloadTasks.remove(url);
		if (task != null) {
			DownloadManager.getInstance().stopTask(task);
		}
		DownloadTaskDao.deleteTask(url);
		GameDao.deleteRecord(url);
		// The file is deleted only when the task was in memory and had a path set.
		if (task != null && task.getPath() != null) {
			new File(task.getPath()).delete();
		}
	}
}
