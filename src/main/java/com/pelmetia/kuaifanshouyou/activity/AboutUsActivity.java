package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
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
		// 联系方式来自 getContactInfo
		((TextView) findViewById(R.id.emialTV)).setText(StrUtils.getStringFormResource(R.string.syz_emil, AppContext.CONTACT_INFO.getEmail()));
		((TextView) findViewById(R.id.qqTV)).setText(StrUtils.getStringFormResource(R.string.syz_qq, AppContext.CONTACT_INFO.getQq()));
		((TextView) findViewById(R.id.telTV)).setText(StrUtils.getStringFormResource(R.string.syz_tel, AppContext.CONTACT_INFO.getTel()));
		((TextView) findViewById(R.id.urlTV)).setText(StrUtils.getStringFormResource(R.string.syz_url, AppContext.CONTACT_INFO.getIndex()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must equal the one passed to trackEndPage in onPause, or the visit is not
		// paired.
		StatService.trackBeginPage(this, "关于我们");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "关于我们");
	}

}
