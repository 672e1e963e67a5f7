/*
 * Parses one page of search results into a single flat list of MoreItem entries, with the status
 * code and message and the current and total page numbers from page_info.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMoreEntity extends BaseEntity {
	public int code;
	public String message;
	public ArrayList<MoreItem> datas;
	public int current_page;
	public int total_page;

	public class MoreItem {
		public int id;
		public String name;
		public String avatar;
		public String duration;
	}

	@Override
	public void paser(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		JSONObject status = json.optJSONObject("status");
		// The status object is required, since optJSONObject yields null here without it.
		code = status.optInt("code");
		message = status.optString("message");

		JSONObject pageInfo = json.optJSONObject("page_info");
		if (pageInfo != null) {
			current_page = pageInfo.optInt("current_page");
			total_page = pageInfo.optInt("total_page");
		}

		// datas stays null when data is missing or not an array, rather than becoming an empty
		// list.
		JSONArray jsonArray = json.optJSONArray("data");
		if (jsonArray != null) {
			datas = new ArrayList<SearchMoreEntity.MoreItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				MoreItem item = new MoreItem();
				item.id = obj.optInt("id");
				item.name = obj.optString("name");
				item.avatar = obj.optString("avatar");
				item.duration = obj.optString("duration");
				datas.add(item);
			}
		}
	}
}
