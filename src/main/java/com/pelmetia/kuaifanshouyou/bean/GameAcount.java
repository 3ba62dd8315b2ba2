/*
 * Holds one bound game account; the time is stored as raw milliseconds and leaves the class only
 * as text formatted by StrUtils with syz_time_format.
 */
package com.pelmetia.kuaifanshouyou.bean;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

/**
 * 用户绑定的游戏平台账号：账号名，绑定(注册)时间，平台id
 */
public class GameAcount {
	private String acount;
	private long time;// 毫秒
	private int plat_id;

	public String getAcount() {
		return acount;
	}

	public void setAcount(String acount) {
		this.acount = acount;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTimeStr() {
		return StrUtils.getLocalTimeStr(time, R.string.syz_time_format);
	}

	public int getPlat_id() {
		return plat_id;
	}

	public void setPlat_id(int plat_id) {
		this.plat_id = plat_id;
	}
}
