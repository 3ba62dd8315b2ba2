/*
 * Robolectric tests of the H5 game and web page screens, the server-opening schedule and its
 * reminders, the help, feedback, contact and QQ screens, the game page's image gallery and the
 * gift grid. Web pages run without a browser: tests call WebViewClient, WebChromeClient and
 * JavaScript-interface methods directly and read what the shadow WebView loaded. Several tests
 * change shared state, such as the API URL property, the backend's gift list, the network, or
 * static fields on WXpay and WPA. Those that must put it back do so in finally blocks. Helpers
 * open the H5 game screen, reach its inner WebView, call interface methods by reflection and
 * simulate long presses.
 */
package com.pelmetia.kuaifanshouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.paytend.safepayplug.WXpay;
import com.pelmetia.kuaifanshouyou.activity.CSCenterActivity;
import com.pelmetia.kuaifanshouyou.activity.FeedBackActivity;
import com.pelmetia.kuaifanshouyou.activity.GameCenterActivity;
import com.pelmetia.kuaifanshouyou.activity.H5GameActivity;
import com.pelmetia.kuaifanshouyou.activity.HelpActivity;
import com.pelmetia.kuaifanshouyou.activity.MainActivity;
import com.pelmetia.kuaifanshouyou.activity.MeActivity;
import com.pelmetia.kuaifanshouyou.activity.ServerActivity;
import com.pelmetia.kuaifanshouyou.activity.ShowImageActivity;
import com.pelmetia.kuaifanshouyou.activity.TequActivity;
import com.pelmetia.kuaifanshouyou.activity.TestActivity;
import com.pelmetia.kuaifanshouyou.activity.web.H5WebActivity;
import com.pelmetia.kuaifanshouyou.adapter.ServerListAdapter;
import com.pelmetia.kuaifanshouyou.app.AppConfig;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.bean.H5Game;
import com.pelmetia.kuaifanshouyou.bean.Server;
import com.pelmetia.kuaifanshouyou.service.AlarmService;
import com.tencent.open.wpa.WPA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Jobs J1-J6 (H5 games, web pages), K1-K2 (server schedule), L1-L5 (help and contact), M1 and M3. */
public class WebServerHelpJobsTest extends JobTestBase {

	/** Calls a method of a JavaScript interface the page sees (the classes are not public). */
	private static void js(WebView web, String name, String method, Object... args) throws Exception {
		// The object registered under that name; the method is matched on name and argument count
		// only, not on argument types.
		Object iface = shadowOf(web).getJavascriptInterface(name);
		for (Method m : iface.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				// setAccessible lets reflection call a method of a non-public class from this
				// package.
				m.setAccessible(true);
				m.invoke(iface, args);
				return;
			}
		}
		// When nothing matches, the error names the method that was sought.
		throw new AssertionError(method);
	}

	/** H5GameActivity with the Intent H5GameListAdapter builds; returns the system view inside the X5 view. */
	private static H5GameActivity openH5Game() {
		return open(H5GameActivity.class, new Intent(app(), H5GameActivity.class)
				.putExtra("url", "http://m.play.example/play/2101"));
	}

	private static WebView gameWeb(H5GameActivity game) {
		// The X5 view's getView yields the Android WebView that Robolectric shadows, so loaded
		// URLs, reloads and interfaces are read there.
		return (WebView) x5(game).getView();
	}

	private static com.tencent.smtt.sdk.WebView x5(H5GameActivity game) {
		return (com.tencent.smtt.sdk.WebView) game.findViewById(R.id.game_webview);
	}

	/** J1, J2: the H5 tab's play button opens the game with the channel and asks the launcher for a shortcut. */
	@Test
	public void j1_j2_playH5GameAddsShortcut() {
		GameCenterActivity center = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
		click(center, R.id.myGameBtn);
		final ListView list = (ListView) center.findViewById(R.id.h5GameLV);
		waitFor(() -> list.findViewById(R.id.gameBtn) != null);
		View play = list.findViewById(R.id.gameBtn);
		// The play button's tag is its row view, and that row's own tag is the H5Game shown in it.
		H5Game h5 = (H5Game) ((View) play.getTag()).getTag();
		play.performClick();
		Intent next = nextStarted(center);
		assertEquals(h5.getGameUrl(), next.getStringExtra("url"));
		// The last broadcast the app sent is the launcher's shortcut request.
		Intent shortcut = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(h5.getName(), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("已添加桌面快捷方式", toastText());
		H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, next).setup().get();
		// The game's URL plus app=1 and a tgid taken from AppContext.register_id.
		assertEquals(h5.getGameUrl() + "?app=1&tgid=" + AppContext.register_id,
				shadowOf(gameWeb(game)).getLastLoadedUrl());
	}

	/** J1: a link off the game's site opens in the system, not in the page that holds KFSY; the game's own stay. */
	@Test
	public void j1_linkOffGameSiteOpensOutside() {
		H5GameActivity game = openH5Game();
		// false keeps a same-site link in the game's view; true means the link was taken away and
		// started as an Intent whose data is the link.
		assertFalse(x5(game).getWebViewClient().shouldOverrideUrlLoading(x5(game), "http://m.play.example/play/2101/2"));
		assertTrue(x5(game).getWebViewClient().shouldOverrideUrlLoading(x5(game), "http://ads.example/offer.html"));
		assertEquals("http://ads.example/offer.html", nextStarted(game).getDataString());
	}

	/** J1: a game-site link with a path and a query keeps both, and the channel goes after the query. */
	@Test
	public void j1_gameSiteLinkKeepsItsQuery() {
		H5GameActivity game = openH5Game();
		// The link already has a query, so the channel is joined with an ampersand: server=2
		// becomes server=2&app=1&tgid=… instead of gaining a second question mark.
		x5(game).getWebViewClient().shouldOverrideUrlLoading(x5(game), "http://m.h5-games.example/game/7?server=2");
		assertEquals("http://m.h5-games.example/game/7?server=2&app=1&tgid=" + AppContext.register_id,
				shadowOf(gameWeb(game)).getLastLoadedUrl());
	}

	/** J1: a page that fails to load is tried once more, not again and again. */
	@Test
	public void j1_failedLoadRetriedOnce() {
		H5GameActivity game = openH5Game();
		for (int i = 0; i < 2; i++) {
			// The same error arrives twice for the same URL; only the first may lead to a reload.
			x5(game).getWebViewClient().onReceivedError(x5(game), -2, "net::ERR_INTERNET_DISCONNECTED",
					"http://m.play.example/play/2101");
		}
		// getReloadInvocations counts reload calls on the inner WebView.
		assertEquals(1, shadowOf(gameWeb(game)).getReloadInvocations());
	}

	/** J1: the file a page's upload field asks for goes back to the page. */
	@Test
	public void j1_chosenFileGoesBackToPage() {
		H5GameActivity game = openH5Game();
		Uri[] got = new Uri[1];
		// The callback stores the Uri it receives; the MIME type asks for images.
		x5(game).getWebChromeClient().openFileChooser(v -> got[0] = v, "image/*", "");
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Hands back the Intent the screen started for a result, with the picked Uri as its data.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, got[0]);
	}

	/** J6: the home tile 特权中心 opens the special zone, whose H5 list plays its special-zone H5 game. */
	@Test
	public void j6_specialZoneH5Play() {
		// The home tile help opens TequActivity, as StartupJobsTest's tile table also shows.
		TequActivity tequ = follow(open(MainActivity.class), R.id.help, TequActivity.class);
		final ListView list = (ListView) tequ.findViewById(R.id.lv_tequ_h5);
		waitFor(() -> list.findViewById(R.id.gameBtn) != null);
		// The special zone's H5 list holds exactly one game.
		assertEquals(1, list.getAdapter().getCount());
		View play = list.findViewById(R.id.gameBtn);
		H5Game h5 = (H5Game) ((View) play.getTag()).getTag();
		assertEquals("H5传奇霸主", h5.getName());
		play.performClick();
		Intent next = nextStarted(tequ);
		assertEquals(H5GameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(h5.getGameUrl(), next.getStringExtra("url"));
	}

	/** J3: without the pay plug-in its package goes from the app's folder to the installer; with it WXpay gets the order. */
	@Test
	public void j3_payInH5Game() throws Exception {
		// Cleared so that a request left by an earlier test cannot satisfy the check at the end.
		WXpay.lastRequest = null;
		H5GameActivity game = openH5Game();
		// Seven arguments, the count js uses to pick showWxPay; the second is the value later
		// checked in WXpay.lastRequest.
		Object[] order = { "m1", "order1", "100", "http://notify.example/", "元宝", "n1", "sign1" };
		// The first call is made with no plug-in package installed.
		js(gameWeb(game), "KFSY", "showWxPay", order);
		Intent installer = nextStarted(game);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The APK is offered to the installer from the app's files folder, and the file must
		// really exist there.
		assertEquals(new File(game.getFilesDir(), "PaytendSafePay.apk").getPath(), installer.getData().getPath());
		assertTrue(new File(installer.getData().getPath()).exists());
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.paytend.safepay";
		// Registers the plug-in's package with the package manager shadow, so the second call
		// finds it.
		shadowOf(app().getPackageManager()).installPackage(plugin);
		js(gameWeb(game), "KFSY", "showWxPay", order);
		assertEquals("order1", WXpay.lastRequest[1]);
		// With the plug-in present the request goes to WXpay and no installer opens.
		assertNull(nextStarted(game));
	}

	/** J4: the back key, the back button and the page's KFSY.exit() each leave the game. */
	@Test
	public void j4_exitH5Game() throws Exception {
		H5GameActivity byKey = openH5Game();
		// The back key finishes the screen, and before that the view loads a page saying the game
		// is exiting.
		byKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(byKey.isFinishing());
		assertTrue(shadowOf(gameWeb(byKey)).getLastLoadData().data.contains("正在退出游戏"));
		H5GameActivity byButton = openH5Game();
		click(byButton, R.id.backBtn);
		assertTrue(byButton.isFinishing());
		H5GameActivity byPage = openH5Game();
		// exit is called through the KFSY interface, as the page would call it.
		js(gameWeb(byPage), "KFSY", "exit");
		assertTrue(byPage.isFinishing());
	}

	/** J4: only the back key leaves the game; the volume key goes on to the system. */
	@Test
	public void j4_volumeKeyNotTaken() {
		H5GameActivity game = openH5Game();
		// dispatchKeyEvent returns false, so the key was not consumed and goes on to the system.
		assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(game.isFinishing());
	}

	/** J5: the daily-share page loads; app:// and weixin:// links go to the system; http://exit/ closes it. */
	@Test
	public void j5_webPageLinksAndExit() {
		loginDemo();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		click(share, R.id.btn_daily_share);
		// The page is built from the Intent the daily-share button started.
		H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, nextStarted(share)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.cy_wv_load_page);
		ShadowWebView shadow = shadowOf(web);
		// The page loads AppConfig's share URL.
		assertEquals(AppConfig.getShareHotUrl(), shadow.getLastLoadedUrl());
		for (String link : new String[] { "app://game?id=1", "weixin://wap/pay?prepayid=1" }) {
			// Each custom-scheme link is taken from the WebView and started as ACTION_VIEW with
			// the link unchanged as its data.
			assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
			Intent view = nextStarted(page);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link, view.getDataString());
		}
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://exit/");
		// onPageStarted is called after the override, as a real WebView would call it, before the
		// finish is checked.
		shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
		assertTrue(page.isFinishing());
	}

	/** J5 check: without a network the page offers the wireless settings instead of loading. */
	@Test
	public void j5_check_noNetworkOpensWirelessSettings() {
		setNetwork(null);
		// Built with no network, the screen loads nothing.
		H5WebActivity page = open(H5WebActivity.class,
				new Intent(app(), H5WebActivity.class).putExtra("url", AppConfig.getShareHotUrl()));
		assertNull(shadowOf((WebView) page.findViewById(R.id.cy_wv_load_page)).getLastLoadedUrl());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted(page).getAction());
		assertTrue(page.isFinishing());
	}

	private static ListView serverList(ServerActivity a, int page) {
		// The pager's child at the given index: 0 is today's list and 1 is tomorrow's in the tests
		// below.
		return (ListView) ((ViewPager) a.findViewById(R.id.serverVP)).getChildAt(page);
	}

	/** K1: the server screen lists today's and tomorrow's openings. */
	@Test
	public void k1_serverListsTodayAndTomorrow() {
		ServerActivity a = Robolectric.buildActivity(ServerActivity.class).setup().get();
		final ListView today = serverList(a, 0), tomorrow = serverList(a, 1);
		// The default backend data gives 4 openings today and 3 tomorrow.
		waitFor(() -> today.getCount() == 4 && tomorrow.getCount() == 3);
		waitFor(() -> tomorrow.findViewById(R.id.serNameTV) != null);
		assertEquals("星河战纪", text(tomorrow, R.id.serNameTV));
		// The first row for tomorrow is server 12.
		assertEquals(12, ((Server) tomorrow.getItemAtPosition(0)).getServer());
	}

	/** K1 check: with a full first page the next page is asked for; once a page comes back empty, no more. */
	@Test
	public void k1_check_pagingStopsOnEmptyPage() throws Exception {
		// Adds eight day-0 servers to the default seed, ids 81 to 88 at 23:01 to 23:08; with the
		// seed's four, today holds 12, a full first page.
		String seed = new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_DATA)), "UTF-8");
		StringBuilder servers = new StringBuilder("\"servers\": [");
		for (int i = 1; i <= 8; i++) {
			// Each entry ends in a comma because the seed's own entries follow it in the same
			// array.
			servers.append("{\"serverid\": ").append(80 + i).append(", \"kf_gameid\": 1, \"name\": \"新服\", \"day\": 0, \"at\": \"23:0").append(i).append("\"},");
		}
		// A temporary copy leaves the shared seed file unchanged.
		File data = File.createTempFile("seed", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), seed.replace("\"servers\": [", servers).getBytes("UTF-8"));
		// A second backend serves the changed data; the app is pointed at it through kfsy.api.url,
		// and the old value and the server's stop are both restored in finally.
		BackendServer twelve = BackendServer.start(0, data);
		String url = System.getProperty("kfsy.api.url");
		System.setProperty("kfsy.api.url", twelve.apiUrl());
		try {
			ServerActivity a = Robolectric.buildActivity(ServerActivity.class).setup().get();
			final ListView today = serverList(a, 0), tomorrow = serverList(a, 1);
			waitFor(() -> today.getCount() == 12 && tomorrow.getCount() == 3);
			final Dialog loading = ShadowDialog.getLatestDialog();
			assertFalse(loading.isShowing());
			// onScroll with first item 0 and 12 visible out of 12 puts the list's end on screen,
			// so the next page is asked for and the loading dialog shows.
			a.onScroll(today, 0, 12, 12);
			assertTrue(loading.isShowing());
			waitFor(() -> !loading.isShowing());
			// After that page came back empty, the same scroll shows no dialog and the count stays
			// 12.
			a.onScroll(today, 0, 12, 12);
			assertFalse(loading.isShowing());
			assertEquals(12, today.getCount());
		} finally {
			System.setProperty("kfsy.api.url", url);
			twelve.stop();
		}
	}

	/** K2: the alarm button sets an alarm five minutes before the opening; when it fires, the notification shows. */
	@Test
	public void k2_openingReminder() {
		ServerActivity a = Robolectric.buildActivity(ServerActivity.class).setup().get();
		final ListView today = serverList(a, 0);
		waitFor(() -> today.findViewById(R.id.serAlarmBtn) != null);
		TextView alarmBtn = (TextView) today.findViewById(R.id.serAlarmBtn);
		Server server = (Server) alarmBtn.getTag();
		// The click sets the reminder, shows the tip toast and relabels the button as cancel.
		alarmBtn.performClick();
		assertEquals(app().getString(R.string.syz_alarm_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(app().getString(R.string.syz_cancel_alarm), alarmBtn.getText().toString());
		Intent fired = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			// This server's alarm is the one 300000 ms, five minutes, before its opening time.
			if (alarm.triggerAtTime == server.getTime() - 300000L) {
				fired = shadowOf(alarm.operation).getSavedIntent();
			}
		}
		assertEquals(AlarmService.class.getName(), fired.getComponent().getClassName());
		// Starts AlarmService with the saved Intent, as the alarm would, then reads the first
		// notification that was posted.
		Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The text joins the name, the server number and the opening time.
		assertEquals(server.getName() + " 第" + server.getServer() + "服将在" + server.getTimeStr() + "开启",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** K2: once the row that set a reminder is scrolled away, its view shows the next server with that server's own label. */
	@Test
	public void k2_recycledRowOffersItsOwnReminder() {
		ServerActivity a = Robolectric.buildActivity(ServerActivity.class).setup().get();
		final ListView today = serverList(a, 0);
		waitFor(() -> today.getCount() == 4 && today.findViewById(R.id.serAlarmBtn) != null);
		TextView alarmBtn = (TextView) today.getChildAt(0).findViewById(R.id.serAlarmBtn);
		Server first = (Server) alarmBtn.getTag();
		alarmBtn.performClick();
		for (int row = 1; row < 4; row++) { // scrolled a row at a time: the first row's view is used again below
			today.setSelection(row);
			GameJobsTest.relayout(today);
		}
		// The same TextView now carries another Server in its tag.
		assertTrue(alarmBtn.getTag() != first);
		// It shows the plain reminder label, not the cancel label that the first server's click
		// set.
		assertEquals(app().getString(R.string.syz_kf_alarm), alarmBtn.getText().toString());
	}

	/** K2: reminders of game 1 server 12 and game 11 server 2 (ids that join to the same digits) are both kept. */
	@Test
	public void k2_twoRemindersOfLikeIds() {
		ServerActivity a = Robolectric.buildActivity(ServerActivity.class).setup().get();
		// One hour ahead, so both openings are in the future.
		long at = System.currentTimeMillis() + 3600000L;
		// Server 12 of game 1 and server 2 of game 11: joined as text, 1 and 12 and 11 and 2 both
		// give 112.
		ServerListAdapter list = new ServerListAdapter(a, Arrays.asList(new Server(12, 1, "", "双线", at, "", "", "", 0, 4f),
				new Server(2, 11, "", "龙城", at, "", "", "", 0, 4f)), 0, serverList(a, 0));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		int before = alarms.getScheduledAlarms().size();
		for (int i = 0; i < 2; i++) {
			// getView with no convertView builds a fresh row for each server.
			list.getView(i, null, null).findViewById(R.id.serAlarmBtn).performClick();
		}
		// Two new alarms, so neither replaced the other.
		assertEquals(before + 2, alarms.getScheduledAlarms().size());
	}

	/** L1: feedback from the Me screen reaches the server, then the screen closes. */
	@Test
	public void l1_feedbackReachesServer() throws Exception {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.feedBackBtn);
		final FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class, nextStarted(me)).setup().get();
		// The feedback text is longer than 15 characters.
		String text = "礼包兑换码在游戏里提示无效，请帮忙看看是怎么回事";
		((EditText) fb.findViewById(R.id.contentET)).setText(text);
		((EditText) fb.findViewById(R.id.qqET)).setText("12345678");
		click(fb, R.id.submitBtn);
		waitFor(() -> fb.isFinishing());
		// The text the backend kept is compared after URL decoding.
		assertEquals(text, URLDecoder.decode(JobRunner.server.lastFeedback(), "UTF-8"));
		assertEquals(app().getString(R.string.syz_share_feedback_succ), toastText());
	}

	/** L1 check: submit stays off below 15 characters. */
	@Test
	public void l1_check_submitOffBelow15Chars() {
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = (EditText) fb.findViewById(R.id.contentET);
		View submit = fb.findViewById(R.id.submitBtn);
		// Fourteen characters keep submit off; the fifteenth turns it on.
		content.setText("一二三四五六七八九十一二三四");
		assertFalse(submit.isEnabled());
		content.append("五");
		assertTrue(submit.isEnabled());
	}

	/** L2: about us from the Me screen shows the contact info getContactInfo brought. */
	@Test
	public void l2_aboutUsShowsContactInfo() {
		// Waits until AppContext.CONTACT_INFO holds the backend's email, which the about screen
		// shows.
		waitFor(() -> "service@support.example".equals(AppContext.CONTACT_INFO.getEmail()));
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.aboutUsBtn);
		AboutUsActivity about = open(AboutUsActivity.class, nextStarted(me));
		// Both lines come from format strings filled with the backend's email and phone number.
		assertEquals(app().getString(R.string.syz_emil, "service@support.example"), text(about, R.id.emialTV));
		assertEquals(app().getString(R.string.syz_tel, "400-000-0000"), text(about, R.id.telTV));
	}

	/** L3: the help screen opens feedback and about, clears the cache and checks for an update. */
	@Test
	public void l3_helpScreen() {
		// Version 85 makes the update check report the app as current.
		JobRunner.server.setAppVersion(85, false);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		click(help, R.id.feedBackBtn);
		assertEquals(FeedBackActivity.class.getName(), started(help));
		click(help, R.id.aboutUsBtn);
		assertEquals(AboutUsActivity.class.getName(), started(help));
		click(help, R.id.cacheClearBtn);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The completion text appears after one second on the looper's clock.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(app().getString(R.string.syz_clear_cache_complete), text(dlg, R.id.dlgTV));
		// The dialog's confirm button closes it.
		clickIn(dlg, R.id.sureBtn);
		assertFalse(dlg.isShowing());
		click(help, R.id.checkUpdateBtn);
		waitFor(() -> app().getString(R.string.syz_is_the_newest_version).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static com.pelmetia.kuaifanshouyou.activity.QQGroupActivity openQQGroups() {
		// The groups come from the contact info, and the screen needs at least one.
		waitFor(() -> !AppContext.CONTACT_INFO.getQqGroups().isEmpty());
		com.pelmetia.kuaifanshouyou.activity.QQGroupActivity groups = follow(tab(4), R.id.qqGroupBtn,
				com.pelmetia.kuaifanshouyou.activity.QQGroupActivity.class);
		final ListView list = (ListView) groups.findViewById(R.id.csLV);
		waitFor(() -> list.findViewById(R.id.qqGroupStatus) != null);
		// The first row's status button is clicked, and idle lets its work finish before the
		// caller checks.
		list.findViewById(R.id.qqGroupStatus).performClick();
		idle();
		return groups;
	}

	/** L4: the user-centre tab's QQ-group row opens the groups; a row (current and former screen) asks QQ to join the group with its key. */
	@Test
	public void l4_joinQQGroup() {
		Intent join = nextStarted(openQQGroups());
		// The group's key follows an encoded "k="; %3D is the URL encoding of the equals sign.
		String key = "k%3D" + AppContext.CONTACT_INFO.getQqGroups().get(0).getKey();
		// The join link uses QQ's open-SDK scheme, with the key at its end.
		assertTrue(join.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
		assertTrue(join.getDataString().endsWith(key));
		// This QQGroupActivity belongs to the test's own package, not the activity package opened
		// above; its row click must build the same link.
		QQGroupActivity old = Robolectric.buildActivity(QQGroupActivity.class).setup().get();
		ListView list = (ListView) old.findViewById(R.id.csLV);
		// performItemClick with a null view, position 0 and id 0.
		list.performItemClick(null, 0, 0);
		assertTrue(nextStarted(old).getDataString().endsWith(key));
	}

	/** A finger held on row position of the list past the long-press time, then lifted (left edge, off any button). */
	private static void longPress(ListView list, int position) {
		View r = row(list, position);
		// y is the middle of the row in the list's coordinates.
		float y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// One second held on the looper's clock is longer than the default 500 ms long-press
		// timeout.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The UP keeps the DOWN's start time, so the two form one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
		idle();
	}

	/** L4: a long press on a group copies its number, and lifting the finger does not also ask QQ to join. */
	@Test
	public void l4_longPressCopiesWithoutJoining() {
		waitFor(() -> !AppContext.CONTACT_INFO.getQqGroups().isEmpty());
		QQGroupActivity groups = open(QQGroupActivity.class);
		longPress((ListView) groups.findViewById(R.id.csLV), 0);
		assertEquals(AppContext.CONTACT_INFO.getQqGroups().get(0).getNumber(), clipboardText());
		// No join Intent is started after the finger lifts.
		assertNull(nextStarted(groups));
	}

	/** L4 check: without the QQ app the user is told so. */
	@Test
	public void l4_check_noQQAppToast() {
		// With checkActivities(true), startActivity fails for Intents that no installed activity
		// resolves, as when QQ is missing.
		shadowOf(app()).checkActivities(true);
		openQQGroups();
		assertEquals("未安装手机QQ或安装的版本不支持", toastText());
	}

	/** L5: customer service from the Me screen lists the contacts; a contact opens a QQ chat (WPA stand-in). */
	@Test
	public void l5_customerServiceChat() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.connectBtn);
		CSCenterActivity cs = Robolectric.buildActivity(CSCenterActivity.class, nextStarted(me)).setup().get();
		final ListView list = (ListView) cs.findViewById(R.id.csLV);
		waitFor(() -> list.findViewById(R.id.btn_contact) != null);
		// The first qq_name found holds the name of AppContext.qqs[1].
		assertEquals(AppContext.qqs[1].getName(), text(list, R.id.qq_name));
		// Cleared first so that only this click can set it.
		WPA.lastQq = null;
		list.findViewById(R.id.btn_contact).performClick();
		idle();
		assertEquals(AppContext.qqs[1].getQq(), WPA.lastQq);
		// The chat request is made, then the failure to open QQ is reported by a toast.
		assertEquals("打开QQ失败", toastText());
	}

	/** L5: a long press on a customer-service number copies it, and lifting the finger opens no chat. */
	@Test
	public void l5_longPressCopiesWithoutChat() {
		CustomerServiceActivity cs = open(CustomerServiceActivity.class);
		WPA.lastQq = null;
		longPress((ListView) cs.findViewById(R.id.csLV), 0);
		// The clipboard holds the first customer-service number from the contact info.
		assertEquals(AppContext.CONTACT_INFO.getQqs()[0], clipboardText());
		assertNull(WPA.lastQq);
	}

	/** The page of game 1, with the Intent a game row opens it with. */
	private static WebActivity openGamePage() {
		return open(WebActivity.class, new Intent(app(), WebActivity.class)
				.putExtra("url", "http://localhost/page/1.html").putExtra("title", "星河战纪").putExtra("gid", 1));
	}

	/** M1: tapping an image of a game page opens the gallery at that image; a tap closes it. */
	@Test
	public void m1_galleryFromPageImages() {
		WebActivity detail = openGamePage();
		WebView view = (WebView) detail.findViewById(R.id.webView);
		ShadowWebView web = shadowOf(view);
		// On page finish the app loads a script URL that calls imagelistner.openImage, which the
		// next line checks.
		web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
		assertTrue(web.getLastLoadedUrl().contains("window.imagelistner.openImage"));
		WebActivity.HtmlImageInterface images = (WebActivity.HtmlImageInterface) web.getJavascriptInterface("imagelistner");
		// Images are added as the page's script would add them, then the second one is opened.
		images.addImage("http://localhost/img/a.png");
		images.addImage("http://localhost/img/b.png");
		images.openImage(1);
		ShowImageActivity gallery = Robolectric.buildActivity(ShowImageActivity.class, nextStarted(detail)).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.imgVP);
		assertEquals(2, pager.getAdapter().getCount());
		// The gallery opens at index 1 of 2.
		assertEquals(1, pager.getCurrentItem());
		// A click on the first page's view closes the gallery.
		pager.getChildAt(0).performClick();
		assertTrue(gallery.isFinishing());
	}

	/** M1: after a link to a second page, the gallery holds that page's images alone, so the tapped index is its image. */
	@Test
	public void m1_galleryAfterSecondPage() {
		WebActivity detail = openGamePage();
		WebView view = (WebView) detail.findViewById(R.id.webView);
		ShadowWebView web = shadowOf(view);
		WebActivity.HtmlImageInterface images = (WebActivity.HtmlImageInterface) web.getJavascriptInterface("imagelistner");
		// a.png belongs to page 1; after the link and page 2's finish the list starts over, so
		// index 1 is d.png, not c.png.
		web.getWebViewClient().onPageFinished(view, "http://localhost/page/1.html");
		images.addImage("http://localhost/img/a.png");
		web.getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/page/2.html");
		web.getWebViewClient().onPageFinished(view, "http://localhost/page/2.html");
		images.addImage("http://localhost/img/c.png");
		images.addImage("http://localhost/img/d.png");
		images.openImage(1);
		assertEquals(Arrays.asList("http://localhost/img/c.png", "http://localhost/img/d.png"),
				nextStarted(detail).getStringArrayListExtra("imgurls"));
	}

	/** M3: the test grid shows the games that have gifts. */
	@Test
	public void m3_testGridLoadsGamesWithGifts() {
		TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
		final GridView grid = (GridView) t.findViewById(R.id.giftGV);
		waitFor(() -> grid.getCount() > 0);
		for (int i = 0; i < grid.getCount(); i++) {
			// Every game in the grid must have at least one gift.
			assertTrue(((Game) grid.getItemAtPosition(i)).getGiftCount() > 0);
		}
	}

	/** M3: a next page that failed while offline is asked for again on the next scroll. */
	@Test
	@SuppressWarnings("unchecked")
	public void m3_failedPageAskedAgain() throws Exception {
		// Reaches the backend's private gift list by reflection.
		Object api = GameJobsTest.backendApi();
		Field f = api.getClass().getDeclaredField("gifts");
		f.setAccessible(true);
		List<Map<String, Object>> gifts = (List<Map<String, Object>>) f.get(api);
		List<Map<String, Object>> extra = new ArrayList<>();
		// Three copies of the first gift under games 7, 9 and 10, so that the grid first shows 12
		// games and still has a next page to ask for.
		for (long gid : new long[] { 7, 9, 10 }) {
			// The LinkedHashMap copy keeps the original gift's key order.
			Map<String, Object> g = new LinkedHashMap<>(gifts.get(0));
			g.put("kf_gameid", gid);
			extra.add(g);
		}
		// The list is changed under the backend object's monitor, both here and when the copies
		// are removed in finally.
		synchronized (api) {
			gifts.addAll(extra);
		}
		try {
			TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
			// The network is cut; the returned value is kept so it can be put back.
			NetworkInfo online = setNetwork(null);
			GridView grid = (GridView) t.findViewById(R.id.giftGV);
			waitFor(() -> grid.getCount() == 12);
			GameJobsTest.scrollToEnd(grid);
			// The failed request for page 2 shows the disconnect toast.
			waitFor(() -> app().getString(R.string.syz_net_disconnect).equals(toastText()));
			setNetwork(online);
			// Once back online, the same scroll must ask for page 2 again.
			GameJobsTest.scrollToEnd(grid);
			assertTrue("page 2 asked again", ShadowDialog.getLatestDialog().isShowing());
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // its reply lands in this test
		} finally {
			synchronized (api) {
				gifts.removeAll(extra);
			}
		}
	}
}
