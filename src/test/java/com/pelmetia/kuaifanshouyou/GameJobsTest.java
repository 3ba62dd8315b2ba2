/*
 * Exercises the game centre, the detail page and the market tab through Robolectric, against a
 * backend whose game names the tests expect in a fixed order. The helpers read adapter items as
 * names, wait for counts or for exact sequences of names, and fake gestures: scrollToEnd selects
 * the last row and lays the list out again, and pullDown sends a down, move and up sequence of
 * touches. backendApi reaches into the shared BackendServer by reflection, so one test can add
 * games to its list and remove them again in a finally block. Most tests start from center(),
 * which returns only after row 0 of the mobile list.
 */
package com.pelmetia.kuaifanshouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.activity.GameAccountActivity;
import com.pelmetia.kuaifanshouyou.activity.GameCenterActivity;
import com.pelmetia.kuaifanshouyou.activity.GiftActivity;
import com.pelmetia.kuaifanshouyou.activity.ShowImageActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.bean.GameName;
import com.pelmetia.kuaifanshouyou.bean.H5Game;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Jobs C1 to C10 and C12: game centre lists, search, sort and filters, download links, detail page, market grids. */
public class GameJobsTest extends JobTestBase {

	static GameCenterActivity center() {
		GameCenterActivity a = open(GameCenterActivity.class);
		// The row for index 0 is fetched and then dropped, so center returns only after that call
		// has finished for the first row.
		row(list(a, R.id.allGameLV), 0);
		return a;
	}

	static AbsListView list(Activity a, int id) {
		return (AbsListView) a.findViewById(id);
	}

	static List<String> names(AbsListView lv) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Any item that is not a Game is cast to H5Game, so this helper reads only lists that
			// hold those two types.
			names.add(o instanceof Game ? ((Game) o).getName() : ((H5Game) o).getName());
		}
		return names;
	}

	/** Waits until the list shows exactly these games, in this order. */
	static void shows(AbsListView lv, String... games) {
		// The whole list is compared, so the wait ends only when both the count and the order
		// match, and extra rows keep it waiting.
		waitFor(() -> names(lv).equals(Arrays.asList(games)));
	}

	static void waitCount(AbsListView lv, int n) {
		waitFor(() -> lv.getAdapter().getCount() == n);
	}

	/** Scrolls the list to its last row and lays it out at once, as a fling to the bottom does. */
	static void scrollToEnd(AbsListView lv) {
		lv.setSelection(lv.getAdapter().getCount() - 1);
		// relayout lays the list out again at once at its current size, so the selection takes
		// effect now and not at some later layout pass.
		relayout(lv);
	}

	static void relayout(View v) {
		// EXACTLY specs at the view's current width and height keep its size unchanged while it is
		// measured and laid out again.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	static void pullDown(View lv) {
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t and are 0, 50 and 100 ms apart; the finger moves
		// from y=20 to y=400, a drag of 380 pixels down.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	static void pickFromPopup(String item) {
		// The latest popup is read, so the button that opens it must be clicked just before; the
		// popup's content view is cast to the list itself.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		AdapterView<?> v = (AdapterView<?>) popup.getContentView();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			// Items are matched with equals against the given string, so the popup's adapter must
			// hold strings.
			if (item.equals(v.getAdapter().getItem(i))) {
				v.performItemClick(null, i, i);
				return;
			}
		}
		// When no item matches, the test fails here instead of going on with nothing picked.
		throw new AssertionError(item + " not in the popup");
	}

	/** The backend replacement's state (its class is shared with the runner, outside the sandbox). */
	static Object backendApi() throws Exception {
		// getDeclaredField together with setAccessible reads the field whatever its access
		// modifier, taken from the running JobRunner.server instance.
		Field f = BackendServer.class.getDeclaredField("api");
		f.setAccessible(true);
		return f.get(JobRunner.server);
	}

	/** C1: the mobile list loads 12 rows, pages on to the rest at the bottom, and a pull reloads page 1. */
	@Test
	public void c1_browseMobileGamesWithPagingAndRefresh() {
		GameCenterActivity a = center();
		AbsListView lv = list(a, R.id.allGameLV);
		// Page 1 holds 12 rows; after the scroll to the end, 14 rows means the second page added
		// the two games left.
		waitCount(lv, 12);
		scrollToEnd(lv);
		waitCount(lv, 14);
		// The list goes back to the top before the pull; the count then falls back to 12, which
		// shows that page 1 replaced the list instead of being added to it.
		lv.setSelection(0);
		relayout(lv);
		pullDown(lv);
		waitCount(lv, 12);
		assertEquals("星河战纪", names(lv).get(0));
	}

	/** C1 check: with the server's list a whole number of pages, the empty page after it stops the paging. */
	@Test
	@SuppressWarnings("unchecked")
	public void c1_check_pagingStopsOnEmptyPage() throws Exception {
		Object api = backendApi();
		Field f = api.getClass().getDeclaredField("games");
		f.setAccessible(true);
		List<Map<String, Object>> games = (List<Map<String, Object>>) f.get(api);
		List<Map<String, Object>> extra = new ArrayList<>();
		// Ten copies of the first game, with kf_gameid 900 to 909, bring the list from 14 to 24
		// games, which is exactly two pages of 12.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> g = new LinkedHashMap<>(games.get(0));
			g.put("kf_gameid", 900L + i);
			extra.add(g);
		}
		// The change is synchronized on the api object, the same lock the finally block takes when
		// it removes the games.
		synchronized (api) {
			games.addAll(extra);
		}
		try {
			GameCenterActivity a = center();
			AbsListView lv = list(a, R.id.allGameLV);
			scrollToEnd(lv);
			waitCount(lv, 24);
			// The second scroll asks for page 3: its loading dialog shows, then closes once the
			// page comes back empty.
			scrollToEnd(lv);
			assertTrue("page 3 asked", ShadowDialog.getLatestDialog().isShowing());
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			lv.setSelection(0);
			relayout(lv);
			// Scrolling from the top to the end again must open no dialog and keep 24 rows, so the
			// paging has stopped.
			scrollToEnd(lv);
			assertFalse("no page after the empty one", ShadowDialog.getLatestDialog().isShowing());
			assertEquals(24, lv.getAdapter().getCount());
		} finally {
			// The ten copies are removed even when an assertion fails, so later tests see the list
			// as it was.
			synchronized (api) {
				games.removeAll(extra);
			}
		}
	}

	/** C2: the H5 tab lists the H5 games. */
	@Test
	public void c2_browseH5Games() {
		GameCenterActivity a = center();
		click(a, R.id.myGameBtn);
		AbsListView lv = list(a, R.id.h5GameLV);
		waitCount(lv, 4);
		assertTrue(names(lv).contains("H5弹弹球"));
	}

	/** C3: a name typed in the search box finds the game, by the button and by the keyboard's search key. */
	@Test
	public void c3_searchGamesByName() {
		GameCenterActivity a = center();
		AbsListView lv = list(a, R.id.allGameLV);
		TextView search = type(a, R.id.gameET, "龙城");
		click(a, R.id.ll_btn_game_search);
		shows(lv, "龙城霸业");
		search.setText("星河");
		// onEditorAction with IME_ACTION_SEARCH plays the role of the keyboard's search key after
		// the box text has been replaced.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shows(lv, "星河战纪");
	}

	/** C4: the newest game comes first by time, the most downloaded one by hotness. */
	@Test
	public void c4_sortByNewestOrHot() {
		GameCenterActivity a = center();
		AbsListView lv = list(a, R.id.allGameLV);
		click(a, R.id.hotBtn);
		// Each sort reloads the list, so the test waits for the expected first name and does not
		// read it at once.
		waitFor(() -> names(lv).get(0).equals("剑影江湖"));
		click(a, R.id.timeBtn);
		waitFor(() -> names(lv).get(0).equals("星河战纪"));
		assertEquals("剑影江湖", names(lv).get(1));
	}

	/** C5: a letter of the A-Z popup keeps the games whose short name starts with it. */
	@Test
	public void c5_filterByInitialLetter() {
		GameCenterActivity a = center();
		click(a, R.id.a2zBtn);
		pickFromPopup("L");
		shows(list(a, R.id.allGameLV), "龙城霸业");
	}

	/** C6: the genre popup filters the mobile list by a mobile genre, and the H5 list by an H5 genre. */
	@Test
	public void c6_filterByGenreMobileAndH5() {
		GameCenterActivity a = center();
		click(a, R.id.typeBtn);
		pickFromPopup("卡牌");
		shows(list(a, R.id.allGameLV), "三国名将传", "卡牌物语");
		click(a, R.id.myGameBtn);
		AbsListView h5 = list(a, R.id.h5GameLV);
		// The four H5 rows are awaited before the genre popup is opened on the H5 tab.
		waitCount(h5, 4);
		click(a, R.id.typeBtn);
		pickFromPopup("H5休闲");
		shows(h5, "H5弹弹球", "H5跳跳方块");
	}

	/** C7: on the link tab a game picked from the list gets its download link copied. */
	@Test
	public void c7_copyDownloadLink() {
		GameCenterActivity a = center();
		click(a, R.id.gameUrlBtn);
		// The views of the link tab are awaited until they exist before the game field is clicked.
		waitFor(() -> a.findViewById(R.id.et_game_choose_geturl) != null);
		click(a, R.id.et_game_choose_geturl);
		ListView names = (ListView) popupView(R.id.nameLV);
		// The loop keeps the last index whose name matches, and it runs only after the picker has
		// loaded more than ten names.
		waitFor(() -> names.getAdapter().getCount() > 10);
		int pos = -1;
		for (int i = 0; i < names.getAdapter().getCount(); i++) {
			if ("星河战纪".equals(((GameName) names.getAdapter().getItem(i)).getName())) {
				pos = i;
			}
		}
		names.performItemClick(null, pos, pos);
		click(a, R.id.btn_getgame_url);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// contains checks only the path and the query up to tgid=, so neither the host nor the
		// tgid value matters.
		assertTrue(clipboardText().contains("/download/game1.apk?gameid=1&tgid="));
	}

	/** C7 check: without a chosen game the user is told to choose one and nothing is copied. */
	@Test
	public void c7_check_noGameChosen() {
		GameCenterActivity a = center();
		click(a, R.id.gameUrlBtn);
		waitFor(() -> a.findViewById(R.id.btn_getgame_url) != null);
		click(a, R.id.btn_getgame_url);
		// idle() lets the click's work run before the toast is read; a null primary clip shows
		// that nothing was copied.
		idle();
		assertEquals("请先选择游戏！", toastText());
		assertNull(clipboard().getPrimaryClip());
	}

	/** C8: a row's name opens the detail page: the page loads, getGameInfo fills the button, the menu opens the browser, a picture opens the gallery. */
	@Test
	public void c8_gameDetailPage() {
		GameCenterActivity a = center();
		row(list(a, R.id.allGameLV), 0).findViewById(R.id.gameNameTV).performClick();
		// The intent started by the row's name is used to build the WebActivity under test.
		WebActivity web = open(WebActivity.class, nextStarted(a));
		WebView wv = (WebView) web.findViewById(R.id.webView);
		String page = shadowOf(wv).getLastLoadedUrl();
		assertTrue(page.endsWith("/page/1.html"));
		TextView gameBtn = (TextView) web.findViewById(R.id.gameBtn);
		waitFor(() -> web.findViewById(R.id.downView).getVisibility() == View.VISIBLE);
		assertEquals(app().getString(R.string.syz_download), gameBtn.getText().toString());

		click(web, R.id.moreBtn);
		popupView(R.id.openInBrowserBtn).performClick();
		Intent browser = nextStarted(web);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(page, browser.getDataString());

		// The page's script (run by a real WebView once the page has loaded) hands each picture to the interface.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, page);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
		WebActivity.HtmlImageInterface images = (WebActivity.HtmlImageInterface) shadowOf(wv)
				.getJavascriptInterface("imagelistner");
		// base is everything in the page URL before /page/, so the image URLs share the page's
		// host.
		String base = page.substring(0, page.indexOf("/page/"));
		images.addImage(base + "/img/shot1a.png");
		images.addImage(base + "/img/shot1b.png");
		// openImage(1) asks for the second of the two pictures, so the gallery intent carries both
		// URLs and its ViewPager opens at index 1.
		images.openImage(1);
		Intent gallery = nextStarted(web);
		assertEquals(2, gallery.getStringArrayListExtra("imgurls").size());
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, gallery).setup().get();
		assertEquals(1, ((ViewPager) show.findViewById(R.id.imgVP)).getCurrentItem());
	}

	/** C9: the gift count of a row, and the gift button of the detail page, open GiftActivity with the game's name. */
	@Test
	public void c9_gameGiftsFromRowAndDetail() {
		GameCenterActivity a = center();
		View row = row(list(a, R.id.allGameLV), 0);
		row.findViewById(R.id.gameGiftTV).performClick();
		Intent gifts = nextStarted(a);
		assertEquals(GiftActivity.class.getName(), gifts.getComponent().getClassName());
		assertEquals("星河战纪", gifts.getStringExtra("keyword"));
		// The gift screen is built from the started intent and must list two gifts for the
		// keyword.
		GiftActivity g = Robolectric.buildActivity(GiftActivity.class, gifts).setup().get();
		waitCount(list(g, R.id.giftLV), 2);

		row.findViewById(R.id.gameNameTV).performClick();
		WebActivity web = open(WebActivity.class, nextStarted(a));
		// As in C8, the test waits for downView to show before it taps the gift button.
		waitFor(() -> web.findViewById(R.id.downView).getVisibility() == View.VISIBLE);
		click(web, R.id.giftBtn);
		assertEquals("星河战纪", nextStarted(web).getStringExtra("keyword"));
	}

	/** C10: the rebate-guarantee dialog links to the account binding screen and to the market tab. */
	@Test
	public void c10_rebateGuaranteeDialogLinks() {
		GameCenterActivity a = center();
		click(a, R.id.iv_flbz);
		TextView jump = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.jumpTV);
		// Span 0 of the dialog's text starts the binding screen and closes the dialog, so the
		// dialog is shown again before span 1 is clicked.
		clickSpan(jump, 0);
		assertEquals(GameAccountActivity.class.getName(), started(a));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(a, R.id.iv_flbz);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		clickSpan(jump, 1);
		Intent market = nextStarted(a);
		assertEquals(TabActivity.class.getName(), market.getComponent().getClassName());
		// The market link asks TabActivity for tab 1; a missing extra would read as the default 0
		// and fail.
		assertEquals(1, market.getIntExtra("currentTabId", 0));
	}

	/** C12: the market page shows the nine newest games and the recommended ones; a name opens its page. */
	@Test
	public void c12_marketNewAndRecommendedGrids() {
		Activity tab = tab(1);
		AbsListView fresh = list(tab, R.id.id_mygridview);
		AbsListView rmd = list(tab, R.id.id_mygridview2);
		// The first grid holds the nine newest games and the second the four recommended ones.
		waitCount(fresh, 9);
		waitCount(rmd, 4);
		assertEquals("星河战纪", names(fresh).get(0));
		assertEquals(4, names(rmd).size());
		row(rmd, 2).performClick();
		Intent i = nextStarted(tab);
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		// The page URL must match the gid extra of the same intent; gid 7, for example, must end
		// in /page/7.html.
		assertTrue(i.getStringExtra("url").endsWith("/page/" + i.getIntExtra("gid", 0) + ".html"));
	}
}
