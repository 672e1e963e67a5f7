/*
 * Parses a flat token reply that holds errcode and errmsg alongside the token, openid, scope and
 * unionid fields. errcode reads 0 when the key is absent, so a reply without error fields looks
 * the same as one reporting 0.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import org.json.JSONObject;

public class WechatEntity extends BaseEntity {
	
		public int errcode;
		public String errmsg;
		public String access_token;
		public String expires_in;
		public String refresh_token;
		public String openid;
		public String scope;
		public String unionid;
		@Override
		public void paser(String data) throws Exception {
			JSONObject json=new JSONObject(data);
			
			errcode=json.optInt("errcode");
			errmsg=json.optString("errmsg");
			access_token=json.optString("access_token");
			// expires_in is kept as text, so a numeric value arrives as its decimal string and
			// must be converted before any time arithmetic.
			expires_in=json.optString("expires_in");
			refresh_token=json.optString("refresh_token");
			
			openid=json.optString("openid");
			scope=json.optString("scope");
			unionid=json.optString("unionid");
			
			
		}
		
	
}
