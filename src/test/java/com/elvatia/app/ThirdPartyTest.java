/*
 * Tests the Weibo, QQ and WeChat sign-in paths: a new Weibo identity registering an account, a
 * bound QQ identity logging in, binding and unbinding QQ on the account screen, the WeChat entry
 * activity's handling of responses, and validation on the third-party form. Before each test,
 * clearIdentities() empties the ThirdUtil fields and the current user, and frees both fixed
 * identities on server, because bindings persist there from test to test. network(false) and
 * network(true) bracket the launches that would call the services' HTTPS APIs, so the app drops
 * those calls. Account names use nanoTime in base 36 so they stay unique on server.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.activity.AccountActivity;
import com.elvatia.app.activity.LoginActivity;
import com.elvatia.app.activity.RegisterActivity;
import com.elvatia.app.common.ThirdUtil;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ThirdPartyTest extends AppTestBase {
	/**
	 * The QQ open id that the QQ sign-in yields in these tests, as the QQ login test asserts.
	 */
	private static final String QQ = Tencent.STANDIN_OPENID;

	@Before
	public void clearIdentities() throws Exception {
		ThirdUtil t = ThirdUtil.getInstance();
		// The chained assignment sets all five identity fields to null.
		t.openId = t.accessToken = t.service = t.nickName = t.logo = null;
		UserUtil.getInstance().setUser((UserEntity) null);
		free("SinaWeibo", SsoHandler.STANDIN_UID);
		free("QZone", QQ);
	}

	@Test
	public void weiboLoginOfANewIdentityRegistersAnAccountForIt() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_wb_btn).performClick();
		// The register screen starts only after the asynchronous identity check, so started()
		// polls for it.
		Intent next = started(login);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(RegisterActivity.REGISTER_THIRD, next.getIntExtra("type", 0));
		// The login screen closes when it hands over to the register screen.
		assertTrue(login.isFinishing());
		// the register screen asks Weibo's users/show (HTTPS, no stand-in) for nickname and logo: kept offline
		network(false);
		RegisterActivity reg = launch(RegisterActivity.class, next);
		network(true);
		String name = "wb" + Long.toString(System.nanoTime(), 36);
		fill(reg, name, "secret1");
		waitUntil("the registration", reg::isFinishing);
		// server must record the Weibo uid on the newly created user.
		assertEquals(SsoHandler.STANDIN_UID, server.userByName(name).getJSONObject("third_info").getString("sina_weibo_id"));
		assertEquals(name, UserUtil.getInstance().getUser().username);
		assertEquals(name, userOf(MySharedPreferencesMgr.getString("user_token", "")).getString("username"));
	}

	@Test
	public void qqLoginOfABoundIdentityLogsThatUserIn() throws Exception {
		String name = "qq" + Long.toString(System.nanoTime(), 36), token = register(name, mobile(), "secret1");
		// Binding the QQ open id to a fresh account is what lets the QQ login find a user.
		post("/user/third:bind", "token", token, "service", "QZone", "open_id", QQ, "nickname", "n");
		LoginActivity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_qq_btn).performClick();
		waitUntil("the login", login::isFinishing);
		ThirdUtil t = ThirdUtil.getInstance();
		assertEquals(Arrays.asList(QQ, "QZone", UserInfo.STANDIN_NICKNAME, UserInfo.STANDIN_FIGURE_URL),
				Arrays.asList(t.openId, t.service, t.nickName, t.logo));
		// The access token is checked only by its prefix.
		assertTrue(t.accessToken.startsWith("qq-standin-token-"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(name, UserUtil.getInstance().getUser().username);
		assertEquals(name, userOf(MySharedPreferencesMgr.getString("user_token", "")).getString("username"));
		// The identity is freed again so that no other test finds QQ bound.
		free("QZone", QQ);
	}

	@Test
	public void qqBindsAndUnbindsOnTheAccountScreen() throws Exception {
		String name = "ac" + Long.toString(System.nanoTime(), 36);
		loggedInWith(register(name, mobile(), "secret1"));
		AccountActivity acc = launch(AccountActivity.class, new Intent());
		waitUntil("the profile", () -> texts(acc).contains(name));
		TextView qq = acc.findViewById(R.id.account_qq_text);
		acc.findViewById(R.id.account_qq_btn).performClick();
		// The binding is finished once the label shows the QQ nickname.
		waitUntil("the binding", () -> UserInfo.STANDIN_NICKNAME.equals(qq.getText().toString()));
		assertEquals(QQ, server.userByName(name).getJSONObject("third_info").getString("qZone_id"));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		acc.findViewById(R.id.account_qq_btn).performClick();
		// The dialog's first item is the one that unbinds.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("the unbinding", () -> "未绑定".equals(qq.getText().toString()));
		// After unbinding, both server and the local user hold an empty QQ id.
		assertEquals("", server.userByName(name).getJSONObject("third_info").getString("qZone_id"));
		assertEquals("", UserUtil.getInstance().getUser().qZone_id);
	}

	@Test
	public void weChatSignInComesBackToTheEntryActivity() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_wx_btn).performClick();
		Intent wx = nextStarted(login);
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		// onResp with errCode 0 asks WeChat's token API (HTTPS, no stand-in): kept offline, the activity waits
		network(false);
		// The activity is built with its controller kept, so that a later response can be
		// delivered through newIntent.
		ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
		idle();
		network(true);
		assertFalse(c.get().isFinishing());
		// While the first response waits, nothing is toasted and the screen stays open.
		assertNull(ShadowToast.getTextOfLatestToast());
		// A new response with errCode -4 must toast the failure and close the screen.
		c.newIntent(new Intent(wx).putExtra("standin_wx_resp_errcode", -4));
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
		// a cancelled sign-in (-2) leaves no empty entry screen either
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent(wx).putExtra("standin_wx_resp_errcode", -2))
				.setup().get().isFinishing());
	}

	@Test
	public void thirdRegistrationRules() throws Exception {
		// on the register screen an unknown Weibo identity turns the screen itself into the third-party form
		RegisterActivity reg = launch(RegisterActivity.class, new Intent());
		reg.findViewById(R.id.register_wb_btn).performClick();
		// the sign-in answer sends /user/third:check; its 404 asks Weibo's users/show, kept offline
		shadowOf(Looper.getMainLooper()).idle();
		network(false);
		View form = reg.findViewById(R.id.register_success_layout);
		waitUntil("the third-party form", () -> form.getVisibility() == View.VISIBLE);
		network(true);
		// The third-party form replaces the code step, whose layout is hidden.
		assertEquals(View.GONE, reg.findViewById(R.id.register_next_layout).getVisibility());
		assertEquals("完善个人信息", ((TextView) reg.findViewById(R.id.title_text)).getText().toString());
		fill(reg, "12345", "secret1");
		// An all-digit name is refused at once, before any request.
		assertEquals("用户名不能为纯数字", ShadowToast.getTextOfLatestToast());
		String taken = "tk" + Long.toString(System.nanoTime(), 36);
		// The taken name is registered only now, after the form is shown, so the form's refusal
		// comes from server.
		register(taken, mobile(), "secret1");
		fill(reg, taken, "secret1");
		waitUntil("the refusal", () -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		// No token is stored after the refusals.
		assertEquals("", MySharedPreferencesMgr.getString("user_token", ""));
	}

	/**
	 * Holds the network info captured when going offline, restored when going online; it is set
	 * only by network(false), so network(true) must come after it.
	 */
	private static NetworkInfo online;

	/** Takes the network away so that the app drops its calls to the sign-in services' web APIs. */
	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on)
			online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
	}

	private static void fill(RegisterActivity reg, String name, String pwd) {
		((EditText) reg.findViewById(R.id.register_name_edit)).setText(name);
		((EditText) reg.findViewById(R.id.register_pwd_edit)).setText(pwd);
		reg.findViewById(R.id.register_success_btn).performClick();
	}

	private static Intent started(Activity a) {
		// A one-element array lets the lambda hand its result out.
		Intent[] next = new Intent[1];
		waitUntil("a started screen", () -> (next[0] = nextStarted(a)) != null);
		return next[0];
	}

	private static JSONObject userOf(String token) throws Exception {
		return post("/user/token:userinfo", "token", token).getJSONObject("data");
	}

	/** Unbinds a third-party identity from whoever holds it on the stand-in (its state outlives tests). */
	private static void free(String service, String openId) throws Exception {
		// third:check answers 200 with the token of the user holding the identity, and that token
		// is used to unbind it; any other code means nothing is bound.
		JSONObject r = post("/user/third:check", "service", service, "open_id", openId);
		if (r.getJSONObject("status").getInt("code") == 200)
			post("/user/third:unbind", "token", r.getJSONObject("data").getString("token"), "service", service);
	}
}
