/*
 * Maps a flat profile object to user fields, renaming screen_name to username and
 * profile_image_url to logo. The id is read as text, so a numeric id arrives as its decimal
 * string.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import org.json.JSONObject;

public class WeiboEntity extends BaseEntity {
	public String username;
	public String province;
	public String logo;
	public String id;

	@Override
	public void paser(String data) throws Exception {
		JSONObject json=new JSONObject(data);
		JSONObject jsondata=json;
		if(jsondata != null){
			username=jsondata.optString("screen_name");
			province=jsondata.optString("province");
			logo=jsondata.optString("profile_image_url");
			id=jsondata.optString("id");
		}
		
	}
	
	
}
