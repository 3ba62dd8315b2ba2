package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class UserProtoclAcitivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.syz_activity_user_protocl);
		setHeaderTitle(R.string.syz_user_protocl);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("http://m.portal.example/index.php/Kf/copyright");
		// LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and uses the
		// network only when nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

	}
	@Override
	protected void onPause() {
		super.onPause();
		com.tencent.b.i.b(this, "使用协议");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.tencent.b.i.a(this, "使用协议");
	}
	
	
}
