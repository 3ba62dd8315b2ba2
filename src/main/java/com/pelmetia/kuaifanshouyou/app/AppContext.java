/*
 * Sets up process-wide state when the app starts, then serves as a global holder reached through
 * getInstance and many public static fields. In onCreate it registers activity callbacks that show
 * or hide the floating button by counting started activities. It also reads the channel id from
 * the APK into register_id and tgid, starts the image loader and the QQ and WeChat SDKs, and
 * records installed package versions. After loading the saved users it may auto-login, then starts
 * the polling and download services and creates folders on external storage. Login state lives in
 * user: setCurrentUser switches tgid to the user's value, and logOut restores register_id.
 */
package com.pelmetia.kuaifanshouyou.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.MsgActivity;
import com.pelmetia.kuaifanshouyou.activity.WelcomeActivity;
import com.pelmetia.kuaifanshouyou.bean.Ad2;
import com.pelmetia.kuaifanshouyou.bean.ContactInfo;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.bean.QQ;
import com.pelmetia.kuaifanshouyou.bean.User;
import com.pelmetia.kuaifanshouyou.dao.JsonDao;
import com.pelmetia.kuaifanshouyou.dao.MsgDao;
import com.pelmetia.kuaifanshouyou.dao.UserListDao;
import com.pelmetia.kuaifanshouyou.service.DownloadService;
import com.pelmetia.kuaifanshouyou.service.NotificationService;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.AppUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.logger.LogLevel;
import com.pelmetia.kuaifanshouyou.utils.logger.Logger;
import com.pelmetia.kuaifanshouyou.view.FloatWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.tencent.tauth.Tencent;

import cy.mobile.unit.PollingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppContext extends Application {
	private static final String TAG = "AppContext";

	public static boolean isShare = false;
	public static boolean hasNewRole = false;
	public static boolean hasNewMsg = false;
	public static boolean hasNewTequRole = false;
	public static int downloadCount = 0;
	/**
	 * Cached highest message id; getMaxMsgId always reloads it from MsgDao before returning it.
	 */
	private static int maxMsgId = 0;
	public static boolean hasNewGame = false;

	public static final ContactInfo CONTACT_INFO = new ContactInfo();

	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static IWXAPI api;
	public static Tencent mTencent;
	public static final int VERSION_CODE = 85;

	public static String register_id;
	public static String tgid;
	public static Map<String, Integer> apps;
	private static AppContext mAppContext;
	/**
	 * Counts activities between onStart and onStop; zero means no activity of this app is visible.
	 */
	private int mStartedActivityNum = 0;
	private int mCreatedActivityNum = 0;

	private final boolean isDEBUG = true;

	public static List<Ad2> ads = new ArrayList<>();

	public static QQ[] qqs = new QQ[5];

	public static QQ qq1 = new QQ();
	
	public static QQ qq2 = new QQ();

	public static QQ qq3 = new QQ();

        public static QQ qq4 = new QQ();

	public static QQ qq5 = new QQ();

	static {
		// Each array slot and its matching qq field hold the same QQ object, so a change made
		// through either one shows in both.
		qqs[0] = qq1;
		qq1.setName("加入玩家群");
		qq1.setQq("jw0RrOLST9bKU0hqKZLmYsnFFV2OHPHV");

		qqs[1] = qq2;
		qq2.setName("客服1:阿一");
		qq2.setQq("100000001");

		qqs[2] = qq3;
		qq3.setName("客服2:阿二");
		qq3.setQq("100000002");

		qqs[3] = qq4;
		qq4.setName("客服3:阿三");
		qq4.setQq("100000003");


		qqs[4] = qq5;
		qq5.setName("客服4:阿四");
		qq5.setQq("100000004");

		// Single default ad entry, made of an image link plus a package name and an activity class
		// name.
		Ad2 ad2 = new Ad2(
				"http://p1.game-portal.example/2015/11/12/56440772a55dd.jpg",
				"com.pelmetia.kuaifanshouyou", "com.pelmetia.kuaifanshouyou.StrategeActivity");
		ads.add(ad2);

	}

	public static String kf_count = "00000";

	/**
	 * Returns null until onCreate has run and stored the instance.
	 */
	public static AppContext getInstance() {
		return mAppContext;
	}

	public boolean getDebugAble() {
		return isDEBUG;
	}

	private CurrentUser user;

	private SharedPreferences preferences;
	private List<User> users;

	@Override
	public void onCreate() {
		// Assigned first so the later steps of onCreate can already reach this object through
		// getInstance.
		mAppContext = this;
		Logger.init().hideThreadInfo().setMethodCount(1).setLogLevel(LogLevel.FULL);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			// When the count falls back to zero, no activity is in the foreground, so the floating
			// button is removed.
			public void onActivityStopped(Activity activity) {
				mStartedActivityNum--;
				if (mStartedActivityNum == 0) {
					FloatWindow.getInstance(AppContext.this).removeBtn();
				}
			}

			public void onActivityStarted(Activity activity) {
				mStartedActivityNum++;
				// The button is not added when WelcomeActivity starts; for example,
				// WelcomeActivity starting gives a count of 1 and no button, and the next activity
				// starting adds it.
				if (mStartedActivityNum >= 1 && !(activity instanceof WelcomeActivity)) {
					FloatWindow.getInstance(AppContext.this).addBtn();
				}
			}

			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {

			}

			public void onActivityResumed(Activity activity) {

			}

			public void onActivityPaused(Activity activity) {

			}

			public void onActivityDestroyed(
					Activity activity) {
				mCreatedActivityNum--;
				// If a MsgActivity is destroyed while no activity is started, the app relaunches
				// its own package.
				if (mStartedActivityNum == 0 && activity instanceof MsgActivity) {
					startApp("com.pelmetia.kuaifanshouyou");
					return;
				}
			}

			public void onActivityCreated(
					Activity activity,
					Bundle savedInstanceState) {
				mCreatedActivityNum++;
			}
		});
		FloatWindow.getInstance(this);
		// The channel id becomes the statistics install channel and the default tgid that logOut
		// later returns to.
		register_id = cy.mobile.unit.Common.getChannelFromApk();

		StatConfig.setInstallChannel("CHANNAL_" + register_id);
		StatConfig.setDebugEnable(false);
		tgid = register_id;
		initImageLoader();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		regToWx();

		// Maps package name to versionCode, taken once at startup.
		List<PackageInfo> list = AppUtils.getInstallApps();
		apps = new HashMap<>();
		for (PackageInfo info : list) {
			apps.put(info.packageName, info.versionCode);
		}
    	maxMsgId = MsgDao.getMaxId();
        
		users = UserListDao.getUsers();
		preferences = getSharedPreferences("kf_setting", MODE_PRIVATE);
		// Auto-login uses only the first saved user, and only when the "autoLoginNextTime"
		// preference is set and at least one user is stored.
		if (user == null
				&& preferences.getBoolean("autoLoginNextTime", false)
				&& users.size() > 0) {
			Debug.log(TAG, "autoLogin");
			User tempUser = users.get(0);
			HttpUtils.getInstance().login(tempUser.getUsername(),
					tempUser.getPassword(), null);
		}

		hasNewGame = preferences.getBoolean("hasNewGame", false);

		
        // 开启轮询服务(每隔60s执行一次)
        PollingUtils.startPollingService(this, 60, NotificationService.class,
                NotificationService.ACTION);

        
        // The parent folder is created before "pic" because mkdir creates only one directory
        // level.
        File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/KuaiFanShouYou");
		if (!file.exists()) {
			file.mkdir();
		}

		File iconFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/KuaiFanShouYou/pic");
		if (!iconFile.exists()) {
			iconFile.mkdir();
		}
		
		Intent intent = new Intent(this,DownloadService.class);
		startService(intent);
		
		super.onCreate();
		System.out.println("AppContext-----getConnectInfo");
		HttpUtils.getInstance().getConnectInfo();
	}

	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
	}

	
	/**
	 * The logged value is the cached one from before the refresh on the next line.
	 */
	public static int getMaxMsgId(){
	  Debug.log(TAG, "maxid======>"+maxMsgId);
	  maxMsgId = MsgDao.getMaxId();
	  return maxMsgId;
	}
	
	public static void setMaxMsgId(int id){
	  maxMsgId = id;
	}
	
	/**
	 * Detects new roles by comparing the role count stored under the username with the current
	 * count; for example, stored 2 and current 3 sets hasNewRole and stores 3. A lower count
	 * changes nothing. Passing null clears the user but leaves tgid unchanged, unlike logOut.
	 */
	synchronized public void setCurrentUser(CurrentUser user) {
		this.user = user;
		if (user != null) {
			tgid = user.getTgid();

			if (preferences.getInt(user.getUsername(), 0) < user.getRoles()
					.size()) {
				hasNewRole = true;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(user.getUsername(), user.getRoles().size());
				editor.commit();
			}
		}
	}

	public CurrentUser getCurrentUser() {
		return user;
	}

	public void logOut() {
		user = null;
		tgid = register_id;
	}

	public boolean isLogined() {
		return user != null;
	}

	/**
	 * 检测网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		// A connection that is still being set up already counts as connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * The statistics event is recorded before the launch is attempted. Any exception during lookup
	 * or launch shows the "app not found" toast.
	 */
	public void startApp(String pkgName) {
		try {
			StatService.trackCustomEvent(this, "打开游戏", pkgName);
			Intent startIntent = AppUtils.getLaunchIntent(this, pkgName);
			startIntent.setAction(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(startIntent);
		} catch (Exception e) {
			ToastUtils.toastMsg(R.string.syz_app_not_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	public boolean installApk(String apkFilePath) {
		File file = new File(apkFilePath);
		Debug.log(TAG, apkFilePath);
		return installApk(file);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an Application context
	 * instead of an Activity.
	 */
	public void deleteApp(String pkgName) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DELETE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("package:" + pkgName));
		startActivity(intent);
	}

	/**
	 * Returns false when the file is null or missing; true only means the installer screen was
	 * launched, not that installation succeeded.
	 */
	public boolean installApk(File apkFile) {
		if (apkFile != null && apkFile.exists()) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(android.content.Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			startActivity(i);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Image loading runs at reduced thread priority and serves the most recent requests first
	 * (LIFO). Disk cache files are named by MD5 and the disk cache is capped at 50 MB.
	 */
	public void initImageLoader() {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Clears the WebView databases, the JSON cache and the internal and external cache
	 * directories, then sends message 1 to the handler after one second if a handler is given.
	 */
	public void clearCache(Handler handler) {
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		deleteDatabase("webviewCookiesChromium.db");
		deleteDatabase("webviewCookiesChromiumPrivate.db");
		JsonDao.deleteAll();
		File cacheDir = getCacheDir();
		deleteFile(cacheDir);
		Debug.log(TAG, cacheDir.getAbsolutePath());

		File externalCacheDir = getExternalCacheDir();
		if (externalCacheDir != null) {
			Debug.log(TAG, externalCacheDir.getAbsolutePath());
			deleteFile(externalCacheDir);
		}
		if (handler != null) {
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * Empties a directory tree: files at every depth are removed, while the directories
	 * themselves, including the top one, remain.
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (!file.isDirectory()) {
				file.delete();
			} else {
				for (File tmpFile : file.listFiles()) {
					if (tmpFile.isDirectory()) {
						deleteFile(tmpFile);
					} else {
						Debug.log(TAG, "delete----->" + tmpFile.getName());
						tmpFile.delete();
					}
				}
			}
		}
	}

	public String getorderId() {
		// Current milliseconds followed by an unpadded random number from 0 to 49999; for example,
		// 1000 ms and 42 give "100042", so the length of the result varies.
		String orderid = "" + System.currentTimeMillis()
				+ new Random().nextInt(50000);
		return orderid;
	}

	/**
	 * Shared scratch map that any code in the process can read or write.
	 */
	public static final HashMap<String, Object> tmp = new HashMap<>();

}
