/*
 * Parses a bind reply whose status object holds code and message and whose optional data object
 * holds open_id, nickname and service; paser fills the public fields in place.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import org.json.JSONObject;

public class ThirdBindEntity extends BaseEntity {
	public int code;
	public String message;
	public String open_id;
	public String nickname;  //昵称
	public String service; //服务号
	@Override
	public void paser(String data) throws Exception {
		JSONObject json=new JSONObject(data);
		// A status object must be present, while data may be absent; missing keys inside either
		// read as 0 or the empty string.
		JSONObject jsonstatu=json.optJSONObject("status");
		code=jsonstatu.optInt("code");
		message=jsonstatu.optString("message");
		
		JSONObject jsondata=json.optJSONObject("data");
		if(jsondata != null){
			open_id=jsondata.optString("open_id");
			nickname=jsondata.optString("nickname");
			service=jsondata.optString("service");
		}
		
	}
	
	
}
