/*
 * Builds a sectioned search result list from one SearchEntity, where each entry of datas becomes a
 * section with a header naming its category, followed by its items as rows. Items of the "video"
 * category are laid out two per row and other categories one per row. An item whose id is 0 is a
 * "check more" entry that takes a whole row. Headers and rows both inflate the search_item layout
 * and show only one of its four sub-layouts. Names matching the keyword from setKey are
 * highlighted, and taps reach the SearchClick given to the constructor through ItemClick.
 */
package com.elvatia.app.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apple.adapter.SectionedBaseAdapter;
import com.apple.images.AppImageOptions;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.SearchEntity;
import com.elvatia.app.view.CircleImageView;

import java.util.regex.Pattern;

/**
 * 搜索列表适配器
 * @ClassName: SearchAdapter
 */
public class SearchAdapter extends SectionedBaseAdapter {

	private Context mContext;
	/**
	 * Set by setData; while it or its datas list is null, the adapter reports no sections.
	 */
	private SearchEntity mEntity;
	/**
	 * Called for every tap without a null check, so it must be non-null by the time rows are
	 * clicked.
	 */
	private SearchClick mListener;
	/**
	 * Search text used for highlighting; setKey does not refresh the list, so a new key shows only
	 * at the next redraw, such as the one setData triggers.
	 */
	private String key;

	public SearchAdapter(Context context, SearchClick listtener) {
		mContext = context;
		mListener = listtener;
	}

	/**
	 * Replaces the whole result set and redraws; sections and rows are read from this entity on
	 * each call, not cached.
	 */
	public void setData(SearchEntity entity) {
		mEntity = entity;
		notifyDataSetChanged();
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The replacement for a keyword match: the matched text ($0) keeps its own letter case inside
	 * the highlight tag, and any HTML characters in it are parsed by Html.fromHtml along with it.
	 */
	private String getHtml() {
		return "<font color='#0076ff'>$0</font>";
	}
//解析类型赋值
	private String getHeadText(String key) {
		// Maps a category slug to the localized label used in headers and after the "check more"
		// text; a slug not listed comes back unchanged. A switch on a String throws
		// NullPointerException for null, so every section needs a category.
		switch (key) {
		case "team":
			key = mContext.getString(R.string.follow_top_corps);
			break;
		case "player":
			key = mContext.getString(R.string.follow_top_killer);
			break;
		case "hero":
			key = mContext.getString(R.string.follow_top_hero);
			break;
		case "event":
			key = mContext.getString(R.string.follow_top_event);
			break;
		case "commentator":
			key = mContext.getString(R.string.follow_top_anchor);
			break;
		case "video":
			key = mContext.getString(R.string.main_community);
			break;

		default:
			break;
		}
		return key;
	}

	public boolean isEven(int number) {
		if (number % 2 == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Always null, and getItemId always 0; rows do not expose their items this way, since each
	 * click listener holds its own item.
	 */
	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return mEntity != null && mEntity.datas != null ? mEntity.datas.size()
				: 0;
	}

	/**
	 * One row per item, or for "video" half the items rounded up, since a row holds two. Example:
	 * 4 entries whose last is a "check more" entry become 5 and then 3 rows: items 0 and 1, item 2
	 * alone, then "check more". A null items list gives no rows; section must lie within datas.
	 */
	@Override
	public int getCountForSection(int section) {
		if (mEntity != null && mEntity.datas != null
				&& mEntity.datas.get(section).items != null) {
			int itemCount = 0;
			if ("video".equals(mEntity.datas.get(section).category)) {
				itemCount = mEntity.datas.get(section).items.size();
				// A last "check more" entry (id 0) at an odd index is counted twice, so that it
				// takes a row of its own as it does at an even index.
				if (isEven(itemCount) && itemCount > 0
						&& mEntity.datas.get(section).items.get(itemCount - 1).id == 0) {
					itemCount++;
				}
				// Half rounded up: 3 items give 2 rows, 0 items give 0 rows.
				if (isEven(itemCount)) {
					itemCount = itemCount / 2;
				} else {
					itemCount = itemCount / 2 + 1;
				}
			} else {
				itemCount = mEntity.datas.get(section).items.size();
			}
			return itemCount;
		} else {
			return 0;
		}
	}

	/**
	 * Fills one row: in a "video" section row position shows items position*2 and position*2+1,
	 * otherwise item position. The Holder is built once per inflated view and kept as its tag, so
	 * a recycled view skips the lookups; since one view may serve any kind of row, each branch
	 * sets all four sub-layouts' visibility.
	 */
	@Override
	public View getItemView(final int section, final int position,
			View convertView, ViewGroup parent) {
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
		// A fresh options object per row, showing the default_tag_l image while a picture loads.
		AppImageOptions mOptions = new AppImageOptions();
		ImageLoadImpl imgLoad = ImageLoadImpl.getInstance(mContext);
		mOptions.showImageOnLoading(R.mipmap.default_tag_l);
//		判断是2column还是1column显示(如果是video作2列显示，其他1列显示)
		if ("video".equals(mEntity.datas.get(section).category)) {
			// The divider is hidden on the first row of a section, which sits right under the
			// header.
			holder.mLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			// An item with id 0 stands for the "check more" entry rather than a video. It comes
			// last and renders as a whole row, also when it falls at an odd index.
			int last = mEntity.datas.get(section).items.size() - 1;
			// Example with 3 entries, the last of id 0: last is 2, so row 1 (1*2 >= 2) is the
			// "check more" row and row 0 holds items 0 and 1.
			if (position * 2 >= last && mEntity.datas.get(section).items.get(last).id == 0) {
				holder.mHeadLayout.setVisibility(View.GONE);
				holder.mMoreLayout.setVisibility(View.VISIBLE);
				holder.mHeroLayout.setVisibility(View.GONE);
				holder.mVideoLayout.setVisibility(View.GONE);
				holder.mMoreTv.setText(mContext
						.getString(R.string.search_check_more)
						+ getHeadText(mEntity.datas.get(section).category));
				// The listener holds the id-0 item, so its click goes to MoreClick with the
				// section's category.
				holder.mMoreLayout
						.setOnClickListener(new ItemClick(
								mEntity.datas.get(section).category,
								mEntity.datas.get(section).items
										.get(last)));
			} else {
				holder.mHeadLayout.setVisibility(View.GONE);
				holder.mMoreLayout.setVisibility(View.GONE);
				holder.mHeroLayout.setVisibility(View.GONE);
				holder.mVideoLayout.setVisibility(View.VISIBLE);
				// The quoted key matches characters such as . or * literally; for key "ab" the
				// name "xAbyab" becomes "x<font color='#0076ff'>Ab</font>y<font
				// color='#0076ff'>ab</font>", and Html.fromHtml turns the tags into colored spans.
				// The name must not be null, as replaceAll is called on it.
				holder.mLeftTv.setText(Html.fromHtml(
								mEntity.datas.get(section).items.get(position * 2).name
										.replaceAll("(?i)" + Pattern.quote(String.valueOf(key)),
												getHtml())));
				holder.mLeftTime.setText(mEntity.datas.get(section).items
						.get(position * 2).duration);
				imgLoad.displayImage(
						mEntity.datas.get(section).items.get(position * 2).avatar,
						holder.mLeftImg, mOptions);
				holder.mLeftBtn
						.setOnClickListener(new ItemClick(
								mEntity.datas.get(section).category,
								mEntity.datas.get(section).items
										.get(position * 2)));
				// On the last row of an odd count, or before a "check more" entry at an odd index,
				// there is no right item. It is made INVISIBLE rather than GONE so the left item
				// keeps its half-width column.
				if (position * 2 + 1 == mEntity.datas.get(section).items.size()
						|| mEntity.datas.get(section).items.get(position * 2 + 1).id == 0) {
					holder.mRightBtn.setVisibility(View.INVISIBLE);
				} else {
					// Made visible again because a recycled row may have hidden its right half.
					holder.mRightBtn.setVisibility(View.VISIBLE);
					holder.mRightTv.setText(Html.fromHtml(
									mEntity.datas.get(section).items.get(position * 2 + 1).name
											.replaceAll("(?i)" + Pattern.quote(String.valueOf(key)),
													getHtml())));
					holder.mRightTime.setText(mEntity.datas.get(section).items
							.get(position * 2 + 1).duration);
					imgLoad.displayImage(
							mEntity.datas.get(section).items.get(position * 2 + 1).avatar,
							holder.mRightImg, mOptions);
					holder.mRightBtn
							.setOnClickListener(new ItemClick(
									mEntity.datas.get(section).category,
									mEntity.datas.get(section).items
											.get(position * 2 + 1)));
				}
			}
		} else {
			// One item per row: an id-0 item becomes a "check more" row, any other shows its
			// highlighted name and its avatar in the round icon of the hero layout.
			holder.mLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			if (mEntity.datas.get(section).items.get(position).id == 0) {
				holder.mHeadLayout.setVisibility(View.GONE);
				holder.mMoreLayout.setVisibility(View.VISIBLE);
				holder.mHeroLayout.setVisibility(View.GONE);
				holder.mVideoLayout.setVisibility(View.GONE);
				holder.mMoreTv.setText(mContext
						.getString(R.string.search_check_more)
						+ getHeadText(mEntity.datas.get(section).category));
				holder.mMoreLayout.setOnClickListener(new ItemClick(
						mEntity.datas.get(section).category,
						mEntity.datas.get(section).items.get(position)));
			} else {
				holder.mHeadLayout.setVisibility(View.GONE);
				holder.mMoreLayout.setVisibility(View.GONE);
				holder.mHeroLayout.setVisibility(View.VISIBLE);
				holder.mVideoLayout.setVisibility(View.GONE);
				holder.mItemTv.setText(Html.fromHtml(
								mEntity.datas.get(section).items.get(position).name
										.replaceAll("(?i)" + Pattern.quote(String.valueOf(key)),
												getHtml())));
				imgLoad.displayImage(
						mEntity.datas.get(section).items.get(position).avatar,
						holder.mItemIcon, mOptions);
				holder.mHeroLayout
						.setOnClickListener(new ItemClick(
								mEntity.datas.get(section).category,
								mEntity.datas.get(section).items.get(position)));
			}

		}
		return convertView;
	}

	/**
	 * Reuses the search_item layout with only the header part shown; a view inflated here looks up
	 * just the six views a header needs, leaving the other Holder fields null.
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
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
			holder.mHeadTv = (TextView) convertView
					.findViewById(R.id.search_head_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.mLine.setVisibility(View.GONE);
		holder.mHeadLayout.setVisibility(View.VISIBLE);
		holder.mMoreLayout.setVisibility(View.GONE);
		holder.mHeroLayout.setVisibility(View.GONE);
		holder.mVideoLayout.setVisibility(View.GONE);
		holder.mHeadTv.setText(getHeadText(mEntity.datas.get(section).category));
		return convertView;
	}

	/**
	 * Caches the child views of one search_item view so findViewById runs only when a view is
	 * inflated.
	 */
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

	/**
	 * Tap callback: MoreClick gets the category slug of a "check more" entry, ItemClick gets the
	 * slug and the tapped item.
	 */
	public interface SearchClick {

		void MoreClick(String tag);

		void ItemClick(String tag, SearchEntity.Item item);
	}

	/**
	 * Ties one entry to its section's category; a new instance is set on every bind, so a recycled
	 * view reports the item it currently shows.
	 */
	class ItemClick implements View.OnClickListener {

		String tagSlug;
		SearchEntity.Item item;

		public ItemClick(String tagSlug, SearchEntity.Item item) {
			this.tagSlug = tagSlug;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// id 0 marks the "check more" entry, whichever layout showed it.
			if (item.id == 0) {
				mListener.MoreClick(tagSlug);
			} else {
				mListener.ItemClick(tagSlug, item);
			}
		}

	}

}
