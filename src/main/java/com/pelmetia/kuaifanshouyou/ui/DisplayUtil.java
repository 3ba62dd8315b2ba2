/*
 * Converts a dp value to pixels using the screen density.
 */
package com.pelmetia.kuaifanshouyou.ui;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtil {

	/** dp转px，四舍五入 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds the result: 3dp at density 1.5 gives 4.5 + 0.5 =
		// 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
