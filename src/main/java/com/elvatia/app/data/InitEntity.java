/*
 * Parses an initial configuration response into two maps and a list: tag slug to color, game slug
 * to GameType, and the game slugs in response order.
 */
package com.elvatia.app.data;

import com.apple.common.BaseEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitEntity extends BaseEntity {

	public int code;
	public String message;
	/**
	 * Created whenever data is an object, even without a tags array, and holds String keys and
	 * values.
	 */
	public HashMap tagMap;
	public HashMap games;
	/**
	 * Follows the order of the games array, so a repeated slug appears twice here while games
	 * keeps only the last entry for it.
	 */
	public ArrayList<String> keys;

	public class GameType {
		public String game;
		public String slug;
		public String logo;
	}

	@Override
	public void paser(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		JSONObject jsonStatus = jsonObject.optJSONObject("status");
		code = jsonStatus.optInt("code");
		message = jsonStatus.optString("message");
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			tagMap = new HashMap();
			JSONArray tagsJSON = jsonData.optJSONArray("tags");
			if (tagsJSON != null) {
				for (int i = 0; i < tagsJSON.length(); i++) {
					JSONObject obj = tagsJSON.optJSONObject(i);
					tagMap.put(obj.optString("tag_slug"), obj.optString("color"));
				}
			}

			JSONArray jsonArray = jsonData.optJSONArray("games");
			if (jsonArray != null) {
				games = new HashMap();
				keys = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.get(i);
					GameType game = new GameType();
					game.game = obj.optString("game");
					game.slug = obj.optString("slug");
					game.logo = obj.optString("logo");
					games.put(game.slug, game);
					keys.add(game.slug);
				}
			}
		}
	}

}
