/*
 * Drives the SMS-based account screens end to end against server: registering by mobile, replacing
 * a forgotten password, changing the password while logged in, and the refusals each step shows.
 * Each test starts logged out on the dota2 game and builds its mobiles and names from uniq(), so
 * repeated runs do not collide on server. Screens are chained through open(), which checks the
 * started activity and its "type" extra before launching it. code() requests an SMS code and reads
 * it back from server. newPassword() finishes the AccountPwdActivity step and hands its result
 * back to the register screen, which must then close.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.activity.AccountActivity;
import com.elvatia.app.activity.AccountPwdActivity;
import com.elvatia.app.activity.LoginActivity;
import com.elvatia.app.activity.RegisterActivity;
import com.elvatia.app.common.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

	@Before
	public void noUser() {
		// Clearing the user first makes every test start on the logged-out screens, whatever an
		// earlier test left behind.
		UserUtil.getInstance().setUser(null);
		startApp("dota2");
	}

	private static String uniq() {
		// Keeps the last eight decimal digits of nanoTime, e.g. 1234567890123 % 100000000 =
		// 67890123, so "158" + n gives an 11-digit mobile; leading zeros of the remainder are
		// dropped, so n can be shorter.
		return "" + (System.nanoTime() % 100000000L);
	}

	private static String token() {
		// An empty result means no login token is stored.
		return MySharedPreferencesMgr.getString("user_token", "");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for a toast, then clears the toasts so the same text can be awaited again. */
	private static void toast(String text) {
		// Resetting after the match lets a later call wait for the same text again without being
		// satisfied by this toast.
		waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	private static <T extends Activity> T open(Activity from, Class<T> type, int mode) {
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// getIntExtra returns 0 when "type" is missing, so a mode of 0 would also match an intent
		// without the extra.
		assertEquals(mode, next.getIntExtra("type", 0));
		return launch(type, next);
	}

	/** Sends the code for the typed mobile and types it in. */
	private static void code(RegisterActivity reg, String mobile) {
		click(reg, R.id.register_get_code_btn);
		// The code is read only after the sent toast, because server records the SMS only when the
		// request has been handled.
		toast("验证码已发送");
		type(reg, R.id.register_code_edit, server.lastSmsCode(mobile));
	}

	/** Types a new password on the screen the register screen opened, then hands its result back. */
	private static void newPassword(RegisterActivity reg, int mode, String pwd) {
		AccountPwdActivity acc = open(reg, AccountPwdActivity.class, mode);
		type(acc, R.id.new_pwd_edit, pwd);
		click(acc, R.id.txt_right);
		waitUntil("the new password", acc::isFinishing);
		// Robolectric does not pass activity results between screens by itself, so the password
		// screen's result code is delivered to the register screen here by hand.
		shadowOf(reg).receiveResult(acc.getIntent(), shadowOf(acc).getResultCode(), null);
		assertTrue(reg.isFinishing());
	}

	private static boolean logsIn(String name, String pwd) {
		// Old toasts are cleared so that only a toast from this login attempt can end the wait
		// below.
		ShadowToast.reset();
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.login_name_edit, name);
		type(login, R.id.login_pwd_edit, pwd);
		click(login, R.id.login_btn);
		// A successful login closes the screen, while a refused one shows a toast instead; either
		// outcome ends the wait.
		waitUntil("the login reply", () -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
		return login.isFinishing();
	}

	@Test
	public void registerByMobileCreatesTheAccountAndLogsIn() throws Exception {
		String n = uniq(), mobile = "158" + n;
		LoginActivity login = launch(LoginActivity.class, new Intent());
		click(login, R.id.register_btn);
		RegisterActivity reg = open(login, RegisterActivity.class, RegisterActivity.REGISTER);
		type(reg, R.id.register_phone_edit, mobile);
		code(reg, mobile);
		click(reg, R.id.register_next_btn);
		// After the code is verified, the same screen switches to its name and password layout
		// rather than starting a new activity.
		waitUntil("the name step", () -> reg.findViewById(R.id.register_success_layout).isShown());
		type(reg, R.id.register_name_edit, "reg" + n);
		type(reg, R.id.register_pwd_edit, "secret1");
		click(reg, R.id.register_success_btn);
		waitUntil("the registration", reg::isFinishing);
		assertEquals(mobile, server.userByName("reg" + n).getString("mobile"));
		// The stored token must resolve on server to the new user, which proves the app logged in
		// after registering.
		assertEquals("reg" + n, post("/user/token:userinfo", "token", token()).getJSONObject("data").getString("username"));
	}

	@Test
	public void aForgottenPasswordIsReplacedBySms() throws Exception {
		String n = uniq(), mobile = "157" + n;
		// The account must exist first, because the forgotten-password flow only sends codes to
		// registered mobiles.
		register("forgot" + n, mobile, "secret1");
		LoginActivity login = launch(LoginActivity.class, new Intent());
		click(login, R.id.forget_btn);
		RegisterActivity reg = open(login, RegisterActivity.class, RegisterActivity.FORGET_PWD);
		type(reg, R.id.register_phone_edit, mobile);
		code(reg, mobile);
		click(reg, R.id.register_next_btn);
		// Verifying the code is asynchronous, so the test waits until the password screen has been
		// started.
		waitUntil("the new password screen", () -> shadowOf(reg).peekNextStartedActivity() != null);
		newPassword(reg, RegisterActivity.FORGET_PWD, "secret2");
		// The old password must now be refused and the new one accepted.
		assertFalse(logsIn("forgot" + n, "secret1"));
		assertTrue(logsIn("forgot" + n, "secret2"));
	}

	@Test
	public void changingThePasswordLogsOut() throws Exception {
		// register() returns the account's token, kept as old to check after the change that it no
		// longer works.
		String n = uniq(), mobile = "156" + n, old = register("change" + n, mobile, "secret1");
		loggedInWith(old);
		AccountActivity account = launch(AccountActivity.class, new Intent());
		// The register screen fills in the mobile from the loaded user, so the profile must be
		// loaded before the button is pressed.
		waitUntil("the profile", () -> UserUtil.getInstance().getUser() != null
				&& mobile.equals(UserUtil.getInstance().getUser().mobile));
		click(account, R.id.account_pwd_btn);
		RegisterActivity reg = open(account, RegisterActivity.class, RegisterActivity.RESET_PWD);
		assertEquals(mobile, ((EditText) reg.findViewById(R.id.register_phone_edit)).getText().toString());
		code(reg, mobile);
		click(reg, R.id.register_next_btn);
		waitUntil("the new password screen", () -> shadowOf(reg).peekNextStartedActivity() != null);
		newPassword(reg, RegisterActivity.RESET_PWD, "secret2");
		// The register screen's result is passed on to the account screen by hand, and that result
		// is what makes the account screen log out.
		shadowOf(account).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), null);
		waitUntil("the logout", () -> token().isEmpty() && account.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(account).getComponent().getClassName());
		// The token from before the change must be rejected by server with 401.
		assertEquals(401, post("/user/token:userinfo", "token", old).getJSONObject("status").getInt("code"));
		assertTrue(logsIn("change" + n, "secret2"));
	}

	@Test
	public void registerScreenShowsWhyAStepIsRefused() throws Exception {
		String n = uniq(), taken = "155" + n, mobile = "154" + n;
		register("taken" + n, taken, "secret1");
		RegisterActivity reg = launch(RegisterActivity.class, new Intent());
		click(reg, R.id.register_get_code_btn);
		// Asking for a code with an empty phone field is refused first.
		toast("请输入手机号");
		type(reg, R.id.register_phone_edit, taken);
		click(reg, R.id.register_get_code_btn);
		toast("该手机号已注册");
		type(reg, R.id.register_phone_edit, mobile);
		click(reg, R.id.register_next_btn);
		toast("请输入验证码");
		code(reg, mobile);
		String good = server.lastSmsCode(mobile);
		// Picks a code that surely differs from the real one: if the real code is 000000, 000001
		// is typed instead.
		type(reg, R.id.register_code_edit, good.equals("000000") ? "000001" : "000000");
		click(reg, R.id.register_next_btn);
		toast("验证码错误");
		// A wrong code must keep the name step hidden.
		assertFalse(reg.findViewById(R.id.register_success_layout).isShown());
		type(reg, R.id.register_code_edit, good);
		click(reg, R.id.register_next_btn);
		toast("验证成功");
		type(reg, R.id.register_name_edit, "12345");
		type(reg, R.id.register_pwd_edit, "secret1");
		click(reg, R.id.register_success_btn);
		toast("用户名不能为纯数字");
		type(reg, R.id.register_name_edit, "taken" + n);
		click(reg, R.id.register_success_btn);
		toast("用户名已存在");
		// Both name refusals leave the screen open and store no token.
		assertTrue(!reg.isFinishing() && token().isEmpty());

		Intent forget = new Intent().putExtra("type", RegisterActivity.FORGET_PWD);
		RegisterActivity fr = launch(RegisterActivity.class, forget);
		type(fr, R.id.register_phone_edit, "153" + n);
		click(fr, R.id.register_get_code_btn);
		toast("该手机号未注册");
		// AccountPwdActivity is launched directly with the forgotten-password intent; the length
		// check refuses five characters at once, so no wait is needed.
		AccountPwdActivity pwd = launch(AccountPwdActivity.class, forget);
		type(pwd, R.id.new_pwd_edit, "12345");
		click(pwd, R.id.txt_right);
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		assertFalse(pwd.isFinishing());
	}
}
