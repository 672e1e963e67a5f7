// Stand-in for the Vitamio player's MediaPlayer: decodes and plays nothing, so its settings have no effect.
package io.vov.vitamio;

public class MediaPlayer {
	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public void setPlaybackSpeed(float speed) {
	}
}
