/*
 * Parses one video's detail reply. Status gives code and message, and data gives the video's own
 * fields plus a tag array and a recommendation array. Both lists are rebuilt on each call when
 * data is present and stay null when it is absent. Recommendations are stored as NewsEntity
 * objects, with some fields renamed on the way in.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDetailEntity extends BaseEntity {
	public int code;
	public String message;
	public String title;
	public String duration; //时长
	public String cover; //视频封面
	public String play_url;
	public String download_url;
	public String introduction; //视频简介
	public String created_at; //视频创建时间
	public int play_status;
	public int user_favorite;
	public ArrayList<TagInfo> tag_info;
	
	public ArrayList<NewsEntity> list;
	public int id;

	@Override
	public void paser(String data) throws Exception {
		JSONObject json=new JSONObject(data);
		JSONObject jsonstatu=json.optJSONObject("status");
		// A missing status is tolerated here, leaving code at 0 and message null.
		if(jsonstatu != null){
			code=jsonstatu.optInt("code");
			message=jsonstatu.optString("message");
		}
		
		JSONObject jsondata=json.optJSONObject("data");
		if(jsondata != null){
			duration=jsondata.optString("duration");
			title=jsondata.optString("title");
			cover=jsondata.optString("cover");
			id=jsondata.optInt("id");
			// The playback address arrives under the key url, not play_url.
			play_url=jsondata.optString("url");
			introduction=jsondata.optString("introduction");
			created_at=jsondata.optString("created_at");
			download_url=jsondata.optString("download_url");
			play_status = jsondata.optInt("play_status");
			user_favorite = jsondata.optInt("user_favorite");
			
			JSONArray tagarray=jsondata.optJSONArray("tag_info");
			// The list is created before the null check, so a reply with data but no tag_info
			// still yields an empty list rather than null.
			tag_info=new ArrayList<TagInfo>();
			if(tagarray != null){
				for(int i=0;i<tagarray.length();i++){
					JSONObject itemObject=tagarray.optJSONObject(i);
					TagInfo mData=new TagInfo();
					mData.name=itemObject.optString("name");
					mData.tag=itemObject.optString("tag");
					mData.id=itemObject.optInt("id");
					tag_info.add(mData);
				}
			}
			
			
			JSONArray array=jsondata.optJSONArray("recommend_info");
			list=new ArrayList<NewsEntity>();
			if(array != null){
				for(int i=0;i<array.length();i++){
					JSONObject itemObject=array.optJSONObject(i);
					NewsEntity mData=new NewsEntity();
					// A recommendation's duration is stored in time and its cover in logo, so code
					// reading these NewsEntity items must use those names.
					mData.time=itemObject.optString("duration");
					mData.title=itemObject.optString("title");
					mData.logo=itemObject.optString("cover");
					mData.id=itemObject.optInt("id");
					list.add(mData);
				}
			}
			
			
		}
		
	}
	
	/**
	 * Non-static inner class: each instance is tied to an outer VideoDetailEntity, so code outside
	 * it needs an outer instance to create one.
	 */
	public class TagInfo{
		public String name;
		public String tag;
		public int id;
	}
	
}
