/*
 * Writes error-level lines to logcat under one fixed tag, optionally prefixed with the thread name
 * and the calling stack frames. All behavior comes from the single static Settings object that
 * init() returns. Chained calls on it therefore change every later call to e().
 */
package com.pelmetia.kuaifanshouyou.utils.logger;

import android.util.Log;

/**
 * 简单日志：init()返回设置对象，e()按设置带上线程名和调用处写到logcat
 */
public final class Logger {
	private static final String TAG = "Logger";
	private static final Settings settings = new Settings();

	private Logger() {
	}

	public static Settings init() {
		return settings;
	}

	public static void e(String message) {
		if (settings.logLevel == LogLevel.NONE) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (settings.showThreadInfo) {
			sb.append('[').append(Thread.currentThread().getName()).append("] ");
		}
		// 第0个是e()自己，从调用处开始取methodCount个
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// With methodCount 2, this appends trace[1], the caller of e(), and trace[2], that
		// caller's caller; a count of 0 or less appends nothing, and the length check stops at the
		// top of the stack.
		for (int i = 1; i <= settings.methodCount && i < trace.length; i++) {
			sb.append(trace[i]).append(' ');
		}
		Log.e(TAG, sb.append(message).toString());
	}

	public static final class Settings {
		private boolean showThreadInfo = true;
		private int methodCount = 2;
		private LogLevel logLevel = LogLevel.FULL;

		public Settings hideThreadInfo() {
			showThreadInfo = false;
			return this;
		}

		public Settings setMethodCount(int methodCount) {
			this.methodCount = methodCount;
			return this;
		}

		public Settings setLogLevel(LogLevel logLevel) {
			this.logLevel = logLevel;
			return this;
		}
	}
}
