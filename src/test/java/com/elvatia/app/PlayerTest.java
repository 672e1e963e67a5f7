/*
 * Checks that the video detail screen passes the player the video's remote URL, and that once a
 * finished download row exists for that id it passes a file URI for the local file instead. The
 * test loads the detail of video 101 and plays it through play(), which clicks the logo and
 * launches the VideoViewDemo that the click started. It then inserts a downloadinfo row and plays
 * again. surface() returns the VideoView the player renders into, so both runs can be compared on
 * the URI it was given.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.elvatia.app.activity.VideoDetail;
import com.elvatia.app.database.DBOpenHelper;
import com.elvatia.app.mediaplay.VideoViewDemo;

import io.vov.vitamio.widget.VideoView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlayerTest extends AppTestBase {

	@Test
	public void aVideoPlaysFromItsStreamUntilItsDownloadIsDoneThenFromTheFile() throws Exception {
		startApp("dota2");
		JSONObject video = post("/video:detail", "id", "101").getJSONObject("data");
		VideoDetail detail = launch(VideoDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoDetail.class).putExtra("id", "101"));
		String title = video.getString("title");
		// The detail loads asynchronously, so waiting for its title makes sure the URL is loaded
		// before play is pressed.
		waitUntil("the video", () -> texts(detail).contains(title));

		VideoViewDemo player = play(detail);
		assertEquals(video.getString("url"), player.getIntent().getStringExtra("path"));
		assertEquals(Uri.parse(video.getString("url")), surface(player).getVideoURI());
		assertTrue(texts(player).contains(title));
		// Closing the player with the left button returns to the same detail screen, so the second
		// play starts from there.
		player.findViewById(R.id.left_btn).performClick();
		assertTrue(player.isFinishing());

		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "101.mp4");
		ContentValues row = new ContentValues();
		row.put("thirdid", 101);
		// A row with thirdid 101, statue 4 and a path is what the second play should pick up; the
		// file itself is never written, so only the URI is checked.
		row.put("statue", 4);
		row.put("path", file.getPath());
		DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("downloadinfo", null, row);
		Uri played = surface(play(detail)).getVideoURI();
		assertEquals("file", played.getScheme());
		// Comparing File objects checks the path without depending on how the URI encodes it.
		assertEquals(file, new File(played.getPath()));
	}

	private static VideoViewDemo play(VideoDetail detail) {
		detail.findViewById(R.id.img_logo).performClick();
		// The click starts the player only as an intent; checking its class before launching gives
		// a clear failure if another screen opened.
		Intent intent = nextStarted(detail);
		assertEquals(VideoViewDemo.class.getName(), intent.getComponent().getClassName());
		return launch(VideoViewDemo.class, intent);
	}

	private static VideoView surface(VideoViewDemo player) {
		return (VideoView) player.findViewById(R.id.surface_view);
	}
}
