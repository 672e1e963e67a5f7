/*
 * Adds the shared refresh header and load-more footer to the pinned-section list by forwarding the
 * public calls, touch events, item clicks and scroll callbacks to an XListHelper. Touch events
 * reach the helper before the base class, so the header height changes before the list handles the
 * same event. Clicks on the helper's own rows are consumed before the base class sees them.
 */
package com.elvatia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.apple.view.listview.BasePinnedListView;
import com.apple.view.listview.IXListViewListener;

/**
 * Pinned-section list with the same refresh header and load-more footer as XListView. The base
 * class stays its own scroll listener; the scroll callbacks are chained through super.
 */
public class PinnedXListView extends BasePinnedListView {
	/**
	 * Assigned only after the base constructor returns, so it is null for any call made during
	 * that constructor.
	 */
	private XListHelper mHelper;

	public PinnedXListView(Context context) {
		super(context);
		// Creating the helper also adds the refresh header as the first header row.
		mHelper = new XListHelper(this);
	}

	public PinnedXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHelper = new XListHelper(this);
	}

	public PinnedXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHelper = new XListHelper(this);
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
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The base class handles the scroll first, so pinned sections update even while the helper
		// is still null.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// the base may get scroll calls before the helper exists
		if (mHelper != null)
			mHelper.onScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (mHelper != null)
			mHelper.onScrollStateChanged(scrollState);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// A footer tap starts a load and the click goes no further; a tap on the refresh header at
		// position 0 is swallowed.
		return mHelper.onItemClick(position) || super.performItemClick(view, position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper's result is ignored; the base class still scrolls the list.
		mHelper.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
