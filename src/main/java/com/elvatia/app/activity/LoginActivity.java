/*
 * Signs a user in with a name and password or through WeChat, QQ or Weibo authorization. Password
 * login and the QQ and Weibo flows each end in a POST whose answer arrives in onSuccess. Code 200
 * stores the token under "user_token", keeps the UserEntity in UserUtil, returns RESULT_OK and
 * closes. QQ chains two listeners: BaseUiListener saves openid and token, then BasedUiListener
 * gets the profile and calls thirdLogin. ThirdUtil is filled before each third-party check.
 */
package com.elvatia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.apple.utils.Base64;
import com.apple.utils.MySharedPreferencesMgr;
import com.apple.utils.StringUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elvatia.app.R;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.common.ThirdUtil;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.UserEntity;

import org.json.JSONObject;

public class LoginActivity extends EsBaseActivity {
	private Context mContext;
	private ImageView mCloseBtn;
	private ImageView mWxBtn;
	private ImageView mQqBtn;
	private ImageView mWbBtn;
	private TextView mRegisterBtn;
	private TextView mForgetBtn;
	private EditText mNameEt;
	private EditText mPwdEt;
	private Button mLoginBtn;
	
	private EsRes esRes; 
	
	/**
	 * Created anew by regToWx on each WeChat tap.
	 */
	private IWXAPI wxApi;
	/**
	 * Created anew on each QQ tap; onActivityResult forwards results to it once it exists.
	 */
	private Tencent mTencent;
	
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	
	private String weiboToken;
	private String qqToken;
	private String qqId,qqLogo;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		this.mContext = this;
		mCloseBtn = (ImageView)findViewById(R.id.close_btn);
		mWxBtn = (ImageView)findViewById(R.id.login_wx_btn);
		mQqBtn = (ImageView)findViewById(R.id.login_qq_btn);
		mWbBtn = (ImageView)findViewById(R.id.login_wb_btn);
		mRegisterBtn = (TextView)findViewById(R.id.register_btn);
		mForgetBtn = (TextView)findViewById(R.id.forget_btn);
		mNameEt = (EditText)findViewById(R.id.login_name_edit);
		mPwdEt = (EditText)findViewById(R.id.login_pwd_edit);
		mLoginBtn = (Button)findViewById(R.id.login_btn);
	}

	@Override
	protected void initLisitener() {
		setOnClickListener(R.id.close_btn);
		setOnClickListener(R.id.register_btn);
		setOnClickListener(R.id.login_wx_btn);
		setOnClickListener(R.id.login_qq_btn);
		setOnClickListener(R.id.login_wb_btn);
		setOnClickListener(R.id.forget_btn);
		setOnClickListener(R.id.login_btn);
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.close_btn:
			finish();
			break;
		case R.id.register_btn:
			// Registration replaces this screen. The forgot-password branch below keeps it on the
			// stack, so pressing back there returns to login.
			Intent intent = new Intent(mContext,RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.login_btn:
			String mName = mNameEt.getText().toString();
			String mPwd = mPwdEt.getText().toString();
			// If either field is empty, a toast is shown and no request is sent.
			if(StringUtils.isEmpty(mName) || StringUtils.isEmpty(mPwd)){
				showToast(getString(R.string.login_name_pwd_null));
				return;
			}else{
				login(mName, mPwd);
			}
			break;
		case R.id.forget_btn:
			Intent fintent = new Intent(mContext,RegisterActivity.class);
			fintent.putExtra("type", RegisterActivity.FORGET_PWD);
			startActivity(fintent);
			break;
		case R.id.login_wx_btn:
			wxAuth();
			break;
		case R.id.login_qq_btn:
			qqAuth();
			break;
		case R.id.login_wb_btn:
			wbAuth();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		esRes = EsRes.getInstance();
	}

	@Override
	protected void initStyle() {


	}

	@Override
	protected void onResume() {
		super.onResume();
		String user_token = MySharedPreferencesMgr.
				getString("user_token", "");
		// Any stored token closes the screen when it comes back to the foreground, so a token
		// saved while it was in the background also dismisses it.
		if(!StringUtils.isEmpty(user_token)){
			finish();
		}
	}

	@Override
	public void onSuccess(String content, Object result, String reqType) {
		super.onSuccess(content, result, reqType);
		// The request type decides which flow produced the answer; both branches read the result
		// as a UserEntity.
		if(reqType == esRes.REQ_POST_LOGIN){
			UserEntity rs = (UserEntity)result;
			if(rs.code == 200){
				MySharedPreferencesMgr.setString("user_token"
						,rs.token);
				UserUtil.getInstance().setUser(rs);
				setResult(Activity.RESULT_OK);
				Log.i("HU", "REQ_POST_LOGIN====");
				finish();
			}else{
				// Any code other than 200 shows the server's message and keeps the screen open.
				showToast(rs.message);
			}
		}else if(reqType == esRes.REQ_POST_THIRD_CHECK){
			UserEntity rs = (UserEntity)result;
			if(rs.code == 200){
				MySharedPreferencesMgr.setString("user_token"
						,rs.token);
				UserUtil.getInstance().setUser(rs);
				setResult(Activity.RESULT_OK);
				Log.i("HU", "REQ_POST_THIRD_CHECK====");
				finish();
			}else if(rs.code == 404){
				Intent intent = new Intent(mContext,RegisterActivity.class);
				intent.putExtra("type", RegisterActivity.REGISTER_THIRD);
				startActivity(intent);
				finish();
			}
		}
	}
	
	private void login(String username, String pwd){
		initParameter();
		mParams.put("username", username);
		// The password is sent as Base64 (flag 0) of the bytes of pwdKey followed by the typed
		// password, using the platform default charset.
		mParams.put("password", Base64.encodeToString((pwdKey + pwd).getBytes(), 0));
		// A fixed default is sent when no push token has been stored yet.
		mParams.put("push_token", MySharedPreferencesMgr.getString("push_token", "asdasdasd"));
		sendPostRequest(esRes.REQ_POST_LOGIN, mParams);
	}
	
	/**
	 * service names the provider; callers pass "QZone" for QQ and "SinaWeibo" for Weibo.
	 */
	private void thirdLogin(String open_id,String token,String service){
		initParameter();
		mParams.put("open_id", open_id);
		mParams.put("access_token", token);
		mParams.put("service", service);
		mParams.put("push_token", MySharedPreferencesMgr.getString("push_token", "asasas"));
		sendPostRequest(esRes.REQ_POST_THIRD_CHECK, mParams);
	}
	
	private void wxAuth(){
		regToWx();
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "sample_app";
		wxApi.sendReq(req);
	}
	
	private void regToWx() {
		// The API object is created and registered right before each request, so sendReq always
		// goes through a registered instance.
		wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}
	
	
	private  void  qqAuth(){
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		// A valid session is logged out first, so each tap starts a new login rather than reusing
		// the old session.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", new BaseUiListener());
		}else{
			mTencent.logout(this);
			mTencent.login(this, "all", new BaseUiListener());
		}
	}
	
	/**
	 * Receives the QQ profile. It relies on qqId and qqToken set by BaseUiListener, which starts
	 * this request only after storing them.
	 */
	private class BasedUiListener implements  IUiListener{

		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject)response;
			try {
				// The profile avatar field is kept as qqLogo, and the nickname and logo go to
				// ThirdUtil with the id and token.
				qqLogo = json.optString("figureurl_qq_1");
				ThirdUtil.getInstance().setOpenId(qqId);
				ThirdUtil.getInstance().setAccessToken(qqToken);
				ThirdUtil.getInstance().setService("QZone");
				ThirdUtil.getInstance().setNickName(json.optString("nickname"));
				ThirdUtil.getInstance().setLogo(qqLogo);
				thirdLogin(qqId, qqToken, "QZone");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			
		}

		@Override
		public void onCancel() {
			
		}
		
	}
	
	/**
	 * Receives the QQ login answer and starts the profile request that BasedUiListener completes.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			try {
				// The response is reparsed from its string form. A missing access_token or
				// expires_in makes getString throw, and the flow stops there before any profile
				// request.
				JSONObject obj = new JSONObject(response.toString());
				String openID = null, expires_in = null;
				if (obj != null) {
					qqId = obj.optString("openid");
					qqToken = obj.getString("access_token");
					expires_in = obj.getString("expires_in");
					openID = obj.getString("openid");
					// Token and openid are given to mTencent so the UserInfo request below runs
					// with this session.
					mTencent.setAccessToken(qqToken, expires_in);
					mTencent.setOpenId(openID);
					UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
					info.getUserInfo(new BasedUiListener());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onError(UiError e) {
			
		}
	}
	
	private void wbAuth(){
		// Builds the Weibo auth from app key, redirect URL and scope list. It then starts single
		// sign-on, whose result returns through onActivityResult into mSsoHandler.
		AuthInfo mWeiboAuth = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY"
				, "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}
	
	class AuthListener implements WeiboAuthListener{

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid session leads on to ThirdUtil and the third-party check.
            if (mAccessToken.isSessionValid()) {
            	weiboToken = mAccessToken.getToken();
            	ThirdUtil.getInstance().setOpenId(mAccessToken.getUid());
            	ThirdUtil.getInstance().setAccessToken(mAccessToken.getToken());
            	ThirdUtil.getInstance().setService("SinaWeibo");
            	thirdLogin(mAccessToken.getUid(), mAccessToken.getToken(), "SinaWeibo");
            } else {
                String code = values.getString("code");
            }
		}

		@Override
		public void onWeiboException(WeiboException e) {
			
		}

		@Override
		public void onCancel() {
			
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			// Weibo SSO and QQ login both report through this activity's results, so each handler
			// that has been created gets them.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}

	}
	
}
