/*
 * Shows two paged server lists, today and tomorrow, as two ListViews in a ViewPager with an
 * underline indicator. onCreate requests page 1 of both lists. Each list's scroll callback asks
 * for the next page once its last row is visible. ServerHandler appends each reply to the matching
 * list and clears that list's loading flag. Each list keeps its own page number, loading flag and
 * loaded-all flag, so the two tabs page independently, and onResume and onPause bracket the screen
 * for StatService page tracking.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.ServerListAdapter;
import com.pelmetia.kuaifanshouyou.bean.Server;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.tencent.stat.StatService;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ServerActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private View mToDaySerBt;
	private View mTomorrowSerBt;
	private ViewPager mViewPager;
	private ServerListAdapter mToDayAdapter;
	private ServerListAdapter mToMorrawAdapter;
	private List<Server> mTodayServers;
	private List<Server> mTomorrowServers;
	private Handler mHandler = new ServerHandler(ServerActivity.this);
	/**
	 * Index 0 is the today list and 1 the tomorrow list; the pager, the adapters and onScroll all
	 * rely on this order.
	 */
	private ListView[] pages;
	/**
	 * Starts true because onCreate already sends page 1; the handler sets it false when a page
	 * arrives, which is what lets onScroll request more.
	 */
	private boolean isTodLoading = true;
	/**
	 * Set once a page comes back empty; from then on no further today pages are requested.
	 */
	private boolean isTodLoadAll = false;
	/**
	 * Page number of the latest today request; the handler clears the list before adding only when
	 * this is 1.
	 */
	private int page_tod = 1;
	private boolean isTomLoading = true;
	private boolean isTomLoadAll = false;
	private int page_tom = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_server);
		setActionBarTitle(R.string.syz_server_list);
		mToDaySerBt = findViewById(R.id.toDaySerBtn);
		mToDaySerBt.setOnClickListener(this);
		mTomorrowSerBt = findViewById(R.id.tomorrowSerBtn);
		mTomorrowSerBt.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.serverVP);
		mTodayServers = new ArrayList<Server>();
		mTomorrowServers = new ArrayList<Server>();
		pages = new ListView[2];
		// Inflated without a parent so the PagerAdapter can add and remove them itself.
		pages[0] = (ListView) getLayoutInflater().inflate(R.layout.syz_server_list, null);
		pages[1] = (ListView) getLayoutInflater().inflate(R.layout.syz_server_list, null);
		mToDayAdapter = new ServerListAdapter(ServerActivity.this, mTodayServers, 0, pages[0]);
		mToMorrawAdapter = new ServerListAdapter(ServerActivity.this, mTomorrowServers, 1, pages[1]);
		pages[0].setAdapter(mToDayAdapter);
		pages[1].setAdapter(mToMorrawAdapter);
		pages[0].setOnScrollListener(this);
		pages[1].setOnScrollListener(this);
		// The two pages are built once and reused: instantiateItem adds the same ListView back,
		// destroyItem removes it, and isViewFromObject compares by identity because the view
		// itself is the page key.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			@Override
			public int getCount() {
				return 2;
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}
		});
		UnderlinePageIndicator mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setFades(false);
		// Both requests go out together under one loading indicator, and each reply calls
		// loadingComplete in the handler.
		HttpUtils.getInstance().getServers(mHandler, "today", page_tod);
		HttpUtils.getInstance().getServers(mHandler, "tomorrow", page_tom);
		loading(R.string.syz_loading);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.toDaySerBtn:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.tomorrowSerBtn:
				mViewPager.setCurrentItem(1);
				break;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// A page is requested only when not already loading, not exhausted, the list is non-empty,
		// its size is a multiple of 12 and the last row is visible. Example: 24 rows with 6
		// visible from row 18 gives 18+6 == 24, so page 3 is requested; 30 rows fails the
		// multiple-of-12 test, so a short last page ends paging.
		if (view.equals(pages[0])) {
			if (!isTodLoading && !isTodLoadAll && totalItemCount > 0 && totalItemCount % 12 == 0
					&& firstVisibleItem + visibleItemCount == totalItemCount) {
				page_tod++;
				// Set before sending so later scroll callbacks during the request do not send the
				// same page again.
				isTodLoading = true;
				HttpUtils.getInstance().getServers(mHandler, "today", page_tod);
				loading(R.string.syz_loading);
			}
		} else if (view.equals(pages[1])) {
			if (!isTomLoading && !isTomLoadAll && totalItemCount > 0 && totalItemCount % 12 == 0
					&& firstVisibleItem + visibleItemCount == totalItemCount) {
				page_tom++;
				isTomLoading = true;
				HttpUtils.getInstance().getServers(mHandler, "tomorrow", page_tom);
				loading(R.string.syz_loading);
			}
		}
	}
	static class ServerHandler extends Handler {
		WeakReference<ServerActivity> reference;
		public ServerHandler(ServerActivity activity) {
			reference = new WeakReference<ServerActivity>(activity);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				ServerActivity activity = reference.get();
				if (activity != null) {
					activity.loadingComplete();
					switch (msg.what) {
						case Msg.netWork.NET_DISCONNECTED:
							ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
							break;
						case Msg.netWork.NET_TIMEOUT:
							ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
							break;
						case -3:
							ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
							break;
						case -1:
							ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
							break;
						// Code 1 carries a today page and 2 a tomorrow page, each as a
						// List<Server> in msg.obj.
						case 1: 
							List<Server> todServer = (List<Server>) msg.obj;
							// On page 1 the list is replaced rather than appended to.
							if (activity.page_tod == 1) {
								activity.mTodayServers.clear();
							}
							// An empty page marks the list complete, and the addAll below then
							// changes nothing.
							if(todServer.size() == 0){
								activity.isTodLoadAll = true;
							}
							activity.mTodayServers.addAll(todServer);
							activity.mToDayAdapter.notifyDataSetChanged();
							// The loading flags are cleared only in cases 1 and 2; the error codes
							// above leave them unchanged.
							activity.isTodLoading = false;
							break;
						case 2: 
							List<Server> tomServer = (List<Server>) msg.obj;
							if (activity.page_tom == 1) {
								activity.mTomorrowServers.clear();
							}
							if(tomServer.size() == 0){
								activity.isTomLoadAll = true;
							}
							activity.mTomorrowServers.addAll(tomServer);
							activity.mToMorrawAdapter.notifyDataSetChanged();
							activity.isTomLoading = false;
							break;
					}
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with trackEndPage in onPause under the same page name.
		StatService.trackBeginPage(this, "开服表");
		// Redraws both lists on return to the screen without reloading their data.
		mToDayAdapter.notifyDataSetChanged();
		mToMorrawAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "开服表");
	}
}
