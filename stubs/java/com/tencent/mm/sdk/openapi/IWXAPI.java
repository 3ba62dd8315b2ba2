/*
 * Stand-in for the WeChat open SDK (package com.tencent.mm.sdk.openapi), which is not served:
 * the API object. Nothing is sent anywhere; it keeps the last request handed to it (getLastReq).
 */
package com.tencent.mm.sdk.openapi;

/**
 * Unlike the WeChat SDK interface, this one adds getLastReq.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** Keeps req as the last request; returns true as if WeChat had taken it. */
	boolean sendReq(SendMessageToWX.Req req);

	/** The last request handed to sendReq, or null. */
	SendMessageToWX.Req getLastReq();
}
