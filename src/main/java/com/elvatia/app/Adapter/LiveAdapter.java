/*
 * Shows a sectioned list of matches. Each entry of the data list is one section, headed by its
 * date, and that entry's match list gives the section's rows. setData swaps the sections and
 * triggers a redraw, and the header and item binders then read the same list by section and
 * position. Each item row shows teams, logos, anchors and a result that depends on the match
 * status. Taps go to the supplied fragment click listener, with the match as the view's tag.
 */
package com.elvatia.app.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apple.activity.BaseFragment;
import com.apple.adapter.SectionedBaseAdapter;
import com.apple.images.AppImageOptions;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.LiveEntity;

import java.util.ArrayList;

public class LiveAdapter extends SectionedBaseAdapter {
	private Context mContext;
	private ArrayList<LiveEntity.LiveInfo> data;
	private BaseFragment.FragmentClick click;
	/**
	 * One options object is shared by all rows; getItemView sets its loading placeholder before
	 * each use.
	 */
	AppImageOptions options;
	public LiveAdapter(Context context, BaseFragment.FragmentClick click) {
		mContext = context;
		options = new AppImageOptions();
		this.click = click;
	}

	/**
	 * Keeps the caller's list by reference. Passing null empties the view, since getSectionCount
	 * then returns zero.
	 */
	public void setData(ArrayList<LiveEntity.LiveInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int section, int position) {
		// Guards only against a null list and a null match list; section and position must still
		// be in range.
		return data != null && data.get(section).list != null ? data.get(section).list.get(position) : null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getCountForSection(int section) {
		// Only reached for sections counted by getSectionCount, so data is non-null here. A null
		// match list counts as an empty section.
		return data.get(section).list == null ? 0 : data.get(section).list.size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.live_item, null);
			mHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			mHolder.lay_bottom = (LinearLayout) convertView.findViewById(R.id.lay_bottom);
			mHolder.homelogo = (ImageView) convertView.findViewById(R.id.homelogo);
			mHolder.awaylogo = (ImageView) convertView.findViewById(R.id.awaylogo);
			mHolder.Anchor = (TextView) convertView.findViewById(R.id.txt_anchor);
			mHolder.txt_result = (TextView) convertView.findViewById(R.id.txt_result);
			mHolder.img_result = (ImageView) convertView.findViewById(R.id.img_result);
			mHolder.line_view = convertView.findViewById(R.id.line_view);
			mHolder.hometxt = (TextView) convertView.findViewById(R.id.hometxt);
			mHolder.awaytxt = (TextView) convertView.findViewById(R.id.awaytxt);
			mHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		LiveEntity.LiveData item = data.get(section).list.get(position);
		mHolder.title.setText(item.title);
		mHolder.hometxt.setText(item.hometxt);
		mHolder.awaytxt.setText(item.awaytxt);
		StringBuilder Anchor = new StringBuilder();
		// Each anchor name is followed by four spaces, e.g. anchors A and B give "A    B    ".
		// With no anchors the bottom bar is hidden and its previous text is left under it.
		if (item.list != null && item.list.size() > 0) {
			mHolder.lay_bottom.setVisibility(View.VISIBLE);
			for (int i = 0; i < item.list.size(); i++) {
				Anchor.append(item.list.get(i).name + "    ");
			}
			mHolder.Anchor.setText(Anchor.toString() + "");
		} else {
			mHolder.lay_bottom.setVisibility(View.GONE);
		}
		// The divider under the last row of a section is made invisible but keeps its space. Every
		// other row shows it, which also resets recycled views.
		if(position==this.getCountForSection(section)-1){
			mHolder.line_view.setVisibility(View.INVISIBLE);
		}else{
			mHolder.line_view.setVisibility(View.VISIBLE);
		}
		// Status 3 shows the delay text, status 1 shows the score or LIVE with an indicator, and
		// any other status shows the start time. Each branch sets text, colour and indicator
		// visibility, so recycled rows carry nothing over.
		if (item.status == 3) {
			mHolder.txt_result.setText(mContext.getResources().getString(R.string.delay) + "");
			mHolder.img_result.setVisibility(View.GONE);
			mHolder.txt_result.setTextColor(mContext.getResources().getColor(R.color.score_stop));
		} else if (item.status == 1) {
			// LIVE
			mHolder.txt_result.setTextColor(mContext.getResources().getColor(R.color.live_match_name));
			mHolder.img_result.setVisibility(View.VISIBLE);
			// A blank or all-whitespace score falls back to the literal LIVE.
			if(item.score!=null && !item.score.trim().equals("")){
				mHolder.txt_result.setText(item.score + "");
			}else{
				mHolder.txt_result.setText("LIVE");
			}
			GradientDrawable gd = new GradientDrawable();//创建drawable
			gd.setColor(Color.parseColor("#44db5e"));
			// The indicator is a solid shape with a corner radius of 15 pixels, built fresh on
			// each bind.
			gd.setCornerRadius(15);
			mHolder.img_result.setImageDrawable(gd);
		} else {
			mHolder.txt_result.setText(item.startTime +"");
			mHolder.img_result.setVisibility(View.GONE);
			mHolder.txt_result.setTextColor(mContext.getResources().getColor(R.color.score_stop));
		}
		ImageLoadImpl imgLoad = ImageLoadImpl.getInstance(mContext);
		options.showImageOnLoading(R.mipmap.default_team);
		imgLoad.displayImage(item.awaylogo, mHolder.awaylogo, options);
		imgLoad.displayImage(item.homelogo, mHolder.homelogo, options);
		// The tapped match travels as the item layout's tag, so the click listener reads it from
		// there.
		mHolder.itemLayout.setTag(item);
		mHolder.itemLayout.setOnClickListener(click);
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item, null);
			holder.mLine = convertView.findViewById(R.id.item_line);
			holder.mHeadLayout = (LinearLayout) convertView.findViewById(R.id.search_head_layout);
			holder.mMoreLayout = (LinearLayout) convertView.findViewById(R.id.check_more_btn);
			holder.mHeroLayout = (LinearLayout) convertView.findViewById(R.id.search_hero_layout);
			holder.mVideoLayout = (LinearLayout) convertView.findViewById(R.id.search_video_layout);
			holder.mHeadTv = (TextView) convertView.findViewById(R.id.search_head_text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		// Every header part is reset on each bind because the layout is shared with search
		// results. Only the heading stays visible, set to the section's date.
		holder.mLine.setVisibility(View.GONE);
		holder.mHeadLayout.setVisibility(View.VISIBLE);
		holder.mMoreLayout.setVisibility(View.GONE);
		holder.mHeroLayout.setVisibility(View.GONE);
		holder.mVideoLayout.setVisibility(View.GONE);
		holder.mHeadTv.setText(data.get(section).date);
		return convertView;
	}

	class Holder {
		LinearLayout itemLayout,lay_bottom;
		ImageView homelogo, awaylogo,img_result;
		TextView awaytxt, hometxt, Anchor, title,txt_result;
		View line_view;
	}
	class HeaderHolder {
		LinearLayout mHeadLayout;
		LinearLayout mHeroLayout;
		LinearLayout mVideoLayout;
		LinearLayout mMoreLayout;
		View mLine;
		TextView mHeadTv;
	}
}
