// Stand-in for the WeChat SDK's WXAPIFactory: a sign-in always succeeds and comes back to the app's .wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
	static final String EXTRA_RESP_TYPE = "standin_wx_resp_type";
	static final String EXTRA_ERR_CODE = "standin_wx_resp_errcode";
	static final String EXTRA_CODE = "standin_wx_resp_code";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandinApi(context);
	}

	private static class StandinApi implements IWXAPI {
		private final Context context;

		StandinApi(Context context) {
			this.context = context;
		}

		@Override
		public void registerApp(String appId) {
		}

		@Override
		public void sendReq(BaseReq req) {
			// Only sign-in requests act: where the WeChat SDK opens WeChat for the user, this
			// starts the app's WXEntryActivity at once, always with errCode 0.
			if (req.getType() != SendAuth.TYPE)
				return;
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
			intent.putExtra(EXTRA_RESP_TYPE, SendAuth.TYPE);
			intent.putExtra(EXTRA_ERR_CODE, 0);
			intent.putExtra(EXTRA_CODE, "wx-standin-code-" + UUID.randomUUID());
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		@Override
		public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_RESP_TYPE, 0) != SendAuth.TYPE)
				return;
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			resp.code = intent.getStringExtra(EXTRA_CODE);
			handler.onResp(resp);
		}
	}
}
