/*
 * Renders the current drawable once into a cached bitmap the size of the padded content area, then
 * paints a circle whose fill is that bitmap through a shader. The cache is keyed on the drawable's
 * identity and the content size; invalidateDrawable drops the identity so the next onDraw
 * re-renders.
 */
package com.elvatia.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its drawable center-cropped inside a circle (avatars). The drawable is
 * rendered once into a bitmap, again whenever it changes, is replaced or the size changes.
 */
public class CircleImageView extends ImageView {
	/**
	 * Anti-aliasing smooths the circle's edge; the shader set in onDraw supplies the pixels.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The drawable the cached bitmap was rendered from; null forces a re-render.
	 */
	private Drawable mSource;
	private Bitmap mBitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void invalidateDrawable(Drawable dr) {
		if (dr == mSource)
			mSource = null;
		super.invalidateDrawable(dr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || w <= 0 || h <= 0)
			return;
		if (d != mSource || mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
			mSource = d;
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// The bounds are saved here and restored after drawing, so ImageView's own layout of
			// the drawable is unchanged.
			Rect old = d.copyBounds();
			int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			if (dw <= 0 || dh <= 0) {
				// Without an intrinsic size the drawable is stretched to fill the area.
				d.setBounds(0, 0, w, h);
			} else {
				// The larger ratio makes the drawable cover the whole area, and the excess falls
				// outside the bitmap. Example: a 200x100 drawable in a 100x100 area gives scale 1,
				// size 200x100 and bounds (-50,0,150,100), so 50 px are cropped on each side.
				float scale = Math.max(w / (float) dw, h / (float) dh);
				int sw = Math.round(dw * scale), sh = Math.round(dh * scale);
				d.setBounds((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2);
			}
			d.draw(new Canvas(mBitmap));
			d.setBounds(old);
			mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		canvas.save();
		// The bitmap starts at the content origin, so the canvas is moved past the padding.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// The radius is half the shorter side: a 100x60 area gets a circle of radius 30 centred at
		// (50,30).
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
		canvas.restore();
	}
}
