/*
 * Lists favourite videos with cover, duration, name and creation time. In edit mode each row also
 * shows a selection marker that reflects the item's isSelect flag. setData replaces the list with
 * the entity's datas, addData appends a later page, clearAll swaps in an empty list, and setModify
 * toggles edit mode. Each of these notifies the view so the rows rebind.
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
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.FavoriteEntity;

import java.util.ArrayList;

public class MeFavoriteAdapter extends BaseListAdapter<FavoriteEntity.FavoriteInfo> {
	private Context mContext;

	class Holder {
		ImageView videoIcon,selectIcon;
		TextView videoTitle,videoLenght,videoTime;
	}
	private ArrayList<FavoriteEntity.FavoriteInfo> mData;
	/**
	 * When true, every row shows its selection marker; only getView reads it.
	 */
	private boolean ifModify = false;
	public MeFavoriteAdapter(Context context) {
		super(context);
		mContext = context;
	}
	public void setData(FavoriteEntity data){
		this.mData = data.datas;
		notifyDataSetChanged();
	}
	/**
	 * Appends to the current list, so setData or clearAll must have run first. Items keep the
	 * order in which they are received.
	 */
	public void addData(FavoriteEntity data){
		this.mData.addAll(data.datas);
		notifyDataSetChanged();
	}
	public void setModify(FavoriteEntity data){
		ifModify = data.ifEdit;
		// Sends an invalidation notice rather than a change notice; the items themselves are
		// unchanged and only ifModify differs.
		notifyDataSetInvalidated();
	}
	public void clearAll(){
		mData = new ArrayList<>();
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.me_favorite_item, null);
			mHolder.selectIcon = (ImageView)convertView.findViewById(R.id.select_status_icon);
			mHolder.videoIcon = (ImageView)convertView.findViewById(R.id.favorite_item_icon);
			mHolder.videoLenght = (TextView)convertView.findViewById(R.id.favorite_item_lenght);
			mHolder.videoTitle = (TextView)convertView.findViewById(R.id.favorite_item_title);
			mHolder.videoTime = (TextView)convertView.findViewById(R.id.favorite_item_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		ImageLoadImpl.getInstance(mContext).displayImage(mData.get(pos).cover, mHolder.videoIcon, new AppImageOptions());
		mHolder.videoLenght.setText(mData.get(pos).duration);
		mHolder.videoTitle.setText(mData.get(pos).name);
		mHolder.videoTime.setText(mData.get(pos).created_at);
		// Visibility and selection are both set on every bind, so a recycled row never keeps the
		// previous item's marker state.
		mHolder.selectIcon.setVisibility(ifModify?View.VISIBLE:View.GONE);
		mHolder.selectIcon.setSelected(mData.get(pos).isSelect);
		return convertView;
	}


}
