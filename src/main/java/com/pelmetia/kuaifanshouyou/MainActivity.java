/*
 * Shows the home screen: a grid of buttons opens other screens, with TabActivity given a
 * currentTabId extra to choose its tab, and a banner pager auto-scrolls AppContext.banners.
 * onCreate registers a package add/remove/change receiver, which onDestroy unregisters. It may
 * also open the intro screen and starts a version check and a startup request. Exit happens by
 * pressing back twice within two seconds or by dragging the window right past a quarter of its
 * width. Both exit paths clear CacheManager and finish. versionInfo must be set before
 * showUpdateIfNeeded runs.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.pelmetia.kuaifanshouyou.adapter.BannerAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.broadcast.AppChangeReciver;
import com.pelmetia.kuaifanshouyou.bean.VersionInfo;
import com.pelmetia.kuaifanshouyou.cache.CacheManager;
import com.pelmetia.kuaifanshouyou.ui.DialogHelper;
import com.pelmetia.kuaifanshouyou.util.ApiClient;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 首页
 */
public class MainActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener {

    private View gameCenterBtn, getGiftBtn, bindKfBtn, inviteFriendsBtn,
            gameMarketBtn, serverListBtn, helpBtn, meBtn, strategeBtn;
    /**
     * Reused by every click case, and overwritten each time.
     */
    private Intent intent;

    float touchStartX; // 滑动触屏事件的上一个位置

    VersionInfo versionInfo;
    Animation pressAnim, upAnim;

    private AutoScrollViewPager pager;
    private BannerAdapter bannerAdapter;

    /**
     * 监听应用的安装、卸载和变更
     */
    private AppChangeReciver appChangeReceiver;
    private IntentFilter receiverFilter;


    /**
     * The back-key exit state: the time of the press that opened the current two-second window,
     * and whether a first press has happened. exitPending is never reset to false once set.
     */
    private long lastBackTime = 0L;
    private long currentBackTime = 0L;
    private boolean exitPending = false;

    /**
     * Handed to ApiClient.checkVersion in onCreate.
     */
    private Handler handler = new MainHandler(this);

    /**
     * 有新版本时显示升级对话框
     */
    final void showUpdateIfNeeded() {
        // A version code above 26 opens the update dialog. At 26 or below nothing is shown, unlike
        // the help screen, which shows a toast.
        if (versionInfo.getVersionCode() > 26) {
            DialogHelper.showUpdateDialog(MainActivity.this, versionInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.strategeBtn:
                // 攻略
                intent = new Intent(this, StrategeActivity.class);
                startActivity(intent);
                break;
            case R.id.gameCenter:
                // 游戏中心页面
                intent = new Intent(this, GameCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.gameMarket:
                // 游戏市场页面
                intent = new Intent(this, TabActivity.class);
                intent.putExtra("currentTabId", 1);
                startActivity(intent);
                break;
            case R.id.bindKf:

                // 快返账户绑定页面
                intent = new Intent(this, BindActivity.class);
                startActivity(intent);
                break;
            case R.id.getGift:

                // 领取礼包页面，二级tab容器
                intent = new Intent(this, TabActivity.class);
                intent.putExtra("currentTabId", 2);
                startActivity(intent);
                break;
            case R.id.inviteFriends:

                // 邀请好友页面，二级容器tab
                intent = new Intent(this, TabActivity.class);
                intent.putExtra("currentTabId", 3);
                startActivity(intent);
                break;
            case R.id.serverList:

                // 游戏服务器页面
                intent = new Intent(this, ServerActivity.class);
                startActivity(intent);
                break;
            case R.id.help:

                // 帮助页面
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.me:

                // 我的页面，二级页面tab
                intent = new Intent(this, TabActivity.class);
                intent.putExtra("currentTabId", 4);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*动态注册包监听广播*/
        appChangeReceiver = new AppChangeReciver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        receiverFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        receiverFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired across
        // the activity's lifetime.
        registerReceiver(appChangeReceiver, receiverFilter);



        setContentView(R.layout.main);

        // 用户未看过使用介绍时打开介绍页面
        SharedPreferences settings = getSharedPreferences("kf_setting", Context.MODE_PRIVATE);
        // A missing key counts as true, so the intro opens on a first run and every time until the
        // flag is stored as false.
        boolean hasLearn = settings.getBoolean("hasLearn", true);
        if (hasLearn) {
            Intent intent = new Intent(this, UseInstoduceActivity.class);
            startActivity(intent);
        }

        // Touch events on the whole window go to onTouch, which drives drag-to-exit.
        getWindow().getDecorView().setOnTouchListener(this);
        pressAnim = AnimationUtils.loadAnimation(this, R.anim.button_press);
        upAnim = AnimationUtils.loadAnimation(this, R.anim.button_up);


        gameCenterBtn = findViewById(R.id.gameCenter);
        gameCenterBtn.setOnClickListener(this);
        gameCenterBtn.setOnTouchListener(new ButtonTouchListener(this));

        getGiftBtn = findViewById(R.id.getGift);
        getGiftBtn.setOnTouchListener(new ButtonTouchListener(this));
        getGiftBtn.setOnClickListener(this);

        bindKfBtn = findViewById(R.id.bindKf);
        bindKfBtn.setOnClickListener(this);
        bindKfBtn.setOnTouchListener(new ButtonTouchListener(this));

        inviteFriendsBtn = findViewById(R.id.inviteFriends);
        inviteFriendsBtn.setOnClickListener(this);
        inviteFriendsBtn.setOnTouchListener(new ButtonTouchListener(this));

        gameMarketBtn = findViewById(R.id.gameMarket);
        gameMarketBtn.setOnClickListener(this);
        gameMarketBtn.setOnTouchListener(new ButtonTouchListener(this));

        serverListBtn = findViewById(R.id.serverList);
        serverListBtn.setOnClickListener(this);
        serverListBtn.setOnTouchListener(new ButtonTouchListener(this));

        helpBtn = findViewById(R.id.help);
        helpBtn.setOnClickListener(this);
        helpBtn.setOnTouchListener(new ButtonTouchListener(this));

        meBtn = findViewById(R.id.me);
        meBtn.setOnClickListener(this);
        meBtn.setOnTouchListener(new ButtonTouchListener(this));

        strategeBtn = findViewById(R.id.strategeBtn);
        strategeBtn.setOnClickListener(this);
        strategeBtn.setOnTouchListener(new ButtonTouchListener(this));

        /*
         广告栏
    	*/
        pager = (AutoScrollViewPager) findViewById(R.id.pager);
        bannerAdapter = new BannerAdapter(this, AppContext.banners);
        pager.setAdapter(bannerAdapter);
        // Keeps every banner page alive off-screen. ViewPager raises a limit below 1 to its
        // default, so an empty banner list does not break this call.
        pager.setOffscreenPageLimit(AppContext.banners.size());

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // Pages advance every 3000 ms, and the factor 2.0 doubles the duration of each slide
        // animation.
        pager.setInterval(3000);
        pager.setAutoScrollDurationFactor(2.0);
        pager.startAutoScroll();

        ApiClient.getInstance().checkVersion(handler);

        ApiClient.getInstance().sendStartupRequest();
    }


    /**
     * 取消包变化监听
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消注册广播接收器
        unregisterReceiver(appChangeReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at t=0 shows the toast. A second press at 1500 ms exits,
            // while one at 2500 ms shows the toast again and restarts the window from 2500.
            if (!exitPending) {
                lastBackTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                exitPending = true;
            } else {
                currentBackTime = System.currentTimeMillis();
                if (currentBackTime - lastBackTime < 2000L) {
                    // 清除缓存数据
                    CacheManager.getInstance().clear();
                    finish();
                    isHandle = super.onKeyDown(keyCode, event);
                } else {
                    lastBackTime = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }

        // The return value is false for back presses that only show the toast.
        return isHandle;
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.tencent.stat.StatService.trackEndPage(this, "主页");
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.tencent.stat.StatService.trackBeginPage(this, "主页");
    }

    float scrollOffset = 0;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录起始坐标
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // hasMoved is positive for a leftward move and negative for a rightward one,
                // because it subtracts the new x from the previous x.
                int hasMoved = (int) (touchStartX - event.getX());
                // Allows only non-positive scroll offsets, so the content can be dragged right but
                // never left of its start. For example, with scrollX at 0, a leftward delta of +10
                // is refused.
                if (view.getScrollX() + hasMoved <= 0) {
                    view.scrollBy(hasMoved, 0);
                }

                // Each move measures from the previous event rather than the down point, so
                // scrollBy receives incremental deltas.
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:

                // Exits once the drag passes a quarter of the width. For width 1080, a scrollX of
                // -271 gives 1080-1084 < 0 and exits, while -270 gives 0 and snaps back.
                if (view.getWidth() + view.getScrollX() * 4 < 0) {
                    // 清除缓存数据
                    CacheManager.getInstance().clear();
                    finish();
                } else {
                    view.scrollTo(0, 0);
                }

                break;
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
