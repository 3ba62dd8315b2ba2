/*
 * Covers invites, sharing and messages. Shares are read back from recorded fields: WeChat requests
 * through AppContext.api.getLastReq(), and QQ shares through Tencent.lastShareParams and
 * Tencent.lastShareTarget. Those fields are reset in resetStatics, together with hasNewMsg. Invite
 * data comes from accounts registered under an inviter through AppContext.register_id. Messages
 * come either from a NotificationService poll against JobRunner.server or straight from
 * MsgDao.saveMsg.
 */
package com.pelmetia.kuaifanshouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelmetia.kuaifanshouyou.activity.BindCoinCashActivity;
import com.pelmetia.kuaifanshouyou.activity.InviteRecordActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.MainActivity;
import com.pelmetia.kuaifanshouyou.activity.MeActivity;
import com.pelmetia.kuaifanshouyou.activity.MsgActivity;
import com.pelmetia.kuaifanshouyou.activity.MsgDetailActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.activity.YQGLActivity;
import com.pelmetia.kuaifanshouyou.activity.web.H5WebActivity;
import com.pelmetia.kuaifanshouyou.activity.web.JavaScriptinterface;
import com.pelmetia.kuaifanshouyou.app.AppConfig;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.bean.UserMsg;
import com.pelmetia.kuaifanshouyou.dao.MsgDao;
import com.pelmetia.kuaifanshouyou.service.NotificationService;
import com.pelmetia.kuaifanshouyou.utils.ShareModle;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Jobs H1-H7 (invites and sharing) and I1-I4 (messages). */
public class InviteMessageJobsTest extends JobTestBase {

	/**
	 * Static fields keep their values from one test to the next. A stale lastShareTarget would let
	 * waitForQq pass at once, and a stale hasNewMsg would end the poll wait early.
	 */
	@Before
	public void resetStatics() {
		Tencent.lastShareParams = null;
		Tencent.lastShareTarget = null;
		AppContext.hasNewMsg = false;
	}

	/** A fresh user registered through HttpUtils under the inviter tgid the build ships, then logged out. */
	private static CurrentUser registerUnder(String inviterTgid) {
		// register_id is a static that the registration reads, so it must be set before
		// registerFresh for the new account to be filed under this tgid.
		AppContext.register_id = inviterTgid;
		registerFresh("123456");
		CurrentUser u = app().getCurrentUser();
		// Logging out leaves no session behind for the next registration or login.
		app().logOut();
		return u;
	}

	/** A fresh inviter with one invitee, logged in; returns the invitee's name. */
	private static String inviterWithOneInvitee() {
		CurrentUser inviter = registerUnder("0");
		// The inviter is registered first because the invitee needs its tgid. The inviter is then
		// logged back in with the shared password "123456".
		String invitee = registerUnder(inviter.getTgid()).getUsername();
		login(inviter.getUsername(), "123456");
		return invitee;
	}

	private static SendMessageToWX.Req lastWx() {
		return AppContext.api.getLastReq();
	}

	private static String wxUrl() {
		// The cast assumes the last WeChat request was a webpage share; every share checked here
		// is one.
		return ((WXWebpageObject) lastWx().message.mediaObject).webpageUrl;
	}

	private static void waitForQq(final String target) {
		// The QQ share lands off the main thread, so the test waits until the recorded target
		// matches rather than reading it at once.
		waitFor(() -> target.equals(Tencent.lastShareTarget));
	}

	/** H1: the share screen shows how many friends the user invited and what they earned. */
	@Test
	public void h1_inviteStatsOnShareScreen() {
		inviterWithOneInvitee();
		ShareActivity share = open(ShareActivity.class);
		// The stats load asynchronously. Once the count shows one invitee, the earned amount must
		// already read 5.00.
		waitFor(() -> "1".equals(text(share, R.id.userCountTV)));
		assertEquals("5.00", text(share, R.id.coinCountTV));
	}

	private static String decodeQr(ImageView iv) throws Exception {
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The pixels are copied row by row with the bitmap width as the stride. The ZXing reader
		// then decodes them through a luminance source and HybridBinarizer, and decode throws if
		// no code is found, which fails the test.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** H2: the invite sheet: QR of the link, copy, the four share targets, hot share, saving the QR. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery insert decodes the saved JPEG
	public void h2_inviteShareSheet() throws Exception {
		loginDemo();
		String link = app().getCurrentUser().getUrl();
		ShareActivity share = open(ShareActivity.class);
		click(share, R.id.inviteBtn);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals(link, decodeQr((ImageView) sheet.findViewById(R.id.popup_iv_zxing_code)));
		clickIn(sheet, R.id.btn_copy);
		assertEquals(link, clipboardText());
		clickIn(sheet, R.id.wechat);
		// The sheet closes on the WeChat share, yet the later clicks still go through clickIn on
		// the same dialog's views.
		assertFalse(sheet.isShowing());
		assertEquals(SendMessageToWX.Req.WXSceneSession, lastWx().scene);
		// WeChat links get "?from=wx" and QQ links get "?from=qq" appended to the user's invite
		// URL.
		assertEquals(link + "?from=wx", wxUrl());
		clickIn(sheet, R.id.wechat_friend);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWx().scene);
		clickIn(sheet, R.id.qq);
		waitForQq("qq");
		assertEquals(link + "?from=qq", Tencent.lastShareParams.getString("targetUrl"));
		clickIn(sheet, R.id.qzone);
		waitForQq("qzone");
		clickIn(sheet, R.id.btn_share_hot);
		Intent hot = nextStarted(share);
		assertEquals(H5WebActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals(AppConfig.getShareHotUrl(), hot.getStringExtra("url"));
		// A long press on the QR image opens a save dialog. Saving writes the image under kfsy/ on
		// external storage, named after the user.
		sheet.findViewById(R.id.popup_iv_zxing_code).performLongClick();
		clickIn(ShadowDialog.getLatestDialog(), R.id.tv_btnsave);
		assertEquals("已成功保存二维码", toastText());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "kfsy/" + DEMO_USER + "_zcode.jpg").exists());
	}

	/** H2 check: a visitor who taps invite (or any other button but back) is sent to login. */
	@Test
	public void h2_check_visitorSentToLogin() {
		ShareActivity share = open(ShareActivity.class);
		click(share, R.id.inviteBtn);
		assertEquals(LoginActivity.class.getName(), started(share));
		// A visitor gets the login screen and must not also get the sheet, so no dialog may exist.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** H3: invite records list the invited friend; the cash-out link opens the cash screen. */
	@Test
	public void h3_inviteRecordsAndCashOut() {
		String invitee = inviterWithOneInvitee();
		ShareActivity share = open(ShareActivity.class);
		click(share, R.id.inviteRecordBtn);
		InviteRecordActivity records = Robolectric.buildActivity(InviteRecordActivity.class, nextStarted(share))
				.setup().get();
		ListView list = (ListView) records.findViewById(R.id.inviteRecordLV);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The invitee's name is masked: the first three characters, then four stars, then
		// everything from index 7 on. For "abcdefghijk" that gives "abc****hijk".
		assertEquals(invitee.substring(0, 3) + "****" + invitee.substring(7), text(row, R.id.nameTV));
		assertEquals("5.00", text(records, R.id.inviteIntegralTV));
		click(records, R.id.btn_goto_bindcash);
		assertEquals(BindCoinCashActivity.class.getName(), started(records));
		// The cash-out link also closes the records screen behind it.
		assertTrue(records.isFinishing());
	}

	/** H3 login gate: a visitor sees the tip, then the login screen. */
	@Test
	public void h3_loginGate() {
		InviteRecordActivity records = open(InviteRecordActivity.class);
		// A visitor first sees the tip, so nothing may be started yet. Only after about a second
		// does the login screen open.
		assertNull(nextStarted(records));
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(LoginActivity.class.getName(), started(records));
	}

	/** H4: the strategy page opens from the share screen and its back button closes it. */
	@Test
	public void h4_inviteStrategyPage() {
		loginDemo();
		ShareActivity share = open(ShareActivity.class);
		click(share, R.id.btn_gotogonglue);
		YQGLActivity page = Robolectric.buildActivity(YQGLActivity.class, nextStarted(share)).setup().get();
		assertEquals("邀请攻略", text(page, R.id.tv_title));
		click(page, R.id.backBtn);
		assertTrue(page.isFinishing());
	}

	/** H5: the game detail menu shares the game to QQ, a WeChat friend and Moments. */
	@Test
	public void h5_shareGameFromDetail() {
		loginDemo();
		String link = app().getCurrentUser().getUrl();
		// The page base is the server's API address with "/api" removed, so the detail page is
		// served by the same test server.
		String base = JobRunner.server.apiUrl().replace("/api", "");
		WebActivity web = open(WebActivity.class, new Intent(app(), WebActivity.class)
				.putExtra("url", base + "/page/1.html").putExtra("title", "星河战纪").putExtra("gid", 1));
		idle();
		click(web, R.id.moreBtn);
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.shareToQQBtn).performClick();
		waitForQq("qq");
		// The share title puts the game name from the "title" extra into a fixed phrase, and both
		// QQ and WeChat use it.
		assertEquals("我在玩《星河战纪》", Tencent.lastShareParams.getString("title"));
		assertEquals(link + "?from=qq", Tencent.lastShareParams.getString("targetUrl"));
		menu.findViewById(R.id.shareToWXBtn).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneSession, lastWx().scene);
		assertEquals("我在玩《星河战纪》", lastWx().message.title);
		menu.findViewById(R.id.shareToPYQBtn).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWx().scene);
		assertEquals(link + "?from=wx", wxUrl());
	}

	/** H5 check: a visitor's Moments share from the detail menu opens the login screen. */
	@Test
	public void h5_check_visitorMomentsSentToLogin() {
		WebActivity web = open(WebActivity.class, new Intent(app(), WebActivity.class)
				.putExtra("url", "http://localhost/page/1.html").putExtra("title", "星河战纪").putExtra("gid", 1));
		click(web, R.id.moreBtn);
		// For a visitor, the Moments button in the popup leads to login instead of sharing.
		popupView(R.id.shareToPYQBtn).performClick();
		assertEquals(LoginActivity.class.getName(), started(web));
	}

	/** H6: a web page opens the share sheet and the tips dialog through its KFSY interface. */
	@Test
	public void h6_webPageShareDialog() {
		loginDemo();
		ShareActivity share = open(ShareActivity.class);
		click(share, R.id.btn_daily_share);
		H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, nextStarted(share)).setup().get();
		WebView wv = (WebView) page.findViewById(R.id.cy_wv_load_page);
		// The "KFSY" object the activity registered on the WebView is taken from the shadow and
		// called directly, just as a page script would call it.
		JavaScriptinterface kfsy = (JavaScriptinterface) shadowOf(wv).getJavascriptInterface("KFSY");
		// The arguments are the title, description, icon URL and page URL. The WeChat share then
		// uses the title and page URL, and the Qzone share puts the icon into its "imageUrl" list.
		kfsy.shareDialog("活动标题", "活动描述", "http://localhost/icon.png", "http://localhost/act.html");
		Dialog sheet = ShadowDialog.getLatestDialog();
		clickIn(sheet, R.id.wechat);
		assertEquals("活动标题", lastWx().message.title);
		assertEquals("http://localhost/act.html", wxUrl());
		clickIn(sheet, R.id.qzone);
		waitForQq("qzone");
		assertEquals(Arrays.asList("http://localhost/icon.png"), Tencent.lastShareParams.getStringArrayList("imageUrl"));
		kfsy.showTipsDialogWeb();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips.isShowing());
		clickIn(tips, R.id.dlgCloseBtn);
		assertFalse(tips.isShowing());
	}

	/** H6: the page's KFSY.showTipsDialogWeb() comes on the bridge thread, and the tips dialog still shows. */
	@Test
	public void h6_tipsDialogFromBridgeThread() throws Throwable {
		H5WebActivity page = open(H5WebActivity.class,
				new Intent(app(), H5WebActivity.class).putExtra("url", AppConfig.getShareHotUrl()));
		WebView wv = (WebView) page.findViewById(R.id.cy_wv_load_page);
		// onBridgeThread makes the call away from the main thread, the same way a page's script
		// call arrives. The tips dialog must still show afterwards.
		onBridgeThread(((JavaScriptinterface) shadowOf(wv).getJavascriptInterface("KFSY"))::showTipsDialogWeb);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dlgCloseBtn) != null);
	}

	/** H6: the sheet's QQ and Qzone shares end their threads once the share is handed over. */
	@Test
	public void h6_qqSharesEndTheirThreads() {
		Tencent.lastShareTarget = null;
		loginDemo();
		// ShareModle is built directly on a ShareActivity, so this sheet opens without the share
		// screen's buttons.
		new ShareModle(open(ShareActivity.class)).showNewShareDlg("标题", "描述", "http://localhost/icon.png",
				"http://localhost/act.html");
		clickIn(ShadowDialog.getLatestDialog(), R.id.qq);
		waitForQq("qq");
		clickIn(ShadowDialog.getLatestDialog(), R.id.qzone);
		waitForQq("qzone");
		// The wait ends only when looperOf no longer finds one for the ShareModle name, that is,
		// once both QQ share threads have ended.
		waitFor(() -> !looperOf(ShareModle.class.getName()));
	}

	/** H7: the share tab shows the invite stats; its dialog shares to WeChat and leads to the records. */
	@Test
	public void h7_shareTab() {
		inviterWithOneInvitee();
		TabActivity tab = tab(3);
		// The share tab loads the same invite stats as the share screen, and they arrive
		// asynchronously too.
		waitFor(() -> "1".equals(text(tab, R.id.userCountTV)));
		assertEquals("5.00", text(tab, R.id.coinCountTV));
		click(tab, R.id.inviteBtn);
		Dialog dlg = ShadowDialog.getLatestDialog();
		clickIn(dlg, R.id.shareToWXBtn);
		assertEquals(app().getCurrentUser().getUrl() + "?from=wx", wxUrl());
		assertFalse(dlg.isShowing());
		click(tab, R.id.inviteRecordBtn);
		assertEquals(InviteRecordActivity.class.getName(), started(tab));
	}

	/** Starts the polling service by the Intent the alarm set at start-up holds, and waits for its reply. */
	private static void poll() {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Start-up leaves one repeating alarm every 60000 ms. The service is started with the
		// Intent that alarm holds, so the test goes the same way a real wake-up would.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
		assertEquals(60000, alarm.getIntervalMs());
		Intent i = shadowOf(alarm.operation).getSavedIntent();
		// The flag is cleared before starting, so the wait below ends only when this poll has set
		// it. i1_check polls twice with nothing new the second time, so the flag marks a finished
		// reply, not new content.
		AppContext.hasNewMsg = false;
		Robolectric.buildService(NotificationService.class, i).create().startCommand(0, 1);
		waitFor(() -> AppContext.hasNewMsg);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** I1: the polling service stores the messages after maxid and posts a notification that opens the list. */
	@Test
	public void i1_pollNewMessages() {
		poll();
		// The first poll takes whatever the server already had. After the next poll, the stored
		// count can grow only by the message added in between.
		int stored = MsgDao.getMsgs().size();
		// Notifications are cleared so that, after the second poll, index 0 is the one for the new
		// message.
		notifications().cancelAll();
		JobRunner.server.addMessage("新活动", "<p>新活动上线</p>", 2);
		poll();
		assertEquals(stored + 1, MsgDao.getMsgs().size());
		// Messages are stored newest first, so the new one sits at index 0.
		assertEquals("新活动", MsgDao.getMsgs().get(0).getTitle());
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("您有1条新消息", shadowOf(n).getContentText());
		// The notification's PendingIntent must open the message list.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MsgActivity.class.getName(), open.getComponent().getClassName());
	}

	/** I1 check: a poll that brings nothing new posts no notification. */
	@Test
	public void i1_check_nothingNewNoNotification() {
		poll();
		notifications().cancelAll();
		poll();
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	private static void saveMessages() {
		// Two unread messages with times 1000 and 2000. The list shows the later one, "活动", at row
		// 0.
		MsgDao.saveMsg(new ArrayList<UserMsg>(Arrays.asList(
				new UserMsg(1, "欢迎", "<p>欢迎使用</p>", 1000L, false, 1, false),
				new UserMsg(2, "活动", "<p>充值返利</p>", 2000L, false, 2, false))));
	}

	private static MsgActivity openMessagesFromMe() {
		MeActivity me = open(MeActivity.class);
		click(me, R.id.msgBtn);
		return Robolectric.buildActivity(MsgActivity.class, nextStarted(me)).setup().get();
	}

	/** I2: the list from the user centre; a tap marks the message read and opens it rendered; it stays read after a delete. */
	@Test
	public void i2_readMessage() {
		saveMessages();
		// The flag is set here so the test can check that opening the list clears it.
		AppContext.hasNewMsg = true;
		MsgActivity msgs = openMessagesFromMe();
		assertFalse(AppContext.hasNewMsg);
		ListView list = (ListView) msgs.findViewById(R.id.msgLV);
		View row = list.getChildAt(0);
		assertEquals("活动", text(row, R.id.tv_title));
		assertEquals(View.VISIBLE, row.findViewById(R.id.msg_noread_reddot).getVisibility());
		list.performItemClick(row, 0, 0);
		// The tap hides the red dot on the row at once and also marks the stored message as read.
		assertEquals(View.GONE, row.findViewById(R.id.msg_noread_reddot).getVisibility());
		assertTrue(MsgDao.getMsgs().get(0).isRead());
		MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(msgs)).setup().get();
		assertEquals("活动消息", text(detail, R.id.actionBarTitleTV));
		// The detail WebView must load the message's HTML body unchanged through
		// loadDataWithBaseURL.
		assertEquals("<p>充值返利</p>", shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data);
		// The long press is on row 1, the older message. After it is deleted, the read message
		// that remains must stay read.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		clickIn(ShadowDialog.getLatestDialog(), R.id.deleteBtn);
		View read = list.getAdapter().getView(0, null, list);
		assertEquals("活动", text(read, R.id.tv_title));
		// A read row's dot is INVISIBLE, not GONE, and the read state survived the reload that
		// followed the delete.
		assertEquals(View.INVISIBLE, read.findViewById(R.id.msg_noread_reddot).getVisibility());
	}

	/** I2: a pull on the open list shows a message stored since, in the rows and for a tap. */
	@Test
	public void i2_pullShowsNewMessage() {
		saveMessages();
		MsgActivity msgs = openMessagesFromMe();
		ListView list = (ListView) msgs.findViewById(R.id.msgLV);
		// This message is stored after the list opened, with the latest time, 3000. The pull must
		// bring it to the top and raise the count to 3.
		MsgDao.saveMsg(new ArrayList<UserMsg>(Arrays.asList(new UserMsg(3, "新服", "<p>新服开启</p>", 3000L, false, 2, false))));
		GameJobsTest.pullDown(list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("新服", text(list.getAdapter().getView(0, null, list), R.id.tv_title));
	}

	/** I2 check: with no messages the list shows the empty tip. */
	@Test
	public void i2_check_emptyListShowsTip() {
		MsgActivity msgs = openMessagesFromMe();
		assertEquals(View.VISIBLE, msgs.findViewById(R.id.emptyTipView).getVisibility());
	}

	/** I3: a long press asks, delete removes the message and the list shows it gone. */
	@Test
	public void i3_deleteMessage() {
		saveMessages();
		MsgActivity msgs = openMessagesFromMe();
		ListView list = (ListView) msgs.findViewById(R.id.msgLV);
		// Row 0 holds the newer message, so deleting it must leave "欢迎" as the only row in both
		// MsgDao and the adapter.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		clickIn(ShadowDialog.getLatestDialog(), R.id.deleteBtn);
		assertEquals("成功删除消息", toastText());
		assertEquals(1, MsgDao.getMsgs().size());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("欢迎", text(list.getAdapter().getView(0, null, list), R.id.tv_title));
	}

	/** I4: an unread message shows the dot in the user centre and the unread bar on the home screen. */
	@Test
	public void i4_unreadDot() {
		setPref("hasLearned", false);
		MeActivity me = open(MeActivity.class);
		assertEquals(View.GONE, me.findViewById(R.id.msgRedDot).getVisibility());
		saveMessages();
		// A new MeActivity is opened, because the first one was built before any message existed.
		me = open(MeActivity.class);
		assertEquals(View.VISIBLE, me.findViewById(R.id.msgRedDot).getVisibility());
		MainActivity main = open(MainActivity.class);
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		PopupWindow bar = shadowOf(app()).getLatestPopupWindow();
		// The home bar shows "2", the number of unread messages saved above.
		assertEquals("2", text(bar.getContentView(), R.id.popup_msg_nums));
		bar.getContentView().findViewById(R.id.ll_popup_msg).performClick();
		assertEquals(MsgActivity.class.getName(), started(main));
	}
}
