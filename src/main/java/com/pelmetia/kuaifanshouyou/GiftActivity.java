/*
 * Searches gifts by keyword with searchGifts, asking for one page at a time. searchHandler clears
 * the list on page 1 and appends later pages, and onScroll asks for more when the bottom is
 * reached and the row count is a multiple of 12. The keyword lives in a static field, so a new
 * instance reuses the last search unless its intent carries a non-empty "keyword". The coin dialog
 * is built once and holds three clickable labels.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.adapter.GiftAdapter;
import com.pelmetia.kuaifanshouyou.api.ApiClient;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.util.DialogHelper;
import com.pelmetia.kuaifanshouyou.view.OverScrollListView;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Static, so the value outlives the activity. onCreate overwrites it only with a non-empty
	 * intent extra, then shows it in the search box.
	 */
	public static String keyword = "";
	EditText searchET;
	View searchBtn;
	private OverScrollListView giftList;
	List gifts;
	GiftAdapter giftAdapter;
	private View integralBtn;
	private View coinBtn;
	Dialog coinDialog;
	private TextView coinTipText;

	boolean loading = false;
	int page = 1;
	boolean noMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.syz_activity_gift);
		setPageTitle(R.string.syz_get_gift);

		Intent intent = getIntent();
		String name = intent.getStringExtra("keyword");
		if (!TextUtils.isEmpty(name)) {
			keyword = name;
		}

		searchET = (EditText) findViewById(R.id.giftSearchET);
		searchBtn = findViewById(R.id.giftSearchBtn);
		searchBtn.setOnClickListener(this);
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// UNSPECIFIED is accepted so that a plain Enter key also searches. Page and noMore
				// are reset so the new keyword starts from a cleared list.
				if (actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					// 隐藏输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// 执行搜索
					page = 1;
					noMore = false;
					keyword = searchET.getText().toString();
					ApiClient.getInstance().searchGifts(searchHandler, page, -1,
							keyword);
					showLoading(R.string.syz_loading);
				}
				return false;
			}
		});

		gifts = new ArrayList();
		giftAdapter = new GiftAdapter(this, gifts);

		giftList = (OverScrollListView) findViewById(R.id.giftLV);
		giftList.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {

			@Override
			public void onRefresh(AbsListView listView) {
				// Pull-to-refresh reloads page 1 for the current keyword, and searchHandler then
				// clears the list.
				page = 1;
				ApiClient.getInstance().searchGifts(searchHandler, page, -1, keyword);
			}
		});
		giftList.setAdapter(giftAdapter);
		giftList.setOnScrollListener(this);

		findViewById(R.id.recordBtn).setOnClickListener(this);

		searchET.setText(keyword);
		integralBtn = findViewById(R.id.integralBtn);
		coinBtn = findViewById(R.id.coinBtn);
		integralBtn.setOnClickListener(this);
		coinBtn.setOnClickListener(this);

		ApiClient.getInstance().searchGifts(searchHandler, page, -1, keyword);
		showLoading(R.string.syz_loading);
	}

	/**
	 * Every reply hides the loading indicator. A null reply keeps noMore as it was, an empty list
	 * sets it, and clearing loading lets onScroll page again.
	 */
	@SuppressWarnings("unchecked")
	Handler searchHandler = new Handler() {

		public void handleMessage(Message msg) {

			hideLoading();
			switch (msg.what) {
			case 1:
				List searchGifts = (List) msg.obj;
				if (page == 1) {
					giftAdapter.clear();
				}

				if (searchGifts == null) {
					giftAdapter.notifyDataSetChanged();
				} else if (searchGifts.size() == 0) {
					noMore = true;
					giftAdapter.notifyDataSetChanged();
				} else {
					noMore = false;
					giftAdapter.append(searchGifts);
				}
				loading = false;
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.giftSearchBtn:
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 执行搜索
			page = 1;
			noMore = false;
			keyword = searchET.getText().toString();
			ApiClient.getInstance().searchGifts(searchHandler, page, -1,
					keyword);
			showLoading(R.string.syz_loading);
			break;
		case R.id.recordBtn:
			if (AppContext.getInstance().isLoggedIn()) {
				startActivity(new Intent(this, CardActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.coinBtn:
			if (coinDialog == null) {
				coinDialog = DialogHelper.createDialog(this,
						R.layout.syz_dlg_how_to_get_coin);
				coinTipText = (TextView) coinDialog.findViewById(R.id.jumpTV);
				View closeBtn = coinDialog.findViewById(R.id.dlgCloseBtn);
				closeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						coinDialog.dismiss();
					}
				});

				// The span offsets follow the character positions: the first label is 0–4, then
				// four spaces, the second label 8–10, four spaces, and the third label 14–16.
				// Changing the text means changing these offsets.
				SpannableString coinSS = new SpannableString("邀请好友    商城    礼包");
				coinSS.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						startActivity(new Intent(GiftActivity.this,
								InvitationActivity.class));
					}
				}, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				coinSS.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						// This clicks integralBtn so that the button's own handler runs. Its id
						// has no case here, so the click reaches super.onClick.
						integralBtn.performClick();
					}
				}, 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				coinSS.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						startActivity(new Intent(GiftActivity.this,
								GiftPackActivity.class));
					}
				}, 14, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				coinTipText.setHighlightColor(0);
				coinTipText.append(coinSS);
				coinTipText.setMovementMethod(LinkMovementMethod.getInstance());
			}
			coinDialog.show();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 如果显示到底，则继续加载
		if (!loading && !noMore) {
			if (totalItemCount > 0
					&& (totalItemCount % 12 == 0 && (firstVisibleItem
							+ visibleItemCount == totalItemCount))) {
				page++;
				loading = true;
				ApiClient.getInstance().searchGifts(searchHandler, page, -1,
						keyword);
				showLoading(R.string.syz_loading);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
