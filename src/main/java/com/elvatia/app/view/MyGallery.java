package com.elvatia.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover-flow style Gallery: the centered item is drawn full size and the others shrink with their
 * distance from the center.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {
	// scale of an item one item-width or more away from the center
	private static final float MIN_SCALE = 0.75f;

	public MyGallery(Context context) {
		super(context);
		// Without this, Gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		// A child that has not been laid out yet has width 0. It is left untransformed, which also
		// avoids dividing by zero below.
		if (width == 0)
			return false;
		// This is the horizontal center of the content area, inside the padding.
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		// The distance from the gallery center is measured in child widths and capped at 1. For a
		// width of 200 and a 100 px distance, offset is 0.5 and scale is 0.875.
		float offset = Math.min(1f, Math.abs(child.getLeft() + width / 2 - center) / (float) width);
		float scale = 1f - (1f - MIN_SCALE) * offset;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix m = t.getMatrix();
		// The child scales around its own center, so it shrinks in place.
		m.setScale(scale, scale, width / 2f, child.getHeight() / 2f);
		return true;
	}
}
