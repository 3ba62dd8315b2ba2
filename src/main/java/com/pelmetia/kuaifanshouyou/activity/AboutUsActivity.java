/*
 * Shows a static about-us screen inside the shared base frame with its action-bar title, and
 * reports the page's start and end to Tencent's stat service on resume and pause under one label.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;

import com.pelmetia.kuaifanshouyou.R;
import com.tencent.stat.StatService;

/**关于我们档案
 *
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_about_us);
		setActionBarTitle(R.string.syz_about_us);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "关于我们");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "关于我们");
	}

}
