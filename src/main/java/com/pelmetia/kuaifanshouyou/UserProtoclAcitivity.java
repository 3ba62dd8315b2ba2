/*
 * Shows the user agreement by loading a fixed web address into a WebView that prefers cached
 * content. It also reports page begin and end to Tencent statistics under one page label.
 */
package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmetia.kuaifanshouyou.activity.BaseActivity;

public class UserProtoclAcitivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_user_protocl);
		setActionBarTitle(R.string.syz_user_protocl);
		WebView webView = (WebView) findViewById(R.id.webView);
		// With this mode a cached copy is used even if expired, and the network is used only when
		// nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.loadUrl("http://m.portal.example/index.php/Kf/copyright");

	}
	@Override
	protected void onPause() {
		super.onPause();
		// The label must match the one in onResume so that begin and end pair up.
		com.tencent.stat.StatService.trackEndPage(this, "使用协议");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.tencent.stat.StatService.trackBeginPage(this, "使用协议");
	}
	
	
}
