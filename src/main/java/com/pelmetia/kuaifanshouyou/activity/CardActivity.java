/*
 * Lists the current user's card records page by page from HttpUtils.getCardList. onCreate requests
 * the first page, a pull refresh reloads page 1, and scrolling to the bottom requests the next
 * page. All replies arrive in CardHandler, which hides the loading dialog and, on success,
 * replaces the list for page 1 or appends to it and toggles the empty tip. The flags isLoading,
 * page and isLoadAll are shared between the scroll listener and the handler so that requests do
 * not overlap and none are sent after an empty page.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.CardListAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.Card;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.view.OverScrollListView;
import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CardActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private List<Card> mCards;
	private OverScrollListView mCardLV;

	private CurrentUser user;
	private CardListAdapter mCardListAdapter;

	private View mEmptyTipView;

	/**
	 * Created during field initialisation, before onCreate, and holds the activity only weakly.
	 */
	private Handler mHandler = new CardHandler(this);

	static class CardHandler extends Handler {
		WeakReference<CardActivity> reference;

		public CardHandler(CardActivity cardActivity) {
			this.reference = new WeakReference<CardActivity>(cardActivity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (reference == null) {
				return;
			}

			CardActivity activity = reference.get();

			if (activity == null) {
				return;
			}

			// Every reply, including errors, hides the loading dialog.
			activity.loadingComplete();

			switch (msg.what) {
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect,
						Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case -3:
				ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				List<Card> card = (List<Card>) msg.obj;

				// An empty page means no more records, which stops further scroll loads until a
				// refresh.
				if (card.size() == 0) {
					activity.isLoadAll = true;
				}

				// Page 1, from the first load or a refresh, replaces the list instead of
				// appending.
				if (activity.page == 1) {
					activity.mCards.clear();
					if (card.size() == 0) {
						activity.mEmptyTipView.setVisibility(View.VISIBLE);
					} else {
						activity.mEmptyTipView.setVisibility(View.GONE);
					}
				}

				activity.mCards.addAll(card);
				activity.mCardListAdapter.notifyDataSetChanged();
				activity.isLoading = false;
				break;
			}
		}
	}

	/**
	 * Starts true because onCreate sends the first request immediately.
	 */
	private boolean isLoading = true;
	private int page = 1;
	private boolean isLoadAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_card);
		setActionBarTitle(R.string.syz_card_record_title);

		user = AppContext.getInstance().getCurrentUser();

		loading(R.string.syz_loading);
		HttpUtils.getInstance().getCardList(user.getUsername(),
				user.getToken(), page, mHandler);

		mCards = new ArrayList<>();
		mCardListAdapter = new CardListAdapter(this, mCards);

		mCardLV = (OverScrollListView) findViewById(R.id.cardLV);

		mCardLV.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting page and isLoadAll lets paging resume after an earlier end-of-list.
				page = 1;
				isLoadAll = false;
				HttpUtils.getInstance().getCardList(user.getUsername(),
						user.getToken(), page, mHandler);
				loading(R.string.syz_loading);
				isLoading = true;
			}
		});

		mCardLV.setAdapter(mCardListAdapter);
		mCardLV.setOnScrollListener(this);

		mEmptyTipView = findViewById(R.id.emptyTipView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only totals that are a multiple of 12 trigger a load, so a short last page stops paging.
		// For example, with 24 items and the last one visible, page goes from 2 to 3.
		if (!isLoading && !isLoadAll && totalItemCount > 0
				&& totalItemCount % 12 == 0) {
			// 拖动到底部自动加载
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// isLoading is set before the request so later scroll callbacks do not request the
				// same page again.
				page++;
				isLoading = true;
				HttpUtils.getInstance().getCardList(user.getUsername(),
						user.getToken(), page, mHandler);
				loading(R.string.syz_loading);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "存号箱");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "存号箱");
	}
}
