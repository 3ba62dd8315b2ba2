/*
 * Lets the signed-in user cash out bound coins to an Alipay account. onResume asks HttpUtils for
 * the saved payout account, and CashHandler switches between the add-account row and the masked
 * name and account when the reply arrives. Choosing one of six amount buttons disables only that
 * button and shows the amount with its cash value. The request button sends that amount with an
 * order id and stays disabled until a reply re-enables it. The screen finishes whenever it pauses,
 * except while the account-entry screen it opened is in front.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.AlipayBean;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

import java.lang.ref.WeakReference;

public class BindCoinCashActivity extends BaseActivity {
	private TextView tv_coin;
	private TextView tv_rmb;

	private TextView tv_alipay_name;
	private TextView tv_alipay_account;
	private TextView tv_alipay_getinfo;

	private TextView tv_bdcoin_balance;

	private Button btn_alipay_100;
	private Button btn_alipay_300;
	private Button btn_alipay_500;
	private Button btn_alipay_1000;
	private Button btn_alipay_3000;
	private Button btn_alipay_5000;

	private Button btn_request_cash;

	private Dialog txxz_dlg;
	private Dialog txcg_dlg;

	private CashHandler handler;
	private LinearLayout llbtn_alipay_add;
	private LinearLayout ll_alipay_added;
	private TextView tv;

	/**
	 * True only from opening ShouKuanInfoActivity until onRestart, so a later pause closes the
	 * screen again.
	 */
	private boolean openingShouKuanInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_bindcoincash);
		setActionBarTitle(R.string.bind_cash);
		handler = new CashHandler(this);
		bindView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		openingShouKuanInfo = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving by any other route ends the activity, so the next visit re-runs bindView and
		// reads the balance again.
		if (!openingShouKuanInfo) {
			finish();
		}
	}

	private void bindView() {
		tv_coin = (TextView) findViewById(R.id.tv_bindcoin);
		tv_rmb = (TextView) findViewById(R.id.tv_cash_rmb);
		tv_alipay_name = (TextView) findViewById(R.id.tv_alipay_name);
		tv_alipay_account = (TextView) findViewById(R.id.tv_alipay_account);
		tv_alipay_getinfo = (TextView) findViewById(R.id.tv_alipay_getinfo);
		llbtn_alipay_add = (LinearLayout) findViewById(R.id.llbtn_alipay_add);
		ll_alipay_added = (LinearLayout) findViewById(R.id.ll_alipay_added);
		tv_bdcoin_balance = (TextView) findViewById(R.id.tv_bdcoin_balance);
		// The current user must be non-null here; the balance is read once and later changes only
		// through the cash-success reply.
		tv_bdcoin_balance.setText(AppContext.getInstance().getCurrentUser()
				.getBindCoin()
				+ "绑金");
		btn_request_cash = (Button) findViewById(R.id.btn_request_cash);
		btn_alipay_100 = (Button) findViewById(R.id.btn_alipay_100);
		btn_alipay_300 = (Button) findViewById(R.id.btn_alipay_300);
		btn_alipay_500 = (Button) findViewById(R.id.btn_alipay_500);
		btn_alipay_1000 = (Button) findViewById(R.id.btn_alipay_1000);
		btn_alipay_3000 = (Button) findViewById(R.id.btn_alipay_3000);
		btn_alipay_5000 = (Button) findViewById(R.id.btn_alipay_5000);
		llbtn_alipay_add.setOnClickListener(this);
		tv_alipay_getinfo.setOnClickListener(this);
		btn_request_cash.setOnClickListener(this);
		btn_alipay_100.setOnClickListener(this);
		btn_alipay_300.setOnClickListener(this);
		btn_alipay_500.setOnClickListener(this);
		btn_alipay_1000.setOnClickListener(this);
		btn_alipay_3000.setOnClickListener(this);
		btn_alipay_5000.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from account entry, so a newly added account
		// shows without reopening.
		HttpUtils.getInstance().requestAlipayInfo(handler);
	}

	/**
	 * The dialog is built once; its close button goes to this onClick, whose dlgCloseBtn case
	 * dismisses whichever dialog is showing.
	 */
	private void showTXXZDlg() {
		if (txxz_dlg == null) {
			txxz_dlg = DialogUtils.showCustomDlg(this, R.layout.syz_dlg_txxz);
			View btn_close = txxz_dlg.findViewById(R.id.dlgCloseBtn);
			btn_close.setOnClickListener(this);
		}
		txxz_dlg.show();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the back and tab buttons shared by every screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_alipay_getinfo:
			showTXXZDlg();
			break;
		case R.id.llbtn_alipay_add:
			// Set before starting the activity so the onPause that follows does not finish this
			// screen.
			openingShouKuanInfo = true;
			Intent intent = new Intent(this, ShouKuanInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_alipay_100:
			// Re-enabling all six and then disabling the chosen one marks the current choice.
			setEnable();
			btn_alipay_100.setEnabled(false);
			upDateText(100);
			break;
		case R.id.btn_alipay_300:
			setEnable();
			btn_alipay_300.setEnabled(false);
			upDateText(300);
			break;
		case R.id.btn_alipay_500:
			setEnable();
			btn_alipay_500.setEnabled(false);
			upDateText(500);
			break;
		case R.id.btn_alipay_1000:
			setEnable();
			btn_alipay_1000.setEnabled(false);
			upDateText(1000);
			break;
		case R.id.btn_alipay_3000:
			setEnable();
			btn_alipay_3000.setEnabled(false);
			upDateText(3000);
			break;
		case R.id.btn_alipay_5000:
			setEnable();
			btn_alipay_5000.setEnabled(false);
			upDateText(5000);
			break;
		case R.id.btn_request_cash:
			// Disabled to block repeat requests; the reply branches 999, 997, 996 and the network
			// errors enable it again. The amount sent is tv_coin's text, meaning the last amount
			// set by upDateText, or the layout's initial text if none was chosen.
			btn_request_cash.setEnabled(false);
			String s = AppContext.getInstance().getorderId();
			HttpUtils.getInstance().requestCash(s,
					tv_coin.getText().toString().trim(), handler);
			String str = s + " " + tv_coin.getText().toString().trim();
			Log.e("HttpUtils", "str" + str);
			break;
		case R.id.dlgCloseBtn:
			if (txxz_dlg != null && txxz_dlg.isShowing())
				txxz_dlg.dismiss();
			if (txcg_dlg != null && txcg_dlg.isShowing())
				txcg_dlg.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * The cash value is 40% of the coins with integer division: 100 gives 40元, 300 gives 120元 and
	 * 5000 gives 2000元.
	 */
	private void upDateText(int amount) {
		tv_coin.setText("" + amount);
		tv_rmb.setText((amount * 4) / 10 + "元");
	}

	private void showTXSucceed() {
		if (txcg_dlg == null) {
			txcg_dlg = DialogUtils.showCustomDlg(this, R.layout.syz_dlg_txcg);
			tv = (TextView) txcg_dlg.findViewById(R.id.tv_succeed_rmb);
			View btn_close = txcg_dlg.findViewById(R.id.dlgCloseBtn);
			btn_close.setOnClickListener(this);
		}
		// Copies the cash value currently shown, which is the amount chosen when the request was
		// sent unless another button was pressed since.
		tv.setText(tv_rmb.getText());
		txcg_dlg.show();
	}

	private void setEnable() {
		btn_alipay_100.setEnabled(true);
		btn_alipay_300.setEnabled(true);
		btn_alipay_500.setEnabled(true);
		btn_alipay_1000.setEnabled(true);
		btn_alipay_3000.setEnabled(true);
		btn_alipay_5000.setEnabled(true);
	}

	/**
	 * Static, holding the activity only through a weak reference, so queued replies do not keep a
	 * finished screen alive; messages arriving after it is collected are dropped.
	 */
	static class CashHandler extends Handler {

		WeakReference<BindCoinCashActivity> reference = null;

		public CashHandler(BindCoinCashActivity activity) {
			reference = new WeakReference<BindCoinCashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (reference == null) {
				return;
			}
			BindCoinCashActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			// 993 and 995 set which account view is visible, 996 updates the balance and shows the
			// success dialog, and 997 and 994 toast the text in msg.obj; only 994 leaves the
			// request button as it is.
			switch (msg.what) {
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout,
						Toast.LENGTH_SHORT).show();
				activity.btn_request_cash.setEnabled(true);
				break;
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect,
						Toast.LENGTH_SHORT).show();
				activity.btn_request_cash.setEnabled(true);
				break;
			case 999:
				ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT)
						.show();
				activity.btn_request_cash.setEnabled(true);
				break;
			case 997:
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				activity.btn_request_cash.setEnabled(true);
				break;
			case 993:// 获取成功
				// Name and account pass through StrUtils formatting before being shown.
				AlipayBean beam = (AlipayBean) msg.obj;
				activity.tv_alipay_name.setText(StrUtils.getRealnameStr(beam
						.getName()));
				activity.tv_alipay_account.setText(StrUtils.getAlipayStr(beam
						.getAccount()));
				activity.llbtn_alipay_add.setVisibility(View.GONE);
				activity.ll_alipay_added.setVisibility(View.VISIBLE);
				break;
			case 994:
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 995:// 未添加支付宝
				activity.llbtn_alipay_add.setVisibility(View.VISIBLE);
				activity.ll_alipay_added.setVisibility(View.GONE);
				break;

			case 996:// 提现成功

				// msg.obj holds the new balance as text.
				activity.tv_bdcoin_balance.setText((String) msg.obj + "绑金");
				activity.btn_request_cash.setEnabled(true);
				activity.showTXSucceed();
				break;

			default:
				break;
			}
		}
	}
}
