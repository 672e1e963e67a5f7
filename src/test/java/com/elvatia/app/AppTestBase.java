package com.elvatia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiServer;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.StartActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Runs the app under Robolectric against the API stand-in, started once and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

	protected static ApiServer server;

	@Before
	public void pointAtServer() {
		if (server == null)
			server = ApiServer.start();
		// Set again before each test because some tests point BASE_URL at their own servers or at
		// a refused port.
		EsBaseApp.BASE_URL = server.baseUrl();
	}

	/** Lets the main looper run what is due (HTTP replies arrive from other threads). */
	protected static void idle() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected static void waitUntil(String what, BooleanSupplier condition) {
		// A 15 second wall-clock deadline. The condition is checked before each idle round, so one
		// that is already true costs no round.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle();
		}
	}

	/** Runs StartActivity (/app:init) with the given game stored ("" for a first run); returns the screen it opens. */
	protected static Intent startApp(String game) {
		// Stored before StartActivity is built, because the start reads it from preferences.
		MySharedPreferencesMgr.setString("app_type", game);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A one-element array, because the lambda may only capture effectively final locals but
		// has to hand out the intent.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so it is read once
		// here and kept.
		waitUntil("the start to move on", () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// One idle round only runs what setup posted; replies that take longer need waitUntil.
		idle();
		return activity;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The visible texts under a view, one per line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		// Unlike isShown this checks only the view itself. A hidden parent is still never entered,
		// since the recursion stops there. Texts come out in depth-first order.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list's own rows, headers and footers left out. */
	protected static int count(ListView list) {
		// getCount includes header and footer views. With one header and one footer, 8 items count
		// as 6 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The shown row whose texts contain text, or null. */
	protected static View row(ListView list, String text) {
		// Searches only the rows currently attached as children, not every adapter item. The first
		// row whose texts contain the text wins, substrings included.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	/** A mobile number no earlier test has used (the stand-in's state outlives tests). */
	protected static String mobile() {
		// "13" plus nine digits makes an 11-character number, for example 123456789 gives
		// "13123456789" and 42 gives "13000000042".
		return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	/** A POST to the stand-in as the app sends it (form fields in pairs); returns the JSON reply. */
	protected static JSONObject post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields come as name and value pairs, so an odd count throws. Only the values are
		// URL-encoded.
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// HttpURLConnection throws on an error status, so a refused request fails the test instead
		// of returning JSON.
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Registers a user by mobile with the logged SMS code; returns the token. */
	protected static String register(String username, String mobile, String password) throws Exception {
		// The password is sent as Base64 of a fixed prefix plus the plain password. NO_WRAP keeps
		// it on one line with no trailing newline.
		String pwd = android.util.Base64.encodeToString(("PWD_KEY_PLACEHOLDER" + password).getBytes("UTF-8"),
				android.util.Base64.NO_WRAP);
		// The order matters: the code is sent, then checked, and only then is registration
		// accepted for that mobile.
		post("/user/sms:send", "mobile", mobile, "category", "reg");
		post("/user/sms:check", "mobile", mobile, "category", "reg", "code", server.lastSmsCode(mobile));
		return post("/user/mobile:register", "mobile", mobile, "username", username, "password", pwd)
				.getJSONObject("data").getString("token");
	}

	/** Stores a token as the app does after a login. */
	protected static void loggedInWith(String token) {
		// The same preference key the app reads its login from.
		MySharedPreferencesMgr.setString("user_token", token);
	}
}
