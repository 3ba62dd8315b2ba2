package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TaoBaoActivity extends a_2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao);
		d(R.string.syz_taobao_store);
		String taobao_url = getIntent().getStringExtra("taobao");
		// Finds the view only because setContentView has already inflated the layout.
		WebView tvweb = (WebView) findViewById(R.id.syz_taobao);
		// Set before loadUrl so the first page load already goes through this client.
		tvweb.setWebViewClient(new cm(TaoBaoActivity.this));
		WebSettings webSettings = tvweb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		tvweb.loadUrl(taobao_url);
	}

}
