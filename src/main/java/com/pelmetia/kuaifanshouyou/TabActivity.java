/*
 * Hosts five fragment tabs in a FragmentTabHost under a custom action bar. The opening tab comes
 * from the "currentTabId" extra (default 1) and is kept in currentTab, which onNewIntent,
 * onTabChanged and onResume read and write. The title shows the current tab's id, and an
 * exchange-rule link is shown only on tabs 1 and 2. A horizontal drag on the decor view can close
 * the screen. It also provides a reusable loading dialog, reports page views by tab tag and
 * refreshes the logged-in user's info on each resume.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.LogUtils;
import com.pelmetia.kuaifanshouyou.bean.User;
import com.pelmetia.kuaifanshouyou.common.ApiClient;
import com.pelmetia.kuaifanshouyou.common.ResourceUtils;
import com.pelmetia.kuaifanshouyou.ui.DialogHelper;
import com.pelmetia.kuaifanshouyou.view.FragmentTabHost;
import com.pelmetia.kuaifanshouyou.wxapi.WXEntryActivity;

public class TabActivity extends WXEntryActivity implements View.OnClickListener, View.OnTouchListener,TabHost.OnTabChangeListener {
	float touchStartX;
	
	private FragmentTabHost tabHost;
	/**
	 * The fragments, icons, titles and ids are parallel arrays indexed by tab position. The loop
	 * runs over tabFragments.length, so the two string arrays need at least five entries. Tab 0 is
	 * a plain Fragment whose tab button gets its own click listener.
	 */
	private Class[] tabFragments = { Fragment.class, MarketFragment.class, 
			GiftFragment.class,
			ShareFragment.class, MeFragment.class };
	private int[] tabIcons = { R.drawable.syz_ic_tab_index, 
			R.drawable.syz_ic_tab_market, 
			R.drawable.syz_ic_tab_gift,
			R.drawable.syz_ic_tab_share, 
			R.drawable.syz_ic_tab_me };
	private String[] tabTitles;
	private String[] tabIds;
	private View backBtn;
	private TextView titleView;
	private int currentTab;
	private View exchangeRuleView;
	private Dialog ruleDialog;
	
	private View createTabView(int position) {
		View view = getLayoutInflater().inflate(R.layout.syz_item_tab, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tabIV);
		imageView.setImageResource(tabIcons[position]);
		TextView textView = (TextView) view.findViewById(R.id.tabTV);
		textView.setText(tabTitles[position]);
		return view;
	}
	private Dialog loadingDialog;
	/**
	 * The first call only creates the dialog through DialogHelper. Later calls reuse it, changing
	 * its loadingTV text and then calling show.
	 */
	public void showLoading(int textId) {
		String text = ResourceUtils.getString(textId);
		if (loadingDialog == null) {
			loadingDialog = DialogHelper.createLoadingDialog(this, text);
		} else {
			TextView textView = (TextView) loadingDialog.findViewById(R.id.loadingTV);
			textView.setText(text);
			loadingDialog.show();
		}
	}

	/**
	 * Does nothing if the dialog was never created.
	 */
	public void dismissLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			finish();
			break;
		case R.id.dlgCloseBtn:
			// The close button exists only inside the rule dialog, and its listener is set when
			// the dialog is created, so ruleDialog is not null here.
			ruleDialog.dismiss();
			break;
		case R.id.exchangeRule:
			// The first click creates the dialog and wires its close button; later clicks show the
			// same instance again.
			if (ruleDialog == null) {
				ruleDialog = DialogHelper.createDialog(this, R.layout.syz_dlg_coin_rule);
				ruleDialog.findViewById(R.id.dlgCloseBtn).setOnClickListener(this);
			} else {
				ruleDialog.show();
			}
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syz_activity_tab);
		getWindow().getDecorView().setOnTouchListener(this);
		currentTab = this.getIntent().getIntExtra("currentTabId", 1);
		backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		exchangeRuleView=findViewById(R.id.exchangeRule);
		exchangeRuleView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.actionBarTitleTV);
		tabTitles = getResources().getStringArray(R.array.tabTexts);
		tabIds = getResources().getStringArray(R.array.tabIds);
		// 绑定组件
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		int tabCount = tabFragments.length;
		for (int i = 0; i < tabCount; i++) {
			// Each tab's tag is its tabIds entry; onTabChanged gets that tag, and it is shown as
			// the title.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabIds[i]).setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, tabFragments[i], null);
			if (i == 0) {
				// The custom listener replaces the default click handling of tab 0's button.
				tabHost.getTabWidget().getChildAt(i).setOnClickListener(new IndexTabClickListener(this));
			}
		}
		this.tabHost.getTabWidget().setDividerDrawable(new ColorDrawable(0xff222222));
		// setCurrentTab is called before the change listener is attached, so the title and
		// rule-link visibility for the opening tab are set by hand below.
		tabHost.setCurrentTab(currentTab);
		tabHost.setOnTabChangedListener(this);
		titleView.setText(tabIds[currentTab]);
		if(currentTab==1||currentTab==2){
			exchangeRuleView.setVisibility(View.VISIBLE);
		}
		if(currentTab==2){
			// keyword is a static field on GiftFragment; it is set only when opening on tab 2,
			// with null turned into "".
			GiftFragment.keyword = this.getIntent().getStringExtra("keyword");
			if(GiftFragment.keyword==null){
				GiftFragment.keyword ="";
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the index is stored here; onResume, which runs after onNewIntent, switches to it.
		currentTab = intent.getIntExtra("currentTabId", 1);
		super.onNewIntent(intent);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The page name is the current tab's tag, which should match the name passed to
		// trackBeginPage in onResume.
		com.tencent.stat.StatService.trackEndPage(this, tabHost.getCurrentTabTag());
	}

	@Override
	protected void onResume() {
		super.onResume();
		tabHost.setCurrentTab(currentTab);
		com.tencent.stat.StatService.trackBeginPage(this, tabHost.getCurrentTabTag());
		if(AppContext.getInstance().isLogin()){
			User currUser = AppContext.getInstance().getLoginUser();
			// The stored credentials are sent with a null handler, so no result comes back to this
			// screen.
			ApiClient.getInstance().updateUserInfo(currUser.getUserName(), currUser.getPassword(), null);
		}
		LogUtils.log("TabActivity", "OnResume");
	}
	@Override
	public void onTabChanged(String tabId) {
		titleView.setText(tabId);
		// Tab ids are compared as strings; tabs 1 and 2 show the rule link and all others hide it.
		if(tabId.equals(tabIds[1])||tabId.equals(tabIds[2])){
			exchangeRuleView.setVisibility(View.VISIBLE);
		}else{
			exchangeRuleView.setVisibility(View.GONE);
		}
		// The new index is saved so that onResume returns to this tab rather than the one from the
		// intent.
		currentTab = tabHost.getCurrentTab();
	}
	float dragOffset = 0;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 记录按下的时的X轴坐标
			touchStartX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 计算背景移动的X坐标
			int scrollX = (int) (touchStartX - event.getX());
			if (v.getScrollX() + scrollX <= 0) {
				v.scrollBy(scrollX, 0);
			}
			touchStartX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// 向右拖动超过宽度的1/4时关闭页面,否则复位
			if (v.getWidth() + v.getScrollX() * 4 < 0) {
				finish();
			} else {
				v.scrollTo(0, 0);
			}
			break;
		}
		// Returning false leaves the touch events for other handlers.
		return false;
	}
}
