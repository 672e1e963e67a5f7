// Stand-in for the QQ SDK's Tencent: signs in a fixed stand-in QQ account and reports it on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	public static final String STANDIN_OPENID = "qq-standin-openid-1";
	public static final String STANDIN_EXPIRES_IN = "7776000";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private QQToken qqToken = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	/**
	 * No user step: where the QQ SDK asks the user to authorise, this posts the fixed open id and
	 * a random token, and leaves qqToken unset.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("openid", STANDIN_OPENID);
			response.put("access_token", "qq-standin-token-" + UUID.randomUUID());
			response.put("expires_in", STANDIN_EXPIRES_IN);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	public void logout(Context context) {
		qqToken = new QQToken();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	// The stand-in starts no activity, so no result here is its own.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
