/*
 * Shows a full-screen WebView for the URL passed in the "url" extra, started for a result so the
 * caller gets control back when it closes. onCreate resolves the layout and views by name through
 * MResource, then webViewSetting applies the WebView settings. It either loads the page or shows a
 * no-network dialog that ends the screen, and it attaches the JavaScriptinterface bridge plus the
 * chrome, page and download clients. The static activity field holds the live instance from
 * onCreate until finish. The floating window button is hidden while this screen is resumed and
 * shown again when it pauses.
 */
package com.pelmetia.kuaifanshouyou.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.utils.MResource;
import com.pelmetia.kuaifanshouyou.utils.NetworkUtils;
import com.pelmetia.kuaifanshouyou.utils.logger.Logger;
import com.pelmetia.kuaifanshouyou.view.FloatWindow;

public class H5WebActivity extends Activity {
    /**
     * goToWebActivity passes requestCode to startActivityForResult, so the caller can match it in
     * onActivityResult.
     */
    public static final int requestCode = 0x9001;
    public static final int resultCode_login = 0x9002;
    public static final int resultCode_pay = 0x9003;
    public static final int resultCode_wechat_pay = 0x9004;
    public static final int resultCode_exit = 0x9005;

    /**
     * Overwritten by cyWebViewClient on every intercepted URL and every page start, so it holds
     * the most recent URL seen.
     */
    private String currentUrl = "";
    private WebView webView;
    JavaScriptinterface jsInterface;
    private String url;
    /**
     * Assigned in onCreate and set back to null in finish, so it is null once this screen has been
     * finished.
     */
    public static Activity activity;

    private ProgressBar progressBar;

    /**
     * The url is stored under the "url" key that onCreate reads back; the result returns to the
     * calling Activity.
     */
    public static void goToWebActivity(Activity mActivity, String url) {
        Intent intent = new Intent(mActivity, H5WebActivity.class);
        intent.putExtra("url", url);
        mActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(H5WebActivity.this, "layout",
                "cy_load_page_activity"));
        activity = this;
        url = getIntent().getStringExtra("url");
        Logger.e("web_url--------->" + url);
        webView = ((WebView) findViewById(MResource.getIdByName(
                H5WebActivity.this, "id", "cy_wv_load_page")));
        progressBar = (ProgressBar) findViewById(MResource.getIdByName(
                H5WebActivity.this, "id", "cy_pb_load_page"));
        // WebChromeClient reports progress from 0 to 100, so the bar's range maps one to one.
        progressBar.setMax(100);
        webViewSetting();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @JavascriptInterface
    private void webViewSetting() {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // When offline no page is loaded and both dialog buttons finish the activity; the "设置"
        // button opens the wireless settings first. The bridge and clients below are attached in
        // both branches.
        if (!NetworkUtils.isConnected(H5WebActivity.this)) {
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("当前无网络连接")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            NetworkUtils.openWirelessSettings(H5WebActivity.this);
                            H5WebActivity.this.finish();
                        }


                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            H5WebActivity.this.finish();
                        }
                    })
                    .create();
            dialog.show();

        } else {
            webView.loadUrl(url);
        }
        // The bridge is exposed to page script under the name getInterface returns, so scripts
        // reach it as KFSY.
        jsInterface = new JavaScriptinterface(this);
        webView.addJavascriptInterface(jsInterface, jsInterface.getInterface());
        webView.setWebChromeClient(new GameWebChromeClient());
        webView.setWebViewClient(new cyWebViewClient());
        webView.setDownloadListener(new cyWebViewDownLoadListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatWindow.getInstance(AppContext.getInstance()).hideBtn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FloatWindow.getInstance(AppContext.getInstance()).showBtn();
    }

    /**
     * Below 100 the bar is shown with the current value, and at exactly 100 it is hidden. For
     * example, a callback of 40 shows the bar at 40%, and the final 100 removes it from layout
     * with GONE.
     */
    class GameWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.clearCache(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish so the static field no longer points at a closing screen; the
        // back key and the bridge's finish both lead here.
        activity = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        switch (keyCode) {
            // Back walks the WebView history first and finishes only when there is nothing to go
            // back to; either way the key is consumed by returning true.
            case KeyEvent.KEYCODE_BACK: // 回退键

                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                b = true;
                break;
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }

    class cyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl = url;
            Logger.e("shouldOverrideUrlLoading---> url:" + url);
            if (url.startsWith("app://")
                    || url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            currentUrl = url;
            Logger.e("onPageStarted---> url:" + url);
            if (url.contains("http://exit/")) {
                H5WebActivity.this.finish();
            }
        }
    }

    /**
     * Hands the download URL to whatever app handles a VIEW intent for it; the user agent, MIME
     * type and size are not used.
     */
    private class cyWebViewDownLoadListener implements DownloadListener {
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Clears every cookie, then sets a single JSESSIONID cookie with domain and path attributes
     * for the url and syncs. Only whether a cookie is present before and after is logged, and any
     * exception is logged and swallowed.
     */
    @SuppressWarnings("unused")
    private void syncCookie(Context context, String url) {
        try {
            Logger.e("Nat: webView.syncCookie.url:" + url);
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Removing all cookies first means the cookie set below is the only one left for the
            // url.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();

            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                Logger.e("Nat: webView.syncCookieOutter.oldCookie present");
            }

            String newValue = String.format("JSESSIONID=%s",
                    "INPUT YOUR JSESSIONID STRING");
            newValue += String.format(";domain=%s", "INPUT YOUR DOMAIN STRING");
            newValue += String.format(";path=%s", "INPUT YOUR PATH STRING");
            cookieManager.setCookie(url, newValue);

            CookieSyncManager.getInstance().sync();

            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                Logger.e("Nat: webView.syncCookie.newCookie present");
            }
        } catch (Exception e) {
            Logger.e("Nat: webView.syncCookie failed" + e.toString());
        }
    }
}
