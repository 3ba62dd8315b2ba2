package com.pelmetia.kuaifanshouyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Base of the job tests, run against the backend replacement that {@link JobRunner} starts. */
@RunWith(JobRunner.class)
public abstract class JobTestBase {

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
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds: replies arrive from HttpUtils' worker threads. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		idle();
	}

	/** Lets the worker threads finish what is under way and the main looper run what they posted. */
	protected static void idle() {
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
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
		HttpUtils.getInstance().login(username, password, null);
		waitFor(() -> app().getCurrentUser() != null);
	}

	protected static void loginDemo() {
		login(DEMO_USER, DEMO_PASSWORD);
	}

	protected static final String DEMO_USER = "13800000000";
	protected static final String DEMO_PASSWORD = "123456";

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
