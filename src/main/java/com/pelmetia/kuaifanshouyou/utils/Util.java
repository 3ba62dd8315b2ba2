/*
 * Small helpers that turn a bitmap into PNG bytes, convert dp to px and format a balance for
 * display.
 */
package com.pelmetia.kuaifanshouyou.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Util {

	/**
	 * 图片转成PNG字节(微信分享的缩略图)
	 *
	 * @param recycle 转完后是否回收bmp
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored; the bytes are complete before the
		// optional recycle, and bmp must not be drawn after it is recycled.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** 同DisplayUtil.dip2px */
	public static int dip2px(Context context, int dpValue) {
		return DisplayUtil.dip2px(context, dpValue);
	}

	/**
	 * 余额的显示文字：最多两位小数，去掉末尾的0，如12.0显示12，12.50显示12.5
	 */
	public static String filterCount(double count) {
		// Locale.ENGLISH keeps the dot as the decimal mark on every device; 3.456 is rounded to
		// 3.46.
		return new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.ENGLISH)).format(count);
	}
}
