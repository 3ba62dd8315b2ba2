/*
 * Stand-in for the QQ open SDK, which is not served:
 * the error handed to IUiListener.onError (the stand-in never reports one).
 */
package com.tencent.tauth;

public class UiError {
}
