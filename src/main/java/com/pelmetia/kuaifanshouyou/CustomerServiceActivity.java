package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.activity.BaseActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.tencent.stat.StatService;

public class CustomerServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener{

	/**
	 * One instance per activity, built in onCreate from the QQ token.
	 */
	private com.tencent.open.wpa.WPA qqOpenApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_customerservice);
		setActionBarTitle(R.string.syz_connect_us);
		qqNumbers = AppContext.CONTACT_INFO.getQqs();
		csListView = (ListView) findViewById(R.id.csLV);
		csListView.setAdapter(new ArrayAdapter(this, R.layout.syz_item_custormer_service, R.id.qqTV,  qqNumbers));
		csListView.setOnItemClickListener(this);
		csListView.setOnItemLongClickListener(this);
		qqOpenApi = new com.tencent.open.wpa.WPA(this, AppContext.mTencent.getQQToken());
	}

	private String[] qqNumbers;
	private ListView csListView;

	/**
	 * position indexes qqNumbers directly, since the same array backs the adapter. A nonzero
	 * result from startWPAConversation is treated as failure.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		int ret = qqOpenApi.startWPAConversation(this, qqNumbers[position], "");
		if (ret != 0) {
			ToastUtils.toastMsg("打开QQ失败", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	/**
	 * Returns true, so the long press is consumed and no item click follows on release.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cmb.setText(qqNumbers[position]);
		Toast.makeText(this, "QQ号("+ qqNumbers[position] +")已复制到您的剪切板", Toast.LENGTH_SHORT).show();
		return true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "联系客服");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "联系客服");
	}
	
}
