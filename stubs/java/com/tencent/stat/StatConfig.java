/*
 * Stand-in for the Tencent analytics SDK (com.tencent.stat), which is not served:
 * keeps the settings it is given, nothing more.
 */
package com.tencent.stat;

public class StatConfig {
	public static String installChannel;
	public static boolean debugEnable;

	public static void setInstallChannel(String channel) {
		installChannel = channel;
	}

	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
	}
}
