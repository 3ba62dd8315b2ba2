/*
 * Home screen: it shows an intro screen and a promotional dialog, links each menu button to
 * another screen, runs an auto-scrolling ad pager and asks the server for version info. The
 * version reply comes back through MainHandler, which holds the activity weakly and calls upDate.
 * onResume reads the unread-message count and, one second later, shows a popup bar at the bottom.
 * onPause hides that bar. The isDestroy flag stops delayed work from showing windows after the
 * screen is gone. Leaving the screen takes either two back presses within 2000 ms or dragging the
 * window right by more than a quarter of its width; both stop all downloads first.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.ShareActivity;
import com.pelmetia.kuaifanshouyou.StrategeActivity;
import com.pelmetia.kuaifanshouyou.adapter.AdAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.Version;
import com.pelmetia.kuaifanshouyou.broadcast.AppChangeReciver;
import com.pelmetia.kuaifanshouyou.dao.MsgDao;
import com.pelmetia.kuaifanshouyou.download.DownloadManager;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.Util;
import com.tencent.stat.StatService;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;

public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "MainActivity";

	/**
	 * Set in onResume and read again when the delayed popup task runs, so the popup shows the
	 * value stored at that moment.
	 */
	private int unReadMsgsCounts;

	private Intent	intent;

	private View	strategeBtn,
			tv_gameCenter, tv_gameMarket, tv_getGift, tv_game_account,
			tv_me, tv_invite_friends, tv_serverList, tv_help;

	private Animation	animation_down, animation_up;

	private AppChangeReciver appChangeReciver;
	private IntentFilter filter;

	private Version mVersion;
	private boolean isFirstUpdata;

	/**
	 * Static reference to the ad pager's adapter, created in onCreate and set back to null in
	 * onDestroy.
	 */
	public static AdAdapter mPagerAdapter;

	private Dialog mainDlg;
	private LinearLayout linearLayout;
	private PopupWindow popupWindow;

	private View contentView;
	private LinearLayout ll_popup_msg;
	private TextView msg_num;

	private AutoScrollViewPager	pager;

	private SharedPreferences preferences;
	/**
	 * firstTime marks the press that opened the current two-press window and secondTime the latest
	 * press; hasPressedBack is never reset once the first press is seen.
	 */
	private long firstTime = 0, secondTime = 0;
	private boolean	hasPressedBack	= false;

	/**
	 * Holds this screen only through a WeakReference, so a pending reply does not keep a finished
	 * activity in memory.
	 */
	private Handler mHandler = new MainHandler(this);

	/**
	 * x keeps the last touch X on the decor view; onTouch subtracts the new X from it to get each
	 * move step.
	 */
	float	x, y = 0.0f;

	/**
	 * Set in onDestroy and checked by the delayed popup task and the version reply, so no window
	 * is shown after the activity is gone.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroy = false;
		appChangeReciver = new AppChangeReciver();
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		// Unregistered in onDestroy. The "package" scheme is required because package broadcasts
		// carry a package: data URI, and without it the filter would match none of them.
		registerReceiver(appChangeReciver, filter);
		setContentView(R.layout.main);

		preferences = getSharedPreferences("kf_setting", Activity.MODE_PRIVATE);
		// The default is true, so the intro screen opens whenever the key has never been written.
		boolean hasLearn = preferences.getBoolean("hasLearned", true);

		if (hasLearn) {
			Intent intent = new Intent(this, UseInstoduceActivity.class);
			startActivity(intent);
		}
		showSharedlg();

		getWindow().getDecorView().setOnTouchListener(this);
		animation_down = AnimationUtils.loadAnimation(this, R.anim.button_press);
		animation_up = AnimationUtils.loadAnimation(this, R.anim.button_up);

		tv_gameCenter = findViewById(R.id.gameCenter);
		tv_gameCenter.setOnClickListener(this);
		tv_gameCenter.setOnTouchListener(new OnBtnTouchListener());

		tv_getGift = findViewById(R.id.getGift);
		tv_getGift.setOnTouchListener(new OnBtnTouchListener());
		tv_getGift.setOnClickListener(this);

		tv_game_account = findViewById(R.id.gameAccount);
		tv_game_account.setOnClickListener(this);
		tv_game_account.setOnTouchListener(new OnBtnTouchListener());

		tv_invite_friends = findViewById(R.id.inviteFriends);
		tv_invite_friends.setOnClickListener(this);
		tv_invite_friends.setOnTouchListener(new OnBtnTouchListener());

		tv_gameMarket = findViewById(R.id.gameMarket);
		tv_gameMarket.setOnClickListener(this);
		tv_gameMarket.setOnTouchListener(new OnBtnTouchListener());

		tv_serverList = findViewById(R.id.serverList);
		tv_serverList.setOnClickListener(this);
		tv_serverList.setOnTouchListener(new OnBtnTouchListener());

		tv_help = findViewById(R.id.help);
		tv_help.setOnClickListener(this);
		tv_help.setOnTouchListener(new OnBtnTouchListener());

		tv_me = findViewById(R.id.me);
		tv_me.setOnClickListener(this);
		tv_me.setOnTouchListener(new OnBtnTouchListener());

		strategeBtn = findViewById(R.id.strategeBtn);
		strategeBtn.setOnClickListener(this);
		strategeBtn.setOnTouchListener(new OnBtnTouchListener());

		pager = (AutoScrollViewPager) findViewById(R.id.pager);
		mPagerAdapter = new AdAdapter(this, AppContext.ads);

		pager.setAdapter(mPagerAdapter);
		// A limit equal to the ad count keeps every ad page built rather than recreating the ones
		// that scroll off-screen.
		pager.setOffscreenPageLimit(AppContext.ads.size());
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);

		// Moves to the next ad every 3000 ms; a duration factor of 2 doubles the length of each
		// slide animation.
		pager.setInterval(3000);
		pager.setAutoScrollDurationFactor(2);
		pager.startAutoScroll();

		// The reply arrives in MainHandler as message 1, carrying a Version.
		HttpUtils.getInstance().getVersion(mHandler);

		HttpUtils.getInstance().getConnectInfo();
	}

	private void showSharedlg() {

		// Launch counter. The dialog shows while the stored value is 0 to 29, and the value is
		// raised before showing, so it appears on the first 30 creations only.
		int maindlg = preferences.getInt("maindlg", 0);

		Log.e(TAG, "mainDlg:" + maindlg);

		if (maindlg < 30) {


			preferences.edit().putInt("maindlg", maindlg + 1).commit();
			showMainDlg();
		}
	}

	private void showMainDlg() {
		// Built and shown once per activity instance; later calls do nothing because mainDlg stays
		// non-null.
		if (mainDlg == null) {
			mainDlg = DialogUtils.showCustomDlg(this, R.layout.dlg_main);

			WindowManager.LayoutParams params = mainDlg.getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			mainDlg.getWindow().setAttributes(params);

			mainDlg.findViewById(R.id.btn_close).setOnClickListener(this);
			mainDlg.findViewById(R.id.btn_goto_share).setOnClickListener(this);

			mainDlg.setCanceledOnTouchOutside(true);

			mainDlg.show();
		}
	}

	private void showMessagePopou(int num) {

		// The first call inflates a popup 48 dp tall at the bottom of R.id.main and keeps
		// linearLayout. Later calls reuse both and only refresh the count.
		if (popupWindow == null) {
			contentView = View.inflate(MainActivity.this, R.layout.popou_msg_main, null);
			ll_popup_msg = (LinearLayout) contentView.findViewById(R.id.ll_popup_msg);
			ll_popup_msg.setOnClickListener(this);
			msg_num = (TextView) contentView.findViewById(R.id.popup_msg_nums);
			msg_num.setText(num + "");
			popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, Util.dip2px(this, 48));
			linearLayout = (LinearLayout) findViewById(R.id.main);

			popupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
		} else {
			msg_num.setText(num + "");
			popupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			// Only showMainDlg wires these two buttons, so mainDlg is always set when they are
			// clicked.
			case R.id.btn_close:
				//关闭弹窗
				mainDlg.dismiss();
				break;
			case R.id.btn_goto_share:
				//跳转至特权页面
				mainDlg.dismiss();
				Intent shareIntent = new Intent(this, TequActivity.class);
				startActivity(shareIntent);
				break;
			case R.id.strategeBtn:

				intent = new Intent(this, StrategeActivity.class);
				startActivity(intent);

				break;

			case R.id.gameCenter:

				intent = new Intent(this, GameCenterActivity.class);
				startActivity(intent);

				break;

			case R.id.gameAccount:

				intent = new Intent(this, GameAccountActivity.class);
				startActivity(intent);

				break;

			case R.id.gameMarket:

				// currentTabId picks the tab that TabActivity opens: 1 here, 2 for gifts.
				intent = new Intent(this, TabActivity.class);
				intent.putExtra("currentTabId", 1);
				startActivity(intent);

				break;

			case R.id.getGift:

				intent = new Intent(this, TabActivity.class);
				intent.putExtra("currentTabId", 2);
				startActivity(intent);

				break;

			case R.id.inviteFriends:

				intent = new Intent(this, ShareActivity.class);
				intent.putExtra("currentTabId", 3);
				startActivity(intent);

				break;

			case R.id.serverList:

				intent = new Intent(this, ServerActivity.class);
				startActivity(intent);

				break;

			case R.id.help:

				intent = new Intent(this, TequActivity.class);
				startActivity(intent);

				break;

			case R.id.me:

				intent = new Intent(this, MeActivity.class);
				intent.putExtra("currentTabId", 4);
				startActivity(intent);

				break;
			// The bar is hidden before the message screen opens, so it is not left showing.
			case R.id.ll_popup_msg:
				//点击弹出框，跳转到消息界面
				popupWindow.dismiss();
				intent = new Intent(this, MsgActivity.class);
				startActivity(intent);
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: press at t=0 shows the toast; a press at 1500 exits; a press at 2500
			// instead restarts the window at 2500, and a press at 3000 then exits. Returning early
			// skips super.
			if (!hasPressedBack) {
				firstTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				hasPressedBack = true;
				return false;
			} else {
				secondTime = System.currentTimeMillis();

				if (secondTime - firstTime < 2000) {
					DownloadManager.getInstance().stopAllTask();
					this.finish();
				} else {
					firstTime = System.currentTimeMillis();
					Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		// Reached after an exit, or for keys other than back.
		return super.onKeyDown(keyCode, event);
	}

	private void upDate() {

		// The update dialog shows only when the reported version code is above our own. mVersion must
		// be set first; the handler does this just before calling.
		if (mVersion.getVersionCode() > AppContext.VERSION_CODE)
			DialogUtils.versionUpdata(this, mVersion);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				x = event.getX();

				break;

			case MotionEvent.ACTION_MOVE:

				// Positive when the finger moves left. The scroll is applied only while scrollX
				// stays at 0 or below, so the content can be dragged right but never left of its
				// start.
				int dx = (int) (x - event.getX());
				if (v.getScrollX() + dx <= 0) {

					v.scrollBy(dx, 0);

				}
				x = event.getX();
				break;

			case MotionEvent.ACTION_UP:

				// Finishes when scrollX is below minus a quarter of the width. Width 1080: scrollX
				// -300 gives 1080 - 1200 < 0, so the screen exits; -270 gives 0, so it snaps back
				// to 0.
				if (v.getWidth() + v.getScrollX() * 4 < 0) {
					DownloadManager.getInstance().stopAllTask();
					this.finish();
				} else {
					v.scrollTo(0, 0);
				}
				break;

		}
		return false;
	}

	/**
	 * 按钮触摸事件的监听器
	 */
	class OnBtnTouchListener implements View.OnTouchListener {

		/**
		 * Returns false so the view's click listener still receives the tap after the press
		 * animation.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					v.startAnimation(animation_down);
					break;

				case MotionEvent.ACTION_UP:
					v.startAnimation(animation_up);
					v.setAnimation(null);
					break;

			}
			return false;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		//获取未读消息数
		unReadMsgsCounts = MsgDao.getUnReadMsgsCounts();
		System.out.println("qwe***" + unReadMsgsCounts);

		// The popup also appears when the hasNewMsg flag is set and the count is 0.
		if (AppContext.hasNewMsg || unReadMsgsCounts > 0) {
			// Posted 1000 ms later; isDestroy is checked at run time because the activity may be
			// destroyed during the delay.
			mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MainActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!isDestroy) {
										showMessagePopou(unReadMsgsCounts);
									}

								}
							});

						}
					}
					, 1000);
		}
		StatService.trackBeginPage(this, "主页");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hidden whenever the screen leaves the foreground; onResume can show it again.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		StatService.trackEndPage(this, "主页");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(appChangeReciver);
		// isDestroy is set here so the pending popup task and the version reply do nothing.
		mPagerAdapter = null;
		isDestroy = true;
	}

	//避免内存泄露
	static class MainHandler extends Handler {

		WeakReference<MainActivity> reference;

		public MainHandler(MainActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference == null) {
				return;
			}
			MainActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				// msg.obj is expected to be a Version; mVersion is stored before upDate reads it.
				case 1:
					activity.mVersion = (Version) msg.obj;
					// A screen already destroyed has no window left to show the dialog in.
					if (!activity.isDestroy)
						activity.upDate();
					break;

				default:
					break;
			}
		}

	}

}
