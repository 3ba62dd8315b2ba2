/*
 * A plain holder for one banner ad, which AdAdapter reads to load the picture and build an
 * explicit Intent.
 */
package com.pelmetia.kuaifanshouyou.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页轮播广告：图片地址，点击后打开的应用包名和Activity类名，以及打开时放进Intent的字符串参数
 */
public class Ad2 {
	private String pic;
	private String pkgName;
	private String className;
	/**
	 * Starts empty, so getExtras never returns null; addExtra with an existing key replaces its
	 * value, and getExtras hands out this same map.
	 */
	private Map<String, String> extras = new HashMap<String, String>();

	public Ad2(String pic, String pkgName, String className) {
		this.pic = pic;
		this.pkgName = pkgName;
		this.className = className;
	}

	public String getPic() {
		return pic;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getClassName() {
		return className;
	}

	public void addExtra(String key, String value) {
		extras.put(key, value);
	}

	public Map<String, String> getExtras() {
		return extras;
	}
}
