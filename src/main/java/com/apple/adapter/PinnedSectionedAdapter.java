package com.apple.adapter;

import android.view.View;
import android.view.ViewGroup;

/** 
 * 定位适配器接口
 */
public interface PinnedSectionedAdapter {

	/** 
	 * 检索部分头
	 */
	int getSectionHeaderViewType(int section);
	
	/** 
	 * 检索适配器中元素的个数
	 * @return 
	 */
	int getCount();
	
	/** 
	 * 根据位置获得部分位置
	 * @param position
	 * @return 
	 */
	int getSectionForPosition(int position);
	
	/** 
	 * 判断条目是否是头
	 * @param position
	 * @return 
	 */
	boolean isSectionHeader(int position);
	
	/** 
	 * 获取部分头视图
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return 
	 */
	View getSectionHeaderView(int position, View convertView, ViewGroup parent);
}
