/*
 * Hands one download to Android's system DownloadManager. The file lands under a fixed folder of
 * public external storage, and the notification shows the file name. The APK MIME type makes
 * tapping the finished notification open the package installer.
 */
package com.pelmetia.kuaifanshouyou.sys.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.pelmetia.kuaifanshouyou.app.AppContext;

public class DownloadHelper {

	/**
	 * 开始下载
	 * 
	 * @param url
	 *            文件下载地址
	 * @param fileName
	 *            文件名
	 * @param pkgName
	 *            包名
	 */
	public static void download(String url, String fileName, String pkgName) {
		DownloadManager downloadManager = (DownloadManager) AppContext
				.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir("KuaiFanShouYou", fileName);// 下载目标
		request.setTitle(fileName);
		request.setDescription("正在下载，点击取消"); // 描述信息
		request.setMimeType("application/vnd.android.package-archive"); // 通知里点开时交给安装器
		// enqueue returns at once, so progress and the finished file are left to the system
		// service.
		downloadManager.enqueue(request);

	}

}
