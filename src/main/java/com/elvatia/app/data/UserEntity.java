/*
 * Parses a user reply into public fields. Status carries code and message. Data carries the token,
 * the profile values and a nested third_info object with an id and name pair for each of three
 * linked accounts. Every value is read with optString or optInt, so a missing key becomes the
 * empty string or 0 rather than an error.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import org.json.JSONObject;

public class UserEntity extends BaseEntity {
	public int code;
	public String message;
	public String token;
	public int enable;
	public String username;
	public String logo;
	public String mobile;
	public String qZone_id;
	public String qZone_name;
	public String sina_weibo_id;
	public String sina_weibo_name;
	public String wechat_id;
	public String wechat_name;
	
	@Override
	public void paser(String data) throws Exception {
		JSONObject json=new JSONObject(data);
		JSONObject jsonstatu=json.optJSONObject("status");
		code=jsonstatu.optInt("code");
		message=jsonstatu.optString("message");
		
		// When data is absent, the token, profile and account fields keep their previous values,
		// which are null or 0 on a fresh instance.
		JSONObject jsondata=json.optJSONObject("data");
		if(jsondata != null){
			token=jsondata.optString("token");
			enable=jsondata.optInt("enable");
			username=jsondata.optString("username");
			logo=jsondata.optString("logo");
			mobile=jsondata.optString("mobile");
			// Without third_info every bound account's id and name is read as empty.
			JSONObject json_third=jsondata.optJSONObject("third_info");
			if(json_third == null) json_third = new JSONObject();
			qZone_id= json_third.optString("qZone_id");
			qZone_name= json_third.optString("qZone_name");
			sina_weibo_id= json_third.optString("sina_weibo_id");
			sina_weibo_name= json_third.optString("sina_weibo_name");
			wechat_id= json_third.optString("wechat_id");
			wechat_name= json_third.optString("wechat_name");
			
		}
		
	}
	
	
}
