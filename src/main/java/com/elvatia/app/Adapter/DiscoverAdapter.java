/*
 * Fills rows of the discover_item layout with an avatar, name, introduction and follow button for
 * each DisData entry. setData replaces the list and redraws. getView reuses a Holder stored as the
 * view tag and restyles the button from the entry's followState. Every follow button sends its
 * clicks to the single FragmentClick passed to the constructor, and the button's tag holds the row
 * position so that one listener can tell rows apart.
 */
package com.elvatia.app.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apple.activity.BaseFragment;
import com.apple.adapter.BaseListAdapter;
import com.apple.images.AppImageOptions;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.DisEntity;
import com.elvatia.app.view.CircleImageView;

import java.util.ArrayList;

public class DiscoverAdapter extends BaseListAdapter<DisEntity.DisData>{
 	private Context mContext;
	private ArrayList<DisEntity.DisData> mData;
	/**
	 * One click listener, set on the follow button of every row.
	 */
	BaseFragment.FragmentClick mFragmentClick;

	public DiscoverAdapter(Context context,BaseFragment.FragmentClick listener){
		super(context);
		mContext = context;
		mFragmentClick = listener;
	}

	@Override
	public void setData(ArrayList<DisEntity.DisData> data){
		mData = data;
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public DisEntity.DisData getItem(int position) {
		// There is no null check here, so a list must be set through setData before items are
		// requested.
		return mData.get(position);
	}

	@Override
	public int getCount() {
		// Reports zero rows until setData supplies a list.
		return mData==null?0:mData.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if(null == convertView){
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.discover_item, null);
			mHolder.imgIcon = (CircleImageView) convertView.findViewById(R.id.follow_item_icon);
			mHolder.nameTv = (TextView)convertView.findViewById(R.id.follow_item_name);
			mHolder.suggestTv = (TextView)convertView.findViewById(R.id.follow_item_suggest);
			mHolder.followBtn = (TextView)convertView.findViewById(R.id.follow_btn);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder)convertView.getTag();
		}

		// A new options object is made for each row and set to show default_tag_l while the avatar
		// loads.
		AppImageOptions options = new AppImageOptions();
		ImageLoadImpl imgLoad = ImageLoadImpl.getInstance(mContext);
		options.showImageOnLoading(R.mipmap.default_tag_l);
		imgLoad.displayImage(mData.get(position).avatar, mHolder.imgIcon,options);
		mHolder.nameTv.setText(mData.get(position).name);
		mHolder.suggestTv.setText(mData.get(position).introduction);
		// The tag is set again on every bind, so a recycled button reports its current row rather
		// than the one it last showed.
		mHolder.followBtn.setTag(position);
		mHolder.followBtn.setOnClickListener(mFragmentClick);
		// followState selects the button look: 2, 3 and 1 each have their own style, and any other
		// value shows the follow style. Each branch sets background, drawable, text and color, so
		// no style leaks from a recycled view.
		if(mData.get(position).followState == 2){
			mHolder.followBtn.setBackgroundResource(R.drawable.follow_minus_bg);
			mHolder.followBtn.setText(mContext.getString(R.string.cancel));
			mHolder.followBtn.setTextColor(mContext.getResources().getColor(R.color.score_stop));
			Drawable drawable= mContext.getResources().getDrawable(R.mipmap.follow_minus);
			// A drawable needs bounds before setCompoundDrawables will draw it. Here the bounds
			// are its minimum width and height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			mHolder.followBtn.setCompoundDrawables(drawable,null,null,null);
		}else if(mData.get(position).followState == 3){
			mHolder.followBtn.setBackgroundResource(R.drawable.follow_btn_bg);
		    // Clears any icon left from the 2 or fallback style when this view is reused.
		    mHolder.followBtn.setCompoundDrawables(null,null,null,null);
			mHolder.followBtn.setText(mContext.getString(R.string.canceling));
			mHolder.followBtn.setTextColor(mContext.getResources().getColor(R.color.live_name));
	    }else if(mData.get(position).followState == 1){
			mHolder.followBtn.setBackgroundResource(R.drawable.follow_btn_bg);
			mHolder.followBtn.setCompoundDrawables(null,null,null,null);
			mHolder.followBtn.setText(mContext.getString(R.string.following));
			mHolder.followBtn.setTextColor(mContext.getResources().getColor(R.color.live_name));
		} else {
			// Fallback for any followState other than 1, 2 or 3: the follow_add icon with the
			// follow text.
			mHolder.followBtn.setBackgroundResource(R.drawable.follow_btn_bg);
			Drawable drawable= mContext.getResources().getDrawable(R.mipmap.follow_add);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			mHolder.followBtn.setCompoundDrawables(drawable,null,null,null);
			mHolder.followBtn.setText(mContext.getString(R.string.follow));
			mHolder.followBtn.setTextColor(mContext.getResources().getColor(R.color.live_name));
		}
		return convertView;
	}
	
	class Holder{
		CircleImageView imgIcon;
		TextView nameTv;
		TextView suggestTv;
		TextView followBtn;
	}
}
