/*
 * A mutable holder for one row of currency detail, whose time is kept as raw milliseconds and
 * leaves the class only as text from StrUtils.
 */
package com.pelmetia.kuaifanshouyou.bean;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

/**
 * 货币明细的一条记录：变动数额，变动后余额，时间(毫秒)，类型，备注
 */
public class Record {
	/**
	 * Kept as the string it was given, as is balance, so no parsing or rounding happens here and
	 * the adapters print it unchanged.
	 */
	private String change;
	private String balance;
	private long time;
	private String type;
	private String mark;

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTimeStr() {
		return StrUtils.getLocalTimeStr(time, R.string.syz_time_format);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
