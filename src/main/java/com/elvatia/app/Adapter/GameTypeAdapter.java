/*
 * The keys list gives the row order and the map gives each row's data, so a key's place in keys is
 * the row index compared against index. Rows are recycled through a Holder kept as the view tag.
 * Logos load through the shared ImageLoadImpl.
 */
package com.elvatia.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.apple.images.AppImageOptions;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.InitEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single-choice list of games: one row per key with the game's logo and name, and a radio mark on
 * the chosen row. Every key must be present in games.
 */
public class GameTypeAdapter extends BaseAdapter {
	private Context mContext;

	class Holder {
		ImageView icon;
		TextView gameTv;
		RadioButton radio;
	}
	/**
	 * The selected row; any value outside 0 to count - 1 leaves every radio unchecked.
	 */
	private int index;
	private HashMap<String, InitEntity.GameType> games;
	private ArrayList<String> keys;
	public GameTypeAdapter(Context context, int index, HashMap<String, InitEntity.GameType> games, ArrayList<String> keys) {
		mContext = context;
		this.index = index;
		this.games = games;
		this.keys = keys;
	}

	/**
	 * Moves the mark to position.
	 */
	public void setRadio(int position) {
		index = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count comes from keys alone, so map entries with no key in the list are never
		// shown.
		return keys == null ? 0 : keys.size();
	}

	@Override
	public InitEntity.GameType getItem(int position) {
		return games.get(keys.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder mHolder;
		// A recycled row already carries its Holder as its tag, so the lookups by id run only when
		// a row is first inflated.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.game_type_item, parent, false);
			mHolder.icon = (ImageView)convertView.findViewById(R.id.game_type_item_icon);
			mHolder.gameTv = (TextView)convertView.findViewById(R.id.game_type_item_name);
			mHolder.radio = (RadioButton)convertView.findViewById(R.id.game_type_item_radio);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Default options carry no placeholder resource, so no loading, empty-uri or failure image
		// is set for the logo.
		ImageLoadImpl.getInstance(mContext).displayImage(getItem(pos).logo, mHolder.icon, new AppImageOptions());
		mHolder.gameTv.setText(getItem(pos).game);
		// Set on every bind, because a recycled row may still show the previous row's check state.
		mHolder.radio.setChecked(pos == index);
		return convertView;
	}

}
