/*
 * Stand-in for the WeChat open SDK (package com.tencent.mm.sdk.openapi), which is not served:
 * makes the stand-in API object (no network; keeps the last request).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private SendMessageToWX.Req lastReq;

			@Override
			public boolean registerApp(String id) {
				// Always true here, while the SDK can answer false, such as without WeChat
				// installed.
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}

			@Override
			public SendMessageToWX.Req getLastReq() {
				return lastReq;
			}
		};
	}
}
