/*
 * Parses a feed response where each data element pairs a video_info object with a category_info
 * object, and flattens both into one SubData. It also reads a top-level user_follow number, the
 * status code and message, and the paging numbers.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubEntity extends BaseEntity {

	public int code;
	public String message;
	public ArrayList<SubData> list;
	public int currentPage;
	public int totalPage;
	public int user_follow;

	public class SubData {
		public String time;
		public String title;
		public String videologo;
		public String videotime;
		public int video_id;
		public String headlogo;
		public String name;
		public int cate_id;
		public String type;
		public String category_zh;
	}

	@Override
	public void paser(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		// Read from the top level of the response, not from data, and 0 when absent.
		user_follow = json.optInt("user_follow");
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
			list = new ArrayList<SubEntity.SubData>();
			for (int i = 0; i < jsonData.length(); i++) {
				JSONObject obj = jsonData.optJSONObject(i);
				JSONObject video_info = obj.optJSONObject("video_info");
				JSONObject category_info = obj.optJSONObject("category_info");
				SubData mData = new SubData();
				// Either object may be missing; its fields then stay null or 0, and the entry is
				// still added.
				if (video_info != null) {
					mData.video_id = video_info.optInt("id");
					mData.title = video_info.optString("title");
					mData.videologo = video_info.optString("cover");
					mData.videotime = video_info.optString("duration");
					// created_at fills time, while duration fills videotime.
					mData.time = video_info.optString("created_at");
				}
				if (category_info != null) {
					mData.cate_id = category_info.optInt("id");
					// The category's avatar fills headlogo, and its category key fills type.
					mData.headlogo = category_info.optString("avatar");
					mData.name = category_info.optString("name");
					mData.type = category_info.optString("category");
					mData.category_zh = category_info.optString("category_zh");
				}
				list.add(mData);
			}
		}
	}

}
