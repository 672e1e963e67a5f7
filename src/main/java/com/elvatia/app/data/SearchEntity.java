/*
 * Parses a grouped search response, where each data element becomes a SearchInfo with a category
 * name and its list of Item results read from that element's item array.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchEntity extends BaseEntity {
	public int code;
	public String message;
	public ArrayList<SearchInfo> datas;

	public class Item {
		public String name;
		public String duration;
		/**
		 * Read with optInt, so a missing or non-numeric id becomes 0.
		 */
		public int id;
		public String avatar;
	}

	public class SearchInfo {
		public String category;
		/**
		 * Null when the group has no item array; otherwise the items are in response order.
		 */
		public ArrayList<Item> items;
	}

	@Override
	public void paser(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		JSONObject jsonStatus = json.optJSONObject("status");
		code = jsonStatus.optInt("code");
		message = jsonStatus.optString("message");
		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null) {
			datas = new ArrayList<SearchEntity.SearchInfo>();
			for (int m = 0; m < jsonData.length(); m++) {
				// This cast and the one for each item require object elements; anything else
				// throws ClassCastException.
				JSONObject objs = (JSONObject) jsonData.get(m);
				SearchInfo info = new SearchInfo();
				info.category = objs.optString("category");
				JSONArray jsonItem = objs.optJSONArray("item");
				if (jsonItem != null) {
					info.items = new ArrayList<SearchEntity.Item>();
					for (int i = 0; i < jsonItem.length(); i++) {
						JSONObject obj = (JSONObject) jsonItem.get(i);
						Item item = new Item();
						item.id = obj.optInt("id");
						item.name = obj.optString("name");
						item.avatar = obj.optString("avatar");
						item.duration = obj.optString("duration");
						info.items.add(item);
					}
				}
				datas.add(info);
			}
		}
	}
}
