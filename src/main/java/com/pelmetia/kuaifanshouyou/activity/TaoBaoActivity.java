/*
 * Shows a store page in an embedded WebView, loading the URL from the launching intent's "taobao"
 * extra with JavaScript enabled.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmetia.kuaifanshouyou.R;

public class TaoBaoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_taobao);
		setActionBarTitle(R.string.syz_taobao_store);
		String taobao_url = getIntent().getStringExtra("taobao");
		// Finds the view only because setContent has already inflated the layout.
		WebView tvweb = (WebView) findViewById(R.id.syz_taobao);
		// A default WebViewClient keeps clicked links loading inside this WebView instead of
		// handing them to an outside browser.
		tvweb.setWebViewClient(new WebViewClient());
		WebSettings webSettings = tvweb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		tvweb.loadUrl(taobao_url);
	}

}
