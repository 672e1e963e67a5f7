/*
 * Covers login, its failures, and the path from a trial account to a full one, all against the
 * test server. Each test starts with no current user. Accounts get a nanoTime-based suffix, so
 * names and mobile numbers differ between runs. The user_token preference read by token() is
 * checked against the username the server returns for it.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.activity.DiscoverDetail;
import com.elvatia.app.activity.LoginActivity;
import com.elvatia.app.activity.MainActivity;
import com.elvatia.app.activity.RegisterActivity;
import com.elvatia.app.common.UserUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Clears the singleton user so a login from an earlier test cannot carry over.
	 */
	@Before
	public void noUser() {
		UserUtil.getInstance().setUser(null);
	}

	private static String token() {
		return MySharedPreferencesMgr.getString("user_token", "");
	}

	/**
	 * Launches a new LoginActivity, fills both fields and taps login; the reply is not awaited
	 * here.
	 */
	private static LoginActivity tryLogin(String name, String pwd) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_name_edit)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void goodLoginStoresTheTokenAndCloses() throws Exception {
		// nanoTime modulo 10^8 keeps at most eight digits; for example, 123456789012 gives
		// 56789012 and the mobile 13756789012.
		String n = "" + System.nanoTime() % 100000000L;
		register("login" + n, "137" + n, "secret1");
		startApp("dota2");
		LoginActivity login = tryLogin("login" + n, "secret1");
		waitUntil("the login", login::isFinishing);
		// A good login finishes with RESULT_OK, sets the in-memory user and stores a token that
		// the server resolves to the same name.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("login" + n, UserUtil.getInstance().getUser().username);
		assertEquals("login" + n, post("/user/token:userinfo", "token", token()).getJSONObject("data").getString("username"));
	}

	@Test
	public void loginShowsWhyItFails() throws Exception {
		String n = "" + System.nanoTime() % 100000000L;
		register("wrong" + n, "136" + n, "secret1");
		startApp("dota2");
		LoginActivity login = tryLogin("wrong" + n, "");
		// An empty password is rejected with a toast straight after the tap, with no wait for a
		// reply.
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		login = tryLogin("wrong" + n, "secret2");
		// A wrong password is known only from the reply, so its toast is awaited. Afterwards the
		// screen stays open and no token is stored.
		waitUntil("the server's message", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!login.isFinishing() && token().isEmpty());
	}

	@Test
	public void aTrialAccountIsMadeFromThePromptAndCompletedIntoAFullAccount() throws Exception {
		Intent main = startApp("dota2");
		// With no user, tapping follow on a discover detail brings up a prompt. Accepting it must
		// store a trial token.
		Intent i = new Intent().putExtra("title", "t").putExtra("tag_slug", "team").putExtra("id", "1");
		DiscoverDetail detail = launch(DiscoverDetail.class, i);
		detail.findViewById(R.id.lay_follow).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the trial token", () -> !token().isEmpty());
		String trial = token();
		// The trial user has enable 0 both locally and on the server.
		assertEquals(0, UserUtil.getInstance().getUser().enable);
		assertEquals(0, post("/user/token:userinfo", "token", trial).getJSONObject("data").getInt("enable"));

		MainActivity home = launch(MainActivity.class, main);
		// For a trial user, the me tab's icon leads to RegisterActivity.
		home.findViewById(R.id.layout_me).performClick();
		idle();
		home.findViewById(R.id.user_icon).performClick();
		Intent next = nextStarted(home);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		RegisterActivity reg = launch(RegisterActivity.class, next);
		String n = "" + System.nanoTime() % 100000000L, mobile = "135" + n;
		((EditText) reg.findViewById(R.id.register_phone_edit)).setText(mobile);
		reg.findViewById(R.id.register_get_code_btn).performClick();
		// The SMS code is read back from the test server.
		waitUntil("the code", () -> server.lastSmsCode(mobile) != null);
		((EditText) reg.findViewById(R.id.register_code_edit)).setText(server.lastSmsCode(mobile));
		reg.findViewById(R.id.register_next_btn).performClick();
		// Once the code is accepted, the name and password step becomes visible.
		waitUntil("the name step", () -> reg.findViewById(R.id.register_success_layout).isShown());
		((EditText) reg.findViewById(R.id.register_name_edit)).setText("trial" + n);
		((EditText) reg.findViewById(R.id.register_pwd_edit)).setText("secret1");
		reg.findViewById(R.id.register_success_btn).performClick();
		waitUntil("the completion", reg::isFinishing);
		// Completion must leave an enabled account on the server with the entered mobile. The
		// local user becomes enabled, and the stored token resolves to the new name.
		JSONObject u = server.userByName("trial" + n);
		assertEquals(1, u.getInt("enable"));
		assertEquals(mobile, u.getString("mobile"));
		assertEquals(1, UserUtil.getInstance().getUser().enable);
		assertEquals("trial" + n, post("/user/token:userinfo", "token", token()).getJSONObject("data").getString("username"));
	}
}
