/*
 * Wraps Log.d and Log.e behind the debug switch of AppContext, so one flag turns all of this
 * output on or off.
 */
package com.pelmetia.kuaifanshouyou.app;

import android.util.Log;

/**
 * 调试日志，AppContext的调试开关(getDebugAble)打开时写到logcat
 */
public class Debug {
	private static final String TAG = "Debug";

	private static boolean isDebug() {
		// Application还没建好时也照样输出
		AppContext app = AppContext.getInstance();
		return app == null || app.getDebugAble();
	}

	public static void log(String tag, String msg) {
		if (isDebug()) {
			// String.valueOf turns a null msg into the text null before it reaches Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug()) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void showLog(String msg) {
		log(TAG, msg);
	}
}
