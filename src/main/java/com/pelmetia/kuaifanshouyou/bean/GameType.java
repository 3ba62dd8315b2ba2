/*
 * An immutable pair of a game-type id and its name, both fixed by the constructor.
 */
package com.pelmetia.kuaifanshouyou.bean;

/**
 * 游戏类型：类型id和类型名
 */
public class GameType {
	private int tid;
	private String type;

	public GameType(int tid, String type) {
		this.tid = tid;
		this.type = type;
	}

	public int getTid() {
		return tid;
	}

	public String getType() {
		return type;
	}
}
