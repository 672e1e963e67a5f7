/*
 * Lays out news items two to a row, with the even-indexed item on the left and the next odd one on
 * the right. When the list has an odd length, the last right half is invisible. Row count, item
 * lookup and binding all index the same flat list stored by setData. Taps go to whichever click
 * listener the chosen constructor supplied, and both halves carry the row index as a string tag
 * for the handler.
 */
package com.elvatia.app.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apple.activity.BaseActivity;
import com.apple.activity.BaseFragment;
import com.apple.adapter.BaseListAdapter;
import com.apple.images.AppImageOptions;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.NewsEntity;

import java.util.ArrayList;

public class NewsAdapter extends BaseListAdapter<NewsEntity> {
	private Context mContext;
	private ArrayList<NewsEntity> data;
	BaseFragment.FragmentClick mFragmentClick;
	BaseActivity.Click activityClick;
	AppImageOptions options;
	class Holder {
		TextView txt_title_right, txt_time_right, txt_title_left, txt_time_left;
		LinearLayout lay_left, lay_right;
		ImageView img_logo_left, img_logo_right;
	}

	/**
	 * Each constructor sets only one of the two listeners, and getView attaches whichever one is
	 * non-null.
	 */
	public NewsAdapter(Context context, BaseFragment.FragmentClick click) {
		super(context);
		mContext = context;
		options = new AppImageOptions();
		this.mFragmentClick = click;
	}
	public NewsAdapter(Context context, BaseActivity.Click click) {
		super(context);
		mContext = context;
		options = new AppImageOptions();
		this.activityClick = click;
	}
	@Override
	public void setData(ArrayList<NewsEntity> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count is the item count halved and rounded up: 5 items give 5/2 + 5%2 = 2 + 1 =
		// 3 rows, and 4 items give 2.
		return data == null ? 0 : (data.size() / 2 + data.size() % 2);
	}

	@Override
	public NewsEntity getItem(int pos) {
		// Takes an index into the flat item list, not a row index.
		return data == null ? null : data.get(pos);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item, null);
			mHolder.txt_title_right = (TextView) convertView.findViewById(R.id.txt_title_right);
			mHolder.txt_title_left = (TextView) convertView.findViewById(R.id.txt_title_left);
			mHolder.txt_time_right = (TextView) convertView.findViewById(R.id.txt_time_right);
			mHolder.txt_time_left = (TextView) convertView.findViewById(R.id.txt_time_left);
			mHolder.img_logo_right = (ImageView) convertView.findViewById(R.id.img_logo_right);
			mHolder.img_logo_left = (ImageView) convertView.findViewById(R.id.img_logo_left);
			mHolder.lay_left = (LinearLayout) convertView.findViewById(R.id.lay_left);
			mHolder.lay_right = (LinearLayout) convertView.findViewById(R.id.lay_right);

			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Both halves get the same tag, the row index, so the handler must tell left from right by
		// which view was tapped. For example, row 1 holds items 2 and 3.
		mHolder.lay_right.setTag(pos + "");
		mHolder.lay_left.setTag(pos + "");
		// With 5 items, row 2 has left index 4 and right index 5. Since 5 is not below 5, the
		// right half is hidden.
		if (pos * 2 + 1 < data.size()) {
			mHolder.img_logo_right.setBackgroundResource(R.mipmap.user_head_dota);
			mHolder.txt_time_right.setText(data.get(pos * 2 + 1).time + "");
			mHolder.txt_title_right.setText(data.get(pos * 2 + 1).title + "");
			mHolder.lay_right.setVisibility(View.VISIBLE);
			if(mFragmentClick!=null){
				mHolder.lay_right.setOnClickListener(mFragmentClick);
				mHolder.lay_left.setOnClickListener(mFragmentClick);
			}
			if(activityClick!=null){
				mHolder.lay_right.setOnClickListener(activityClick);
				mHolder.lay_left.setOnClickListener(activityClick);
			}
			ImageLoadImpl.getInstance(mContext).displayImage(data.get(pos * 2 + 1).logo, mHolder.img_logo_right, options);

		}else{
			// INVISIBLE rather than GONE, so the right half still takes up its space. Any listener
			// it had from a recycled view stays attached.
			mHolder.lay_right.setVisibility(View.INVISIBLE);
			if(mFragmentClick!=null){
				mHolder.lay_left.setOnClickListener(mFragmentClick);
			}
			if(activityClick!=null){
				mHolder.lay_left.setOnClickListener(activityClick);
			}
		}
		// The left half always has an item, since pos*2 is below the item count for every row that
		// getCount allows.
		mHolder.lay_left.setVisibility(View.VISIBLE);
		mHolder.img_logo_left.setBackgroundResource(R.mipmap.user_head_dota);
		mHolder.txt_time_left.setText(data.get(pos * 2).time + "");
		mHolder.txt_title_left.setText(data.get(pos * 2).title + "");
		ImageLoadImpl.getInstance(mContext).displayImage(data.get(pos * 2).logo, mHolder.img_logo_left, options);
		return convertView;
	}
}
