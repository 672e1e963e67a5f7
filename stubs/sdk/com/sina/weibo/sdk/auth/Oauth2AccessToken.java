// Stand-in for the Weibo SDK's Oauth2AccessToken: reads the token the stand-in SsoHandler puts in its Bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	public static final String KEY_UID = "uid";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_EXPIRES_IN = "expires_in";

	private String uid;
	private String token;
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		// A null Bundle gives a tokenless object here; the Weibo SDK returns null.
		if (values != null) {
			t.uid = values.getString(KEY_UID);
			t.token = values.getString(KEY_ACCESS_TOKEN);
			try {
				t.expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString(KEY_EXPIRES_IN)) * 1000;
			} catch (NumberFormatException e) {
				t.expiresTime = 0;
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}
}
