/*
 * An immutable pair of an Alipay account and the real name that goes with it, both set once in the
 * constructor.
 */
package com.pelmetia.kuaifanshouyou.bean;

/**
 * 用户绑定的支付宝收款信息：账号和真实姓名
 */
public class AlipayBean {
	private String account;
	private String name;

	public AlipayBean(String account, String name) {
		this.account = account;
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}
}
