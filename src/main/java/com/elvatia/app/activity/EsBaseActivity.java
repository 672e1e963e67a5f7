/*
 * Base for the app's screens, adding window setup, slide transitions, Umeng analytics hooks and
 * shared request setup to BaseActivity. A request starts with initParameter, which adds the game,
 * os, device_id and version values to mParams. sendGetRequest or sendPostRequest then resolves the
 * path into a URL through EsRes and passes the path and this activity to the async client.
 * Subclasses compare that same path with reqType in their onSuccess and onFailure overrides.
 */
package com.elvatia.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.apple.activity.BaseActivity;
import com.apple.utils.MySharedPreferencesMgr;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.elvatia.app.R;
import com.elvatia.app.common.EsRes;

public abstract class EsBaseActivity extends BaseActivity {

	private static String mToken;
	public EsBaseApp mApp;
	public EsBaseActivity mBaseAct;
	public int i_curReqTimes;
	/**
	 * Joined in front of passwords before they are Base64-encoded for the password requests in
	 * subclasses.
	 */
	public String pwdKey = "PWD_KEY_PLACEHOLDER";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only works before a content view is set; mApp is also assigned
		// before super.onCreate, so anything that call triggers can already use it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApp = (EsBaseApp) getApplication();
		super.onCreate(savedInstanceState);
		mBaseAct = this;
		AppOpen();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Closing slides the screen out to the right, opposite to the left slide AppOpen plays on
	 * entry.
	 */
	public void AppFinish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public void AppOpen() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Every request carries these values on top of the base parameters; "game" is empty until a
	 * game has been chosen and saved as "app_type".
	 */
	@Override
	protected void initParameter() {
		super.initParameter();
		String game = MySharedPreferencesMgr.getString("app_type", "");
		mParams.put("game", game);
		mParams.put("os", "2");
		mParams.put("device_id", mDeviceId);
		mParams.put("version", app.getVerName());
	}
	public void sendUmeng(String key)
	{
		MobclickAgent.onEvent(this, key);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the app is back in the foreground, the background flag is cleared and the
		// application is notified before the subclass hook onActivityResume runs.
		if (mApp.isAppOnForeground()) {
			bBackGround = false;
			onForeground();
		}
		onActivityResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Back closes the screen with the exit animation; returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("HU", "onKeyDown===");
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			AppFinish();
	
		}
		return false;
	}

	public void quit() {
		mApp.quit();
	}

	protected void onActivityResume() {
	}

	public void onBackground() {
		mApp.onBackground();
	}

	public void onForeground() {
		mApp.onForeground();
	}

	/**
	 * With no async client, the request is skipped and no callback follows.
	 */
	public void sendGetRequest(String method, RequestParams params) {
		if (this.getAsyncClient() != null) {
			this.getAsyncClient().get(method, EsRes.getInstance().getUrl(method),
					params, this);
		}
	}

	/**
	 * POST needs the application context as well; as with GET, nothing is sent without a client.
	 */
	public void sendPostRequest(String method, RequestParams params) {
		if (this.getAsyncClient() != null)
			this.getAsyncClient().post(method, getApplicationContext(),
					EsRes.getInstance().getUrl(method), params,
					this);

	}

}
