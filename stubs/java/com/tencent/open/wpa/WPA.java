/*
 * Stand-in for the QQ open SDK, which is not served:
 * a chat with a QQ number. No QQ app is here, so nothing is opened and every request fails
 * with a non-zero code (callers then tell the user QQ could not be opened). The last request is
 * kept in lastQq / lastMessage.
 */
package com.tencent.open.wpa;

import android.app.Activity;

import com.tencent.connect.auth.QQToken;

public class WPA {
	/** What startWPAConversation answers: no QQ app to open. */
	public static final int ERROR_NO_QQ = -1;

	public static String lastQq;
	public static String lastMessage;

	/**
	 * Both arguments are dropped here; the SDK's WPA keeps the token.
	 */
	public WPA(Activity activity, QQToken token) {
	}

	public int startWPAConversation(Activity activity, String qq, String message) {
		lastQq = qq;
		lastMessage = message;
		return ERROR_NO_QQ;
	}
}
