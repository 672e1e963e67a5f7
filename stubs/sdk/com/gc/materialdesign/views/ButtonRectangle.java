// Stand-in for the material-design library's ButtonRectangle: a plain button that shows its disabled background colour while disabled.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {
	private Integer backgroundColor;
	private Integer disabledBackgroundColor;

	public ButtonRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		applyBackground();
	}

	public void disabledBackgroundColor(int color) {
		disabledBackgroundColor = color;
		applyBackground();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		applyBackground();
	}

	private void applyBackground() {
		Integer color = isEnabled() || disabledBackgroundColor == null ? backgroundColor : disabledBackgroundColor;
		if (color != null)
			super.setBackgroundColor(color);
	}
}
