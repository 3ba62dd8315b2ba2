/*
 * Invite-friends screen: it shows how many users were invited and how many coins they earned, and
 * lets the user share an invite link. onResume asks HttpUtils for the invite list when logged in;
 * replies arrive at InviteHandler, which fills the two counters or shows an error toast. The
 * invite button opens a reused dialog whose WeChat and QQ buttons share mUser's URL with a from
 * marker. Sharing requires login and otherwise opens LoginActivity.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.Util;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

public class InvitFriendsActivity extends BaseActivity implements IUiListener {

	private TextView mUserCount, mCoinCount;

	private View mInviteBtn, mInviteRecordBtn;
	private Dialog mShareDlg;
	private View mShareToQQBtn, mShareToWXBtn;

	private String shareStr = "玩手游必备神器，100%返利/永久返利/自动返利，注册即送5元绑金！";

	/**
	 * A weak reference inside InviteHandler lets the activity be collected while requests are
	 * still pending.
	 */
	private Handler mHandler = new InviteHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_share_to_friends);
		setActionBarTitle(R.string.syz_invite_friends);

		mInviteBtn = findViewById(R.id.inviteBtn);
		mInviteBtn.setOnClickListener(this);
		mInviteRecordBtn = findViewById(R.id.inviteRecordBtn);
		mInviteRecordBtn.setOnClickListener(this);

		mUserCount = (TextView) findViewById(R.id.userCountTV);
		mCoinCount = (TextView) findViewById(R.id.coinCountTV);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this,"邀请好友" );
		// The list is fetched on every resume, so the counters refresh after returning from
		// another screen.
		if (AppContext.getInstance().isLogined()) {
			HttpUtils.getInstance().getInviteList(mUser.getUsername(),
					mUser.getToken(), mHandler);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.shareToWXBtn:
			shareToWX();
			// The dialog closes after either button, even when the share was skipped for login.
			mShareDlg.dismiss();
			break;
		case R.id.shareToQQBtn:
			shareToQQ();
			mShareDlg.dismiss();
			break;
		case R.id.inviteRecordBtn:
			intent = new Intent(this, InviteRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.inviteBtn:
			if (mShareDlg == null) {
				mShareDlg = DialogUtils.showCustomDlg(this,
						R.layout.syz_dlg_invite_friends);
				mShareToQQBtn = mShareDlg.findViewById(R.id.shareToQQBtn);
				mShareToQQBtn.setOnClickListener(this);
				mShareToWXBtn = mShareDlg.findViewById(R.id.shareToWXBtn);
				mShareToWXBtn.setOnClickListener(this);
			} else {
				mShareDlg.show();
			}
			break;
		default:
			super.onClick(v);
			break;
		}

	}

	private void shareToWX() {
		if (!AppContext.getInstance().isLogined()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		// The "?from=wx" marker tags the shared link by channel, and shareToQQ uses "?from=qq".
		webpage.webpageUrl = mUser.getUrl() + "?from=wx";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "快返手游—中国最专业的手游返利平台！";
		msg.description = shareStr;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request a distinct transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneSession sends to a chat rather than to the moments feed.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		AppContext.isShare = false;
		AppContext.api.sendReq(req);

	}

	private void shareToQQ() {
		if (!AppContext.getInstance().isLogined()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Bundle params = new Bundle();
		params.putString("title", "快返手游");
		params.putString("targetUrl", mUser.getUrl()
				+ "?from=qq");
		params.putString("summary", shareStr);
		params.putString("imageUrl",
				"http://img.share-cdn.example/2015/06/19/5583bb814322d.png");
		params.putString("appName", "快返手游Android客户端");
		params.putInt("req_type", 1);
		params.putInt("cflag", 0);
		 // The QQ call then runs on a background thread.
		 doShareToQQ(params);
	}

	private void doShareToQQ(final Bundle params) {
		final Activity act = this;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The thread gets its own Looper, so the SDK can create handlers on it.
				Looper.prepare();
				AppContext.mTencent.shareToQQ(act, params,InvitFriendsActivity.this);
				// The quit is queued behind anything the share call already posted, so loop runs
				// those messages and then returns, and the thread ends.
				new Handler().post(Looper.myLooper()::quit);
				Looper.loop();
			}
		}).start();
	}

	static class InviteHandler extends Handler {

		WeakReference<InvitFriendsActivity> mReference;

		public InviteHandler(InvitFriendsActivity act) {
			mReference = new WeakReference<InvitFriendsActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mReference == null) {
				return;
			}
			InvitFriendsActivity act = mReference.get();
			if (act == null) {
				return;
			}
			// loadingComplete runs for every reply before its code is examined.
			act.loadingComplete();
			switch (msg.what) {
			case -3:
				ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect,
						Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT)
						.show();
				break;
			case -1: // server error message
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2: // invited user count
				int num = (Integer) msg.obj;
				act.mUserCount.setText("" + num);
				break;
			case 3: // earned coins
				double coins = (Double) msg.obj;
				// Example: 12.5 coins are shown as "12.50".
				act.mCoinCount.setText(String.format("%.2f",
						coins));
				break;
			}
		}
	}

	/**
	 * The QQ share results reach these three callbacks and are ignored.
	 */
	@Override
	public void onCancel() {

	}

	@Override
	public void onComplete(Object response) {

	}

	@Override
	public void onError(UiError error) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name matches the one in onResume so begin and end pair up.
		StatService.trackEndPage(this, "邀请好友");
	}
}
