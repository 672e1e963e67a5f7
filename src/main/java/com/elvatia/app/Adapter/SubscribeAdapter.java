/*
 * Lists SubData entries as rows, each showing title, duration, category text, name, time, a
 * colored type badge, a video logo and an avatar. The badge color comes from the shared
 * EsBaseApp.tagMap, keyed by the item's type. The divider under a row is hidden for the last row
 * only.
 */
package com.elvatia.app.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apple.adapter.BaseListAdapter;
import com.apple.images.AppImageOptions;
import com.elvatia.app.R;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.SubEntity;
import com.elvatia.app.view.CircleImageView;

import java.util.ArrayList;

/**
 * 我的订阅Adapter
 * @ClassName: SubscribeAdapter
 */
public class SubscribeAdapter extends BaseListAdapter<SubEntity.SubData> {

	private Context mContext;
	/**
	 * The list passed to setData, held as given; null means no rows.
	 */
	private ArrayList<SubEntity.SubData> data;
	AppImageOptions options;
	/**
	 * Avatars show avatar_default while loading; options keeps the AppImageOptions defaults for
	 * video logos.
	 */
	AppImageOptions avatarOptions;

	public SubscribeAdapter(Context context) {
		super(context);
		mContext = context;
		options = new AppImageOptions();
		avatarOptions = new AppImageOptions();
		avatarOptions.showImageOnLoading(R.mipmap.avatar_default);
	}

	@Override
	public void setData(ArrayList<SubEntity.SubData> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public SubEntity.SubData getItem(int position) {
		// Null when no list is set; a position outside the list throws from ArrayList.get.
		return data == null ? null : data.get(position);
	}

	/**
	 * NewApi is suppressed for View.setBackground, which the platform added in API level 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sub_item, null);
			mHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			mHolder.txt_video_time = (TextView) convertView.findViewById(R.id.txt_video_time);
			mHolder.txt_statue = (TextView) convertView.findViewById(R.id.txt_statue);
			mHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			mHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			mHolder.img_video_logo = (ImageView) convertView.findViewById(R.id.img_video_logo);
			mHolder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
			mHolder.img_head = (CircleImageView) convertView.findViewById(R.id.img_head);
			mHolder.line_view = convertView.findViewById(R.id.line_view);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Every field is set on each bind, since a recycled row may have shown another item
		// before.
		mHolder.txt_title.setText(data.get(position).title);
		mHolder.txt_video_time.setText(data.get(position).videotime);
		mHolder.txt_statue.setText(data.get(position).category_zh + "");
		mHolder.txt_name.setText(data.get(position).name);
		mHolder.txt_time.setText(data.get(position).time);
		//赋值设置type图片颜色样式
		String type = data.get(position).type;
			try {
				// Types with no entry in tagMap get no background, so a recycled row does not
				// keep the badge color of its previous item.
				if(EsBaseApp.tagMap.get(type) != null ){
					// Color.parseColor takes forms such as #RRGGBB; a string it cannot parse
					// throws IllegalArgumentException, which the catch below logs, leaving the
					// badge with its previous background.
					int fillColor= Color.parseColor(EsBaseApp.tagMap.get(type));
					GradientDrawable gd = new GradientDrawable();// 创建drawable
					gd.setColor(fillColor );
					// The radius is in pixels and rounds the badge's corners.
					gd.setCornerRadius(15);
					mHolder.img_type.setBackground(gd);
				} else {
					mHolder.img_type.setBackground(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		ImageLoadImpl.getInstance(mContext).displayImage(
				data.get(position).videologo, mHolder.img_video_logo, options);
		ImageLoadImpl.getInstance(mContext).displayImage(
				data.get(position).headlogo, mHolder.img_head, avatarOptions);
		  // The last row gets no divider below it; the other branch restores the divider on
		  // recycled views.
		  if (position == data.size() - 1) {
			  mHolder.line_view.setVisibility(View.GONE);
		  } else {
			  mHolder.line_view.setVisibility(View.VISIBLE);
		  }
		return convertView;
	}

	class Holder {
		TextView txt_title;
		TextView txt_video_time;
		TextView txt_statue;
		TextView txt_name;
		TextView txt_time;
		ImageView img_video_logo;
		ImageView img_type;
		CircleImageView img_head;
		View line_view;
	}

}
