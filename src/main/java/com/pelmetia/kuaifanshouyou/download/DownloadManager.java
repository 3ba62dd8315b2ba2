/*
 * Keeps one shared manager that runs each download task on a fixed pool of three threads and maps
 * every task to the Downloader running it. Adding a task that already has a map entry only
 * attaches the listener. Pausing saves the task through the DAO, pauses its Downloader and drops
 * the entry, so a later resume or add starts a new Downloader. All methods but getTaskCount are
 * synchronized on the instance, and getInstance also creates the download folder if it is absent.
 */
package com.pelmetia.kuaifanshouyou.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.dao.DownloadTaskDao;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager
{
	private static DownloadManager downloadManager = null;
	public static String download_dir_ = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KuaiFanShouYou";
	/**
	 * The same folder path as download_dir_, with a trailing slash so file names can be appended
	 * directly.
	 */
	public static String download_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KuaiFanShouYou/";
	static File file = new File(download_dir_);
	/**
	 * Keyed by the task object, so telling tasks apart depends on DownloadTask's equals and
	 * hashCode.
	 */
	private HashMap<DownloadTask, Downloader> downloaders = new HashMap<DownloadTask, Downloader>();

	private ExecutorService fixedThreadPool = null;
	private NotificationManager mNotificationManager;

	/**
	 * With three pool threads, a fourth queued Downloader waits until one of the running ones
	 * returns.
	 */
	private final static int MaxTaskNum = 3;

	private DownloadManager()
	{
		fixedThreadPool = Executors.newFixedThreadPool(MaxTaskNum);
		mNotificationManager = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public synchronized static DownloadManager getInstance()
	{
		if(downloadManager == null)
		{
			downloadManager = new DownloadManager();
		}
		// Checked on every call, not only when the instance is created, so a folder deleted while
		// the app runs is made again; mkdir creates only the last path level.
		if(!file.exists())
		{
			file.mkdir();
		}
		return downloadManager;
	}

	public synchronized void addDownloadTask(DownloadTask task, DownloadListener listener)
	{
		if(null == task)
		{
			return;
		}

		if(listener != null)
		{
			task.addListener(listener);
		}
		
		if(!downloaders.containsKey(task))
		{
			// 创建下载器
			Downloader downloader = new Downloader(task);
			// 把下载器加入线程池
			fixedThreadPool.execute(downloader);
			downloaders.put(task, downloader);
		}
	}

	public synchronized void pauseDownloadTask(DownloadTask task)
	{
		Debug.log("DownloadManager", "pause-------->");
		if(task != null)
		{
			// Saved before the map lookup, so the task's state is stored even when no Downloader
			// is registered for it.
			DownloadTaskDao.saveDownloadTask(task);
			if(downloaders.containsKey(task))
			{
				Downloader downloader = downloaders.get(task);
				downloader.pause();
				downloaders.remove(task);
			}
		}
	}
	public synchronized void resumeDownloadTask(DownloadTask task)
	{
		if(task != null)
		{
			DownloadTaskDao.saveDownloadTask(task);
			if(downloaders.containsKey(task))
			{
				// The entry is removed so that the containsKey check in addDownloadTask fails and
				// a new Downloader is queued for the task.
				downloaders.remove(task);
			}

			addDownloadTask(task, null);
		}
	}

	public synchronized void stopAllTask()
	{
		Collection<Downloader> downs = downloaders.values();
		Iterator<Downloader> it = downs.iterator();
		while(it.hasNext())
		{
			Downloader downTask = it.next();
			// Unlike pauseDownloadTask, entries stay in the map, so adding one of these tasks
			// again only attaches its listener.
			downTask.pause();
		}

	}

	public synchronized void stopTask(DownloadTask task)
	{
		Downloader downTask = downloaders.get(task);
		if(downTask != null)
			downTask.pause();
	}

	public int getTaskCount()
	{
		return downloaders.size();
	}

}
