/*
 * Shows a web game page in a Tencent X5 WebView and links it to native features. onCreate builds
 * the start URL from the intent's "url" extra, the app flag and register_id. initView wipes cache,
 * history, form data and session cookies, configures the view, registers the KFSY script object
 * and the clients, and then loads the page. Script calls to KFSY.exit close the screen through
 * esc. KFSY.showWxPay reaches start, which pays through WXpay or installs a bundled APK first.
 * GameWebChromeClient and onActivityResult share mUploadMessage to hand a picked image back to the
 * page.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.paytend.safepayplug.WXpay;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.intef.KFSYJS;
import com.pelmetia.kuaifanshouyou.view.FloatWindow;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class H5GameActivity extends Activity implements View.OnClickListener{
	WebView gamewebview;
	/**
	 * Pending page callback, stored by openFileChooser and consumed by onActivityResult; it is set
	 * to null after use so each callback gets at most one answer.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private String url;
	/**
	 * Directory of the copied installer APK. It is set in saveApk and read by both
	 * copyApkFromAssets and start, so saveApk must run before either of them uses it.
	 */
	private String apk_path;
	/**
	 * Read from AppContext once, when the instance is created, and appended as tgid to the start
	 * URL and to every game-site link.
	 */
	private String register_id = AppContext.register_id;
	/**
	 * Set on the first load error and never cleared here, so an activity instance retries a failed
	 * load at most once.
	 */
	private boolean reconnected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5game);
		Intent intent = getIntent();
		// Example: an extra "u" with register_id "7" gives "u?app=1&tgid=7"; the extra is assumed
		// to carry no query string of its own.
		url = intent.getStringExtra("url") + "?app=1&tgid=" + register_id;
		Log.e("H5", url);
		initView();

	}

	private void clearCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

        // Only session cookies are dropped, so each visit starts a new session while persistent
        // cookies survive.
        cookieManager.removeSessionCookie();
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	private void initView() {
		View btnback = findViewById(R.id.backBtn);
		btnback.setOnClickListener(this);
		TextView mTextView = (TextView) findViewById(R.id.actionBarTitleTV);
		mTextView.setText("H5手游中心");
		gamewebview = (WebView)findViewById(R.id.game_webview);
        // Clearing happens before any load, so the first page cannot come from a previous visit's
        // cache or history.
        gamewebview.clearCache(true);//清除缓存
        gamewebview.clearHistory(); 
        gamewebview.clearFormData(); 
         clearCookie();
		WebSettings webSettings = gamewebview.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setAllowFileAccess(true);
		// 把java中的方法暴露给js
		KFSYJavaScriptInterface kfsy = new KFSYJavaScriptInterface();
		// Page script reaches the inner object as window.KFSY; only its @JavascriptInterface
		// methods, exit and showWxPay, are callable from script on current WebView versions.
		gamewebview.addJavascriptInterface(kfsy, "KFSY");
		
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); 
		// 设置不缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// h5 等网页应用的开关
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// One private directory under the app's files dir serves both the web database and the app
		// cache.
		String dir = getFilesDir().getAbsolutePath() + "/lgy/cache";
		webSettings.setDatabasePath(dir);
		webSettings.setAppCachePath(dir);
		webSettings.setAppCacheEnabled(true);
		
		gamewebview.setWebChromeClient(new GameWebChromeClient());
		gamewebview.setWebViewClient(new GameWebViewClient());
		gamewebview.setDownloadListener(new MyWebViewDownloadLisener()); 
		// Loading comes last so that the first request already passes through GameWebViewClient
		// and the Chrome client set above.
		initWeb();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The app's floating button is hidden while this screen is in front and shown again in
		// onPause.
		FloatWindow.getInstance(AppContext.getInstance()).hideBtn();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always leaves the game through esc and never steps back through the WebView
		// history; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听键盘中的“返回键”
			esc();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initWeb() {
		gamewebview.loadUrl(url);
	}

	// 为WebView提供Java方法
	final class KFSYJavaScriptInterface implements KFSYJS {
		@Override
		public void onJScalled() {

		}

		@JavascriptInterface
		public void exit() {
			// 网页经桥线程调用, WebView 只能在主线程操作
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					esc();
				}
			});

		}

		@JavascriptInterface
		public void showWxPay(String merchantId, String out_trade_no,
				String total_fee, String sub_mch_notify_url, String body, String nonce_str,String sign) {
			// Arguments pass to start unchanged and on the script bridge's thread, not the UI
			// thread.
			H5GameActivity.this.start(merchantId, out_trade_no,
					total_fee, sub_mch_notify_url, body, nonce_str, sign);

		}
	}

	// Deal with web navigation error
	class GameWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// true means this method handled the link and the WebView must not load it; false lets
			// the WebView load it itself.
			boolean ret = true;
			Log.e("H5","ssss----"+url );
			// A link to the exact site root is treated as leaving the game and finishes the screen
			// through esc.
			if("http://m.h5-games.example/".equals(url)){
				esc();
			}
			if (url.startsWith("http://m.h5-games.example/")) {
				// Example: a link already holding "?a=1" gets "&app=1&tgid=" plus register_id, and
				// one without "?" gets "?app=1&tgid=..."; the tagged URL is loaded here and true
				// is returned.
				view.loadUrl(url + (url.contains("?") ? "&" : "?") + "app=1&tgid=" + register_id);
				Log.e("lgy", url+"/?app=1");
			} else if (!url.startsWith("http") || !TextUtils.equals(Uri.parse(url).getHost(),
					Uri.parse(H5GameActivity.this.url).getHost())) {
				// 游戏站外的地址交给系统打开, 不在带 KFSY 接口的页面里加载
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					// If no app can open the link, returning false lets the WebView try to load it
					// instead.
					ret = false;
				}
			} else {
				// A link on the same host as the start URL stays in this WebView and keeps access
				// to KFSY.
				ret = false;
			}
			return ret;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			String notifyTips = "该页面暂时无法显示！";
			// The failed page's body is replaced with a notice, so the user does not see the
			// WebView's own error page.
			view.loadUrl("javascript:document.body.innerHTML=\"" + notifyTips
					+ "\"");
			Toast.makeText(H5GameActivity.this, "您的网络环境有点差哦！！",
					Toast.LENGTH_SHORT).show();
			// 只重新连接一次, 重连仍失败时停在提示页
			if (!reconnected) {
				reconnected = true;
				Toast.makeText(H5GameActivity.this, "加载失败,正在重新连接！",
						Toast.LENGTH_SHORT).show();
				// reload retries the failed page once; a second failure leaves the notice in
				// place.
				view.reload();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.backBtn) {
			esc();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with onResume so the floating button shows only while this screen is not in
		// front.
		FloatWindow.getInstance(AppContext.getInstance()).showBtn();
	}

	public void esc() {
		Log.e("H5", "finish");
		String str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE html\n"
				+ "        PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"\n"
				+ "        \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">\n"
				+ "<head>\n" + "    <title>正在退出游戏</title>\n" + "</head>\n"
				+ "<body>\n" + "正在退出游戏!\n" + "</body>\n" + "</html>";
		// A short exit page replaces the game before finish, so the game is no longer on screen
		// while the activity closes.
		gamewebview.loadData(str, "text/html", "UTF-8");

		finish();
	}

	public void start(String merchantId, String out_trade_no,
			String total_fee, String sub_mch_notify_url, String body, String nonce_str,String sign) {
		// If the helper package is installed, the payment goes straight to WXpay; otherwise its
		// installer is copied from assets and opened, and any failure or an unfinished copy only
		// shows a toast asking the user to install it.
		if (isAvilible(this, "com.paytend.safepay")) {
			WXpay mWXpay = WXpay.getWxpay(this);
			mWXpay.Start(merchantId, out_trade_no,
					total_fee, sub_mch_notify_url, body, nonce_str, sign);
		} else {
			try {
				if (saveApk()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The path matches the file written by copyApkFromAssets: apk_path, then
					// "/PaytendSafePay.apk".
					intent.setDataAndType(Uri.parse("file://" + apk_path + "/"
							+ "PaytendSafePay.apk"),
							"application/vnd.android.package-archive");
					startActivity(intent);
				} else {
					Toast.makeText(this, "请安装聚财通安全支付", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {
				Toast.makeText(this, "请安装聚财通安全支付", Toast.LENGTH_SHORT).show();
			}

		}
	}

	private boolean saveApk() throws Exception {
		// 放在私有目录, 别的应用无法调换安装包
		apk_path = getFilesDir().getAbsolutePath();
		// apk_path must be assigned before the copy, because copyApkFromAssets writes to that
		// field and not to its path argument.
		return copyApkFromAssets(this, "PaytendSafePay.apk", apk_path);
	}

	private boolean copyApkFromAssets(Context context, String fileName,
			String path) {
		boolean copyIsFinish = false;
		try {
			File foder = new File(apk_path);
			if (!foder.exists()) {
				foder.mkdirs();
			}

			File myCaptureFile = new File(apk_path, "PaytendSafePay.apk");
			if (!myCaptureFile.exists()) {
				// An existing file is overwritten by the stream below, so a stale copy is replaced
				// on each payment attempt.
				myCaptureFile.createNewFile();
			}

			InputStream is = context.getAssets().open(fileName);
			FileOutputStream fos = new FileOutputStream(myCaptureFile);
			byte[] temp = new byte[1024];
			int i = 0;
			// Copies in blocks of 1024 bytes until read returns -1 at the end of the asset.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			// 安装器要能读到私有目录里的安装包
			myCaptureFile.setReadable(true, false);
			// This is reached only when every step succeeded; an IOException skips it and the
			// method returns false.
			copyIsFinish = true;
		} catch (IOException e) {
		}

		return copyIsFinish;

	}

	/**
	 * Returns true when packageName is among the installed packages, found by collecting every
	 * installed package name and testing membership.
	 */
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		return pName.contains(packageName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 把选中的文件交回网页; 取消时交回 null, 网页才能再次选择
		if (requestCode == 100 && mUploadMessage != null) {
			mUploadMessage.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
			mUploadMessage = null;
		}
	}

	class GameWebChromeClient extends WebChromeClient {
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			// Each overload keeps the page callback and opens the same image picker with request
			// code 100, which onActivityResult checks for.
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			H5GameActivity.this.startActivityForResult(
					Intent.createChooser(intent, "请选择"), 100);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			H5GameActivity.this.startActivityForResult(
					Intent.createChooser(intent, "请选择"), 100);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			H5GameActivity.this.startActivityForResult(
					Intent.createChooser(intent, "请选择"), 100);
		}
	}

	private class MyWebViewDownloadLisener implements DownloadListener, com.tencent.smtt.sdk.DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimeType, long contentLength) {
		}

		@Override
		public void onDownloadStart(String url, String userAgent, byte[] postData, String contentDisposition, String mimeType, String referer, long contentLength,
                                    String cookie, String extra) {

		}

		@Override
		public void onDownloadVideo(String url, long size, int type) {

        }
	}

}
