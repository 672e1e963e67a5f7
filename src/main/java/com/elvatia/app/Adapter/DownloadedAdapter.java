/*
 * Shows downloaded videos from a MeDownloadEntity in rows of the me_favorite_item layout, with
 * cover, length, title and formatted size. The entity's ifEdit flag, changed through setModify,
 * decides whether each row shows a selection icon. That icon's selected state follows the item's
 * isSelect. Both setters call notifyDataSetInvalidated so the list rebuilds its rows.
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
import com.apple.utils.FileUtils;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.MeDownloadEntity;
import com.elvatia.app.database.DownLoadEntity;

import java.util.List;

public class DownloadedAdapter extends BaseListAdapter<DownLoadEntity>{
	private Context mContext;

	/**
	 * The field is public and holds both the list and the edit flag. Code that changes it directly
	 * must call a notify method itself.
	 */
	public MeDownloadEntity mEntity;
	AppImageOptions options;
	
	public DownloadedAdapter(Context context){
		super(context);
		mContext = context;
		options = new AppImageOptions();
	}

	
	public void setData(MeDownloadEntity data){
		mEntity = data;
		this.notifyDataSetInvalidated();
	}
	
	/**
	 * Needs setData first, because mEntity is read here without a null check.
	 */
	public void setModify(boolean ifEdit){
		mEntity.ifEdit = ifEdit;
		this.notifyDataSetInvalidated();
	}
	
	public List<DownLoadEntity> getDownData(){
		// Returns the entity's own list, so any change the caller makes alters what this adapter
		// shows.
		return mEntity.data;
	}
	
	@Override
	public DownLoadEntity getItem(int position) {
		return mEntity==null?null:mEntity.data==null?null:mEntity.data.get(position);
	}

	@Override
	public int getCount() {
		// Reports zero rows when either the entity or its list is null.
		return mEntity==null?0:mEntity.data==null?0:mEntity.data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if(null == convertView){
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.me_favorite_item, null);
			mHolder.selectIcon = (ImageView)convertView.findViewById(R.id.select_status_icon);
			mHolder.videoIcon = (ImageView)convertView.findViewById(R.id.favorite_item_icon);
			mHolder.videoTime = (TextView)convertView.findViewById(R.id.favorite_item_lenght);
			mHolder.videoTitle = (TextView)convertView.findViewById(R.id.favorite_item_title);
			mHolder.videoSize = (TextView)convertView.findViewById(R.id.favorite_item_time);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder)convertView.getTag();
		}
		ImageLoadImpl.getInstance(mContext).displayImage(getItem(position).cover, mHolder.videoIcon,options);
		// This placeholder background stays behind the cover image.
		mHolder.videoIcon.setBackgroundResource(R.mipmap.user_head_dota);
		mHolder.videoTime.setText(""+getItem(position).videoTime);
		mHolder.videoTitle.setText(getItem(position).title);
		mHolder.videoSize.setText(""+FileUtils.FormetFileSize(getItem(position).totalBytes));
		mHolder.selectIcon.setVisibility(mEntity.ifEdit?View.VISIBLE:View.GONE);
		mHolder.selectIcon.setSelected(getItem(position).isSelect);
		return convertView;
	}
	
	class Holder{
		ImageView selectIcon;
		ImageView videoIcon;
		TextView videoTime;
		TextView videoTitle;
		TextView videoSize;
	}
}
