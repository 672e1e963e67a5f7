/*
 * Callbacks a list uses to ask for a refresh or more rows, and to report scrolling.
 */
package com.apple.view.listview;

public interface IXListViewListener
{
	public void onRefresh();

	public void onLoadMore();

	public void onScroll();
}
