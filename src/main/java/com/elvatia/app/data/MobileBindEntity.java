/*
 * Parses a response for a bound mobile number: code and message come from status, and mobile comes
 * from an optional data object; mobile stays null when data is absent.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import org.json.JSONObject;

public class MobileBindEntity extends BaseEntity {

	public int code;
	public String message;
	public String mobile;

	@Override
	public void paser(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		JSONObject jsonStatus = jsonObject.optJSONObject("status");
		code = jsonStatus.optInt("code");
		message = jsonStatus.optString("message");
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			mobile = jsonData.optString("mobile");
		}
	}

}
