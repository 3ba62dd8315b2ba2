/*
 * Drives the personal-center screen: onCreate inflates the layout, and initView looks up the
 * widgets and routes their clicks to the one onClick switch. Each time the screen is shown,
 * onResume rebuilds it from AppContext's login state: the avatar source, the balances, and which
 * logged-in or logged-out sections are visible. The logout confirmation calls onResume directly to
 * redraw. Redeeming an exchange code sends a request carrying mHandler, and MeHandler applies the
 * reply to the activity and opens the success dialog. A coin value stored under "kf_coin" in the
 * "kf_setting" preferences overrides the user's coin in onResume and is removed in onDestroy,
 * while static helpers sum and format the external cache folder size.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.AboutUsActivity;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.ShareActivity;
import com.pelmetia.kuaifanshouyou.StrategeActivity;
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
import com.pelmetia.kuaifanshouyou.utils.Util;
import com.pelmetia.kuaifanshouyou.view.GifView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class MeActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "MeActivity";
    /**
     * Request code that ties the crop-picker launch in onClick to the result check in
     * onActivityResult.
     */
    private final static int IMAGE_CHOOSE_REQUEST_CODE = 1;
    /**
     * Created when the field is initialised, so it exists before any click can hand it to
     * HttpUtils as the reply target for the exchange-code request.
     */
    private Handler mHandler = new MeHandler(this);
    private DisplayImageOptions options;
    private CircleImageView mUserIcon;
    private String mUserIconUri;
    private TextView mUserNameTV;
    private Button mLoginBtn;
    private View mRegisterBtn;
    /**
     * Snapshot of the logged-in user taken in onResume; onActivityResult reads its username and
     * token for the icon upload.
     */
    private CurrentUser user;
    private TextView mCoinTV, mBindCoinTV, tv_goldBean;
    private TextView mCurrentVersion;
    private TextView cacheSizeTv;
    // 登录内容容器布局
    private View mLoginView;
    // 未登录
    private View mNotLoginView;
    // 修改密码按钮
    private View mModifyPwdBtn;

    private Dialog dialog_change_succed;
    private Dialog logoutDlg;
    // 充值金币明细
    private View mMyCoinDetailTV;
    // 绑币明细
    private View mMyIntegralDetailTV;
    // 金币添加
    private View mMyAddCoin;
    // 新人礼包
    private LinearLayout ll_new_user_gift;
    private LinearLayout ll_active_code;
    private LinearLayout ll_account_safe;
    private Button btn_new_user_change;
    private Button btn_new_user_get;
    private EditText et_new_user_change_code;
    // 退出登录按钮
    private View mLogoutBtn;
    // 帮助与反馈按钮
    private View mFeedBackBtn, mMsgBtn;
    // 在线客服
    private View mCuSerBtn;
    // 清缓存按钮
    private View mCacheClearBtn;
    // 关于我们按钮
    private View mAboutUsBtn;
    // 检查新版本按钮
    private View mCheckVersionBtn;

    // 清理缓存弹出框
    private Dialog mCacheDlg;

    private TextView mCacheDlgTV;
    // 确定按钮
    private View mDlgSureBtn;
    // 确定注销按钮
    private View mSureLogoutBtn;
    private View mCancelLogoutBtn;
    /**
     * Animated red dot on the messages entry; its visibility is decided at the end of every
     * onResume.
     */
    private GifView mMsgRedDot;
    private TextView tv_safe_danger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_me);
        setActionBarTitle(R.string.syz_my_personer_center);
        // Hides the rl_layout_title view from the shared content layout on this screen.
        findViewById(R.id.rl_layout_title).setVisibility(View.GONE);
        initView();

    }

    private void initView() {
        tv_goldBean = (TextView) this.findViewById(R.id.coinBeanTV);
        mCoinTV = (TextView) this.findViewById(R.id.coinTV);
        mBindCoinTV = (TextView) this.findViewById(R.id.bindCoinTV);
        mUserNameTV = (TextView) this.findViewById(R.id.userNameTV);
        mUserIcon = (CircleImageView) this.findViewById(R.id.userIconIV);

        mLoginBtn = (Button) this.findViewById(R.id.loginBtn);
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn = this.findViewById(R.id.registerBtn);
        mRegisterBtn.setOnClickListener(this);

        mLoginView = this.findViewById(R.id.ll_logined);
        mNotLoginView = this.findViewById(R.id.ll_not_login);

        mMyCoinDetailTV = this.findViewById(R.id.myCoinDetailTV);
        mMyCoinDetailTV.setOnClickListener(this);
        mMyIntegralDetailTV = this.findViewById(R.id.myIntegralDetailTV);
        mMyIntegralDetailTV.setOnClickListener(this);
        mMyAddCoin = this.findViewById(R.id.myAddCoin);
        mMyAddCoin.setOnClickListener(this);
        Button btn_tequ = (Button) findViewById(R.id.btn_tequ);
        btn_tequ.setOnClickListener(this);
        mMsgBtn = this.findViewById(R.id.msgBtn);
        mMsgBtn.setOnClickListener(this);

        mCuSerBtn = this.findViewById(R.id.connectBtn);
        mCuSerBtn.setOnClickListener(this);

        mModifyPwdBtn = this.findViewById(R.id.modifyPwdBtn);
        mModifyPwdBtn.setOnClickListener(this);

        ll_new_user_gift = (LinearLayout) this.findViewById(R.id.ll_new_user_gift);
        ll_account_safe = (LinearLayout) this.findViewById(R.id.ll_accountSafeBtn);
        ll_active_code = (LinearLayout) this.findViewById(R.id.ll_active_code);
        tv_safe_danger = (TextView) this.findViewById(R.id.tv_safe_danger);
        ll_new_user_gift.setOnClickListener(this);
        ll_account_safe.setOnClickListener(this);

        View btn_share = this.findViewById(R.id.ll_btn_share_to_friend);
        btn_share.setOnClickListener(this);

        et_new_user_change_code = (EditText) findViewById(R.id.et_new_user_change_code);
        btn_new_user_change = (Button) findViewById(R.id.btn_new_user_change);
        btn_new_user_get = (Button) findViewById(R.id.btn_new_user_get);
        btn_new_user_change.setOnClickListener(this);
        btn_new_user_get.setOnClickListener(this);

        mFeedBackBtn = this.findViewById(R.id.feedBackBtn);
        mFeedBackBtn.setOnClickListener(this);

        mCacheClearBtn = this.findViewById(R.id.cacheClearBtn);
        mCacheClearBtn.setOnClickListener(this);
        mCurrentVersion = (TextView) this.findViewById(R.id.currentVersionTV);
        cacheSizeTv = (TextView) this.findViewById(R.id.tv_cache_size);
        // The cache size label is computed once at creation; any exception from the size helpers
        // falls back to the fixed "0.00MB" text.
        try {
            cacheSizeTv.setText(getCacheSize(this.getExternalCacheDir()));
        } catch (Exception e) {
            cacheSizeTv.setText("0.00MB");
            e.printStackTrace();
        }

        mAboutUsBtn = this.findViewById(R.id.aboutUsBtn);
        mAboutUsBtn.setOnClickListener(this);

        mCheckVersionBtn = this.findViewById(R.id.checkUpdateBtn);
        mCheckVersionBtn.setOnClickListener(this);

        mCurrentVersion.setText(StrUtils.getStringFormResource(R.string.syz_current_version,
                StrUtils.getStringFormResource(R.string.syz_version_name)));
        mLogoutBtn = findViewById(R.id.logoutBtn);
        mLogoutBtn.setOnClickListener(this);
        mMsgRedDot = (GifView) findViewById(R.id.msgRedDot);
        // Only the animation resource is loaded here; whether the dot shows depends on message
        // state checked in onResume.
        mMsgRedDot.setMovieResource(R.raw.gif006);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity receives the click first, then the switch below handles this screen's own
        // view ids.
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.loginBtn:
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                Debug.log(TAG, "onclick()-------->loginBtn");
                break;
            case R.id.registerBtn:
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                Debug.log(TAG, "onclick()-------->registerBtn");
                break;
            case R.id.userIconIV:// 点击头像更换头像
                /**
                 * intent.putExtra("crop", "true") :该属性为true的时候，就可以实现裁剪的框；
                 * intent.putExtra("return-data", false) :应该根据不同的情况来选择，这里先记住当它为true的时候，返回的是剪裁过的图片；相反的，意味着返回的图片是原图，从以前的全局变量Uri中取；
                 */
                intent = new Intent("android.intent.action.PICK");
                // The picker is asked for a 1:1 crop scaled to 128x128 PNG and written to
                // mUserIconUri; with return-data false the image comes back through that file
                // rather than in the result intent.
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 128);
                intent.putExtra("outputY", 128);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
                intent.putExtra("output", Uri.parse(mUserIconUri));
                intent.putExtra("noFaceDetection", true);
                startActivityForResult(intent, IMAGE_CHOOSE_REQUEST_CODE);
                break;
            case R.id.btn_tequ:
                // Logged-out users are sent to LoginActivity instead, and the break leaves the
                // switch before TequActivity is started.
                if (!AppContext.getInstance().isLogined()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    break;
                }
                startActivity(new Intent(this, TequActivity.class));
                break;
            case R.id.myCoinDetailTV:

                // 充值金币明细
                if (AppContext.getInstance().isLogined()) {
                    gotoMoneyCoinDetail();
                } else {
                    gotoLogin();
                }
                break;
            case R.id.myIntegralDetailTV:
                // 绑币明细
                if (AppContext.getInstance().isLogined()) {
                    gotoBindCoinCash();
                } else {
                    gotoLogin();
                }

                break;
            // Unlike the two detail entries above, adding coins has no login check; gotoCoinAdd
            // opens TabActivity directly.
            case R.id.myAddCoin:// 金币添加
                gotoCoinAdd();
                break;
            case R.id.ll_new_user_gift:
                if (!AppContext.getInstance().isLogined()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Toggles the exchange-code row between GONE and VISIBLE; any other visibility
                    // state is left as it is.
                    if (ll_active_code.getVisibility() == View.GONE) {
                        ll_active_code.setVisibility(View.VISIBLE);
                    } else if (ll_active_code.getVisibility() == View.VISIBLE) {
                        ll_active_code.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.btn_new_user_change:
                // The keyboard is hidden before the login check, so it closes whether the user is
                // sent to login or the request is sent.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_new_user_change_code.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                if (!AppContext.getInstance().isLogined()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    CurrentUser user = AppContext.getInstance().getCurrentUser();
                    String change_code = et_new_user_change_code.getText().toString().trim();
                    // An empty code after trimming shows a toast and returns out of onClick,
                    // leaving the button enabled and sending nothing.
                    if (TextUtils.isEmpty(change_code)) {
                        ToastUtils.toastMsg("您还没有填写兑换码哦！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The button stays disabled until MeHandler receives the reply, which turns it
                    // back on.
                    btn_new_user_change.setEnabled(false);
                    HttpUtils.getInstance().changeCode2BindCoin(mHandler, user.getUsername(), change_code,
                            user.getToken());
                }
                break;
            case R.id.btn_new_user_get:
                intent = new Intent(this, GetGiftActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_btn_share_to_friend:
                intent = new Intent(this, ShareActivity.class);
                startActivity(intent);
                break;
            case R.id.msgBtn:
                // Clearing the flag before opening messages lets onResume hide the red dot on
                // return, unless MsgDao still reports unread messages.
                AppContext.hasNewMsg = false;
                intent = new Intent(this, MsgActivity.class);
                intent.putExtra("currentTabId", 1);
                startActivity(intent);
                break;
            case R.id.connectBtn:
                intent = new Intent(this, CSCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_accountSafeBtn:// 账号安全
                if (!AppContext.getInstance().isLogined()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, SafeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.modifyPwdBtn:// 修改密码
                intent = new Intent(this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.feedBackBtn:
                intent = new Intent(this, FeedBackActivity.class);
                startActivity(intent);
                break;

            case R.id.aboutUsBtn:
                intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;

            case R.id.cacheClearBtn:
                // Clearing runs through AppContext with a new Handler. The dialog does not wait
                // for it: a fixed 1000 ms delay later reports completion and sets the size label
                // to "0MB".
                AppContext.getInstance().clearCache(new Handler());
                // The dialog is built once and reused; on later clicks the sure button is hidden
                // until the delayed runnable shows it again.
                if (mCacheDlg == null) {
                    mCacheDlg = DialogUtils.showCustomDlg(this, R.layout.syz_dlg_cache_clear);
                    mCacheDlgTV = (TextView) mCacheDlg.findViewById(R.id.dlgTV);
                    mDlgSureBtn = mCacheDlg.findViewById(R.id.sureBtn);
                    mDlgSureBtn.setOnClickListener(this);
                } else {
                    mDlgSureBtn.setVisibility(View.GONE);
                    mCacheDlg.show();
                }
                // Posted on mHandler, so the runnable runs on the main thread as a callback and
                // does not pass through MeHandler.handleMessage.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCacheDlgTV.setText(R.string.syz_clear_cache_complete);
                        mDlgSureBtn.setVisibility(View.VISIBLE);
                        cacheSizeTv.setText("0MB");
                    }
                }, 1000);

                break;
            case R.id.checkUpdateBtn:
                ToastUtils.toastMsg("当前已是最新版本!", Toast.LENGTH_LONG).show();
                break;
            case R.id.logoutBtn:
                // Built once with both buttons wired to this listener; later clicks only show the
                // existing dialog.
                if (logoutDlg == null) {
                    logoutDlg = DialogUtils.showCustomDlg(this, R.layout.syz_dlg_exit);
                    mSureLogoutBtn = logoutDlg.findViewById(R.id.sureLogoutBtn);
                    mSureLogoutBtn.setOnClickListener(this);
                    mCancelLogoutBtn = logoutDlg.findViewById(R.id.cancelLogoutBtn);
                    mCancelLogoutBtn.setOnClickListener(this);
                } else {
                    logoutDlg.show();
                }
                break;

            // Sure button of the cache dialog.
            case R.id.sureBtn:
                mCacheDlg.dismiss();
                break;
            // Close button of the exchange-success dialog; the null and isShowing checks guard
            // clicks that arrive after the dialog is gone.
            case R.id.close_dlg_change_succeed:
                if (dialog_change_succed != null && dialog_change_succed.isShowing()) {
                    dialog_change_succed.dismiss();
                }
                break;
            // Dismisses the success dialog first, then opens StrategeActivity.
            case R.id.btn_new_user_change_succeed:// 去充值
                if (dialog_change_succed != null && dialog_change_succed.isShowing()) {
                    dialog_change_succed.dismiss();
                }
                intent = new Intent(this, StrategeActivity.class);
                startActivity(intent);
                break;
            case R.id.sureLogoutBtn:
                // 确定退出
                ll_active_code.setVisibility(View.GONE);
                AppContext.getInstance().logOut();
                // 停止下载
                DownloadManager.getInstance().stopAllTask();
                SharedPreferences preferences = getSharedPreferences("kf_setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("autoLoginNextTime", false);
                editor.commit();
                // onResume is called directly so the screen redraws in its logged-out state
                // without leaving the activity.
                onResume();
                // falls through to dismiss the logout dialog
            case R.id.cancelLogoutBtn:
                logoutDlg.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Used by the coin and bind-coin detail entries when no user is logged in.
     */
    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void gotoBindCoinCash() {
        Intent intent = new Intent(this, BindCoinCashActivity.class);
        startActivity(intent);
    }

    private void gotoMoneyCoinDetail() {
        Intent intent = new Intent(this, MoneyCoinDetailActvity.class);
        startActivity(intent);
    }

    /**
     * Builds a new success dialog for each successful redemption; amount arrives already joined as
     * amount plus unit from MeHandler's case 99.
     */
    private void showChangeSuccedDialog(String amount) {
        dialog_change_succed = DialogUtils.showCustomDlg(this, R.layout.syz_dlg_exchange_code_sure);

        Button btn_close_dialog = (Button) dialog_change_succed.findViewById(R.id.close_dlg_change_succeed);
        Button btn_goto_save_method = (Button) dialog_change_succed.findViewById(R.id.btn_new_user_change_succeed);
        TextView tv_get_gift = (TextView) dialog_change_succed.findViewById(R.id.tv_dialog_get_gift);
        TextView ammount_tv = (TextView) dialog_change_succed.findViewById(R.id.ammount_tv);
        ammount_tv.setText("恭喜您获得" + amount + "!");
        btn_close_dialog.setOnClickListener(this);
        btn_goto_save_method.setOnClickListener(this);
        String giftStr = "可在\"领取礼包\"板块兑换游戏礼包 ";
        SpannableString tip = new SpannableString(giftStr);
        // The clickable span covers characters 3 up to 8 of giftStr; tapping it opens TabActivity
        // on tab 2 and closes the dialog.
        tip.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Fully opaque red tint with underline, so the span looks like a link.
                ds.setColor(0xfff25c5c);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MeActivity.this, TabActivity.class);
                intent.putExtra("currentTabId", 2);
                startActivity(intent);
                dialog_change_succed.dismiss();
            }
        }, 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text shown in tv_get_gift is the HTML-parsed resource string.
        tv_get_gift.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.dialog_text_change_succeed)));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppContext.getInstance().isLogined()) {// 已经登录
            user = AppContext.getInstance().getCurrentUser();
            // The URI and the File point to the same path, external storage
            // /KuaiFanShouYou/pic/<username>.png. The URI form is what ImageLoader and the crop
            // output take, and the File form is used for the exists check.
            mUserIconUri = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/KuaiFanShouYou/pic/" + user.getUsername() + ".png";
            File iconFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/KuaiFanShouYou/pic/" + user.getUsername() + ".png");
            // Avatar priority: local cropped file first, then the user's icon URL if it is
            // non-empty, then the default logged-in drawable.
            if (iconFile.exists()) {
                ImageLoader.getInstance().displayImage(mUserIconUri, mUserIcon, options);
            } else if (!TextUtils.isEmpty(user.getIcon())) {
                ImageLoader.getInstance().displayImage(user.getIcon(), mUserIcon, options);
            } else {
                mUserIcon.setImageResource(R.drawable.syz_ic_me_logined);
            }
            mNotLoginView.setVisibility(View.GONE);
            mLoginView.setVisibility(View.VISIBLE);
            mModifyPwdBtn.setVisibility(View.VISIBLE);
            ll_account_safe.setVisibility(View.VISIBLE);
            // Avatar clicks are enabled only while logged in; the logged-out branch removes the
            // listener.
            mUserIcon.setOnClickListener(this);
            // safe_type 2 is the only value that hides the account-safety warning; every other
            // value shows it.
            if (user.getSafe_type() != 2) {
                tv_safe_danger.setVisibility(View.VISIBLE);
            } else {
                tv_safe_danger.setVisibility(View.GONE);
            }
            // 从本地检查是否有更新的Coin
            float coin = getSharedPreferences("kf_setting", MODE_PRIVATE).getFloat(
                    "kf_coin", 0);
            // 0 is both the default for a missing "kf_coin" and a stored zero, and either case
            // falls back to the user's coin. For example, a stored 12.5 shows
            // Util.filterCount(12.5), while no entry shows Util.filterCount(user.getCoin()).
            if (coin == 0) {
                mCoinTV.setText(Util.filterCount(user.getCoin()));
            } else {
                mCoinTV.setText(Util.filterCount(coin));
            }
            tv_goldBean.setText(Util.filterCount(user.getGoldBean()));
            mBindCoinTV.setText(Util.filterCount(user.getBindCoin()));

            mUserNameTV.setText(user.getUserNameStr());
            mLogoutBtn.setVisibility(View.VISIBLE);

        } else {
            ll_account_safe.setVisibility(View.GONE);
            mLoginView.setVisibility(View.GONE);
            mUserIcon.setImageResource(R.drawable.syz_ic_me_unlogin);
            mUserIcon.setOnClickListener(null);
            mLogoutBtn.setVisibility(View.GONE);
            mModifyPwdBtn.setVisibility(View.GONE);
            mNotLoginView.setVisibility(View.VISIBLE);
        }
        // Runs for both login states, so the red dot reflects AppContext.hasNewMsg or any unread
        // count in MsgDao.
        if (AppContext.hasNewMsg || MsgDao.getUnReadMsgsCounts() > 0) {
            mMsgRedDot.setVisibility(View.VISIBLE);
        } else {
            mMsgRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Opens TabActivity on tab 1 with the extra coinAdd=2.
     */
    private void gotoCoinAdd() {
        Intent intent = new Intent(this, TabActivity.class);
        intent.putExtra("currentTabId", 1);
        intent.putExtra("coinAdd", 2);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful pick for the avatar request is handled; a cancelled pick leaves the
        // current avatar untouched.
        if (requestCode == IMAGE_CHOOSE_REQUEST_CODE && resultCode == RESULT_OK) {
            System.out.println(mUserIconUri);
            ImageLoader.getInstance().displayImage(mUserIconUri, mUserIcon, options);
            // The upload passes a null handler, so no reply from it reaches this screen.
            HttpUtils.getInstance().updateIcon(user.getUsername(), user.getToken(), mUserIconUri, null);
        }
    }

    /**
     * Static nested class, so it holds no implicit outer reference. It reaches the activity only
     * through the WeakReference, so a pending reply does not keep a destroyed MeActivity in
     * memory.
     */
    static class MeHandler extends Handler {
        WeakReference<MeActivity> reference;

        public MeHandler(MeActivity r) {
            reference = new WeakReference<MeActivity>(r);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped without any UI update.
            if (reference != null) {
                MeActivity activity = reference.get();
                if (activity != null) {
                    switch (msg.what) {
                        case Msg.netWork.NET_DISCONNECTED:
                            // Network failures re-enable the redeem button too, so the user can
                            // try again.
                            activity.btn_new_user_change.setEnabled(true);
                            ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
                            break;
                        case Msg.netWork.NET_TIMEOUT:
                            activity.btn_new_user_change.setEnabled(true);
                            ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
                            break;
                        // Message 4 re-reads the current user from AppContext and rewrites both
                        // balances through HTML-formatted resource strings.
                        case 4:
                            CurrentUser user = AppContext.getInstance().getCurrentUser();
                            activity.mCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_me,
                                    user.getCoin())));
                            activity.mBindCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(
                                    R.string.syz_bindCoin_me, user.getBindCoin())));
                            break;
                        // Message 99 carries an ActiveResponse in obj. Both balance labels are
                        // overwritten with plain text before the success dialog opens.
                        case 99:
                            activity.btn_new_user_change.setEnabled(true);
                            ActiveResponse response = (ActiveResponse) msg.obj;
                            activity.mBindCoinTV.setText("绑金:" + response.getBindcoin());
                            activity.mCoinTV.setText("金币:" + response.getCoin());
                            String amount = response.getAmount() + response.getUnit();
                            activity.showChangeSuccedDialog(amount);
                            break;
                        // Message -99 carries the error text as a String in obj; after the toast
                        // it falls into default, which only breaks.
                        case -99:
                            activity.btn_new_user_change.setEnabled(true);
                            String msgStr = (String) msg.obj;
                            ToastUtils.toastMsg(msgStr, Toast.LENGTH_SHORT).show();
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing "kf_coin" when the activity is destroyed means the next onResume shows the
        // user's own coin value, unless the key is written again.
        SharedPreferences sp = this.getSharedPreferences("kf_setting", Context.MODE_PRIVATE);
        sp.edit().remove("kf_coin").commit();
    }

    /**
     * Adds up file lengths recursively, descending into subdirectories. For example, a folder
     * holding a 1000-byte file and a subfolder with a 24-byte file returns 1024. If listFiles
     * returns null, the resulting exception is caught and the sum so far is returned; a failure
     * inside a subfolder is caught in that call and contributes its partial sum.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Steps down by 1024 per unit and rounds half-up to two decimals. 500 bytes gives kiloByte
     * 0.49 and returns "0MB"; 1536 bytes gives 1.5 KB and returns "1.50KB"; 5242880 bytes gives 5
     * MB and returns "5.00MB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0MB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString keeps the short decimal form of the
            // double, so rounding works on the printed value.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        // Reached only at 1024 GB or more; this branch builds the BigDecimal from the raw double
        // before rounding.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * Combines the two helpers. The onCreate caller passes the external cache directory and
     * catches any exception.
     */
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }
}
