/*
 * Parses a flat profile reply into public fields, next to errcode and errmsg. Every value is read
 * with optString or optInt. A reply that carries only an error therefore leaves the profile fields
 * empty instead of throwing.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import org.json.JSONObject;

public class WechatInfoEntity extends BaseEntity {
	
		public int errcode;
		public String errmsg;
		public String openid;
		public String nickname;
		
		public String sex;
		public String province;
		public String city;
		public String country;
		public String headimgurl;
		public String unionid;
		@Override
		public void paser(String data) throws Exception {
			JSONObject json=new JSONObject(data);
			
			errcode=json.optInt("errcode");
			errmsg=json.optString("errmsg");
			openid=json.optString("openid");
			nickname=json.optString("nickname");
			
			// sex is read as text, so a numeric value arrives in its decimal string form.
			sex=json.optString("sex");
			province=json.optString("province");
			city=json.optString("city");
			country=json.optString("country");
			headimgurl=json.optString("headimgurl");
			unionid=json.optString("unionid");
			
			
		}
		
	
}
