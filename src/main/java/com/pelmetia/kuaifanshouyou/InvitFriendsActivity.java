/*
 * Shows the invite-friends screen: the invite button opens a dialog offering WeChat or QQ sharing,
 * and the record button opens InviteRecordActivity. Both share paths require login first, sending
 * logged-out users to LoginActivity. Both build their link from userInfo's invite URL tagged with
 * the channel. WeChat sharing sends a webpage message through AppContext.wxApi. QQ sharing packs a
 * Bundle and runs a ShareThread on a new thread. onResume asks ApiClient for invite info through
 * the handler while logged in. The IUiListener callbacks do nothing.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.ui.DialogHelper;
import com.pelmetia.kuaifanshouyou.util.ApiClient;
import com.tencent.mm.sdk.b.c;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 邀请好友页面
 */
public class InvitFriendsActivity extends BaseActivity implements IUiListener {
    TextView userCountTV, coinCountTV;
    private View shareToQQBtn, shareToWXBtn;
    private View inviteBtn, inviteRecordBtn;
    /**
     * Created on the first invite click and kept. The share buttons receive listeners only after
     * it exists, so the share cases in onClick find it non-null when they dismiss it.
     */
    private Dialog inviteDialog;

    /**
     * Passed to getInviteInfo in onResume.
     */
    private Handler handler = new InviteHandler(this);

    /**
     * Starts a new thread per share. Both activity arguments to ShareThread are this same
     * instance.
     */
    private void shareInBackground(Bundle params) {
        new Thread(new ShareThread(this,
                InvitFriendsActivity.this, params)).start();
    }

    private void shareToWechat() {

        if (!AppContext.getInstance().isLogin()) {// 判断是否登陆
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // The link is tagged from=wx here and from=qq in shareToQQ, so the two channels
            // produce different URLs from the same invite URL.
            String url = userInfo.getInviteUrl() + "?from=wx";
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "快返手游—中国最专业的手游返利平台！";
            msg.description = "玩手游必备神器，所有游戏返利100%，即充即返，注册即送5元金币哦！";
            // The thumbnail comes from the launcher icon and is passed through c.a before being
            // attached as thumbData.
            Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.ic_launcher);
            msg.thumbData = c.a(thumbBitmap, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as this request's transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends the page to a chat session rather than to another scene.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            AppContext.wxAuthorizing = false;
            AppContext.wxApi.sendReq(req);
        }

    }

    private void shareToQQ() {
        if (!AppContext.getInstance().isLogin()) {// 判断是否登陆
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Bundle params = new Bundle();
            params.putString("title", "快返手游");
            String targeturl = userInfo.getInviteUrl() + "?from=qq";
            params.putString("targetUrl", targeturl);
            params.putString("summary", "玩手游必备神器，全部100%返利，即充即返，注册即送5元金币哦！");
            params.putString("imageUrl",  "http://img.example/2015/06/19/5583bb814322d.png");
            params.putString("appName", "快返手游Android客户端");
            params.putInt("req_type", 1);
            params.putInt("cflag", 0);
            // The QQ share runs off the UI thread, unlike the WeChat path, which calls sendReq
            // directly.
            shareInBackground(params);
        }
    }

    @Override
    public void onComplete(Object response) {

    }

    @Override
    public void onError(UiError e) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareToWXBtn:
                shareToWechat();
                // The dialog is dismissed right after the share call, including when that call
                // only redirected to login.
                inviteDialog.dismiss();
                break;
            case R.id.shareToQQBtn:
                shareToQQ();
                inviteDialog.dismiss();
                break;
            case R.id.inviteBtn:
                if (inviteDialog == null) {
                    inviteDialog = DialogHelper.showLayoutDialog(InvitFriendsActivity.this,
                            R.layout.syz_dlg_invite_friends);
                    shareToQQBtn = inviteDialog.findViewById(R.id.shareToQQBtn);
                    shareToQQBtn.setOnClickListener(InvitFriendsActivity.this);
                    shareToWXBtn = inviteDialog.findViewById(R.id.shareToWXBtn);
                    shareToWXBtn.setOnClickListener(InvitFriendsActivity.this);
                } else {
                    inviteDialog.show();
                }
                break;
            case R.id.inviteRecordBtn:
                Intent intent = new Intent(InvitFriendsActivity.this,
                        InviteRecordActivity.class);
                startActivity(intent);
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.syz_share_to_friends);
        setTitleText(R.string.syz_invite_friends);

        inviteBtn = findViewById(R.id.inviteBtn);
        inviteBtn.setOnClickListener(this);

        inviteRecordBtn = findViewById(R.id.inviteRecordBtn);
        inviteRecordBtn.setOnClickListener(this);

        userCountTV = (TextView) findViewById(R.id.userCountTV);
        coinCountTV = (TextView) findViewById(R.id.coinCountTV);

    }

    @Override
    protected void onPause() {
        super.onPause();
        com.tencent.stat.StatService.trackEndPage(this, "邀请好友");
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.tencent.stat.StatService.trackBeginPage(this, "邀请好友");

        // The login check guards the reads of userInfo's phone and username.
        if (AppContext.getInstance().isLogin()) {// 判断是否登陆
            ApiClient.getInstance().getInviteInfo(userInfo.getPhone(),
                    userInfo.getUsername(), handler);
        }

    }
}
