// Stand-in for the Vitamio player's VideoView: renders nothing; keeps the video it is given and reports it prepared on the main looper.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Uri uri;
	private MediaPlayer mediaPlayer;
	private MediaPlayer.OnPreparedListener onPreparedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/**
	 * Opens and decodes nothing, unlike Vitamio; onPrepared fires only for the latest call's
	 * player, with a listener set by then.
	 */
	public void setVideoURI(Uri uri) {
		this.uri = uri;
		final MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer == player && onPreparedListener != null)
					onPreparedListener.onPrepared(player);
			}
		});
	}

	public Uri getVideoURI() {
		return uri;
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setMediaController(MediaController controller) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void pause() {
	}
}
