/*
 * Robolectric tests of downloading, pausing, installing, opening, updating and deleting games,
 * checked against DownloadService's task map, the task DAO, GameDao and the installer Intent.
 * Other tests share the static helpers. download wraps a tap in DBHelper.DB_LOCKER, and
 * installer() takes only an APK install off the started-activity queue. host and answer run a
 * minimal HTTP server on loopback for replies the backend does not give. Package events go through
 * Robolectric's package manager, either handed to AppChangeReciver directly or broadcast.
 */
package com.pelmetia.kuaifanshouyou;

import static com.pelmetia.kuaifanshouyou.GameJobsTest.center;
import static com.pelmetia.kuaifanshouyou.GameJobsTest.list;
import static com.pelmetia.kuaifanshouyou.GameJobsTest.waitCount;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.pelmetia.kuaifanshouyou.activity.GameCenterActivity;
import com.pelmetia.kuaifanshouyou.activity.GameDownloadActivity;
import com.pelmetia.kuaifanshouyou.activity.GiftActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.MainActivity;
import com.pelmetia.kuaifanshouyou.activity.ServerActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.bean.Server;
import com.pelmetia.kuaifanshouyou.broadcast.AppChangeReciver;
import com.pelmetia.kuaifanshouyou.dao.DownloadTaskDao;
import com.pelmetia.kuaifanshouyou.dao.GameDao;
import com.pelmetia.kuaifanshouyou.download.DownloadListener;
import com.pelmetia.kuaifanshouyou.download.DownloadTask;
import com.pelmetia.kuaifanshouyou.service.DownloadService;
import com.pelmetia.kuaifanshouyou.utils.DBHelper;
import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** Jobs D1 to D9 and K3: download, pause, install, open, update and delete games; my games; badge; package tracking; server rows. */
public class DownloadJobsTest extends JobTestBase {

	static final String APK = "application/vnd.android.package-archive";

	/**
	 * DownloadService.downloadTasks is static and outlives each test, so it is emptied before each
	 * one.
	 */
	@Before
	public void noTasks() {
		DownloadService.downloadTasks.clear();
	}

	static AbsListView games(Activity a) {
		return list(a, R.id.allGameLV);
	}

	static Game game(AbsListView lv, int position) {
		return (Game) lv.getAdapter().getItem(position);
	}

	static String button(AbsListView lv, int position, int id) {
		return text(row(lv, position), id);
	}

	/** Waits until row position of the game list shows the button text of the string resource. */
	static void shows(AbsListView lv, int position, int id, int text) {
		waitFor(() -> button(lv, position, id).equals(app().getString(text)));
	}

	static void tap(AbsListView lv, int position, int id) {
		row(lv, position).findViewById(id).performClick();
		idle();
	}

	/**
	 * Taps the game button of a row and waits until the download has been written and handed to the installer. The
	 * transfer starts once the list has settled (its thread waits for the database until then), and the list is bound
	 * again at the end, as on return to the screen: the row callbacks skip rows being laid out.
	 */
	static DownloadTask download(AbsListView lv, int position, int button) {
		// The lock is released before the waits below; holding it longer would keep the transfer
		// from ever reaching the installer.
		synchronized (DBHelper.DB_LOCKER) {
			tap(lv, position, button);
		}
		// Tasks are keyed by the game's URL.
		DownloadTask task = DownloadService.downloadTasks.get(game(lv, position).getUrl());
		waitFor(() -> installer() != null);
		rebind(lv);
		return task;
	}

	/** Downloads the first game of the list by its button, which then offers install. */
	static DownloadTask downloadToInstall(AbsListView lv) {
		DownloadTask task = download(lv, 0, R.id.gameBtn);
		shows(lv, 0, R.id.btn_state, R.string.syz_install);
		return task;
	}

	static Intent installer() {
		Intent i = shadowOf(app()).peekNextStartedActivity();
		// Only an APK install is taken off the queue; any other started activity stays there for
		// the test to check, and null means none yet.
		return i != null && APK.equals(i.getType()) ? shadowOf(app()).getNextStartedActivity() : null;
	}

	/** A game the user downloaded before (its installed_game row), as a download click saves it. */
	static Game saved(int gid, String file) {
		// The URL points at the backend's download path with the game id as a query parameter: gid
		// 1 and game1.apk give /download/game1.apk?gameid=1.
		return savedAt(gid, "http://localhost:" + JobRunner.server.getPort() + "/download/" + file + "?gameid=" + gid);
	}

	static Game savedAt(int gid, String url) {
		// The package name is com.example.game followed by the id, the name that install and
		// launcher use for gid 1 in D4, D5 and D9.
		Game g = new Game(gid, gid, "com.example.game" + gid, null, "游戏" + gid, "角色扮演", "", url, 0, 4, 10);
		GameDao.saveGame(g);
		return g;
	}

	/**
	 * A download host of its own on a free port, for answers the backend replacement does not give: the n-th
	 * request gets the n-th answer (later ones the last), then the connection closes. Returns the file's URL.
	 */
	static String host(byte[]... answers) throws IOException {
		// Port 0 asks for a free port, bound to loopback only, with a backlog of five.
		ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// Answers go out in order of connection: with two answers, the first request gets the
			// first and every later one gets the second.
			for (int n = 0;; n++) {
				try (Socket s = ss.accept()) {
					BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					// Lines are read up to the blank line that ends the request head; any body is
					// ignored.
					for (String line = r.readLine(); line != null && !line.isEmpty(); line = r.readLine()) {
					} // the request head
					// Closing the socket at the end of the try block ends the response, which
					// matches the Connection: close header.
					s.getOutputStream().write(answers[Math.min(n, answers.length - 1)]);
				} catch (IOException e) {
					// The thread stops only when accept or a write fails.
					return;
				}
			}
		});
		// The thread is a daemon, so the endless loop never keeps the test JVM alive.
		t.setDaemon(true);
		t.start();
		return "http://127.0.0.1:" + ss.getLocalPort() + "/game.apk";
	}

	/** An answer of the host: the status line and headers, then bytes from..to of the file. */
	static byte[] answer(String head, byte[] apk, int from, int to) throws IOException {
		// The head bytes come first, then to minus from bytes of the file: answer(h, apk, 2000,
		// 6000) appends 4000 bytes starting at offset 2000.
		byte[] h = (head + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1");
		byte[] a = Arrays.copyOf(h, h.length + to - from);
		System.arraycopy(apk, from, a, h.length, to - from);
		return a;
	}

	static byte[] apk() {
		byte[] apk = new byte[6000];
		// Every byte is equal, so comparing with assertArrayEquals checks the length and that
		// nothing foreign was written.
		Arrays.fill(apk, (byte) 7);
		return apk;
	}

	static Intent added(String pkg, int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// The package is registered with Robolectric's package manager before the Intent is
		// returned, so its version can be looked up when the event arrives.
		shadowOf(app().getPackageManager()).installPackage(pi);
		return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
	}

	/** The package manager installs the game's package and the receiver hears of it. */
	static void install(String pkg, int versionCode) {
		// The receiver is called directly, with no activity needed; D9 broadcasts instead, so that
		// MainActivity's receiver is used.
		new AppChangeReciver().onReceive(app(), added(pkg, versionCode));
	}

	static void launcher(String pkg) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".MainActivity";
		// Without this registration the package has no launch Intent, which is the case D4's check
		// covers.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
	}

	static void rebind(AbsListView lv) {
		((android.widget.BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		idle();
	}

	/** D1: from a game's page a logged-in user downloads it: the task, the APK from the server, the progress, the rows. */
	@Test
	public void d1_downloadGame() {
		loginDemo();
		GameCenterActivity a = center();
		tap(games(a), 0, R.id.gameNameTV);
		// Tapping the name starts the game's page, which is built here from the Intent the tap
		// started.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, nextStarted(a)).setup().get();
		// The download bar appears only after the page has loaded.
		waitFor(() -> web.findViewById(R.id.downView).getVisibility() == View.VISIBLE);
		Game game = game(games(a), 0);
		click(web, R.id.gameBtn);
		DownloadTask task = DownloadService.downloadTasks.get(game.getUrl());
		waitFor(() -> installer() != null);
		File apk = new File(task.getPath());
		// The file name is expected to be the game name followed by a fixed suffix.
		assertEquals(game.getName() + "_10086.apk", apk.getName());
		// The file is over 4096 bytes and the task's written count equals its length, so the
		// transfer finished.
		assertTrue(apk.length() > 4096 && task.getCurrent() == apk.length());
		NumberProgressBar bar = (NumberProgressBar) web.findViewById(R.id.pb);
		waitFor(() -> text(web, R.id.gameBtn).equals(app().getString(R.string.syz_install)));
		// The page's progress bar is full, and the DAO stores state 4 for the finished task, the
		// same state D8 and K3 wait for.
		assertTrue(bar.getMax() > 0 && bar.getProgress() == bar.getMax());
		assertEquals(4, DownloadTaskDao.getTasks().get(game.getUrl()).getState());
		assertEquals(game.getGid(), GameDao.getGames().get(0).getGid());
	}

	/** D1: a host that answers the range request with the whole file (200, not 206) still gives the download. */
	@Test
	public void d1_wholeFileAnswerDownloads() throws Exception {
		loginDemo();
		byte[] apk = apk();
		// A 200 reply carries the whole file, so the client has to write from the start instead of
		// appending.
		savedAt(98, host(answer("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length, apk, 0, apk.length)));
		// My games lists the saved game as its only row.
		AbsListView lv = list(open(GameDownloadActivity.class), R.id.myGameLV);
		DownloadTask task = download(lv, 0, R.id.rb_progress);
		assertArrayEquals(apk, Files.readAllBytes(new File(task.getPath()).toPath()));
	}

	/** D1: a transfer the host cuts short is taken up again where it stopped; only the whole file goes to the installer. */
	@Test
	public void d1_cutTransferResumedBeforeInstall() throws Exception {
		loginDemo();
		byte[] apk = apk();
		String partial = "HTTP/1.1 206 Partial Content\r\nETag: \"v1\"\r\nContent-Length: ";
		// The first reply announces 6000 bytes but sends only 2000 before closing; the second is a
		// 206 with the remaining 4000 from offset 2000, under the same ETag.
		savedAt(98, host(answer(partial + apk.length, apk, 0, 2000), answer(partial + 4000, apk, 2000, 6000)));
		AbsListView lv = list(open(GameDownloadActivity.class), R.id.myGameLV);
		DownloadTask task = download(lv, 0, R.id.rb_progress);
		// Comparing against the whole APK shows that the second transfer was appended after the
		// first 2000 bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(task.getPath()).toPath()));
	}

	/** D1 check: a visitor's tap on the game button opens the login screen and starts nothing. */
	@Test
	public void d1_check_visitorSentToLogin() {
		GameCenterActivity a = center();
		tap(games(a), 0, R.id.gameBtn);
		assertEquals(LoginActivity.class.getName(), started(a));
		// No task is created for a visitor.
		assertTrue(DownloadService.downloadTasks.isEmpty());
	}

	/** D2: the button pauses a running download and resumes it to the end. */
	@Test
	public void d2_pauseAndResume() {
		loginDemo();
		AbsListView lv = games(center());
		final CountDownLatch go = new CountDownLatch(1);
		final boolean[] seen = new boolean[2]; // started, paused
		DownloadListener watch = (DownloadListener) Proxy.newProxyInstance(DownloadListener.class.getClassLoader(),
				new Class<?>[] { DownloadListener.class }, (p, m, args) -> {
					// onStart blocks the download thread on the latch, so the pause tap lands
					// while the transfer has begun but cannot yet have finished.
					if (m.getName().equals("onStart")) {
						seen[0] = true;
						go.await(); // the transfer waits for the user's tap
					} else if (m.getName().equals("onPause")) {
						seen[1] = true;
					}
					// equals answers by identity, so the task can find and remove this listener;
					// every other method returns null.
					return m.getName().equals("equals") ? p == args[0] : null;
				});
		DownloadTask task;
		synchronized (DBHelper.DB_LOCKER) { // the download thread waits until the watch is on
			row(lv, 1).findViewById(R.id.gameBtn).performClick();
			task = DownloadService.downloadTasks.get(game(lv, 1).getUrl());
			task.addListener(watch);
		}
		waitFor(() -> seen[0]);
		// The second tap on the same button pauses the running task, and only then is the transfer
		// let go.
		row(lv, 1).findViewById(R.id.gameBtn).performClick();
		go.countDown();
		waitFor(() -> seen[1]);
		// State 3 is what the task holds once onPause has been seen.
		assertEquals(3, task.getState());
		rebind(lv);
		shows(lv, 1, R.id.btn_state, R.string.syz_goon);
		tap(lv, 1, R.id.gameBtn);
		waitFor(() -> installer() != null);
		// The resumed download ends with a file as long as the task's total count.
		assertEquals(new File(task.getPath()).length(), task.getCount());
	}

	/** D2: a game's page closed while its download is paused no longer listens to the task. */
	@Test
	public void d2_closedPageStopsListening() {
		GameCenterActivity a = center();
		tap(games(a), 0, R.id.gameNameTV);
		// A task is planted by hand, paused at state 3 and keyed by the first game's URL, so the
		// page finds it without a real download.
		DownloadTask task = new DownloadTask();
		task.setUrl(game(games(a), 0).getUrl());
		task.setState(3);
		DownloadService.downloadTasks.put(task.getUrl(), task);
		ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, nextStarted(a)).setup();
		// The page adds itself as a listener of the task it finds.
		waitFor(() -> task.getListeners().contains(page.get()));
		page.destroy();
		assertTrue(task.getListeners().isEmpty());
	}

	/** D2: a file the server no longer has (404) shows its message; retry asks again. */
	@Test
	public void d2_error404ShowsMessageAndRetry() {
		loginDemo();
		// The backend has no gone.apk, so the transfer gets a 404.
		Game gone = saved(99, "gone.apk");
		Activity a = Robolectric.buildActivity(GameDownloadActivity.class).setup().get();
		AbsListView lv = list(a, R.id.myGameLV);
		synchronized (DBHelper.DB_LOCKER) { // the list settles before the transfer: the toast needs the row
			tap(lv, 0, R.id.rb_progress);
		}
		DownloadTask task = DownloadService.downloadTasks.get(gone.getUrl());
		// State -1 and a toast together mark the failure.
		waitFor(() -> task.getState() == -1 && ShadowToast.getLatestToast() != null);
		assertEquals(app().getString(R.string.syz_file_not_found), toastText());
		shows(lv, 0, R.id.rb_progress, R.string.syz_retry);
		// The old toast is cleared, so the wait below sees only the retry's.
		ShadowToast.reset();
		synchronized (DBHelper.DB_LOCKER) {
			tap(lv, 0, R.id.rb_progress);
		}
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app().getString(R.string.syz_file_not_found), toastText());
	}

	/** D3: the finished download opens the installer, and so does the install button afterwards. */
	@Test
	public void d3_installDownloadedApk() {
		loginDemo();
		AbsListView lv = games(center());
		DownloadTask task = downloadToInstall(lv);
		tap(lv, 0, R.id.gameBtn);
		Intent i = installer();
		// The install Intent carries the URI of the downloaded file.
		assertEquals(Uri.fromFile(new File(task.getPath())), i.getData());
	}

	/** D3 check: with the APK gone, install says so and the task is dropped. */
	@Test
	public void d3_check_apkMissing() {
		loginDemo();
		AbsListView lv = games(center());
		DownloadTask task = downloadToInstall(lv);
		// The file is removed behind the app's back; the assertion first checks that the delete
		// succeeded.
		assertTrue(new File(task.getPath()).delete());
		tap(lv, 0, R.id.gameBtn);
		assertEquals(app().getString(R.string.syz_apk_not_found), toastText());
		assertNull(installer());
		// The task is also dropped from the service's map.
		assertFalse(DownloadService.downloadTasks.containsKey(game(lv, 0).getUrl()));
	}

	/** D4: an installed game's button starts the game through its launch Intent. */
	@Test
	public void d4_openInstalledGame() {
		loginDemo();
		saved(1, "game1.apk");
		// D4 installs version 12 and expects the download-end label; D5 installs version 10 and
		// expects update.
		install("com.example.game1", 12);
		launcher("com.example.game1");
		AbsListView lv = games(center());
		shows(lv, 0, R.id.btn_state, R.string.syz_download_end);
		tap(lv, 0, R.id.gameBtn);
		Intent start = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.example.game1", start.getComponent().getPackageName());
	}

	/** D4 check: a game with no launch Intent says it is not found. */
	@Test
	public void d4_check_noLaunchIntent() {
		loginDemo();
		saved(1, "game1.apk");
		install("com.example.game1", 12);
		AbsListView lv = games(center());
		shows(lv, 0, R.id.btn_state, R.string.syz_download_end);
		tap(lv, 0, R.id.gameBtn);
		assertEquals(app().getString(R.string.syz_app_not_found), toastText());
	}

	/** D5: an installed version below the server's shows update, which downloads the new APK for the installer. */
	@Test
	public void d5_updateInstalledGame() {
		loginDemo();
		saved(1, "game1.apk");
		install("com.example.game1", 10);
		AbsListView lv = games(center());
		shows(lv, 0, R.id.btn_state, R.string.syz_update);
		DownloadTask task = download(lv, 0, R.id.gameBtn);
		assertTrue(new File(task.getPath()).length() > 4096);
	}

	/** D6: in my games, a game whose download has started shows its delete button again. */
	@Test
	public void d6_deleteButtonOnceDownloadStarts() {
		loginDemo();
		saved(1, "game1.apk");
		AbsListView lv = list(open(GameDownloadActivity.class), R.id.myGameLV);
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.ib_delete).getVisibility());
		download(lv, 0, R.id.rb_progress);
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.ib_delete).getVisibility());
	}

	/** D6: a long press on a downloaded row asks first, then deletes the task, its file and rows. */
	@Test
	public void d6_deleteTaskAfterConfirm() {
		loginDemo();
		AbsListView lv = games(center());
		Game game = game(lv, 0);
		DownloadTask task = downloadToInstall(lv);
		// A long press only asks: the task survives until the dialog's delete button is clicked.
		row(lv, 0).performLongClick();
		assertTrue(DownloadService.downloadTasks.containsKey(game.getUrl()));
		clickIn(ShadowDialog.getLatestDialog(), R.id.deleteBtn);
		assertFalse(DownloadService.downloadTasks.containsKey(game.getUrl()));
		assertFalse(new File(task.getPath()).exists());
		// Both the task DAO and the saved games are emptied, and the row returns to its download
		// label.
		assertTrue(DownloadTaskDao.getTasks().isEmpty() && GameDao.getGames().isEmpty());
		shows(lv, 0, R.id.btn_state, R.string.syz_download);
	}

	/** D7: my games lists the installed game first, with the update badge batchGetGameVcode gives. */
	@Test
	public void d7_myGamesWithUpdateBadge() {
		loginDemo();
		// Game 2 is saved before game 1, and only game 2 is installed, with version 1.
		saved(2, "game2.apk");
		saved(1, "game1.apk");
		install("com.example.game2", 1);
		GameCenterActivity a = center();
		click(a, R.id.ib_download);
		Activity mine = Robolectric.buildActivity(GameDownloadActivity.class, nextStarted(a)).setup().get();
		AbsListView lv = list(mine, R.id.myGameLV);
		// Both rows are waited for before position 0 is read, and it must be the installed game 2.
		waitCount(lv, 2);
		assertEquals(2, game(lv, 0).getGid());
		shows(lv, 0, R.id.rb_progress, R.string.syz_update);
	}

	static int badge(Activity a) {
		// The resource id the button's drawable was created from tells the plain icon from the red
		// one.
		return shadowOf(((ImageButton) a.findViewById(R.id.ib_download)).getDrawable()).getCreatedFromResId();
	}

	/** D8: the action bar's download icon turns red while a download is unfinished and plain once it is done. */
	@Test
	public void d8_downloadBadge() {
		loginDemo();
		GameCenterActivity a = center();
		assertEquals(R.drawable.download_base_tab_none, badge(a));
		DownloadTask task;
		synchronized (DBHelper.DB_LOCKER) { // the download is still waiting when the screen opens again
			tap(games(a), 0, R.id.gameBtn);
			assertEquals(R.drawable.download_base_tab, badge(a));
			task = DownloadService.downloadTasks.get(game(games(a), 0).getUrl());
			// A game center opened while the download still waits also shows the red icon.
			assertEquals(R.drawable.download_base_tab, badge(center()));
		}
		// Once the install is ready and the task is at state 4, a newly opened game center shows
		// the plain icon.
		waitFor(() -> installer() != null && task.getState() == 4);
		assertEquals(R.drawable.download_base_tab_none, badge(center()));
	}

	/** D9: MainActivity's receiver marks a downloaded game installed on PACKAGE_ADDED and not on PACKAGE_REMOVED. */
	@Test
	public void d9_packageInstallsTracked() {
		loginDemo();
		// Building MainActivity registers its package receiver, which sendBroadcast then reaches.
		Robolectric.buildActivity(MainActivity.class).setup();
		saved(1, "game1.apk");
		app().sendBroadcast(added("com.example.game1", 12));
		idle();
		assertTrue(GameDao.isInstalled(1));
		// AppContext.apps maps the package name to the installed version code.
		assertEquals(Integer.valueOf(12), AppContext.apps.get("com.example.game1"));
		assertTrue(app().getSharedPreferences("kf_setting", 0).getBoolean("hasNewGame", false));
		// Removal needs no package info, only the package URI.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game1")));
		idle();
		assertFalse(GameDao.isInstalled(1));
		assertNull(AppContext.apps.get("com.example.game1"));
	}

	/** K3: a row of tomorrow's servers downloads its game (today's list untouched), opens its gifts and its page. */
	@Test
	public void k3_downloadGiftsAndDetailFromServerRow() {
		loginDemo();
		ServerActivity s = open(ServerActivity.class);
		ViewPager vp = (ViewPager) s.findViewById(R.id.serverVP);
		AbsListView today = (AbsListView) vp.getChildAt(0), tomorrow = (AbsListView) vp.getChildAt(1);
		// Today's list has four rows and tomorrow's three; both are waited for before any tap.
		waitCount(today, 4);
		waitCount(tomorrow, 3);
		Server server = (Server) tomorrow.getAdapter().getItem(1);
		// The download is keyed by the server row's URL.
		tap(tomorrow, 1, R.id.serBtn);
		waitFor(() -> installer() != null);
		assertEquals(4, DownloadService.downloadTasks.get(server.getUrl()).getState());
		idle();
		// Today's row at the same position still shows download.
		assertEquals(app().getString(R.string.syz_download), button(today, 1, R.id.serBtn));
		rebind(tomorrow);
		shows(tomorrow, 1, R.id.serBtn, R.string.syz_install);

		// The gift link passes the server's name as the search keyword.
		tap(tomorrow, 1, R.id.serCardTV);
		Intent gifts = nextStarted(s);
		assertEquals(GiftActivity.class.getName(), gifts.getComponent().getClassName());
		assertEquals(server.getName(), gifts.getStringExtra("keyword"));
		tap(tomorrow, 1, R.id.serNameTV);
		Intent page = nextStarted(s);
		// The game page gets the game id both as an extra and in its URL path.
		assertEquals(server.getGameid(), page.getIntExtra("gid", 0));
		assertTrue(page.getStringExtra("url").endsWith("/page/" + server.getGameid() + ".html"));
	}
}
