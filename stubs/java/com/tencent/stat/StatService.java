/*
 * Stand-in for the Tencent analytics SDK (com.tencent.stat), which is not served:
 * nothing is sent; the last page and the last custom event are kept so a run can read them.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {
	public static String lastPage;
	public static String lastEventId;
	public static String[] lastEventArgs;

	public static void trackBeginPage(Context context, String page) {
		lastPage = page;
	}

	public static void trackEndPage(Context context, String page) {
		lastPage = page;
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
		lastEventId = eventId;
		lastEventArgs = args;
	}
}
