/*
 * Shows the full item list of the single search category named by tag as a flat list. With tag
 * "video" each row holds two items side by side; otherwise one item per row in the hero layout.
 * setData replaces the list and addData appends more items, each followed by a redraw. Clickable
 * views carry their item as the view tag and share the one BaseActivity.Click listener passed in.
 */
package com.elvatia.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apple.activity.BaseActivity;
import com.apple.adapter.BaseListAdapter;
import com.apple.images.AppImageOptions;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.SearchMoreEntity;
import com.elvatia.app.view.CircleImageView;

/**
 * 搜索Item列表适配器
 * @ClassName: SearchMoreAdapter
 */
public class SearchMoreAdapter extends BaseListAdapter<SearchMoreEntity.MoreItem> {

	private Context mContext;
	/**
	 * Null until setData; getCount then reports zero rows.
	 */
	private SearchMoreEntity mEntity;
	private BaseActivity.Click mClick;
	/**
	 * Category slug fixed at construction; only the value "video" switches to the two-column
	 * layout.
	 */
	private String tag;

	public SearchMoreAdapter(Context context, BaseActivity.Click click, String tag) {
		super(context);
		mContext = context;
		mClick = click;
		this.tag = tag;
	}

	public void setData(SearchMoreEntity entity) {
		mEntity = entity;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the list of the entity from setData, so setData must first have run with a
	 * non-null entity whose datas list is non-null.
	 */
	public void addData(SearchMoreEntity entity) {
		mEntity.datas.addAll(entity.datas);
		notifyDataSetChanged();
	}

	public boolean isEven(int number) {
		if (number % 2 == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For "video" the row count is half the items rounded up: 5 items give 3 rows, the last with
	 * only a left item, and 0 items give 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (mEntity != null && mEntity.datas != null) {
			if ("video".equals(tag)) {
				count = mEntity.datas.size();
				if (isEven(count)) {
					count = count / 2;
				} else {
					count = count / 2 + 1;
				}
			} else {
				count = mEntity.datas.size();
			}
		}

		return count;
	}

	/**
	 * The Holder is built once per inflated view and kept as its tag; as views are recycled, each
	 * branch resets the layouts it depends on. Names are shown as plain text, without keyword
	 * highlighting.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_item, null);
			holder.mLine = convertView.findViewById(R.id.item_line);
			holder.mHeadLayout = (LinearLayout) convertView
					.findViewById(R.id.search_head_layout);
			holder.mMoreLayout = (LinearLayout) convertView
					.findViewById(R.id.check_more_btn);
			holder.mHeroLayout = (LinearLayout) convertView
					.findViewById(R.id.search_hero_layout);
			holder.mVideoLayout = (LinearLayout) convertView
					.findViewById(R.id.search_video_layout);
			holder.mLeftBtn = (LinearLayout) convertView
					.findViewById(R.id.item_left_btn);
			holder.mRightBtn = (LinearLayout) convertView
					.findViewById(R.id.item_right_btn);
			holder.mHeadTv = (TextView) convertView
					.findViewById(R.id.search_head_text);
			holder.mMoreTv = (TextView) convertView
					.findViewById(R.id.check_more_text);
			holder.mItemTv = (TextView) convertView
					.findViewById(R.id.item_text);
			holder.mLeftTv = (TextView) convertView
					.findViewById(R.id.item_left_text);
			holder.mRightTv = (TextView) convertView
					.findViewById(R.id.item_right_text);
			holder.mLeftTime = (TextView) convertView
					.findViewById(R.id.item_left_lenght);
			holder.mRightTime = (TextView) convertView
					.findViewById(R.id.item_right_lenght);
			holder.mItemIcon = (CircleImageView) convertView
					.findViewById(R.id.item_icon);
			holder.mLeftImg = (ImageView) convertView
					.findViewById(R.id.item_left_img);
			holder.mRightImg = (ImageView) convertView
					.findViewById(R.id.item_right_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AppImageOptions mOptions = new AppImageOptions();
		ImageLoadImpl imgLoad = ImageLoadImpl.getInstance(mContext);
		mOptions.showImageOnLoading(R.mipmap.default_tag_l);

		if ("video".equals(tag)) {
			holder.mHeadLayout.setVisibility(View.GONE);
			holder.mMoreLayout.setVisibility(View.GONE);
			holder.mHeroLayout.setVisibility(View.GONE);
			holder.mVideoLayout.setVisibility(View.VISIBLE);
			holder.mLeftTv
					.setText(mEntity.datas.get(position * 2).name);
			holder.mLeftTime.setText(mEntity.datas.get(position * 2).duration);
			imgLoad.displayImage(
					mEntity.datas.get(position * 2).avatar, holder.mLeftImg,
					mOptions);
			// One listener serves every row, so the view's tag is what ties a tap to this item.
			holder.mLeftBtn.setTag(mEntity.datas.get(position * 2));
			holder.mLeftBtn.setOnClickListener(mClick);
			// With an odd item count the last row has no right item; INVISIBLE keeps its space so
			// the left item stays half width.
			if (position * 2 + 1 == mEntity.datas.size()) {
				holder.mRightBtn.setVisibility(View.INVISIBLE);
			} else {
				// Set back to visible because a recycled row may have hidden its right half.
				holder.mRightBtn.setVisibility(View.VISIBLE);
				holder.mRightTv.setText(mEntity.datas
						.get(position * 2 + 1).name);
				holder.mRightTime
						.setText(mEntity.datas.get(position * 2 + 1).duration);
				imgLoad.displayImage(
						mEntity.datas.get(position * 2 + 1).avatar,
						holder.mRightImg, mOptions);
				holder.mRightBtn.setTag(mEntity.datas.get(position * 2 + 1));
				holder.mRightBtn.setOnClickListener(mClick);
			}
		} else {
			// Other categories use one item per row, with the avatar in the round icon.
			holder.mHeadLayout.setVisibility(View.GONE);
			holder.mMoreLayout.setVisibility(View.GONE);
			holder.mHeroLayout.setVisibility(View.VISIBLE);
			holder.mVideoLayout.setVisibility(View.GONE);
			holder.mItemTv.setText(mEntity.datas.get(position).name);
			imgLoad.displayImage(mEntity.datas.get(position).avatar,
					holder.mItemIcon, mOptions);
			holder.mHeroLayout.setTag(mEntity.datas.get(position));
			holder.mHeroLayout.setOnClickListener(mClick);
		}
		return convertView;
	}

	class Holder {
		View mLine;
		LinearLayout mHeadLayout;
		LinearLayout mMoreLayout;
		LinearLayout mHeroLayout;
		LinearLayout mVideoLayout;
		LinearLayout mLeftBtn;
		LinearLayout mRightBtn;
		TextView mHeadTv;
		TextView mMoreTv;
		TextView mItemTv;
		TextView mLeftTv;
		TextView mRightTv;
		TextView mLeftTime;
		TextView mRightTime;
		ImageView mLeftImg;
		ImageView mRightImg;
		CircleImageView mItemIcon;
	}
}
