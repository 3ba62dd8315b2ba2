package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.f.ResourceUtils;
import com.tencent.b.i;

public class AboutUsActivity extends BaseActivity {

	/**
	 * The four contact lines read AppContext.contact, so it must be set before this screen opens.
	 * Each getter's value is placed into its string resource by ResourceUtils.getString.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.syz_activity_about_us);
		setActionBarTitle(R.string.syz_about_us);

		emailView = (TextView) findViewById(R.id.emialTV);
		qqView = (TextView) findViewById(R.id.qqTV);
		telView = (TextView) findViewById(R.id.telTV);
		urlView = (TextView) findViewById(R.id.urlTV);

		emailView.setText(ResourceUtils.getString(R.string.syz_emil, AppContext.contact.getEmail()));
		qqView.setText(ResourceUtils.getString(R.string.syz_qq, AppContext.contact.getQq()));
		telView.setText(ResourceUtils.getString(R.string.syz_tel, AppContext.contact.getTel()));
		urlView.setText(ResourceUtils.getString(R.string.syz_url, AppContext.contact.getUrl()));

	}

	private TextView emailView;
	private TextView qqView;
	private TextView telView;
	private TextView urlView;

	/**
	 * onPause and onResume pass the same page label to i; a renamed page needs both calls changed
	 * together.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		i.b(this, "关于我们");
	}

	@Override
	protected void onResume() {
		super.onResume();
		i.a(this, "关于我们");
	}

}
