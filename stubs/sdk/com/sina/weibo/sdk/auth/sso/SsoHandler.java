// Stand-in for the Weibo SDK's SsoHandler: signs in a fixed stand-in Weibo account and reports it on the main looper.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	public static final String STANDIN_UID = "weibo-standin-uid-1";
	public static final String STANDIN_EXPIRES_IN = "157679999";

	private final Handler handler = new Handler(Looper.getMainLooper());

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * Always succeeds without asking, unlike Weibo, which asks the user to sign in.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString(Oauth2AccessToken.KEY_UID, STANDIN_UID);
		values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, "weibo-standin-token-" + UUID.randomUUID());
		values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, STANDIN_EXPIRES_IN);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	// The stand-in starts no activity, so no result here is its own.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
