package com.elvatia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Non-scrolling GridView that measures to the height of all its rows (used inside a list header). */
public class SourcePanel extends GridView {

	public SourcePanel(Context context) {
		super(context);
	}

	public SourcePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SourcePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes the GridView measure every row instead of scrolling.
		// Shifting by 2 keeps the size within MeasureSpec's 30-bit size field.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
