/*
 * Binds a list of video entries to rows of the dis_detail_item layout, showing title, duration,
 * introduction, creation time and cover image. setData swaps in a new list and triggers a redraw.
 * getCount and getItem read that list, and getView fills each row through a Holder cached on the
 * recycled view as its tag.
 */
package com.elvatia.app.Adapter;

import android.annotation.SuppressLint;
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
import com.elvatia.app.data.VideoEntity;

import java.util.ArrayList;

public class DisDetailAdapter extends BaseListAdapter<VideoEntity>{
	private Context mContext;
	private ArrayList<VideoEntity> data;
	/**
	 * Made once in the constructor and reused for every cover load.
	 */
	AppImageOptions options;
	
	public DisDetailAdapter(Context context){
		super(context);
		mContext = context;
		options = new AppImageOptions();
	}
	
	@Override
	public void setData(ArrayList<VideoEntity> data){
		this.data =data;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Before setData supplies a list, the adapter reports zero rows and the list draws
		// nothing.
		return data==null?0:data.size();
	}

	@Override
	public VideoEntity getItem(int position) {
		return data==null?null:data.get(position);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// A new row is inflated once and its child views are cached in a Holder; a recycled row
		// gets that Holder back from its tag.
		if(null == convertView){
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dis_detail_item, null);
			mHolder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
			mHolder.txt_video_time = (TextView)convertView.findViewById(R.id.txt_video_time);
			mHolder.txt_intro = (TextView)convertView.findViewById(R.id.txt_intro);
			mHolder.txt_time = (TextView)convertView.findViewById(R.id.txt_time);
			mHolder.img_video_logo = (ImageView)convertView.findViewById(R.id.img_video_logo);
			mHolder.line_view = (View)convertView.findViewById(R.id.line_view);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder)convertView.getTag();
		}
		mHolder.txt_title.setText(data.get(position).title);
		mHolder.txt_video_time.setText(data.get(position).duration);
		mHolder.txt_intro.setText(data.get(position).introduction);
		mHolder.txt_time.setText(data.get(position).created_at);
		ImageLoadImpl.getInstance(mContext).displayImage(data.get(position).cover, mHolder.img_video_logo,options);
		// Only the last row hides its divider. The else branch must restore it, since a recycled
		// view may still be GONE from when it was the last row.
		if(position == (data.size()-1)){
			mHolder.line_view.setVisibility(View.GONE);
		}else{
			mHolder.line_view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class Holder{
		TextView txt_title;
		TextView txt_video_time;
		TextView txt_intro;
		TextView txt_time;
		ImageView img_video_logo;
		View line_view;
	}
}
