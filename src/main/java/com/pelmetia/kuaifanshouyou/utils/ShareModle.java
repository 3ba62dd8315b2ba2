/*
 * Shows a share dialog anchored to the bottom of the screen for one page, described by a title,
 * description, icon URL and link. Clicks on its buttons are routed to copying the link, WeChat
 * chat or Moments, QQ, Qzone, or opening a web page. The dialog is built on the first
 * showNewShareDlg call and reused after that. Later calls only replace the four fields that
 * onClick and the share methods read, so the QR code keeps the first link. Long-pressing the QR
 * code opens a second dialog that saves it as a JPEG and adds it to the system gallery. QQ and
 * Qzone calls run on short-lived threads, each with its own Looper.
 */
package com.pelmetia.kuaifanshouyou.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.web.H5WebActivity;
import com.pelmetia.kuaifanshouyou.app.AppConfig;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareModle implements View.OnClickListener {
    /**
     * Created once, on the first showNewShareDlg call, and then reused by every later call.
     */
    private Dialog sharePopup;
    /**
     * Created on the first long-press of the QR code, and shown again on each later long-press.
     */
    private Dialog bitmapDlg;
    /**
     * This field and the next three are overwritten by each showNewShareDlg call, so clicks always
     * share the values from the latest call.
     */
    private String title;
    private String description;
    private String icon;
    private String url;
    private Activity mActivity;
    /**
     * Looked up from the activity on the first copy click, then kept for later clicks.
     */
    private ClipboardManager clipboard;

    /**
     * The activity is the context for both dialogs, for resources, for starting other activities
     * and for the Tencent SDK calls.
     */
    public ShareModle(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void showNewShareDlg(String title, String description, String icon, String url) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.url = url;

        // Only the first call inflates the layout, wires the listeners and generates the QR code;
        // later calls just show the existing dialog.
        if (sharePopup == null) {
            sharePopup = DialogUtils.showCustomDlg(mActivity, R.layout.popup_share);

            Button btn_copy = (Button) sharePopup.findViewById(R.id.btn_copy);
            Button btn_wechat = (Button) sharePopup.findViewById(R.id.wechat);
            Button btn_wechat_friend = (Button) sharePopup.findViewById(R.id.wechat_friend);
            Button btn_qq = (Button) sharePopup.findViewById(R.id.qq);
            Button btn_qzone = (Button) sharePopup.findViewById(R.id.qzone);
            Button btn_share_hot = (Button) sharePopup.findViewById(R.id.btn_share_hot);

            ImageView zxing = (ImageView) sharePopup.findViewById(R.id.popup_iv_zxing_code);
            // These two sections of the shared layout are hidden, so this dialog shows only the
            // remaining buttons and the QR image.
            sharePopup.findViewById(R.id.ll_layout_share_2).setVisibility(View.GONE);
            sharePopup.findViewById(R.id.ll_layout_qr_code).setVisibility(View.GONE);
            //生成缓存二维码
            try {
                // The QR code is 180dp square, converted to pixels. If creating it throws, the
                // image stays empty and has no long-press action, but the rest of the setup still
                // runs.
                final Bitmap qrcodeBitmap = BitmapUtil.createQRImage(mActivity, url, DisplayUtil.dip2px(mActivity, 180), DisplayUtil.dip2px(mActivity, 180));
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

            // All six buttons share this object as their listener, and onClick tells them apart by
            // view id.
            btn_copy.setOnClickListener(this);
            btn_wechat.setOnClickListener(this);
            btn_wechat_friend.setOnClickListener(this);
            btn_qq.setOnClickListener(this);
            btn_qzone.setOnClickListener(this);
            btn_share_hot.setOnClickListener(this);

            // The window is stretched to full width, wraps its content in height and sits at the
            // bottom of the screen, so it acts as a bottom sheet.
            sharePopup.setCanceledOnTouchOutside(true);
            Window window = sharePopup.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            sharePopup.onWindowAttributesChanged(wl);
        }
        sharePopup.show();
    }

    /**
     * 显示保存图片的dialog
     *
     * @param qrcodeBitmap
     */
    private void showSaveBitmapDlg(final Bitmap qrcodeBitmap) {
        // The save listener captures the bitmap passed on the first call. That is the same bitmap
        // on every call, because the QR code is generated only once.
        if (bitmapDlg == null) {
            bitmapDlg = DialogUtils.showCustomDlg(mActivity, R.layout.bitmap_share);
            final View btncancel = bitmapDlg.findViewById(R.id.tv_btncancel);
            final View btnsave = bitmapDlg.findViewById(R.id.tv_btnsave);

            // Touching outside does not close this dialog; only the cancel and save buttons close
            // it.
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
                    // The file name is the current user's username plus "_zcode". Because
                    // saveBitmap deletes any existing file first, each save by the same user
                    // replaces the earlier one.
                    boolean b = saveBitmap(AppContext.getInstance().getCurrentUser().getUsername() + "_zcode", qrcodeBitmap);
                    if (b) {
                        ToastUtils.toastMsg("已成功保存二维码", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.toastMsg("保存二维码失败", Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes whether or not the save worked; the toast tells the user
                    // which happened.
                    bitmapDlg.dismiss();

                }
            });

            Window window = bitmapDlg.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            bitmapDlg.onWindowAttributesChanged(wl);

        }
        bitmapDlg.show();
    }

    /**
     * 保存bitmap为文件
     * <p/>
     * Bitmap bitmap 需要保存的文件
     * String bitName 生成的文件名称
     *
     * @return 保存成功返回true，否则返回false
     */
    public boolean saveBitmap(String bitName, Bitmap bitmap) {
        // Files go into a "kfsy" folder directly under the external storage root.
        File picDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kfsy/");
        if (!picDir.exists()) {
            picDir.mkdir();
        }
        File file = new File(picDir, bitName + ".jpg");
        // Any earlier file with this name is removed first, so the new image fully replaces it.
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            // Saved at JPEG quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            //插入图片到系统的媒体库中
            try {
                // If adding the file to the gallery throws FileNotFoundException, the error is
                // only logged and the method still returns true, because the file itself was
                // written.
                MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), file.getAbsolutePath(), bitName + "jpg", null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Copy and the share-hot button leave the dialog open. The four share buttons dismiss it
        // after starting their share, or after sending the user to log in.
        switch (v.getId()) {
            case R.id.btn_copy:
                if (clipboard == null) {
                    clipboard = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
                }
                // The clip holds only the link, under the label "copy".
                ClipData clip = ClipData.newPlainText("copy", url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mActivity.getApplicationContext(), R.string.copied, Toast.LENGTH_SHORT).show();
                break;
            case R.id.wechat:
                shareToWX();
                sharePopup.dismiss();
                break;
            case R.id.wechat_friend:
                shareToPYQ();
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
                H5WebActivity.goToWebActivity(mActivity, AppConfig.getShareHotUrl());
                break;
        }

    }

    /**
     * 分享到微信好友
     */
    private void shareToWX() {
        // If the user is not logged in, this opens the login screen and shares nothing, so the
        // user must tap share again after logging in.
        if (!AppContext.getInstance().isLogined()) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // The preview thumbnail is always the launcher icon, not the icon field.
            Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
            msg.thumbData = Util.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the current time in milliseconds, so each request gets a
            // distinct id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // The session scene sends to a single chat, while shareToPYQ uses the timeline scene.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            AppContext.isShare = false;
            AppContext.api.sendReq(req);
        }
    }

    /**
     * Has the same login check as shareToWX. The bundle keys and values are handed unchanged to
     * the Tencent SDK through doShareToQQ, and the app name is a fixed string.
     */
    private void shareToQQ() {
        if (!AppContext.getInstance().isLogined()) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        } else {
            final Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("targetUrl", url);
            params.putString("summary", description);
            params.putString("imageUrl", icon);
            params.putString("appName", "快返手游Android客户端");
            params.putInt("req_type", 1);
            params.putInt("cflag", 2);
            doShareToQQ(params);
        }
    }

    /**
     * Has the same login check. Unlike the QQ bundle, Qzone takes imageUrl as a list, which here
     * holds only the icon URL.
     */
    private void shareToQZone() {
        if (!AppContext.getInstance().isLogined()) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        } else {
            final Bundle params = new Bundle();
            ArrayList<String> imgUrls = new ArrayList<String>();
            imgUrls.add(icon);
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("targetUrl", url);
            params.putString("summary", description);
            params.putStringArrayList("imageUrl", imgUrls);
            doShareToQZone(params);
        }
    }

    /**
     * 分享到朋友圈
     */
    private void shareToPYQ() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        AppContext.api.sendReq(req);
    }

    /**
     * Returns right away; the share itself starts on the new thread, not on the caller's thread.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The SDK call runs on a new thread with its own Looper. loop() serves what the call
                // queued, then the quit posted after it ends the loop and the thread.
                // The null listener means no result callback.
                Looper.prepare();
                AppContext.mTencent.shareToQQ(mActivity, params, null);
                new Handler().post(Looper.myLooper()::quit);
                Looper.loop();
            }
        }).start();
    }

    private void doShareToQZone(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Same thread and Looper pattern as doShareToQQ, so each Qzone share also ends its
                // thread once the call's work has run.
                Looper.prepare();
                AppContext.mTencent.shareToQzone(mActivity, params, null);
                new Handler().post(Looper.myLooper()::quit);
                Looper.loop();
            }
        }).start();
    }
}
