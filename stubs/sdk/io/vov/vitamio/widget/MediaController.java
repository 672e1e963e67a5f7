// Stand-in for the Vitamio player's MediaController: has no controls to draw; keeps whether it is shown.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MediaController {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	private boolean showing;

	public MediaController(Context context) {
	}

	public void show(int timeout) {
		showing = true;
		handler.removeCallbacks(fadeOut);
		if (timeout != 0)
			handler.postDelayed(fadeOut, timeout);
	}

	public void hide() {
		handler.removeCallbacks(fadeOut);
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}
}
