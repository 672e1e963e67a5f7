/*
 * Parses a detail response into public fields: the status code and message, optional paging
 * numbers, profile fields from a data object, and a list of VideoEntity items, each parsed by its
 * own paser from the element's JSON text. Videos come from data.videos when data is an object, and
 * the code falls back to data itself when that gave no videos and data is an array.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisDetailEntity extends BaseEntity {
	public String message;
	public int code;
	public String avatar;
	/**
	 * Non-null once paser returns, and empty when neither response shape carried videos.
	 */
	public ArrayList<VideoEntity> list;
	public int id;
	public int currentPage;
	public int totalPage;
	public String introduction;
	public String name;
	public int follow;
	@Override
	public void paser(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		JSONObject jsonStatus = json.optJSONObject("status");
		// optJSONObject returns null when status is absent, so the response must carry a status
		// object.
		code = jsonStatus.optInt("code");
		message = jsonStatus.optString("message");
		JSONObject jsonPage = json.optJSONObject("page_info");
		if (jsonPage != null) {
			currentPage = jsonPage.optInt("current_page");
			totalPage = jsonPage.optInt("total_page");
		}
		JSONObject jsonData = json.optJSONObject("data");
		list = new ArrayList<VideoEntity>();
		if (jsonData != null) {
			name = jsonData.optString("name");
			avatar = jsonData.optString("avatar");
			introduction = jsonData.optString("introduction");
			id = jsonData.optInt("id");
			follow = jsonData.optInt("follow");
			JSONArray videosData = jsonData.optJSONArray("videos");
			if (videosData != null) {
				for (int j = 0; j < videosData.length(); j++) {
					VideoEntity item = new VideoEntity();
					// optString gives an object element's JSON text, which VideoEntity then parses
					// again.
					item.paser(videosData.optString(j));
					list.add(item);
				}
			}
		}
		// No videos found in the data object: "data" may itself be the video array
		if(list.size() == 0){
			JSONArray videosData = json.optJSONArray("data");
			if (videosData != null) {
				list = new ArrayList<VideoEntity>();
				for (int j = 0; j < videosData.length(); j++) {
					VideoEntity item = new VideoEntity();
					item.paser(videosData.optString(j));
					list.add(item);
				}
			}
		}
	}

}
