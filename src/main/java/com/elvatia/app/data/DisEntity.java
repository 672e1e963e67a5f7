/*
 * Parses a list response whose data is an array of objects into DisData entries, along with the
 * status code and message and the paging numbers from page_info. Each entry also gets a
 * followState derived from its follow value.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisEntity extends BaseEntity {
	public int code;
	public String message;
	public int currentPage;
	/**
	 * Stays null when data is missing or not an array, so readers must check for null.
	 */
	public ArrayList<DisData> list;
	public int totalPage;

	public class DisData {
		public int followState = 0;
		public String avatar;
		public String introduction;
		public int follow;
		public String name;
		public int id;
	}

	@Override
	public void paser(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		JSONObject jsonStatus = json.optJSONObject("status");
		code = jsonStatus.optInt("code");
		message = jsonStatus.optString("message");
		JSONObject jsonPage = json.optJSONObject("page_info");
		if (jsonPage != null) {
			currentPage = jsonPage.optInt("current_page");
			totalPage = jsonPage.optInt("total_page");
		}

		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null) {
			list = new ArrayList<DisData>();
			for (int i = 0; i < jsonData.length(); i++) {
				// Each element must be an object, since optJSONObject returns null for any other
				// element and the next lines dereference it without a check.
				JSONObject obj = jsonData.optJSONObject(i);
				DisData mData = new DisData();
				mData.name = obj.optString("name");
				mData.avatar = obj.optString("avatar");
				mData.introduction = obj.optString("introduction");
				mData.follow = obj.optInt("follow", 0);
				mData.id = obj.optInt("id");

				// followState is 2 when follow is 1, and 0 for any other value, including a missing
				// follow.
				if (mData.follow == 1) {
					mData.followState = 2;
				} else {
					mData.followState = 0;
				}
				list.add(mData);
			}
		}
	}
}
