/*
 * Parses a schedule response into three nested levels: days with a date, each day's matches, and
 * each match's anchors. Status and paging fields are read first. Each level's list is created only
 * when its JSON array is present, so a day without schedules or a match without anchors keeps a
 * null list. Every element at each level must be an object, because the optJSONObject results are
 * used without null checks.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveEntity extends BaseEntity implements Serializable {

	public int code;
	public String message;
	public int totalPage;
	public int currentPage;
	public ArrayList<LiveInfo> datas;

	public class LiveInfo implements Serializable {
		public String date;
		/**
		 * Null when the day has no schedules array; otherwise the matches are in response order.
		 */
		public ArrayList<LiveData> list;
	}

	public class LiveData implements Serializable {
		public String stagebo;
		public String homelogo;
		public String title;
		public String awaylogo;
		public String hometxt;
		public String awaytxt;
		public String score;
		public String introduction;
		/**
		 * Read with optInt, so a missing status becomes 0.
		 */
		public int status;
		public String startTime;
		/**
		 * Null when the match has no anchors array.
		 */
		public ArrayList<AnchorsData> list;

	}

	public class AnchorsData implements Serializable {
		public String name;
		public String avatar;
		public String platform;
		public String platformLogo;
		public String appAddress;
		/**
		 * optBoolean gives false when the key is absent or its value cannot be read as a boolean.
		 */
		public boolean ifAppJump;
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
			datas = new ArrayList<LiveEntity.LiveInfo>();
			for (int i = 0; i < jsonData.length(); i++) {
				// optJSONObject returns null for a non-object element, and the next line
				// dereferences the result.
				JSONObject obj = jsonData.optJSONObject(i);
				LiveInfo info = new LiveInfo();
				info.date = obj.optString("date");
				JSONArray array = obj.optJSONArray("schedules");
				if (array != null) {
					info.list = new ArrayList<LiveEntity.LiveData>();
					for (int m = 0; m < array.length(); m++) {
						JSONObject dataObj = array.optJSONObject(m);
						LiveData mData = new LiveData();
						mData.stagebo = dataObj.optString("stage_bo");
						mData.homelogo = dataObj.optString("home_logo");
						// The event key fills title, and the home_team and away_team keys fill
						// hometxt and awaytxt.
						mData.title = dataObj.optString("event");
						mData.awaylogo = dataObj.optString("away_logo");
						mData.hometxt = dataObj.optString("home_team");
						mData.awaytxt = dataObj.optString("away_team");
						mData.score = dataObj.optString("score");
						mData.introduction = dataObj.optString("introduction");
						mData.status = dataObj.optInt("status");
						mData.startTime = dataObj.optString("start_time");
						JSONArray anchors = dataObj.optJSONArray("anchors");
						if (anchors != null) {
							mData.list = new ArrayList<LiveEntity.AnchorsData>();
							for (int j = 0; j < anchors.length(); j++) {
								JSONObject anJson = anchors.optJSONObject(j);
								AnchorsData anchorsData = new AnchorsData();
								anchorsData.name = anJson.optString("name");
								anchorsData.avatar = anJson.optString("avatar");
								anchorsData.platform = anJson.optString("platform");
								anchorsData.platformLogo = anJson.optString("platform_logo");
								anchorsData.appAddress = anJson.optString("app_address");
								anchorsData.ifAppJump = anJson.optBoolean("if_app_jump");
								mData.list.add(anchorsData);
							}
						}
						info.list.add(mData);
					}
				}
				datas.add(info);
			}
		}
	}

}
