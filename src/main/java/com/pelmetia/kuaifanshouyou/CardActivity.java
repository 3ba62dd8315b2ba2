/*
 * Shows the user's card records as a paged list that loads more on scroll. onCreate requests page
 * 1 and builds the list. onScroll asks for the next page when the user reaches the end of a full
 * load. CardHandler receives the results, and pageIndex, isLoading and isEnd are the state shared
 * between the scroll logic and the handler.
 */
package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import com.pelmetia.kuaifanshouyou.a.CardAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.b.AccountInfo;
import com.pelmetia.kuaifanshouyou.f.ApiClient;
import com.pelmetia.kuaifanshouyou.view.OverScrollListView;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class CardActivity extends BaseActivity implements AbsListView.OnScrollListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.syz_activity_card);
		setActionBarTitle(R.string.syz_card_record_title);

		// getUserId is called on the result straight away, so this screen requires an account to
		// be present.
		accountInfo = AppContext.getInstance().getAccountInfo();
		showLoading(R.string.syz_loading);
		ApiClient.getInstance().queryCardRecords(accountInfo.getUserId(),
												 accountInfo.getToken(),
												 pageIndex,
												 handler);
		
		cardList = new ArrayList();
		cardAdapter = new CardAdapter(this, cardList);
		listView = (OverScrollListView) findViewById(R.id.cardLV);
		listView.setOnRefreshListener(new CardRefreshListener(this));
		listView.setAdapter(cardAdapter);
		listView.setOnScrollListener(this);
		
		emptyTipView = findViewById(R.id.emptyTipView);
	}
	
	List cardList;
	CardAdapter cardAdapter;
	private OverScrollListView listView;
	AccountInfo accountInfo;
	View emptyTipView;
	Handler handler = new CardHandler(this);
	
	/**
	 * Starts true because onCreate has already requested page 1; onScroll will not load more until
	 * something clears it.
	 */
	boolean isLoading = true;
	int pageIndex = 1;
	boolean isEnd = false;

	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "存号箱");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "存号箱");
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads more only when the item count is a positive multiple of 12: for example, 24 items
		// may be followed by more, but 30 items means the last load was short, so paging stops.
		if (isLoading || isEnd || totalItemCount <= 0 || totalItemCount % 12 != 0) return;
		// True when the last visible row is the last item.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			pageIndex++;
			// Set before the request goes out, because onScroll keeps firing while the end is on
			// screen and would otherwise send the same page again.
			isLoading = true;
			ApiClient.getInstance().queryCardRecords(accountInfo.getUserId(),
													 accountInfo.getToken(),
													 pageIndex,
													 handler);
			showLoading(R.string.syz_loading);
		}
	}

}
