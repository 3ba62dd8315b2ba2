/*
 * Drives the game-account screens through Robolectric to bind, list, copy and unbind accounts, and
 * checks the toasts shown for refused input. The helpers build on each other: pickGame and
 * submitBind fill the form, bind runs both and then waits for the success toast, and unbind works
 * on the first list row and the dialog that row opens. boundAccountList binds an account straight
 * through the backend with postOk before logging in, so the screen loads with the account already
 * there; bindSpecial binds through the screen instead. Most tests start from a new user made by
 * newUser(false).
 */
package com.pelmetia.kuaifanshouyou;

import static com.pelmetia.kuaifanshouyou.UserCentreJobsTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.activity.GameAccountActivity;
import com.pelmetia.kuaifanshouyou.activity.MainActivity;
import com.pelmetia.kuaifanshouyou.activity.TequAccountActivity;
import com.pelmetia.kuaifanshouyou.activity.TequActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs G9-G11: game accounts bound for rebates, listed, copied and unbound; the same in the special zone. */
public class GameAccountJobsTest extends JobTestBase {

	/** My accounts page, with the focus on the first field as the device gives it at start. */
	private static ListView myAccounts(GameAccountActivity acc) {
		// The focus is set by hand before the tab switch, so the rest of the helper runs against a
		// screen where the account field holds the focus.
		shadowOf(acc).setCurrentFocus(acc.findViewById(R.id.gameAcountET));
		click(acc, R.id.tabUnBindBtn);
		idle();
		// The list is looked up only after the tab click and idle(), so the caller gets the list
		// of the accounts tab.
		return (ListView) acc.findViewById(R.id.syz_iv_game_account);
	}

	/** Opens the game picker and picks the first game it lists. */
	private static void pickGame(Activity a) {
		click(a, R.id.gameETT);
		ListView names = (ListView) popupView(R.id.nameLV);
		// The picker's list fills after the popup opens, so the wait for a non-zero count must
		// come before the click on position 0.
		waitFor(() -> names.getAdapter().getCount() > 0);
		names.performItemClick(null, 0, 0);
	}

	/** Types the account and password and taps bind. */
	private static void submitBind(Activity a, String account) {
		type(a, R.id.gameAcountET, account);
		type(a, R.id.gamePwdET, "secret1");
		click(a, R.id.bindBtn);
	}

	/** Types the account and password and binds them to the game picked. */
	private static void bind(Activity a, String account) {
		pickGame(a);
		// plat_tip must already show its note here, which confirms that pickGame chose a game
		// before the form is sent.
		assertTrue(text(a, R.id.plat_tip).startsWith("*该游戏由"));
		submitBind(a, account);
		waitFor(() -> "绑定成功".equals(toastText()));
	}

	/** Unbinds the first row of the list with the given platform password; returns the dialog. */
	private static Dialog unbind(ListView list, String pwd) {
		// getChildAt(0) is the first visible row, so the list must already be laid out when unbind
		// is called.
		list.getChildAt(0).findViewById(R.id.syz_btn_remove_bind).performClick();
		// The remove button opens a dialog, and getLatestDialog picks it up as the one shown most
		// recently.
		Dialog dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.kfPwdET)).setText(pwd);
		clickIn(dlg, R.id.sureUnBindBtn);
		// The dialog is returned so that a caller can check it stays open after a refused
		// password.
		return dlg;
	}

	/** My accounts page of a fresh user who has game account "g10player" bound. */
	private static ListView boundAccountList() throws Exception {
		// newUser returns the new user's name, and afterwards app().getCurrentUser() supplies the
		// token for the direct API call.
		String name = newUser(false);
		// The account is bound on the server rather than on the screen, so the activity built
		// after the login finds it on its first load.
		postOk("api", "boundKf", "kf_username", name, "token", app().getCurrentUser().getToken(), "username", "g10player",
				"password", "x", "plat_id", "1", "in_DC", "0");
		login(name, UserCentreJobsTest.PWD);
		GameAccountActivity acc = Robolectric.buildActivity(GameAccountActivity.class).setup().get();
		return myAccounts(acc);
	}

	/** Binds special-zone account "g11player" on the screen and waits for its list to show it. */
	private static ListView bindSpecial(TequAccountActivity acc) {
		bind(acc, "g11player");
		ListView list = (ListView) acc.findViewById(R.id.lv_tequ_account);
		waitFor(() -> list.getCount() == 1);
		idle();
		return list;
	}

	/** G9: a game account bound from the home tile's screen shows among my accounts. */
	@Test
	public void g9_bindGameAccount() throws Exception {
		newUser(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameAccountActivity acc = follow(main, R.id.gameAccount, GameAccountActivity.class);
		bind(acc, "g9player");
		// The red dot must be showing after the bind, before the accounts tab is opened.
		assertTrue(acc.findViewById(R.id.syz_red_dot_tips).isShown());
		ListView list = myAccounts(acc);
		// Two rows are expected for one bound account, and the new account must be at index 0.
		waitFor(() -> list.getCount() == 2);
		idle();
		assertEquals("g9player", text(list.getChildAt(0), R.id.syz_tv_item_game_account));
	}

	/** G9 check: binding with no game chosen is refused. */
	@Test
	public void g9_check_noGameChosen() {
		loginDemo();
		GameAccountActivity acc = Robolectric.buildActivity(GameAccountActivity.class).setup().get();
		// pickGame is not called, so the form goes out with no game chosen, and the refusal toast
		// is read at once without waiting.
		submitBind(acc, "g9player");
		assertEquals("未选择游戏!", toastText());
	}

	/** G10: my bound account is copied, then unbound with the platform password. */
	@Test
	public void g10_copyAndUnbind() throws Exception {
		ListView list = boundAccountList();
		list.getChildAt(0).findViewById(R.id.syz_btn_copy).performClick();
		assertEquals("g10player", clipboardText());
		unbind(list, UserCentreJobsTest.PWD);
		// As in g9, this list counts one row more than the bound accounts, so a count of 1 means
		// g10player is gone.
		waitFor(() -> list.getCount() == 1);
		assertEquals("解除绑定成功", toastText());
	}

	/** G10 check: an empty platform password is refused. */
	@Test
	public void g10_check_emptyPassword() throws Exception {
		ListView list = boundAccountList();
		// A single space is passed, so blank input must count as empty, and the dialog must stay
		// open.
		Dialog dlg = unbind(list, " ");
		assertEquals("请输入快返密码!", toastText());
		assertTrue(dlg.isShowing());
	}

	/** G11: a special-zone account bound and unbound from the special zone's account screen. */
	@Test
	public void g11_bindAndUnbindSpecialAccount() throws Exception {
		newUser(false);
		TequActivity tequ = Robolectric.buildActivity(TequActivity.class).setup().get();
		TequAccountActivity acc = follow(tequ, R.id.btn_teque_account, TequAccountActivity.class);
		ListView list = bindSpecial(acc);
		assertEquals("g11player", text(list.getChildAt(0), R.id.syz_tv_item_game_account));
		unbind(list, UserCentreJobsTest.PWD);
		// The special-zone list has no extra row, so after the unbind its count drops to 0.
		waitFor(() -> list.getCount() == 0);
	}

	/** G11: binding with every field filled while no field holds the focus. */
	@Test
	public void g11_bindWithNoFieldFocused() throws Exception {
		newUser(false);
		TequAccountActivity acc = Robolectric.buildActivity(TequAccountActivity.class).setup().get();
		pickGame(acc);
		((TextView) acc.findViewById(R.id.gameAcountET)).setText("g11nofocus");
		((TextView) acc.findViewById(R.id.gamePwdET)).setText("secret1");
		click(acc, R.id.bindBtn);
		waitFor(() -> "绑定成功".equals(toastText()));
	}

	/** G11 checks: no game chosen, and an empty platform password. */
	@Test
	public void g11_check_noGameAndEmptyPassword() throws Exception {
		newUser(false);
		TequAccountActivity acc = Robolectric.buildActivity(TequAccountActivity.class).setup().get();
		submitBind(acc, "g11player");
		assertEquals("未选择游戏!", toastText());
		// After the refusal, the same screen goes on to a real bind, because unbind needs a row to
		// act on.
		ListView list = bindSpecial(acc);
		unbind(list, "");
		assertEquals("请输入快返密码!", toastText());
	}
}
