/*
 * A mutable holder for one customer-service QQ contact, listed and dialed by CSCenterActivity.
 */
package com.pelmetia.kuaifanshouyou.bean;

/**
 * 客服QQ：显示名，QQ号，是否在线(服务器给的1为在线)
 */
public class QQ {
	private String name;
	private String qq;
	private int online;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setiOnline(int online) {
		this.online = online;
	}

	/**
	 * Only the exact value 1 counts as online; 0, 2 or any other number reads as offline.
	 */
	public boolean isOnline() {
		return online == 1;
	}
}
