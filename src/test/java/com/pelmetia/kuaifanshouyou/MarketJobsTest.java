/*
 * Drives the market and gift tabs end to end against the backend. boundUser prepares a fresh
 * logged-in user, with an optional activation code and a bound game account, and exchangeDialog
 * and exchanged walk the two exchange dialogs. Each test then checks texts, toasts, dialogs,
 * started Intents or the backend's own records. Tests lean on the shared helpers to wait for
 * replies from worker threads, and the share test reads static records on the QQ class, which it
 * resets first.
 */
package com.pelmetia.kuaifanshouyou;

import static com.pelmetia.kuaifanshouyou.GiftMarketJobsTest.freshUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelmetia.kuaifanshouyou.activity.ListGoodsActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.activity.TaoBaoActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** Jobs F1 to F7 of the market tab: exchange for platform coins, balance query, card recharge, cards on Taobao, share, rules. */
public class MarketJobsTest extends JobTestBase {

	/** A fresh user who redeemed the given activation code and bound game account "g" + username on platform 1. */
	static CurrentUser boundUser(String code) {
		// Each HttpUtils call below must end with the message code asserted; reply waits for it,
		// so the calls run in order.
		CurrentUser u = freshUser();
		if (code != null) {
			// The code is redeemed only when one is given; boundUser(null) binds an account
			// without adding gold.
			assertEquals(99, reply(h -> HttpUtils.getInstance().changeCode2BindCoin(h, u.getUsername(), code, u.getToken())));
		}
		assertEquals(994, reply(h -> HttpUtils.getInstance().bindKF(h, "g" + u.getUsername(), "123456", 1,
				u.getUsername(), u.getToken())));
		// Fetches the user info last, after the code and the binding, so the user the screens read
		// reflects both.
		assertEquals(4, reply(h -> HttpUtils.getInstance().getUserInfo(u.getUsername(), u.getToken(), h)));
		return u;
	}

	/** Opens the exchange dialog from a balance of page 0, types the amount, picks the first account, confirms. */
	static Dialog exchangeDialog(Activity market, int balance, String amount) {
		click(market, balance);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.exChangeET)).setText(amount);
		((Spinner) dlg.findViewById(R.id.spinner)).setSelection(1);
		// Lets the selection callback, which Android delivers through the looper, reach the screen
		// before the exchange button is clicked.
		idle();
		clickIn(dlg, R.id.exchangePtbBtn);
		return dlg;
	}

	static Activity exchanged(String amount) {
		// Opens the market tab, runs the exchange through confirmation and waits for the success
		// dialog, which later share clicks use.
		Activity market = tab(1);
		exchangeDialog(market, R.id.ll_layout_gold, amount);
		clickIn(ShadowDialog.getLatestDialog(), R.id.sureToExchangeBtn);
		// The success dialog is the one holding tv_ptb_num, so its presence marks the server's
		// reply as handled.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_ptb_num) != null);
		return market;
	}

	/** F1: gold exchanged for platform coins to a bound account: confirm, success, balance reduced. */
	@Test
	public void f1_exchangeGoldForPlatformCoins() {
		// The test expects 30 gold to be left after spending 20, so the activation code must leave
		// 50 before the exchange.
		CurrentUser u = boundUser("GOLD50A");
		Activity market = tab(1);
		exchangeDialog(market, R.id.ll_layout_gold, "20");
		// The confirm dialog must name the bound game account, which is "g" plus the username.
		assertTrue(dialogText(R.id.sureAcountTV).getText().toString().contains("g" + u.getUsername()));
		clickIn(ShadowDialog.getLatestDialog(), R.id.sureToExchangeBtn);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_ptb_num) != null);
		assertEquals("恭喜您,获得19.00枚平台币!", dialogText(R.id.tv_ptb_num).getText().toString());
		assertEquals("30个", text(market, R.id.tv_gold_count));
	}

	/** F1 check: bound gold below the minimum of 50, from page 0's own form, is refused before anything is sent. */
	@Test
	public void f1_check_amountBelowMinimum() {
		boundUser(null);
		Activity market = tab(1);
		// This path uses the page's own form, switched to bound gold by the checkbox, not the
		// dialog opened from the balance.
		click(market, R.id.cb_bind);
		((Spinner) market.findViewById(R.id.spinner)).setSelection(1);
		((EditText) market.findViewById(R.id.et_duihuan_num)).setText("20");
		idle();
		click(market, R.id.btn_duihuan);
		assertEquals(market.getString(R.string.syz_atleast_bindcoin), toastText());
		// No confirm button in the latest dialog means the confirm dialog never opened.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.sureToExchangeBtn));
	}

	/** F2: the platform-coin balance of a bound game account; the query holds no thread once it is shown. */
	@Test
	public void f2_queryPlatformCoinBalance() {
		CurrentUser u = boundUser(null);
		Activity market = tab(1);
		((Spinner) market.findViewById(R.id.spinner2)).setSelection(1);
		idle();
		click(market, R.id.ptbBtn);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("帐号g" + u.getUsername() + "的平台币余额为0个", ShadowToast.getTextOfLatestToast());
		// Waits until no live thread runs a Looper started by HttpUtils code, so the query's
		// thread has quit after its reply.
		waitFor(() -> !looperOf(HttpUtils.class.getName()));
	}

	/** F2: a query the server refuses (the account was unbound since the screen opened) shows why. */
	@Test
	public void f2_refusedQueryShowsWhy() throws Exception {
		CurrentUser u = boundUser(null);
		Activity market = tab(1);
		((Spinner) market.findViewById(R.id.spinner2)).setSelection(1);
		idle();
		// Unbinds at the backend after the screen has loaded its account list, so the spinner
		// still offers the account that the server now refuses.
		postOk("api", "unboundKf", "username", "g" + u.getUsername(), "plat_id", "1", "kf_username", u.getUsername(),
				"kf_password", "123456", "token", u.getToken());
		click(market, R.id.ptbBtn);
		// Polls the toast until the server's refusal text is shown.
		waitFor(() -> "该游戏账号未绑定".equals(toastText()));
	}

	/** F2 check: querying with no account chosen. */
	@Test
	public void f2_check_noAccountChosen() {
		loginDemo();
		Activity market = tab(1);
		click(market, R.id.ptbBtn);
		assertEquals("请选择要查询的游戏帐号", ShadowToast.getTextOfLatestToast());
	}

	/** F1: an exchange whose reply comes after the market screen was closed is done, and the reply dropped. */
	@Test
	public void f1_replyAfterScreenClosed() throws Exception {
		CurrentUser u = boundUser(null);
		// Adds gold through a recharge card, since no activation code was redeemed and the
		// exchange needs a balance.
		assertEquals(99, reply(h -> HttpUtils.getInstance().coinCardRecharge(h, u.getUsername(), "TBK500001", "pw500001")));
		ActivityController<TabActivity> market = Robolectric.buildActivity(TabActivity.class,
				new Intent(app(), TabActivity.class).putExtra("currentTabId", 1)).setup();
		exchangeDialog(market.get(), R.id.ll_layout_gold, "10");
		clickIn(ShadowDialog.getLatestDialog(), R.id.sureToExchangeBtn);
		// Destroys the screen after confirming but before the reply can be delivered.
		market.pause().stop().destroy();
		// Polls the backend until the game account's platform-coin balance is no longer "0", which
		// proves the exchange finished on the server.
		waitFor(() -> !"0".equals(((JSONObject) postOk("api", "getptbRemain", "username", u.getUsername(), "token",
				u.getToken(), "plat_id", "1", "plat_user", "g" + u.getUsername())).getString("ptb")));
		// Delivers the late reply to the destroyed screen; the test fails only if handling it
		// throws.
		idle();
	}

	/** F3: a recharge card's code and password credit gold after the confirm dialog. */
	@Test
	public void f3_rechargeWithCard() {
		CurrentUser u = freshUser();
		Activity market = tab(1);
		click(market, R.id.syz_market_coin_add);
		// The recharge page shows the logged-in username as the account to credit.
		assertEquals(u.getUsername(), text(market, R.id.syz_kf_account));
		((EditText) market.findViewById(R.id.syz_add_card_num)).setText("TBK100001");
		((EditText) market.findViewById(R.id.syz_add_card_pwd)).setText("pw100001");
		click(market, R.id.affirmRechargeBtn);
		clickIn(ShadowDialog.getLatestDialog(), R.id.chargeBtn);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_ptb_num) != null);
		assertEquals("恭喜您,获得100.0枚金币!", dialogText(R.id.tv_ptb_num).getText().toString());
		// The 100 gold from the card must also be stored under kf_coin in the kf_setting
		// preferences, compared with zero tolerance.
		assertEquals(100f, market.getSharedPreferences("kf_setting", 0).getFloat("kf_coin", 0), 0);
	}

	/** F3 check: a field left empty. */
	@Test
	public void f3_check_fieldLeftEmpty() {
		loginDemo();
		Activity market = tab(1);
		click(market, R.id.syz_market_coin_add);
		((EditText) market.findViewById(R.id.syz_add_card_num)).setText("TBK100001");
		click(market, R.id.affirmRechargeBtn);
		assertEquals("您还有未填写的信息哦！", toastText());
	}

	/** F4: the eight card buttons open their Taobao items, in the in-app page, or in the Taobao app when installed. */
	@Test
	public void f4_buyCardsOnTaobao() {
		Activity market = tab(1);
		click(market, R.id.syz_coin_card_buy);
		// The Intent started by the buy button is kept, so it can build the goods screen again
		// later.
		Intent list = nextStarted(market);
		ListGoodsActivity goods = Robolectric.buildActivity(ListGoodsActivity.class, list).setup().get();
		int[] cards = { R.id.card100, R.id.card200, R.id.card300, R.id.card500, R.id.card1000, R.id.card2000,
				R.id.card3000, R.id.card5000 };
		Set<String> urls = new HashSet<>();
		for (int id : cards) {
			click(goods, id);
			Intent web = nextStarted(goods);
			assertEquals(TaoBaoActivity.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getStringExtra("taobao").startsWith("https://item.taobao.com/"));
			// Collecting the URLs in a set lets the size check below prove that all eight buttons
			// open different items.
			urls.add(web.getStringExtra("taobao"));
		}
		assertEquals(8, urls.size());
		PackageInfo taobao = new PackageInfo();
		taobao.packageName = "com.taobao.taobao";
		taobao.applicationInfo = new ApplicationInfo();
		taobao.applicationInfo.packageName = taobao.packageName;
		// Installs a stub Taobao package in the shadow package manager; a new goods screen is then
		// built before a card is clicked again.
		shadowOf(app().getPackageManager()).installPackage(taobao);
		goods = Robolectric.buildActivity(ListGoodsActivity.class, list).setup().get();
		click(goods, R.id.card100);
		Intent app = nextStarted(goods);
		assertEquals("com.taobao.taobao", app.getComponent().getPackageName());
		// With Taobao installed, the Intent must target that package and carry as its data one of
		// the item URLs seen in the in-app page.
		assertTrue(urls.contains(app.getDataString()));
	}

	/** F5: after an exchange, the success dialog shares to WeChat and to QQ. */
	@Test
	public void f5_shareAfterExchange() {
		// Clears the static share record so that a share from an earlier test cannot satisfy the
		// wait below.
		Tencent.lastShareParams = null;
		CurrentUser u = boundUser("GOLD50B");
		exchanged("10");
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_share_wx);
		SendMessageToWX.Req req = AppContext.api.getLastReq();
		// The WeChat share must target a chat session.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_share_qq);
		// The QQ share is waited for, not asserted at once, because it arrives through the looper.
		waitFor(() -> Tencent.lastShareParams != null);
		assertEquals("qq", Tencent.lastShareTarget);
		// The shared link is the user's URL with "?from=qq" appended.
		assertEquals(u.getUrl() + "?from=qq", Tencent.lastShareParams.getString("targetUrl"));
	}

	/** F6: the exchange rules dialog of the market and gift tabs. */
	@Test
	public void f6_exchangeRules() {
		// Only checks that the rules entry is visible on the gift tab; the dialog itself is
		// exercised from the market tab.
		assertEquals(View.VISIBLE, tab(2).findViewById(R.id.exchangeRule).getVisibility());
		Activity market = tab(1);
		click(market, R.id.exchangeRule);
		Dialog rules = ShadowDialog.getLatestDialog();
		assertTrue(rules.isShowing());
		clickIn(rules, R.id.dlgCloseBtn);
		// Clicking the close button must dismiss the very dialog that was opened.
		assertFalse(rules.isShowing());
	}

	/** F7: the purchase-type dialog of the card page opens and closes. */
	@Test
	public void f7_purchaseTypeDialog() {
		Activity market = tab(1);
		click(market, R.id.syz_market_coin_add);
		// The purchase-type button lives on the recharge page, so that page is opened first.
		click(market, R.id.btn_buy_type);
		Dialog types = ShadowDialog.getLatestDialog();
		assertTrue(types.isShowing());
		clickIn(types, R.id.btn_cancle_buy);
		// The cancel button must dismiss the purchase-type dialog.
		assertFalse(types.isShowing());
	}
}
