/*
 * Shows download entries as rows of the me_downloading_item layout, with cover, title, progress
 * bar, status icon and label, and a size or percent text. Items and the row count come from the
 * base list adapter. getView reads each row's state to pick one of four styles, and it computes
 * progress one way for plain files and another for m3u8 streams. setModify turns the selection
 * icons on or off for every row, and each row's play area passes its clicks to the FragmentClick
 * given at construction.
 */
package com.elvatia.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.activity.BaseFragment;
import com.apple.adapter.BaseListAdapter;
import com.apple.images.AppImageOptions;
import com.apple.utils.FileUtils;
import com.dorvotia.listener.Download_State;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.database.DownLoadEntity;

import java.text.NumberFormat;

public class DownloadingAdapter extends BaseListAdapter<DownLoadEntity>{
	private Context mContext;
	private boolean ifModify = false;
	AppImageOptions options;
	BaseFragment.FragmentClick click;
	/**
	 * Percent format with at least two fraction digits, used for the m3u8 progress text.
	 */
	NumberFormat percentFormat;
	
	public DownloadingAdapter(Context context,BaseFragment.FragmentClick listener){
		super(context);
		mContext = context;
		options = new AppImageOptions();
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(2);
		click = listener;
	}
	
	public void setModify(boolean ifEdit){
		this.ifModify=ifEdit;
		this.notifyDataSetInvalidated();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if(null == convertView){
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.me_downloading_item, null);
			mHolder.selectIcon = (ImageView)convertView.findViewById(R.id.select_status_icon);
			mHolder.videoIcon = (ImageView)convertView.findViewById(R.id.download_item_icon);
			mHolder.statusIcon = (ImageView)convertView.findViewById(R.id.download_status_icon);
			mHolder.statausTv = (TextView)convertView.findViewById(R.id.download_status_text);
			mHolder.videoTitle = (TextView)convertView.findViewById(R.id.download_item_title);
			mHolder.videoSize = (TextView)convertView.findViewById(R.id.download_item_size);
			mHolder.progress = (ProgressBar)convertView.findViewById(R.id.download_progress);
			mHolder.lay_play = (RelativeLayout)convertView.findViewById(R.id.lay_play);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder)convertView.getTag();
		}
		ImageLoadImpl.getInstance(mContext).displayImage(getItem(position).cover, mHolder.videoIcon,options);
		mHolder.videoTitle.setText(getItem(position).title);
		// Starts from 0, as a new bar does, so a recycled view does not keep the progress of the
		// row it last showed.
		int proVal = 0;
		// state 1: downloading, 3: paused, 8: failed
		if(getItem(position).state == Download_State.DOWNLOAD_GOING||getItem(position).state == Download_State.DOWNLOAD_PAUSED){
			// A url containing .m3u8 or m3u8? is handled as a segmented stream by segment count.
			// Any other url uses byte counts.
			if(!(getItem(position).url.contains(".m3u8")||getItem(position).url.contains("m3u8?"))){
				// Scales the byte ratio to 0..200: 50 of 200 bytes gives 0.25*200 = 50. The
				// totalBytes check keeps this from dividing by zero.
				if(getItem(position).totalBytes>0)proVal = (int) (getItem(position).currentBytes*1.0/getItem(position).totalBytes*200);
			}else{
				// Uses integer math on segment counts: index 3 of 10 gives 3*200/10 = 60. An index
				// of 0 or 1 leaves the bar at 0.
				if(getItem(position).curM3u8Index>1&&getItem(position).m3u8Count>0)proVal = getItem(position).curM3u8Index*200/getItem(position).m3u8Count;
			}
		}
		mHolder.progress.setProgress(proVal);
		mHolder.lay_play.setOnClickListener(click);
		// The row position as tag lets the shared listener know which row's play area was tapped.
		mHolder.lay_play.setTag(position);
		mHolder.selectIcon.setVisibility(ifModify?View.VISIBLE:View.GONE);
		mHolder.selectIcon.setSelected(getItem(position).isSelect);
		// Every branch sets the icon, label, size text, color and text size, so no style carries
		// over from a recycled row.
		if(getItem(position).state == Download_State.DOWNLOAD_GOING){
			mHolder.statusIcon.setImageResource(R.mipmap.video_detail_download);
			mHolder.statausTv.setText(mContext.getString(R.string.downloading_status_down));
			if(!(getItem(position).url.contains(".m3u8")||getItem(position).url.contains("m3u8?"))){
				mHolder.videoSize.setText(FileUtils.FormetFileSize(getItem(position).currentBytes) + "/" + FileUtils.FormetFileSize(getItem(position).totalBytes));
			}else{
				// Shows segment progress as a percent in place of bytes, so 3 of 10 segments shows
				// 30.00% in an English locale.
				mHolder.videoSize.setText(percentFormat.format((float)getItem(position).curM3u8Index/getItem(position).m3u8Count));
			}
			mHolder.videoSize.setTextColor(mContext.getResources().getColor(R.color.dota_gray_text));
			mHolder.videoSize.setTextSize(12);
		}else if(getItem(position).state == Download_State.DOWNLOAD_PAUSED){
			mHolder.statusIcon.setImageResource(R.mipmap.video_detail_pause);
			mHolder.statausTv.setText(mContext.getString(R.string.downloading_status_pause));
			// Paused rows show the pause text in place of a size, in smaller red type.
			mHolder.videoSize.setText(mContext.getString(R.string.downloading_status_pause));
			mHolder.videoSize.setTextSize(8);
			mHolder.videoSize.setTextColor(mContext.getResources().getColor(R.color.red));
		}else if(getItem(position).state == Download_State.DOWNLOAD_ERROR){
			mHolder.statusIcon.setImageResource(R.mipmap.video_detail_waiting);
			mHolder.statausTv.setText(mContext.getString(R.string.download_again));
			mHolder.videoSize.setTextColor(mContext.getResources().getColor(R.color.dota_gray_text));
			mHolder.videoSize.setText(mContext.getString(R.string.download_fail));
			mHolder.videoSize.setTextSize(12);
		} else {
			// Any state other than going, paused or error lands here, with a fixed 0M/0M size
			// text.
			mHolder.statusIcon.setImageResource(R.mipmap.video_detail_waiting);
			mHolder.statausTv.setText(mContext.getString(R.string.downloading_status_list));
			mHolder.videoSize.setTextColor(mContext.getResources().getColor(R.color.dota_gray_text));
			mHolder.videoSize.setText("0M/0M");
			mHolder.videoSize.setTextSize(12);
		}
		return convertView;
	}
	
	class Holder{
		ImageView selectIcon;
		ImageView videoIcon;
		ImageView statusIcon;
		TextView statausTv;
		TextView videoTitle;
		TextView videoSize;
		ProgressBar progress;
		RelativeLayout lay_play;
	}
}
