/*
 * Parses a list response into NewsEntity items, each a fresh instance holding one entry's fields,
 * while the outer instance keeps the status, paging and the list. Both status and page_info are
 * optional here.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsEntity extends BaseEntity {
	public int code;
	public String message;
	public ArrayList<NewsEntity> list;
	public int currentPage;
	public int totalPage;
	public String time;
	public String title;
	public String logo;
	public String url;
	public String flash_url;
	public int id;
	public String intro;
	public String download_url;
	public int play_control;

	@Override
	public void paser(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		JSONObject jsonStatus = json.optJSONObject("status");
		if (jsonStatus != null) {
			code = jsonStatus.optInt("code");
			message = jsonStatus.optString("message");
		}
		JSONObject jsonPage = json.optJSONObject("page_info");
		if (jsonPage != null) {
			currentPage = jsonPage.optInt("current_page");
			totalPage = jsonPage.optInt("total_page");
		}
		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null) {
			list = new ArrayList<NewsEntity>();
			for (int i = 0; i < jsonData.length(); i++) {
				// Elements must be objects, since the result of optJSONObject is used without a
				// null check.
				JSONObject obj = jsonData.optJSONObject(i);
				NewsEntity mData = new NewsEntity();
				// The duration key fills time and cover fills logo; the other fields use keys with
				// their own names.
				mData.time = obj.optString("duration");
				mData.title = obj.optString("title");
				mData.logo = obj.optString("cover");
				mData.id = obj.optInt("id");
				mData.intro = obj.optString("intro");
				mData.url = obj.optString("url");
				mData.flash_url = obj.optString("flash_url");
				mData.download_url = obj.optString("download_url");
				// optInt returns 0 when play_control is missing or not numeric.
				mData.play_control = obj.optInt("play_control");
				list.add(mData);
			}
		}
	}

}
