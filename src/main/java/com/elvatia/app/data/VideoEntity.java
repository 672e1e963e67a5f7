/*
 * Reads the video fields straight from the top-level JSON object, with no status or data wrapper.
 * Absent keys become the empty string or 0.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import org.json.JSONObject;

public class VideoEntity extends BaseEntity {
	public String title;
	public String duration; //时长
	public String cover; //视频封面
	public String introduction; //视频简介
	public String created_at; //视频创建时间
	
	public int id;

	@Override
	public void paser(String data) throws Exception {
		JSONObject json=new JSONObject(data);
		
		duration=json.optString("duration");
		title=json.optString("title");
		cover=json.optString("cover");
		id=json.optInt("id");
		introduction=json.optString("introduction");
		created_at=json.optString("created_at");
	}
	
	
}
