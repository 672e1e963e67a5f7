/*
 * Parses a followed-items list response into FollowInfo entries that hold tag, id, name, avatar
 * and introduction as strings, plus the status code and message and the page numbers from
 * page_info.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowEntity extends BaseEntity {

	public int code;
	public String message;
	/**
	 * Null when data is missing or not an array, so callers must check before iterating.
	 */
	public ArrayList<FollowInfo> datas;
	public int current_page;
	public int total_page;

	public class FollowInfo {
		public String tag;
		public String id;
		public String name;
		public String avatar;
		public String introduction;
	}

	@Override
	public void paser(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		JSONObject jsonStatus = jsonObject.optJSONObject("status");
		// The status object is required, because a response without it makes optJSONObject return
		// null here.
		code = jsonStatus.optInt("code");
		message = jsonStatus.optString("message");
		JSONArray jsonData = jsonObject.optJSONArray("data");
		if (jsonData != null) {
			datas = new ArrayList<FollowInfo>();
			for (int i = 0; i < jsonData.length(); i++) {
				JSONObject json = (JSONObject) jsonData.get(i);
				FollowInfo info = new FollowInfo();
				info.tag = json.optString("tag");
				info.id = json.optString("id");
				info.name = json.optString("name");
				info.avatar = json.optString("avatar");
				info.introduction = json.optString("introduction");
				datas.add(info);
			}
		}
		JSONObject jsonPage = jsonObject.optJSONObject("page_info");
		if (jsonPage != null) {
			current_page = jsonPage.optInt("current_page");
			total_page = jsonPage.optInt("total_page");
		}
	}

}
