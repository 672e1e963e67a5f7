/*
 * Lists followed users with avatar, name and introduction, and each row has a delete control that
 * forwards taps to the activity's click listener. setData keeps the caller's list, addData appends
 * another page to it, and removeAll empties it in place. getView reads rows straight from that
 * list.
 */
package com.elvatia.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apple.activity.BaseActivity;
import com.apple.adapter.BaseListAdapter;
import com.apple.images.AppImageOptions;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.FollowEntity;
import com.elvatia.app.view.CircleImageView;

import java.util.ArrayList;

public class MeFollowAdapter extends BaseListAdapter<FollowEntity.FollowInfo> {
	private Context mContext;
	class Holder {
		CircleImageView imgIcon;
		TextView nameTv;
		TextView suggestTv;
		LinearLayout mDelBtn;
	}
	private ArrayList<FollowEntity.FollowInfo> mData;
	/**
	 * Shared by every row's delete control; the handler finds the user from the control's tag.
	 */
	BaseActivity.Click mClick;
	public MeFollowAdapter(Context context, BaseActivity.Click click) {
		super(context);
		mContext = context;
		mClick = click;
	}
	@Override
	public void setData(ArrayList<FollowEntity.FollowInfo> data){
		this.mData = data;
		notifyDataSetChanged();
	}
	/**
	 * Requires setData to have run first, since it appends to the stored list.
	 */
	public void addData(ArrayList<FollowEntity.FollowInfo> data){
		this.mData.addAll(data);
		notifyDataSetChanged();
	}
	/**
	 * Clears the list in place, so a list passed to setData is also emptied for its caller. With
	 * no list yet it does nothing and sends no notice.
	 */
	public void removeAll(){
		if (mData != null) {
			mData.clear();
			notifyDataSetChanged();
		}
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.me_follow_item, null);
			mHolder.imgIcon = (CircleImageView)convertView.findViewById(R.id.follow_item_icon);
			mHolder.nameTv = (TextView)convertView.findViewById(R.id.follow_item_name);
			mHolder.suggestTv = (TextView)convertView.findViewById(R.id.follow_item_suggest);
			mHolder.mDelBtn = (LinearLayout) convertView.findViewById(R.id.ll_menu);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		AppImageOptions options = new AppImageOptions();
		ImageLoadImpl imgLoad = ImageLoadImpl.getInstance(mContext);
		imgLoad.displayImage(mData.get(pos).avatar, mHolder.imgIcon, options);
		mHolder.nameTv.setText(mData.get(pos).name);
		mHolder.suggestTv.setText(mData.get(pos).introduction);
		// Listener and tag are reset on each bind, so a recycled row's delete control points at
		// the user now shown, not the previous one.
		mHolder.mDelBtn.setOnClickListener(mClick);
		mHolder.mDelBtn.setTag(mData.get(pos));
		return convertView;
	}


}
