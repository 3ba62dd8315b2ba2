/*
 * Robolectric tests of the launch flow: the welcome screen's tour or splash, the usage guide over
 * the home screen, the home tiles and the strategy page. Each test builds an activity, acts on its
 * views as a user would, and checks the Intent it starts next and the flags kept in the kf_setting
 * preferences. tapLastTourPage is shared with StartRun. The private tap helper scales positions
 * given on a 1080x1920 picture to the view's real size, so the same hot areas hold on any screen.
 */
package com.pelmetia.kuaifanshouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.pelmetia.kuaifanshouyou.activity.GameAccountActivity;
import com.pelmetia.kuaifanshouyou.activity.GameCenterActivity;
import com.pelmetia.kuaifanshouyou.activity.MainActivity;
import com.pelmetia.kuaifanshouyou.activity.MeActivity;
import com.pelmetia.kuaifanshouyou.activity.ServerActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.activity.TequActivity;
import com.pelmetia.kuaifanshouyou.activity.UseInstoduceActivity;
import com.pelmetia.kuaifanshouyou.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Jobs A1, A3, A4 and A11: launch, first-run tour and splash, usage guide, home tiles, strategy page. */
public class StartupJobsTest extends JobTestBase {

	/** A1: on first run the four-page tour shows; a tap on the last page opens the home screen. */
	@Test
	public void a1_firstRunTourLeadsToHome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(4, ((ViewPager) welcome.findViewById(R.id.viewPager)).getAdapter().getCount());
		tapLastTourPage(welcome);
		assertEquals(MainActivity.class.getName(), started(welcome));
		assertTrue(welcome.isFinishing());
		// Seeing the tour clears isFirst; the default of true makes a missing key fail this check.
		assertFalse(app().getSharedPreferences("kf_setting", 0).getBoolean("isFirst", true));
	}

	/** Swipes the first-run tour to its fourth page and taps it, as a user does. */
	static void tapLastTourPage(WelcomeActivity welcome) {
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
		// Jumps straight to page four without animation; idling the main looper then lets the
		// pager build and lay out that page.
		pager.setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		// startBtn sits somewhere inside the last page; the loop climbs its parents and stops at
		// the pager's direct child, so the click goes to the whole page rather than to the button.
		View lastPage = pager.findViewById(R.id.startBtn);
		while (lastPage.getParent() != pager) {
			lastPage = (View) lastPage.getParent();
		}
		lastPage.performClick();
	}

	/** A1: once the tour was seen, the splash opens the home screen after its delay, not before. */
	@Test
	public void a1_splashOpensHomeAfterDelay() {
		setPref("isFirst", false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// After 2000 ms nothing has started; 1100 ms more (3100 ms in all) passes the splash
		// delay, which must therefore lie between 2000 and 3100 ms.
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertNull(nextStarted(welcome));
		ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), started(welcome));
	}

	private static void tap(View v, float xOf1080, float yOf1920) {
		// For example, on a 540x960 view, (550, 370) on the 1080x1920 picture becomes (275, 185).
		float x = v.getWidth() * xOf1080 / 1080, y = v.getHeight() * yOf1920 / 1920;
		// A DOWN at time 0 and an UP 10 ms later at the same point form one short tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A3: the home screen opens the guide on first run; its four hot areas lead to the strategy page. */
	@Test
	public void a3_usageGuideLeadsToStrategy() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With hasLearned not yet set, the home screen itself starts the guide.
		UseInstoduceActivity intro = open(UseInstoduceActivity.class, nextStarted(main));
		View img = intro.findViewById(R.id.img);
		// The four taps must land in this order, each in its own hot area; only the fourth leads
		// to the strategy page.
		tap(img, 550, 370);
		tap(img, 580, 420);
		tap(img, 600, 760);
		tap(img, 560, 700);
		assertEquals(StrategeActivity.class.getName(), started(intro));
		// Finishing the guide stores hasLearned as false; the default of true makes a missing key
		// fail.
		assertFalse(app().getSharedPreferences("kf_setting", 0).getBoolean("hasLearned", true));
	}

	/** A3 check: a tap outside the hot area, or one that starts elsewhere, does not advance. */
	@Test
	public void a3_tapOutsideHotAreaDoesNotAdvance() {
		UseInstoduceActivity intro = Robolectric.buildActivity(UseInstoduceActivity.class).setup().get();
		View img = intro.findViewById(R.id.img);
		// First a tap far from every hot area, then a press that starts at (10, 10) pixels and
		// lifts inside the first hot area; neither may count as the first step.
		tap(img, 100, 100);
		float w = img.getWidth(), h = img.getHeight();
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, w * 550 / 1080, h * 370 / 1920, 0));
		// Because the first step never passed, these taps on the second area are out of order and
		// must do nothing.
		for (int i = 0; i < 3; i++) {
			tap(img, 580, 420);
		}
		assertFalse(intro.isFinishing());
		assertNull(nextStarted(intro));
	}

	/** A4: each home tile opens its screen. */
	@Test
	public void a4_homeTilesOpenTheirScreens() {
		// Setting hasLearned to false keeps the home screen from starting the guide, so each
		// click's next Intent is the tile's own.
		setPref("hasLearned", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// tiles and targets pair by index; both tab tiles open TabActivity and are told apart only
		// by currentTabId.
		int[] tiles = { R.id.gameCenter, R.id.gameAccount, R.id.gameMarket, R.id.getGift, R.id.inviteFriends,
				R.id.serverList, R.id.me, R.id.strategeBtn, R.id.help };
		Class<?>[] targets = { GameCenterActivity.class, GameAccountActivity.class, TabActivity.class,
				TabActivity.class, ShareActivity.class, ServerActivity.class, MeActivity.class,
				StrategeActivity.class, TequActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(main, tiles[i]);
			Intent next = nextStarted(main);
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			if (tiles[i] == R.id.gameMarket) {
				// currentTabId is 1 for the market and 2 for gifts; the default of 0 shows up when
				// the extra is missing.
				assertEquals(1, next.getIntExtra("currentTabId", 0));
			} else if (tiles[i] == R.id.getGift) {
				assertEquals(2, next.getIntExtra("currentTabId", 0));
			}
		}
	}

	/** A11: any button of the strategy page leads back home. */
	@Test
	public void a11_strategyPageLeadsHome() {
		StrategeActivity page = Robolectric.buildActivity(StrategeActivity.class).setup().get();
		// Only useNowBtn is tried here.
		click(page, R.id.useNowBtn);
		assertEquals(MainActivity.class.getName(), started(page));
		assertTrue(page.isFinishing());
	}
}
