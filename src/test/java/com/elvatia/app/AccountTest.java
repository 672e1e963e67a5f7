/*
 * Robolectric tests that drive the account screen against the test server reached through server.
 * Each test makes a fresh user with a unique name and logs in, then opens AccountActivity and
 * waits for its profile. It then replays activity results, dialog picks and RegisterActivity
 * screens, and checks the toasts, the server's user record and the cached user. clearUser runs
 * before each test, so open only succeeds once the current test's user has loaded.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.EditText;

import com.elvatia.app.activity.AccountActivity;
import com.elvatia.app.activity.RegisterActivity;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.UserEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	@Before
	public void clearUser() {
		UserUtil.getInstance().setUser((UserEntity) null);
	}

	@Test
	public void showsTheProfileAndUploadsAPickedAvatar() throws Exception {
		String name = unique(), mobile = mobile();
		loggedInWith(register(name, mobile, "secret1"));
		// The logo before any upload, used to show that cancelled steps change nothing.
		String oldLogo = server.userByName(name).getString("logo");
		AccountActivity acc = open().get();
		assertEquals(mobile, text(acc, R.id.account_phone_text));
		assertEquals("未绑定", text(acc, R.id.account_qq_text));
		// a cancelled camera (request 1) starts no crop; a cancelled crop (request 5) uploads nothing
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file gets PNG data despite its .jpg name.
		png(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "temp_photo.jpg"));
		shadowOf(acc).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		assertNull(nextStarted(acc));
		shadowOf(acc).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", nextStarted(acc).getAction());
		shadowOf(acc).callOnActivityResult(5, Activity.RESULT_CANCELED, null);
		// This is a fixed wait, not a condition: it gives any upload from the cancelled crop time
		// to reach the server before the logo is compared.
		Thread.sleep(500);
		assertEquals(oldLogo, server.userByName(name).getString("logo"));
		acc.findViewById(R.id.account_head_btn).performClick();
		// Item 0 of the avatar dialog must lead to an ACTION_PICK intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = nextStarted(acc);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = png(new File(acc.getCacheDir(), "picked.png"));
		shadowOf(acc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitUntil("the upload", () -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
		String logo = server.userByName(name).getString("logo");
		assertNotEquals(oldLogo, logo);
		assertEquals(logo, UserUtil.getInstance().getUser().logo);
		// The stored logo URL is fetched directly, to show that the server serves the uploaded
		// image as PNG.
		HttpURLConnection c = (HttpURLConnection) new URL(logo).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("image/png", c.getContentType());
	}

	@Test
	public void bindsAMobileAndThenChangesIt() throws Exception {
		String name = unique(), m1 = mobile(), m2 = mobile();
		// A third-party account is registered without a mobile, so the phone button opens the bind
		// screen directly. For the users in the other tests, a dialog comes first.
		loggedInWith(post("/user/third:register", "service", "Wechat", "open_id", "wx-" + name, "username", name,
				"password", Base64.encodeToString("PWD_KEY_PLACEHOLDERsecret1".getBytes("UTF-8"), Base64.NO_WRAP))
				.getJSONObject("data").getString("token"));
		ActivityController<AccountActivity> c = open();
		c.get().findViewById(R.id.account_phone_btn).performClick();
		RegisterActivity bind = screen(c.get(), RegisterActivity.BIND_MOBILE);
		confirm(bind, m1, true);
		waitUntil("the binding", bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(m1, server.userByName(name).getString("mobile"));
		c.pause().resume();
		assertEquals(m1, text(c.get(), R.id.account_phone_text));
		c.get().findViewById(R.id.account_phone_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		RegisterActivity change = screen(c.get(), RegisterActivity.MODIFY_MOBILE);
		confirm(change, m2, true);
		waitUntil("the change", change::isFinishing);
		assertEquals("手机号已更换", ShadowToast.getTextOfLatestToast());
		assertEquals(m2, server.userByName(name).getString("mobile"));
		c.pause().resume();
		assertEquals(m2, text(c.get(), R.id.account_phone_text));
	}

	@Test
	public void aTakenNumberOrAWrongCodeLeavesTheMobileAsItWas() throws Exception {
		String name = unique(), mine = mobile(), other = mobile();
		// A second user takes this number, so changing to it must be refused.
		register(unique(), other, "secret1");
		loggedInWith(register(name, mine, "secret1"));
		ActivityController<AccountActivity> c = open();
		c.get().findViewById(R.id.account_phone_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		RegisterActivity change = screen(c.get(), RegisterActivity.MODIFY_MOBILE);
		((EditText) change.findViewById(R.id.register_phone_edit)).setText(other);
		change.findViewById(R.id.register_get_code_btn).performClick();
		waitUntil("the refusal", () -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, a fresh number does get a code, but a wrong code is entered.
		confirm(change, mobile(), false);
		waitUntil("the wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open, and both the server and the cached user keep the old number.
		assertFalse(change.isFinishing());
		assertEquals(mine, server.userByName(name).getString("mobile"));
		assertEquals(mine, UserUtil.getInstance().getUser().mobile);
	}

	/** The account screen once its profile has arrived. */
	private static ActivityController<AccountActivity> open() {
		ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class, new Intent()).setup();
		// The wait ends only when a cached user exists and its username is shown in the name
		// field.
		waitUntil("the profile", () -> UserUtil.getInstance().getUser() != null
				&& UserUtil.getInstance().getUser().username.equals(text(c.get(), R.id.account_name_text)));
		return c;
	}

	private static RegisterActivity screen(Activity from, int type) {
		Intent next = nextStarted(from);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// getIntExtra gives 0 when the type extra is missing, so the assertion fails in that case.
		assertEquals(type, next.getIntExtra("type", 0));
		return launch(RegisterActivity.class, next);
	}

	/** Asks for an SMS code for the mobile and sends it back (or a wrong one). */
	private static void confirm(RegisterActivity reg, String mobile, boolean right) {
		((EditText) reg.findViewById(R.id.register_phone_edit)).setText(mobile);
		reg.findViewById(R.id.register_get_code_btn).performClick();
		waitUntil("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String code = server.lastSmsCode(mobile);
		((EditText) reg.findViewById(R.id.register_code_edit)).setText(right ? code : code.replace(code.charAt(0), code.charAt(0) == '1' ? '2' : '1'));
		reg.findViewById(R.id.register_next_btn).performClick();
	}

	private static File png(File file) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			// A blank 32x32 image; PNG is lossless, so the quality argument has no effect.
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static String unique() {
		// The base-36 nanoTime suffix keeps names distinct between tests that run against the same
		// server.
		return "ac" + Long.toString(System.nanoTime(), 36);
	}
}
