/*
 * Drives the account ("me") screen: it inflates a one-page ViewPager and wires every clickable
 * row, and one onClick dispatches on view id for the root layout, the pager page and both dialogs.
 * onResume redraws the logged-in or logged-out state from AppContext, with the avatar file, the
 * coin figures and the unread-message dot. Network calls made through HttpUtils report back to
 * MeHandler, which updates the coin labels, re-enables the redeem button and opens the success
 * dialog. The avatar picker returns through onActivityResult, which shows the cropped file and
 * uploads it. The "kf_coin" preference is read in onResume and removed in onDestroy.
 */
package com.pelmetia.kuaifanshouyou.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.StrategeActivity;
import com.pelmetia.kuaifanshouyou.activity.BindCoinCashActivity;
import com.pelmetia.kuaifanshouyou.activity.CSCenterActivity;
import com.pelmetia.kuaifanshouyou.activity.GetGiftActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.ModifyPasswordActivity;
import com.pelmetia.kuaifanshouyou.activity.MoneyCoinDetailActvity;
import com.pelmetia.kuaifanshouyou.activity.MsgActivity;
import com.pelmetia.kuaifanshouyou.activity.QQGroupActivity;
import com.pelmetia.kuaifanshouyou.activity.RegisterActivity;
import com.pelmetia.kuaifanshouyou.activity.SafeActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.adapter.GameCenterPagerAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.ActiveResponse;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.dao.MsgDao;
import com.pelmetia.kuaifanshouyou.download.DownloadManager;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.pelmetia.kuaifanshouyou.view.GifView;

import cy.mobile.unit.CircleBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The fragment is both the click listener for every button and the pager's page-change listener,
 * so a new clickable view only needs setOnClickListener(this) and a matching case in onClick.
 */
public class MeFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private static final String TAG = "MeFragment";
	private Button mLoginBtn;
	private View mRegisterBtn, mLoginView, mLoginTip;
	private Button btn_new_user_change, btn_new_user_get;// 我的新礼包视图
	private LinearLayout ll_account_safe, ll_new_user_gift, ll_active_code;

	// 修改密码
	private View mModifyPwdBtn;

	// 消息中心
	private View mMsgBtn;
	private GifView mMsgRedDot;

	// 联系客服
	private View mCuSerBtn;

	private View mQQGroupBtn;
	private TextView mQQGroupTV;

	private View mLogoutBtn;// 注销按钮
	private View mSureLogoutBtn;
	private View mCancelLogoutBtn;// Dialog按钮

	private TextView mUserNameTV, mCoinTV, mBindCoinTV, tv_safe_danger;
	private View mCoinLayout;
	private ImageView mUserIcon;
	private String mUserIconUri;
	/**
	 * Both dialogs are kept in fields so that later onClick cases can dismiss them; logoutDlg is
	 * built once and reused.
	 */
	private Dialog logoutDlg, dialog_change_succed;// 注销按钮对应 Dialog

	private DisplayImageOptions options;
	private EditText et_new_user_change_code;

	/**
	 * Refreshed from AppContext in onResume and onActivityResult. onClick and onHiddenChanged read
	 * their own local copy instead.
	 */
	private CurrentUser user;

	private GameCenterPagerAdapter gameCenterPagerAdapter;
	/**
	 * Links the picker launch in onClick to the check in onActivityResult; any other request code
	 * is ignored there.
	 */
	private static final int IMAGE_CHOOSE_REQUEST_CODE = 1;

	/**
	 * Index i must equal the pager position shown by that indicator, because onPageSelected
	 * highlights the entry whose index equals the selected position.
	 */
	private View[] mPageIndicators;
	private ViewPager mMeVP;
	private View mMyAcountTV, mMyCoinDetailTV, mMyIntegralDetailTV, mMyAddCoin;// 我的账户tv
	private View mMePage1,mMePage2,mMePage3,mMePage4;
	private View[] views;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same drawable covers loading, empty URI and failure. With memory and disk caching
		// off, each display reads the source again, so a new crop written to the same file path
		// shows up rather than a cached copy.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.syz_ic_me_logined).showImageForEmptyUri(R.drawable.syz_ic_me_logined)
				.showImageOnFail(R.drawable.syz_ic_me_logined).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).displayer(new CircleBitmapDisplayer()).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.syz_me_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mLoginBtn = (Button) view.findViewById(R.id.loginBtn);
		mLoginBtn.setOnClickListener(this);

		mLoginView = view.findViewById(R.id.loginView);
		mRegisterBtn = view.findViewById(R.id.registerBtn);
		mRegisterBtn.setOnClickListener(this);
		mLoginTip = view.findViewById(R.id.loginTip);
		mUserNameTV = (TextView) view.findViewById(R.id.userNameTV);
		mCoinTV = (TextView) view.findViewById(R.id.coinTV);
		mBindCoinTV = (TextView) view.findViewById(R.id.bindCoinTV);
		mCoinLayout = view.findViewById(R.id.coinLayout);
		mUserIcon = (ImageView) view.findViewById(R.id.userIconIV);

		mMeVP = (ViewPager) view.findViewById(R.id.meVP);
		mMeVP.setOffscreenPageLimit(4);
		mMeVP.setOnPageChangeListener(this);

		mMyAcountTV = view.findViewById(R.id.myAcountTV);
		mMyAcountTV.setOnClickListener(this);
		mMyCoinDetailTV = view.findViewById(R.id.myCoinDetailTV);
		mMyCoinDetailTV.setOnClickListener(this);
		mMyIntegralDetailTV = view.findViewById(R.id.myIntegralDetailTV);
		mMyIntegralDetailTV.setOnClickListener(this);
		mMyAddCoin = view.findViewById(R.id.myAddCoin);
		mMyAddCoin.setOnClickListener(this);

		mPageIndicators = new View[] { mMyAcountTV };

		// The page is inflated on its own and handed to the adapter, so every view inside it must
		// be looked up through mMePage1, not through the fragment's root view.
		mMePage1 = getActivity().getLayoutInflater().inflate(R.layout.syz_page_me_1, null);
		views = new View[] { mMePage1 };
		gameCenterPagerAdapter = new GameCenterPagerAdapter(views);
		mMeVP.setAdapter(gameCenterPagerAdapter);

		mMsgBtn = mMePage1.findViewById(R.id.msgBtn);
		mMsgBtn.setOnClickListener(this);
		mCuSerBtn = mMePage1.findViewById(R.id.connectBtn);
		mCuSerBtn.setOnClickListener(this);
		mModifyPwdBtn = mMePage1.findViewById(R.id.modifyPwdBtn);
		mModifyPwdBtn.setOnClickListener(this);

		// 我的新礼包布局
		ll_new_user_gift = (LinearLayout) mMePage1.findViewById(R.id.ll_new_user_gift);
		ll_account_safe = (LinearLayout) mMePage1.findViewById(R.id.ll_accountSafeBtn);
		ll_active_code = (LinearLayout) mMePage1.findViewById(R.id.ll_active_code);
		tv_safe_danger = (TextView) mMePage1.findViewById(R.id.tv_safe_danger);

		ll_new_user_gift.setOnClickListener(this);
		ll_account_safe.setOnClickListener(this);
		et_new_user_change_code = (EditText) mMePage1.findViewById(R.id.et_new_user_change_code);
		btn_new_user_change = (Button) mMePage1.findViewById(R.id.btn_new_user_change);
		btn_new_user_get = (Button) mMePage1.findViewById(R.id.btn_new_user_get);
		btn_new_user_change.setOnClickListener(this);
		btn_new_user_get.setOnClickListener(this);

		mLogoutBtn = mMePage1.findViewById(R.id.logoutBtn);
		mLogoutBtn.setOnClickListener(this);
		mMsgRedDot = (GifView) mMePage1.findViewById(R.id.msgRedDot);
		// The red dot is an animated GIF view; onResume only toggles its visibility.
		mMsgRedDot.setMovieResource(R.raw.gif006);
		mQQGroupBtn = mMePage1.findViewById(R.id.qqGroupBtn);
		mQQGroupBtn.setOnClickListener(this);
	}

	@TargetApi(19)
	@Override
	public void onClick(View v) {
		// Cases are matched by view id, so the same listener serves views in the root layout, in
		// mMePage1 and in the two dialogs.
		switch (v.getId()) {
		case R.id.loginBtn: {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			Debug.log(TAG, "onclick()-------->loginBtn");
			break;
		}
		case R.id.registerBtn: {
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
			Debug.log(TAG, "onclick()-------->registerBtn");
			break;
		}
		// Opens the gallery picker with crop extras asking for a square 128x128 PNG written to
		// mUserIconUri.
		case R.id.userIconIV: {
			Intent i = new Intent(Intent.ACTION_PICK);
			i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			i.setType("image/*");
			i.putExtra("crop", "true");
			i.putExtra("aspectX", 1);
			i.putExtra("aspectY", 1);
			i.putExtra("outputX", 128);
			i.putExtra("outputY", 128);
			i.putExtra("scale", true);
			// With return-data false the cropped image is not sent back in the result Intent.
			// onActivityResult loads it from the file path instead.
			i.putExtra("return-data", false);
			i.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
			// mUserIconUri is set in onResume when logged in (and again by a crop result), and this
			// icon's click listener is only attached in that same branch, so the URI is non-null here.
			i.putExtra("output", Uri.parse(mUserIconUri));
			i.putExtra("noFaceDetection", true);

			startActivityForResult(i, IMAGE_CHOOSE_REQUEST_CODE);
			break;
		}
		case R.id.myCoinDetailTV:
			if (AppContext.getInstance().isLogined()) {
				gotoMoneyCoinDetail();
			} else {
				gotoLogin();
			}
			break;
		case R.id.myIntegralDetailTV:
			if (AppContext.getInstance().isLogined()) {
				gotoBindCoinCash();
			} else {
				gotoLogin();
			}
			break;
		case R.id.myAddCoin:
			gotoCoinAdd();
			break;
		// Toggles only between GONE and VISIBLE; a view left INVISIBLE would not change.
		case R.id.ll_new_user_gift:// 点击我的新礼包按钮
			// 判断是否登录 登录则切换输入框 未登录则跳转到登录页面
			if (!AppContext.getInstance().isLogined()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);

			} else {
				// 隐藏或显示（切换）兑换码输入布局
				if (ll_active_code.getVisibility() == View.GONE) {
					ll_active_code.setVisibility(View.VISIBLE);

				} else if (ll_active_code.getVisibility() == View.VISIBLE) {
					ll_active_code.setVisibility(View.GONE);

				}
			}
			break;
		// 新用户兑换码兑换
		case R.id.btn_new_user_change:
			//新用户绑定礼包码	
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is closed before any branch, so it also goes away when the user is sent
			// to login or the code is empty.
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			
			if (!AppContext.getInstance().isLogined()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			} else {

				CurrentUser user = AppContext.getInstance().getCurrentUser();
				String change_code = et_new_user_change_code.getText().toString().trim();
				// The code is trimmed first, so a code of only spaces counts as empty and no
				// request is sent.
				if (TextUtils.isEmpty(change_code)) {

					ToastUtils.toastMsg("您还没有填写兑换码哦！", Toast.LENGTH_SHORT).show();
					break;
				}
				// Disabled until MeHandler gets 99, -99, NET_DISCONNECTED or NET_TIMEOUT, each of
				// which sets it clickable again; this stops repeat taps sending duplicate
				// requests.
				btn_new_user_change.setClickable(false);
				HttpUtils.getInstance().changeCode2BindCoin(mHandler, user.getUsername(), change_code, user.getToken());
				
			}
			break;

		// 新用户跳转到领取游戏礼包Activity
		case R.id.btn_new_user_get:

			Intent intent2 = new Intent(getActivity(), GetGiftActivity.class);
			startActivity(intent2);

			break;
		case R.id.msgBtn: {
			// Clearing the flag here means the red dot stays hidden on the next onResume only if
			// MsgDao also reports no unread messages.
			AppContext.hasNewMsg = false;
			Intent intent = new Intent(getActivity(), MsgActivity.class);
			intent.putExtra("currentTabId", 1);
			startActivity(intent);
			break;
		}
		case R.id.connectBtn: {
			Intent intent = new Intent(getActivity(), CSCenterActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.ll_accountSafeBtn: {
			if (!AppContext.getInstance().isLogined()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			} else {
				Intent intent = new Intent(getActivity(), SafeActivity.class);
				startActivity(intent);
			}

			break;
		}

		case R.id.modifyPwdBtn: {
			Intent intent = new Intent(getActivity(), ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.logoutBtn:
			// On the first tap the dialog is built through DialogUtils and its two buttons are
			// bound to this listener. On later taps the stored dialog is shown again, so the
			// buttons are not looked up twice.
			if (logoutDlg == null) {
				logoutDlg = DialogUtils.showCustomDlg(getActivity(), R.layout.syz_dlg_exit);
				mSureLogoutBtn = logoutDlg.findViewById(R.id.sureLogoutBtn);
				mSureLogoutBtn.setOnClickListener(this);
				mCancelLogoutBtn = logoutDlg.findViewById(R.id.cancelLogoutBtn);
				mCancelLogoutBtn.setOnClickListener(this);
			} else {
				logoutDlg.show();
			}

			break;

		// 绑定礼包码成功后，点击关闭dialog按钮
		case R.id.close_dlg_change_succeed:
			if (dialog_change_succed != null && dialog_change_succed.isShowing()) {
				dialog_change_succed.dismiss();
			}
			break;

		// 关闭dialog并跳转到 StrategeActivity
		case R.id.btn_new_user_change_succeed: {
			if (dialog_change_succed != null && dialog_change_succed.isShowing()) {
				dialog_change_succed.dismiss();
			}

			Intent intent = new Intent(getActivity(), StrategeActivity.class);
			startActivity(intent);
			break;
		}

		// Hides the redeem-code row, logs out in AppContext, stops every download task and sets
		// autoLoginNextTime to false, committed synchronously.
		case R.id.sureLogoutBtn:
			ll_active_code.setVisibility(View.GONE);
			AppContext.getInstance().logOut();
			DownloadManager.getInstance().stopAllTask();

			// 清空自动登录功能
			SharedPreferences preferences = getActivity().getSharedPreferences("kf_setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("autoLoginNextTime", false);
			editor.commit();

			// onResume is called directly so the screen switches to the logged-out layout at once,
			// without waiting for a lifecycle event.
			onResume();

		// The sure-logout case has no break, so after logging out it falls through here and the
		// same dismiss closes the dialog.
		case R.id.cancelLogoutBtn:
			logoutDlg.dismiss();
			break;
		case R.id.myAcountTV:
			mMeVP.setCurrentItem(0);
			break;

		case R.id.qqGroupBtn: {
			Intent intent = new Intent(getActivity(), QQGroupActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;

		}
	}

	/**
	 * Fragment-level startActivity, unlike the two helpers below, which start through the host
	 * activity.
	 */
	private void gotoLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	private void gotoBindCoinCash() {
		Intent intent = new Intent(getActivity(), BindCoinCashActivity.class);
		getActivity().startActivity(intent);
	}

	private void gotoMoneyCoinDetail() {
		Intent intent = new Intent(getActivity(), MoneyCoinDetailActvity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Runs on every return to the screen. It first resets the pager to page 0 and its indicator,
	 * then fills either the logged-in or the logged-out layout, and last sets the message dot.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMeVP.setCurrentItem(0);
		mPageIndicators[0].setBackgroundResource(R.drawable.syz_bg_trianger_indicator);

		if (AppContext.getInstance().isLogined()) {

			user = AppContext.getInstance().getCurrentUser();
			// The URI and the File are built from the same path, so the exists() check tests the
			// very file the URI will display.
			mUserIconUri = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/KuaiFanShouYou/pic/" + user.getUsername() + ".png";
			File iconFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KuaiFanShouYou/pic/" + user.getUsername() + ".png");
			// Avatar source order: local crop file first, then the server icon URL if not empty,
			// else the default drawable. For example, user "abc" with no abc.png but a non-empty
			// icon URL shows the URL.
			if (iconFile.exists()) {
				ImageLoader.getInstance().displayImage(mUserIconUri, mUserIcon, options);
			} else if (!TextUtils.isEmpty(user.getIcon())) {
				ImageLoader.getInstance().displayImage(user.getIcon(), mUserIcon, options);
			} else {
				mUserIcon.setImageResource(R.drawable.syz_ic_me_logined);
			}

			mLoginTip.setVisibility(View.GONE);
			mLoginView.setVisibility(View.GONE);
			mUserNameTV.setVisibility(View.VISIBLE);
			mCoinLayout.setVisibility(View.VISIBLE);
			mModifyPwdBtn.setVisibility(View.VISIBLE);
			ll_account_safe.setVisibility(View.VISIBLE);
			// The icon is clickable only while logged in, because the logged-out branch clears the
			// listener; the picker case in onClick relies on this.
			mUserIcon.setOnClickListener(this);

			// Any safe_type other than 2 shows the warning text; for example, 0 or 1 shows it and
			// 2 hides it.
			if (user.getSafe_type() != 2) {

				tv_safe_danger.setVisibility(View.VISIBLE);
			} else {
				tv_safe_danger.setVisibility(View.GONE);
			}

			SharedPreferences sp = getActivity().getSharedPreferences("kf_setting", Context.MODE_PRIVATE);
			// A stored kf_coin overrides the user's coin. If the key is missing, the default 0
			// falls back to user.getCoin(), so a stored 0 also shows the user's coin; 12.5 would
			// show 12.5.
			float sp_coin = sp.getFloat("kf_coin", 0);
			if (sp_coin == 0) {
				mCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_me, user.getCoin())));
			} else {
				mCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_me, Double.valueOf(sp_coin))));
			}

			mBindCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_bindCoin_me, user.getBindCoin())));
			mUserNameTV.setText(user.getUserNameStr());
			mLogoutBtn.setVisibility(View.VISIBLE);
		} else {
			ll_account_safe.setVisibility(View.GONE);
			mLoginTip.setVisibility(View.VISIBLE);
			mLoginView.setVisibility(View.VISIBLE);
			mUserNameTV.setVisibility(View.GONE);
			mCoinLayout.setVisibility(View.GONE);
			mUserIcon.setImageResource(R.drawable.syz_ic_me_unlogin);
			mUserIcon.setOnClickListener(null);
			mLogoutBtn.setVisibility(View.GONE);
			mModifyPwdBtn.setVisibility(View.GONE);

		}
		// The dot shows when either the in-memory flag is set or MsgDao counts at least one unread
		// message.
		if (AppContext.hasNewMsg || MsgDao.getUnReadMsgsCounts() > 0) {// 有新消息
			mMsgRedDot.setVisibility(View.VISIBLE);
		} else {
			mMsgRedDot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * The selected index gets the triangle background and every other indicator is reset to white.
	 * Selecting position 3 also opens the coin-add screen.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mPageIndicators.length; i++) {
			if (position == i) {
				mPageIndicators[i].setBackgroundResource(R.drawable.syz_bg_trianger_indicator);
			} else {
				mPageIndicators[i].setBackgroundColor(Color.WHITE);
			}
		}
		if (position == 3) {
			gotoCoinAdd();
		}
	}

	/**
	 * Opens TabActivity with currentTabId 1 and coinAdd 2 as extras; it is used by the add-coin
	 * button and by pager position 3.
	 */
	private void gotoCoinAdd() {
		Intent intent = new Intent(getActivity(), TabActivity.class);
		intent.putExtra("currentTabId", 1);
		intent.putExtra("coinAdd", 2);
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Acts only on a successful pick for this request code while still logged in. The path is
	 * rebuilt from the current user, so the URI matches the file the crop wrote.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMAGE_CHOOSE_REQUEST_CODE && resultCode == Activity.RESULT_OK && AppContext.getInstance().isLogined()) {
			// A fragment made again while the picker was open gets the result before onResume.
			user = AppContext.getInstance().getCurrentUser();
			mUserIconUri = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/KuaiFanShouYou/pic/" + user.getUsername() + ".png";
			System.out.println(mUserIconUri);
			ImageLoader.getInstance().displayImage(mUserIconUri, mUserIcon, options);
			// Passes null as the last argument, so no handler gets the upload result and the
			// screen does not react to it.
			HttpUtils.getInstance().updateIcon(user.getUsername(), user.getToken(), mUserIconUri, null);
		}
	}

	/**
	 * When the fragment is shown again and a user is logged in, it asks for fresh user info with
	 * mHandler as the callback; hiding it does nothing.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (AppContext.getInstance().isLogined()) {
				CurrentUser user = AppContext.getInstance().getCurrentUser();
				HttpUtils.getInstance().getUserInfo(user.getUsername(), user.getToken(), mHandler);

			}
		}
	}

	/**
	 * Appends key to a fixed URI and tries to start an activity for it. It returns true if the
	 * start succeeds, false if it throws.
	 */
	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		// startActivity throws when no installed app handles the URI, so this returns false
		// instead of crashing.
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}

	/**
	 * 绑定兑换码成功显示 dialog
	 */
	private void showChangeSuccedDialog(String amount) {

		// Builds a new dialog on each success and stores it in dialog_change_succed, which the
		// close and go buttons in onClick dismiss. amount is the response amount joined to its
		// unit.
		dialog_change_succed = DialogUtils.showCustomDlg(getActivity(), R.layout.syz_dlg_exchange_code_sure);
		Button btn_close_dialog = (Button) dialog_change_succed.findViewById(R.id.close_dlg_change_succeed);
		Button btn_goto_save_method = (Button) dialog_change_succed.findViewById(R.id.btn_new_user_change_succeed);
		TextView tv_get_gift = (TextView) dialog_change_succed.findViewById(R.id.tv_dialog_get_gift);
		TextView ammount_tv = (TextView) dialog_change_succed.findViewById(R.id.ammount_tv);
		ammount_tv.setText("恭喜您获得" + amount + "!");
		btn_close_dialog.setOnClickListener(this);
		btn_goto_save_method.setOnClickListener(this);
		String giftStr = "可在\"领取礼包\"板块兑换游戏礼包 ";
		SpannableString tip = new SpannableString(giftStr);

		// Only the characters from index 3 up to, but not including, index 8 of giftStr become a
		// red, underlined link. Index 3 is the first character after the opening quote.
		tip.setSpan(new ClickableSpan() {
			// 匿名内部类

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xfff25c5c);
				ds.setUnderlineText(true);// 是否设置下划线
			}

			@Override
			public void onClick(View widget) {

				// 点击后跳转到 TabActivity 的第 2 个标签页
				Intent intent = new Intent(getActivity(), TabActivity.class);
				// Tapping the link opens TabActivity on tab 2 and then dismisses this dialog.
				intent.putExtra("currentTabId", 2);
				startActivity(intent);
				dialog_change_succed.dismiss();

			}

		}, 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_get_gift.setText(tip);
		tv_get_gift.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Static, and holds the fragment through a WeakReference, so a queued message does not keep a
	 * destroyed fragment alive.
	 */
	static class MeHandler extends Handler {
		WeakReference<MeFragment> reference;

		public MeHandler(MeFragment fragment) {
			reference = new WeakReference<MeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				MeFragment fragment = reference.get();
				// Messages that arrive after the fragment is collected or detached are dropped, so
				// the view fields are never touched without a host.
				if (fragment == null || !fragment.isAdded()) {
					return;
				}
				switch (msg.what) {
				// Re-reads the current user from AppContext instead of msg.obj and redraws both
				// coin labels from it.
				case 4:// http返回

					CurrentUser user = AppContext.getInstance().getCurrentUser();

					fragment.mCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_me, user.getCoin())));
					fragment.mBindCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_bindCoin_me, user.getBindCoin())));
					break;
				// msg.obj must be an ActiveResponse. The coin labels are set from it as plain
				// text, not from the HTML resource format used in onResume.
				case 99:

					fragment.btn_new_user_change.setClickable(true);

					ActiveResponse response = (ActiveResponse) msg.obj;
					fragment.mBindCoinTV.setText("绑金:" + response.getBindcoin());
					fragment.mCoinTV.setText("金币:" + response.getCoin());
					String amount = response.getAmount() + response.getUnit();
					fragment.showChangeSuccedDialog(amount);
					break;
				// msg.obj must be a String error message, shown as a toast.
				case -99:

					fragment.btn_new_user_change.setClickable(true);

					String errorMsg = (String) msg.obj;
					ToastUtils.toastMsg(errorMsg, Toast.LENGTH_SHORT).show();

					break;
				// Both network failure cases re-enable the redeem button so the user can retry.
				case Msg.netWork.NET_DISCONNECTED:

					fragment.btn_new_user_change.setClickable(true);
					ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
					break;

				case Msg.netWork.NET_TIMEOUT:

					fragment.btn_new_user_change.setClickable(true);
					ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();

					break;

				}
			}
		}
	}

	/**
	 * Created during construction, before any click, so every HttpUtils call made from this
	 * fragment has a handler to report to.
	 */
	private Handler mHandler = new MeHandler(this);

	/**
	 * Removing kf_coin makes the next onResume fall back to the user's coin value instead of a
	 * stale stored figure.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		SharedPreferences sp = getActivity().getSharedPreferences("kf_setting", Context.MODE_PRIVATE);
		sp.edit().remove("kf_coin").commit();
	}
}
