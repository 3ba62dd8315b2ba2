/*
 * Stand-in for the QQ open SDK, which is not served:
 * the SDK entry. Shares go nowhere and no listener is called; the last share is kept in
 * lastShareParams / lastShareTarget ("qq" or "qzone") so a run can read what would have been shared.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	public static Bundle lastShareParams;
	public static String lastShareTarget;

	private final QQToken token = new QQToken();

	/**
	 * appId and context are ignored here, while the SDK binds the instance to that app id.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShareParams = params;
		lastShareTarget = "qq";
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShareParams = params;
		lastShareTarget = "qzone";
	}
}
