/*
 * Runs a two-page market screen inside a ViewPager. Page one loads two game grids and lets a
 * logged-in user pick a game account and an amount of coins, bound coins or gold beans to
 * exchange; page two takes a card number and password to recharge an account. Clicks, text
 * watchers and spinner selections write shared fields (buy_type, mChangeCount, mChangeAcount,
 * mPlat_id, orderId), and duihuan plus the confirm button later read them to send the request.
 * Three static handlers hold the fragment through a WeakReference, take HttpUtils replies, close
 * loading dialogs and update the views. A successful exchange lowers the cached CurrentUser
 * balance and calls onResume again to rebuild the balance texts and spinner adapters.
 */
package com.pelmetia.kuaifanshouyou.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.ShareActivity;
import com.pelmetia.kuaifanshouyou.activity.ListGoodsActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.activity.TequActivity;
import com.pelmetia.kuaifanshouyou.adapter.GameCenterPagerAdapter;
import com.pelmetia.kuaifanshouyou.adapter.MarketGameAcountListAdapter;
import com.pelmetia.kuaifanshouyou.adapter.MarketGameAdapter;
import com.pelmetia.kuaifanshouyou.adapter.MarketGiftListAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.bean.GameAcount;
import com.pelmetia.kuaifanshouyou.bean.Gift;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.pelmetia.kuaifanshouyou.utils.Util;
import com.pelmetia.kuaifanshouyou.view.MyGridView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cy.mobile.unit.Common;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener for clicks, text edits, spinner selection, list scrolling, page
 * changes and Tencent share results, so onClick and onItemSelected tell their sources apart by
 * view id or by parent.
 */
public class MarketFragment extends Fragment implements OnClickListener, TextWatcher,
	OnItemSelectedListener, OnScrollListener, OnPageChangeListener,IUiListener{
	
	/**
	 * Static, so every instance shares it: MarketHandler writes it on reply code 99 and
	 * showSucceeddlg(2) shows it.
	 */
	private static float coin_get;
	private View coin_add_tv, coin_rechange_tv;
	private TextView tv_bindgold_count, tv_gold_count, tv_goldbean_count, tv_can_get_ptb,tv_account_plate;

	private CheckBox cb_bind, cb_coin, cb_gold_bean;

	private boolean isBindCoin = false;

	private TextView tips1, tips2, mTv_input;

	/**
	 * Set in onResume when a user is logged in and cleared to null otherwise; exChange, duihuan
	 * and the confirm-exchange click read it without a null check, so they depend on onResume
	 * having run after login.
	 */
	private CurrentUser user;
	// 福利部分
	private View cancelPtbBtn, searchBtn, mPtbBtn, bindExChangeBtn, exChangeBtn,
	exchangePtbBtn;
	private EditText searchET;
	private List<Game> mNewGames = new ArrayList<Game>();
	private List<Game> mRectGames = new ArrayList<Game>();
	// 新游戏
	private MarketGameAdapter mNewGameAdapter;
	// 推荐游戏
	private MarketGameAdapter mRectGameAdapter;
	//兑换部分 Dialog
	private Dialog exChangeSureDlg,mLoadingDlg,exChangeDlg,mChargeDlg, mHowToGetCoinDlg;
	/**
	 * spinner is on page one, mSpinner is inside the exchange dialog and mSpinner2 picks the
	 * account for the ptb query; all three send their selections to onItemSelected.
	 */
	private Spinner spinner,mSpinner,mSpinner2;
	private EditText et_exchange_num,mExChangeET;
	private TextView mChangeNumSure,mChangeAcountSure,mChangePlatSure;
	/**
	 * An empty string means no account is chosen. onItemSelected resets it whenever the
	 * placeholder at position 0 is selected, and duihuan and the ptbBtn click refuse to go on
	 * while it is empty.
	 */
	private String mChangeAcount = "",mPtbAcount=""; // 需要兑换的游戏帐号
	/**
	 * Built anew on each duihuan call that passes validation, and sent along with exchangePTB.
	 */
	private String orderId;
	private TextView mExChangeTitle, mExChangeCountTip, mChangeCountTV,tv_coin_num,tv_bind_num,tv_bean_num,mAtLeastCoin,mAcountEmpty, tv_charge_account, mJumpTV;
	/**
	 * Copied from mChangeCount when the exchange request goes out; showSucceeddlg(1) bases its
	 * amount on this copy.
	 */
	public int count;
	private MyGridView myGridView,myGridView2;
	/**
	 * Built in onResume: adapter holds the placeholder plus user roles, tequ_adapter the
	 * placeholder plus tequ roles, ptb_adapter its own placeholder plus both lists. The checkboxes
	 * and exChange swap them into the spinners.
	 */
	private MarketGameAcountListAdapter adapter ,tequ_adapter,ptb_adapter;
	private TextView mHowToGetCoin;
	/**
	 * Taken from the account chosen in mSpinner2 and sent with the ptb query.
	 */
	private int ptb_plat_id=0;
	/**
	 * Platform id of the account chosen in spinner or mSpinner. It stays unchanged when the
	 * placeholder is chosen, and it picks the platform label in duihuan.
	 */
	private int mPlat_id = 0;
	private View btn_confirm_recharge, btn_duihuan,btn_buy, btn_copy_url,btn_buy_type, btn_delete_account;
	private EditText et_kf_account, et_recharge_num, et_recharge_pwd;
	/**
	 * Receives the ptb query, card recharge and gift list replies. See MarketHandler.
	 */
	private Handler mHandler = new MarketHandler(this);
	private Dialog dialog_ptb_exchange ,dlg_type;
	/**
	 * 1 for coins, 2 for bound coins, 3 for gold beans, set by the checkboxes and the three
	 * balance rows. It picks the minimum amount, the spinner adapter and the balance that
	 * ChangeHandler deducts, and exchangePTB is sent buy_type+1.
	 */
	private int buy_type = 0;
	/**
	 * Receives the two game list replies that initPage1 requests.
	 */
	private MarketGameHandler mGameHandler = new MarketGameHandler(this);
	/**
	 * Receives only the exchangePTB reply sent from the confirm button.
	 */
	private Handler mExChangeHandler = new ChangeHandler(this);
	/**
	 * Paging state for the gift list. The search click resets it to page 1, and onScroll moves it
	 * forward.
	 */
	private boolean isLoading = false;
	private int page = 1;
	private boolean isLoadAll = false;
	private String keyword = "";
	private boolean isFirstIn = true;
	/**
	 * Static switch that makes initPage1 preselect the gold bean checkbox; onDestroy clears it.
	 */
	public static boolean goldenBeantabSelected = false;

	private ViewPager mVP;
	private View[] mPagers;
	private View v_left, v_right;
	private MarketGiftListAdapter mGiftListAdapter;
	private List<Gift> mGifts;
	/**
	 * Filled once by the static initializer and handed to the Qzone share, which takes a list of
	 * image URLs.
	 */
	private static ArrayList<String> imgUrls = new ArrayList<String>();
	private String shareStr = "玩手游必备神器，100%返利/永久返利/自动返利，不是一般的省钱！";
	
	static {
		imgUrls.add("http://p1.cdn.example/2015/06/19/5583bb814322d.png");
	}


	/**
	 * Sends a WeChat webpage message to the timeline scene. The link is the current user's URL
	 * plus "?from=wx", and the thumbnail is the launcher icon turned into bytes by
	 * Util.bmpToByteArray.
	 */
	private void shareToPYQ(){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl=AppContext.getInstance().getCurrentUser().getUrl()+"?from=wx";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title=shareStr;
		msg.description=shareStr;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction string, so two
		// shares made in the same millisecond would share it.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		AppContext.api.sendReq(req);
	}
	
	/**
	 * Sends the user to LoginActivity when logged out, since the link needs the current user's
	 * URL. Otherwise it builds the same webpage message as shareToPYQ with its own title and sends
	 * it to the chat session scene.
	 */
	private void shareToWX() {
		if(!AppContext.getInstance().isLogined())
		{
			Intent intent=new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}else
		{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl=AppContext.getInstance().getCurrentUser().getUrl()+"?from=wx";

			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);

			msg.title = "快返手游—中国最专业的手游返利平台！";
			msg.description = shareStr;
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = Util.bmpToByteArray(thumb, true);
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// Cleared just before sendReq, so the flag is already false when the WeChat callback
			// runs.
			AppContext.isShare=false;
			// 调用api接口发送数据到微信
			AppContext.api.sendReq(req);
		}
	}
	
	/**
	 * Sends logged-out users to LoginActivity. Otherwise it fills the Bundle keys the Tencent QQ
	 * share reads (title, link with "?from=qq", summary, one image URL, app name and two int
	 * flags) and hands it to doShareToQQ.
	 */
	private void shareToQQ() {
		if(!AppContext.getInstance().isLogined())
		{
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		}else
		{
			Bundle params = new Bundle();
			params.putString("title", "快返手游");
			params.putString("targetUrl", AppContext.getInstance().getCurrentUser().getUrl()+"?from=qq");

			params.putString("summary", shareStr);
			params.putString("imageUrl", "http://p1.cdn.example/2015/06/19/5583bb814322d.png");
			params.putString("appName", "快返手游Android客户端");
			params.putInt("req_type", 1);
			params.putInt("cflag", 2);
			doShareToQQ(params);
		}
	}
	/**
	 * Follows the same login check as shareToQQ. Its Bundle carries imgUrls as a string list under
	 * "imageUrl", since the Qzone call takes a list of images rather than a single URL string.
	 */
	private void shareToQZone() {
		if(!AppContext.getInstance().isLogined())
		{
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		}else
		{
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", "快返手游");
			params.putString("targetUrl", AppContext.getInstance().getCurrentUser().getUrl()+"?from=qq");

			params.putString("summary",shareStr);
			params.putStringArrayList("imageUrl", imgUrls);
			doShareToQZone(params);
		}
	}
	
	/**
	 * Runs the Tencent QQ share on a new worker thread with its own Looper; results come back
	 * through this fragment's IUiListener methods.
	 */
	private void doShareToQQ(final Bundle params) {
		// The activity is read on the calling thread and captured as a final local, so the worker
		// never calls getActivity itself.
		final Activity activity=getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives this worker thread a message queue for the Tencent share
				// call. Looper.loop then serves that queue until the quit posted after the call,
				// so what the call queued runs and the thread ends.
				Looper.prepare();
				AppContext.mTencent.shareToQQ(activity, params, MarketFragment.this);
				new Handler().post(Looper.myLooper()::quit);
				Looper.loop(); 
			}
		}).start();
	}
	/**
	 * Works the same way as doShareToQQ, but calls shareToQzone.
	 */
	private void doShareToQZone(final Bundle params) {
		final Activity activity=getActivity();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppContext.mTencent.shareToQzone(activity, params, MarketFragment.this);
				new Handler().post(Looper.myLooper()::quit);
				Looper.loop(); 
			}
		}).start();
	}
	/**
	 * onCancel, onComplete and onError all have empty bodies, so the result of a Tencent share is
	 * received and ignored.
	 */
	@Override
	public void onCancel() {
		
	}
	@Override
	public void onComplete(Object arg0) {
		
	}
	@Override
	public void onError(UiError arg0) {
		
	}

	/**
	 * Builds a new success dialog on each call and routes its cancel and four share buttons to
	 * onClick. type 1 shows count times 0.95 formatted "#0.00", so 20 shows 19.00 and 100 shows
	 * 95.00. type 2 shows coin_get, and type 3 leaves the amount text empty.
	 */
	private void showSucceeddlg(int type) {
		// The field is replaced on each call, so the btn_cancle case in onClick dismisses only the
		// latest success dialog.
		dialog_ptb_exchange = DialogUtils.showCustomDlg(getActivity(),
				R.layout.syz_dialog_exchange_succeed);
		Button btn_dlg_cancle = (Button) dialog_ptb_exchange
				.findViewById(R.id.btn_cancle);
		Button btn_share_pyq=(Button) dialog_ptb_exchange.findViewById(R.id.btn_share_pyq);
		Button btn_share_qq=(Button) dialog_ptb_exchange.findViewById(R.id.btn_share_qq);
		Button btn_share_qzone=(Button) dialog_ptb_exchange.findViewById(R.id.btn_share_qzone);
		Button btn_share_wx=(Button) dialog_ptb_exchange.findViewById(R.id.btn_share_wx);
		
		btn_dlg_cancle.setOnClickListener(this);
		btn_share_pyq.setOnClickListener(this);
		btn_share_qq.setOnClickListener(this);
		btn_share_qzone.setOnClickListener(this);
		btn_share_wx.setOnClickListener(this);
		TextView tv_ptb_num = (TextView) dialog_ptb_exchange
				.findViewById(R.id.tv_ptb_num);
		if (type == 1) {
			double v = count*0.95;
			DecimalFormat df = new DecimalFormat("#0.00");
			tv_ptb_num.setText("恭喜您,获得" + df.format(v) + "枚平台币!");
		} else if (type == 2) {
			tv_ptb_num.setText("恭喜您,获得" + coin_get + "枚金币!");
		}else if(type == 3){
			tv_ptb_num.setText("");
		}
		TextView tv_ptb_share = (TextView) dialog_ptb_exchange
				.findViewById(R.id.share_ptb_desc);
		tv_ptb_share.setText(Html.fromHtml(StrUtils
				.getStringFormResource(R.string.share_ptb_desc)));
		dialog_ptb_exchange.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.syz_activity_market1, container, false);
	}

	/**
	 * Inflates the two pager pages by hand and hands them to GameCenterPagerAdapter. initPage1 and
	 * initPage2 then look up their views in mPagers, so both pages must exist first.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		coin_rechange_tv = view.findViewById(R.id.syz_market_coin_rechange);
		coin_rechange_tv.setOnClickListener(this);
		coin_add_tv = view.findViewById(R.id.syz_market_coin_add);
		coin_add_tv.setOnClickListener(this);

		v_left = view.findViewById(R.id.v_left);
		v_right = view.findViewById(R.id.v_right);
		// ////////////////////////////////
		mVP = (ViewPager) view.findViewById(R.id.registerGameAccountsAVP);
		// With only two pages, a limit of 3 keeps both page views alive, so the views cached in
		// fields stay attached while the user swipes.
		mVP.setOffscreenPageLimit(3);
		mPagers = new View[2];
		mPagers[0] = getActivity().getLayoutInflater().inflate(
				R.layout.syz_activity_market_page_1, null);
		mPagers[1] = getActivity().getLayoutInflater().inflate(
				R.layout.syz_activity_market_page_2, null);

		mVP.setAdapter(new GameCenterPagerAdapter(mPagers));
		mVP.setOnPageChangeListener(this);


		initPage1();
		initPage2();

	}
	// 购买页
	private void initPage2() {
		// Page two: account field with a clear button, card number and password fields, and the
		// buttons for buying and confirming a recharge.
		btn_buy = mPagers[1].findViewById(R.id.syz_coin_card_buy);
		btn_buy_type = mPagers[1].findViewById(R.id.btn_buy_type);
		btn_buy.setOnClickListener(this);
		btn_buy_type.setOnClickListener(this);
		// 快返帐号
		et_kf_account = (EditText) mPagers[1].findViewById(R.id.syz_kf_account);
		// Shows the clear button once the edit adds characters; only the syz_btn_delete_account
		// click hides it again.
		et_kf_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (count > 0) {
					// btn_delete_account is assigned only below, but this runs only on later
					// edits, so the field is set by then.
					btn_delete_account.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 去掉帐号
		btn_delete_account = mPagers[1].findViewById(R.id.syz_btn_delete_account);
		btn_delete_account.setOnClickListener(this);

		// 充值卡号
		et_recharge_num = (EditText) mPagers[1].findViewById(R.id.syz_add_card_num);
		// 充值密码
		et_recharge_pwd = (EditText) mPagers[1].findViewById(R.id.syz_add_card_pwd);
		// 确认充值
		btn_confirm_recharge = mPagers[1].findViewById(R.id.affirmRechargeBtn);
		btn_confirm_recharge.setOnClickListener(this);
	}

	/**
	 * 友情提示等相关 视图
	 */
	private void initPage1() {
		// Page one: ptb query, exchange controls, the three balance rows and the two game grids.
		// It ends by starting the game list requests.
		mPtbBtn = mPagers[0].findViewById(R.id.ptbBtn);
		mPtbBtn.setOnClickListener(this);
		mSpinner2 = (Spinner) mPagers[0].findViewById(R.id.spinner2);
		tips2 = (TextView) mPagers[0].findViewById(R.id.marketTipsTV_2);
		tips2.setText(Html.fromHtml(StrUtils
				.getStringFormResource(R.string.syz_market_tip2)));
		searchET = (EditText) mPagers[0].findViewById(R.id.marketET);

		mHowToGetCoin = (TextView) mPagers[0].findViewById(R.id.howToGetCoinBtn);
		mHowToGetCoin.setOnClickListener(this);

		// 兑换平台币按钮
		btn_duihuan = mPagers[0].findViewById(R.id.btn_duihuan);
		btn_duihuan.setOnClickListener(this);
		tv_can_get_ptb = (TextView) mPagers[0].findViewById(R.id.tv_can_get_ptb);
		tv_account_plate = (TextView) mPagers[0].findViewById(R.id.tv_account_plate);
		tv_coin_num = (TextView) mPagers[0].findViewById(R.id.tv_jinbi);
		tv_bind_num = (TextView) mPagers[0].findViewById(R.id.tv_bind_coin);
		tv_bean_num = (TextView) mPagers[0].findViewById(R.id.tv_gold_bean);

		// spinner
		spinner = (Spinner) mPagers[0].findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(this);	
		et_exchange_num = (EditText) mPagers[0].findViewById(R.id.et_duihuan_num);
		// Recomputes the preview on each edit. Text that is not a number, empty or beyond int
		// range counts as 0. Otherwise the preview is 0.95f times the amount, so "10" shows 9.5
		// and "50" shows 47.5.
		et_exchange_num.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString().trim();
				Integer amount;
				try {
					amount = Integer.valueOf(text);
				} catch (NumberFormatException e) {
					amount = 0;
				}
				tv_can_get_ptb.setText((0.95f * amount) + "平台币");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 兑换币种选择
		cb_coin = (CheckBox) mPagers[0].findViewById(R.id.cb_coin);
		cb_bind = (CheckBox) mPagers[0].findViewById(R.id.cb_bind);
		cb_bind.setOnClickListener(this);
		cb_coin.setOnClickListener(this);
		cb_gold_bean = (CheckBox) mPagers[0].findViewById(R.id.cb_goldBean);
		cb_gold_bean.setOnClickListener(this);
		if (goldenBeantabSelected) {
			// performClick runs the cb_goldBean case of onClick, so buy_type and the default texts
			// match a real tap. onResume runs afterwards and puts adapter back into spinner.
			cb_gold_bean.performClick();
		}
		
		
		tv_gold_count = (TextView) mPagers[0].findViewById(R.id.tv_gold_count);
		tv_bindgold_count = (TextView) mPagers[0].findViewById(R.id.tv_bindgold_count);
		tv_goldbean_count = (TextView) mPagers[0].findViewById(R.id.tv_goldbean_count);
		
		// 左侧金币操作 买金币 分享
		mPagers[0].findViewById(R.id.ll_layout_gold).setOnClickListener(this);
		mPagers[0].findViewById(R.id.ll_layout_bindgold).setOnClickListener(this);
		mPagers[0].findViewById(R.id.ll_layout_goldbean).setOnClickListener(this);
		mPagers[0].findViewById(R.id.tv_buy_gold).setOnClickListener(this);
		mPagers[0].findViewById(R.id.tv_bind_gold).setOnClickListener(this);
		mPagers[0].findViewById(R.id.tv_teqe_game).setOnClickListener(this);
		
		
		myGridView = (MyGridView) mPagers[0].findViewById(R.id.id_mygridview);
		myGridView2 = (MyGridView) mPagers[0].findViewById(R.id.id_mygridview2);
		
		mNewGameAdapter = new MarketGameAdapter(getActivity(),
				mNewGames);
		myGridView.setAdapter(mNewGameAdapter);
		mRectGameAdapter = new MarketGameAdapter(getActivity(),
				mRectGames);
		myGridView2.setAdapter(mRectGameAdapter);
		// One loading dialog covers both requests; the first MarketGameHandler reply dismisses it.
		this.loading("正在加载...");
		// Two separate lists are requested with different query pairs. MarketGameHandler puts
		// reply code 1 into mNewGames and code 2 into mRectGames.
		HttpUtils.getInstance().getMarketGameList(mGameHandler, "orderby",
				"kf_add_time");
		HttpUtils.getInstance().getMarketGameList(mGameHandler, "isRmd", "1");
	}

	/**
	 * Refreshes balances and account spinners each time the fragment resumes, because the user may
	 * have logged in or out meanwhile. ChangeHandler also calls it directly after a successful
	 * exchange.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume forces page one and the left indicator; later resumes keep the
		// page the user was on.
		if (isFirstIn) {
			mVP.setCurrentItem(0);
			v_left.setVisibility(View.VISIBLE);
			v_right.setVisibility(View.INVISIBLE);
			isFirstIn = false;
		}
		// A "coinAdd" extra of 2 on the host activity's intent opens the buy page. The default of
		// 1, or any other value, keeps the current page.
		int cur=getActivity().getIntent().getIntExtra("coinAdd", 1);
		if(cur == 2){
			mVP.setCurrentItem(1);
		}else{
			if(mVP.getCurrentItem() == 1){
				mVP.setCurrentItem(1);
			}else{
				mVP.setCurrentItem(0);
			}
		}
		Debug.e("MarketFragment", "OnResume");
		if (AppContext.getInstance().isLogined()) {
			user = AppContext.getInstance().getCurrentUser();
			tv_bind_num.setText(Util.filterCount(user.getBindCoin())+"个");
			tv_coin_num.setText(Util.filterCount(user.getCoin())+"个");
			tv_bean_num.setText(Util.filterCount(user.getGoldBean())+"个");
			tv_bindgold_count.setText(Util.filterCount(user.getBindCoin())+"个");
			tv_gold_count.setText(Util.filterCount(user.getCoin())+"个");
			tv_goldbean_count.setText(Util.filterCount(user.getGoldBean())+"个");
		
			mSpinner2.setEnabled(true);
			mSpinner2.setOnItemSelectedListener(this);
			spinner.setEnabled(true);
			List<GameAcount> roles = new ArrayList<GameAcount>();
			List<GameAcount> ptb_roles = new ArrayList<GameAcount>();
			List<GameAcount> tequ_roles = new ArrayList<GameAcount>();
			// Each list starts with a placeholder whose plat_id is -1, because onItemSelected
			// treats position 0 as no account chosen. Without it the first real account could not
			// be selected.
			GameAcount ptbPlaceholder = new GameAcount();
			ptbPlaceholder.setAcount("请选择游戏账号");
			ptbPlaceholder.setPlat_id(-1);
			GameAcount placeholder = new GameAcount();
			placeholder.setAcount("请选择");
			placeholder.setPlat_id(-1);
			roles.add(placeholder);
			roles.addAll(user.getRoles());
			ptb_roles.add(ptbPlaceholder);
			ptb_roles.addAll(user.getTequRoles());
			// ptb_roles puts tequ roles before normal roles, so position 1 is the first tequ role
			// when the user has one.
			ptb_roles.addAll(user.getRoles());
			tequ_roles.add(placeholder);
			tequ_roles.addAll(user.getTequRoles());
			adapter = new MarketGameAcountListAdapter(
					getActivity(), roles);
			tequ_adapter=new MarketGameAcountListAdapter(
					getActivity(), tequ_roles);
			ptb_adapter=new MarketGameAcountListAdapter(
					getActivity(), ptb_roles);
			mSpinner2.setAdapter(ptb_adapter);
			
			spinner.setAdapter(adapter);
		} else {
			user = null;
			mSpinner2.setAdapter(null);
			mSpinner2.setEnabled(false);
			spinner.setAdapter(null);
			spinner.setEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the static flag here limits a gold bean preselection to this fragment instance.
		super.onDestroy();
		goldenBeantabSelected = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle_buy:
			if (dlg_type != null || dlg_type.isShowing()) {
				dlg_type.dismiss();
			}
			break;
		case R.id.syz_market_coin_rechange:
			mVP.setCurrentItem(0);
			break;
		case R.id.syz_market_coin_add:
			mVP.setCurrentItem(1);
			break;
		case R.id.howToGetCoinBtn:
			howToGetPTB();
			break;
		case R.id.ptbBtn:// 点击查询
			// A ptb query needs a login and an account picked in mSpinner2; its reply arrives at
			// mHandler.
			if (!AppContext.getInstance().isLogined()) {// 未登陆
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			} else {// 已经登陆
					// 查询
				if (TextUtils.isEmpty(mPtbAcount)) {
					Toast.makeText(getActivity(), "请选择要查询的游戏帐号", Toast.LENGTH_SHORT)
							.show();
				} else {
					HttpUtils.getInstance().getPtb(mHandler, ptb_plat_id,
							user.getUsername(), user.getToken(), mPtbAcount);
				}
			}

			break;
		case R.id.ll_layout_gold:
		    // Each balance row sets buy_type before exChange, which reads it to set up the
		    // dialog's adapter, defaults and texts.
		    buy_type = 1;
			exChange();
			
			break;
		case R.id.ll_layout_bindgold:
			buy_type = 2;
			exChange();
			
			
			break;
		case R.id.ll_layout_goldbean:
			buy_type = 3;
			exChange();
			break;
		case R.id.tv_buy_gold:
			// Goes through the same click path as the top "add" tab, which moves the pager to page
			// two.
			coin_add_tv.performClick();
			break;
		case R.id.tv_bind_gold:
			startActivity(new Intent(getActivity(), ShareActivity.class));
			break;
		case R.id.tv_teqe_game:
			startActivity(new Intent(getActivity(), TequActivity.class));
			break;
		// Each checkbox switches the currency: it sets buy_type, swaps the spinner to the matching
		// adapter, selects the placeholder, clears the platform label, enters the minimum amount
		// and checks only itself.
		case R.id.cb_coin:
			buy_type=1;
			spinner.setAdapter(adapter);
			spinner.setSelection(0);
			tv_account_plate.setText("");
			// Setting the text also fires the et_exchange_num watcher, which writes the same
			// preview as the next line.
			et_exchange_num.setText("10");
			// Hard-coded to match the default of 10 at the 0.95 rate; cb_bind does the same for 50.
			tv_can_get_ptb.setText("9.5平台币");
			cb_coin.setChecked(true);
			cb_bind.setChecked(false);
			cb_gold_bean.setChecked(false);
			break;
		case R.id.cb_bind:
			buy_type=2;
			// Bound coins use the normal role list as coins do; only gold beans switch to
			// tequ_adapter.
			spinner.setAdapter(adapter);
			spinner.setSelection(0);
			tv_account_plate.setText("");
			et_exchange_num.setText("50");
			// 50 at the 0.95 rate gives 47.5.
			tv_can_get_ptb.setText("47.5平台币");
			cb_bind.setChecked(true);
			cb_coin.setChecked(false);
			cb_gold_bean.setChecked(false);
			break;
		case R.id.cb_goldBean:
			buy_type=3;
			spinner.setAdapter(tequ_adapter);
			spinner.setSelection(0);
			tv_account_plate.setText("");
			et_exchange_num.setText("10");
			tv_can_get_ptb.setText("9.5平台币");
			cb_bind.setChecked(false);
			cb_coin.setChecked(false);
			cb_gold_bean.setChecked(true);
			break;
		case R.id.btn_duihuan: 
			duihuan(et_exchange_num);
			
			break;
		case R.id.btn_buy_type:
			showBuyTypeDlg();
			break;
		case R.id.syz_coin_card_buy:
			toTaobaoList();
			break;
		case R.id.searchBtn:
			InputMethodManager manager = ((InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// A new search restarts paging: page 1, isLoadAll cleared and isLoading set so
			// onScroll sends no second request while this one runs.
			keyword = searchET.getText().toString();
			page = 1;
			isLoadAll = false;
			HttpUtils.getInstance().getGiftList(mHandler, page, 2, keyword);
			((TabActivity) getActivity()).loading(R.string.syz_loading);
			isLoading = true;
			break;
		case R.id.syz_btn_delete_account:
			btn_delete_account.setVisibility(View.INVISIBLE);
			et_kf_account.setText("");
			break;
		case R.id.affirmRechargeBtn:
			confirmRecharge();
			break;
		case R.id.btn_share_pyq:
			shareToPYQ();
			break;
		case R.id.btn_share_wx:
			shareToWX();
			break;
		case R.id.btn_share_qzone:
			shareToQZone();
			break;
		case R.id.btn_share_qq:
			shareToQQ();
			break;
		case R.id.btn_cancle:
			dialog_ptb_exchange.dismiss();
			break;
		case R.id.exchangePtbBtn:
			// The exchange dialog's button validates the dialog's own amount field; btn_duihuan
			// does the same with the page field.
			duihuan(mExChangeET);
			break;
		case R.id.cancelPtbBtn:
			InputMethodManager parentManager=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			parentManager.hideSoftInputFromWindow(mExChangeET.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			exChangeDlg.dismiss();
			break;
		// Confirm step of an exchange. btn_duihuan stays disabled until ChangeHandler handles the
		// reply, so the same order cannot be sent twice. count keeps the amount sent for the
		// success dialog.
		case R.id.sureToExchangeBtn:
			if (exChangeSureDlg.isShowing()) {
				exChangeSureDlg.dismiss();
			}
			btn_duihuan.setEnabled(false);
			this.loading("兑换中...");
			// The server type is buy_type+1, so coins send 2, bound coins 3 and gold beans 4,
			// together with the orderId built in duihuan.
			HttpUtils.getInstance().exchangePTB(buy_type+1,
					mChangeCount, mChangeAcount,mPlat_id, user.getUsername(), user.getToken(),
					orderId, mExChangeHandler);
			count = mChangeCount;
			break;
		default:
			break;
		}
	}

	private void howToGetPTB(){
		// The dialog and its links are built once. The spans are added only in this branch, so
		// later calls just show the existing dialog instead of appending the links again.
		if(mHowToGetCoinDlg == null){
			mHowToGetCoinDlg = DialogUtils.showCustomDlg(getActivity(), R.layout.syz_dlg_how_to_get_coin);
			mJumpTV = (TextView) mHowToGetCoinDlg.findViewById(R.id.jumpTV);
			mHowToGetCoinDlg.findViewById(R.id.dlgCloseBtn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mHowToGetCoinDlg.dismiss();
				}
			});
			
			// The string has four spaces between the words. The spans cover characters 0 to 4, 8
			// to 10 and 14 to 16, which are exactly the three words.
			String jumpStr = "邀请好友    商城    礼包";
			SpannableString jump = new SpannableString(jumpStr);
			jump.setSpan(new ClickableSpan() {
				
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.RED);
					ds.setUnderlineText(true);
				}
				
				@Override
				public void onClick(View widget) {
					// The first link opens TabActivity with currentTabId 3, the middle one only
					// closes the dialog, and the last one opens tab 2.
					mHowToGetCoinDlg.dismiss();
					Intent intent = new Intent(getActivity(), TabActivity.class);
					intent.putExtra("currentTabId", 3);
					startActivity(intent);
				}
			}, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			jump.setSpan(new ClickableSpan() {
				
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.RED);
					ds.setUnderlineText(true);
				}
				
				@Override
				public void onClick(View widget) {
					mHowToGetCoinDlg.dismiss();
				}
			}, 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			jump.setSpan(new ClickableSpan() {
				
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.RED);
					ds.setUnderlineText(true);
				}
				
				@Override
				public void onClick(View widget) {
					mHowToGetCoinDlg.dismiss();
					Intent intent = new Intent(getActivity(), TabActivity.class);
					intent.putExtra("currentTabId", 2);
					startActivity(intent);
				}
			}, 14, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A transparent highlight, so tapping a link does not paint a background behind it.
			mJumpTV.setHighlightColor(Color.TRANSPARENT);
			mJumpTV.append(jump);
			// Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
			// taps.
			mJumpTV.setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			mHowToGetCoinDlg.show();
		}
	}
	
	private void duihuan(EditText amountET){
		// Validates an exchange and fills the confirmation dialog. The amount must be at least 10
		// for buy_type 1 and 3, or 50 for buy_type 2, and an account must be chosen. Text that is
		// not a number counts as 0, so it fails the minimum.
		String change_num = amountET.getText().toString().trim();
		int ptb;
		try {
			ptb = Integer.parseInt(change_num);
		} catch (NumberFormatException e) {
			ptb = 0;
		}
		// Overwrites the value afterTextChanged left, so the confirm button sends exactly the
		// amount validated here.
		mChangeCount = ptb; //兑换数量
		if (mChangeCount < (buy_type!=2 ? 10 : 50)) {
			ToastUtils.toastMsg((buy_type==2?R.string.syz_atleast_bindcoin:R.string.syz_atleast_coin),
					Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mChangeAcount)){
			ToastUtils.toastMsgWithCenter(getResources().getString(R.string.syz_no_acount_tips), Toast.LENGTH_SHORT).show();
			
		}else{
			// orderId is the username followed by the current milliseconds, with the first six
			// characters of Common.MD5 of that string appended.
			orderId = user.getUsername()+System.currentTimeMillis(); // 兑换号
			orderId += Common.MD5(orderId).substring(0, 6);
			// The dialog is built once and the confirm button wired to onClick. Later calls show
			// it again, and the texts below are refilled on every call.
			if(exChangeSureDlg == null){
				exChangeSureDlg = DialogUtils.showCustomDlg(getActivity(), R.layout.syz_dlg_exchange_coin_sure);
				mChangeNumSure = (TextView) exChangeSureDlg.findViewById(R.id.sureNumTV);
				mChangeAcountSure = (TextView) exChangeSureDlg.findViewById(R.id.sureAcountTV);
				mChangePlatSure = (TextView) exChangeSureDlg.findViewById(R.id.surePlatTV);
				sureChangeBtn = exChangeSureDlg.findViewById(R.id.sureToExchangeBtn);
				sureChangeBtn.setOnClickListener(this);
			}else{
				exChangeSureDlg.show();
			}
			// Shows the amount times 0.95f with two decimals, so 50 shows 47.50.
			mChangeNumSure.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_change_number, String.format("%.2f", ptb*0.95f))));
			// Accounts longer than 16 characters use a separate string resource.
			if(mChangeAcount.length() > 16){	
				mChangeAcountSure.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_change_acount_lines, mChangeAcount)));
			}else{
				mChangeAcountSure.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_change_acount, mChangeAcount)));
			}
			// Platform ids 1 to 3 each have a fixed label. Any other id, including the
			// placeholder's -1, gets the unknown-platform label.
			if(mPlat_id == 1){
				mChangePlatSure.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_change_plat, "07073手游")));
			}else if(mPlat_id == 2){
				mChangePlatSure.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_change_plat, "乐嗨嗨手游")));
			}else if(mPlat_id == 3){
				mChangePlatSure.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_change_plat, "乐谷鱼H5游戏")));
			}else{
				mChangePlatSure.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_change_plat, "未知平台")));
			}
		}
	}
	
	/**
	 * Confirm button of exChangeSureDlg, found once when duihuan first builds that dialog.
	 */
	private View sureChangeBtn;
	/**
	 * 充币弹出页
	 */
	private void showBuyTypeDlg() {
		// Builds a new dialog on each call; its cancel button is handled by the btn_cancle_buy
		// case in onClick.
		dlg_type = DialogUtils.showCustomDlg(getActivity(), R.layout.dlg_bye_type);
		Button btn_dlg_cancle = (Button) dlg_type.findViewById(R.id.btn_cancle_buy);
		btn_dlg_cancle.setOnClickListener(this);
		dlg_type.show();
	}

	private void confirmRecharge() {
		// Card recharge: requires a login and all three fields non-empty after trimming, then
		// shows a confirm dialog before coinCardRecharge is sent to mHandler.
		boolean logined = AppContext.getInstance().isLogined();
		// 未登录
		if (!logined) {
			// 打开登录界面
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			final String kf_account = et_kf_account.getText().toString().trim();
			final String recharge_account = et_recharge_num.getText().toString()
					.trim();
			final String recharge_pwd = et_recharge_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(kf_account) || TextUtils.isEmpty(recharge_account)
					|| TextUtils.isEmpty(recharge_pwd)) {
				ToastUtils.toastMsg("您还有未填写的信息哦！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The dialog is built once. When it is reused, the listeners are registered again
				// because they capture the final locals of the call that created them. Keeping the
				// old listeners would send the first call's account, card number and password.
				if (mChargeDlg == null) {
					mChargeDlg = DialogUtils.showCustomEditeDlg(getActivity(), R.layout.syz_confirm_exchange_dialog);
					tv_charge_account = (TextView) mChargeDlg.findViewById(R.id.kf_charge_account);
					tv_charge_account.setText(""+kf_account);
					mChargeDlg.findViewById(R.id.chargeBtn).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mChargeDlg.dismiss();
							HttpUtils.getInstance().coinCardRecharge(mHandler, kf_account, recharge_account, recharge_pwd);
						}
					});
					mChargeDlg.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mChargeDlg.dismiss();
						}
					});
					mChargeDlg.show();
				}else{
					tv_charge_account.setText(""+kf_account);
					mChargeDlg.findViewById(R.id.chargeBtn).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mChargeDlg.dismiss();
							HttpUtils.getInstance().coinCardRecharge(mHandler, kf_account, recharge_account, recharge_pwd);
						}
					});
					mChargeDlg.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mChargeDlg.dismiss();
						}
					});
					mChargeDlg.show();
				}
			}
		}
	}

	private void toTaobaoList() {
		Intent intent = new Intent(getActivity(), ListGoodsActivity.class);
		startActivity(intent);
	}

	/**
	 * Amount being exchanged, written by duihuan and afterTextChanged and read by the confirm
	 * button and by ChangeHandler.
	 */
	private int mChangeCount = 0;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
        // Any parse failure, including empty text, sets 0, so the dialog then shows 0.00.
        try {
        	mChangeCount = Integer.parseInt(s.toString());
		} catch (Exception e) {
			mChangeCount = 0;
		}
        // This watcher is registered only on mExChangeET, in exChange. It shows the amount times 0.95
        // with two decimals, so 20 shows "19.00".
        mChangeCountTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_exchange_ptb_count, String.format("%.2f", mChangeCount*0.95f))));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.equals(mSpinner) || parent.equals(spinner)) {
			// Selecting the placeholder leaves mPlat_id and the platform label as the last real
			// account set them.
			if (position == 0) {
				mChangeAcount = "";
			} else {
				GameAcount ga = (GameAcount) parent.getAdapter().getItem(
						position);
				mChangeAcount = ga.getAcount();
				mPlat_id = ga.getPlat_id();
				if(mPlat_id == 1){
					tv_account_plate.setText("账号所属平台:07073手游平台");
				}else if(mPlat_id == 2){
					tv_account_plate.setText("账号所属平台:乐嗨嗨手游平台");
				}else if(mPlat_id == 3){
					tv_account_plate.setText("账号所属平台:乐谷鱼H5手游平台");
				}else{
					tv_account_plate.setText("");
				}
			}
		}else if (parent.equals(mSpinner2)){
			if (position == 0) {
				mPtbAcount = "";
			} else {
				GameAcount ga = (GameAcount) mSpinner2.getAdapter().getItem(
						position);
				mPtbAcount = ga.getAcount();
				ptb_plat_id=ga.getPlat_id();
			}	
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Requests the next gift page only if no request is running, not everything is loaded, and the
	 * list holds a positive multiple of 12 items with its last item visible. For example, 24 items
	 * with 20 visible from index 4 reach 24 and move to the next page.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			if (!isLoading && !isLoadAll && totalItemCount > 0 && (totalItemCount % 12) == 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
				page++;
				isLoading = true;
				HttpUtils.getInstance().getGiftList(mHandler, page, 2, keyword);
				((TabActivity) getActivity()).loading(R.string.syz_loading);
			}
	}

	/**
	 * Opens the exchange dialog for the current buy_type, or sends logged-out users to
	 * LoginActivity. The dialog is built once, with this fragment as text watcher and spinner
	 * listener, and reused later.
	 */
	private void exChange() {
		boolean logined = AppContext.getInstance().isLogined();
		if(logined){
		if(exChangeDlg == null){
			exChangeDlg = DialogUtils.showCustomEditeDlg(getActivity(), R.layout.syz_dlg_exchange_coin);
			mExChangeTitle = (TextView) exChangeDlg.findViewById(R.id.exChangeTitle);
			mExChangeET = (EditText) exChangeDlg.findViewById(R.id.exChangeET);
			mChangeCountTV = (TextView) exChangeDlg.findViewById(R.id.changeCountTV);
			mExChangeCountTip = (TextView) exChangeDlg.findViewById(R.id.exChangeCountTip);
			mTv_input = (TextView) exChangeDlg.findViewById(R.id.tv_input);
			exchangePtbBtn = exChangeDlg.findViewById(R.id.exchangePtbBtn);
			exchangePtbBtn.setOnClickListener(MarketFragment.this);
			cancelPtbBtn = exChangeDlg.findViewById(R.id.cancelPtbBtn);
			cancelPtbBtn.setOnClickListener(MarketFragment.this);
			mChangeCountTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_exchange_ptb_count, 0)));
			mAtLeastCoin = (TextView) exChangeDlg.findViewById(R.id.atLeastTipTV);
			mAcountEmpty = (TextView) exChangeDlg.findViewById(R.id.acountEmptyTipTV);
			mExChangeET.addTextChangedListener(this);
			mSpinner = (Spinner) exChangeDlg.findViewById(R.id.spinner);
			mSpinner.setOnItemSelectedListener(this);
		}else{
			exChangeDlg.show();
		}
		// Both warning texts are hidden again each time, because the dialog is reused.
		mAtLeastCoin.setVisibility(View.GONE);
		mAcountEmpty.setVisibility(View.GONE);
		List<GameAcount> roles = new ArrayList<GameAcount>();
		GameAcount placeholder = new GameAcount();
		placeholder.setAcount("请选择");
		placeholder.setPlat_id(-1);
		roles.add(placeholder);
		roles.addAll(user.getRoles());
		if(buy_type==1){
		// Coins and bound coins use the normal role adapter and gold beans use tequ_adapter; each
		// setSelection(0) picks the placeholder.
		mSpinner.setAdapter(adapter);
		mSpinner.setSelection(0);
		// Setting the default amount fires afterTextChanged, which updates mChangeCount and the
		// preview line before the user types anything.
		mExChangeET.setText("10");
		mTv_input.setText("请输入金币数量");
		mExChangeTitle.setText("金币兑换平台币");
		mExChangeCountTip.setText(R.string.syz_at_least_coin);
		}else{
			if(buy_type==2){
			mSpinner.setAdapter(adapter);
			mSpinner.setSelection(0);
			mExChangeET.setText("50");
			mTv_input.setText("请输入绑金数量");
			mExChangeTitle.setText("绑金兑换平台币");
			mExChangeCountTip.setText(R.string.syz_at_least_bindcoin);
			}else if(buy_type==3){
				mSpinner.setAdapter(tequ_adapter);
				mSpinner.setSelection(0);
				mExChangeET.setText("10");
				mTv_input.setText("请输入金豆数量");
				mExChangeTitle.setText("金豆兑换平台币");
				mExChangeCountTip.setText(R.string.syz_at_least_coin);
			}
		}
		}else{
				// 打开登录界面
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
				
			}
	}
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again with a logged-in user, it asks for fresh user info with
		// a null handler and rebuilds mSpinner2. This adapter holds only the placeholder and
		// normal roles, without the tequ roles that onResume adds.
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (AppContext.getInstance().isLogined()) {
				mSpinner2.setEnabled(true);
				// This local user hides the field of the same name, so the field is not updated
				// here.
				CurrentUser user = AppContext.getInstance().getCurrentUser();
				HttpUtils.getInstance().getUserInfo(user.getUsername(), user.getToken(), null);
				List<GameAcount> roles = new ArrayList<GameAcount>();
				GameAcount placeholder = new GameAcount();
				placeholder.setAcount("请选择游戏帐号");
				placeholder.setPlat_id(-1);
				roles.add(placeholder);
				roles.addAll(user.getRoles());
				MarketGameAcountListAdapter adapter = new MarketGameAcountListAdapter(getActivity(), roles);
				mSpinner2.setAdapter(adapter);
			} else {
				mSpinner2.setAdapter(null);
				mSpinner2.setEnabled(false);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		if (index == 0) {
			v_left.setVisibility(View.VISIBLE);
			v_right.setVisibility(View.INVISIBLE);
			coin_rechange_tv
					.setBackgroundResource(R.drawable.drawable_r_bg_green);
			coin_add_tv.setBackgroundResource(R.drawable.drawable_r_bg_gray);
		} else {
			v_left.setVisibility(View.INVISIBLE);
			v_right.setVisibility(View.VISIBLE);
			coin_rechange_tv.setBackgroundResource(R.drawable.drawable_r_bg_gray);
			coin_add_tv.setBackgroundResource(R.drawable.drawable_r_bg_green);
			if (AppContext.getInstance().isLogined()) {
				et_kf_account.setText("" + AppContext.getInstance().getCurrentUser().getUsername());
			}
		}
	}

	/**
	 * 展示加载框
	 */
	public void loading(String text) {
		// Creates the dialog once with the given text. Later calls put new text into loadingTV and
		// show the same dialog again.
		if (mLoadingDlg == null) {
			mLoadingDlg = DialogUtils.showCustomDlg(getActivity(), text);
		} else {
			TextView tv = (TextView) mLoadingDlg.findViewById(R.id.loadingTV);
			tv.setText(text);
			mLoadingDlg.show();
		}
	}

	/**
	 * 加载完毕
	 */
	public void loadingComplete() {
		// Does nothing if loading was never called.
		if (mLoadingDlg != null) {
			mLoadingDlg.dismiss();
		}
	}

	// ----------------------------handler----------------------------
	static class ChangeHandler extends Handler {
		private WeakReference<MarketFragment> reference;

		ChangeHandler(MarketFragment fragment) {
			reference = new WeakReference<MarketFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MarketFragment fragment = reference.get();
			// A reply that arrives after the fragment is detached is dropped, as in the other
			// handlers: its activity and dialogs are gone.
			if (fragment == null || !fragment.isAdded()) {
				return;
			}
			((TabActivity) fragment.getActivity()).loadingComplete();
			fragment.btn_duihuan.setEnabled(true);
			fragment.loadingComplete();
			switch (msg.what) {
			case -3:
				ToastUtils.toastMsg(R.string.syz_data_error,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				fragment.exChangeSureDlg.dismiss();
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect,
						Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				fragment.exChangeSureDlg.dismiss();
				// The balance is lowered by mChangeCount as it is when the reply arrives. buy_type
				// 2 lowers bound coins, 1 lowers coins, and anything else lowers gold beans.
				if (fragment.buy_type == 2) {
					fragment.user.setBindCoin(fragment.user.getBindCoin()
							- fragment.mChangeCount);
				} else if(fragment.buy_type == 1){
					fragment.user.setCoin(fragment.user.getCoin()
							- fragment.mChangeCount);
				}else {
					fragment.user.setGoldBean(fragment.user.getGoldBean()-fragment.mChangeCount);
				}
				fragment.showSucceeddlg(1);
				// Called directly so the balance texts and spinner adapters are rebuilt from the
				// changed user.
				fragment.onResume();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles the two game list replies. Codes 1 and 2 append to mNewGames or mRectGames and
	 * refresh the matching grid adapter; the error codes show the same toasts as the other
	 * handlers.
	 */
	static class MarketGameHandler extends Handler {
		private WeakReference<MarketFragment> reference;

		MarketGameHandler(MarketFragment fragment) {
			reference = new WeakReference<MarketFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference == null) {
				return;
			}
			MarketFragment fragment = reference.get();
			if (fragment == null || !fragment.isAdded()) {
				return;
			}
			((TabActivity) fragment.getActivity()).loadingComplete();
			fragment.loadingComplete();
			switch (msg.what) {
			case -3:
				ToastUtils.toastMsg(R.string.syz_data_error,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect,
						Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				List<Game> newgames = (List<Game>) msg.obj;
				// addAll appends and never clears, so each new reply adds to the games already
				// shown.
				fragment.mNewGames.addAll(newgames);
				fragment.mNewGameAdapter.notifyDataSetChanged();
				fragment.isLoading = false;
				break;
			case 2:
				List<Game> rectgames = (List<Game>) msg.obj;
				fragment.mRectGames.addAll(rectgames);
				fragment.mRectGameAdapter.notifyDataSetChanged();
				fragment.isLoading = false;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles replies on mHandler. -99 shows a long centered toast only when obj is present. -3,
	 * -1 and the network codes show short toasts. It dismisses only TabActivity's loading dialog,
	 * not this fragment's.
	 */
	static class MarketHandler extends Handler {
		private WeakReference<MarketFragment> reference;

		MarketHandler(MarketFragment fragment) {
			reference = new WeakReference<MarketFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference == null) {
				return;
			}
			MarketFragment fragment = reference.get();
			if (fragment == null || !fragment.isAdded()) {
				return;
			}
			((TabActivity) fragment.getActivity()).loadingComplete();
			switch (msg.what) {
			case -99:
				if (msg.obj != null) {
					ToastUtils.toastMsgWithCenter((String) msg.obj, Toast.LENGTH_LONG).show();
				}
				break;
			case -3:
				ToastUtils.toastMsg(R.string.syz_data_error,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect,
						Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			// 获取到的金币数
			case 99:
				// obj must be a Float. It goes into the static coin_get and into the "kf_setting"
				// preferences under "kf_coin"; commit writes synchronously on this thread.
				if (msg.obj != null) {
					SharedPreferences sp = fragment.getActivity().getSharedPreferences("kf_setting", Context.MODE_PRIVATE);
					MarketFragment.coin_get = (Float) msg.obj;
					sp.edit().putFloat("kf_coin", (Float) msg.obj).commit();
				}
				// The success dialog is shown even when obj is null, and then it shows the
				// coin_get left by an earlier reply.
				fragment.showSucceeddlg(2);
				break;

			default:
				break;
			}
		}
	}

}
