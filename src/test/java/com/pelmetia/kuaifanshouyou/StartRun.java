/*
 * Runs the app from its welcome screen to the home screen under Robolectric's native graphics at a
 * 360x640dp screen, and saves a PNG of each screen along the way. launchToHomeScreen drives the
 * screens with JobTestBase helpers and StartupJobsTest's tour tap, and save draws an activity's
 * whole window into a bitmap.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelmetia.kuaifanshouyou.activity.MainActivity;
import com.pelmetia.kuaifanshouyou.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B test -Dtest=StartRun): the backend replacement starts
 * in-process, the app launches from WelcomeActivity, goes through the first-run tour to the home
 * screen, and pictures of the welcome and home screens are saved to target/start-welcome.png and
 * target/start-home.png. Its name keeps it out of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRun extends JobTestBase {

	@Test
	public void launchToHomeScreen() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Called before each save so that pending work has run when the window is drawn.
		idle();
		save(welcome, "start-welcome.png");
		StartupJobsTest.tapLastTourPage(welcome);
		// The home screen is built from the Intent the welcome screen started, so it is the one
		// the tour led to.
		MainActivity main = open(MainActivity.class, nextStarted(welcome));
		idle();
		save(main, "start-home.png");
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality
		// argument of 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the file lands in its target folder.
		File file = new File("target", name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + file.getAbsolutePath());
	}
}
