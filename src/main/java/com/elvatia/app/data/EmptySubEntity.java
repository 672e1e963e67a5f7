/*
 * Parses a list response into EmptySubEntity items, each carrying the logo, name, id and tag read
 * from one data object. Status and paging are optional here, and code and the page fields stay 0
 * when they are missing.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmptySubEntity extends BaseEntity {

	public int code;
	public String message;
	public int currentPage;
	public ArrayList<EmptySubEntity> list;
	public String logo;
	public String name;
	public String tag;
	public int id;
	public int totalPage;

	@Override
	public void paser(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		JSONObject jsonStatus = json.optJSONObject("status");
		if(jsonStatus != null){
			code = jsonStatus.optInt("code");
			message = jsonStatus.optString("message");
		}
		JSONObject jsonPage = json.optJSONObject("page_info");
		if(jsonPage != null){
			currentPage = jsonPage.optInt("current_page");
			totalPage = jsonPage.optInt("total_page");
		}
		JSONArray jsonData = json.optJSONArray("data");
		if (jsonData != null) {
			list = new ArrayList<EmptySubEntity>();
			for (int i = 0; i < jsonData.length(); i++) {
				// The cast requires every element to be an object and throws ClassCastException
				// otherwise.
				JSONObject obj = (JSONObject) jsonData.get(i);
				EmptySubEntity mData = new EmptySubEntity();
				// The avatar key feeds logo, and further down the category key feeds tag.
				mData.logo = obj.optString("avatar");
				mData.name = obj.optString("name");
				mData.id = obj.optInt("id");
				mData.tag = obj.optString("category");
				list.add(mData);
			}
		}
	}

}
