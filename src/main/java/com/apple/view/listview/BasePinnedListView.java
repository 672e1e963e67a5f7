/*
 * Draws the header of the topmost visible section pinned over the rows. The list registers itself
 * as its own scroll listener. On each scroll it asks the PinnedSectionedAdapter for the first
 * row's section and that section's header view, measures the header, and computes an offset so the
 * next section's header pushes it up. dispatchDraw then paints the header over the children.
 */
package com.apple.view.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.apple.adapter.PinnedSectionedAdapter;

public class BasePinnedListView extends ListView implements AbsListView.OnScrollListener {
    
    private PinnedSectionedAdapter mAdapter;
    /**
     * Header drawn on top; null when nothing should be pinned.
     */
    private View mCurrentHeader;
    /**
     * Vertical shift of the pinned header: zero, or negative while the next section header pushes
     * it upward.
     */
    private float mHeaderOffset;
    private boolean mShouldPin = true;
    private int mCurrentSection = 0;
    protected boolean isHasTitle = false;

    /**
     * View type of mCurrentHeader, so it is reused as a convertView only for a header of the same
     * type.
     */
    private int mCurrentHeaderViewType = 0;
    public float pinnedHeaderHeight;

    public BasePinnedListView(Context context) {
        super(context);
        // Pinning depends on this registration; a later setOnScrollListener call replaces it, and
        // onScroll then stops running.
        super.setOnScrollListener(this);
    }

    public BasePinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public BasePinnedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }
    
    public boolean isHasTitle() {
        return isHasTitle;
    }

    public void setHasTitle(boolean isHasTitle) {
        this.isHasTitle = isHasTitle;
    }
    
    public void setPinHeaders(boolean shouldPinHeaders) {
        this.mShouldPin = shouldPinHeaders;
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Throws ClassCastException for any adapter that is not a PinnedSectionedAdapter.
        mAdapter = (PinnedSectionedAdapter) adapter;        
        super.setAdapter(adapter);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mAdapter == null || mAdapter.getCount() == 0 || !mShouldPin || (firstVisibleItem < getHeaderViewsCount())) {
            // no pinned header: make every visible child visible again
            mCurrentHeader = null;
            mHeaderOffset = 0.0f;
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                View header = getChildAt(i - firstVisibleItem);
                if (header != null)
                    header.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Moves past the list's header views so the value indexes the adapter; with one header
        // view and first visible item 5, adapter position 4 is used.
        firstVisibleItem -= getHeaderViewsCount();

        int section = mAdapter.getSectionForPosition(firstVisibleItem);
        
        int viewType = mAdapter.getSectionHeaderViewType(section);
        mCurrentHeader = getSectionHeaderView(section, ((mCurrentHeaderViewType == viewType) ? mCurrentHeader : null));
        ensurePinnedHeaderLayout(mCurrentHeader);
        mCurrentHeaderViewType = viewType;
        mHeaderOffset = 0.0f;
        // Visible section headers that sit within the pinned header's height below the top push
        // the pinned header up; those at or above the top are hidden so they are not drawn twice.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            if (mAdapter.isSectionHeader(i)) {
                View header = getChildAt(i - firstVisibleItem);
                
                float headerTop = header.getTop();
                float pinnedHeaderHeight = mCurrentHeader.getMeasuredHeight();
                header.setVisibility(View.VISIBLE);                     
                if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
                    // Example: a header 40 high with its top at 30 gives an offset of -10, so the
                    // pinned header moves 10 pixels up.
                    mHeaderOffset = headerTop - header.getHeight();
                } else if (headerTop <= 0) {
                    header.setVisibility(INVISIBLE);
                }
            }
        }

    invalidate();
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    private View getSectionHeaderView(int section, View oldView) {
        boolean shouldLayout = (section != mCurrentSection || oldView == null);

        View view = mAdapter.getSectionHeaderView(section, oldView, BasePinnedListView.this);

        if (shouldLayout) {
            // a new section, thus a new header. We should lay it out again
            ensurePinnedHeaderLayout(view);
            mCurrentSection = section;
        }
        
        return view;
    }

    private View getHeaderView(int section, View oldView) {
        boolean shouldLayout = (section != mCurrentSection || oldView == null);

        View view = mAdapter.getSectionHeaderView(section, oldView, BasePinnedListView.this);

        if (shouldLayout) {
            // a new section, thus a new header. We should lay it out again
            ensurePinnedHeaderLayout(view);
            mCurrentSection = section;
        }

        return view;
    }
    
    /**
     * Measures the header at the list's width, using a positive fixed layout height exactly and
     * otherwise its natural height. It is laid out at the origin because dispatchDraw places it by
     * translating the canvas.
     */
    private void ensurePinnedHeaderLayout(View header) {
        if (header.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int heightSpec;

            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }

            header.measure(widthSpec, heightSpec);
            int headHeight = header.getMeasuredHeight();
            header.layout(0, 0, getWidth(), headHeight);
        }
    }
    
    @SuppressLint("NewApi")
	@Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        if (mAdapter != null && mShouldPin && mCurrentHeader != null) {
            // Saving and restoring keeps the translation and clip from affecting later drawing;
            // the clip limits painting to the header's height.
            int saveCount = canvas.save();
            canvas.translate(0, mHeaderOffset);
            canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
            mCurrentHeader.draw(canvas);
            canvas.restoreToCount(saveCount);            
        }
    }
}
