/*
 * Shows today's and tomorrow's server lists as two pages of a ViewPager with an underline
 * indicator. Each list has its own data list, adapter, loading flag, end flag and page counter.
 * onCreate requests page 1 of both lists from ApiClient, with a ServerHandler as the reply target.
 * onScroll asks for the next page when a list is scrolled to its bottom.
 */
package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelmetia.kuaifanshouyou.adapter.ServerAdapter;
import com.pelmetia.kuaifanshouyou.common.ApiClient;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ServerActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private View toDayButton;
	private View tomorrowButton;
	private ViewPager serverPager;
	List todayServers;
	List tomorrowServers;
	ServerAdapter todayAdapter;
	ServerAdapter tomorrowAdapter;
	ListView[] serverLists;
	@Override	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.toDaySerBtn:
			serverPager.setCurrentItem(0);
			break;
		case R.id.tomorrowSerBtn:
			serverPager.setCurrentItem(1);
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.syz_activity_server);
		setActionBarTitle(R.string.syz_server_list);
		toDayButton = findViewById(R.id.toDaySerBtn);
		toDayButton.setOnClickListener(this);
		tomorrowButton = findViewById(R.id.tomorrowSerBtn);
		tomorrowButton.setOnClickListener(this);
		serverPager = (ViewPager) findViewById(R.id.serverVP);
		
		todayServers = new ArrayList();
		tomorrowServers = new ArrayList();
		serverLists = new ListView[2];
		// Each page is inflated from the list layout with no parent and handed to the pager
		// adapter; index 0 is today and index 1 is tomorrow.
		serverLists[0] = (ListView) getLayoutInflater().inflate(R.layout.syz_server_list, null);
		serverLists[1] =(ListView) getLayoutInflater().inflate(R.layout.syz_server_list, null);
		// Each adapter gets its data list, its page index and its own ListView.
		todayAdapter = new ServerAdapter(this, todayServers,0, serverLists[0]);
		tomorrowAdapter = new ServerAdapter(this, tomorrowServers,1, serverLists[1]);
		serverLists[0].setAdapter(todayAdapter);
		serverLists[1].setAdapter(tomorrowAdapter);
		serverLists[0].setOnScrollListener(this);
		serverLists[1].setOnScrollListener(this);

		serverPager.setAdapter(new ServerPagerAdapter(this));
		
		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(serverPager);
		indicator.setFades(false);
		// todayPage and tomorrowPage are declared further down, but field initializers run at
		// construction, before onCreate, so both are already 1.
		ApiClient.getInstance().getServerList(handler, "today",todayPage);
		ApiClient.getInstance().getServerList(handler, "tomorrow",tomorrowPage);
		// One loading dialog covers both first-page requests.
		showLoadingDialog(R.string.syz_loading);
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.tencent.stat.StatService.trackEndPage(this, "开服表");
	}
	@Override
	protected void onResume() {
		super.onResume();
		com.tencent.stat.StatService.trackBeginPage(this, "开服表");
		// Redraws both lists on every resume, using whatever the data lists hold at that point.
		todayAdapter.notifyDataSetChanged();
		tomorrowAdapter.notifyDataSetChanged();
	}
	private Handler handler = new ServerHandler(this);
	/**
	 * Both loading flags start true, so onScroll sends no extra request while page 1 is pending.
	 * This class only ever sets them to true; more pages are fetched only after they become false.
	 */
	boolean todayLoading = true;
	boolean todayEnd = false;
	int todayPage = 1;
	boolean tomorrowLoading = true;
	boolean tomorrowEnd = false;
	int tomorrowPage = 1;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(view.equals(serverLists[0])){
			if (!todayLoading && !todayEnd){
				// More is fetched only when the row count is a positive multiple of 12. For
				// example, 24 rows with first visible 18 and 6 visible gives 18 + 6 == 24, so page
				// 3 is requested. With 30 rows (a short last page) no request is sent.
				if (totalItemCount > 0 && totalItemCount % 12 == 0) {
					boolean lastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount);
					if (lastItemVisible) {
						// The page is advanced and the flag set before the call, so later scroll
						// events skip this list until the flag is cleared.
						todayPage++;
						todayLoading = true;
						ApiClient.getInstance().getServerList(handler, "today",todayPage);
						showLoadingDialog(R.string.syz_loading);
					}
				}
			}
		}else if(view.equals(serverLists[1])){
			// Same paging rule as today's list, using tomorrow's own flags and counter.
			if (!tomorrowLoading && !tomorrowEnd){
				if (totalItemCount > 0 && totalItemCount % 12 == 0) {
					boolean lastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount);
					if (lastItemVisible) {
						tomorrowPage++;
						tomorrowLoading = true;
						ApiClient.getInstance().getServerList(handler, "tomorrow",tomorrowPage);
						showLoadingDialog(R.string.syz_loading);
					}
				}
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
