/*
 * Robolectric tests of the account screens, each driving activities through the JobTestBase
 * helpers against the backend reached by post and JobRunner.server. Most tests first create an
 * account straight on the backend and then act through the screens. They wait with waitFor for the
 * asynchronous request to land before checking the stored user, the toast or the next started
 * Intent. The recovery helpers return the Intent a finished screen starts, so B6 can reopen
 * SettingNewPwdActivity with exactly what B4 or B5 produced. The check tests expect a refusal
 * toast and the screen still open.
 */
package com.pelmetia.kuaifanshouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelmetia.kuaifanshouyou.activity.FindPwdActivity;
import com.pelmetia.kuaifanshouyou.activity.InviteRecordActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.MeActivity;
import com.pelmetia.kuaifanshouyou.activity.ModifyPasswordActivity;
import com.pelmetia.kuaifanshouyou.activity.RegisterActivity;
import com.pelmetia.kuaifanshouyou.activity.SafeActivity;
import com.pelmetia.kuaifanshouyou.activity.SetProblemActivity;
import com.pelmetia.kuaifanshouyou.activity.SettingNewPwdActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.activity.UserProtoclAcitivity;
import com.pelmetia.kuaifanshouyou.dao.UserListDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Jobs B1 to B12: log in, register, agreement, password recovery and change, account safety, log out, gate. */
public class AccountJobsTest extends JobTestBase {

	@Before
	public void countdownsOffTheSerialExecutor() {
		// Runs before every test, so each screen's asynchronous work, the recovery countdown
		// included, runs on a thread of its own instead of queueing behind the rest.
		asyncTasksOnOwnThreads();
	}

	private static String token() {
		// Needs a logged-in user: after logOut, getCurrentUser() is null, as B7 asserts.
		return app().getCurrentUser().getToken();
	}

	/** The safe info (e-mail, real name, ID card) of the user, set at the backend. */
	private static void addSafeInfo(String phone, String token, String email, String realname) throws Exception {
		// Goes straight to the backend with the user's token and skips the safety screen; the ID
		// card value is the same one B8 types on the screen.
		post("api", "add_account_info", "username", phone, "token", token, "email", email, "realname", realname,
				"idcard", "110101199001011234");
	}

	/** Taps a question field and picks the question at the position from its drop-down list. */
	private static void pickQuestion(Activity a, int fieldId, int position) {
		// The tap opens the field's drop-down; the list item is then clicked with no row view,
		// using the position as both position and id.
		click(a, fieldId);
		((ListView) popupView(R.id.lv_problems)).performItemClick(null, position, position);
	}

	/** Picks the questions at the three positions of the screen's three question fields. */
	private static void pickQuestions(Activity a, int p1, int p2, int p3) {
		// Positions are zero-based while the backend's question numbers start at 1: positions 1, 3
		// and 12 in B9 become r1 2, r2 4 and r3 13.
		pickQuestion(a, R.id.et_problem1, p1);
		pickQuestion(a, R.id.et_problem2, p2);
		pickQuestion(a, R.id.et_problem3, p3);
	}

	/** B1: log in from the screen; the box saves the user, info is fetched, the next visit pre-fills. */
	@Test
	public void b1_loginFromScreen() throws Exception {
		// The account is created on the backend, not through the screen, and its phone number is
		// read from the reply's username.
		JSONObject reg = registerByPost("pass11", "");
		String phone = reg.getString("username");
		addSafeInfo(phone, reg.getString("token"), "me@example.com", "张三");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usernameET, phone);
		type(login, R.id.pwdET, "pass11");
		click(login, R.id.loginBtn);
		// The test waits first for the login screen to close, then separately for the e-mail,
		// which only the later info fetch brings.
		waitFor(() -> login.isFinishing());
		waitFor(() -> "me@example.com".equals(app().getCurrentUser().getEmail()));
		// The saved-users list must have the new phone first, and the auto-login flag must be on
		// in the kf_setting preferences.
		assertEquals(phone, UserListDao.getUsers().get(0).getUsername());
		assertTrue(app().getSharedPreferences("kf_setting", 0).getBoolean("autoLoginNextTime", false));
		app().logOut();
		// A new login screen opened after logging out must pre-fill the last username.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, text(again, R.id.usernameET));
	}

	/** B1 check: an empty username, then an empty password, is refused before any request. */
	@Test
	public void b1_check_emptyUsernameOrPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both checks run on the tap itself, so the toast is read right away without waiting.
		type(login, R.id.usernameET, "");
		click(login, R.id.loginBtn);
		assertEquals(app().getString(R.string.syz_username_empty), toastText());
		// The password field is never typed, so this second tap reaches the empty-password check.
		type(login, R.id.usernameET, DEMO_USER);
		click(login, R.id.loginBtn);
		assertEquals(app().getString(R.string.syz_pwd_empty), toastText());
		// Running the pending work first shows that no request went out and logged anyone in.
		idle();
		assertNull(app().getCurrentUser());
	}

	/** Fills in the register screen and taps register. */
	private static void submitRegistration(RegisterActivity reg, String phone, String pwd, String again) {
		type(reg, R.id.phoneET, phone);
		type(reg, R.id.pwdET, pwd);
		// The repeated password goes into the field with id checkCodeET.
		type(reg, R.id.checkCodeET, again);
		click(reg, R.id.registerBtn);
	}

	/** B2: register from the user centre's button; logged in, toast, closed; the new account logs in. */
	@Test
	public void b2_registerThenLogIn() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		RegisterActivity reg = follow(me, R.id.registerBtn, RegisterActivity.class);
		String phone = newPhone();
		submitRegistration(reg, phone, "secret1", "secret1");
		// Registration is asynchronous; once the screen closes, the user is logged in as the new
		// phone and a success toast has been shown.
		waitFor(() -> reg.isFinishing());
		assertEquals("注册成功", toastText());
		assertEquals(phone, app().getCurrentUser().getUsername());
		// Logging out and in again shows that the password was stored for the account.
		app().logOut();
		login(phone, "secret1");
	}

	/** B2 check: the two passwords differ. */
	@Test
	public void b2_check_passwordsDiffer() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Mismatched passwords are refused on the screen, so no user is logged in even after the
		// pending work runs.
		submitRegistration(reg, newPhone(), "secret1", "secret2");
		assertEquals(app().getString(R.string.syz_pwd_notok), toastText());
		idle();
		assertNull(app().getCurrentUser());
	}

	/** B3: the agreement link of the register screen opens the page that loads the agreement. */
	@Test
	public void b3_userAgreementPage() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		UserProtoclAcitivity page = follow(reg, R.id.kf_protocol, UserProtoclAcitivity.class);
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals("http://m.portal.example/index.php/Kf/copyright", shadowOf(web).getLastLoadedUrl());
	}

	/** B4 steps from the login screen's link: code sent, countdown, code checked; the intent it ends in. */
	private static Intent smsRecovery(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		FindPwdActivity find = follow(login, R.id.forgetPwdBtn, FindPwdActivity.class);
		type(find, R.id.kfzhET, phone);
		// Requesting a code starts a countdown on the button; the test waits for the countdown
		// label and checks that the button is disabled while it runs.
		click(find, R.id.getCheckCodeBtn);
		waitFor(() -> text(find, R.id.getCheckCodeBtn).startsWith("已发送(5"));
		assertFalse(find.findViewById(R.id.getCheckCodeBtn).isEnabled());
		// The code is the one the backend last sent to this phone, read back from
		// JobRunner.server.
		type(find, R.id.checkCodeET, JobRunner.server.lastSmsCode(phone));
		click(find, R.id.btn_phone_sign);
		waitFor(() -> find.isFinishing());
		// The next started Intent is returned, not opened, so B4 can inspect it and B6 can reopen
		// it.
		return nextStarted(find);
	}

	/** B4: find the password by SMS code; the new-password screen gets the code and the account. */
	@Test
	public void b4_findPasswordBySmsCode() {
		// registerFresh leaves the new account logged in, so it is logged out before recovery
		// starts.
		String phone = registerFresh("oldpw1");
		app().logOut();
		Intent next = smsRecovery(phone);
		assertEquals(SettingNewPwdActivity.class.getName(), next.getComponent().getClassName());
		// checkMethod 1 marks the SMS route and carries the code; B5 expects 2 for the question
		// route, which carries the questions and answers instead.
		assertEquals(1, next.getIntExtra("checkMethod", 0));
		assertEquals(phone, next.getStringExtra("userName"));
		assertEquals(JobRunner.server.lastSmsCode(phone), next.getStringExtra("checkCode"));
	}

	/** B4 check: no account given. */
	@Test
	public void b4_check_emptyAccount() {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		click(find, R.id.getCheckCodeBtn);
		// Without an account no countdown starts, so the button stays enabled.
		assertEquals("请填写您的快返账号。", toastText());
		assertTrue(find.findViewById(R.id.getCheckCodeBtn).isEnabled());
	}

	/** A fresh user (logged out again) with safe info and questions 1, 5, 9 answered "a", "b", "c". */
	private static String freshUserWithQuestions() throws Exception {
		String phone = registerFresh("oldpw1");
		addSafeInfo(phone, token(), "qq@example.com", "李四");
		// Questions 1, 5 and 9 get answers a, b and c. B5 picks them back by positions 8, 0 and 4,
		// so its answers c, a and b line up with questions 9, 1 and 5.
		post("api", "add_mibao", "username", phone, "token", token(), "r1", "1", "r2", "5", "r3", "9", "answer1",
				"a", "answer2", "b", "answer3", "c");
		app().logOut();
		return phone;
	}

	/** The recovery screen for the account, on its question panel with three questions picked. */
	private static FindPwdActivity questionPanel(String phone, int p1, int p2, int p3) {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(find, R.id.kfzhET, phone);
		// This checkbox switches the screen to the question panel before the questions are picked.
		click(find, R.id.checkbox_question_sign);
		pickQuestions(find, p1, p2, p3);
		return find;
	}

	/** B5 steps: the question panel, three questions and answers; the intent it ends in. */
	private static Intent questionRecovery(String phone) {
		FindPwdActivity find = questionPanel(phone, 8, 0, 4);
		type(find, R.id.et_answer1, "c");
		type(find, R.id.et_answer2, "a");
		type(find, R.id.et_answer3, "b");
		click(find, R.id.nextStepBtn);
		waitFor(() -> find.isFinishing());
		return nextStarted(find);
	}

	/** B5: find the password by three security questions (check_mibao). */
	@Test
	public void b5_findPasswordByQuestions() throws Exception {
		Intent next = questionRecovery(freshUserWithQuestions());
		assertEquals(SettingNewPwdActivity.class.getName(), next.getComponent().getClassName());
		// The first picked question is 9 (position 8), and the third answer is b, the one set for
		// question 5.
		assertEquals(2, next.getIntExtra("checkMethod", 0));
		assertEquals(9, next.getIntExtra("r1", 0));
		assertEquals("b", next.getStringExtra("a3"));
	}

	/** B5 check: the same question chosen twice. */
	@Test
	public void b5_check_questionChosenTwice() {
		// Position 2 is picked twice and no answers are typed; the tap is refused and the screen
		// stays open.
		FindPwdActivity find = questionPanel(DEMO_USER, 2, 2, 4);
		click(find, R.id.nextStepBtn);
		assertEquals("您选择的问题中有未选择的或者问题重复的,请重新选择!", toastText());
		assertFalse(find.isFinishing());
	}

	/** Types the new password and its repeat on the new-password screen and submits them. */
	private static void submitNewPassword(SettingNewPwdActivity set, String pwd, String again) {
		type(set, R.id.pwdET, pwd);
		type(set, R.id.pwdSureET, again);
		click(set, R.id.submitBtn);
	}

	/** B6: the new password after either recovery (modifyPwd, then get_pwd_by_mibao) logs in. */
	@Test
	public void b6_newPasswordAfterRecovery() throws Exception {
		String phone = freshUserWithQuestions();
		// The Intent from the SMS route opens the new-password screen just as the recovery screen
		// would.
		SettingNewPwdActivity set = open(SettingNewPwdActivity.class, smsRecovery(phone));
		submitNewPassword(set, "newpw2", "newpw2");
		waitFor(() -> set.isFinishing());
		// A successful reset sends the user on to the login screen.
		assertEquals(LoginActivity.class.getName(), started(set));
		login(phone, "newpw2");
		app().logOut();

		// The second reset of the same account goes by the question route, so one account covers
		// both checkMethod values.
		SettingNewPwdActivity set2 = open(SettingNewPwdActivity.class, questionRecovery(phone));
		submitNewPassword(set2, "newpw3", "newpw3");
		waitFor(() -> set2.isFinishing());
		login(phone, "newpw3");
	}

	/** B6 check: the two entries differ. */
	@Test
	public void b6_check_entriesDiffer() {
		// The Intent is built by hand with a made-up code; the mismatch is expected to be caught
		// before anything is sent, so the code is never checked.
		Intent intent = new Intent(app(), SettingNewPwdActivity.class).putExtra("checkMethod", 1)
				.putExtra("checkCode", "123456").putExtra("userName", DEMO_USER);
		SettingNewPwdActivity set = open(SettingNewPwdActivity.class, intent);
		submitNewPassword(set, "newpw2", "newpw9");
		assertEquals(app().getString(R.string.syz_newpwd_not_equal), toastText());
		assertFalse(set.isFinishing());
	}

	/** B7: change the password from the user centre; logged out, the new one logs in. */
	@Test
	public void b7_changePassword() {
		String phone = registerFresh("oldpw1");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		ModifyPasswordActivity mod = follow(me, R.id.modifyPwdBtn, ModifyPasswordActivity.class);
		type(mod, R.id.pwdET, "oldpw1");
		type(mod, R.id.newPwdET, "newpw7");
		type(mod, R.id.checkPwdET, "newpw7");
		click(mod, R.id.nextStepBtn);
		waitFor(() -> mod.isFinishing());
		// A password change logs the user out and opens the login screen, where the new password
		// must work.
		assertNull(app().getCurrentUser());
		assertEquals(LoginActivity.class.getName(), started(mod));
		login(phone, "newpw7");
	}

	/** B7 check: a field left empty. */
	@Test
	public void b7_check_fieldLeftEmpty() {
		loginDemo();
		ModifyPasswordActivity mod = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		type(mod, R.id.pwdET, DEMO_PASSWORD);
		type(mod, R.id.newPwdET, "newpw7");
		// checkPwdET is left empty, so the tap is refused on the screen.
		click(mod, R.id.nextStepBtn);
		assertEquals("请填写完整的信息", toastText());
		assertFalse(mod.isFinishing());
	}

	/** B8: fill in the safe info from the user centre; after the refresh the screen shows it masked. */
	@Test
	public void b8_accountSafetyInfo() {
		registerFresh("oldpw1");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		SafeActivity safe = follow(me, R.id.ll_accountSafeBtn, SafeActivity.class);
		type(safe, R.id.et_email, "wang@example.com");
		type(safe, R.id.et_real_name, "王小明");
		type(safe, R.id.et_id_card, "110101199001011234");
		click(safe, R.id.btn_next1);
		waitFor(() -> safe.isFinishing());
		// Saving the safe info moves on to the security-question screen.
		assertEquals(SetProblemActivity.class.getName(), started(safe));
		// Building the tab screen starts the info refresh; safe_type reaching 1 means the fetched
		// info says safe info is set.
		Robolectric.buildActivity(TabActivity.class).setup();
		waitFor(() -> app().getCurrentUser().getSafe_type() == 1);
		// The safety screen reopened afterwards shows the set-info panel with the values masked.
		SafeActivity shown = follow(me, R.id.ll_accountSafeBtn, SafeActivity.class);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_set).getVisibility());
		assertEquals("电子邮箱：wa******@example.com", text(shown, R.id.tv_set_email));
		assertEquals("真实姓名：**明", text(shown, R.id.tv_set_realname));
	}

	/** B8: the safety screen opened right after a login, before the safe info is fetched, opens with it masked. */
	@Test
	public void b8_safetyScreenRightAfterLogin() throws Exception {
		String phone = registerFresh("oldpw1");
		addSafeInfo(phone, token(), "wang@example.com", "王小明");
		app().logOut();
		login(phone, "oldpw1");
		// No waitFor comes before the open, so the panel must already be showing when setup
		// returns.
		SafeActivity safe = open(SafeActivity.class);
		assertEquals(View.VISIBLE, safe.findViewById(R.id.ll_set).getVisibility());
	}

	/** B8 check: a field left empty. */
	@Test
	public void b8_check_fieldLeftEmpty() {
		registerFresh("oldpw1");
		SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
		type(safe, R.id.et_email, "wang@example.com");
		// The real-name field is skipped.
		type(safe, R.id.et_id_card, "110101199001011234");
		click(safe, R.id.btn_next1);
		assertEquals("您需要填写完整的信息！", toastText());
		assertFalse(safe.isFinishing());
	}

	/** B9: set three security questions (add_mibao); the server then accepts them. */
	@Test
	public void b9_setSecurityQuestions() throws Exception {
		String phone = registerFresh("oldpw1");
		addSafeInfo(phone, token(), "qq@example.com", "李四");
		SetProblemActivity set = Robolectric.buildActivity(SetProblemActivity.class).setup().get();
		pickQuestions(set, 1, 3, 12);
		type(set, R.id.et_answer1, "x");
		type(set, R.id.et_answer2, "y");
		type(set, R.id.et_answer3, "z");
		click(set, R.id.btn_commit);
		waitFor(() -> set.isFinishing());
		assertEquals("恭喜您,设置安全问题成功!", toastText());
		// The backend accepts these questions and answers, which shows that add_mibao stored what
		// the screen chose.
		assertEquals("ok", post("api", "check_mibao", "username", phone, "r1", "2", "r2", "4", "r3", "13", "answer1",
				"x", "answer2", "y", "answer3", "z").getString("state"));
	}

	/** B9 check: an answer left empty. */
	@Test
	public void b9_check_answerLeftEmpty() {
		registerFresh("oldpw1");
		SetProblemActivity set = Robolectric.buildActivity(SetProblemActivity.class).setup().get();
		pickQuestions(set, 1, 3, 12);
		type(set, R.id.et_answer1, "x");
		// Answer 2 is left empty.
		type(set, R.id.et_answer3, "z");
		click(set, R.id.btn_commit);
		assertEquals("您的答案未填写完整!", toastText());
		assertFalse(set.isFinishing());
	}

	/** B10: log out from the user centre; cancel keeps the session, confirm redraws as a visitor. */
	@Test
	public void b10_logoutFromUserCentre() {
		loginDemo();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.logoutBtn);
		Dialog dlg = ShadowDialog.getLatestDialog();
		clickIn(dlg, R.id.cancelLogoutBtn);
		assertTrue(app().isLogined());
		click(me, R.id.logoutBtn);
		clickIn(dlg, R.id.sureLogoutBtn);
		assertFalse(app().isLogined());
		assertFalse(dlg.isShowing());
		// After confirming, the user centre redraws at once: the visitor panel shows and the
		// logged-in panel is gone.
		assertEquals(View.VISIBLE, me.findViewById(R.id.ll_not_login).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.ll_logined).getVisibility());
	}

	/** B11: the tab screen refreshes balances from getKFUserInfo; the user centre then shows them. */
	@Test
	public void b11_balancesRefreshed() throws Exception {
		registerFresh("oldpw1");
		// A second account is registered on the backend with the current user's tgid; the refresh
		// then finds 5 bind coins on the first account.
		registerByPost("pass11", app().getCurrentUser().getTgid());
		// Building TabActivity starts getKFUserInfo; the test waits for the stored user's bind
		// coins to change.
		Robolectric.buildActivity(TabActivity.class).setup();
		waitFor(() -> app().getCurrentUser().getBindCoin() == 5);
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals("5", text(me, R.id.bindCoinTV));
	}

	/** B12: a visitor's tap on a gated control lands on login; InviteRecordActivity gates itself. */
	@Test
	public void b12_loginGate() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// A visitor's tap on the coin detail goes straight to the login screen.
		click(me, R.id.myCoinDetailTV);
		assertEquals(LoginActivity.class.getName(), started(me));
		InviteRecordActivity rec = Robolectric.buildActivity(InviteRecordActivity.class).setup().get();
		// InviteRecordActivity does not redirect during setup; it starts the login screen only
		// after the main looper is run forward by one second.
		assertNull(nextStarted(rec));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(LoginActivity.class.getName(), started(rec));
	}
}
