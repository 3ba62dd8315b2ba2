/*
 * Serves as the script bridge that H5WebActivity registers in its WebView, together with the share
 * dialogs it opens. Methods marked @JavascriptInterface are called from page script on a bridge
 * thread, so the ones that touch views post their work through runOnUiThread. Each dialog is built
 * on first use, stored in a field and reused on later calls. The share popup buttons route to
 * onClick, which picks by view id a chat or timeline share, a QQ or QZone share, the share-hot
 * page, or copying the user's URL. Every share target is the current user's URL from AppContext
 * with a from parameter appended.
 */
package com.pelmetia.kuaifanshouyou.activity.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.app.AppConfig;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.BitmapUtil;
import com.pelmetia.kuaifanshouyou.utils.ShareModle;
import com.pelmetia.kuaifanshouyou.utils.Util;
import com.pelmetia.kuaifanshouyou.utils.logger.Logger;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Javascript 接口
 */
public class JavaScriptinterface implements View.OnClickListener {
    /**
     * The host activity; it owns every dialog built here, and finish closes it.
     */
    private Activity mActivity;
    /**
     * Created on the UI thread the first time shareDialog runs, then reused.
     */
    ShareModle shareModle;// 分享组件
    private Dialog tipsDialog; // 提示对话框
    private Dialog sharePopup; // 分享弹出框
    private Dialog bitmapDlg;
    private ClipboardManager clipboard; // 用来拷贝邀请码
    /**
     * Kept in a field so the long-press listener saves the same bitmap that is shown.
     */
    private Bitmap qrcodeBitmap;
    /**
     * Static, so one list is shared by all instances; it is filled once when the class loads and
     * sent as the image list by shareToQZone.
     */
    private static ArrayList<String> imgUrls = new ArrayList<>();
    static {
        imgUrls.add("http://p1.img-host.example/2015/06/19/5583bb814322d.png");
    }
    // 分享文案
    private String shareStr = "玩手游必备神器，100%返利/永久返利/自动返利，不是一般的省钱！";

    public JavaScriptinterface(Activity c) {
        mActivity = c;
    }

    /**
     * 返回注册到网页中的接口名
     *
     * @return
     */
    @JavascriptInterface
    public String getInterface() {
        // H5WebActivity registers this object under the returned name, which becomes the global
        // that page script calls.
        return "KFSY";
    }

    /**
     * 显示分享提示对话框
     */
    @JavascriptInterface
    public void showTipsDialogWeb() {
        // 网页经桥线程调用, 对话框要在主线程创建和显示
        mActivity.runOnUiThread(new Runnable() {
            // Posted to the UI thread because dialogs must be created and shown there.
            @Override
            public void run() {
                showTipsDialog();
            }
        });
    }

    /**
     * 关闭网页
     */
    @JavascriptInterface
    public void finish() {
        // Closes the host activity; for H5WebActivity this also clears its static activity field.
        mActivity.finish();

    }

    /**
     * Logs the four values, then on the UI thread creates ShareModle if needed and passes them
     * unchanged to showNewShareDlg.
     */
    @JavascriptInterface
    public void shareDialog(final String title, final String description, final String icon, final String url) {
        Logger.e("title:" + title);
        Logger.e("description:" + description);
        Logger.e("icon:" + icon);
        Logger.e("url:" + url);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shareModle == null) {
                    shareModle = new ShareModle(mActivity);
                }
                shareModle.showNewShareDlg(title, description, icon, url);
            }
        });
    }

    /**
     * Only reached through showTipsDialogWeb on the UI thread. The close button dismisses rather
     * than discards, so later calls show the same dialog again.
     */
    private void showTipsDialog() {
        if (tipsDialog == null) {
            tipsDialog = DialogUtils.showCustomDlg(mActivity,
                    R.layout.syz_dlg_share_tips);
            View btn_close = tipsDialog.findViewById(R.id.dlgCloseBtn);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipsDialog.dismiss();
                }
            });
        }
        tipsDialog.show();
    }

    /**
     * On the first call builds the bottom share popup with a QR code of the current user's URL and
     * wires its buttons to onClick; later calls only show it again. If building the QR code
     * throws, the error is printed and the popup still opens without the image.
     */
    private void showNewShareDlg() {
        if (sharePopup == null) {
            View.inflate(mActivity, R.layout.popup_share, null);
            sharePopup = DialogUtils.showCustomDlg(mActivity,
                    R.layout.popup_share);
            // 设置popup_share.xml中各按钮的onclick事件
            Button btn_copy = (Button) sharePopup.findViewById(R.id.btn_copy);
            Button btn_wechat = (Button) sharePopup.findViewById(R.id.wechat);
            Button btn_wechat_friend = (Button) sharePopup
                    .findViewById(R.id.wechat_friend);
            Button btn_qq = (Button) sharePopup.findViewById(R.id.qq);
            Button btn_qzone = (Button) sharePopup.findViewById(R.id.qzone);
            Button btn_share_hot = (Button) sharePopup.findViewById(R.id.btn_share_hot);

            // 分享对应界面中的二维码
            ImageView zxing = (ImageView) sharePopup
                    .findViewById(R.id.popup_iv_zxing_code);
            try {
                // Width and height use the same 180 dp conversion, so the code is square.
                qrcodeBitmap = BitmapUtil.createQRImage(mActivity,
                        AppContext.getInstance().getCurrentUser().getUrl(),
                        DisplayUtil.dip2px(mActivity, 180),
                        DisplayUtil.dip2px(mActivity, 180));
                zxing.setImageBitmap(qrcodeBitmap);
                zxing.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSaveBitmapDlg(qrcodeBitmap);
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            btn_copy.setOnClickListener(this);
            btn_wechat.setOnClickListener(this);
            btn_wechat_friend.setOnClickListener(this);
            btn_qq.setOnClickListener(this);
            btn_qzone.setOnClickListener(this);
            btn_share_hot.setOnClickListener(this);

            // Tapping outside closes the popup without choosing a target.
            sharePopup.setCanceledOnTouchOutside(true);
            // 设置对话框参数
            Window window = sharePopup.getWindow();
            // Full width, wrapped height and bottom gravity make the dialog sit as a sheet along
            // the bottom edge.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            sharePopup.onWindowAttributesChanged(wl);
        }
        sharePopup.show();
    }

    /**
     * 显示保存二维码框
     */
    private void showSaveBitmapDlg(final Bitmap qrcodeBitmap) {
        // Built only once, so the save button keeps the bitmap passed on that first call; later
        // calls just show the same dialog.
        if (bitmapDlg == null) {
            bitmapDlg = DialogUtils.showCustomDlg(mActivity,
                    R.layout.bitmap_share);
            View btncancel = bitmapDlg.findViewById(R.id.tv_btncancel);
            View btnsave = bitmapDlg.findViewById(R.id.tv_btnsave);

            // Outside taps do not dismiss, so the user must pick cancel or save.
            bitmapDlg.setCanceledOnTouchOutside(false);

            btncancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bitmapDlg.dismiss();
                }
            });
            btnsave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The file name is the current username plus "_zcode", so username u1 gives
                    // u1_zcode.jpg; the dialog closes whichever way the save turns out.
                    boolean b = saveBitmap(AppContext.getInstance()
                            .getCurrentUser().getUsername() + "_zcode", qrcodeBitmap);
                    if (b) {
                        ToastUtils.toastMsg("已成功保存二维码", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        ToastUtils.toastMsg("保存二维码失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    bitmapDlg.dismiss();
                }
            });
            Window window = bitmapDlg.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            bitmapDlg.onWindowAttributesChanged(wl);
        }

        bitmapDlg.show();

    }

    /**
     * 以JPEG的格式压缩位图写到外部存储的kfsy目录, 并插入系统相册
     *
     * @param bitName 文件名(不含扩展名)
     * @param bitmap
     * @return 保存成功返回true
     */
    public boolean saveBitmap(String bitName, Bitmap bitmap) {
        // Writes the bitmap as a JPEG into a kfsy folder at the root of external storage,
        // replacing any file of the same name, then adds it to the system gallery. It returns true
        // once the file is written, even if the gallery insert fails; any exception while writing
        // is printed and gives false.
        File picDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/kfsy/");
        if (!picDir.exists()) {
            // mkdir creates only this one level and its result is not checked, so a failure
            // surfaces later when the file is created.
            picDir.mkdir();
        }
        File file = new File(picDir, bitName + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();

            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, the least lossy one.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();
            // A failed gallery insert is printed and ignored; the file already on disk counts as
            // success.
            try {
                MediaStore.Images.Media.insertImage(mActivity
                                .getContentResolver(), file.getAbsolutePath(),
                        bitName + "jpg", null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The four share buttons dismiss the popup after sending. The share-hot button opens
        // another H5WebActivity and leaves the popup open. Copy puts the user's URL on the
        // clipboard and shows a toast.
        switch (v.getId()) {
            case R.id.wechat_friend:
                shareToPYQ();
                sharePopup.dismiss();
                break;
            case R.id.wechat:
                shareToWX();
                sharePopup.dismiss();
                break;
            case R.id.qq:
                shareToQQ();
                sharePopup.dismiss();
                break;
            case R.id.qzone:
                shareToQZone();
                sharePopup.dismiss();
                break;
            case R.id.btn_share_hot:
                H5WebActivity.goToWebActivity(mActivity, AppConfig
                        .getShareHotUrl());
                break;
            case R.id.btn_copy:
                // Fetched on the first copy and reused afterwards.
                if (clipboard == null) {
                    clipboard = (ClipboardManager) mActivity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                }
                // 将邀请码信息放入剪切板
                ClipData clip = ClipData.newPlainText("copy", AppContext
                        .getInstance().getCurrentUser().getUrl());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mActivity.getApplicationContext(),
                        R.string.copied, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 分享至微信
     */
    private void shareToWX() {
        // 未登陆则先登陆
        if (!AppContext.getInstance().isLogined()) {
            // When nobody is logged in, this opens LoginActivity and sends nothing, so the user
            // has to tap again after logging in.
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        } else {
            // Sends a web page message to a chat. The link is the user's URL with "?from=wx"
            // appended, so U becomes U?from=wx, and the thumbnail is the launcher icon.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = AppContext.getInstance().getCurrentUser()
                    .getUrl()
                    + "?from=" + "wx";
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "快返手游—中国最专业的手游返利平台！";
            msg.description = shareStr;
            Bitmap thumb = BitmapFactory.decodeResource(
                    mActivity.getResources(), R.drawable.ic_launcher);
            msg.thumbData = Util.bmpToByteArray(thumb, true);
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the current time in milliseconds.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            AppContext.isShare = false;
            // 调用api接口发送数据到微信
            AppContext.api.sendReq(req);
        }
    }

    /**
     * 分享到qq上
     */
    private void shareToQQ() {
        // 未登陆则先登陆
        if (!AppContext.getInstance().isLogined()) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        } else {
            // Uses the same login check as shareToWX. The link gets "?from=qq", and req_type 1 and
            // cflag 2 go to doShareToQQ as given.
            Bundle params = new Bundle();
            params.putString("title", "快返手游");
            params.putString("targetUrl", AppContext.getInstance().getCurrentUser().getUrl() + "?from=" + "qq");
            params.putString("summary", shareStr);
            params.putString("imageUrl",
                    "http://p1.img-host.example/2015/06/19/5583bb814322d.png");
            params.putString("appName", "快返手游Android客户端");
            params.putInt("req_type", 1);
            params.putInt("cflag", 2);
            doShareToQQ(params);
        }
    }

    /**
     * 分享文字+ 图片到QQ空间
     */
    private void shareToQZone() {
        // 未登陆则先登陆
        if (!AppContext.getInstance().isLogined()) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        } else {
            // Uses the same login check and "?from=qq" link as shareToQQ, but imageUrl here is the
            // static imgUrls list instead of a single string.
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", "快返手游");
            params.putString("targetUrl", AppContext
                    .getInstance().getCurrentUser().getUrl()
                    + "?from=" + "qq");
            params.putString("summary", shareStr);
            params.putStringArrayList("imageUrl",
                    imgUrls);
            doShareToQZone(params);
        }
    }

    /**
     * 分享到朋友圈
     */
    private void shareToPYQ() {
        // Posts to the timeline scene instead of a chat, with shareStr as both title and
        // description; unlike shareToWX it runs no login check first.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = AppContext.getInstance().getCurrentUser().getUrl()
                + "?from=" + "wx";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareStr;
        msg.description = shareStr;
        Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.ic_launcher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        AppContext.api.sendReq(req);
    }

    /**
     * Runs the share on a new thread that prepares its own Looper, so SDK code that creates
     * handlers can run off the UI thread. Looper.loop then blocks, which keeps the thread alive
     * after the call returns. No listener is passed, so no result comes back.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                AppContext.mTencent.shareToQQ(mActivity, params, null);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Uses the same threading as doShareToQQ but calls shareToQzone.
     */
    private void doShareToQZone(final Bundle params) {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                AppContext.mTencent.shareToQzone(mActivity, params, null);
                Looper.loop();
            }
        }).start();
    }
}
