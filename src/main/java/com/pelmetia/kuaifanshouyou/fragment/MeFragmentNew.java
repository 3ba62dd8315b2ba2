/*
 * Shows the app's "me" screen: a login and registration prompt when no one is signed in, or the
 * avatar, username, coin and bind-coin balances and account entries when someone is. onResume
 * switches between the two sets of views according to AppContext's login state. onClick handles
 * every button, including the ones inside the cache, logout and redeem dialogs the fragment
 * builds, by opening other activities or running local actions such as cache clearing, logout and
 * the version check. Requests to HttpUtils are given mHandler, whose MeHandler updates the
 * balances, shows toasts or opens the redeem-success dialog. A nonzero coin value stored under
 * kf_coin in kf_setting replaces the user's coin figure on screen until onDestroy removes it.
 */
package com.pelmetia.kuaifanshouyou.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.ShareActivity;
import com.pelmetia.kuaifanshouyou.StrategeActivity;
import com.pelmetia.kuaifanshouyou.AboutUsActivity;
import com.pelmetia.kuaifanshouyou.activity.BindCoinCashActivity;
import com.pelmetia.kuaifanshouyou.activity.CSCenterActivity;
import com.pelmetia.kuaifanshouyou.activity.DaijinquanActivity;
import com.pelmetia.kuaifanshouyou.activity.FeedBackActivity;
import com.pelmetia.kuaifanshouyou.activity.GetGiftActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.ModifyPasswordActivity;
import com.pelmetia.kuaifanshouyou.activity.MoneyCoinDetailActvity;
import com.pelmetia.kuaifanshouyou.activity.MsgActivity;
import com.pelmetia.kuaifanshouyou.activity.QQGroupActivity;
import com.pelmetia.kuaifanshouyou.activity.RegisterActivity;
import com.pelmetia.kuaifanshouyou.activity.SafeActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.ActiveResponse;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.bean.Version;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.download.DownloadManager;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

import cy.mobile.unit.CircleBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Acts as its own View.OnClickListener, so one onClick switch serves both the layout's views and
 * the buttons inside the dialogs the fragment creates.
 */
public class MeFragmentNew extends Fragment implements View.OnClickListener {

    private static final String TAG = "MeFragment";

    /**
     * Ties the picker started from the avatar click to onActivityResult, which ignores any result
     * carrying another request code.
     */
    private static final int IMAGE_CHOOSE_REQUEST_CODE = 1;
    private View mLoginTip;
    private Button mLoginBtn;
    private View mLoginView;
    private View mRegisterBtn;


    private String mUserIconUri;

    /**
     * Refreshed from AppContext in onResume and onActivityResult, so it holds the user as of the
     * last of those calls rather than a live reference.
     */
    private CurrentUser user;
    private View mMsgBtn;


    private View mCuSerBtn;

    /**
     * Built on the first logout click and reused on later clicks, so its two button listeners are
     * only wired once.
     */
    private Dialog logoutDlg;

    private View mSureLogoutBtn;

    private View mCancelLogoutBtn;

    /**
     * Replaced each time showChangeSuccedDialog runs; the close, go-on and span handlers always
     * act on the latest instance.
     */
    private Dialog dialog_change_succed;

    private LinearLayout ll_new_user_gift, ll_account_safe, ll_active_code;

    private View mModifyPwdBtn;
    private View mMyAddCoin;

    /**
     * Requests to HttpUtils receive this handler, so their replies are delivered to
     * MeHandler.handleMessage rather than to a callback on the fragment.
     */
    private Handler mHandler = new MeHandler(this);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed fragment
     * reachable; a cleared reference or a fragment no longer added makes handleMessage drop the
     * message.
     */
    static class MeHandler extends Handler {
        WeakReference<MeFragmentNew> reference;

        public MeHandler(MeFragmentNew fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) {
                return;
            }
            MeFragmentNew fragment = reference.get();
            if (fragment != null && fragment.isAdded()) {
                // The type of msg.obj depends on the code: a String for -99, an ActiveResponse for
                // 99 and a Version for 1, while the two network codes and 4 do not read it.
                switch (msg.what) {
                    case -99:
                        String str = (String) msg.obj;
                        ToastUtils.toastMsg(str, Toast.LENGTH_SHORT).show();
                        break;

                    case Msg.netWork.NET_DISCONNECTED:
                        ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
                        break;

                    case Msg.netWork.NET_TIMEOUT:
                        ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Code 4 reads the balances from the AppContext user rather than from the
                        // message and formats them through the same HTML string resources that
                        // onResume uses.
                        CurrentUser user = AppContext.getInstance().getCurrentUser();
                        fragment.mCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_me, user.getCoin())));
                        fragment.mBindCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_bindCoin_me, user.getBindCoin())));
                        break;
                    case 99:
                        ActiveResponse response = (ActiveResponse) msg.obj;
                        // Code 99 writes the balances with fixed text prefixes instead of the
                        // resource strings, then joins amount and unit; for example, an amount of
                        // 10 and a unit of 元 give "10元", shown as "恭喜您获得10元!".
                        fragment.mBindCoinTV.setText("绑金:" + response.getBindcoin());
                        fragment.mCoinTV.setText("金币:" + response.getCoin());
                        //显示兑换成功对话框
                        String amount = response.getAmount() + response.getUnit();
                        fragment.showChangeSuccedDialog(amount);
                        break;
                    case 1:
                        Version version = (Version) msg.obj;
                        // The update dialog appears only for a strictly higher code; for example,
                        // with VERSION_CODE 5 a reply of 6 opens DialogUtils.versionUpdata, while
                        // 5 or 4 shows the "newest version" toast.
                        if (version.getVersionCode() > AppContext.VERSION_CODE) {
                            DialogUtils.versionUpdata(fragment.getActivity(), version);
                        } else {
                            ToastUtils.toastMsg(R.string.syz_is_the_newest_version, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Shared fallback for the balance-detail entries when no session exists.
     */
    private void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private TextView mBindCoinTV;

    private Dialog mCacheDlg;
    private View mDlgSureBtn;
    private TextView mCacheDlgTV;

    private View mLogoutBtn;


    private DisplayImageOptions options;
    private ImageView mUserIcon;
    private TextView mCoinTV;
    private TextView mUserNameTV;

    private View mMyCoinDetailTV;
    private View mMyIntegralDetailTV;
    private View mCoinLayout;
    private View mLoginOnlyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading, empty-URI and failed loads all show the same logged-in placeholder. With memory
        // and disk caching off, each display reads the URI again, so a cropped file written to the
        // same path appears instead of an earlier cached copy.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.syz_ic_me_logined)
                .showImageForEmptyUri(R.drawable.syz_ic_me_logined).showImageOnFail(R.drawable.syz_ic_me_logined)
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.syz_me_activity_backup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only looks up views and registers this fragment as their listener. The avatar gets no
        // listener here, because onResume sets or clears it by login state, and ll_active_code
        // only has its visibility changed by other cases.
        super.onViewCreated(view, savedInstanceState);

        View feedBackBtn = view.findViewById(R.id.feedBackBtn);
        feedBackBtn.setOnClickListener(this);

        View cacheClearBtn = view.findViewById(R.id.cacheClearBtn);
        cacheClearBtn.setOnClickListener(this);

        View aboutUsBtn = view.findViewById(R.id.aboutUsBtn);
        aboutUsBtn.setOnClickListener(this);

        View checkVersionBtn = view.findViewById(R.id.checkUpdateBtn);
        checkVersionBtn.setOnClickListener(this);

        mLoginOnlyView = view.findViewById(R.id.tr_notlogin);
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

        mMyCoinDetailTV = view.findViewById(R.id.myCoinDetailTV);
        mMyCoinDetailTV.setOnClickListener(this);

        mMyIntegralDetailTV = view.findViewById(R.id.myIntegralDetailTV);
        mMyIntegralDetailTV.setOnClickListener(this);

        mMyAddCoin = view.findViewById(R.id.myAddCoin);
        mMyAddCoin.setOnClickListener(this);

        mMsgBtn = view.findViewById(R.id.msgBtn);
        mMsgBtn.setOnClickListener(this);

        mCuSerBtn = view.findViewById(R.id.connectBtn);
        mCuSerBtn.setOnClickListener(this);
        view.findViewById(R.id.qqGroupBtn).setOnClickListener(this);


        mModifyPwdBtn = view.findViewById(R.id.modifyPwdBtn);
        mModifyPwdBtn.setOnClickListener(this);

        ll_new_user_gift = (LinearLayout) view.findViewById(R.id.ll_new_user_gift);
        ll_account_safe = (LinearLayout) view.findViewById(R.id.ll_accountSafeBtn);
        ll_active_code = (LinearLayout) view.findViewById(R.id.ll_active_code);

        ll_new_user_gift.setOnClickListener(this);
        ll_account_safe.setOnClickListener(this);

        mLogoutBtn = view.findViewById(R.id.logoutBtn);
        mLogoutBtn.setOnClickListener(this);
        View daijinquan = view.findViewById(R.id.ll_btn_daijinquan);
        daijinquan.setOnClickListener(this);
        View sharefriend = view.findViewById(R.id.ll_btn_share_to_friend);
        sharefriend.setOnClickListener(this);
    }


    @TargetApi(VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Entries that need a session check AppContext.isLogined() first and send the user to
        // LoginActivity otherwise; the rest start their activity directly.
        switch (v.getId()) {
            case R.id.loginBtn:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                Debug.log(TAG, "onclick()-------->" + "loginBtn");
                break;

            case R.id.registerBtn:

                intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                Debug.log(TAG, "onclick()-------->" + "registerBtn");
                break;

            case R.id.userIconIV:
                // Asks a gallery app to pick an image and crop it to a 1:1 square of 128 by 128
                // pixels, saved as PNG at mUserIconUri.
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                i.putExtra("crop", "true");// 发送剪裁信号
                i.putExtra("aspectX", 1);
                i.putExtra("aspectY", 1);
                i.putExtra("outputX", 128);
                i.putExtra("outputY", 128);
                i.putExtra("scale", true);// 支持缩放
                // With return-data false and an output URI, the cropper writes the file instead of
                // putting a bitmap in the result Intent, which is why onActivityResult displays
                // the file.
                i.putExtra("return-data", false);
                i.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
                i.putExtra("output", Uri.parse(mUserIconUri));
                i.putExtra("noFaceDetection", true); // no face detection
                startActivityForResult(i, IMAGE_CHOOSE_REQUEST_CODE);

                break;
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
            case R.id.ll_new_user_gift:
                //新人礼包
                if (!AppContext.getInstance().isLogined()) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Toggles only between GONE and VISIBLE; if the box were INVISIBLE, neither
                    // branch matches and a click leaves it unchanged.
                    if (ll_active_code.getVisibility() == View.GONE) {
                        ll_active_code.setVisibility(View.VISIBLE);
                    } else if (ll_active_code.getVisibility() == View.VISIBLE) {
                        ll_active_code.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.btn_new_user_change://兑换礼包
                //点击事件时隐藏输入法键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (!AppContext.getInstance().isLogined()) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    AppContext.getInstance().getCurrentUser();

                }
                break;
            case R.id.btn_new_user_get:
                intent = new Intent(getActivity(), GetGiftActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_btn_daijinquan:
                intent = new Intent(getActivity(), DaijinquanActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_btn_share_to_friend:
                intent = new Intent(getActivity(), ShareActivity.class);
                startActivity(intent);

                break;
            case R.id.msgBtn:

                // The new-message flag is cleared before MsgActivity opens, so other screens
                // reading AppContext.hasNewMsg stop showing the marker.
                AppContext.hasNewMsg = false;
                intent = new Intent(getActivity(), MsgActivity.class);
                intent.putExtra("currentTabId", 1);
                startActivity(intent);

                break;

            case R.id.connectBtn:

                intent = new Intent(getActivity(), CSCenterActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_accountSafeBtn:
                //账号安全
                if (!AppContext.getInstance().isLogined()) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), SafeActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.modifyPwdBtn:

                intent = new Intent(getActivity(), ModifyPasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.feedBackBtn:

                intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;

            case R.id.aboutUsBtn:

                intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;

            case R.id.cacheClearBtn:

                // The cache is cleared with a Handler bound to the calling main thread. The dialog
                // does not wait for the clearing to finish; the "complete" text comes from the
                // fixed delay below.
                AppContext.getInstance().clearCache(new Handler());

                // The first click builds the dialog and keeps its text view and confirm button.
                // Later clicks hide the confirm button and show the same dialog again until the
                // delayed step brings the button back.
                if (mCacheDlg == null) {
                    mCacheDlg = DialogUtils.showCustomDlg(getActivity(), R.layout.syz_dlg_cache_clear);
                    mCacheDlgTV = (TextView) mCacheDlg.findViewById(R.id.dlgTV);
                    mDlgSureBtn = mCacheDlg.findViewById(R.id.sureBtn);
                    mDlgSureBtn.setOnClickListener(this);
                } else {
                    mDlgSureBtn.setVisibility(View.GONE);
                    mCacheDlg.show();
                }
                // After 1000 ms, posted on mHandler so it runs on the main thread, the text
                // changes to the completed message and the confirm button becomes visible.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        mCacheDlgTV.setText(R.string.syz_clear_cache_complete);
                        mDlgSureBtn.setVisibility(View.VISIBLE);
                    }
                }, 1000);

                break;

            case R.id.checkUpdateBtn:
                // The reply is expected as code 1 with a Version in obj, which MeHandler compares
                // against AppContext.VERSION_CODE.
                HttpUtils.getInstance().getVersion(mHandler);
                break;


            case R.id.logoutBtn:
                // Both dialog buttons point back to this onClick, where sureLogoutBtn and
                // cancelLogoutBtn are handled.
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

            case R.id.sureBtn:
                // Reached through the confirm button that the cache dialog setup registered with
                // this fragment.
                mCacheDlg.dismiss();
                break;

            case R.id.close_dlg_change_succeed://隐藏兑换成功对话框

                // The null and isShowing checks let these buttons be handled even before any
                // redeem dialog has been created.
                if (dialog_change_succed != null && dialog_change_succed.isShowing()) {
                    dialog_change_succed.dismiss();
                }
                break;
            case R.id.btn_new_user_change_succeed://隐藏兑换成功对话框后跳转到StrategeActivity
                if (dialog_change_succed != null && dialog_change_succed.isShowing()) {
                    dialog_change_succed.dismiss();
                }

                intent = new Intent(getActivity(), StrategeActivity.class);
                startActivity(intent);
                break;

            case R.id.sureLogoutBtn:
                //隐藏激活码输入框
                ll_active_code.setVisibility(View.GONE);
                // Ends the session, then stops every running download task.
                AppContext.getInstance().logOut();

                DownloadManager.getInstance().stopAllTask();

                SharedPreferences preferences = getActivity().getSharedPreferences(
                        "kf_setting", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // commit writes synchronously, so the autoLoginNextTime flag is stored before the
                // screen is redrawn as logged out.
                editor.putBoolean("autoLoginNextTime", false);
                editor.commit();

                // Calling onResume again runs its logged-out branch: the account views are hidden,
                // the default avatar is shown and its click listener is removed. With no break,
                // execution then falls into the cancel case.
                onResume();
                // 继续执行，关闭退出对话框
            case R.id.cancelLogoutBtn:
                // Reached both by cancel and by the fall-through from a confirmed logout, so the
                // dialog closes in either case.
                logoutDlg.dismiss();
                break;


            case R.id.qqGroupBtn:
                intent = new Intent(getActivity(), QQGroupActivity.class);
                startActivity(intent);
                return;

            default:
                break;
        }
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
     * Builds a new dialog for each successful redemption, fills in the prize text, and wires its
     * close and go-on buttons to this fragment's onClick.
     */
    private void showChangeSuccedDialog(String amount) {
        dialog_change_succed = DialogUtils.showCustomDlg(getActivity(), R.layout.syz_dlg_exchange_code_sure);
        Button btn_close_dialog = (Button) dialog_change_succed.findViewById(R.id.close_dlg_change_succeed);
        Button btn_goto_save_method = (Button) dialog_change_succed.findViewById(R.id.btn_new_user_change_succeed);
        TextView tv_get_gift = (TextView) dialog_change_succed.findViewById(R.id.tv_dialog_get_gift);
        TextView ammount_tv = (TextView) dialog_change_succed.findViewById(R.id.ammount_tv);
        ammount_tv.setText("恭喜您获得" + amount + "!");
        btn_close_dialog.setOnClickListener(MeFragmentNew.this);
        btn_goto_save_method.setOnClickListener(MeFragmentNew.this);

        String giftStr = "可在\"领取礼包\"板块兑换游戏礼包 ";
        SpannableString tip = new SpannableString(giftStr);

        // The span covers indices 3 to 7 of giftStr, which are the four characters between the
        // quotes plus the closing quote. That part is drawn underlined in the given color and
        // opens TabActivity on tab 2 when tapped.
        tip.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFF25C5C);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(),
                        TabActivity.class);
                intent.putExtra("currentTabId", 2);
                startActivity(intent);
                dialog_change_succed.dismiss();
            }
        }, 3, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A ClickableSpan only reacts to taps if the TextView has a movement method such as
        // LinkMovementMethod; none is set in this file.
        tv_get_gift.setText(tip);


    }

    @Override
    public void onResume() {
        // Runs on every return to the fragment and after a confirmed logout. It therefore sets
        // every login-dependent view each time rather than relying on their previous state.
        super.onResume();

        if (AppContext.getInstance().isLogined()) {
            mLoginOnlyView.setVisibility(View.VISIBLE);
            user = AppContext.getInstance().getCurrentUser();

            // mUserIconUri is the crop output target and the local avatar path at once. It is set
            // here when logged in (and again by a crop result), and the avatar click listener is
            // only attached in the same branch, so the picker never starts with a null URI.
            mUserIconUri = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/KuaiFanShouYou/pic/" + user.getUsername() + ".png";
            File iconFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/KuaiFanShouYou/pic/" + user.getUsername() + ".png");
            // The avatar source is chosen in order: the locally cropped file, then the user's icon
            // address, then the bundled logged-in drawable.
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

            // 设置头像
            mUserIcon.setOnClickListener(this);

            if (user.getSafe_type() == 2) {
            } else {
            }

            SharedPreferences sharePre = this.getActivity().getSharedPreferences(
                    "kf_setting", Activity.MODE_PRIVATE);
            // A missing key yields 0 and falls back to the user's coin. For example, a stored 12.5
            // is shown as 12.5, while a stored 0 or no entry shows user.getCoin().
            float coin = sharePre.getFloat("kf_coin", 0);
            if (coin == 0) {
                mCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_me,
                        user.getCoin())));
            } else {
                mCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_coin_me,
                        (double) coin)));
            }
            mBindCoinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_bindCoin_me,
                    user.getBindCoin())));

            mUserNameTV.setText(user.getUserNameStr());
            mLogoutBtn.setVisibility(View.VISIBLE);

        } else {
            // Shows the login prompt and hides the account views. Removing the avatar listener
            // means the image picker cannot start without a user to name the file after.
            mLoginOnlyView.setVisibility(View.GONE);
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
    }

    private void gotoCoinAdd() {
        // TabActivity reads currentTabId and coinAdd to choose what it opens; both values are
        // fixed here.
        Intent intent = new Intent(getActivity(), TabActivity.class);
        intent.putExtra("currentTabId", 1);
        intent.putExtra("coinAdd", 2);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop has already written the image to mUserIconUri. It is shown from that file and
        // then uploaded. A fragment made again while the picker was open (rotation, process
        // death) gets the result before onResume, so user and the URI are taken here.
        if (requestCode == IMAGE_CHOOSE_REQUEST_CODE && resultCode == Activity.RESULT_OK
                && AppContext.getInstance().isLogined()) {
            user = AppContext.getInstance().getCurrentUser();
            mUserIconUri = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/KuaiFanShouYou/pic/" + user.getUsername() + ".png";
            // 将产生的图片在ImageView上显示
            System.out.println(mUserIconUri);
            ImageLoader.getInstance().displayImage(mUserIconUri, mUserIcon, options);
            // Uploads the cropped file for the current user with its token. A null handler is
            // passed, so this fragment receives no reply for the upload.
            HttpUtils.getInstance().updateIcon(user.getUsername(), user.getToken(), mUserIconUri, null);
        }
    }

    /**
     * Appends key to a fixed URI and tries to open it. The result is true if startActivity
     * returned normally and false if it threw, for example when no installed app handles the
     * scheme.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        boolean join = true;
        try {
            startActivity(intent);
        } catch (Exception e) {
            join = false;
        }
        return join;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only runs when a transaction shows or hides this fragment. When it becomes visible with
        // a session, it requests fresh user info whose reply goes to MeHandler.
        if (!hidden && AppContext.getInstance().isLogined()) {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            HttpUtils.getInstance().getUserInfo(user.getUsername(), user.getToken(), mHandler);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences sp = this.getActivity().getSharedPreferences(
                "kf_setting", Activity.MODE_PRIVATE);
        // Removing kf_coin means the next onResume of a new instance takes the balance from the
        // user object until the key is stored again.
        sp.edit().remove("kf_coin").commit();
    }
}
