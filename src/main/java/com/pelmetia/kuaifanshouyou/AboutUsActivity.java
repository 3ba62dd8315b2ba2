package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.activity.BaseActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.tencent.stat.StatService;

public class AboutUsActivity extends BaseActivity {

	/**
	 * The four contact lines read AppContext.CONTACT_INFO, so it must be set before this screen
	 * opens. Each getter's value is placed into its string resource by
	 * StrUtils.getStringFormResource.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_about_us);
		setActionBarTitle(R.string.syz_about_us);

		emailView = (TextView) findViewById(R.id.emialTV);
		qqView = (TextView) findViewById(R.id.qqTV);
		telView = (TextView) findViewById(R.id.telTV);
		urlView = (TextView) findViewById(R.id.urlTV);

		emailView.setText(StrUtils.getStringFormResource(R.string.syz_emil, AppContext.CONTACT_INFO.getEmail()));
		qqView.setText(StrUtils.getStringFormResource(R.string.syz_qq, AppContext.CONTACT_INFO.getQq()));
		telView.setText(StrUtils.getStringFormResource(R.string.syz_tel, AppContext.CONTACT_INFO.getTel()));
		urlView.setText(StrUtils.getStringFormResource(R.string.syz_url, AppContext.CONTACT_INFO.getIndex()));

	}

	private TextView emailView;
	private TextView qqView;
	private TextView telView;
	private TextView urlView;

	/**
	 * onPause and onResume pass the same page label to StatService; a renamed page needs both
	 * calls changed together.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "关于我们");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "关于我们");
	}

}
