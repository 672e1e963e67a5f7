/*
 * Parses a favorites list response into FavoriteInfo entries, with the status code and message and
 * the current and total page numbers. Paging is read after the list, and each part is skipped on
 * its own when its key is absent.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteEntity extends BaseEntity {

	public int code;
	public String message;
	public ArrayList<FavoriteInfo> datas;
	public int current_page;
	public int total_page;
	/**
	 * paser does not touch this flag; it starts false, as does isSelect on each FavoriteInfo.
	 */
	public boolean ifEdit = false;

	public class FavoriteInfo {
		public boolean isSelect = false;
		public String id;
		public String name;
		public String duration;
		public String created_at;
		public String cover;
	}

	@Override
	public void paser(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		JSONObject jsonStatus = jsonObject.optJSONObject("status");
		code = jsonStatus.optInt("code");
		message = jsonStatus.optString("message");
		JSONArray jsonData = jsonObject.optJSONArray("data");
		if (jsonData != null) {
			datas = new ArrayList<FavoriteInfo>();
			for (int i = 0; i < jsonData.length(); i++) {
				JSONObject json = (JSONObject) jsonData.get(i);
				FavoriteInfo info = new FavoriteInfo();
				// Every field is kept as a string, including id and duration, and optString yields
				// an empty string for a missing key.
				info.id = json.optString("id");
				info.name = json.optString("name");
				info.duration = json.optString("duration");
				info.created_at = json.optString("created_at");
				info.cover = json.optString("cover");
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
