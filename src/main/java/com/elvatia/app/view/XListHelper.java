/*
 * Owns a refresh header and a load-more footer for a ListView and drives them from the touch,
 * scroll and click events that the owning list forwards. A downward drag at the top of the list
 * grows the header. Releasing it beyond the full header height sets mRefreshing and calls
 * onRefresh, and the owner ends the refresh with stopRefresh. An idle scroll that shows the
 * footer, or a tap on it, calls startLoadMore, which stays blocked until stopLoadMore or
 * stopNoDataMore is called. The header's visible height lives only in its container's layout
 * params.
 */
package com.elvatia.app.view;

import java.util.ArrayList;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.R;

/**
 * Pull-to-refresh header and load-more footer shared by XListView and PinnedXListView. While pull
 * refresh is enabled the refresh header is the list's first header; with it disabled the list has
 * no header of its own. The footer is attached only while setPullLoadEnable shows it.
 */
class XListHelper implements View.OnClickListener {
	/**
	 * The header uses NORMAL, READY and LOADING; the footer uses NORMAL, LOADING and NO_MORE.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_NO_MORE = 3;
	// the header grows by the drag distance divided by this
	private static final float OFFSET_RADIO = 1.8f;

	private final ListView mList;
	private final View mHeaderView, mHeaderContainer, mHeaderProgress, mFooterView, mFooterProgress;
	private final TextView mHeaderHint, mFooterHint;
	/**
	 * The fixed height of the header content from the layout: it is both the pull threshold and
	 * the height kept while refreshing.
	 */
	private final int mHeaderHeight;
	/**
	 * Headers added through addHeader are kept so setPullRefreshEnable can put them back after the
	 * refresh header.
	 */
	private final ArrayList<View> mExtraHeaders = new ArrayList<View>();
	private IXListViewListener mListener;
	private ValueAnimator mAnimator;
	private boolean mEnablePullRefresh = true, mRefreshing;
	private boolean mEnablePullLoad, mFooterAdded, mLoading, mNoMore;
	/**
	 * -1 means no touch is being tracked; any event that is neither DOWN nor MOVE resets it.
	 */
	private float mLastY = -1;

	XListHelper(ListView list) {
		mList = list;
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = mHeaderView.findViewById(R.id.xlistview_header_container);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progress);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint);
		mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progress);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterView.setOnClickListener(this);
		// The header is added as a non-selectable row, which matches the default of
		// mEnablePullRefresh being true.
		list.addHeaderView(mHeaderView, null, false);
	}

	void setPullRefreshEnable(boolean enable) {
		// Returning early on an unchanged value stops the header from being added twice.
		if (enable == mEnablePullRefresh)
			return;
		mEnablePullRefresh = enable;
		if (enable) {
			// headers added meanwhile are put back after the refresh header so it stays first
			for (View v : mExtraHeaders)
				mList.removeHeaderView(v);
			mList.addHeaderView(mHeaderView, null, false);
			for (View v : mExtraHeaders)
				mList.addHeaderView(v);
		} else {
			mList.removeHeaderView(mHeaderView);
		}
	}

	void setPullLoadEnable(boolean enable, boolean showFooter) {
		// The flag only gates startLoadMore; whether the footer is shown is controlled separately
		// by showFooter.
		mEnablePullLoad = enable;
		if (showFooter && !mFooterAdded)
			mList.addFooterView(mFooterView, null, false);
		else if (!showFooter && mFooterAdded)
			mList.removeFooterView(mFooterView);
		mFooterAdded = showFooter;
	}

	void addHeader(View header) {
		mExtraHeaders.add(header);
		mList.addHeaderView(header);
	}

	void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	void startRefresh() {
		// With the header disabled, mRefreshing is still set and the listener still runs; only the
		// visual part is skipped.
		if (mEnablePullRefresh) {
			cancelAnimation();
			setVisibleHeight(mHeaderHeight);
			setHeaderState(STATE_LOADING);
			mList.setSelection(0);
		}
		mRefreshing = true;
		if (mListener != null)
			mListener.onRefresh();
	}

	void stopRefresh() {
		mRefreshing = false;
		cancelAnimation();
		setVisibleHeight(0);
		setHeaderState(STATE_NORMAL);
	}

	void stopLoadMore() {
		mLoading = false;
		mNoMore = false;
		setFooterState(STATE_NORMAL);
	}

	void stopNoDataMore() {
		mLoading = false;
		mNoMore = true;
		setFooterState(STATE_NO_MORE);
	}

	/** Asks for the next page once until stopLoadMore or stopNoDataMore; an empty list has none. */
	void startLoadMore() {
		ListAdapter adapter = mList.getAdapter();
		// The adapter's count includes header and footer rows. With a refresh header and a footer,
		// a count of 2 means there are no data rows, so no load starts.
		if (!mEnablePullLoad || mLoading || mNoMore || mListener == null || adapter == null
				|| adapter.getCount() <= mList.getHeaderViewsCount() + mList.getFooterViewsCount())
			return;
		// The flag is set before the callback, so any trigger during the request returns early.
		mLoading = true;
		setFooterState(STATE_LOADING);
		mListener.onLoadMore();
	}

	@Override
	public void onClick(View v) {
		startLoadMore();
	}

	/** Returns true for the list's own rows: the footer loads more, the refresh header does nothing. */
	boolean onItemClick(int position) {
		// The footer is the last row, so it sits at position getCount() - 1.
		if (mFooterAdded && position == mList.getCount() - 1) {
			startLoadMore();
			return true;
		}
		return mEnablePullRefresh && position == 0;
	}

	void onScroll() {
		if (mListener != null)
			mListener.onScroll();
	}

	void onScrollStateChanged(int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mFooterAdded
				&& mList.getLastVisiblePosition() == mList.getCount() - 1)
			startLoadMore();
	}

	void onTouchEvent(MotionEvent ev) {
		// If the first event seen is a MOVE, tracking starts from it and that first delta is 0.
		if (mLastY == -1)
			mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The list must be at its top. Dragging up is allowed only while the header is open,
			// so an upward drag can close it.
			if (mEnablePullRefresh && mList.getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				cancelAnimation();
				// The drag is damped: a 90 px downward drag opens the header by 50 px (90 / 1.8).
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mRefreshing)
					setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// This keeps the header as the top row while its height changes.
				mList.setSelection(0);
			}
			break;
		// UP, CANCEL and any other action end the drag.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && mList.getFirstVisiblePosition() == 0) {
				if (!mRefreshing && getVisibleHeight() > mHeaderHeight) {
					mRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null)
						mListener.onRefresh();
				}
				// This runs after mRefreshing may have been set, so a new refresh springs to full
				// height instead of closing.
				resetHeaderHeight();
			}
			break;
		}
	}

	/** Springs the header back: to its full height while refreshing, else closed. */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		int target = mRefreshing ? mHeaderHeight : 0;
		// If a refresh is running but the header is only partly open, it is left alone: with a
		// header of 80 and a height of 40, it stays at 40.
		if (height == target || (mRefreshing && height < mHeaderHeight))
			return;
		cancelAnimation();
		mAnimator = ValueAnimator.ofInt(height, target).setDuration(300);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void cancelAnimation() {
		if (mAnimator != null)
			mAnimator.cancel();
		// Nulling the field makes repeated calls harmless.
		mAnimator = null;
	}

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Upward drags subtract from the height, so negative values are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setText(state == STATE_LOADING ? R.string.xlistview_footer_hint_loading
				: state == STATE_NO_MORE ? R.string.xlistview_footer_hint_nomore : R.string.xlistview_footer_hint_normal);
	}
}
