/*
 * Lists watch-history entries with a thumbnail, title, length and time, reusing the favourites row
 * layout. setData replaces the stored list by reference and triggers a redraw. getView binds the
 * row at each position from that list.
 */
package com.elvatia.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apple.adapter.BaseListAdapter;
import com.apple.images.AppImageOptions;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.MeHistoryEntity;

import java.util.ArrayList;

public class MeHistoryAdapter extends BaseListAdapter<MeHistoryEntity.HistoryData> {
	private Context mContext;

	class Holder {
		ImageView videoIcon;
		TextView videoTitle,videoLenght,videoTime;
	}
	private ArrayList<MeHistoryEntity.HistoryData> mData;
	public MeHistoryAdapter(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	public void setData(ArrayList<MeHistoryEntity.HistoryData> data){
		this.mData = data;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			// Only the four views bound below are looked up. The layout's selection marker is left
			// as the layout defines it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.me_favorite_item, null);
			mHolder.videoIcon = (ImageView)convertView.findViewById(R.id.favorite_item_icon);
			mHolder.videoLenght = (TextView)convertView.findViewById(R.id.favorite_item_lenght);
			mHolder.videoTitle = (TextView)convertView.findViewById(R.id.favorite_item_title);
			mHolder.videoTime = (TextView)convertView.findViewById(R.id.favorite_item_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		AppImageOptions options = new AppImageOptions();
		ImageLoadImpl imgLoad = ImageLoadImpl.getInstance(mContext);
		// Each entry field fills the matching view of the favourites layout: logo goes to the
		// icon, and length, title and time go to their text views.
		imgLoad.displayImage(mData.get(pos).logo, mHolder.videoIcon, options);
		mHolder.videoLenght.setText(mData.get(pos).length);
		mHolder.videoTitle.setText(mData.get(pos).title);
		mHolder.videoTime.setText(mData.get(pos).time);
		return convertView;
	}


}
