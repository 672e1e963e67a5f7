/*
 * Handles WeChat callbacks for this app: requests from WeChat mostly just close the activity,
 * while a successful sign-in reply starts a chain of requests. That chain logs the user in, binds
 * WeChat to the current account, or sends the user to registration. The incoming intent goes to
 * the WeChat API in initView and again in onNewIntent, which calls onReq or onResp. Each request
 * builder fills the inherited mParams and sends it, and onSuccess branches on which request the
 * reply answers to choose the next step. Values from WeChat are kept in the ThirdUtil singleton so
 * later steps can read them, and most branches that end the chain call finish.
 */
package com.elvatia.app.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.apple.utils.MySharedPreferencesMgr;
import com.apple.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elvatia.app.activity.EsBaseActivity;
import com.elvatia.app.activity.RegisterActivity;
import com.elvatia.app.common.ThirdUtil;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.ThirdBindEntity;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.data.WechatEntity;
import com.elvatia.app.data.WechatInfoEntity;

public class WXEntryActivity extends EsBaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

	@Override
	protected void initStyle() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initLisitener() {

	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// The api field must be set here, because onNewIntent later calls handleIntent on it as
		// well.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest WeChat intent when the activity is
		// reused rather than recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// Type 3 closes at once and type 4 reads the shown message, while any other request type
		// is ignored and the activity stays open.
		switch (req.getType()) {
			case 3: // get message from WeChat
				goToGetMsg();
				break;
			case 4: // show message from WeChat
				goToShowMsg((ShowMessageFromWX.Req) req);
				break;
			default:
				break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		// Only errCode 0 on a sign-in reply keeps the activity open to continue the chain; -4, any
		// other code and other successful reply types close it. Example: a SendAuth reply with
		// errCode 0 and code "abc" leads to getToken("abc").
		switch (resp.errCode) {
			case -4: // auth denied
				// Only a denied sign-in shows a toast before closing; other denied reply types
				// close without one.
				switch (resp.getType()) {
					case SendAuth.TYPE:
						showToast("\u767b\u5f55\u5931\u8d25");
						break;
				}
				finish();
				break;
			case 0: // ok
				String code;
				switch (resp.getType()) {
					case SendAuth.TYPE:
						SendAuth.Resp res = (SendAuth.Resp) resp;
						code = res.code;
						// A thrown exception is only printed, so in that case the activity stays
						// open without finishing.
						try {
							getToken(code);
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					default: // share
						finish();
						break;
				}
				break;
			default: // cancelled or failed
				finish();
				break;
		}

	}

	/**
	 * Exchanges the sign-in code for an access token and openid at WeChat's token endpoint;
	 * onSuccess recognises the reply by this URL string.
	 */
	private void getToken(String code) throws Exception {
		initParameter();
		mParams.put("appid", "YOUR_WECHAT_APP_ID");
		mParams.put("secret", "YOUR_WECHAT_APP_SECRET");
		mParams.put("code", code);
		mParams.put("grant_type", "authorization_code");
		sendGetRequest("https://api.weixin.qq.com/sns/oauth2/access_token",
				"https://api.weixin.qq.com/sns/oauth2/access_token", mParams,
				getAsyncClient(), "");
	}

	/**
	 * Asks the app server whether this WeChat identity already has an account, sending the stored
	 * push token or a fixed fallback when none is stored.
	 */
	private void thirdLogin(String open_id, String token, String service) {
		initParameter();
		mParams.put("open_id", open_id);
		mParams.put("access_token", token);
		mParams.put("service", service);
		mParams.put("push_token",
				MySharedPreferencesMgr.getString("push_token", "asdasdasdasd"));
		sendPostRequest("/user/third:check", mParams);
	}

	/**
	 * Reads the openid and token that the token step saved in ThirdUtil, so this must run only
	 * after that step succeeds.
	 */
	private void getThirdInfo() {
		initParameter();
		mParams.put("access_token", ThirdUtil.getInstance().accessToken);
		mParams.put("openid", ThirdUtil.getInstance().openId);
		sendGetRequest("https://api.weixin.qq.com/sns/userinfo",
				"https://api.weixin.qq.com/sns/userinfo", mParams,
				getAsyncClient(), "");
	}

	/**
	 * Links the WeChat identity to the signed-in account, which is identified by the stored
	 * user_token.
	 */
	private void thirdBind(String open_id, String token, String service,
	                       String nick_name) {
		initParameter();
		mParams.put("open_id", open_id);
		mParams.put("access_token", token);
		mParams.put("service", service);
		mParams.put("nickname", nick_name);
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		sendPostRequest("/user/third:bind", mParams);
	}

	@Override
	public void onSuccess(String result, Object obj, String requestUrl) {
		super.onSuccess(result, obj, requestUrl);
		// A token reply with an empty errmsg counts as success and the identity is saved. A stored
		// user_token then leads to the profile fetch and binding, while no token leads to the
		// login check.
		if (requestUrl == "https://api.weixin.qq.com/sns/oauth2/access_token") {
			WechatEntity token = (WechatEntity) obj;
			if (StringUtils.isEmpty(token.errmsg)) {
				ThirdUtil.getInstance().setOpenId(token.openid);
				ThirdUtil.getInstance().setAccessToken(token.access_token);
				ThirdUtil.getInstance().setService("Wechat");
				if (!StringUtils.isEmpty(MySharedPreferencesMgr.getString("user_token",""))) {
					getThirdInfo();
				} else {
					thirdLogin(token.openid, token.access_token, "Wechat");
				}
			} else {
				showToast(token.errmsg);
				finish();
			}
		} else if (requestUrl == "/user/third:check") {
			UserEntity user = (UserEntity) obj;
			if (user.code == 200) {
				MySharedPreferencesMgr.setString("user_token", user.token);
				UserUtil.getInstance().setUser(user);
				finish();
			} else if (user.code == 404) {
				getThirdInfo();
			} else {
				showToast(user.message);
				finish();
			}
		} else if (requestUrl == "https://api.weixin.qq.com/sns/userinfo") {
			WechatInfoEntity wechatUser = (WechatInfoEntity) obj;
			if (StringUtils.isEmpty(wechatUser.errmsg)) {
				ThirdUtil.getInstance().setNickName(wechatUser.nickname);
				ThirdUtil.getInstance().setLogo(wechatUser.headimgurl);
				// Binding needs both a stored token and an enabled user. Otherwise registration
				// opens with REGISTER_THIRD when no token is stored, or with PERFECT_THIRD when a
				// token exists but enable is not 1.
				if (!StringUtils.isEmpty(MySharedPreferencesMgr.getString(
						"user_token", ""))
						&& UserUtil.getInstance().getUser().enable == 1) {
					thirdBind(wechatUser.openid,
					          ThirdUtil.getInstance().accessToken, "Wechat",
					          wechatUser.nickname);
				} else {
					Intent intent = new Intent(getApplicationContext(),
					                           RegisterActivity.class);
					if (StringUtils.isEmpty(MySharedPreferencesMgr
							.getString("user_token", ""))) {
						intent.putExtra("type", RegisterActivity.REGISTER_THIRD);
					} else {
						intent.putExtra("type", RegisterActivity.PERFECT_THIRD);
					}
					startActivity(intent);
					finish();
				}
			} else {
				showToast(wechatUser.errmsg);
				finish();
			}
		} else if (requestUrl == "/user/third:bind") {
			ThirdBindEntity bind = (ThirdBindEntity) obj;
			if (bind.code == 200) {
				// On success only the cached user object receives the WeChat id and name; finish
				// runs in both cases.
				UserEntity user = UserUtil.getInstance().getUser();
				user.wechat_id = bind.open_id;
				user.wechat_name = bind.nickname;
			} else {
				showToast(bind.message);
			}
			finish();
		}
	}

	@Override
	public void onFailure(Throwable error, String content, String requestUrl) {
		super.onFailure(error, content, requestUrl);
		// Any failed request ends the flow by closing the activity.
		finish();
	}

	private void goToGetMsg() {
		finish();
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		// The message's description, extInfo and filePath are gathered into one text, one field
		// per line.
		StringBuffer msg = new StringBuffer();
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);

		finish();
	}

}
