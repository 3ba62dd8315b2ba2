/*
 * Looks up a resource id by type and name in this app's own package.
 */
package com.pelmetia.kuaifanshouyou.utils;

import android.content.Context;

public class MResource {

	/**
	 * 按类型(layout、id等)和名字取本应用的资源id，找不到时为0
	 */
	public static int getIdByName(Context context, String type, String name) {
		// getIdentifier takes the name before the type, the reverse of this method's parameter
		// order.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
