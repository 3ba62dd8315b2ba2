/*
 * Robolectric tests of the user centre and the screens it opens: account display, avatar crop and
 * upload, balance history, Alipay cash-out and payee setup, top-up, cache clearing, update checks,
 * vouchers and the special zone. Accounts come from the backend JobRunner.server runs, through
 * newUser or loginDemo, and some tests read back what that backend kept, such as the uploaded
 * avatar or the cash records. Tests that depend on static flags in AppContext, MarketFragment or
 * the backend set them first, so each starts from a known value; g8 puts the app version back in a
 * finally block.
 */
package com.pelmetia.kuaifanshouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.activity.BindCoinCashActivity;
import com.pelmetia.kuaifanshouyou.activity.DaijinquanActivity;
import com.pelmetia.kuaifanshouyou.activity.HelpActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.MeActivity;
import com.pelmetia.kuaifanshouyou.activity.MoneyCoinDetailActvity;
import com.pelmetia.kuaifanshouyou.activity.RegisterActivity;
import com.pelmetia.kuaifanshouyou.activity.ShouKuanInfoActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.activity.TequAccountActivity;
import com.pelmetia.kuaifanshouyou.activity.TequActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.fragment.MarketFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Jobs G1-G8, G12 and C11: user centre, avatar, balances and cash-out, top-up, cache, updates, vouchers, special zone. */
public class UserCentreJobsTest extends JobTestBase {

	/**
	 * The password every user made by newUser gets.
	 */
	static final String PWD = "123456";

	/** A new user, logged in; with cash, 100 bound gold from twenty invited friends and an Alipay payee. */
	static String newUser(boolean cash) throws Exception {
		// Registers with 1000 as inviter; the new user's tgid is then the inviter for twenty more,
		// and the 100 bound gold from those twenty works out to 5 per invite.
		JSONObject u = registerByPost(PWD, "1000");
		String name = u.getString("username");
		// The cash test sits in the loop condition, so when cash is false no friends are made at
		// all.
		for (int i = 0; cash && i < 20; i++) {
			registerByPost(PWD, u.getString("tgid"));
		}
		login(name, PWD);
		if (cash) {
			String token = app().getCurrentUser().getToken();
			// An SMS code is requested first, and lastSmsCode reads that code back from the
			// backend for add_user_alipay.
			postOk("api", "get_code_by_token", "username", name, "token", token);
			postOk("api", "add_user_alipay", "username", name, "token", token, "alipay_account", "pay@example.com",
					"alipay_name", "张小三", "code", JobRunner.server.lastSmsCode(name));
		}
		return name;
	}

	static boolean shown(Activity a, int id) {
		// isShown is true only when the view and all its ancestors are visible and it is attached
		// to a window.
		return a.findViewById(id).isShown();
	}

	/** G1: the user centre shows the masked name, balances, safety warning, message dot and cache size. */
	@Test
	public void g1_userCentreShowsAccount() throws Exception {
		loginDemo();
		// Set before the screen is built, so the message dot can show from the start.
		AppContext.hasNewMsg = true;
		// A 2048-byte file in the external cache: 2048 / 1024 gives the 2.00KB the screen must
		// show.
		FileOutputStream out = new FileOutputStream(new File(app().getExternalCacheDir(), "c.bin"));
		out.write(new byte[2048]);
		out.close();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The account name with its middle digits replaced by stars.
		assertEquals("138****0000", text(me, R.id.userNameTV));
		// Coin, bound gold and gold beans, joined with spaces, must read 500, 300 and 200.
		assertEquals("500 300 200", text(me, R.id.coinTV) + " " + text(me, R.id.bindCoinTV) + " " + text(me, R.id.coinBeanTV));
		assertTrue(shown(me, R.id.tv_safe_danger) && shown(me, R.id.msgRedDot) && shown(me, R.id.userIconIV));
		assertEquals("2.00KB", text(me, R.id.tv_cache_size));
		// The tab host opened on tab 4, the user centre, must show the same account.
		Activity tab = tab(4);
		assertEquals("138****0000", text(tab, R.id.userNameTV));
		assertTrue(text(tab, R.id.bindCoinTV).contains("300"));
	}

	/** G1: a visitor gets the login and register buttons, on the screen and in the tab host. */
	@Test
	public void g1_visitorGetsLoginAndRegister() {
		// Cleared so that the dot's absence is what gets tested, whatever an earlier test left.
		AppContext.hasNewMsg = false;
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// For a visitor, neither the logged-in block nor the message dot may show.
		assertFalse(shown(me, R.id.ll_logined) || shown(me, R.id.msgRedDot));
		follow(me, R.id.loginBtn, LoginActivity.class);
		Activity tab = tab(4);
		assertFalse(shown(tab, R.id.userNameTV));
		click(tab, R.id.registerBtn);
		assertEquals(RegisterActivity.class.getName(), started(tab));
	}

	/** G2: a tap on the avatar asks for a 128x128 crop; the cropped file is shown and uploaded. */
	@Test
	public void g2_changeAvatar() throws Exception {
		String name = newUser(false);
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		ImageView icon = (ImageView) me.findViewById(R.id.userIconIV);
		// The drawable before the pick, kept to show later that the icon changed.
		Drawable before = icon.getDrawable();
		click(me, R.id.userIconIV);
		Intent pick = nextStarted(me);
		// The crop request is ACTION_PICK with a 128-pixel output width and an output Uri naming
		// the file the cropped picture goes to.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(128, pick.getIntExtra("outputX", 0));
		File cropped = new File(((Uri) pick.getParcelableExtra("output")).getPath());
		// The test writes a 128x128 PNG to that file itself, as a crop app would, before sending
		// the result.
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// RESULT_OK with an empty Intent: the app must find the picture in the output file, not in
		// the result's data.
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// Upload and display finish later, so both are waited for; the backend must hold exactly
		// as many bytes as the file has.
		waitFor(() -> uploadedIconSize(name) == cropped.length());
		waitFor(() -> icon.getDrawable() != before);
	}

	/** G2 from the user-centre tab, made again (rotation) while the picker is open: the crop is still uploaded. */
	@Test
	public void g2_cropAfterTabMadeAgain() throws Exception {
		String name = newUser(false);
		// currentTabId 4 opens the tab host on the user centre.
		Intent intent = new Intent(app(), TabActivity.class).putExtra("currentTabId", 4);
		ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class, intent).setup();
		click(tab.get(), R.id.userIconIV);
		// The pick that was started for a result; its request code is needed to hand the result to
		// the rebuilt screen.
		ShadowActivity.IntentForResult pick = shadowOf(tab.get()).getNextStartedActivityForResult();
		File cropped = new File(((Uri) pick.intent.getParcelableExtra("output")).getPath());
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bundle state = new Bundle();
		// Takes the first screen through pause, state save, stop and destroy, as on rotation; the
		// cropped file stays on disk.
		tab.pause().saveInstanceState(state).stop().destroy();
		// As the system does: the result reaches the new screen after its start, before its resume.
		ActivityController<TabActivity> again = Robolectric.buildActivity(TabActivity.class, intent).create(state)
				.start().restoreInstanceState(state).postCreate(state);
		// Delivered with the first screen's request code before resume, so the rebuilt screen must
		// find the crop from its restored state alone.
		shadowOf(again.get()).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent());
		again.resume();
		waitFor(() -> uploadedIconSize(name) == cropped.length());
	}

	/** The size of the avatar the backend keeps for the user, or -1 when it keeps none. */
	static long uploadedIconSize(String name) {
		// Fetches the avatar from the backend's icon path on its port and counts the bytes one by
		// one until the end of the stream.
		try (InputStream in = new URL("http://localhost:" + JobRunner.server.getPort() + "/icon/" + name + ".png")
				.openStream()) {
			long n = 0;
			while (in.read() >= 0) {
				n++;
			}
			return n;
		} catch (Exception e) {
			return -1;
		}
	}

	/** G2 check: a cancelled pick neither changes the avatar nor uploads one. */
	@Test
	public void g2_check_cancelledPickChangesNothing() throws Exception {
		String name = newUser(false);
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		ImageView icon = (ImageView) me.findViewById(R.id.userIconIV);
		Drawable before = icon.getDrawable();
		click(me, R.id.userIconIV);
		// A cancel comes with no data Intent.
		shadowOf(me).receiveResult(nextStarted(me), Activity.RESULT_CANCELED, null);
		idle();
		// assertSame checks for the very same drawable object, not merely a similar picture.
		assertSame(before, icon.getDrawable());
		// A result of -1 means the backend has no avatar for this user.
		assertEquals(-1, uploadedIconSize(name));
	}

	/** G3: the history lists bound-gold and cash records; coin history is empty. */
	@Test
	public void g3_balanceAndCashHistory() throws Exception {
		String name = newUser(true);
		// Cashes out 100 bound gold on the backend directly; the order id includes the user name,
		// so each user's order is its own.
		postOk("api", "get_cash", "username", name, "token", app().getCurrentUser().getToken(), "orderid", "g3" + name,
				"amount", "100");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		MoneyCoinDetailActvity detail = follow(me, R.id.myCoinDetailTV, MoneyCoinDetailActvity.class);
		ListView list = (ListView) detail.findViewById(R.id.coinRecordLV);
		idle();
		// The coin history is the first list shown, and it is empty for a new user.
		assertEquals(0, list.getAdapter().getCount());
		click(detail, R.id.rb_bind_detail);
		// 21 bound-gold records: the twenty invite rewards plus the cash-out.
		waitFor(() -> list.getAdapter().getCount() == 21);
		click(detail, R.id.rb_cash_detail);
		// The cash tab holds the one cash-out.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The balance label follows the cash tab.
		assertEquals("人民币", text(detail, R.id.balanceTV));
	}

	/** G3 check: a visitor gets the empty view. */
	@Test
	public void g3_check_visitorGetsEmptyView() {
		MoneyCoinDetailActvity detail = Robolectric.buildActivity(MoneyCoinDetailActvity.class).setup().get();
		idle();
		// Without a login the list stays empty and the empty view shows instead.
		assertTrue(shown(detail, R.id.empty));
		assertEquals(0, ((ListView) detail.findViewById(R.id.coinRecordLV)).getAdapter().getCount());
	}

	/** G4: 100 bound gold cashed out to the Alipay payee: the balance falls and a record is kept. */
	@Test
	public void g4_cashOutToAlipay() throws Exception {
		String name = newUser(true);
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		BindCoinCashActivity cash = follow(me, R.id.myIntegralDetailTV, BindCoinCashActivity.class);
		// The payee block appears once the payee query answers.
		waitFor(() -> shown(cash, R.id.ll_alipay_added));
		// Only the last character of the payee name is shown.
		assertEquals("**三", text(cash, R.id.tv_alipay_name));
		click(cash, R.id.btn_alipay_100);
		// 100 bound gold shows as 40 yuan, that is 2.5 bound gold per yuan.
		assertEquals("40元", text(cash, R.id.tv_cash_rmb));
		click(cash, R.id.btn_request_cash);
		// The balance, 100 before, reads 0 once the request is done; the success dialog repeats
		// the 40 yuan.
		waitFor(() -> "0绑金".equals(text(cash, R.id.tv_bdcoin_balance)));
		assertEquals("40元", text(ShadowDialog.getLatestDialog(), R.id.tv_succeed_rmb));
		// The backend keeps exactly one cash record for the user.
		assertEquals(1, ((org.json.JSONArray) postOk("api", "get_cash_record", "username", name, "token",
				app().getCurrentUser().getToken())).length());
	}

	/** G4 without a payee the cash screen offers "add"; G5 adds one there with the SMS code, and the cash screen shows it. */
	@Test
	public void g5_addAlipayPayeeFromCashScreen() throws Exception {
		asyncTasksOnOwnThreads();
		String name = newUser(false);
		ActivityController<BindCoinCashActivity> cash = Robolectric.buildActivity(BindCoinCashActivity.class).setup();
		waitFor(() -> shown(cash.get(), R.id.llbtn_alipay_add));
		ShouKuanInfoActivity form = follow(cash.get(), R.id.llbtn_alipay_add, ShouKuanInfoActivity.class);
		// The cash screen is paused and stopped while the form is in front, as when one screen
		// covers another.
		cash.pause().stop();
		((TextView) form.findViewById(R.id.et_aliaccount_alipay_bind_kf)).setText("13512345678");
		((TextView) form.findViewById(R.id.et_aliaccount_alipay_bind_kf_again)).setText("13512345678");
		((TextView) form.findViewById(R.id.et_name_alipay_bind_kf)).setText("李四");
		click(form, R.id.btn_yzm_alipay_bind_kf);
		// The code request is confirmed by a toast; only then is the code read back from the
		// backend.
		waitFor(() -> toastText() != null && toastText().startsWith("验证码已发送到"));
		((TextView) form.findViewById(R.id.et_yzm_alipay_bind_kf)).setText(JobRunner.server.lastSmsCode(name));
		click(form, R.id.btn_alipay_bind_kf);
		waitFor(form::isFinishing);
		// Coming back, the cash screen must reload the payee the form just added.
		cash.restart().start().resume();
		waitFor(() -> shown(cash.get(), R.id.ll_alipay_added));
		// Both the account and the name are shown masked.
		assertEquals("135****5678 *四", text(cash.get(), R.id.tv_alipay_account) + " " + text(cash.get(), R.id.tv_alipay_name));
	}

	/** G5 check: two different account entries are refused before any code is sent. */
	@Test
	public void g5_check_accountEntriesDiffer() {
		loginDemo();
		ShouKuanInfoActivity form = Robolectric.buildActivity(ShouKuanInfoActivity.class).setup().get();
		((TextView) form.findViewById(R.id.et_aliaccount_alipay_bind_kf)).setText("13512345678");
		((TextView) form.findViewById(R.id.et_aliaccount_alipay_bind_kf_again)).setText("13512345679");
		((TextView) form.findViewById(R.id.et_name_alipay_bind_kf)).setText("李四");
		click(form, R.id.btn_yzm_alipay_bind_kf);
		// The mismatch is reported at once, by a toast.
		assertEquals("您两次输入的账号不一致!", toastText());
		assertTrue(form.findViewById(R.id.btn_yzm_alipay_bind_kf).isEnabled());
	}

	/** G6: "add coins" opens the market on its purchase page. */
	@Test
	public void g6_topUpOpensPurchasePage() {
		// The flag is static and c11 leaves it true, so it is reset first.
		MarketFragment.goldenBeantabSelected = false;
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		TabActivity tab = follow(me, R.id.myAddCoin, TabActivity.class);
		idle();
		// The Intent carries coinAdd 2, and the market's pager sits on page 1, the purchase page.
		assertEquals(2, tab.getIntent().getIntExtra("coinAdd", 0));
		assertEquals(1, ((ViewPager) tab.findViewById(R.id.registerGameAccountsAVP)).getCurrentItem());
	}

	/** G7: clearing the cache empties the cache folders and says so after a second. */
	@Test
	public void g7_clearCache() throws Exception {
		// An empty file in the internal cache; its removal shows that the folder was cleared.
		File f = new File(app().getCacheDir(), "c.bin");
		new FileOutputStream(f).close();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.cacheClearBtn);
		// The file is gone before any time passes, so the clearing happens at once and only the
		// message waits.
		assertFalse(f.exists());
		Dialog dlg = ShadowDialog.getLatestDialog();
		// One second on the main looper's clock, the time the completion text waits for.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("缓存清理完成", text(dlg, R.id.dlgTV));
		// With nothing left the size reads 0MB, in a different unit from the KB shown in g1.
		assertEquals("0MB", text(me, R.id.tv_cache_size));
	}

	/** G8: help and the user-centre tab ask the server and offer a newer version; the user centre screen says it is current. */
	@Test
	public void g8_checkForUpdates() {
		// The backend offers version 86; 85, which l3 also sets, is put back in finally so that
		// later tests see no newer version.
		JobRunner.server.setAppVersion(86, false);
		try {
			Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
			Activity tab = tab(4);
			for (Activity a : new Activity[] { help, tab }) {
				// The previous dialog is kept so that only a new one holding upDateBtn counts as
				// the update offer.
				Dialog before = ShadowDialog.getLatestDialog();
				click(a, R.id.checkUpdateBtn);
				waitFor(() -> ShadowDialog.getLatestDialog() != before
						&& ShadowDialog.getLatestDialog().findViewById(R.id.upDateBtn) != null);
			}
		} finally {
			JobRunner.server.setAppVersion(85, false);
		}
		// Checked after 85 is back, so there is no newer version to offer.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.checkUpdateBtn);
		assertEquals("当前已是最新版本!", toastText());
	}

	/** G12: the voucher screen opens from the user centre tab and shows its (empty) list. */
	@Test
	public void g12_vouchersScreenShowsItsList() {
		loginDemo();
		Activity tab = tab(4);
		DaijinquanActivity vouchers = follow(tab, R.id.ll_btn_daijinquan, DaijinquanActivity.class);
		ListView list = (ListView) vouchers.findViewById(R.id.lv_daijinquan);
		// The list is shown, and its adapter holds no vouchers for the demo account.
		assertTrue(list.isShown());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** C11: the special zone lists its games; its buttons open the account screen and the gold-bean market. */
	@Test
	public void c11_specialZoneGamesAndButtons() {
		// Reset so that the final assertion sees the button set it.
		MarketFragment.goldenBeantabSelected = false;
		loginDemo();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		TequActivity tequ = follow(me, R.id.btn_tequ, TequActivity.class);
		ListView list = (ListView) tequ.findViewById(R.id.lv_tequ);
		// The games arrive from the backend after the screen opens.
		waitFor(() -> list.getAdapter().getCount() > 0);
		follow(tequ, R.id.btn_teque_account, TequAccountActivity.class);
		click(tequ, R.id.btn_buy_daijinquan);
		Intent market = nextStarted(tequ);
		// Tab 1 is the market, as with the home tile tested in StartupJobsTest.
		assertEquals(1, market.getIntExtra("currentTabId", 0));
		assertTrue(MarketFragment.goldenBeantabSelected);
	}
}
