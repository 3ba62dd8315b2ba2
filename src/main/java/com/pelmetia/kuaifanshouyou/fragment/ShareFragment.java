/*
 * Shows the invite-friends screen: two buttons, a user count, an earnings figure, and a dialog
 * that shares the logged-in user's personal URL to WeChat chat, WeChat Moments, QQ or Qzone.
 * onClick is the single entry point for every button. It first sends logged-out users to
 * LoginActivity, then opens InviteRecordActivity, builds the share dialog on first use, or runs
 * one of the four share methods and dismisses the dialog. WeChat shares go through AppContext.api,
 * and QQ and Qzone shares go through AppContext.mTencent on a Looper thread with this fragment as
 * listener. Each onResume requests invite stats, and InviteHandler writes the replies into the two
 * text views.
 */
package com.pelmetia.kuaifanshouyou.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.InviteRecordActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.Util;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the click listener for both the layout buttons and the dialog buttons, and as the QQ SDK
 * UI listener passed to shareToQQ and shareToQzone.
 */
public class ShareFragment extends Fragment implements View.OnClickListener,
        IUiListener {
    /**
     * The four share buttons stay null until the first invite click inflates the dialog that holds
     * them.
     */
    private View mInviteRecordBtn, mInviteBtn, mShareToQQBtn, mShareToWXBtn,
            mShareToPYQBtn, mShareToQzoneBtn;
    private Dialog mShareDlg;
    private TextView mUserCount, mCoinCount;
    // 分享的图片url
    private static ArrayList<String> imgUrls = new ArrayList<String>();
    static {
        imgUrls.add("http://p1.share-img.example/2015/06/19/5583bb814322d.png");
    }

    /**
     * Description text shared to every channel; the Moments share also uses it as the title.
     */
    private String shareStr = "\u73a9\u624b\u6e38\u5fc5\u5907\u795e\u5668\uff0c100%\u8fd4\u5229/\u6c38\u4e45\u8fd4\u5229/\u81ea\u52a8\u8fd4\u5229\uff0c\u4e0d\u662f\u4e00\u822c\u7684\u7701\u94b1\uff01";
    /**
     * Created with the fragment and passed to getInviteList on each resume, so replies reach
     * InviteHandler.
     */
    private Handler mHandler = new InviteHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.syz_share_to_friends, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInviteBtn = view.findViewById(R.id.inviteBtn);
        mInviteBtn.setOnClickListener(this);
        mInviteRecordBtn = view.findViewById(R.id.inviteRecordBtn);
        mInviteRecordBtn.setOnClickListener(this);
        mUserCount = (TextView)view.findViewById(R.id.userCountTV);
        mCoinCount = (TextView)view.findViewById(R.id.coinCountTV);
    }

    @Override
    public void onClick(View v) {
        // This login check covers every click, including the share buttons inside the dialog, so
        // the share methods below run with a current user.
        if (!AppContext.getInstance().isLogined()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            return;
        }
        switch (v.getId()) {
        case R.id.inviteRecordBtn:
            Intent intent = new Intent(getActivity(), InviteRecordActivity.class);
            startActivity(intent);
            break;
        case R.id.inviteBtn:
            // The dialog is built once and reused; later invite clicks only show it again, and its
            // buttons keep this fragment as their listener.
            if (mShareDlg == null) {
                mShareDlg = DialogUtils.showCustomDlg(getActivity(),
                        R.layout.syz_dlg_invite_friends);
                mShareToQQBtn = mShareDlg.findViewById(R.id.shareToQQBtn);
                mShareToQQBtn.setOnClickListener(this);
                mShareToWXBtn = mShareDlg.findViewById(R.id.shareToWXBtn);
                mShareToWXBtn.setOnClickListener(this);
                mShareToPYQBtn = mShareDlg.findViewById(R.id.sharePYQBtn);
                mShareToPYQBtn.setOnClickListener(this);
                mShareToQzoneBtn = mShareDlg.findViewById(R.id.shareToQzoneBtn);
                mShareToQzoneBtn.setOnClickListener(this);
            } else {
                mShareDlg.show();
            }
            break;
        case R.id.sharePYQBtn:
            shareToPYQ();
            // The share buttons exist only inside mShareDlg, so it is non-null whenever these four
            // cases run.
            mShareDlg.dismiss();
            break;
        case R.id.shareToWXBtn:
            shareToWX();
            mShareDlg.dismiss();
            break;
        case R.id.shareToQQBtn:
            shareToQQ();
            mShareDlg.dismiss();
            break;
        case R.id.shareToQzoneBtn:
            shareToQZone();
            mShareDlg.dismiss();
            break;
        }
    }
    
//  微信分享
    private void shareToWX() {
        if (AppContext.getInstance().isLogined() ==  false) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
        } else {
    	WXWebpageObject webpage = new WXWebpageObject();
        // The link is the user's own URL tagged from=wx, whereas the QQ and Qzone links carry
        // from=qq.
        webpage.webpageUrl = AppContext.getInstance().getCurrentUser().getUrl() + "?from=wx";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "\u5feb\u8fd4\u624b\u6e38\u2014\u4e2d\u56fd\u6700\u4e13\u4e1a\u7684\u624b\u6e38\u8fd4\u5229\u5e73\u53f0\uff01";
        msg.description = shareStr;
        // The launcher icon is decoded and converted into the thumbnail bytes attached to the
        // message.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends to a chat, while shareToPYQ sends the same URL with
        // WXSceneTimeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Cleared only on this path, just before sending; the Moments share leaves it unchanged.
        AppContext.isShare = false;
        AppContext.api.sendReq(req);
        }
    }

    private void shareToQQ() {
        if (AppContext.getInstance().isLogined() ==  false) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
        } else {
            // The link carries from=qq, and the image is a fixed remote URL rather than the
            // launcher icon used for WeChat.
            Bundle params = new Bundle();
            params.putString("title", "\u5feb\u8fd4\u624b\u6e38");
            // 这条分享消息被好友点击后的跳转URL。
            params.putString("targetUrl",
                    AppContext.getInstance().getCurrentUser().getUrl() + "?from=qq");
            // 分享的消息摘要，最长50个字。
            params.putString("summary", shareStr);
            // 分享的图片URL。
            params.putString("imageUrl",
                    "http://p1.share-img.example/2015/06/19/5583bb814322d.png");
            // 手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
            params.putString("appName",
                    "\u5feb\u8fd4\u624b\u6e38Android\u5ba2\u6237\u7aef");
            // 分享类型
            params.putInt("req_type", 1);
            // 额外选项标志
            params.putInt("cflag", 2);
            // The bundle is handed to a background thread, so this method returns before the QQ
            // share is carried out.
            doShareToQQ(params);
        }
    }

    private void shareToQZone() {
        if (AppContext.getInstance().isLogined() ==  false) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
        } else {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "\u5feb\u8fd4\u624b\u6e38");
        params.putString("targetUrl",
                AppContext.getInstance().getCurrentUser().getUrl() + "?from=qq");
        params.putString("summary",
                shareStr);
        // Qzone takes the image as a string list, so the static imgUrls list is passed where
        // shareToQQ passes a single URL string.
        params.putStringArrayList("imageUrl", imgUrls);
        doShareToQZone(params);
        }
    }

    /**
     * All three QQ SDK callbacks are empty, so the outcome of a QQ or Qzone share is not acted on.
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

    private void doShareToQQ(final Bundle params) {
        //  QQ分享在带Looper的子线程中进行
        final Activity activity = getActivity();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Looper.prepare gives the new thread its own message queue before the SDK call,
                // and Looper.loop then blocks the thread processing that queue.
                Looper.prepare();
                AppContext.mTencent.shareToQQ(activity, params, ShareFragment.this);
                Looper.loop();
            }
        }).start();
    }

    private void doShareToQZone(final Bundle params) {
        // QZone分享在带Looper的子线程中进行
        final Activity activity = getActivity();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Same thread and Looper setup as doShareToQQ; only the SDK method differs.
                Looper.prepare();
                AppContext.mTencent.shareToQzone(activity, params, ShareFragment.this);
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stats are fetched on each resume, so returning from login or from the invite record
        // screen refreshes them; logged-out users keep the layout's initial text.
        if (AppContext.getInstance().isLogined()) {
            HttpUtils.getInstance().getInviteList(
                    AppContext.getInstance().getCurrentUser().getUsername(),
                    AppContext.getInstance().getCurrentUser().getToken(), mHandler);
        }
    }

    private void shareToPYQ() {
        // Builds the same message as shareToWX except that the title is shareStr and the scene is
        // WXSceneTimeline; it has no login branch of its own and relies on the check in onClick.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = AppContext.getInstance().getCurrentUser().getUrl() + "?from=wx";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareStr;
        msg.description = shareStr;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        AppContext.api.sendReq(req);
    }

    /**
     * Static, with a weak reference, so pending messages do not keep a destroyed fragment alive.
     */
    static class InviteHandler extends Handler {
        WeakReference<ShareFragment> reference;

        public InviteHandler(ShareFragment fragment) {
            reference = new WeakReference<ShareFragment>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (reference != null) {
                ShareFragment fragment = reference.get();
                // isAdded guards the getActivity and view calls below once the fragment has been
                // detached.
                if (fragment != null && fragment.isAdded()) {
                ((TabActivity) fragment.getActivity()).loadingComplete();
                switch (msg.what) {
                // 服务器连接失败
                case Msg.netWork.NET_DISCONNECTED:
                    ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
                    break;
                // 服务器连接超时
                case Msg.netWork.NET_TIMEOUT:
                    ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
                    break;
                // 数据异常
                case -3:
                    ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
                    break;
                // 服务器应答错误
                case -1:
                    // For this code obj carries the server's message text, which is shown as is.
                    ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // 邀请好友列表
                case 2:
                    // Code 2 carries the invited-user count as an Integer, so 7 is shown as "7".
                    int count = (Integer) msg.obj;
                    fragment.mUserCount.setText("" + count);
                    break;
                // 邀请收益
                case 3:
                    // Code 3 carries earnings as a Double formatted to two decimals, so 12.5
                    // becomes "12.50".
                    double coinCount = (Double) msg.obj;
                    fragment.mCoinCount.setText(String.format("%.2f", coinCount));
                    break;
                }
            }
            }
        }
    }
}
