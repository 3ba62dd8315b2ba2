/*
 * Shows a game's H5 page in a WebView, with a download, install or open button for that game
 * underneath. onCreate reads url, title and gid from the launching Intent, asks HttpUtils for the
 * game record (answered through MyHandler) and loads the page. Once the Game arrives, refreshState
 * derives a numeric state from two things: the shared DownloadService task for the game's download
 * URL and the installed package version. That state sets the button text and the progress bar. The
 * activity adds itself as a listener on that task; each callback posts refreshState to the main
 * thread, and onDestroy removes the listener. A popup menu opens the page in a browser or shares
 * it to WeChat or QQ, and injected JavaScript reports page images to HtmlImageInterface for
 * full-screen viewing.
 */
package com.pelmetia.kuaifanshouyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.pelmetia.kuaifanshouyou.activity.GiftActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.ShowImageActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.dao.GameDao;
import com.pelmetia.kuaifanshouyou.download.DownloadListener;
import com.pelmetia.kuaifanshouyou.download.DownloadManager;
import com.pelmetia.kuaifanshouyou.download.DownloadTask;
import com.pelmetia.kuaifanshouyou.service.DownloadService;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.AppUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.Util;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class WebActivity extends Activity implements View.OnClickListener,
		IUiListener, DownloadListener {

	private WebView webView;
	private ProgressBar progressBar;
	private View downView;
	private View backBtn;
	private View moreBtn;
	private TextView title;
	private Button mGameBtn; // 游戏下载按钮
	private Button mGiftBtn; // 游戏礼包按钮
	private NumberProgressBar mProgress;
	private int id; // 本页面打开游戏的ID
	/**
	 * Values used here: -1 error, 0 nothing downloaded, 1 and 2 downloading, 3 paused or stopped,
	 * 4 downloaded and ready to install, 5 installed and current, 6 installed but older than
	 * mGame.getVersion(), 7 shown as "continue".
	 */
	private int state; // 游戏的下载安装状态
	/**
	 * Created during construction, so it is tied to the main thread's looper; download callbacks
	 * post to it so that UI work runs there.
	 */
	private Handler mHandler = new MyHandler();
	/**
	 * Placeholder until MyHandler case 1 replaces it with the fetched record; refreshState and the
	 * click listener can read it before then.
	 */
	private Game mGame = new Game();

	private String mTitle;
	/**
	 * Updated by GameWebViewClient whenever an http(s) link is followed, so "open in browser" uses
	 * the latest page rather than the launch URL.
	 */
	private String mUrl;

	private PopupWindow mMenu;
	/**
	 * Kept as a field so addImageClickListner can clear its URL list before each injection.
	 */
	private HtmlImageInterface mImageInterface;

	private View mOpenInBrowserBtn;
	private View mShareToWXBtn;
	private View mShareToPYQBtn;
	private View mShareToQQBtn;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syz_activity_web);
		// 加载H5的内容
		Intent intent = getIntent();
		if (intent != null) {
			mUrl = intent.getStringExtra("url");
			mTitle = intent.getStringExtra("title");
			// Falls back to the Intent's data URI when no "url" extra is given, for example when
			// the activity is launched by a VIEW intent.
			if (mUrl == null) {
				mUrl = intent.getDataString();
			}
		}
		
		// gid may arrive as a String or an int extra. For "42", parseInt gives 42. For an int
		// extra 42, getStringExtra returns null, parseInt throws, and getIntExtra yields 42; with
		// neither present, id becomes -1.
		String idStr = intent.getStringExtra("gid");
		try {
			id = Integer.parseInt(idStr);
		} catch (Exception e) {
			id = intent.getIntExtra("gid", -1);
		}
		// The reply arrives as a message on mHandler; see MyHandler for the cases handled.
		HttpUtils.getInstance().getGameById(mHandler, id);

		webView = (WebView) findViewById(R.id.webView);
		// 删除有安全隐患的js接口
		webView.removeJavascriptInterface("searchBoxJavaBredge_");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		downView = findViewById(R.id.downView);
		backBtn = findViewById(R.id.backBtn);
		title = (TextView) findViewById(R.id.title);

		backBtn.setOnClickListener(this);

		moreBtn = findViewById(R.id.moreBtn);
		moreBtn.setOnClickListener(this);
		// 打开H5的js属性
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存策略
		// 加载H5内容的监听
		webView.setWebChromeClient(new GameWebChromeClient());// 网页加载内容的监听
		webView.setWebViewClient(new GameWebViewClient());
		// 设置下载监听事件
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		mImageInterface = new HtmlImageInterface(this);
		// The name "imagelistner" must match window.imagelistner in the script injected by
		// addImageClickListner.
		webView.addJavascriptInterface(mImageInterface, "imagelistner");
		// 打开H5连接
		webView.loadUrl(mUrl);

		mGameBtn = (Button) findViewById(R.id.gameBtn);
		mGiftBtn = (Button) findViewById(R.id.giftBtn);
		mProgress = (NumberProgressBar) findViewById(R.id.pb);

		mGameBtn.setOnClickListener(new OnGameBtnClickListener());
		mGiftBtn.setOnClickListener(this);
		mProgress.setOnClickListener(this);

		// This first call runs against the placeholder Game; MyHandler calls refreshState again
		// once real data arrives.
		refreshState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.moreBtn:
			showMenu();
			break;
		// Sharing needs a logged-in user because the share link comes from the current user;
		// otherwise LoginActivity opens and the menu stays shown.
		case R.id.shareToQQBtn:
			/** QQ分享 */
			if (AppContext.getInstance().isLogined()) {
				mMenu.dismiss();
				shareToQQ();
			} else {
				Intent intent2 = new Intent(WebActivity.this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.shareToWXBtn:
			if (!AppContext.getInstance().isLogined()) {
				Intent intent1 = new Intent(WebActivity.this, LoginActivity.class);
				startActivity(intent1);
			}else{
				mMenu.dismiss();
				shareToWX();
			}
			break;
		case R.id.shareToPYQBtn:
			if (!AppContext.getInstance().isLogined()) {
				startActivity(new Intent(WebActivity.this, LoginActivity.class));
			} else {
				shareToPYQ();
			}
			break;
		case R.id.openInBrowserBtn:
			mMenu.dismiss();
			// mUrl is the last followed http(s) URL, not necessarily the one the activity was
			// launched with.
			Uri uri = Uri.parse(mUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.giftBtn:
			Intent intent2 = new Intent(WebActivity.this, GiftActivity.class);
			// The game name is passed as the search keyword for the gift list.
			intent2.putExtra("keyword", mGame.getName());
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and only finishes at its start; returning true
		// consumes the key. Other keys return false without reaching super.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * 显示菜单
	 */
	private void showMenu() {
		// The popup is inflated once and reused; its four buttons route to this activity's
		// onClick.
		if (mMenu == null) {
			View v = getLayoutInflater().inflate(R.layout.syz_web_menu, null);
			mMenu = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, true);
			mMenu.setOutsideTouchable(true);
			ColorDrawable colorDrawable = new ColorDrawable(000000);
			mMenu.setBackgroundDrawable(colorDrawable);
			mOpenInBrowserBtn = v.findViewById(R.id.openInBrowserBtn);
			mShareToQQBtn = v.findViewById(R.id.shareToQQBtn);
			mShareToWXBtn = v.findViewById(R.id.shareToWXBtn);
			mShareToPYQBtn = v.findViewById(R.id.shareToPYQBtn);

			mOpenInBrowserBtn.setOnClickListener(this);
			mShareToQQBtn.setOnClickListener(this);
			mShareToWXBtn.setOnClickListener(this);
			mShareToPYQBtn.setOnClickListener(this);
		}
		// Anchored under the "more" button each time it is shown.
		mMenu.showAsDropDown(moreBtn);
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void shareToPYQ() {
		WXWebpageObject webpage = new WXWebpageObject();
		// The link is the current user's URL tagged with from=wx. getCurrentUser() is reached only
		// after the isLogined() check in onClick.
		webpage.webpageUrl = AppContext.getInstance().getCurrentUser().getUrl()
				+ "?from=wx";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我在玩《" + mTitle + "》";
		msg.description = "用快返手游玩这个游戏，终身返利，100%返利，自动返利，一起来吧...";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id, distinct for requests
		// made in different milliseconds.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneTimeline posts to the timeline; shareToWX differs mainly in using WXSceneSession.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		AppContext.api.sendReq(req);
	}

	/**
	 * 分享到微信好友
	 */
	private void shareToWX() {
		// Repeats the login check, so a direct call without a user also opens LoginActivity.
		if (!AppContext.getInstance().isLogined()) {
			Intent intent2 = new Intent(WebActivity.this, LoginActivity.class);
			startActivity(intent2);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = AppContext.getInstance().getCurrentUser().getUrl()
					+ "?from=wx";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "我在玩《" + mTitle + "》";
			msg.description = "用快返手游玩这个游戏，终身返利，100%返利，自动返利，一起来吧...";
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = Util.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// Only the friend share clears AppContext.isShare, and it does so just before sending.
			AppContext.isShare = false;
			AppContext.api.sendReq(req);
		}

	}

	/**
	 * 分享到QQ
	 */
	private void shareToQQ() {
		final Bundle params = new Bundle();
		// Keys follow the QQ SDK share bundle; title, summary and image describe the card shown in
		// QQ.
		params.putString("title", "我在玩《" + mTitle + "》");//分享标题
		params.putString("targetUrl",
				AppContext.getInstance().getCurrentUser().getUrl()
						+ "?from=qq");// 分享URL
		params.putString("summary",
				"用快返手游玩这个游戏，终身返利，100%返利，自动返利，一起来吧...");//分享描述
		params.putString("imageUrl",
				"http://images.example/2015/06/19/5583bb814322d.png");//分享图片URL
		params.putString("appName", "快返手游Android客户端");//手机QQ客户端顶部，替换“返回”按钮文字
		// 0&0x01 evaluates to 0, so cflag is always 0.
		params.putInt("cflag", 0&0x01);
		params.putInt("req_type", 1);// 分享类型

		doShareToQQ(params);
	}

	/**
	 * 在子线程中执行任务
	 * 
	 * @param params
	 */
	private void doShareToQQ(final Bundle params) {
		// The share call runs on its own thread, which needs a Looper for the SDK call (see the
		// comment below).
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();// 非UI线程使用不能少
				AppContext.mTencent.shareToQQ(WebActivity.this, params,
						WebActivity.this);
				// quit is posted before loop() starts, so the loop first handles whatever
				// shareToQQ queued on this looper ahead of it, then ends and lets the thread
				// finish.
				new Handler().post(Looper.myLooper()::quit);// 分享调用之后结束本线程的 Looper
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onCancel() {
		// QQ share result callback. The toast uses the application context, and any exception from
		// showing it is ignored.
		try {
			Toast.makeText(AppContext.getInstance(), "分享被取消",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}

	}

	@Override
	public void onComplete(Object response) {
		try {
			Toast.makeText(AppContext.getInstance(), "分享成功",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	/**
	 * QQ share errors give the user no feedback.
	 */
	@Override
	public void onError(UiError e) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(WebActivity.this, "Web");
		// Recomputes the state so installs or downloads finished while the page was hidden show
		// correctly.
		refreshState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(WebActivity.this, "Web");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// refreshState 加的下载监听在页面关闭时去掉
		DownloadTask task = DownloadService.downloadTasks.get(mGame.getUrl());
		if (task != null) {
			synchronized (task.getListeners()) {
				task.getListeners().remove(this);
			}
		}
	}

	@Override
	public void onPrepare(DownloadTask task) {
		// Each download callback sets state right away, but the posted refreshState recomputes it
		// from task.getState() and the install check, so the value set here only lasts until that
		// runs.
		state = 1;
		mHandler.post(new Runnable() {
			public void run() {
				refreshState();
			}
		});
	}
	
	@Override
	public void onStart(DownloadTask task) {
		state = 2;
		mHandler.post(new Runnable() {
			public void run() {
				refreshState();
			}
		});
	}

	@Override
	public void onDownloading(final DownloadTask task) {
		mHandler.post(new Runnable() {
			public void run() {
				// Byte counts are scaled to KB to fit the int progress bar. For example,
				// 150,000,000 bytes gives a max of 146484.
				mProgress.setMax((int) (task.getCount() / 1024));
				mProgress.setProgress((int) (task.getCurrent() / 1024));
			}
		});
	}

	@Override
	public void onStop(DownloadTask task) {
		state = 3;
		mHandler.post(new Runnable() {
			public void run() {
				refreshState();
			}
		});
	}

	@Override
	public void onPause(DownloadTask task) {
		state = 3;
		mHandler.post(new Runnable() {
			public void run() {
				refreshState();
			}
		});
	}

	@Override
	public void onResume(DownloadTask task) {
		state = 1;
		mHandler.post(new Runnable() {
			public void run() {
				refreshState();
			}
		});
	}

	/**
	 * Retries leave the UI unchanged.
	 */
	@Override
	public void onRetry(DownloadTask task) {
	}

	@Override
	public void onError(DownloadTask task, File file, final int code) {
		// The toast is chosen by code; any unlisted code shows the network error string with the
		// code formatted in.
		state = -1;
		mHandler.post(new Runnable() {
			public void run() {
				refreshState();
				switch (code) {
				case FILE_NOT_FOUND:
					ToastUtils.toastMsg(R.string.syz_file_not_found
							, Toast.LENGTH_LONG).show();
					break;
				case SPACE_NOT_ENOUGH:
					ToastUtils.toastMsg(R.string.syz_no_more_space
							, Toast.LENGTH_LONG).show();
					break;
				case APK_NOT_FOUND:
					ToastUtils.toastMsg(R.string.syz_apk_not_found
							, Toast.LENGTH_LONG).show();
					break;
				case FILE_ERROR:
					ToastUtils.toastMsg(R.string.syz_file_error
							, Toast.LENGTH_LONG).show();
					break;
				default:
					ToastUtils.toastMsg(getString(R.string.syz_bad_network
							, code), Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
	}

	@Override
	public void onSucc(DownloadTask task, File file) {
		state = 4;
		mHandler.post(new Runnable() {
			public void run() {
				refreshState();
			}
		});
	}

	/**
	 * 刷新为当前游戏的状态
	 */
	private void refreshState() {
		// Download tasks are shared across screens in DownloadService.downloadTasks, keyed by the
		// game's download URL.
		DownloadTask task = DownloadService.downloadTasks.get(mGame.getUrl());
		if (task != null) {
			state = task.getState();
		} else {
			state = 0;
		}
		// Installation overrides any task state. For example, if the installed versionCode is 3
		// and mGame.getVersion() is 5, state becomes 6 (Update); if the versions are equal, it
		// becomes 5 (Open). This check uses the Intent's id, while the click listener uses
		// mGame.getGid().
		if (GameDao.isInstalled(id)) {
			if (AppUtils.getVersionCode(mGame.getPkgName()) < mGame.getVersion()) {
				state = 6;
			} else {
				state = 5;
			}
		}
		System.out.println("Web_state = " + state);
		// In states 2 and 3 the activity attaches itself to the task if it is not already
		// listening, so reopening the page mid-download keeps the progress bar updating.
		switch (state) {
		case -1:
			mProgress
					.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);
			mProgress.setMax((int) (task.getCount() / 1024));
			mProgress.setProgress((int) (task.getCurrent() / 1024));
			break;
		case 0:
			mProgress
					.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
			mGameBtn.setText(R.string.syz_download);
			break;
		case 1:
			mProgress
					.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);
			mGameBtn.setText(R.string.syz_pause);
			mProgress.setMax((int) (task.getCount() / 1024));
			mProgress.setProgress((int) (task.getCurrent() / 1024));
			mGameBtn.setText(R.string.syz_pause);
			break;
		case 3:
			mGameBtn.setText(R.string.syz_goon);
			mProgress
					.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);
			mProgress.setMax((int) (task.getCount() / 1024));
			mProgress.setProgress((int) (task.getCurrent() / 1024));
			if (!task.getListeners().contains(this)) {
				task.addListener(this);
			}
			break;
		case 2:
			mProgress
					.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);
			mGameBtn.setText(R.string.syz_pause);
			mProgress.setMax((int) (task.getCount() / 1024));
			mProgress.setProgress((int) (task.getCurrent() / 1024));
			if (!task.getListeners().contains(this)) {
				task.addListener(this);
			}
			break;
		case 4:
			mProgress
					.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
			mGameBtn.setText(R.string.syz_install);
			break;
		case 5:
			mProgress
					.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
			mGameBtn.setText(R.string.syz_open);
			break;
		case 6:
			mProgress
					.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
			mGameBtn.setText(R.string.syz_update);
			break;
		case 7:
			mProgress
					.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);
			mGameBtn.setText(R.string.syz_goon);
			mProgress.setMax((int) (task.getCount() / 1024));
			mProgress.setProgress((int) (task.getCurrent() / 1024));
			break;
		default:
			break;
		}
	}

	/**
	 * 完成html的image点击的js代码注入
	 */
	private void addImageClickListner() {
		// 每次加载完都重新登记本页的图片，先清掉以前的
		mImageInterface.urls.clear();
		// 这段js函数的功能就是遍历所有的img节点，并添加onclick函数，在点击的时候调用本地接口传递url过去
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i = 0; i<objs.length; i++){"
				+ "objs[i].index = i;"
				+ "window.imagelistner.addImage(objs[i].src);"
				+ "}" + "for(var i=0;i<objs.length;i++)" + "  {"
				+ "    objs[i].onclick=function()" + "      {"
				+ "          window.imagelistner.openImage(this.index);"
				+ "      }" + "  }" + "})()");
	}

	/**
	 * webview 下载监听
	 */
	private class MyWebViewDownLoadListener implements
			android.webkit.DownloadListener {
		/**
		 * Files the page asks to download are handed to whatever app handles ACTION_VIEW for the
		 * URL, not to the in-app DownloadManager.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			WebActivity.this.startActivity(intent);
		}
	}

	/**
	 * 网页内图片点击的js接口
	 */
	class HtmlImageInterface {
		private Context context;
		/**
		 * Filled by addImage in document order, and cleared before each injection so that the
		 * script's index matches list positions.
		 */
		private ArrayList<String> urls = new ArrayList<String>();

		public HtmlImageInterface(Context context) {
			this.context = context;
		}

		/**
		 * JavaScript calls to these methods arrive on a WebView background thread, not the main
		 * thread.
		 */
		@JavascriptInterface
		public void openImage(int index) {
			System.out.println(index);
			Intent intent = new Intent(context, ShowImageActivity.class);
			// The whole list goes with the clicked index. For example, clicking the third image on
			// the page sends index 2.
			intent.putStringArrayListExtra("imgurls", urls);
			intent.putExtra("index", index);
			context.startActivity(intent);
		}

		@JavascriptInterface
		public void addImage(String url) {
			urls.add(url);
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the Game. Only then do the download bar, the "more" button and the
			// progress bar become visible. -1 carries a message string in obj, and -3 means bad
			// data.
			switch (msg.what) {
			case 1:
				mGame = (Game) msg.obj;
				// The game's page URL is the one loaded now, so it may differ from the launch URL
				// if a link was followed.
				mGame.setPageUrl(mUrl);
				downView.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.VISIBLE);
				refreshState();
				break;
			case -3:
				ToastUtils.toastMsg(R.string.syz_data_error
						, Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect
						, Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout
						, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	class OnGameBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every game-button action requires login; otherwise LoginActivity opens and nothing
			// else happens.
			if (!AppContext.getInstance().isLogined()) {
				Intent intent = new Intent(WebActivity.this, LoginActivity.class);
				WebActivity.this.startActivity(intent);
			} else {
				// Re-derives the state as refreshState does, except that with no task the previous
				// state value is kept.
				DownloadTask task = DownloadService.downloadTasks.get(mGame
						.getUrl());
				if (task != null) {
					state = task.getState();
				}
				if (GameDao.isInstalled(mGame.getGid())) {
					if (AppUtils.getVersionCode(mGame.getPkgName()) < mGame
							.getVersion()) {
						state = 6;
					} else {
						state = 5;
					}
				}
				switch (state) {
				// States 0 and 6 start a fresh download. The new task is put in the shared map
				// before addDownloadTask so other screens can find it by URL, and the game is
				// saved through GameDao.
				case 0:
				case 6:
					HttpUtils.getInstance().onDownload(mGame.getGid());
					AppContext.downloadCount++;
					StatService.trackCustomEvent(WebActivity.this,"Download", mGame.getName(),AppContext.tgid);
					mGame.setState(1);
					task = new DownloadTask();
					task.setGid(mGame.getGid());
					// The file name joins the game name, "_", AppContext.tgid and ".apk".
					task.setFileName(mGame.getName() + "_"
							+ AppContext.tgid + ".apk");
					task.setUrl(mGame.getUrl());
					task.setState(1);
					state = 1;
					DownloadService.downloadTasks.put(mGame.getUrl(), task);
					DownloadManager.getInstance().addDownloadTask(task,
							WebActivity.this);
					GameDao.saveGame(mGame);
					break;
				case 4:
					// Installs from the shared task's path. If installApk returns false, the state
					// resets to 0, a not-found toast shows and the task is deleted.
					GameDao.changeTgid(mGame.getGid());
					if (!AppContext.getInstance().installApk(
							DownloadService.downloadTasks.get(mGame.getUrl())
									.getPath())) {
						mGame.setState(0);
						state = 0;
						ToastUtils.toastMsg(R.string.syz_apk_not_found
								, Toast.LENGTH_SHORT).show();
						DownloadService.deleteTask(mGame.getUrl());
					}
					break;
				case 1:
				case 2:
					// Pauses the running download and marks both game and task as 3.
					mGame.setState(3);
					task.setState(3);
					state = 3;
					DownloadManager.getInstance().pauseDownloadTask(task);
					break;
				case 3:
				case -1:
					// Resumes a paused or failed task, refreshing its file name and URL from the
					// current game first.
					mGame.setState(1);
					task.setFileName(mGame.getName() + "_"
							+ AppContext.tgid + ".apk");
					task.setUrl(mGame.getUrl());
					task.setState(1);
					state = 1;
					DownloadManager.getInstance().resumeDownloadTask(task);
					break;
				case 5:
					AppContext.getInstance().startApp(mGame.getPkgName());
					break;
				case 7:
					// State 7 replaces the stored task with a new one at state 2 and starts it.
					mGame.setState(2);
					DownloadTask task1 = new DownloadTask();
					task1.setGid(mGame.getGid());
					task1.setFileName(mGame.getName() + "_"
							+ AppContext.tgid + ".apk");
					task1.setUrl(mGame.getUrl());
					task1.setState(2);
					state = 2;
					DownloadService.downloadTasks.put(mGame.getUrl(), task1);
					DownloadManager.getInstance().addDownloadTask(task1,
							WebActivity.this);
					break;
				}
				// Recomputes the state from the task and the install check so the button matches
				// what was just done.
				refreshState();
			}
		}
	}
	class GameWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Below 100 the page progress bar replaces the title. At 100 the title returns, using
			// the Intent's title when it is non-empty and the page title otherwise.
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
				title.setVisibility(View.GONE);
			}
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(mTitle)) {
					title.setText(view.getTitle());
				} else {
					title.setText(mTitle);
				}

			}
			super.onProgressChanged(view, newProgress);
		}
	}
	class GameWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// http(s) links load inside this WebView and are remembered in mUrl. Any other scheme,
			// such as a tel: link, goes to the system as a VIEW intent.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				mUrl = url;
				view.loadUrl(url);
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				WebActivity.this.startActivity(intent);
			}
			// Always returns true because this method has already loaded or dispatched every URL.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the page body with a not-found message by running JavaScript in the view.
			String data = "找不到指定页面！";
			view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every page load so that each new page gets its image click hooks.
			addImageClickListner();
		}
	}
}
