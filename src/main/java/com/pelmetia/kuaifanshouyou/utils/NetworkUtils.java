/*
 * Checks connectivity through AppContext and opens the system wireless settings.
 */
package com.pelmetia.kuaifanshouyou.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.pelmetia.kuaifanshouyou.app.AppContext;

public class NetworkUtils {

	/** 同AppContext.isNetworkConnected */
	public static boolean isConnected(Context context) {
		// The application context must be an AppContext, or the cast throws ClassCastException.
		return ((AppContext) context.getApplicationContext()).isNetworkConnected();
	}

	/** 打开系统的无线和网络设置 */
	public static void openWirelessSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK lets a context that is not an Activity, such as a Service, start the settings
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
