/*
 * Gives the job tests shared helpers for driving the app under Robolectric. Each test idles the
 * main looper first and clears a database singleton afterwards, while helpers open screens, click
 * views, type text and read toasts, dialogs and the clipboard. Network work runs on HttpUtils
 * worker threads that post back to the main looper, so waitFor and idle alternate looper runs with
 * short sleeps. For set-up, post sends requests straight to the backend, and reply turns an
 * HttpUtils call into the message code its handler received.
 */
package com.pelmetia.kuaifanshouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;

import cy.mobile.unit.GetData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Base of the job tests, run against the backend replacement that {@link JobRunner} starts. */
@RunWith(JobRunner.class)
public abstract class JobTestBase {

	/**
	 * Runs what the app posted while starting, so no test sees startup work still pending.
	 */
	@Before
	public void letAppStartCallsSettle() {
		idle();
	}

	/** Singletons that hold the previous test's Application would reach a deleted data folder. */
	@After
	public void forgetSingletons() throws Exception {
		setStatic("com.pelmetia.kuaifanshouyou.utils.DBHelper", "mDBbHelper", null);
	}

	protected static void setStatic(String cls, String field, Object value) throws Exception {
		// getDeclaredField finds only fields declared by that exact class; setAccessible reaches a
		// private field, and the null receiver means the field must be static.
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds: replies arrive from HttpUtils' worker threads. */
	protected static void waitFor(Callable<Boolean> condition) {
		// The condition is checked before the deadline, so a condition that already holds returns
		// after one final idle and never fails on time.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				// Fails only after at least one false check past ten seconds, with the message
				// shown.
				assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Runs work that was posted just as the condition became true.
		idle();
	}

	/** Lets the worker threads finish what is under way and the main looper run what they posted. */
	protected static void idle() {
		// Five rounds of idling and 30 ms sleeps, about 150 ms in all, give worker threads time to
		// post; the last idle runs what they posted during the final sleep.
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once, without the final idle.
				return;
			}
		}
		ShadowLooper.idleMainLooper();
	}

	protected static AppContext app() {
		return AppContext.getInstance();
	}

	/** Logs the seeded demo user in through HttpUtils, as the app's own auto-login does. */
	protected static void login(String username, String password) {
		// The null handler leaves completion to be detected through the current user; if a user is
		// already logged in, the wait returns at once.
		HttpUtils.getInstance().login(username, password, null);
		waitFor(() -> app().getCurrentUser() != null);
	}

	protected static void loginDemo() {
		login(DEMO_USER, DEMO_PASSWORD);
	}

	protected static final String DEMO_USER = "13800000000";
	protected static final String DEMO_PASSWORD = "123456";

	protected static void click(Activity activity, int id) {
		tap(activity.findViewById(id), id);
	}

	/** Clicks a view of a dialog, as click does on a screen. */
	protected static void clickIn(Dialog dlg, int id) {
		tap(dlg.findViewById(id), id);
	}

	private static void tap(View v, int id) {
		// A missing id fails here with the id in the message, rather than with a
		// NullPointerException.
		assertTrue("no view " + id, v != null);
		v.performClick();
		// Runs the main looper once, so work posted by the click happens; replies from worker
		// threads still need waitFor or idle.
		ShadowLooper.idleMainLooper();
	}

	/** A view of the latest dialog, as a TextView. */
	protected static TextView dialogText(int id) {
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** A view of the latest popup window. */
	protected static View popupView(int id) {
		return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Clicks the i-th link of a TextView's text. */
	protected static void clickSpan(TextView tv, int i) {
		Spanned text = (Spanned) tv.getText();
		// i indexes the spans in getSpans order; the cast fails when the text is not Spanned, and
		// an index past the last link throws.
		text.getSpans(0, text.length(), ClickableSpan.class)[i].onClick(tv);
	}

	/** Types into the field as a user does: it takes the focus first (Robolectric keeps the focus apart). */
	protected static TextView type(Activity a, int id, String text) {
		TextView v = (TextView) a.findViewById(id);
		shadowOf(a).setCurrentFocus(v);
		v.setText(text);
		return v;
	}

	/** The text of the TextView with the id, in a screen, a dialog or a view. */
	protected static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	protected static String text(Dialog dlg, int id) {
		return text(dlg.findViewById(id));
	}

	protected static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The text of the latest toast: the message of ToastUtils' own view, else the plain toast's text. */
	protected static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		// v stays null when there is no toast, no custom view or no toastMsg view, and then the
		// shadow's plain toast text is used.
		View v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toastMsg);
		return v != null ? text(v) : ShadowToast.getTextOfLatestToast();
	}

	protected static ClipboardManager clipboard() {
		return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	protected static String clipboardText() {
		return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The class name of the screen the activity started next, or null. */
	protected static String started(Activity a) {
		Intent next = nextStarted(a);
		// Robolectric removes each started Intent from its queue when it is read, so repeated
		// calls step through the started screens.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Builds and sets up the screen with the Intent, which must name it. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails fast when the Intent targets another screen than the class to build.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds and sets up the screen with the Intent another screen starts it with. */
	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app(), cls));
	}

	/** Clicks the view and builds the screen it starts, with the very Intent it started. */
	protected static <T extends Activity> T follow(Activity from, int id, Class<T> target) {
		click(from, id);
		return open(target, nextStarted(from));
	}

	/** The tab screen opened on the tab (0 home ... 4 user centre). */
	protected static TabActivity tab(int id) {
		// The "currentTabId" extra selects the tab the screen opens on.
		return open(TabActivity.class, new Intent(app(), TabActivity.class).putExtra("currentTabId", id));
	}

	/** Waits until row position of the list is laid out, and returns it. */
	protected static View row(AbsListView lv, int position) {
		waitFor(() -> lv.getLastVisiblePosition() >= position);
		// A list holds child views only for visible rows, so the child index is the position minus
		// the first visible position.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Sets a boolean or int of the app's settings. */
	protected static void setPref(String key, Object value) {
		SharedPreferences.Editor e = app().getSharedPreferences("kf_setting", Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else {
			// Any value that is not a Boolean is cast to Integer; other types throw
			// ClassCastException.
			e.putInt(key, (Integer) value);
		}
		// commit writes before returning, so the app reads the new value at once.
		e.commit();
	}

	/** Sets the network the app sees (null: offline, as a phone without one); returns the one it had. */
	protected static NetworkInfo setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		// The previous value is returned so a test can restore it when done.
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	/** The 60 s countdowns run on threads of their own, so they hold up no other AsyncTask. */
	protected static void asyncTasksOnOwnThreads() {
		// Each task gets a new daemon thread, so a countdown still running cannot keep the JVM
		// alive.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			t.start();
		});
	}

	/** Runs r on a thread of its own, as a web page's script calls the bridge, and rethrows what it threw. */
	protected static void onBridgeThread(Runnable r) throws Throwable {
		// The one-element array lets the lambda record what was thrown for the calling thread.
		Throwable[] thrown = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				r.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		}, "JavaBridge");
		t.start();
		// Waits at most ten seconds; a thread still running after that is left alone, and only
		// what it had thrown by then is rethrown.
		t.join(10000);
		if (thrown[0] != null) {
			throw thrown[0];
		}
		// Lets the main looper run what the bridge call posted.
		idle();
	}

	private static int phones;

	/** A phone number no user has yet. */
	protected static String newPhone() {
		// Microseconds plus a per-run counter, taken modulo 100000000, give eight digits padded
		// with zeros; for example 42 gives "13700000042".
		return String.format("137%08d", (System.nanoTime() / 1000 + phones++) % 100000000L);
	}

	/** A request straight to the backend, as the app's network library sends it: set-up that is not the job under test. */
	protected static JSONObject post(String... kv) throws Exception {
		Map<String, String> m = new TreeMap<>();
		// Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException, and
		// a repeated key keeps its last value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(GetData.post(m));
	}

	/** post that must succeed; returns the reply's "data". */
	protected static Object postOk(String... kv) throws Exception {
		JSONObject r = post(kv);
		// Compares the state with "ok" and shows the server's msg when it differs.
		assertEquals(r.optString("msg"), "ok", r.getString("state"));
		return r.opt("data");
	}

	/** Registers a fresh user straight at the backend under the inviter's tgid; returns the register data. */
	protected static JSONObject registerByPost(String pwd, String tgid) throws Exception {
		while (true) {
			// Each try uses a new phone, and the loop repeats until the backend answers "ok".
			JSONObject r = post("api", "register_v2", "username", newPhone(), "password", pwd, "tgid", tgid);
			if ("ok".equals(r.getString("state"))) {
				return r.getJSONObject("data");
			}
		}
	}

	/** Registers a fresh user through HttpUtils as the register screen does; it is then the current user. Returns its phone. */
	protected static String registerFresh(String pwd) {
		String phone = newPhone();
		HttpUtils.getInstance().register(phone, pwd, null);
		// Waits for the new phone to be the current user, not just any user, since a previous
		// login may already be set.
		waitFor(() -> app().getCurrentUser() != null && phone.equals(app().getCurrentUser().getUsername()));
		return phone;
	}

	/** Whether a live thread serves a Looper that code of the class (name prefix) started. */
	protected static boolean looperOf(String cls) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			boolean loop = false;
			for (StackTraceElement f : stack) {
				// Stack frames run from innermost to outermost, so once a Looper.loop frame is
				// seen, the later frames are its callers, and a caller matching the prefix started
				// that loop.
				loop |= f.getClassName().equals("android.os.Looper") && f.getMethodName().endsWith("loop");
				if (loop && f.getClassName().startsWith(cls)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sends a request through HttpUtils and waits for the code its handler receives. */
	protected static int reply(Consumer<Handler> request) {
		// Integer.MIN_VALUE marks that no message has arrived yet; the array lets the anonymous
		// handler write the code back.
		final int[] what = { Integer.MIN_VALUE };
		// The handler is bound to the main looper, so its message arrives only while waitFor idles
		// that looper.
		request.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		waitFor(() -> what[0] != Integer.MIN_VALUE);
		return what[0];
	}
}
