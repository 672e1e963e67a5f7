/*
 * Base list adapter that keeps its rows in one list it shares with callers and treats a missing
 * list as an empty one.
 */
package com.apple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** 
 * 列表适配器基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	/** 
	 * 列表数据
	 */
	protected ArrayList<T> mListData;

	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/** 
	 * 设置数据并刷新
	 */
	public void setData(ArrayList<T> data) {
		mListData = data;
		notifyDataSetChanged();
	}

	/** 
	 * 当前数据，返回的就是适配器持有的列表
	 */
	public ArrayList<T> getData() {
		return mListData;
	}

	@Override
	public int getCount() {
		// A null list, which is the state before setData or after setData(null), counts as zero
		// rows.
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public T getItem(int position) {
		return mListData == null ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
