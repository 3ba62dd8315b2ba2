package com.pelmetia.kuaifanshouyou.download;

import java.io.File;

/**
 * 下载监听器接口
 */
public interface DownloadListener {
	
	// 文件不存在
	public static final int FILE_NOT_FOUND = 1;
	// 没有足够的空间
	public static final int SPACE_NOT_ENOUGH = 2;
	// 安装包不存在
	public static final int APK_NOT_FOUND = 3;
	// 文件出错
	public static final int FILE_ERROR = 4;

	/**
	 * 任务添加到下载队列时回调
	 * <p>
	 * @param task
	 */
	void onPrepare(DownloadTask task);
	/**
	 * 开始下载时回调
	 * <p>
	 * @param task
	 */
	void onStart(DownloadTask task);
	/**
	 * 重试时回调
	 * <p>
	 * @param task
	 */
	void onRetry(DownloadTask task);
	/**
	 * 线程继续恢复时回调
	 * <p>
	 * @param task
	 */
	void onResume(DownloadTask task);
	/**
	 * 下载成功时回调
	 * <p>
	 * @param task
	 * @param file
	 */
	void onSucc(DownloadTask task, File file);
	/**
	 * 正在下载时回调
	 * <p>
	 * @param task
	 */
	void onDownloading(DownloadTask task);
	/**
	 * 下载异常时回调
	 * <p>
	 * @param task
	 * @param file
	 * @param errorCode
	 */
	void onError(DownloadTask task, File file, int errorCode);
	/**
	 * 暂停时回调
	 * <p>
	 * @param task
	 */
	void onPause(DownloadTask task);

	/**
	 * 任务被停止时回调
	 * <p>
	 * @param taskInfo
	 */
	void onStop(DownloadTask taskInfo);
}
