/*
 * Starts the ApiServer and points EsBaseApp.BASE_URL at it before building StartActivity, so the
 * app's first requests reach the local server. It then alternates real sleeps with main-looper
 * idling until StartActivity starts another activity, and builds that activity from the captured
 * intent. After more idling it prints the visible texts of the new screen's decor view and renders
 * that view into a bitmap. Nothing is asserted; a timeout is the only failure.
 */
package com.elvatia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiServer;

import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app (EsBaseApp from the manifest, the download service bound for real through
 * robolectric.bindRealServices), the API stand-in serves it on a free localhost port. Launches StartActivity, waits
 * until it moves on, prints the next screen's texts and writes target/start.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start();
		// Has to run before buildActivity, because setup() already sends StartActivity's first
		// request.
		EsBaseApp.BASE_URL = server.baseUrl();
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = null;
		// Gives up after 300 rounds: at least 6 s of real sleeping and 30 s of looper time, since
		// each round sleeps 20 ms and advances 100 ms.
		for (int i = 0; i < 300 && next == null; i++) {
			idle();
			next = shadowOf(start).getNextStartedActivity();
		}
		if (next == null)
			throw new IllegalStateException("StartActivity did not move on");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		// Twenty more rounds let the new screen's own requests reply and render before it is read.
		for (int i = 0; i < 20; i++)
			idle();
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + type.getSimpleName());
		printTexts(root);
		// The decor view was measured during setup() at the configured w360dp-h640dp-xhdpi, so at
		// 2x density the bitmap is 720 by 1280 pixels; NATIVE graphics mode is what makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	private static void idle() throws InterruptedException {
		// The sleep gives HTTP threads real time to post their replies; idleFor then runs whatever
		// is due within the next 100 ms of looper time.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so the whole hidden
		// subtree is skipped.
		if (!view.isShown())
			return;
		// Texts print depth-first in child order, and empty TextViews are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
