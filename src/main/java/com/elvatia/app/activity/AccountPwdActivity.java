/*
 * Collects a new password and submits it to one of two server endpoints, chosen by the "type" int
 * extra the launching screen passes. Forget-password requests identify the user by the stored
 * user_id, and reset requests use the stored user_token. Both send the inherited pwdKey joined in
 * front of the typed password and Base64-encoded. onSuccess closes the screen with MODIFY_PWD when
 * the server answers code 200.
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.utils.Base64;
import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.R;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.data.StatusEntity;

public class AccountPwdActivity extends EsBaseActivity {

	/**
	 * Result code given to the caller through setResult once the server accepts the new password.
	 */
	public static final int MODIFY_PWD = 4112;                   //修改密码
	private Context mContext;
	private RelativeLayout mTitleLayout;
	private ImageView mLeftBtn; 
	private TextView mLeftTv;
	private TextView mRightTv;
	private TextView mTitleTv;
	private EditText mNewEt;
	private EsRes esRes;
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.account_pwd_layout);
		mContext = this;
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mLeftTv = (TextView) findViewById(R.id.txt_left);
		mRightTv = (TextView) findViewById(R.id.txt_right);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mNewEt = (EditText) findViewById(R.id.new_pwd_edit);
	}

	@Override
	protected void initLisitener() {
		setOnClickListener(R.id.left_btn);
		setOnClickListener(R.id.txt_left);
		setOnClickListener(R.id.txt_right);
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.left_btn:
		case R.id.txt_left:
			AppFinish();
			break;
		case R.id.txt_right:
			String mNewPwdStr = mNewEt.getText().toString();
			// Input shorter than six characters, including an empty field, stops here with a toast
			// and sends nothing; "abc12" has length 5, so it is rejected.
			if((mNewPwdStr == null && mNewPwdStr.length() == 0) || mNewPwdStr.length()<6){
				showToast(getString(R.string.modify_pwd_null));
				break;
			}
    	    // A type matching neither RegisterActivity constant, including the default 0 when the
    	    // extra is absent, falls through and sends no request.
    	    int type = getIntent().getIntExtra("type", 0);
    	    switch (type) {
			case RegisterActivity.FORGET_PWD:
				forgetPwd(mNewPwdStr);
				break;
			case RegisterActivity.RESET_PWD:
				resetPwd(mNewPwdStr);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mTitleTv.setText(getString(R.string.account_input_new_pwd));
		mLeftBtn.setImageResource(R.mipmap.topbar_back);
		mLeftTv.setText(getString(R.string.account_last_step));
		mRightTv.setText(getString(R.string.account_submit));
		mRightTv.setVisibility(View.VISIBLE);
		esRes = EsRes.getInstance();
	}

	@Override
	protected void initStyle() {
		mTitleLayout.setBackgroundResource(R.color.live_head_bc);
	}
	
	/**
	 * The server finds the account by the saved login token; an empty string is sent when none is
	 * stored.
	 */
	private void resetPwd(String pwd){
		initParameter();
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		// The key comes before the password, and getBytes uses the platform default charset before
		// encoding.
		mParams.put("password",Base64.encodeToString((this.pwdKey+pwd).getBytes(),0));
		sendPostRequest("/user/reset:password", mParams);
	}

	/**
	 * Unlike resetPwd, this identifies the account by the stored user_id, so it can run without a
	 * login token.
	 */
	private void forgetPwd(String pwd){
		initParameter();
		mParams.put("user_id", MySharedPreferencesMgr.getString("user_id", ""));
		mParams.put("password",Base64.encodeToString((this.pwdKey+pwd).getBytes(),0));
		sendPostRequest("/user/forget:password", mParams);
	}
	
	@Override
	public void onSuccess(String content, Object object, String reqType) {
		super.onSuccess(content, object, reqType);
		StatusEntity entity = (StatusEntity)object;
		// Only code 200 closes the screen; other codes leave it open so the user can try again.
		if(entity.code == 200){
			setResult(MODIFY_PWD);
			finish();
		}
		// The server's message is shown for success and failure alike.
		showToast(entity.message);
	}
}
