/*
 * Shows the game-zone screen. The screen has three HTML-styled notice lines, a download button,
 * and two lists: one of Game entries and one of H5Game entries. onCreate builds the views and both
 * adapters, then sends one getTequGameList request with an AHandler. Each reply is a message whose
 * what code either raises a toast or hands a list to one of the adapters. The handler holds the
 * activity only weakly, so a reply that arrives after the activity is gone is dropped. Two public
 * methods that take a View open the account screen and the market tab.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.GameListAdapter;
import com.pelmetia.kuaifanshouyou.adapter.H5GameListAdapter;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.bean.H5Game;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.fragment.MarketFragment;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 特区游戏
 * 
 */
public class TequActivity extends BaseActivity {

	TextView syzteqetips1, syztequtips2, syztequtips3;
	Button btntequeaccount, btnbuydaijinquan;
	ListView lvtequ, lvtequH5;
	/**
	 * Both lists start empty and are passed to the adapters in initLVDATA. Later data from codes
	 * 999 and 996 arrives through each adapter's setData rather than through these fields.
	 */
	private ArrayList<Game> sy_games = new ArrayList<Game>();
	private ArrayList<H5Game> h5_games = new ArrayList<H5Game>();
	private GameListAdapter gameListAdapter;
	private H5GameListAdapter h5GameListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.tequyouxi);
		setContent(R.layout.activity_tequ);
		showFlbzBtn();
		initViews();
	}

	private ImageButton ib_download;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen while a user is set. The null third argument means no
		// handler hears the reply. The game list is then redrawn from its current data.
		if (mUser != null)
			HttpUtils.getInstance().getUserInfo(mUser.getUsername(),
					mUser.getToken(), null);
		if (gameListAdapter != null)
			gameListAdapter.notifyDataSetChanged();
	}

	private void initViews() {
		syzteqetips1 = ((TextView) findViewById(R.id.syz_teqe_tips1));
		syztequtips2 = ((TextView) findViewById(R.id.syz_tequ_tips2));
		syztequtips3 = ((TextView) findViewById(R.id.syz_tequ_tips3));
		btntequeaccount = ((Button) findViewById(R.id.btn_teque_account));
		btnbuydaijinquan = (Button) findViewById(R.id.btn_buy_daijinquan);
		lvtequ = (ListView) findViewById(R.id.lv_tequ);
		lvtequH5 = (ListView) findViewById(R.id.lv_tequ_h5);
		// fromHtml turns the font tags into coloured spans, so the rebate figures show in the
		// given colour inside plain text.
		syzteqetips1.setText(Html
				.fromHtml("游戏特区内的游戏均为<font color='#EE4B2B'>20%返利</font>。(<font color='#EE4B2B'>非100%返利</font>)"));
		syztequtips2.setText(Html.fromHtml("特区内的游戏，需建立专属游戏账号登陆。"));
		syztequtips3
				.setText(Html
						.fromHtml("特区内游戏充值所获得的返利将以金豆的形式发放至快返账户。（金豆可兑换平台币）"));
		ib_download = (ImageButton) findViewById(R.id.ib_download);
		ib_download.setOnClickListener(this);
		// The adapters must exist before the request is sent, because 999 and 996 replies call
		// their setData directly.
		initLVDATA();
		handler = new AHandler(this);
		HttpUtils.getInstance().getTequGameList(handler);
	}

	private void initLVDATA() {
		gameListAdapter = new GameListAdapter(this, sy_games, lvtequ);
		lvtequ.setAdapter(gameListAdapter);
		h5GameListAdapter = new H5GameListAdapter(this, h5_games, lvtequH5);
		lvtequH5.setAdapter(h5GameListAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_download:
			Intent intent = new Intent(this, GameDownloadActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 创建账号点击事件
	public void tequaccount(View v) {
		Intent intent = new Intent(this, TequAccountActivity.class);
		startActivity(intent);
	}

	// 购买代金券点击事件
	public void buy_daijingquan(View v) {
		Intent intent = new Intent(TequActivity.this, TabActivity.class);
		// The currentTabId extra asks for tab 1. The static goldenBeantabSelected flag on
		// MarketFragment is set before startActivity, so it is already in place when the new
		// screen starts.
		intent.putExtra("currentTabId", 1);
		MarketFragment.goldenBeantabSelected = true;
		startActivity(intent);
	}

	private AHandler handler;

	/**
	 * Receives the list request's replies on the thread that created it in initViews, which is the
	 * main thread. Holding only a WeakReference keeps a pending message from pinning the activity;
	 * once the activity is collected, messages are ignored.
	 */
	static class AHandler extends Handler {
		WeakReference<TequActivity> reference;

		AHandler(TequActivity activity) {
			reference = new WeakReference<TequActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				TequActivity activity = reference.get();
				if (activity != null) {
					// The loading indicator is closed for every reply, success or error, before
					// the code is looked at.
					activity.loadingComplete();
					switch (msg.what) {
					case Msg.netWork.NET_TIMEOUT:
						ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
						break;
					case Msg.netWork.NET_DISCONNECTED:
						ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
						break;
					case 997:
						ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
						break;
					case 998: {
						String message = (String) msg.obj;
						ToastUtils.toastMsg(message, Toast.LENGTH_SHORT).show();
						break;
					}
					case 999:
						// The unchecked casts rely on the sender putting an ArrayList<Game> in obj
						// for 999 and a List<H5Game> for 996; any other type throws
						// ClassCastException here.
						activity.gameListAdapter.setData((ArrayList<Game>) (msg.obj));
						break;
					case 996:
						activity.h5GameListAdapter.setData((List<H5Game>) (msg.obj));
						break;
					}
					super.handleMessage(msg);
				}
			}
		}
	}
}
