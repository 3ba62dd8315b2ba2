/*
 * Runs the launch path and the home screen. WelcomeActivity is built and the main looper is moved
 * past its 3 s delay, and MainActivity is then built from the Intent the splash starts. State
 * flows through preferences set with setPref, static fields on AppContext, UserListDao and MsgDao,
 * and JobRunner.server. The version tests change the server's app version and put it back to 85 in
 * finally, so later tests are not prompted. laterLaunch comes first in most tests, so that only
 * the behaviour under test shows up on home.
 */
package com.pelmetia.kuaifanshouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.pelmetia.kuaifanshouyou.activity.AboutUsActivity;
import com.pelmetia.kuaifanshouyou.activity.DialogActivity;
import com.pelmetia.kuaifanshouyou.activity.GiftActivity;
import com.pelmetia.kuaifanshouyou.activity.MainActivity;
import com.pelmetia.kuaifanshouyou.activity.MeActivity;
import com.pelmetia.kuaifanshouyou.activity.MsgActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.activity.TequActivity;
import com.pelmetia.kuaifanshouyou.activity.WelcomeActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.User;
import com.pelmetia.kuaifanshouyou.dao.JsonDao;
import com.pelmetia.kuaifanshouyou.dao.MsgDao;
import com.pelmetia.kuaifanshouyou.dao.UserListDao;
import com.pelmetia.kuaifanshouyou.service.NotificationService;
import com.tencent.open.wpa.WPA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Jobs A2, A5-A10 and L6: auto-login, promo dialog, ads, update prompt, unread bar, exit, tab bar, float button. */
public class HomeJobsTest extends JobTestBase {

	/** A later launch: no tour, no usage guide, no promo dialog. */
	private static void laterLaunch() {
		setPref("isFirst", false);
		setPref("hasLearned", false);
		// The promo dialog shows up to the 30th launch, so a count of 30 keeps it away. A5 sets 29
		// to see it once.
		setPref("maindlg", 30);
	}

	/** The splash, run through its 3 s; returns the intent it starts. */
	private static Intent splash() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// 3100 ms is just past the splash's 3 s delay, so its delayed start has run by the time
		// nextStarted is read.
		ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
		return nextStarted(welcome);
	}

	private static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A bounded wait for replies that must not change anything. */
	private static void settle() {
		// The checks that use this expect nothing to happen, and waitFor has no condition to wait
		// on. Five idle passes give pending replies a fixed chance to arrive, and any wrong effect
		// they have is then seen.
		for (int i = 0; i < 5; i++) {
			idle();
		}
	}

	private static void saveUser(String name, String pwd) {
		User u = new User();
		u.setUsername(name);
		u.setPassword(pwd);
		// UserListDao holds the saved-user list that the splash's silent login draws on; A2 saves
		// into it for that reason.
		UserListDao.saveUser(u);
	}

	/** A2: with "auto-login" on and a saved user, the splash logs the user in silently and goes home. */
	@Test
	public void a2_splashLogsSavedUserIn() {
		laterLaunch();
		setPref("autoLoginNextTime", true);
		saveUser(DEMO_USER, DEMO_PASSWORD);
		// Logging out first means any login seen afterwards can only come from the splash.
		app().logOut();
		Intent next = splash();
		// The splash starts home before the login reply lands, so the test waits on isLogined
		// after it already has the next Intent.
		waitFor(() -> app().isLogined());
		assertEquals(DEMO_USER, app().getCurrentUser().getUsername());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A2 check: no login without the preference, nor without a saved user. */
	@Test
	public void a2_check_noAutoLoginWithoutPrefOrUser() {
		laterLaunch();
		app().logOut();
		// In this first half no user is saved; in the second half a user is saved but the
		// preference is off. Neither setup may log anyone in.
		setPref("autoLoginNextTime", true);
		splash();
		settle();
		assertFalse(app().isLogined());
		setPref("autoLoginNextTime", false);
		saveUser(DEMO_USER, DEMO_PASSWORD);
		splash();
		settle();
		assertFalse(app().isLogined());
	}

	/** A5: the promo dialog shows up to the 30th launch; "go" opens the special zone. */
	@Test
	public void a5_promoDialogOnEarlyLaunches() {
		JobRunner.server.setAppVersion(85, false);
		setPref("hasLearned", false);
		// With the count at 29 this launch still shows the dialog. The second home() below must
		// show none, which proves the limit was reached.
		setPref("maindlg", 29);
		MainActivity main = home();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		clickIn(dlg, R.id.btn_goto_share);
		// The "go" button both closes the dialog and starts the special zone.
		assertFalse(dlg.isShowing());
		assertEquals(TequActivity.class.getName(), started(main));
		int shown = ShadowDialog.getShownDialogs().size();
		home();
		// The number of shown dialogs must stay the same across the second launch, so that launch
		// adds no promo dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** A6: the splash caches the server's slides; home pages through them; each opens its screen. */
	@Test
	public void a6_adsFromServerShownAndOpened() {
		laterLaunch();
		// The static ads list is cleared, so the wait for three entries only passes once this
		// splash has fetched them again.
		AppContext.ads.clear();
		Intent next = splash();
		waitFor(() -> AppContext.ads.size() == 3);
		// The slides must also be cached on disk under the "getAds" key, not only kept in memory.
		assertNotNull(JsonDao.getJsonFromDisk("getAds"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving the clock 3100 ms lets the auto-scroll step once, from page 0 to page 1.
		ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());
		Map<String, Intent> opened = new HashMap<>();
		// Each pager child is clicked and its started Intent is kept by target class. The three
		// asserts then need one slide each for StrategeActivity, TequActivity and GiftActivity.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent in = nextStarted(main);
			opened.put(in.getComponent().getClassName(), in);
		}
		assertTrue(opened.containsKey(StrategeActivity.class.getName()));
		assertTrue(opened.containsKey(TequActivity.class.getName()));
		assertEquals("星河战纪", opened.get(GiftActivity.class.getName()).getStringExtra("keyword"));
	}

	/** A7: a newer version prompts; "update now" downloads the APK and hands it to the installer. */
	@Test
	public void a7_updateNowDownloadsAndInstalls() {
		laterLaunch();
		// Version 86 on the server is newer than the app's, which is what makes the update dialog
		// appear. finally puts 85 back even if an assert fails.
		JobRunner.server.setAppVersion(86, false);
		try {
			home();
			// Another dialog may show first, so the wait holds until the latest one has the update
			// button.
			waitFor(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.upDateBtn) != null);
			Dialog dlg = ShadowDialog.getLatestDialog();
			assertTrue(text(dlg, R.id.dlgTV).startsWith("1. 修复已知问题"));
			clickIn(dlg, R.id.upDateBtn);
			// The lambda below cannot assign a local variable, so a one-element array carries the
			// Intent it finds out of the wait.
			final Intent[] install = new Intent[1];
			// getNextStartedActivity removes the Intent it returns, so the assignment inside the
			// condition keeps the one that ended the wait.
			waitFor(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The data path must end in the new version's APK name, 86.apk, which ties the install
			// to the downloaded file.
			assertTrue(install[0].getData().getPath().endsWith("86.apk"));
		} finally {
			JobRunner.server.setAppVersion(85, false);
		}
	}

	/** A7 check: the same version code (85) brings no prompt. */
	@Test
	public void a7_check_noPromptAtSameVersion() {
		laterLaunch();
		JobRunner.server.setAppVersion(85, true);
		try {
			home();
			settle();
			// Every dialog shown during the launch is checked, not only the latest, because a
			// prompt may already be covered by another dialog.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				assertNull(d.findViewById(R.id.upDateBtn));
			}
		} finally {
			JobRunner.server.setAppVersion(85, false);
		}
	}

	/** A8: messages fetched in the background show a bar on home with their count; it opens the messages. */
	@Test
	public void a8_unreadBarOpensMessages() {
		laterLaunch();
		AppContext.hasNewMsg = false;
		// The message is added on the server; the notification service then fetches it and stores
		// it in MsgDao before home is built.
		JobRunner.server.addMessage("公告", "<p>新活动</p>", 1);
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		waitFor(() -> MsgDao.getUnReadMsgsCounts() > 0);
		MainActivity main = home();
		// The unread bar appears after a delay, so the clock is moved past one second before the
		// latest popup is read.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The count on the bar must equal the unread count stored in MsgDao.
		assertEquals(String.valueOf(MsgDao.getUnReadMsgsCounts()), text(popup.getContentView(), R.id.popup_msg_nums));
		popup.getContentView().findViewById(R.id.ll_popup_msg).performClick();
		assertEquals(MsgActivity.class.getName(), started(main));
	}

	private static void back(Activity a) {
		// Only the key-down event is sent. idleMainLooper then runs whatever the press posted,
		// such as the toast.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** A9: back twice within 2 s closes home. */
	@Test
	public void a9_backTwiceExits() {
		laterLaunch();
		MainActivity main = home();
		// The simulated clock does not move between the two presses, so the second one falls well
		// within the 2 s window.
		back(main);
		back(main);
		assertTrue(main.isFinishing());
	}

	/** A9 check: the first back press only shows the hint. */
	@Test
	public void a9_check_firstBackOnlyHints() {
		laterLaunch();
		MainActivity main = home();
		back(main);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	/** Drags the window right by the given part of its width, in the middle of the screen. */
	private static View swipe(Activity a, float part) {
		View decor = a.getWindow().getDecorView();
		// The drag starts at x=10 and ends at 10 plus part times the width, so it covers exactly
		// that fraction. On a 480-pixel-wide window, 0.3 moves 144 pixels, past the quarter mark
		// of 120, while 0.2 moves only 96.
		float y = decor.getHeight() / 2f, to = 10 + decor.getWidth() * part;
		// DOWN, MOVE and UP share one downTime, with event times 0, 10 and 20 ms, so the decor
		// view sees them as a single gesture.
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, y, 0));
		return decor;
	}

	/** A10: the bottom bar of a BaseActivity screen opens home, market, gift, share and me; a swipe right past a quarter closes it. */
	@Test
	public void a10_tabBarAndSwipeToClose() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// These are parallel arrays: tabs[i] must open targets[i]. The market and gift tabs both
		// open TabActivity, and only those two are told apart, by a "currentTabId" equal to their
		// index, 1 or 2.
		int[] tabs = { R.id.indexTabBtn, R.id.marketTabBtn, R.id.giftTabBtn, R.id.shareTabBtn, R.id.meTabBtn };
		Class<?>[] targets = { MainActivity.class, TabActivity.class, TabActivity.class, ShareActivity.class,
				MeActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			click(about, tabs[i]);
			Intent next = nextStarted(about);
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			if (i == 1 || i == 2) {
				assertEquals(i, next.getIntExtra("currentTabId", 0));
			}
		}
		swipe(about, 0.3f);
		assertTrue(about.isFinishing());
	}

	/** A10 check: a swipe shorter than a quarter of the width snaps back. */
	@Test
	public void a10_check_shortSwipeSnapsBack() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		View decor = swipe(about, 0.2f);
		assertFalse(about.isFinishing());
		// After a short swipe the window must scroll back, so scrollX returns to 0.
		assertEquals(0, decor.getScrollX());
	}

	/**
	 * The float button is taken as the first ImageView among the views added through the
	 * WindowManager. The result is null when none has been added.
	 */
	private static View floatButton() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof ImageView) {
				return v;
			}
		}
		return null;
	}

	/** L6: the float button (not on the splash) opens the service popup with the buoy data; a chat opens for an online contact. */
	@Test
	public void l6_floatButtonOpensServicePopup() {
		laterLaunch();
		// kf_count starts at a value the buoy reply replaces, so the wait for "1234" below passes
		// only once that reply has arrived.
		AppContext.kf_count = "00000";
		Intent next = splash();
		// Right after the splash no float button may be present, since the splash does not show
		// it.
		assertNull(floatButton());
		waitFor(() -> "1234".equals(AppContext.kf_count));
		Robolectric.buildActivity(MainActivity.class, next).setup();
		floatButton().performClick();
		// The float button starts DialogActivity through the application context, so its Intent is
		// read from the app's queue rather than from an activity.
		Intent popup = shadowOf(app()).getNextStartedActivity();
		DialogActivity dlg = Robolectric.buildActivity(DialogActivity.class, popup).setup().get();
		String digits = "";
		// The four digit views a5 to a8 together must spell the kf_count value, one digit each.
		for (int id : new int[] { R.id.a5, R.id.a6, R.id.a7, R.id.a8 }) {
			digits += text(dlg, id);
		}
		assertEquals("1234", digits);
		assertEquals("客服1:小快", text(dlg, R.id.qq2Btn));
		click(dlg, R.id.qq2Btn);
		// WPA.lastQq records the contact number that the chat open was given. The toast then
		// reports that opening failed.
		assertEquals("100000001", WPA.lastQq);
		assertEquals("打开QQ失败", toastText());
	}

	/** L6 check: tapping an offline contact does nothing. */
	@Test
	public void l6_check_offlineContactDoesNothing() {
		AppContext.kf_count = "00000";
		DialogActivity dlg = Robolectric.buildActivity(DialogActivity.class).setup().get();
		waitFor(() -> "1234".equals(AppContext.kf_count));
		// lastQq is cleared first, so the null check below can only reflect this click.
		WPA.lastQq = null;
		click(dlg, R.id.qq4Btn);
		assertNull(WPA.lastQq);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(dlg.isFinishing());
	}
}
