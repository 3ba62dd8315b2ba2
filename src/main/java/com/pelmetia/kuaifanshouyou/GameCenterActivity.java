/*
 * Runs a two-page game center: page 0 lists all games fetched page by page from ApiClient, and
 * page 1 lists the user's games read from GameStore. Search, the letter grid, the type list and
 * the time and hot sort buttons each set page, orderField and orderValue and then call loadGames,
 * which reports to loadHandler. loadHandler replaces or appends list rows depending on page.
 * onScroll asks for the next page when the list reaches its bottom. The letter and type popups
 * share the sort bar: opening one closes the other, and onDismiss resets both arrows.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.adapter.AllGameAdapter;
import com.pelmetia.kuaifanshouyou.adapter.MyGameAdapter;
import com.pelmetia.kuaifanshouyou.adapter.PageAdapter;
import com.pelmetia.kuaifanshouyou.api.ApiClient;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.data.GameStore;
import com.pelmetia.kuaifanshouyou.model.GameInfo;
import com.pelmetia.kuaifanshouyou.util.DialogHelper;
import com.pelmetia.kuaifanshouyou.view.OverScrollListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameCenterActivity extends BaseActivity
		implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener,
		PopupWindow.OnDismissListener {
	private ViewPager viewPager;
	private View allGamePage, myGamePage;

	private View allGameTab, myGameTab;

	private View newGameRedDot;
	private TextView downloadRedDot;

	private EditText gameSearchET;
	View searchBtn;

	private OverScrollListView allGameListView, myGameListView;
	MyGameAdapter myGameAdapter;
	AllGameAdapter allGameAdapter;

	private View footerBar;
	private View listFooter;
	private TextView footerBarText;
	private TextView listFooterText;

	private View myGameEmptyTip;
	View allGameEmptyTip;

	private ImageView a2zArrow, typeArrow;
	private View sortBar;
	private View a2zBtn, timeBtn, typeBtn, hotBtn;
	private TextView a2zSortTV, timeSortTV, typeSortTV, hotSortTV;
	private GridView a2zGrid;
	String a2zItems[];
	private ListView typeListView;
	PopupWindow a2zPopup, typePopup;
	boolean loadingMore = true;
	ArrayAdapter<String> typeAdapter;

	Dialog flbzDialog;
	private TextView jumpTV;

	private View[] pages;

	/**
	 * Wires every view, adapter and listener. onCreate calls it before the first loadGames,
	 * because loadHandler touches allGameAdapter, allGameListView and allGameEmptyTip, and
	 * onPageSelected and toggleTypePopup read allGames and sortTypes, which are created here.
	 */
	private void initViews() {
		LayoutInflater inflater = getLayoutInflater();

		gameSearchET = (EditText) findViewById(R.id.gameET);
		searchBtn = findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		gameSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// UNSPECIFIED is accepted so that a plain Enter key, which carries no specific
				// action, also starts a search. Returning false leaves the editor's default
				// handling in place.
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
					searched = true;
					// Resetting page to 1 makes loadHandler clear the list before adding results,
					// so rows from the previous query are not kept.
					page = 1;
					orderField = "gamename";
					try {
						// The query is URL-encoded as UTF-8, so "a b" becomes "a+b". If encoding
						// throws, orderValue keeps its previous value.
						orderValue = URLEncoder.encode(gameSearchET.getText()
								.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					ApiClient.getInstance().loadGames(loadHandler, page, orderField, orderValue);
					showLoading(R.string.syz_loading);
					// Results arrive in the all-games list, so the pager moves to page 0.
					viewPager.setCurrentItem(0);
				}
				return false;
			}
		});

		allGameTab = findViewById(R.id.allGameBtn);
		allGameTab.setOnClickListener(this);
		myGameTab = findViewById(R.id.myGameBtn);
		myGameTab.setOnClickListener(this);

		newGameRedDot = findViewById(R.id.newGameRedDot);
		downloadRedDot = (TextView) findViewById(R.id.downloadGameRedDot);

		viewPager = (ViewPager) findViewById(R.id.gameCenterVP);
		// The pages are inflated without a parent so that PageAdapter can attach them. The index
		// order (0 all, 1 mine) must match the cases in onPageSelected and onResume.
		allGamePage = inflater.inflate(R.layout.syz_page_all_gamelsit, null);
		myGamePage = inflater.inflate(R.layout.syz_page_my_gamelist, null);
		listFooter = inflater.inflate(R.layout.syz_footer_mygame, null);
		listFooterText = (TextView) listFooter.findViewById(R.id.footerTV);

		allGameListView = (OverScrollListView) allGamePage
				.findViewById(R.id.allGameLV);
		// Pull-to-refresh reloads page 1 with the current filter. loadHandler calls
		// onRefreshComplete when any reply arrives.
		allGameListView.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {

			@Override
			public void onRefresh(AbsListView listView) {
				page = 1;
				ApiClient.getInstance().loadGames(loadHandler, page, orderField, orderValue);
			}
		});
		allGameEmptyTip = allGamePage.findViewById(R.id.emptyTipView);

		footerBar = myGamePage.findViewById(R.id.footer);
		footerBarText = (TextView) footerBar.findViewById(R.id.footerTV);
		footerBar.setOnClickListener(this);

		myGameListView = (OverScrollListView) myGamePage
				.findViewById(R.id.myGameLV);
		// The footer is added before setAdapter because older platform versions reject footers
		// added after an adapter is set.
		myGameListView.addFooterView(listFooter);
		listFooter.setOnClickListener(this);
		myGameEmptyTip = myGamePage.findViewById(R.id.emptyTipView);

		sortBar = allGamePage.findViewById(R.id.gameSort);
		a2zArrow = (ImageView) allGamePage.findViewById(R.id.syz_iv_a2z);
		typeArrow = (ImageView) allGamePage.findViewById(R.id.syz_iv_type);
		a2zSortTV = (TextView) allGamePage.findViewById(R.id.a2zSortTV);
		typeSortTV = (TextView) allGamePage.findViewById(R.id.typeSortTV);
		timeSortTV = (TextView) allGamePage.findViewById(R.id.timeSortTV);
		hotSortTV = (TextView) allGamePage.findViewById(R.id.hotSortTV);

		pages = new View[2];
		pages[0] = allGamePage;
		pages[1] = myGamePage;

		sortTypes = new ArrayList<String>();
		a2zItems = getResources().getStringArray(R.array.A2Z);
		// onPageSelected reads allGames.size() to decide whether page 0 needs an unfiltered
		// reload.
		allGames = new ArrayList<>();
		viewPager.setAdapter(new PageAdapter(pages));
		viewPager.setOnPageChangeListener(this);

		allGameAdapter = new AllGameAdapter(this, allGames, allGameListView);
		allGameListView.setAdapter(allGameAdapter);
		allGameListView.setOnScrollListener(this);

		// games is cleared and refilled from GameStore while holding lock. onResume and
		// onPageSelected repeat the same sequence before handing games to MyGameAdapter.
		synchronized (lock) {
			games.clear();
			List<GameInfo> gameInfos = GameStore.getMyGames();
			games.addAll(gameInfos);
		}
		myGameAdapter = new MyGameAdapter(this, games, myGameListView);
		myGameListView.setAdapter(myGameAdapter);
		myGameListView.setOnScrollListener(this);

		// Tapping a letter filters by first_letter, using the tapped grid string as the value, and
		// restarts from page 1.
		a2zGrid = (GridView) inflater.inflate(R.layout.syz_popwindow_game_sort_a2z, null);
		a2zGrid.setAdapter(new ArrayAdapter<String>(this, R.layout.syz_item_a2z,
				R.id.a2zItemTV, a2zItems));
		a2zGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				page = 1;
				orderField = "first_letter";
				orderValue = (String) parent.getItemAtPosition(position);
				ApiClient.getInstance().loadGames(loadHandler, page, orderField, orderValue);
				showLoading(R.string.syz_loading);

				a2zPopup.dismiss();
			}
		});

		a2zBtn = allGamePage.findViewById(R.id.a2zBtn);
		a2zBtn.setOnClickListener(this);
		typeBtn = allGamePage.findViewById(R.id.typeBtn);
		typeBtn.setOnClickListener(this);
		timeBtn = allGamePage.findViewById(R.id.timeBtn);
		timeBtn.setOnClickListener(this);
		hotBtn = allGamePage.findViewById(R.id.hotBtn);
		hotBtn.setOnClickListener(this);

		// typeAdapter starts empty. loadHandler's case 2 fills it once the type request answers.
		typeListView = (ListView) inflater.inflate(R.layout.syz_popwindow_game_sort_type, null, false);
		typeAdapter = new ArrayAdapter<String>(this,
				R.layout.syz_item_type, R.id.typeItemTV);
		typeListView.setAdapter(typeAdapter);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView typeItemTextView = (TextView) view;
				String type = (String) parent.getItemAtPosition(position);
				orderField = "type_idvalue";
				// The "all" label is turned into an empty orderValue, so the type filter is
				// dropped while orderField stays type_idvalue.
				if (type.equals(getResources().getString(R.string.syz_all))) {
					type = "";
				}
				orderValue = type;
				page = 1;
				ApiClient.getInstance().loadGames(loadHandler, page, orderField, orderValue);
				showLoading(R.string.syz_loading);

				typeSortTV.setText(typeItemTextView.getText());
				// setCompoundDrawables draws nothing until the drawable has bounds, so the bounds
				// are set to its intrinsic size first.
				if (!type.equals(getResources().getString(R.string.syz_type))) {
					Drawable expandable = getResources().getDrawable(
							R.drawable.syz_ic_expanded);
					expandable.setBounds(0, 0,expandable.getIntrinsicWidth(), expandable.getIntrinsicHeight());
					typeSortTV.setCompoundDrawables(expandable, null,null, null);
				}
				
				typePopup.dismiss();
			}
		});
	}

	/**
	 * Holds the labels shown in the type popup: the "all" label first, then the server types.
	 * toggleTypePopup requests types only while this list is empty.
	 */
	List<String> sortTypes;

	List allGames;
	List games = new ArrayList();
	/**
	 * Guards games while it is cleared and refilled from GameStore.
	 */
	Object lock = new Object();

	/**
	 * Receives both loadGames and loadGameTypes replies. Every reply first hides the loading
	 * indicator and ends any pull-to-refresh.
	 */
	Handler loadHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			hideLoading();
			allGameListView.onRefreshComplete();
			switch (msg.what) {
			case 1:
				List gameInfos = (List) msg.obj;
				// On page 1 the list is cleared first, so a new filter replaces the old rows;
				// later pages append.
				if (page == 1) {
					allGameAdapter.clear();
				}
				// A null reply shows the empty tip but leaves paginationStopped as it was. An
				// empty list also stops further paging until a filter resets the flag or a
				// non-empty page arrives.
				if (gameInfos == null) {
					allGameAdapter.notifyDataSetChanged();
					allGameEmptyTip.setVisibility(View.VISIBLE);
				} else if (gameInfos.size() == 0) {
					paginationStopped = true;
					allGameAdapter.notifyDataSetChanged();
					allGameEmptyTip.setVisibility(View.VISIBLE);
				} else {
					allGameAdapter.append(gameInfos);
					paginationStopped = false;
					allGameEmptyTip.setVisibility(View.GONE);
				}
				// Clearing loadingMore lets onScroll request another page.
				loadingMore = false;
				break;
			case 2:
				ArrayList gameTypes = (ArrayList) msg.obj;
				// Each type reply appends the "all" label and the server types to sortTypes, then
				// reloads typeAdapter from it.
				String all = getResources().getString(R.string.syz_type_all);
				sortTypes.add(all);
				sortTypes.addAll(gameTypes);

				typeAdapter.clear();
				typeAdapter.addAll(sortTypes);
				break;
			}

		};

	};
	/**
	 * Receives the loadMyGameInfo reply sent from onPageSelected and replaces the my-games rows.
	 * An empty list shows the empty tip; a null reply changes nothing.
	 */
	private Handler gameListHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<GameInfo> gameInfos = (List<GameInfo>) msg.obj;
				if (gameInfos != null) {

					myGameAdapter.setGames(gameInfos);
					if (gameInfos.size() == 0) {
						myGameEmptyTip.setVisibility(View.VISIBLE);
						return;
					}
					myGameEmptyTip.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One-based page of the current query. Every filter change resets it to 1, and onScroll
	 * increments it.
	 */
	int page = 1;
	/**
	 * The current query, reused by refresh and paging. Empty strings mean the unfiltered default
	 * list.
	 */
	String orderField = "";
	String orderValue = "";
	private boolean searched = false;
	/**
	 * Set when a page comes back empty, which stops onScroll from asking for more pages.
	 */
	boolean paginationStopped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.syz_activity_game_center);
		setPageTitle(R.string.syz_game_center);

		initTitleBar();
		initViews();
		// Games and types are both requested here and both answer to loadHandler. The single
		// loading indicator is hidden by whichever reply is handled first.
		ApiClient.getInstance().loadGames(loadHandler, page, orderField, orderValue);
		ApiClient.getInstance().loadGameTypes(loadHandler);
		showLoading(R.string.syz_loading);
	}

	protected void onResume() {
		super.onResume();
		com.tencent.stat.StatService.trackBeginPage(this, "游戏中心");
		// The badge is shown only for a positive count, but its text is updated in every case.
		if (AppContext.downloadCount > 0) {
			this.showDownloadCount();
		} else {
			downloadRedDot.setVisibility(View.GONE);
		}
		downloadRedDot.setText(String.valueOf(AppContext.downloadCount));

		if (AppContext.newGameFlag) {
			newGameRedDot.setVisibility(View.VISIBLE);
		} else {
			newGameRedDot.setVisibility(View.GONE);
		}

		// Only the visible page is refreshed on resume. The my-games page also rebuilds games from
		// GameStore, since the stored list may have changed while the activity was paused.
		switch (viewPager.getCurrentItem()) {
		case 0:
			allGameAdapter.notifyDataSetChanged();
			break;
		case 1:
			myGameAdapter.notifyDataSetChanged();
			synchronized (lock) {
				games.clear();
				List<GameInfo> gameInfos = GameStore.getMyGames();
				games.addAll(gameInfos);
			}

			myGameAdapter.setGames(games);
			allGameTab.setBackgroundColor(0xFFFFFFFF);
			myGameTab.setBackgroundColor(getResources().getColor(
					R.color.syz_gray));
			if (games.size() == 0) {
				myGameEmptyTip.setVisibility(View.VISIBLE);
			} else {
				myGameEmptyTip.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	protected void onPause() {
		super.onPause();
		com.tencent.stat.StatService.trackEndPage(this, "游戏中心");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			allGameAdapter.notifyDataSetChanged();

			allGameTab.setBackgroundColor(getResources().getColor(
					R.color.syz_gray));
			myGameTab.setBackgroundColor(0xFFFFFFFF);

			// 如果有必要，刷新列表
			if (allGames.size() == 0) {
				ApiClient.getInstance().loadGames(loadHandler, 1, "", "");
			}
			break;
		case 1:
			// Opening my-games clears the download badge. It also persists the cleared new-game
			// flag as "hasNewGame" in "kf_setting", so the flag stays off the next time it is read
			// from those prefs.
			AppContext.downloadCount = 0;
			downloadRedDot.setVisibility(View.GONE);
			if (AppContext.newGameFlag) {
				AppContext.newGameFlag = false;
				newGameRedDot.setVisibility(View.GONE);
				SharedPreferences.Editor editor = this.getSharedPreferences("kf_setting",
						Context.MODE_PRIVATE).edit();
				editor.putBoolean("hasNewGame", false);
				editor.commit();
			}
			synchronized (lock) {
				games.clear();
				List<GameInfo> gameInfos = GameStore.getMyGames();
				games.addAll(gameInfos);
			}

			// Builds package names each followed by "_", e.g. "a.b_c.d_". No games gives an empty
			// string.
			StringBuilder pkgs = new StringBuilder();
			Iterator<GameInfo> iterator = games.iterator();
			while (iterator.hasNext()) {
				pkgs.append(iterator.next().getPackageName());
				pkgs.append("_");
			}
			ApiClient.getInstance().loadMyGameInfo(gameListHandler, pkgs.toString());

			myGameAdapter.setGames(games);
			allGameTab.setBackgroundColor(0xFFFFFFFF);
			myGameTab.setBackgroundColor(getResources().getColor(
					R.color.syz_gray));
			// 是否显示空布局
			if (games.size() == 0) {
				myGameEmptyTip.setVisibility(View.VISIBLE);
			} else {
				myGameEmptyTip.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 如果是所有游戏Tab显示到底，则继续加载
		if (view.equals(allGameListView)) {
			// A next page is requested only when the last row is visible and the row count is a
			// multiple of 12. For example, with 24 rows, first visible 14 and 10 visible, the sum
			// 14 + 10 = 24 triggers page++. With 30 rows a short page is assumed to be the last
			// one, and nothing is requested.
			if (!loadingMore && !paginationStopped) {
				if (totalItemCount > 0
						&& (totalItemCount % 12 == 0 && (firstVisibleItem
								+ visibleItemCount == totalItemCount))) {

					page++;
					ApiClient.getInstance().loadGames(loadHandler, page, orderField, orderValue);
					showLoading(R.string.syz_loading);

					// Set after the request so that further scroll events do not send duplicate
					// requests before loadHandler replies.
					loadingMore = true;
				}
			}
		} else if (view.equals(myGameListView)) {
			// The floating footer bar stays visible while the last row, which is the list footer,
			// is off screen. It hides once that row shows, so only one manage button is visible.
			if (firstVisibleItem + visibleItemCount <= totalItemCount - 1) {
				footerBar.setVisibility(View.VISIBLE);
			} else {
				footerBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void showDownloadCount() {
		downloadRedDot.setText(String.valueOf(AppContext.downloadCount));
		downloadRedDot.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBtn:
			// 执行搜索
			try {
				orderValue = URLEncoder.encode(gameSearchET.getText()
						.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			orderField = "gamename";
			page = 1;
			ApiClient.getInstance().loadGames(loadHandler, page, orderField, orderValue);
			showLoading(R.string.syz_loading);
			viewPager.setCurrentItem(0);
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.allGameBtn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.myGameBtn:
			viewPager.setCurrentItem(1);
			break;
		case R.id.footer:
			// Both footer texts are set together so that the floating bar and the list footer
			// always show the same label.
			myGameAdapter.toggleManaging();
			if (myGameAdapter.isManaging()) {
				listFooterText.setText(R.string.syz_manager_my_game_end);
				footerBarText.setText(R.string.syz_manager_my_game_end);
			} else {
				listFooterText.setText(R.string.syz_manager_my_game);
				footerBarText.setText(R.string.syz_manager_my_game);
			}
			break;
		// Each sort button marks itself selected and disables its own label, and resets the other
		// three. The time and hot buttons also reset paginationStopped before reloading.
		case R.id.a2zBtn:
			toggleA2zPopup();

			v.setBackgroundResource(R.drawable.syz_bg_sort_selected);
			typeBtn.setBackgroundResource(R.drawable.syz_bg_sort);
			timeBtn.setBackgroundResource(R.drawable.syz_bg_sort);
			hotBtn.setBackgroundResource(R.drawable.syz_bg_sort);

			a2zSortTV.setEnabled(false);
			typeSortTV.setEnabled(true);
			timeSortTV.setEnabled(true);
			hotSortTV.setEnabled(true);
			break;
		case R.id.typeBtn:
			toggleTypePopup();
			
			v.setBackgroundResource(R.drawable.syz_bg_sort_selected);
			a2zBtn.setBackgroundResource(R.drawable.syz_bg_sort);
			timeBtn.setBackgroundResource(R.drawable.syz_bg_sort);
			hotBtn.setBackgroundResource(R.drawable.syz_bg_sort);
			
			typeSortTV.setEnabled(false);
			a2zSortTV.setEnabled(true);
			timeSortTV.setEnabled(true);
			hotSortTV.setEnabled(true);
			break;
		case R.id.timeBtn:
			page = 1;
			paginationStopped = false;
			orderField = "orderby";
			orderValue = "kf_add_time";
			ApiClient.getInstance().loadGames(loadHandler, page, orderField, orderValue);
			showLoading(R.string.syz_loading);
			
			v.setBackgroundResource(R.drawable.syz_bg_sort_selected);
			typeBtn.setBackgroundResource(R.drawable.syz_bg_sort);
			a2zBtn.setBackgroundResource(R.drawable.syz_bg_sort);
			hotBtn.setBackgroundResource(R.drawable.syz_bg_sort);		
			
			timeSortTV.setEnabled(false);
			typeSortTV.setEnabled(true);
			a2zSortTV.setEnabled(true);
			hotSortTV.setEnabled(true);
			break;
		case R.id.hotBtn:
			page = 1;
			paginationStopped = false;
			orderField = "orderby";
			orderValue = "kf_download_count";
			ApiClient.getInstance().loadGames(loadHandler, page, orderField, orderValue);
			showLoading(R.string.syz_loading);
			
			v.setBackgroundResource(R.drawable.syz_bg_sort_selected);
			typeBtn.setBackgroundResource(R.drawable.syz_bg_sort);
			timeBtn.setBackgroundResource(R.drawable.syz_bg_sort);
			a2zBtn.setBackgroundResource(R.drawable.syz_bg_sort);
			
			hotSortTV.setEnabled(false);
			typeSortTV.setEnabled(true);
			timeSortTV.setEnabled(true);
			a2zSortTV.setEnabled(true);
			break;

		// The dialog and its two links are built only on first use. Later clicks reuse the same
		// dialog, so the spans are not appended twice.
		case R.id.flbzBtn:
			if (flbzDialog == null) {
				flbzDialog = DialogHelper.createDialog(this,
						R.layout.syz_dlg_flbz);
				View closeBtn = flbzDialog.findViewById(R.id.dlgCloseBtn);
				closeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						flbzDialog.dismiss();
					}
				});
				jumpTV = (TextView) flbzDialog.findViewById(R.id.jumpTV);
				SpannableString coinSS = new SpannableString("绑定快返");
				coinSS.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						startActivity(new Intent(GameCenterActivity.this,
								CoinRecordsActivity.class));
					}
				}, 0, coinSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				jumpTV.append(coinSS);
				jumpTV.append("    ");
				SpannableString giftSS = new SpannableString("商城");
				giftSS.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						// This assumes the activity is hosted inside MainActivity. The cast needs
						// getParent to be that activity.
						MainActivity mainActivity = (MainActivity) GameCenterActivity.this
								.getParent();
						mainActivity.showTab(MainActivity.TAG_GIFT);
					}
				}, 0, giftSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				jumpTV.append(giftSS);
				// Highlight color 0 hides the tap highlight. LinkMovementMethod is what makes the
				// ClickableSpans respond to clicks.
				jumpTV.setHighlightColor(0);
				jumpTV.setMovementMethod(LinkMovementMethod.getInstance());
			}
			flbzDialog.show();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * The popup is created on first click, once sortBar has been laid out and getWidth returns its
	 * real width. The transparent background, together with the focusable flag, lets outside
	 * touches dismiss the popup and trigger onDismiss.
	 */
	private void toggleA2zPopup() {
		if (a2zPopup == null) {
			a2zPopup = new PopupWindow(a2zGrid, sortBar.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			a2zPopup.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			a2zPopup.setBackgroundDrawable(dw);
			a2zPopup.setOnDismissListener(this);
		}

		if (a2zPopup.isShowing()) {
			a2zPopup.dismiss();
		} else {
			if (typePopup != null && typePopup.isShowing()) {
				typePopup.dismiss();
			}
			a2zPopup.showAsDropDown(sortBar);
			a2zArrow.setImageResource(R.drawable.syz_ic_expanded);
		}
	}

	/**
	 * If no types are loaded yet, it requests them, and the popup may open empty until loadHandler
	 * fills typeAdapter. The popup height is fixed at four sort bar heights.
	 */
	private void toggleTypePopup() {
		if (sortTypes.size() == 0) {
			ApiClient.getInstance().loadGameTypes(loadHandler);
		}

		if (typePopup == null) {
			typePopup = new PopupWindow(typeListView, sortBar.getWidth(),
					sortBar.getHeight() * 4, true);
			typePopup.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			typePopup.setBackgroundDrawable(dw);
			typePopup.setOnDismissListener(this);
		}

		if (typePopup.isShowing()) {
			typePopup.dismiss();
		} else {
			if (a2zPopup != null && a2zPopup.isShowing()) {
				a2zPopup.dismiss();
			}
			typePopup.showAsDropDown(sortBar);
			typeArrow.setImageResource(R.drawable.syz_ic_expanded);
		}
	}

	/**
	 * Shared by both popups, so both arrows are reset whichever popup closed.
	 */
	@Override
	public void onDismiss() {
		a2zArrow.setImageResource(R.drawable.syz_ic_expandable);
		typeArrow.setImageResource(R.drawable.syz_ic_expandable);
	}
}
