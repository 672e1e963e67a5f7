/*
 * Flattens sections into one list in which each section gives a header row followed by its items,
 * and converts between flat positions and (section, position in section) pairs. Subclasses supply
 * the counts and views per section. getCount, getItem, getItemId and getView translate flat
 * positions through getSectionForPosition, getPositionInSectionForPosition and isSectionHeader,
 * and each of these rescans the sections from the start on every call.
 */
package com.apple.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** 
 * 分组适配器：每组一个头，后跟该组的条目；列表位置与(组, 组内位置)互相换算
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedSectionedAdapter {

	/**
	 * These values also serve as the view-type ids, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/** 
	 * 各组条目数加上每组一个头
	 */
	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// The +1 is the header; for example, sections of 2 and 3 items give 3 + 4 = 7 rows.
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/** 
	 * 组头返回null
	 */
	@Override
	public Object getItem(int position) {
		if (isSectionHeader(position)) {
			return null;
		}
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		if (isSectionHeader(position)) {
			return 0;
		}
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	/** 
	 * 组头和条目使用不同的布局，分开复用
	 */
	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getSectionHeaderViewType(int section) {
		return HEADER_VIEW_TYPE;
	}

	/** 
	 * 列表位置所在的组；超出末尾时为最后一组
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The running end of each section decides the result: with sections of 2 and 3 items the
		// ends are 3 and then 7, so positions 0 to 2 fall in section 0 and 3 to 6 in section 1.
		int sectionStart = 0;
		int sectionCount = getSectionCount();
		for (int i = 0; i < sectionCount; i++) {
			sectionStart += getCountForSection(i) + 1;
			if (position < sectionStart) {
				return i;
			}
		}
		return sectionCount > 0 ? sectionCount - 1 : 0;
	}

	/** 
	 * 列表位置在组内的位置，组头为-1
	 */
	public int getPositionInSectionForPosition(int position) {
		int sectionStart = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int sectionEnd = sectionStart + getCountForSection(i) + 1;
			if (position < sectionEnd) {
				// The -1 skips the header: with sections of 2 and 3 items, position 4 gives 4 - 3
				// - 1 = 0, and the header at 3 gives -1.
				return position - sectionStart - 1;
			}
			sectionStart = sectionEnd;
		}
		return -1;
	}

	@Override
	public boolean isSectionHeader(int position) {
		int sectionStart = 0;
		// Headers sit at each section start, for example 0 and 3 for sections of 2 and 3 items,
		// and the loop stops once a start passes position.
		for (int i = 0; i < getSectionCount() && sectionStart <= position; i++) {
			if (position == sectionStart) {
				return true;
			}
			sectionStart += getCountForSection(i) + 1;
		}
		return false;
	}
}
