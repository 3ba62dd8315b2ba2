/*
 * A mutable holder for one invite record; InviteRecordListAdapter formats its time with StrUtils
 * and shows its coin amount with two decimals.
 */
package com.pelmetia.kuaifanshouyou.bean;

/**
 * 邀请记录：被邀请的用户名，注册时间(毫秒)，获得的奖励
 */
public class InviteRecord {
	private String name;
	private long time;
	private double coin;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getCoin() {
		return coin;
	}

	public void setCoin(double coin) {
		this.coin = coin;
	}
}
