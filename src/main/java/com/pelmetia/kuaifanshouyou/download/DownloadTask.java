/*
 * Holds the state of one download and the listeners that watch it. The fields are set through
 * plain setters with no checks. addListener guards the listener list by locking on the list
 * itself.
 */
package com.pelmetia.kuaifanshouyou.download;

import java.util.ArrayList;

/**
 * 一个下载任务。
 * state: -1 失败, 1 等待, 2 下载中, 3 暂停, 4 下载完成, 5 已安装, 6 有更新, 7 重新下载
 */
public class DownloadTask {

	private int gid;
	private String url;
	private String fileName;
	/** 本地文件路径，为空时Downloader用下载目录加fileName */
	private String path;
	private String eTag;
	/** 文件总大小和已下载大小(字节) */
	private long count;
	/**
	 * Counts bytes done so far; with count 1000 and current 250, the download is a quarter done.
	 */
	private long current;
	/** 下载速度(KB/s) */
	private int speed;
	private int state;
	/**
	 * getListeners returns this same list, not a copy, and this list is the object addListener
	 * locks on.
	 */
	private ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

	/** 同一个监听器只加一次 */
	public void addListener(DownloadListener listener) {
		synchronized (listeners) {
			// contains compares with equals, so adding the same listener twice still leaves a
			// single entry.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public ArrayList<DownloadListener> getListeners() {
		return listeners;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String geteTag() {
		return eTag;
	}

	public void seteTag(String eTag) {
		this.eTag = eTag;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getCurrent() {
		return current;
	}

	public void setCurrent(long current) {
		this.current = current;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
