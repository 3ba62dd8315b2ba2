/*
 * Drives the gift screens in Robolectric against the test server that the JobTestBase helpers
 * reach. Each test builds or opens an activity, clicks views by id, uses waitFor for asynchronous
 * replies, and then checks the started Intent, the latest dialog, the toast or the clipboard.
 * Tests that spend coins or claim codes first call freshUser, so each one works on an account of
 * its own. The visitor checks never log in. GiftFragment.keyword is static, so it is cleared
 * before the gift tab opens; otherwise an earlier search could still narrow the grid.
 */
package com.pelmetia.kuaifanshouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.activity.CardActivity;
import com.pelmetia.kuaifanshouyou.activity.GetGiftActivity;
import com.pelmetia.kuaifanshouyou.activity.GiftActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.MeActivity;
import com.pelmetia.kuaifanshouyou.activity.TaoBaoActivity;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.bean.GameName;
import com.pelmetia.kuaifanshouyou.fragment.GiftFragment;
import com.pelmetia.kuaifanshouyou.fragment.MeFragment;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs E1 to E7: games with gifts, a game's gifts and their codes, my codes, new-user gifts, activation codes. */
public class GiftMarketJobsTest extends JobTestBase {

	/** Registers and logs in a user of its own, for tests that change balances or claim codes. */
	static CurrentUser freshUser() {
		// registerFresh returns the new user name, and login below must use the same password for
		// the session to open.
		String name = registerFresh("123456");
		login(name, "123456");
		// The user returned here carries the username and token that later HttpUtils calls pass
		// straight to the server.
		return app().getCurrentUser();
	}

	/**
	 * Opens GiftActivity for one game through the "keyword" extra. It calls row on position 0 of
	 * giftLV once and drops the result, before the caller reaches into that same row.
	 */
	static GiftActivity gifts(String keyword) {
		GiftActivity a = open(GiftActivity.class, new Intent(app(), GiftActivity.class).putExtra("keyword", keyword));
		row((ListView) a.findViewById(R.id.giftLV), 0);
		return a;
	}

	/** E1: the gift tab lists the games that have gifts; a search narrows it; a tap opens that game's gifts. */
	@Test
	public void e1_giftGamesSearchAndOpen() {
		// The keyword is a static on the fragment, so a value left over from another test would
		// filter the grid before any search is typed.
		GiftFragment.keyword = "";
		Activity tab = tab(2);
		AbsListView grid = (AbsListView) tab.findViewById(R.id.giftGV);
		// The wait needs more than five games before the search, so that the later count of
		// exactly one proves the search narrowed the grid rather than the list starting small.
		waitFor(() -> grid.getAdapter().getCount() > 5);
		type(tab, R.id.giftSearchET, "剑影");
		click(tab, R.id.giftSearchBtn);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		row(grid, 0).performClick();
		// The typed text is only a prefix of the game name, yet the started GiftActivity must
		// carry the full name as its keyword. The name therefore comes from the tapped row, not
		// from the search box.
		Intent next = nextStarted(tab);
		assertEquals(GiftActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("剑影江湖", next.getStringExtra("keyword"));
	}

	/** E2: a game's gifts; exchanging one shows its code, and copy puts the code on the clipboard. */
	@Test
	public void e2_exchangeGiftAndCopyCode() {
		// The returned user is not needed here; only the logged-in session matters, because
		// exchanging needs one.
		freshUser();
		GiftActivity gifts = gifts("星河战纪");
		row((ListView) gifts.findViewById(R.id.giftLV), 0).findViewById(R.id.giftBtn).performClick();
		// The first dialog only asks for confirmation. The code appears in a second dialog, which
		// this click brings up.
		clickIn(ShadowDialog.getLatestDialog(), R.id.sureToExChangeBtn);
		// The code comes back asynchronously, so the wait holds until the latest dialog is the one
		// that contains cardCodeTV.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cardCodeTV) != null);
		String code = dialogText(R.id.cardCodeTV).getText().toString();
		// The code itself is the failure message, so a mismatch shows the actual value. The
		// pattern is the fixed prefix KF01X followed by four digits.
		assertTrue(code, code.matches("KF01X\\d{4}"));
		clickIn(ShadowDialog.getLatestDialog(), R.id.copyBtn);
		assertEquals(code, clipboardText());
	}

	/** E2 check: a visitor who taps exchange is sent to login. */
	@Test
	public void e2_check_visitorSentToLogin() {
		// No user is logged in here, and that absence is what sends the exchange tap to login.
		GiftActivity gifts = gifts("星河战纪");
		row((ListView) gifts.findViewById(R.id.giftLV), 0).findViewById(R.id.giftBtn).performClick();
		assertEquals(LoginActivity.class.getName(), started(gifts));
	}

	/** E3: the usage details of a gift; the usage part is hidden when the gift has none. */
	@Test
	public void e3_giftUsageDetails() {
		GiftActivity gifts = gifts("龙城霸业");
		ListView lv = (ListView) gifts.findViewById(R.id.giftLV);
		row(lv, 0).findViewById(R.id.use).performClick();
		assertEquals("礼包包含：元宝x30，金币x3000，经验药水x5", dialogText(R.id.cardContentTV).getText().toString());
		// Row 0's gift has no usage methods, so ll_methods must be GONE; row 1 below is expected
		// to show the same section VISIBLE.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_methods).getVisibility());
		row(lv, 1).findViewById(R.id.use).performClick();
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_methods).getVisibility());
	}

	/** E4: my gift codes, from the gift tab's record button: a second page on scrolling, copy of a code. */
	@Test
	public void e4_myGiftCodesPagedAndCopied() {
		CurrentUser u = freshUser();
		// The recharge goes through HttpUtils directly rather than the UI. reply hands back the
		// handler's result, and 99 is the value this server gives for the card and password used
		// here.
		assertEquals(99, reply(h -> HttpUtils.getInstance().coinCardRecharge(h, u.getUsername(), "TBK100002", "pw100002")));
		int claimed = 0;
		// The loop tries card ids 1 to 14 and stops at 13 successful claims. Only a reply of 1
		// counts as a claim, so one failed id still leaves room: if id 5 fails, ids 1-4 and 6-14
		// give 13. The later waits need exactly 13 rows.
		for (int id = 1; id <= 14 && claimed < 13; id++) {
			// The lambda can only capture an effectively final local, so the loop counter is
			// copied first.
			final int cardId = id;
			if (reply(h -> HttpUtils.getInstance().getCard(u.getUsername(), u.getToken(), cardId, h)) == 1) {
				claimed++;
			}
		}
		Activity tab = tab(2);
		click(tab, R.id.recordBtn);
		// The record button only starts an Intent, so CardActivity is built from that Intent for
		// its list to be driven here.
		CardActivity cards = Robolectric.buildActivity(CardActivity.class, nextStarted(tab)).setup().get();
		ListView lv = (ListView) cards.findViewById(R.id.cardLV);
		// The first page holds 12 codes. Selecting row 11, the last one, reaches the end of the
		// list and makes it load the second page, which brings the total to the 13 claimed.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		lv.setSelection(11);
		waitFor(() -> lv.getAdapter().getCount() == 13);
		// The list scrolls back to the top so that row 0 is laid out again before its copy button
		// is found.
		lv.setSelection(0);
		View copy = row(lv, 0).findViewById(R.id.copyBtn);
		copy.performClick();
		// The copy button's tag holds its code. Both the clipboard and the toast must carry that
		// tag, which ties the copied text to the tapped row.
		assertEquals(copy.getTag(), clipboardText());
		assertTrue(ShadowToast.getTextOfLatestToast().contains((String) copy.getTag()));
	}

	/** E5: new-user gifts from Me: a hot game and a picked game each open their Taobao link in the in-app page. */
	@Test
	public void e5_newUserGiftsOpenTaobao() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.btn_new_user_get);
		GetGiftActivity get = Robolectric.buildActivity(GetGiftActivity.class, nextStarted(me)).setup().get();
		ListView hot = (ListView) get.findViewById(R.id.lv_hotgame);
		// The click goes through performItemClick so the list's item listener runs, just as a user
		// tap would.
		hot.performItemClick(row(hot, 0), 0, 0);
		Intent web = nextStarted(get);
		assertEquals(TaoBaoActivity.class.getName(), web.getComponent().getClassName());
		// Only the path ending is checked, because the host part depends on the test server's
		// address.
		assertTrue(web.getStringExtra("taobao").endsWith("/page/tb1.html"));
		click(get, R.id.et_game_choose);
		ListView names = (ListView) popupView(R.id.nameLV);
		waitFor(() -> names.getAdapter().getCount() > 0);
		// The loop scans every name in the popup and clicks the entry whose GameName matches. A
		// null view is passed, with the index given as both position and id.
		for (int i = 0; i < names.getAdapter().getCount(); i++) {
			if ("龙城霸业".equals(((GameName) names.getAdapter().getItem(i)).getName())) {
				names.performItemClick(null, i, i);
			}
		}
		click(get, R.id.btn01);
		// The link for a picked game arrives asynchronously, so the wait holds until a start is
		// queued before that Intent is taken.
		waitFor(() -> shadowOf(get).peekNextStartedActivity() != null);
		TaoBaoActivity page = Robolectric.buildActivity(TaoBaoActivity.class, nextStarted(get)).setup().get();
		WebView wv = (WebView) page.findViewById(R.id.syz_taobao);
		// This time the URL is read from the WebView that TaoBaoActivity loaded, not from the
		// Intent extra as for the hot game.
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/page/tb2.html"));
	}

	/** E5 check: asking for the link with no game chosen. */
	@Test
	public void e5_check_noGameChosen() {
		GetGiftActivity get = Robolectric.buildActivity(GetGiftActivity.class).setup().get();
		click(get, R.id.btn01);
		assertEquals("请先选择游戏！", toastText());
		// After the toast, nothing may have been started; a null next Intent proves it.
		assertNull(nextStarted(get));
	}

	/** E6: an activation code redeemed from Me's new-user panel gives bound gold; the success dialog shows it. */
	@Test
	public void e6_redeemActivationCode() {
		// A fresh account is used so the code redemption and the bound-gold change belong to a
		// user who has redeemed nothing yet.
		freshUser();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// This tap opens the new-user panel that holds the code field and the redeem button.
		click(me, R.id.ll_new_user_gift);
		((EditText) me.findViewById(R.id.et_new_user_change_code)).setText("NEWUSER001");
		click(me, R.id.btn_new_user_change);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("恭喜您获得10绑金!", dialogText(R.id.ammount_tv).getText().toString());
		// The bound-gold label must show the 10 just granted, so the balance is refreshed without
		// reopening the screen.
		assertTrue(text(me, R.id.bindCoinTV).contains("10"));
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_new_user_change_succeed);
		assertEquals(StrategeActivity.class.getName(), started(me));
	}

	/** E6 from the user-centre fragment, with no view holding the focus (the code set without a touch). */
	@Test
	public void e6_redeemFromFragmentWithNoFocus() {
		freshUser();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A bare FragmentActivity hosts MeFragment in the content frame. commitNow attaches the
		// fragment at once, and idle then runs any work it posted.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment()).commitNow();
		idle();
		click(host, R.id.ll_new_user_gift);
		((EditText) host.findViewById(R.id.et_new_user_change_code)).setText("NEWUSER002");
		// This uses a different code from the activity test, so both tests can redeem on fresh
		// accounts without sharing one code.
		click(host, R.id.btn_new_user_change);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("恭喜您获得10绑金!", dialogText(R.id.ammount_tv).getText().toString());
	}

	/** E6 check: redeeming with no code typed. */
	@Test
	public void e6_check_emptyCode() {
		loginDemo();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.ll_new_user_gift);
		click(me, R.id.btn_new_user_change);
		assertEquals("您还没有填写兑换码哦！", toastText());
	}

	/** E6 check: a redeem tried offline leaves the button on for another try. */
	@Test
	public void e6_check_offlineRedeemCanBeRetried() {
		loginDemo();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.ll_new_user_gift);
		((EditText) me.findViewById(R.id.et_new_user_change_code)).setText("NEWUSER001");
		// setNetwork(null) leaves no network, so the redeem click must stop at the disconnect
		// toast.
		setNetwork(null);
		click(me, R.id.btn_new_user_change);
		assertEquals(app().getString(R.string.syz_net_disconnect), toastText());
		// The button must still be enabled after the failed attempt, so the user can press it
		// again once back online.
		assertTrue(me.findViewById(R.id.btn_new_user_change).isEnabled());
	}

	/** E7: the how-to-get-coins dialog of the gift tab and of the market: its links open the tabs. */
	@Test
	public void e7_howToGetCoinsLinks() {
		Activity gift = tab(2);
		// The dialog's jumpTV holds clickable spans, and clickSpan fires them by index.
		click(gift, R.id.coinBtn);
		TextView links = dialogText(R.id.jumpTV);
		clickSpan(links, 0);
		// getIntExtra defaults to 0 and no span is expected to give 0, so a missing "currentTabId"
		// extra fails here. Span 0 leads to tab 3 and span 1 to tab 1.
		assertEquals(3, nextStarted(gift).getIntExtra("currentTabId", 0));
		clickSpan(links, 1);
		assertEquals(1, nextStarted(gift).getIntExtra("currentTabId", 0));
		Activity market = tab(1);
		click(market, R.id.howToGetCoinBtn);
		// On the market's dialog, span 2 leads back to the gift tab, index 2.
		clickSpan(dialogText(R.id.jumpTV), 2);
		assertEquals(2, nextStarted(market).getIntExtra("currentTabId", 0));
	}
}
