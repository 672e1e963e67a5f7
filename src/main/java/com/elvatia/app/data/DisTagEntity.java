/*
 * Parses a tag list response into the status code and message, then turns each data element into a
 * fresh DisTagEntity holding only its tag, tag_slug and color, so the outer instance acts as the
 * container.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisTagEntity extends BaseEntity {
	public int code;
	public String message;
	public ArrayList<DisTagEntity> list;
	public String tag;
	public String tag_slug;
	public String color;

	@Override
	public void paser(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		// Unlike optJSONObject, getJSONObject throws a JSONException when status is absent.
		JSONObject jsonStatus = json.getJSONObject("status");
		code = jsonStatus.optInt("code");
		message = jsonStatus.optString("message");
		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null) {
			list = new ArrayList<DisTagEntity>();
			for (int i = 0; i < jsonData.length(); i++) {
				JSONObject obj = (JSONObject) jsonData.get(i);
				DisTagEntity mData = new DisTagEntity();
				mData.tag = obj.optString("tag");
				mData.tag_slug = obj.optString("tag_slug");
				mData.color = obj.optString("color");
				list.add(mData);
			}
		}
	}
}
