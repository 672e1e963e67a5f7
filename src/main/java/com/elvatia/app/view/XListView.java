/*
 * Delegates the pull-to-refresh header and load-more footer to an XListHelper, which is created in
 * every constructor through init. The class installs its own scroll listener to feed the helper.
 * Touch events reach the helper before ListView handles them, and clicks on the helper's rows are
 * consumed.
 */
package com.elvatia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.apple.view.listview.IXListViewListener;

/**
 * ListView with a pull-to-refresh header and a load-more footer. While pull refresh is enabled
 * (the default) the refresh header is the first list row, so adapter items start at position 1.
 */
public class XListView extends ListView {
	/**
	 * Created in init, and the refresh header is added at the same time, so it comes before any
	 * adapter is set.
	 */
	private XListHelper mHelper;

	public XListView(Context context) {
		super(context);
		init();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mHelper = new XListHelper(this);
		// This listener is the only source of idle-scroll load-more. A later setOnScrollListener
		// call replaces it, and loading at the bottom then stops.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mHelper.onScrollStateChanged(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mHelper.onScroll();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		mHelper.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable, boolean showFooter) {
		mHelper.setPullLoadEnable(enable, showFooter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mHelper.setXListViewListener(l);
	}

	/** Adds headerView after the refresh header, then sets the adapter. */
	public void setAdapter(ListAdapter adapter, View headerView) {
		// The header is recorded by the helper before the adapter is set, so it stays after the
		// refresh header if pull refresh is later turned off and back on.
		mHelper.addHeader(headerView);
		setAdapter(adapter);
	}

	public void startRefresh() {
		mHelper.startRefresh();
	}

	public void stopRefresh() {
		mHelper.stopRefresh();
	}

	public void stopLoadMore() {
		mHelper.stopLoadMore();
	}

	public void stopNoDataMore() {
		mHelper.stopNoDataMore();
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// A footer tap starts a load and returns true; a tap on the refresh header at position 0
		// is swallowed. Only other rows reach the item-click listener.
		return mHelper.onItemClick(position) || super.performItemClick(view, position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper's result is ignored; ListView still scrolls on the same event.
		mHelper.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
