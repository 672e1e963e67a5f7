/*
 * Full-screen Vitamio video player activity. initView checks the native libraries and binds the
 * views. initData builds the MediaController and starts playback from the "path" extra. It then
 * schedules the header and controller to appear after 500 ms and hide after 3500 ms, using
 * mHandler messages Init and Hidden. A tap on the video toggles both and restarts the hide timer,
 * and the left button pauses playback and finishes the activity.
 */
package com.elvatia.app.mediaplay;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatia.app.R;
import com.elvatia.app.activity.EsBaseActivity;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoViewDemo extends EsBaseActivity {
	/** 视频播放视图 */
	VideoView mVideoView;
	/** 视频标题 */
	RelativeLayout lay_head;
	ImageButton leftView;
	TextView txt_left;
	/** 播放控制器 */
	MediaController controller;
	/**
	 * Message codes for mHandler: Init shows the header and controller, and Hidden hides both.
	 */
	final int Init = 1;
	final int Hidden = 2;
	/** 视频播放地址 */
	String path = "";
	boolean ifUpdate;
	/**
	 * A single runnable instance, so removeCallbacks can cancel a pending hide.
	 */
	Hidden mHidden;

	@Override
	protected void initView(Bundle bundle) {
		// If the library check fails, the method returns before setContentView and every view
		// field stays null.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Vitamio.isInitialized(this);
		setContentView(R.layout.videoview);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		lay_head = (RelativeLayout) findViewById(R.id.lay_head);
		leftView = (ImageButton) findViewById(R.id.left_btn);
		txt_left = (TextView) findViewById(R.id.txt_left);

	}

	@Override
	protected void initLisitener() {

		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event; only touches in the top band set it.
				boolean ifInter = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.i("", "onTouch");
					// 顶部区域的触摸直接消费，不切换标题栏和控制器
					if (event.getY() < 50) {
						ifInter = true;
						break;
					}
					// Cancels any pending hide so an earlier timer cannot close a header that was
					// just reopened.
					mHandler.removeCallbacks(mHidden);

					if (lay_head.getVisibility() == View.VISIBLE) {
						controller.hide();
						lay_head.setVisibility(View.GONE);
					}

					else {
						lay_head.setVisibility(View.VISIBLE);
						// The 6000 ms timeout seldom applies, because the Hidden message at 3500
						// ms hides the controller too.
						controller.show(6 * 1000);

						mHandler.postDelayed(mHidden, 3500);
					}
					break;
				}

				case MotionEvent.ACTION_MOVE:

					break;

				case MotionEvent.ACTION_UP:

					break;
				}
				return ifInter;
			}
		});
		setOnClickListener(R.id.left_btn);

	}

	@Override
	protected void initData(Bundle bundle) {

		controller = new MediaController(this);
		playfunction();
		// Must exist before the postDelayed below hands it to mHandler.
		mHidden = new Hidden();
		// Posts Init after 500 ms to show the header and controller; the hide at 3500 ms then
		// removes them.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = Init;
				mHandler.sendMessage(msg);
			}
		}, 500);
		// 定时隐藏标题栏和播放控制器
		mHandler.postDelayed(mHidden, 3500);

		txt_left.setText(getIntent().getStringExtra("title"));

	}

	@Override
	protected void initStyle() {

		lay_head.setBackgroundColor(getResources().getColor(R.color.black));
	}

	void playfunction() {
		path = getIntent().getStringExtra("path");

		Log.i("", "playfunction===path=" + path);
		if (getIntent().getIntExtra("type", 0) == 1) {
			mVideoView.setVideoURI(Uri.parse("file:///" + path));
		} else
			mVideoView.setVideoPath(path);

		mVideoView.setVideoLayout(2, 0);
		mVideoView.setMediaController(controller);
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1f);// 播放速度
			}
		});

	}

	/**
	 * Created during construction of the activity, so handleMessage runs on the main thread, where
	 * view changes are allowed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Init: {
				lay_head.setVisibility(View.VISIBLE);
				controller.show(6 * 1000);

				break;
			}

			case Hidden: {

				lay_head.setVisibility(View.GONE);
				controller.hide();
				break;
			}

			default:
				break;
			}

		}
	};

	class Hidden implements Runnable {

		@Override
		public void run() {
			// The hide is routed through handleMessage, so the timed hide and any other Hidden
			// message share one code path.
			Message msg = new Message();
			msg.what = Hidden;

			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void treatClickEvent(View v) {
		super.treatClickEvent(v);
		switch (v.getId()) {
		case R.id.left_btn: {
			// Pauses before finishing so playback stops at once.
			mVideoView.pause();
			mVideoView.destroyDrawingCache();
			finish();
			break;
		}

		default:
			break;
		}

	}
}
