/*
 * An immutable record of a player QQ group, whose number, key and name are all fixed by the
 * constructor.
 */
package com.pelmetia.kuaifanshouyou.bean;

/**
 * 玩家QQ群：群号，加群用的key，群名
 */
public class QQGroup {
	private String number;
	private String key;
	private String name;

	public QQGroup(String number, String key, String name) {
		this.number = number;
		this.key = key;
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public String getKey() {
		return key;
	}
}
