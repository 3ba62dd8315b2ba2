/*
 * Shows the usage agreement in a WebView and reports page entry and exit to StatService while the
 * screen is in front.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmetia.kuaifanshouyou.R;
import com.tencent.stat.StatService;

/**
 * 使用协议
 ******/

public class UserProtoclAcitivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_user_protocl);
		setActionBarTitle(R.string.syz_user_protocl);
		WebView wb = (WebView) findViewById(R.id.webView);
		// A cached copy is used whenever one exists, even a stale one; the network is used only
		// when nothing is cached.
		wb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wb.loadUrl("http://m.portal.example/index.php/Kf/copyright");
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "使用协议");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "使用协议");
	}
}
