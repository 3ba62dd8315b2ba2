/*
 * Checks phone numbers and e-mail addresses with precompiled patterns; null input always gives
 * false.
 */
package com.pelmetia.kuaifanshouyou.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class RegularUtils {
	/** 11位手机号，1开头 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
