// Stand-in for the QQ SDK's UserInfo: reports the stand-in QQ account's profile on the main looper.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public static final String STANDIN_NICKNAME = "qq-standin-nickname-1";
	public static final String STANDIN_FIGURE_URL = "http://localhost/qq-standin/figure_1.png";

	private final Handler handler = new Handler(Looper.getMainLooper());

	public UserInfo(Context context, QQToken token) {
	}

	/**
	 * Ignores the token and always reports the fixed profile; the QQ SDK fetches the signed-in
	 * user's.
	 */
	public void getUserInfo(final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("nickname", STANDIN_NICKNAME);
			response.put("figureurl_qq_1", STANDIN_FIGURE_URL);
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
}
