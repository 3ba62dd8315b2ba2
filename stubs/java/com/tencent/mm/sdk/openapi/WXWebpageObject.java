/*
 * Stand-in for the WeChat open SDK (package com.tencent.mm.sdk.openapi), which is not served:
 * a web page to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
