/*
 * Fills a list or grid with one row per key in an ordered key list, showing the logo and name of
 * the game that each key maps to. The key list sets the row order and count, and the map supplies
 * the data. Rows are recycled through a holder kept in each view's tag.
 */
package com.elvatia.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apple.images.AppImageOptions;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.InitEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryAdapter extends BaseAdapter {
	private Context mContext;

	class Holder {
		ImageView icon;
		TextView gameTv;
	}
	private ArrayList<String> keys;
	private HashMap<String, InitEntity.GameType> games;
	/**
	 * Both collections are kept by reference. Every key in list must have an entry in games, or
	 * binding that row fails.
	 */
	public GalleryAdapter(Context context, ArrayList<String> list, HashMap<String, InitEntity.GameType> games) {
		mContext = context;
		this.keys = list;
		this.games = games;
	}

	@Override
	public int getCount() {
		return keys == null ? 0 : keys.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.choice_game_item, null);
			mHolder.icon = (ImageView)convertView.findViewById(R.id.choice_game_item_icon);
			mHolder.gameTv = (TextView)convertView.findViewById(R.id.choice_game_item_text);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Row pos looks up its key, then the game. The logo goes through the app's shared image
		// loader, with fresh default options on each bind.
		ImageLoadImpl.getInstance(mContext).displayImage(games.get(keys.get(pos)).logo, mHolder.icon, new AppImageOptions());
		mHolder.gameTv.setText(games.get(keys.get(pos)).game);
		return convertView;
	}


}
