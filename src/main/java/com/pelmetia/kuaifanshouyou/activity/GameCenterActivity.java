/*
 * Shows a game center with three swipeable pages: a paged list of mobile games, a paged list of H5
 * games, and a page that copies a chosen game's download link to the clipboard. Requests go out
 * through HttpUtils together with a Handler. Results come back as Messages whose what code picks
 * the branch: AHandler takes lists, types and the download link, and BHandler takes the game-name
 * list for the link page. Both list tabs share one key/value query filter, set by the search,
 * sort, letter and type controls. Each tab keeps its own page counter and its own loading and
 * loaded-all flags, which onScroll reads to fetch further pages. Search, sort, filter and
 * pull-to-refresh reset the current tab to page 1 and clear its loaded-all flag before requesting.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.GameCenterPagerAdapter;
import com.pelmetia.kuaifanshouyou.adapter.GameListAdapter;
import com.pelmetia.kuaifanshouyou.adapter.GameUrlListAdapter;
import com.pelmetia.kuaifanshouyou.adapter.H5GameListAdapter;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.bean.GameName;
import com.pelmetia.kuaifanshouyou.bean.GameType;
import com.pelmetia.kuaifanshouyou.bean.H5Game;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.view.OverScrollListView;
import com.tencent.stat.StatService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page indices are fixed by the order of the views array built in initView: 0 is the mobile list,
 * 1 the H5 list and 2 the link page. onClick, onPageSelected and the sort listeners all branch on
 * these indices.
 */
public class GameCenterActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener,PopupWindow.OnDismissListener,AbsListView.OnScrollListener{
	private static final String TAG = "GameCenterActivity";
	
	/**
	 * Both loading flags start true, so onScroll cannot ask for page 2 before the first list
	 * response, sent from onCreate, has set them false.
	 */
	private boolean isAllGameLoading = true;
	private boolean isH5GameLoading = true;//判断是否加载中
	private boolean isH5GameLoadAll = false;//判断是否全部加载完成
	private boolean isAllGameLoadAll = false;//判断是否全部加载完成
	/**我的游戏数据**/
	private List<Game> mMyGames = new ArrayList<Game>();
	/**我的游戏线程安全锁**/
	private Object MyGame_Locker = new Object();
	
	private ViewPager viewPager;
	/**手游游戏*/
	private View syGameBtn;
	/**H5游戏*/
	private View h5GameBtn;
	/**游戏链接*/
	private View gameUrl;
	private View h5Page;
	private View syPage;
	private View gameUrlPage;
	private View[] views;
	private ListView mIndexLV;//字母索引列表
	private ListView mNameLV;//游戏名称列表
	private EditText searchET;
	private View searchBtn;
	private List<GameType> mTypes;//游戏类型
	private List<GameType> h5Types;//h5游戏类型
	private ArrayAdapter<String> typeListAdapter;
	private String[] a2z;
	private View a2zSort;
	private View typeSort;
	private View timeSort;
	private View hotSort;
	private List<Game> syGames;
	private OverScrollListView syGameLv;

	private String[] indexs; //获取字母
	private GameUrlListAdapter mNameAdapter;
	private GameListAdapter syGameListAdapter;
	
	private ArrayList<H5Game> h5Games;
	private H5GameListAdapter h5gameAdapter;
	
	private ListView typeListView;
	private PopupWindow typePopWindow;
	private PopupWindow a2zPopWindow;
	private GridView gridView;
	private View gameSort;
	private TextView typeSortTV;
	private TextView timeSortTV;
	private TextView a2zSortTV;
	private TextView hotSortTV;
	private ImageView ic_a2z;
	private ImageView ic_type;
	/**
	 * Receives list, type and download-link results. Its switch relies on the what codes the
	 * HttpUtils calls post.
	 */
	private Handler handler = new AHandler(this); // 请求游戏列表、类型
	//这个Handler是游戏链接的Handler
	private Handler bHandler = new BHandler(this);
	private ImageButton ib_download;
	private Dialog mFlbzDlg;
	private TextView mJumpTV;
	private EditText et_game_url;
	/**
	 * Page numbers start at 1. onScroll increments them, AHandler decrements them on failure, and
	 * every new query sets them back to 1.
	 */
	private int page_all=1;
	private int page_h5=1;
	/**
	 * One filter pair serves both list tabs. For example, search sets "gamename" with the encoded
	 * text, the time sort sets "orderby"/"kf_add_time", a letter sets "fl" with that letter, and a
	 * type sets "genre" with its id. A refresh or further page on either tab reuses whatever pair
	 * was set last, even if it was set on the other tab.
	 */
	private String key = "";
	private String value = "";
	/**
	 * Backs mNameAdapter on the link page and is replaced by BHandler case 996. indexPosition maps
	 * an index letter to a position in this list.
	 */
	private List<GameName> gameNames = new ArrayList<GameName>();
	private HashMap<String, Integer> indexPosition = new HashMap<String, Integer>();
	private View mGameLayout;
	private PopupWindow gamePopWindow;
	private ClipboardManager clipboard;
	/**
	 * Set together when a name is picked in the link popup. They feed the download-link request
	 * and the toast shown for AHandler case 900.
	 */
	private String selectName;
	private GameName selectGame = null;
	
	/**
	 * initView runs before the requests because the handlers write into adapters and lists that
	 * initView creates. The H5 request passes page_all, which is 1 here just like page_h5.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_game_center);
		setActionBarTitle(R.string.syz_game_center);
		showFlbzBtn();
		initView();
		HttpUtils.getInstance().getSYGameList(handler, page_all, key, value);
		HttpUtils.getInstance().getH5GameList(handler,page_all,key,value);
		HttpUtils.getInstance().getGameTypes(handler);	//游戏类型
		HttpUtils.getInstance().getH5GameTypes(handler);//H5游戏类型
		loading(R.string.syz_loading);
		
	}

	
	/**
	 * Public entry so other code can re-show the button through BaseActivity's showFlbzBtn.
	 */
	public void showFLBZ(){
		showFlbzBtn();
	}
	
	
	private View ll_search;
	private View view1;
	private View view2;
	private View view3;
	
	/**
	 * index is 1-based here, while the ViewPager page is 0-based, so onPageSelected passes page+1.
	 * It resets only the look of the sort bar: all four labels turn black and enabled and both
	 * arrows turn black. key and value keep the last filter. Any index other than 1 or 2 hides the
	 * search row and the sort bar.
	 */
	private void changeTab(int index){
		ic_a2z.setImageDrawable(getResources().getDrawable(R.drawable.pic_sort_black));
    	ic_type.setImageDrawable(getResources().getDrawable(R.drawable.pic_sort_black));
		
		timeSortTV.setTextColor(Color.parseColor("#111111"));
		a2zSortTV.setTextColor(Color.parseColor("#111111"));
		typeSortTV.setTextColor(Color.parseColor("#111111"));
		hotSortTV.setTextColor(Color.parseColor("#111111"));
		
		timeSortTV.setEnabled(true);
		typeSortTV.setEnabled(true);
		a2zSortTV.setEnabled(true);
		hotSortTV.setEnabled(true);
		if(index == 1){
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			ll_search.setVisibility(View.VISIBLE);
			gameSort.setVisibility(View.VISIBLE);
		}else if(index == 2){
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.INVISIBLE);
			ll_search.setVisibility(View.VISIBLE);
			gameSort.setVisibility(View.VISIBLE);
		}else{
			ll_search.setVisibility(View.GONE);
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.VISIBLE);
			gameSort.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The order of setup matters. initH5View and initSyGames must run before their list views get
	 * adapters below, and the views array order fixes the page indices used everywhere else.
	 */
	private void initView() {
		LayoutInflater inflater = getLayoutInflater();
		ib_download = (ImageButton) findViewById(R.id.ib_download);
		ib_download.setOnClickListener(this);
		View iv_flbz = findViewById(R.id.iv_flbz);
		iv_flbz.setOnClickListener(this);
		
		searchET = (EditText)findViewById(R.id.gameET);
		searchBtn = findViewById(R.id.ll_btn_game_search);
		searchBtn.setOnClickListener(this);
		// The keyboard search key goes through the search button's click path, so both routes
		// share one code path. NEXT is consumed, and any other action is left to the default
		// handling.
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchBtn.performClick();
					return true;
				}
				return actionId == EditorInfo.IME_ACTION_NEXT;
			}
		});
		ll_search = findViewById(R.id.ll_search);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		syGameBtn = findViewById(R.id.allGameBtn);
		syGameBtn.setOnClickListener(this);
		h5GameBtn = findViewById(R.id.myGameBtn);
		h5GameBtn.setOnClickListener(this);
		gameUrl = findViewById(R.id.gameUrlBtn);
		gameUrl.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.gameCenterVP);
		// The pages are inflated with no parent, so GameCenterPagerAdapter is what attaches them
		// to the ViewPager.
		syPage = inflater.inflate(R.layout.syz_page_all_gamelsit, null);
		h5Page = inflater.inflate(R.layout.syz_page_h5_gamelist, null);
		initH5View(h5Page);
		initGameUrl();
		gameUrlPage = inflater.inflate(R.layout.syz_page_game_url, null);
		et_game_url = (EditText)gameUrlPage.findViewById(R.id.et_game_choose_geturl);
		et_game_url.setOnClickListener(this);
		gameUrlPage.findViewById(R.id.btn_getgame_url).setOnClickListener(this);
		
		initSyGames();
		views = new View[3];
		views[0] = syPage;
		views[1] = h5Page;
		views[2] = gameUrlPage;
		mTypes = new ArrayList<GameType>();
		h5Types = new ArrayList<GameType>();
		a2z = getResources().getStringArray(R.array.A2Z);

		syGames = new ArrayList<Game>();

		GameCenterPagerAdapter adapter = new GameCenterPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		syGameListAdapter = new GameListAdapter(this, syGames,syGameLv);
		syGameLv.setAdapter(syGameListAdapter);
		syGameLv.setOnScrollListener(this);
		
		h5Games = new ArrayList<H5Game>();
		// The list view is passed in as well as the data, so each adapter can reach the list it
		// fills.
		h5gameAdapter = new H5GameListAdapter(this, h5Games,h5GameLV);
		h5GameLV.setAdapter(h5gameAdapter);
		h5GameLV.setOnScrollListener(this);
		
		
		gridView = (GridView)inflater.inflate(R.layout.syz_popwindow_game_sort_a2z, null);
		gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.syz_item_a2z, R.id.a2zItemTV,
				a2z));
		gridView.setOnItemClickListener(new OnA2ZListViewItemClickListener());
		
		a2zSort = findViewById(R.id.a2zBtn);
		a2zSort.setOnClickListener(this);
		typeSort = findViewById(R.id.typeBtn);
		typeSort.setOnClickListener(this);
		timeSort = findViewById(R.id.timeBtn);
		timeSort.setOnClickListener(this);
		hotSort = findViewById(R.id.hotBtn);
		hotSort.setOnClickListener(this);
		
		typeListView = (ListView)inflater.inflate(R.layout.syz_popwindow_game_sort_type, null,false);
		// Starts empty. AHandler cases 8 and 7 and showTypeSort fill it with type names, in the
		// same order as mTypes or h5Types, so the click position maps back to a GameType.
		typeListAdapter = new ArrayAdapter<String>(this,
				R.layout.syz_item_type, R.id.typeItemTV);
		typeListView.setAdapter(typeListAdapter);
		typeListView
				.setOnItemClickListener(new OnTypeListViewItemClickListener());
		
		// The caller can open a given page through the "page" extra, which defaults to the mobile
		// list.
		int page = getIntent().getIntExtra("page", 0);
		viewPager.setCurrentItem(page);
	}
	
	OverScrollListView h5GameLV;
	
	/**
	 * Pull-to-refresh keeps the current key/value and only rewinds paging. The loading flag is set
	 * right after the request so onScroll cannot start a second fetch meanwhile.
	 */
	private void initSyGames(){
		syGameLv = (OverScrollListView)syPage.findViewById(R.id.allGameLV);
		syGameLv.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page_all=1;
				isAllGameLoadAll = false;
				HttpUtils.getInstance().getSYGameList(handler, page_all, key, value);
				loading(R.string.syz_loading);
				isAllGameLoading = true;
			}
		});
		
		gameSort = findViewById(R.id.gameSort);
		ic_a2z = (ImageView) findViewById(R.id.syz_iv_a2z);
    	ic_type = (ImageView) findViewById(R.id.syz_iv_type);
		a2zSortTV = (TextView)findViewById(R.id.a2zSortTV);
		typeSortTV = (TextView)findViewById(R.id.typeSortTV);
		timeSortTV = (TextView)findViewById(R.id.timeSortTV);
		hotSortTV = (TextView)findViewById(R.id.hotSortTV);
		
	}
	
	/**
	 * Same refresh pattern as the mobile list, using page_h5 and the H5 flags.
	 */
	private void initH5View(View h5Page){
		h5emptyTipView = (ImageView)h5Page.findViewById(R.id.h5_emptyTipView);
		h5GameLV = (OverScrollListView)h5Page.findViewById(R.id.h5GameLV);
		h5GameLV.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page_h5 = 1;
				isH5GameLoadAll = false;
				HttpUtils.getInstance().getH5GameList(handler, page_h5, key, value);
				loading(R.string.syz_loading);
				isH5GameLoading = true;
			}
		});
	}
	ImageView h5emptyTipView;
	
	/**
	 * The name list is requested once per activity with fixed arguments, and the reply goes to
	 * bHandler as code 996. The popup layout built here is only shown later by a click on
	 * et_game_url.
	 */
	private void initGameUrl(){
		HttpUtils.getInstance().getGameNameList(bHandler, 1,"unlimit","1");
		mGameLayout = View.inflate(this, R.layout.syz_dialog_choose_game, null);
		mIndexLV = (ListView) mGameLayout.findViewById(R.id.indexLV);
		mNameLV = (ListView) mGameLayout.findViewById(R.id.nameLV);
		indexs = getResources().getStringArray(R.array.A2Z);
		mIndexLV.setAdapter(new ArrayAdapter<String>(this, R.layout.syz_item_letter_index1, indexs));
		mIndexLV.setSelection(0);
		// gameNames is still empty at this point, so this call records nothing. BHandler runs it
		// again once names arrive.
		regesterPosition();
		mNameAdapter = new GameUrlListAdapter(this, gameNames);
		mNameLV.setAdapter(mNameAdapter);
		mNameLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gamePopWindow.dismiss();
				GameName gameName = gameNames.get(position);
				selectName = gameName.getName();
				selectGame = gameName;
				et_game_url.setText(selectName);
			}
		});
		// Picking a letter scrolls the name list to that letter's recorded position. A letter with
		// no game in indexPosition leaves the list where it is.
		mIndexLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				index_letter = indexs[position];
				mNameAdapter.notifyDataSetChanged();
				if (indexPosition.get(index_letter) != null) {
					mNameLV.setSelection(indexPosition.get(index_letter));
				}
			}
		});
	}

	/**
	 * Public and static, so it is shared across instances and readable from other classes. It is
	 * rewritten on each index-letter click.
	 */
	public static String index_letter = "A";
	/**
	 * Walks the list from the end down to 0, so a letter seen more than once ends up mapped to its
	 * first position. For example, with indices A, A, B, the loop puts B→2, then A→1, then A→0.
	 */
	private void regesterPosition() {
		for (int i = gameNames.size(); i > 0; i--) {
			GameName gameName = gameNames.get(i - 1);
			indexPosition.put(gameName.getIndex(), (i - 1));
			Debug.e(TAG,gameName.getName());
		}
	}

	/**
	 * Begins the statistics page that onPause ends under the same name. Only the mobile tab
	 * re-binds its rows on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "游戏中心");
		showFlbzBtn();
		switch (viewPager.getCurrentItem()) {
		case 0:
			syGameListAdapter.notifyDataSetChanged();
			break;
		case 1:
			break;
		}
	}

	/**
	 * Clicks are dispatched by view id, and unknown ids fall through to BaseActivity. The tab
	 * buttons only change the page; onPageSelected then updates the bars and loads an empty list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_download:
			Intent down = new Intent(this,GameDownloadActivity.class);
			startActivity(down);
			break;
		case R.id.allGameBtn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.myGameBtn:
			viewPager.setCurrentItem(1);
			break;
		case R.id.gameUrlBtn:
			viewPager.setCurrentItem(2);
			break;
		// The text is URL-encoded as UTF-8, so a space becomes "+". If encoding throws, value
		// keeps its old content. Both page counters go back to 1, but only the shown tab sends a
		// request.
		case R.id.ll_btn_game_search://搜索按钮
			try {
				value = URLEncoder.encode(searchET.getText().toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			key = "gamename";
			page_all=1;
			page_h5 = 1;
			if(viewPager.getCurrentItem() == 0){
				isAllGameLoadAll = false;
				HttpUtils.getInstance().getSYGameList(handler, page_all, key, value);
			}else if(viewPager.getCurrentItem() == 1){
				isH5GameLoadAll = false;
				HttpUtils.getInstance().getH5GameList(handler, page_h5, key, value);
			}
			loading(R.string.syz_loading);
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(v
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		// The dialog and its two links are built only on the first click. The break at the end of
		// that branch skips show(), so whether it appears on that first click depends on
		// showCustomDlg. Later clicks reuse it and call show().
		case R.id.iv_flbz:
			if(mFlbzDlg == null){
				mFlbzDlg = DialogUtils.showCustomDlg(this, R.layout.syz_dlg_flbz);
				mFlbzDlg.findViewById(R.id.dlgCloseBtn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mFlbzDlg.dismiss();
					}
				});
				mJumpTV = (TextView)mFlbzDlg.findViewById(R.id.jumpTV);
				// Each link is a red, underlined ClickableSpan over its whole text.
				// LinkMovementMethod is needed for span clicks to fire, and the transparent
				// highlight hides the tap colour.
				String jumpStr = "注册账号";
				SpannableString jump1 = new SpannableString(jumpStr);
				jump1.setSpan(new ClickableSpan() {
					
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.RED);
						ds.setUnderlineText(true);
					}
					
					@Override
					public void onClick(View arg0) {
						mFlbzDlg.dismiss();
						Intent intent = new Intent(GameCenterActivity.this,GameAccountActivity.class);
						startActivity(intent);
					}
				}, 0, jump1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mJumpTV.append(jump1);
				mJumpTV.append("    ");
				String jumpStr2 = "商城";
				SpannableString jump2 = new SpannableString(jumpStr2);
				jump2.setSpan(new ClickableSpan() {
					
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.RED);
						ds.setUnderlineText(true);
					}
					
					@Override
					public void onClick(View arg0) {
						mFlbzDlg.dismiss();
						Intent intent = new Intent(GameCenterActivity.this,TabActivity.class);
						intent.putExtra("currentTabId", 1);
						startActivity(intent);
					}
				}, 0, jump2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mJumpTV.append(jump2);
				mJumpTV.setHighlightColor(Color.TRANSPARENT);
				mJumpTV.setMovementMethod(LinkMovementMethod.getInstance());
				break;
			}
			mFlbzDlg.show();
			break;
	
		// Only opens the letter grid and marks the letter sort as chosen. The request is sent
		// later, when a letter is picked.
		case R.id.a2zBtn:
			showA2ZSort();
			a2zSortTV.setTextColor(Color.parseColor("#ec5028"));
			typeSortTV.setTextColor(Color.parseColor("#111111"));
			timeSortTV.setTextColor(Color.parseColor("#111111"));
			hotSortTV.setTextColor(Color.parseColor("#111111"));
			
			ic_a2z.setImageDrawable(getResources().getDrawable(R.drawable.pic_sort_red));
			ic_type.setImageDrawable(getResources().getDrawable(R.drawable.pic_sort_black));
			a2zSortTV.setEnabled(false);
			typeSortTV.setEnabled(true);
			timeSortTV.setEnabled(true);
			hotSortTV.setEnabled(true);
			break;
		// Sorts the shown list tab by add time at once. On the link page nothing is requested, and
		// that page hides the sort bar anyway.
		case R.id.timeBtn:
			ic_a2z.setImageDrawable(getResources().getDrawable(R.drawable.pic_sort_black));
	    	ic_type.setImageDrawable(getResources().getDrawable(R.drawable.pic_sort_black));
			timeSortTV.setTextColor(Color.parseColor("#ec5028"));
			a2zSortTV.setTextColor(Color.parseColor("#111111"));
			typeSortTV.setTextColor(Color.parseColor("#111111"));
			hotSortTV.setTextColor(Color.parseColor("#111111"));
			timeSortTV.setEnabled(false);
			typeSortTV.setEnabled(true);
			a2zSortTV.setEnabled(true);
			hotSortTV.setEnabled(true);
			if(viewPager.getCurrentItem() == 0){
				page_all = 1;
				isAllGameLoadAll = false;
				key = "orderby";
				value = "kf_add_time";
				HttpUtils.getInstance().getSYGameList(handler, page_all, key, value);
				loading(R.string.syz_loading);
			}else if(viewPager.getCurrentItem() == 1){
				page_h5 = 1;
				isH5GameLoadAll = false;
				key = "orderby";
				value = "kf_add_time";
				HttpUtils.getInstance().getH5GameList(handler, page_h5, key, value);
				loading(R.string.syz_loading);
			}
			
			break;
		// Same as the time sort, with download count as the order.
		case R.id.hotBtn:
			ic_a2z.setImageDrawable(getResources().getDrawable(R.drawable.pic_sort_black));
	    	ic_type.setImageDrawable(getResources().getDrawable(R.drawable.pic_sort_black));
			a2zSortTV.setTextColor(Color.parseColor("#111111"));
			typeSortTV.setTextColor(Color.parseColor("#111111"));
			timeSortTV.setTextColor(Color.parseColor("#111111"));
			hotSortTV.setTextColor(Color.parseColor("#ec5028"));
			hotSortTV.setEnabled(false);
			typeSortTV.setEnabled(true);
			timeSortTV.setEnabled(true);
			a2zSortTV.setEnabled(true);
			if(viewPager.getCurrentItem() == 0){
				page_all = 1;
				isAllGameLoadAll = false;
				key = "orderby";
				value = "kf_download_count";
				HttpUtils.getInstance().getSYGameList(handler, page_all, key, value);
				loading(R.string.syz_loading);
			}else if(viewPager.getCurrentItem() == 1){
				page_h5 = 1;
				isH5GameLoadAll = false;
				key = "orderby";
				value = "kf_download_count";
				HttpUtils.getInstance().getH5GameList(handler, page_h5, key, value);
				loading(R.string.syz_loading);
			}
			break;
		case R.id.typeBtn:
			showTypeSort();
			ic_a2z.setImageDrawable(getResources().getDrawable(R.drawable.pic_sort_black));
	    	ic_type.setImageDrawable(getResources().getDrawable(R.drawable.pic_sort_red));
			a2zSortTV.setTextColor(Color.parseColor("#111111"));
			typeSortTV.setTextColor(Color.parseColor("#ec5028"));
			timeSortTV.setTextColor(Color.parseColor("#111111"));
			hotSortTV.setTextColor(Color.parseColor("#111111"));
			
			typeSortTV.setEnabled(false);
			a2zSortTV.setEnabled(true);
			timeSortTV.setEnabled(true);
			hotSortTV.setEnabled(true);
			break;
		// The popup is created once, using et_game_url's width at that moment and a 300dp height
		// converted to pixels. Later clicks toggle it.
		case R.id.et_game_choose_geturl:
			if (gamePopWindow == null) {
				gamePopWindow = new PopupWindow(mGameLayout, et_game_url.getWidth(),
						DisplayUtil.dip2px(this, 300.0F), true);
				gamePopWindow.setOutsideTouchable(true);
				ColorDrawable colorDrawable = new ColorDrawable(0xFFF2F2F2);
				gamePopWindow.setBackgroundDrawable(colorDrawable);
				gamePopWindow.setOnDismissListener(this);
			}
			if (gamePopWindow.isShowing()) {
				gamePopWindow.dismiss();
			} else {
				gamePopWindow.showAsDropDown(et_game_url);
			}
			break;
		// The empty-name toast does not stop the request. Only a null selectGame returns early.
		// The link comes back to handler as code 900, or 902 on error.
		case R.id.btn_getgame_url:
			if(selectName == null||TextUtils.isEmpty(selectName)){
				ToastUtils.toastMsg("请先选择游戏！", Toast.LENGTH_SHORT).show();
			}
			if(selectGame == null){
				Log.d(TAG,"SelectGame是NULL---742行;");
				return;
			}
			HttpUtils.getInstance().getDownloadLinkByGameName(handler,selectGame.getPlat_gameid(),selectGame.getPlat_id(),selectName);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * The ClipboardManager is looked up on first use and then cached. The text is copied as plain
	 * text under the label "copy".
	 */
	@SuppressLint("NewApi") public void copy(String str){
		if(clipboard == null){
			clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		}
		ClipData clip = ClipData.newPlainText("copy", str);
		clipboard.setPrimaryClip(clip);
	}
	
	/**
	 * The width comes from gameSort when the popup is first created, so it is fixed after that.
	 * The type popup is closed first so that only one sort popup is open at a time.
	 */
	private void showA2ZSort() {
		if (a2zPopWindow == null) {
			a2zPopWindow = new PopupWindow(gridView, gameSort.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			a2zPopWindow.setOutsideTouchable(true);
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			a2zPopWindow.setBackgroundDrawable(colorDrawable);
			a2zPopWindow.setOnDismissListener(this);
		}
		if (a2zPopWindow.isShowing()) {
			a2zPopWindow.dismiss();
		} else {
			if(typePopWindow != null && typePopWindow.isShowing()){
				typePopWindow.dismiss();
			}
			a2zPopWindow.showAsDropDown(gameSort);
		}
	}
	
	/**
	 * If the shown tab has no types yet, they are requested again. The adapter is filled from
	 * whatever is held now, so the popup may open empty and be filled when AHandler case 8 or 7
	 * arrives while that tab is shown. Any tab other than 1 uses mTypes.
	 */
	private void showTypeSort() {
		
		if (viewPager.getCurrentItem() == 0) {
			if(mTypes.size() ==0){
				HttpUtils.getInstance().getGameTypes(handler);
			}
		} else if (viewPager.getCurrentItem() == 1) {
			if (h5Types.size() == 0) {
				HttpUtils.getInstance().getH5GameTypes(handler);
			}
		}
		typeListAdapter.clear();
		for (GameType type : viewPager.getCurrentItem() == 1 ? h5Types : mTypes) {
			typeListAdapter.add(type.getType());
		}
		if (typePopWindow == null) {
			// The height is five times the sort bar's height. For example, a 48px bar gives a
			// 240px list.
			typePopWindow = new PopupWindow(typeListView, gameSort.getWidth(),
					gameSort.getHeight()*5, true);
			typePopWindow.setOutsideTouchable(true);
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			typePopWindow.setBackgroundDrawable(colorDrawable);
			typePopWindow.setOnDismissListener(this);
		}
		if (typePopWindow.isShowing()) {
			typePopWindow.dismiss();
			
		} else {
			if(a2zPopWindow != null && a2zPopWindow.isShowing()){
				a2zPopWindow.dismiss();
			}
			typePopWindow.showAsDropDown(gameSort);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * On the two list tabs an empty list triggers a page-1 request with no filter. key, value and
	 * the page counters are left as they are, and no loading indicator is shown.
	 */
	@Override
	public void onPageSelected(int arg0) {
		if (arg0 == 0) {
			syGameListAdapter.notifyDataSetChanged();
			changeTab(1);
			if (syGames.size() == 0) {
				HttpUtils.getInstance().getSYGameList(handler, 1,"","");
			}
		} else if (arg0 == 1) {
			changeTab(2);
			if (h5Games.size() == 0) {
				HttpUtils.getInstance().getH5GameList(handler, 1,"","");
			}
		}else if(arg0 == 2){
			changeTab(3);
		}
	}

	/**
	 * Looks up the letter in a2z by grid position and filters the shown list tab with key "fl".
	 * The popup is dismissed only on tabs 0 and 1, which are the only tabs that show the sort bar.
	 */
	class OnA2ZListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (viewPager.getCurrentItem() == 0) {
				Debug.log(TAG, "letter=" + a2z[position]);
				key = "fl";
				page_all = 1;
				isAllGameLoadAll = false;
				value = a2z[position];
				HttpUtils.getInstance().getSYGameList(handler, page_all, key, value);
				loading(R.string.syz_loading);
				a2zPopWindow.dismiss();
			}else if(viewPager.getCurrentItem() == 1){
				key = "fl";
				page_h5 = 1;
				isH5GameLoadAll = false;
				value = a2z[position];
				HttpUtils.getInstance().getH5GameList(handler, page_h5, key, value);
				loading(R.string.syz_loading);
				a2zPopWindow.dismiss();
			}
		}
	}

	/**
	 * The position indexes mTypes or h5Types directly, which is correct only because the adapter
	 * was filled from the same list in the same order. The type id becomes the value as a string,
	 * so tid 5 gives "5".
	 */
	class OnTypeListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (viewPager.getCurrentItem() == 0) {
				GameType type = mTypes.get(position);
				Debug.log(TAG, "type=" + type.getType() + ";id="
						+ type.getTid());
				key = "genre";
				page_all = 1;
				isAllGameLoadAll = false;
				value = type.getTid()+"";
				HttpUtils.getInstance().getSYGameList(handler, page_all, key, value);
				loading(R.string.syz_loading);
				typePopWindow.dismiss();
			}else if(viewPager.getCurrentItem() == 1){
				GameType type = h5Types.get(position);
				Debug.log(TAG, "type=" + type.getType() + ";id="
						+ type.getTid());
				key = "genre";
				page_h5 = 1;
				isH5GameLoadAll = false;
				value = type.getTid()+"";
				HttpUtils.getInstance().getH5GameList(handler, page_h5, key, value);
				loading(R.string.syz_loading);
				typePopWindow.dismiss();
			}

		}
	}
	
	/**
	 * Holds the activity only weakly, so a message arriving after the activity has been collected
	 * is dropped instead of keeping it alive. Every message first ends the loading indicator,
	 * whatever its code.
	 */
	static class BHandler extends Handler{
		WeakReference<GameCenterActivity> reference;

		BHandler(GameCenterActivity activity) {
			this.reference = new WeakReference<GameCenterActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (reference == null) return;
			GameCenterActivity activity = reference.get();
			if (activity == null) return;
			activity.loadingComplete();
			switch (msg.what) {
			// Replaces all names, then rebuilds the letter positions before the adapter redraws,
			// so index clicks see the new list.
			case 996: // 游戏名称列表
				List<GameName> names = (List<GameName>) msg.obj;
				activity.gameNames.clear();
				for (GameName gameName : names) {
					Debug.log(TAG, gameName.getName());
					activity.gameNames.add(gameName);
				}
				activity.regesterPosition();
				activity.mNameAdapter.notifyDataSetChanged();
				break;
			case -3:
				ToastUtils.toastMsg(R.string.syz_data_error,Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect,Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout,Toast.LENGTH_SHORT).show();
				break;
			// Code 997 shows text sent with the message, while 999 and -3 show a fixed data-error
			// string.
			case 997:
				ToastUtils.toastBindMsg((String) msg.obj,Toast.LENGTH_SHORT).show();
				break;
			case 999:
				ToastUtils.toastBindMsg(R.string.syz_data_error,Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Holds the activity weakly, like BHandler. The rollback below runs before the switch, so a
	 * failure code rewinds either tab that is loading a page above 1, and sometimes both.
	 */
	static class AHandler extends Handler {
		WeakReference<GameCenterActivity> reference;

		AHandler(GameCenterActivity activity) {
			this.reference = new WeakReference<GameCenterActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (reference == null)
				return;
			GameCenterActivity activity = reference.get();
			if (activity == null)
				return;
			activity.loadingComplete();
			// A failed page 2+ request gives its page back, so scrolling asks for it again.
			if (msg.what < 0) {
				if (activity.isAllGameLoading && activity.page_all > 1) {
					activity.page_all--;
					activity.isAllGameLoading = false;
				}
				if (activity.isH5GameLoading && activity.page_h5 > 1) {
					activity.page_h5--;
					activity.isH5GameLoading = false;
				}
			}
			switch (msg.what) {
			case 2: // 游戏列表
				// Page 1 replaces the list, so a refresh or a new filter starts clean. Later pages
				// are appended.
				List<Game> gameData = (List<Game>) msg.obj;
				if (activity.page_all == 1) {
					activity.syGames.clear();
				}
				// An empty page marks the list as fully loaded and stops onScroll paging. Only a
				// refresh, a search or a new sort or filter clears this flag.
				if(gameData.size() == 0){
					activity.isAllGameLoadAll = true;
				}
				activity.syGames.addAll(gameData);
				activity.syGameListAdapter.notifyDataSetChanged();
				activity.isAllGameLoading = false;
				break;
			case 8: // 游戏类型
				List<GameType> typeData = (List<GameType>) msg.obj;
				// Cases 8 and 7 both fill the one typeListAdapter, each only while its own tab is
				// shown; showTypeSort refills it again from the list of the tab shown.
				if (activity.viewPager.getCurrentItem() != 1) {
					activity.typeListAdapter.clear();
					for (GameType aTypeData : typeData) {
						activity.typeListAdapter.add(aTypeData.getType());
					}
					activity.typeListAdapter.notifyDataSetChanged();
				}
				// Keeps the message's list object itself as the mobile type list, which
				// showTypeSort and the type click listener read.
				activity.mTypes = typeData;
				break;
			case 9: // H5游戏列表
				List<H5Game> h5gameData = (List<H5Game>) msg.obj;
				if(activity.page_h5 == 1){
					activity.h5Games.clear();
				}
				if(h5gameData.size() == 0){
					activity.isH5GameLoadAll = true;
				}
				activity.h5Games.addAll(h5gameData);
				activity.h5gameAdapter.notifyDataSetChanged();
				activity.isH5GameLoading = false;
				break;
			case 7: // H5游戏类型
				List<GameType> h5typeData = (List<GameType>) msg.obj;
				if (activity.viewPager.getCurrentItem() == 1) {
					activity.typeListAdapter.clear();
					for (GameType aTypeData : h5typeData) {
						activity.typeListAdapter.add(aTypeData.getType());
					}
					activity.typeListAdapter.notifyDataSetChanged();
				}
				activity.h5Types = h5typeData;
				break;
			case -3:
				ToastUtils.toastMsg(R.string.syz_data_error,Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect,Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout,Toast.LENGTH_SHORT).show();
				break;
			// Code -1 carries the text to show in msg.obj.
			case -1:
				ToastUtils.toastMsg((String) msg.obj,Toast.LENGTH_SHORT).show();
				break;
			// Copies the returned link and names the game from selectName, which was set when the
			// user picked it on the link page.
			case 900: // 下载链接
				String url= (String) msg.obj;
				activity.copy(url);
				ToastUtils.toastMsgWithCenter(activity.selectName+"的下载链接已经复制到剪贴板!", Toast.LENGTH_SHORT).show();
				break;
			case 902:
				ToastUtils.toastMsg(R.string.syz_data_error,Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Registered on every popup, but dismissing one changes no state.
	 */
	@Override
	public void onDismiss() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * One listener serves both lists, told apart by identity. The next page is fetched only when
	 * the list is neither loading nor fully loaded, its item count is a nonzero multiple of 12,
	 * and the last row is visible. For example, 12 items with rows 6 to 11 visible (6 + 6 = 12)
	 * fetch page 2. A page that brings the total to 19 stops paging without setting the loaded-all
	 * flag.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 判断是否滑动到底部  
		if(view.equals(syGameLv) && !isAllGameLoading && !isAllGameLoadAll){
			if ( totalItemCount>0 && totalItemCount%12 == 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) { 
				page_all++;
				HttpUtils.getInstance().getSYGameList(handler, page_all, key, value);
				loading(R.string.syz_loading);
				// Setting the flag at once stops the repeated scroll callbacks from asking for the
				// same page again before the reply arrives.
				isAllGameLoading = true;
			}
		}else if(view.equals(h5GameLV) && !isH5GameLoading && !isH5GameLoadAll){
			if ( totalItemCount>0 && totalItemCount%12 == 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) { 
				page_h5++;
				HttpUtils.getInstance().getH5GameList(handler, page_h5, key, value);
				loading(R.string.syz_loading);
				isH5GameLoading= true;
			}
		}
		
	}
	
	/**
	 * Ends the statistics page that onResume began.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "游戏中心");
	}
	

}
