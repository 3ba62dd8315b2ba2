/*
 * Hosts the app's bottom tab bar and the shared action bar, swapping fragments into a content area
 * or launching separate screens depending on the tab. The selected tab index in mCurrentTabId
 * comes from the launching intent, is updated by onTabChanged, and is reapplied in onResume, which
 * also starts page tracking that onPause ends. Child code can drive a reusable loading dialog
 * through loading and loadingComplete. A touch listener on the whole window lets the user drag the
 * screen right and release to close it.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.ShareActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.fragment.GiftFragment;
import com.pelmetia.kuaifanshouyou.fragment.MarketFragment;
import com.pelmetia.kuaifanshouyou.fragment.MeFragmentNew;
import com.pelmetia.kuaifanshouyou.fragment.ShareFragment;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.pelmetia.kuaifanshouyou.view.FragmentTabHost;
import com.pelmetia.kuaifanshouyou.wxapi.WXEntryActivity;
import com.tencent.stat.StatService;

/**
 * 主Activity
 */
public class TabActivity extends WXEntryActivity implements
		View.OnClickListener, TabHost.OnTabChangeListener, View.OnTouchListener {

	private FragmentTabHost mTabHost;

	/**
	 * Tab order: index i here matches index i in mTabIcons, tabTexts and tabIds; the loop count
	 * comes from this array, so both string arrays need at least five entries.
	 */
	private Class<?> mFragments[] = { Fragment.class, MarketFragment.class,
			GiftFragment.class, ShareFragment.class, MeFragmentNew.class };
	private int[] mTabIcons = { R.drawable.syz_ic_tab_index,
			R.drawable.syz_ic_tab_market, R.drawable.syz_ic_tab_gift,
			R.drawable.syz_ic_tab_share, R.drawable.syz_ic_tab_me };
	private String[] mTabTexts;
	private String[] mTabIds;

	private TextView mActionBarTitleTV;
	private View mBackBtn;
	private View mRuleBtn;

	private Dialog exChangeRuleDlg;
	private Dialog mLoadingDlg;

	private int mCurrentTabId;
	/** The tag whose page tracking onResume began, which onPause ends. */
	private String mTrackedTag;
	
	private View actionBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syz_activity_tab);
		getWindow().getDecorView().setOnTouchListener(this);
		// Defaults to index 1, the market tab, when the intent carries no tab.
		mCurrentTabId = getIntent().getIntExtra("currentTabId", 1);
		actionBar=findViewById(R.id.rl_action_bar);
		mBackBtn = findViewById(R.id.backBtn);
		mBackBtn.setOnClickListener(this);
		mRuleBtn = findViewById(R.id.exchangeRule);
		mRuleBtn.setOnClickListener(this);
		mActionBarTitleTV = (TextView) findViewById(R.id.actionBarTitleTV);

		mTabTexts = getResources().getStringArray(R.array.tabTexts);
		mTabIds = getResources().getStringArray(R.array.tabIds);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);

		int count = mFragments.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabIds[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, mFragments[i], null);
			// Tabs 0, 3 and 4 get their own click listeners, so tapping them opens another
			// activity instead of selecting the tab and its fragment.
			if (i == 0) {
				mTabHost.getTabWidget().getChildAt(i)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(TabActivity.this,
												MainActivity.class);
								startActivity(intent);
							}
						});
			}
			if (i == 3) {
				mTabHost.getTabWidget().getChildAt(i)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(TabActivity.this,
										ShareActivity.class);
								startActivity(intent);
							}
						});
			}
			if (i == 4) {
				mTabHost.getTabWidget().getChildAt(i)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(TabActivity.this,
										MeActivity.class);
								startActivity(intent);
							}
						});
			}
			mTabHost.getTabWidget().setDividerDrawable(
					new ColorDrawable(0xff222222));
			mTabHost.setCurrentTab(mCurrentTabId);

			mTabHost.setOnTabChangedListener(this);

			// The tab id string doubles as the action bar title, here and in onTabChanged.
			mActionBarTitleTV.setText(mTabIds[mCurrentTabId]);
			// Only tabs 1 and 2 show the exchange rule button; onTabChanged keeps this in step
			// later.
			if (mCurrentTabId == 1 || mCurrentTabId == 2) {
				mRuleBtn.setVisibility(View.VISIBLE);
			}
			if(mCurrentTabId==2){
				// Stored on the GiftFragment class itself; a missing extra becomes an empty
				// string, not null.
				GiftFragment.keyword = getIntent().getStringExtra("keyword");
				if(GiftFragment.keyword==null){
					GiftFragment.keyword = "";
				}
			}

		}
	}
	public void closeActionBar(){
		actionBar.setVisibility(View.GONE);
	}
	/**
	 * 获取Tab栏显示的内容
	 */
	private View getTabItemView(int index) {
		// Inflated with no parent because the tab host attaches the returned view as the
		// indicator.
		View view = getLayoutInflater().inflate(R.layout.syz_item_tab, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tabIV);
		iv.setImageResource(mTabIcons[index]);

		TextView tv = (TextView) view.findViewById(R.id.tabTV);
		tv.setText(mTabTexts[index]);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.exchangeRule:
				// The first press builds the dialog and routes its close button back into this
				// same method; later presses reuse the stored dialog through show().
				if (exChangeRuleDlg == null) {
					exChangeRuleDlg = DialogUtils.showCustomDlg(TabActivity.this, R.layout.syz_dlg_coin_rule);
					exChangeRuleDlg.findViewById(R.id.dlgCloseBtn).setOnClickListener(this);
				} else {
					exChangeRuleDlg.show();
				}
				break;
			case R.id.dlgCloseBtn:
				exChangeRuleDlg.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppContext.getInstance().clearCache(new Handler());

		// Reapplies the saved tab before reading its tag. onPause ends the tag begun here, even
		// if the user has switched tabs since.
		mTabHost.setCurrentTab(mCurrentTabId);

		mTrackedTag = mTabHost.getCurrentTabTag();
		StatService.trackBeginPage(this, mTrackedTag);
		// 获取用户资料
		if (AppContext.getInstance().isLogined()) {
			CurrentUser cu = AppContext.getInstance().getCurrentUser();
			// A null third argument passes no callback for the result.
			HttpUtils.getInstance().getUserInfo(cu.getUsername(), cu.getToken(), null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.trackEndPage(this, mTrackedTag);
	}

	/**
	 * 跳转到市场Tab
	 */
	protected void goToMarketTab() {
		// Switching tabs this way triggers onTabChanged, which updates the title, the rule button
		// and mCurrentTabId.
		mTabHost.setCurrentTab(1);
	}

	@Override
	public void onTabChanged(String tabId) {
		
		Log.e("tag", tabId);
		mActionBarTitleTV.setText(tabId);

		if (tabId.equals(mTabIds[1]) || tabId.equals(mTabIds[2])) {
			mRuleBtn.setVisibility(View.VISIBLE);
		} else {

			mRuleBtn.setVisibility(View.GONE);
		}

		// Kept so that onResume can restore this tab after the activity returns.
		mCurrentTabId = mTabHost.getCurrentTab();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Set before super so the new tab is in place when onResume, which follows onNewIntent,
		// calls setCurrentTab.
		mCurrentTabId = intent.getIntExtra("currentTabId", 1);
		super.onNewIntent(intent);
	}

	/**
	 * 显示加载的进度框
	 *
	 * @param textResId 提示文字的资源ID
	 */
	public void loading(int textResId) {
		String text = StrUtils.getStringFormResource(textResId);

		// Later calls reuse the dialog, replacing only the text in loadingTV before showing it
		// again.
		if (mLoadingDlg == null) {
			mLoadingDlg = DialogUtils.showCustomDlg(TabActivity.this, text);
		} else {
			TextView tv = (TextView) mLoadingDlg.findViewById(R.id.loadingTV);
			tv.setText(text);
			mLoadingDlg.show();
		}
	}

	public void loadingComplete() {
		if (mLoadingDlg != null) {
			mLoadingDlg.dismiss();
		}
	}
	
	public void giftTabOnClick(){
		// Tab 2 keeps the tab widget's default click handling, so this selects the gift tab as a
		// user tap would.
		mTabHost.getTabWidget().getChildAt(2).performClick();
	}
	float x;
	float y = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every event for other handlers as well.
		switch (event.getAction()) {
			// 按下屏幕时记录位置
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
			break;
			// 抬起屏幕结束处理
			case MotionEvent.ACTION_UP:
				// 向右滑出超过宽度的四分之一则关闭
				if(v.getWidth()+v.getScrollX()*4<0){
					finish();
				}else
					
				// 缩回原来位置
				v.scrollTo(0,0);
			break;
			// 滑动屏幕处理
			case MotionEvent.ACTION_MOVE:
				// Distance is last x minus current x, so a finger moving from 100 to 130 gives
				// -30. A scroll is applied only when scrollX would stay at or below zero, which
				// lets the content move right and never left of its start.
				int distance = (int) (x - event.getX());
				if (v.getScrollX() + distance <= 0) {
					v.scrollBy(distance, 0);
				}
				x = event.getX();
			break;
		}
		// 继续传递事件
		return false;
	}
}
