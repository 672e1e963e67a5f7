/*
 * Runs one screen for eight account flows, chosen by the "type" intent extra: phone registration,
 * forgotten or reset password, binding or changing a mobile, completing a trial account, and
 * registering after a QQ, Weibo or WX login. initData reads the type, sets which layouts show and
 * which SMS category is used. Click handlers then check the fields and call the request method for
 * that type. Each request fills the base class's mParams and is sent under a path string, and
 * onSuccess matches the reply on that same string to move the UI on, store the token and user, or
 * finish. Third-party logins put their identity in ThirdUtil and call /user/third:check; a 404
 * reply turns the screen into the third-party registration form.
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elvatia.app.data.ForgetSmsEntity;
import com.elvatia.app.data.MobileBindEntity;
import com.elvatia.app.data.StatusEntity;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.data.WeiboEntity;
import com.elvatia.app.view.Utils;

import org.json.JSONObject;

public class RegisterActivity extends EsBaseActivity {

	/**
	 * Values of the "type" extra. initData falls back to REGISTER (0) when the extra is absent,
	 * and onSuccess can later switch type to REGISTER_THIRD.
	 */
	public static final int REGISTER = 0;
	public static final int FORGET_PWD = 1;
	public static final int RESET_PWD = 2;
	public static final int BIND_MOBILE = 3;
	public static final int PERFECT_MOBILE = 4;
	public static final int PERFECT_THIRD = 5;
	public static final int MODIFY_MOBILE = 6;
	public static final int REGISTER_THIRD = 7;
	
	private ImageView mCloseBtn;
	private TextView mLoginBtn;
	private EditText mPhoneEt;
	private EditText mCodeEt;
	
	private TextView mGetCodeBtn;
	private EditText mNameEt;
	private EditText mPwdEt;
	private Button mNextBtn;
	private Button mRegisterBtn;

	private ImageView mWxBtn;
	private ImageView mQqBtn;
	private ImageView mWbBtn;
	private LinearLayout mNextLayout;
	private LinearLayout mSuccessLayout;
	private LinearLayout mThirdLayout;
	private TextView mTitleTv;
	
	private Context mContext;
	/**
	 * Sent as "category" with SMS send and check requests. Only the types that assign it in
	 * initData give it a value.
	 */
	private String category;
	private int type;
	/**
	 * Seconds left on the resend countdown shown on mGetCodeBtn. The runnable puts it back to 60
	 * when it reaches zero.
	 */
	private int time = 60;
	
	private EsRes esRes;
	private UserEntity userEntity;
	Handler handler = new Handler();
	/**
	 * Countdown after a successful SMS send. Each run with time above zero reschedules itself one
	 * second later and shows the current value before lowering it. Starting from 60, the label
	 * shows "60 s" down to "1 s"; the next run finds 0 and restores the get-code text.
	 */
	Runnable runnable = new Runnable() {
	    @Override  
	    public void run() {  
	        // handler自带方法实现定时器
	    	if(time == 0){
	    		mGetCodeBtn.setText(R.string.register_code_get);
	    		time = 60;
	    	} else {
		    	// Rescheduling happens before the decrement, so the run that sees 1 still queues
		    	// the final run that resets the label.
		    	handler.postDelayed(this, 1000);
		    	mGetCodeBtn.setText(Html.fromHtml("<font color='#c7c7cd'>" + time-- + " s"+ "</font>"));
	    	}
	    }  
	};
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.register_layout);
		mContext =  this;
		mCloseBtn = (ImageView) findViewById(R.id.close_btn);
		
		mWxBtn = (ImageView) findViewById(R.id.register_wx_btn);
		mQqBtn = (ImageView) findViewById(R.id.register_qq_btn);
		mWbBtn = (ImageView) findViewById(R.id.register_wb_btn);
		mTitleTv = (TextView) findViewById(R.id.title_text);
		
		mLoginBtn = (TextView) findViewById(R.id.login_btn);
		mGetCodeBtn = (TextView) findViewById(R.id.register_get_code_btn);
		
		mPhoneEt = (EditText) findViewById(R.id.register_phone_edit);
		mCodeEt = (EditText) findViewById(R.id.register_code_edit);
		mNameEt = (EditText) findViewById(R.id.register_name_edit);
		mPwdEt = (EditText) findViewById(R.id.register_pwd_edit);
		
		mThirdLayout = (LinearLayout) findViewById(R.id.register_third_layout);
		mNextLayout = (LinearLayout) findViewById(R.id.register_next_layout);
		mSuccessLayout = (LinearLayout) findViewById(R.id.register_success_layout);
		mNextBtn = (Button) findViewById(R.id.register_next_btn);
		mRegisterBtn = (Button) findViewById(R.id.register_success_btn);
	}

	@Override
	protected void initLisitener() {
		setOnClickListener(R.id.close_btn);
		setOnClickListener(R.id.login_btn);
		setOnClickListener(R.id.register_wx_btn);
		setOnClickListener(R.id.register_qq_btn);
		setOnClickListener(R.id.register_wb_btn);
		setOnClickListener(R.id.login_btn);
		setOnClickListener(R.id.register_get_code_btn);
		setOnClickListener(R.id.register_next_btn);
		setOnClickListener(R.id.register_success_btn);
		
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.close_btn:
			AppFinish();
			break;
		case R.id.login_btn:
			Intent intent = new Intent(mContext,LoginActivity.class); 
			startActivity(intent);
			finish();
			break;
		case R.id.register_get_code_btn:
			String phone = mPhoneEt.getText().toString();
			if(StringUtils.isEmpty(phone)){
				showToast(getString(R.string.register_phone_null));
				return;
			}
			
			// FORGET_PWD and RESET_PWD have their own SMS endpoints. Every other type posts to
			// /user/sms:send with the category set in initData.
			switch (type) {
				case FORGET_PWD:
					forget_Sendsms(phone);
					break;
				case RESET_PWD:
					reset_Sendsms(phone);
					break;
				default:
					sms_Send(phone);
					break;
			}
			
			break;
		case R.id.register_next_btn:
			String rPhone = mPhoneEt.getText().toString();
			String rCode = mCodeEt.getText().toString();
			if(StringUtils.isEmpty(rPhone)){
				showToast(getString(R.string.register_phone_null));
				return;
			}
			if(StringUtils.isEmpty(rCode)){
				showToast(getString(R.string.register_code_null));
				return;
			}
			// Verifies the code, or binds the mobile directly for the bind and modify flows. All
			// other types go through /user/sms:check, whose reply onSuccess turns into the next
			// step.
			switch (type) {
				case RESET_PWD:
					reset_Checksms(rPhone,rCode);
					break;
				case BIND_MOBILE:
					mobileBind(rPhone,rCode);
					break;
				case MODIFY_MOBILE:
					modifybind(rPhone,rCode);
					break;
				default:
					sms_Check(rPhone,rCode);
					break;
			}
			
			break;
		case R.id.register_success_btn:
			
			String name = mNameEt.getText().toString();
			String pwd = mPwdEt.getText().toString();
			if(StringUtils.isEmpty(name) || StringUtils.isEmpty(pwd)){
				showToast(getString(R.string.login_name_pwd_null));
				return;
			} else if(Utils.isNumeric(name)){
				showToast(getString(R.string.login_name_pwd_num));
				return;
			}
			// Chooses between completing an account and creating one. Only PERFECT_MOBILE,
			// PERFECT_THIRD and REGISTER_THIRD avoid the plain mobile registration.
			switch (type) {
			case PERFECT_MOBILE:
				infoPerfect(name,pwd);
				break;
			case PERFECT_THIRD:
				thirdPerfect(name,pwd);
				break;
			case REGISTER_THIRD:
				thirdReg(name,pwd);
				break;
			default:
				mobileReg(name,pwd);
				break;
			}
			
			break;
		case R.id.register_wx_btn:
			wxAuth();
			break;
		case R.id.register_qq_btn:
			qqAuth();
			break;
		case R.id.register_wb_btn:
			// Any exception from setting up Weibo authorization is printed and the screen stays as
			// it is.
			try {
				wbAuth();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initStyle() {
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		esRes = EsRes.getInstance();
		userEntity = UserUtil.getInstance().getUser();
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
			case REGISTER:
				category = "reg";
				mLoginBtn.setVisibility(View.VISIBLE);
				mThirdLayout.setVisibility(View.VISIBLE);
				break;
			case FORGET_PWD:
				category = "for";
				mLoginBtn.setVisibility(View.GONE);
				mThirdLayout.setVisibility(View.GONE);
				mTitleTv.setText(R.string.login_forget_pwd);
				mPhoneEt.setHint(R.string.forget_pwd_edit_hint);
				break;
			case RESET_PWD:
				mLoginBtn.setVisibility(View.GONE);
				mThirdLayout.setVisibility(View.GONE);
				mTitleTv.setText(R.string.account_code);
				// When the user already has a mobile, it is shown and locked. reset_Sendsms and
				// reset_Checksms then leave it out and send only the stored token.
				if(!StringUtils.isEmpty(userEntity.mobile)){
					mPhoneEt.setText(userEntity.mobile);
					mPhoneEt.setEnabled(false);
				}
				break;
			case MODIFY_MOBILE:
				category = "mod";
				mLoginBtn.setVisibility(View.GONE);
				mThirdLayout.setVisibility(View.GONE);
				mTitleTv.setText(R.string.modify_bind_mobile);
				mNextBtn.setText(R.string.success_text);
				break;
			case REGISTER_THIRD:
				mLoginBtn.setVisibility(View.GONE);
				mThirdLayout.setVisibility(View.GONE);
				// Skips the phone and code step and shows the name and password form straight
				// away. It also fetches the Weibo profile so the nickname and logo are ready for
				// thirdReg.
				mNextLayout.setVisibility(View.GONE);
				mSuccessLayout.setVisibility(View.VISIBLE);
				
				mTitleTv.setText(R.string.perfect_user_info);
				getSinaInfo();
				break;
			case BIND_MOBILE:
				category = "bin";
				mLoginBtn.setVisibility(View.GONE);
				mThirdLayout.setVisibility(View.GONE);
				mTitleTv.setText(R.string.bind_phone);
				mNextBtn.setText(R.string.success_text);
				break;
			case PERFECT_MOBILE:
				category = "per";
				mLoginBtn.setVisibility(View.GONE);
				mThirdLayout.setVisibility(View.VISIBLE);
				mTitleTv.setText(R.string.perfect_user_info);
				break;
			case PERFECT_THIRD:
				mLoginBtn.setVisibility(View.GONE);
				mThirdLayout.setVisibility(View.GONE);
				mNextLayout.setVisibility(View.GONE);
				mSuccessLayout.setVisibility(View.VISIBLE);
				mTitleTv.setText(R.string.perfect_user_info);
				break;
			default:
				break;
		}
	}

	@Override
	public void onSuccess(String content, Object object, String requestStyle) {
		super.onSuccess(content, object, requestStyle);
	
		if (requestStyle == "/user/sms:send" || requestStyle == "/user/reset:sms:send") {
			StatusEntity entity = (StatusEntity) object;
			if (entity.code == 200) {
				// Removing pending runs first keeps a second successful send from starting a
				// parallel countdown that would lower time twice per second.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000);
			}
			showToast(entity.message);
		} else if (requestStyle == "/user/sms:check") {
			StatusEntity entity = (StatusEntity) object;
			if(entity.code == 200){
				// In the forgot-password flow, a verified code opens AccountPwdActivity with
				// request code 4112 and clears the code field. Other flows move on to the name and
				// password form.
				switch (type) {
					case FORGET_PWD:
						Intent intent = new Intent(mContext,AccountPwdActivity.class);
						intent.putExtra("type", FORGET_PWD);
						startActivityForResult(intent, 4112);
						mCodeEt.setText("");
						break;
					default:
						mNextLayout.setVisibility(View.GONE);
						mSuccessLayout.setVisibility(View.VISIBLE);
						break;
				
				}
			}
			showToast(entity.message);
		} else if (requestStyle == "/user/mobile:register" || requestStyle == "/user/trial:mobile:perfect" || requestStyle == "/user/trial:third:perfect") {
			UserEntity entity = (UserEntity) object;
			if(entity.code == 200){
				MySharedPreferencesMgr.setString("user_token", entity.token);
				UserUtil.getInstance().setUser(entity);
				finish();
			} else {
				showToast(entity.message);
			}
		} else if (requestStyle == "/user/mobile:bind" || requestStyle == "/user/mobile:modify:bind") {
			MobileBindEntity entity = (MobileBindEntity) object;
			if(entity.code == 200){
				// Only the mobile field of the cached user is updated from the bind reply, then
				// saved again.
				userEntity.mobile = entity.mobile;
				UserUtil.getInstance().setUser(userEntity);
				finish();
			} 
			showToast(entity.message);
		} else if (requestStyle == "/user/reset:sms:check") {
			StatusEntity entity = (StatusEntity) object;
			if (entity.code == 200) {
				Intent intent = new Intent(mContext,AccountPwdActivity.class);
				intent.putExtra("type", RESET_PWD);
				startActivityForResult(intent, 4112);
			}
			showToast(entity.message);
		} else if (requestStyle == "/user/forget:password:sms") {
			ForgetSmsEntity entity = (ForgetSmsEntity) object;
			if (entity.code == 200) {
				// Keeps the returned user_id in preferences after a forgot-password SMS is sent.
				MySharedPreferencesMgr.setString("user_id", entity.user_id);
			}
			showToast(entity.message);
		} else if (requestStyle == "/user/third:register") {
			
			UserEntity entity = (UserEntity) object;
			if(entity.code == 200){
				MySharedPreferencesMgr.setString("user_token", entity.token);
				UserUtil.getInstance().setUser(entity);
				finish();
			} else {
				showToast(entity.message);
			}
		} else if (requestStyle == "/user/third:check") {
			// A 200 reply means the third-party account already exists: the user is signed in and
			// RESULT_OK is returned to the caller.
			UserEntity entity = (UserEntity) object;
			if(entity.code == 200){
				
				MySharedPreferencesMgr.setString("user_token", entity.token);
				UserUtil.getInstance().setUser(entity);
				setResult(RESULT_OK);
				Log.i("HU", "REQ_POST_THIRD_CHECK====");
				finish();
				
			} else if(entity.code == 404){ 
				// A 404 reply turns this screen into the REGISTER_THIRD form, the same layout
				// initData builds for that type. Later clicks on the success button then go to
				// thirdReg.
				type = REGISTER_THIRD;
				mLoginBtn.setVisibility(View.GONE);
				mThirdLayout.setVisibility(View.GONE);
				mNextLayout.setVisibility(View.GONE);
				mSuccessLayout.setVisibility(View.VISIBLE);
				mTitleTv.setText(R.string.perfect_user_info);
				getSinaInfo();
			}
		} else if (requestStyle == "https://api.weibo.com/2/users/show.json") {
			// The Weibo profile reply supplies the nickname and logo that thirdReg and
			// thirdPerfect read back from ThirdUtil.
			WeiboEntity entity = (WeiboEntity) object;
			ThirdUtil.getInstance().setNickName(entity.username);
			ThirdUtil.getInstance().setLogo(entity.logo);
		}
	}
	
	/**
	 * Each request builder calls initParameter before filling mParams and posting under its path.
	 * onSuccess uses that path to pick the reply handler.
	 */
	private void sms_Send(String phone){
		initParameter();
		mParams.put("mobile", phone);
		mParams.put("category", category);
		sendPostRequest("/user/sms:send", mParams);
	}
	
	private void sms_Check(String phone,String code){
		initParameter();
		mParams.put("mobile", phone);
		mParams.put("category", category);
		mParams.put("code", code);
		sendPostRequest("/user/sms:check", mParams);
	}
	
	private void reset_Sendsms(String phone){
		initParameter();
		// The typed phone is sent only when the cached user has no mobile; otherwise the token
		// identifies the account.
		if(StringUtils.isEmpty(userEntity.mobile)){
			mParams.put("mobile", phone);
		} 
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		sendPostRequest("/user/reset:sms:send", mParams);
	}
	
	private void reset_Checksms(String phone,String code){
		initParameter();
		if(StringUtils.isEmpty(userEntity.mobile)){
			mParams.put("mobile", phone);
		}
		mParams.put("code", code);
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		sendPostRequest("/user/reset:sms:check", mParams);
	}
	
	private void forget_Sendsms(String phone){
		initParameter();
		mParams.put("mobile", phone);
		sendPostRequest("/user/forget:password:sms", mParams);
	}
	
	private void mobileReg(String name,String pwd){
		initParameter();
		// The phone is read again from the field that passed the code check in the first step.
		mParams.put("mobile", mPhoneEt.getText().toString());
		// Uses a fixed fallback push token when none is stored in preferences.
		mParams.put("push_token", MySharedPreferencesMgr.getString("push_token", "asdasdasd"));
		mParams.put("username", name);
		// The password is prefixed with pwdKey, and the resulting bytes are Base64-encoded with
		// flag 0 before sending. The other password requests encode it the same way.
		mParams.put("password", Base64.encodeToString((pwdKey + pwd).getBytes(), 0));
		sendPostRequest("/user/mobile:register", mParams);
	}
	
	/**
	 * Creates an account from the third-party identity saved in ThirdUtil by the QQ or Weibo
	 * login, plus the chosen name and password.
	 */
	private void thirdReg(String name,String pwd){
		initParameter();
		mParams.put("push_token", MySharedPreferencesMgr.getString("push_token", "asdasd"));
		mParams.put("username", name);
		mParams.put("password", Base64.encodeToString((pwdKey + pwd).getBytes(), 0));
		mParams.put("open_id", ThirdUtil.getInstance().openId);
		mParams.put("access_token", ThirdUtil.getInstance().accessToken);
		mParams.put("service", ThirdUtil.getInstance().service);
		mParams.put("nickname", ThirdUtil.getInstance().nickName);
		mParams.put("logo", ThirdUtil.getInstance().logo);
		
		sendPostRequest("/user/third:register", mParams);
	}
	
	/**
	 * Same fields as thirdReg, with the stored user token added. It posts to the trial completion
	 * path instead.
	 */
	private void thirdPerfect(String name,String pwd){
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		mParams.put("username", name);
		mParams.put("password", Base64.encodeToString((pwdKey + pwd).getBytes(), 0));
		mParams.put("open_id", ThirdUtil.getInstance().openId);
		mParams.put("access_token", ThirdUtil.getInstance().accessToken);
		mParams.put("service", ThirdUtil.getInstance().service);
		mParams.put("nickname", ThirdUtil.getInstance().nickName);
		mParams.put("logo", ThirdUtil.getInstance().logo);
		
		sendPostRequest("/user/trial:third:perfect", mParams);
	}
	
	/**
	 * Asks the server whether this third-party identity already has an account. onSuccess handles
	 * the reply under "/user/third:check".
	 */
	private void thirdLogin(String open_id ,String token ,String service){
		initParameter();
		mParams.put("open_id", open_id);
		mParams.put("access_token", token);
		mParams.put("service", service);
		mParams.put("push_token", MySharedPreferencesMgr.getString("push_token", "asdasdas"));
		sendPostRequest("/user/third:check", mParams);
	}
	
	/**
	 * Uses the Weibo open ID saved in ThirdUtil as "uid". The full URL is also the requestStyle,
	 * so onSuccess can match the reply.
	 */
	private void getSinaInfo() {
		initParameter();
		mParams.put("access_token", ThirdUtil.getInstance().accessToken);
		mParams.put("uid", ThirdUtil.getInstance().openId);
		sendGetRequest("https://api.weibo.com/2/users/show.json" ,"https://api.weibo.com/2/users/show.json", mParams, getAsyncClient(), "");
	}
	
	/**
	 * Completes a trial account with the phone from the form and the stored user token.
	 */
	private void infoPerfect(String name, String pwd) {
		initParameter();
		mParams.put("mobile", mPhoneEt.getText().toString());
		mParams.put("token", MySharedPreferencesMgr.getString("user_token",""));
		mParams.put("username", name);
		mParams.put("password", Base64.encodeToString((pwdKey + pwd).getBytes(), 0));
		sendPostRequest("/user/trial:mobile:perfect", mParams);
	}
	
	private void mobileBind(String phone,String code){
		initParameter();
		mParams.put("mobile", phone);
		mParams.put("code", code);
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		sendPostRequest("/user/mobile:bind", mParams);
	}
	
	/**
	 * Same parameters as mobileBind, but posted to the modify path, which onSuccess handles the
	 * same way.
	 */
	private void modifybind(String mobile,String code){
		initParameter();
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		mParams.put("mobile", mobile);
		mParams.put("code", code);
		sendPostRequest("/user/mobile:modify:bind", mParams);
	}
	
	/*WX*/
	
	private IWXAPI wxApi;
	/**
	 * Asks WX for user-info scope. The state value is sent back with the authorization response.
	 */
	private void wxAuth(){
		regToWx();
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "elvatia_app";
		wxApi.sendReq(req);
	}
	
	private void regToWx() {
        // Creates and registers the WX API object on every auth attempt before the request is
        // sent.
        wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
	}

	/*QQ*/
	private Tencent mTencent;
	/**
	 * Open ID and access token from the QQ login. BasedUiListener copies them into ThirdUtil once
	 * the profile arrives.
	 */
	private String qqId;
	private String qqToken;
	private String qqLogo;
	
	private void qqAuth(){
		// Any valid session is logged out first, so every attempt runs a fresh login and
		// BaseUiListener gets a new token.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", new BaseUiListener());
		} else {
			mTencent.logout(this);
			mTencent.login(this, "all", new BaseUiListener());
		}
	}

	/**
	 * Handles the QQ login result. On success it stores the credentials and asks for the user's
	 * profile.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onError(UiError error) {

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			
			try {
				JSONObject jb = new JSONObject(response.toString());
				if (jb != null) {
					qqId = jb.optString("openid");
					qqToken = jb.getString("access_token");
					String expires = jb.getString("expires_in");
					String openId = jb.getString("openid");
					// Setting the token and open ID on mTencent lets getQQToken give UserInfo
					// working credentials for the profile request.
					mTencent.setAccessToken(qqToken, expires);
					mTencent.setOpenId(openId);

					UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
					info.getUserInfo(new BasedUiListener());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Handles the QQ profile result. It saves the identity, nickname and small avatar URL in
	 * ThirdUtil, then checks the account with service "QZone".
	 */
	private class BasedUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			JSONObject jb = (JSONObject) response;
			try {
				qqLogo = jb.optString("figureurl_qq_1");
				ThirdUtil.getInstance().setOpenId(qqId);
				ThirdUtil.getInstance().setAccessToken(qqToken);
				ThirdUtil.getInstance().setService("QZone");
				ThirdUtil.getInstance().setNickName(jb.optString("nickname"));
				ThirdUtil.getInstance().setLogo(qqLogo);
				thirdLogin(qqId, qqToken, "QZone");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(UiError error) {

		}
	}
	
	/*Weibo*/
	
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private String weiboToken;
	
	private void wbAuth() {
		// Builds the Weibo authorization with the app key, redirect URL and requested scope list.
		// SsoHandler then starts the login; its result arrives through onActivityResult.
		AuthInfo mWeiboAuth = new AuthInfo(mContext,"YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog,"
						+ "invitation_write");
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}
	
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// A valid token stores the Weibo uid, token and service "SinaWeibo" in ThirdUtil and
			// checks the account. The nickname and logo come later from getSinaInfo if the server
			// answers 404.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);

			if (mAccessToken.isSessionValid()) {
				weiboToken = mAccessToken.getToken();

				ThirdUtil.getInstance().setOpenId(mAccessToken.getUid());
				ThirdUtil.getInstance().setAccessToken(mAccessToken.getToken());
				ThirdUtil.getInstance().setService("SinaWeibo");
				
				thirdLogin(mAccessToken.getUid(),mAccessToken.getToken(),"SinaWeibo");
			} else {
				String code = values.getString("code");
			}

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		
		if(requestCode == 4112 && resultCode == AccountPwdActivity.MODIFY_PWD){
			setResult(AccountPwdActivity.MODIFY_PWD);
			finish();
		}
		
	}
	
}
