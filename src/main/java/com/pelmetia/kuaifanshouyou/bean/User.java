/*
 * Holds a saved login as a plain username and password, and returns each as Base64 of its UTF-8
 * bytes for storage.
 */
package com.pelmetia.kuaifanshouyou.bean;

import java.nio.charset.Charset;

import cy.mobile.unit.Base64;

/**
 * 保存在本地的登录账号(自动登录用)。数据库里存的是Base64形式，见dao/UserListDao
 */
public class User {
	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBase64Username() {
		return toBase64(username);
	}

	public String getBase64Password() {
		return toBase64(password);
	}

	/**
	 * For example, the username ab becomes the UTF-8 bytes 0x61 0x62, which encode to YWI=.
	 */
	private static String toBase64(String s) {
		return Base64.encode(s.getBytes(Charset.forName("UTF-8")));
	}
}
