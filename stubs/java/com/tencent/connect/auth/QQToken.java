/*
 * Stand-in for the QQ open SDK, which is not served:
 * the app's token, as Tencent.getQQToken() hands it to WPA.
 */
package com.tencent.connect.auth;

public class QQToken {
}
