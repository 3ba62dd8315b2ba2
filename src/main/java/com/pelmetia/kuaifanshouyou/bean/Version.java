/*
 * A mutable holder for the newest version the server reports, with its notes, its download url and
 * whether the update is forced.
 */
package com.pelmetia.kuaifanshouyou.bean;

/**
 * 服务器上的最新版本：版本号，更新说明，下载地址，是否强制更新
 */
public class Version {
	private int versionCode;
	private String versionMsg;
	private String url;
	/**
	 * Stays false until setForce is called.
	 */
	private boolean force;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionMsg() {
		return versionMsg;
	}

	public void setVersionMsg(String versionMsg) {
		this.versionMsg = versionMsg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
