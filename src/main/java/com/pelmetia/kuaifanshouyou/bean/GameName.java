/*
 * A mutable holder for one entry in the game-name list, filled through its setters and read
 * through its getters, with no checks and no defaults beyond Java's null and zero.
 */
package com.pelmetia.kuaifanshouyou.bean;

/**
 * 游戏名列表的一项：首字母索引，游戏名，平台id，平台上的游戏id
 */
public class GameName {
	private String index;
	private String name;
	private int plat_id;
	private int plat_gameid;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPlat_id() {
		return plat_id;
	}

	public void setPlat_id(int plat_id) {
		this.plat_id = plat_id;
	}

	public int getPlat_gameid() {
		return plat_gameid;
	}

	public void setPlat_gameid(int plat_gameid) {
		this.plat_gameid = plat_gameid;
	}
}
