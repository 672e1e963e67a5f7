/*
 * Parses only the status part of a response into code and message and ignores any data; the status
 * object must be present.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import org.json.JSONObject;

public class StatusEntity extends BaseEntity {
	public int code;
	public String message;

	@Override
	public void paser(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		JSONObject jsonStatus = json.optJSONObject("status");
		code = jsonStatus.optInt("code");
		message = jsonStatus.optString("message");
	}
}
