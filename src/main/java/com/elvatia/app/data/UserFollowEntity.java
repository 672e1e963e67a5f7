/*
 * Parses a reply whose status holds code and message and whose data holds one result string.
 * Result stays null when data is missing and becomes the empty string when data lacks the key.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import org.json.JSONObject;

public class UserFollowEntity extends BaseEntity {
	public int code;
	public String message;
	public String result;
	@Override
	public void paser(String data) throws Exception {
		JSONObject json=new JSONObject(data);
		JSONObject jsonstatu=json.optJSONObject("status");
		code=jsonstatu.optInt("code");
		message=jsonstatu.optString("message");
		
		JSONObject jsondata=json.optJSONObject("data");
		if(jsondata != null){
			result=jsondata.optString("result");
		}
		
	}
	
	
}
