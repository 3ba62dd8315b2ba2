/*
 * Stand-in for the Paytend safe-pay plug-in (com.paytend.safepayplug), which is not served: a
 * billing stand-in. It starts no payment and answers unpaid; the last request handed to Start is
 * kept in lastRequest.
 */
package com.paytend.safepayplug;

import android.app.Activity;

public class WXpay {
	/** merchantId, out_trade_no, total_fee, notify url, body, nonce_str, sign of the last Start. */
	public static String[] lastRequest;

	public static WXpay getWxpay(Activity activity) {
		return new WXpay();
	}

	public void Start(String merchantId, String outTradeNo, String totalFee, String notifyUrl,
			String body, String nonceStr, String sign) {
		lastRequest = new String[] {merchantId, outTradeNo, totalFee, notifyUrl, body, nonceStr, sign};
	}

	/** No payment is ever made here. */
	public boolean isPaid() {
		return false;
	}
}
