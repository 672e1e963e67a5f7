/*
 * Covers downloading from start to finish. VideoDetail starts downloads through the bound service,
 * and DownloadManager and Task write plain and m3u8 files to external storage. DownLoadDao keeps
 * rows with their states and sizes, and MeDownloadActivity shows its two lists, the storage bar
 * and manage mode. The expected bytes are fetched separately from the same URLs with get and
 * served, and file() rebuilds the save path from the URL's MD5 and extension, so disk contents can
 * be compared byte for byte. Before each test the service statics are cleared and the table is
 * emptied.
 */
package com.elvatia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvotia.assit.DownLoadInfo;
import com.dorvotia.listener.Download_State;
import com.dorvotia.service.DownloadManager;
import com.dorvotia.service.Md5GenUtils;
import com.dorvotia.service.Task;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.MeDownloadActivity;
import com.elvatia.app.activity.VideoDetail;
import com.elvatia.app.database.DownLoadDao;
import com.elvatia.app.database.DownLoadEntity;
import com.elvatia.app.mediaplay.VideoViewDemo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestBase {

	private DownLoadDao dao;
	private HttpServer plain;

	@Before
	public void freshDownloadService() {
		// Clearing these makes startService wait for a new binder and manager instead of finding
		// ones left by an earlier test.
		EsBaseApp.mBinder = null;
		DownloadManager.mInst = null;
		DownloadManager.mcontext = null;
		dao = new DownLoadDao(RuntimeEnvironment.getApplication());
		// With the table empty, getDownloadStatue returns -1 for any video until a row is written.
		dao.deleteAll();
	}

	@After
	public void stopPlainServer() {
		// Only tests that call plain() set this field, so it is null otherwise.
		if (plain != null)
			plain.stop(0);
	}

	@Test
	public void plainAndM3u8DownloadsFromTheDetailFinishWithTheServersBytes() throws Exception {
		startService();
		// The server gives 112 an .mp4 and 113 an .m3u8 playlist, so one loop covers both download
		// kinds.
		for (int id : new int[] {112, 113}) {
			VideoDetail detail = launch(VideoDetail.class, new Intent().putExtra("id", "" + id));
			TextView download = detail.findViewById(R.id.txt_download);
			// The download button is enabled only once the detail has loaded.
			waitUntil("the detail", download::isEnabled);
			download.performClick();
			assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
			assertEquals(detail.getString(R.string.download_going), download.getText().toString());
			// A row exists as soon as the click returns, before any bytes arrive.
			assertTrue(dao.getDownloadStatue(id) != -1);
		}
		for (int id : new int[] {112, 113}) {
			waitUntil("download " + id + " done", () -> dao.getDownloadStatue(id) == 4);
			String url = url(id);
			assertEquals(file(url).getPath(), dao.getDownloadPath(id));
			assertTrue(dao.getDownloadPath(id).endsWith(id % 2 == 0 ? ".mp4" : ".m3u8"));
			// For the playlist, the file must equal its segments joined in playlist order.
			assertArrayEquals(served(url), Files.readAllBytes(file(url).toPath()));
		}
		VideoDetail done = launch(VideoDetail.class, new Intent().putExtra("id", "112"));
		TextView download = done.findViewById(R.id.txt_download);
		// A reopened detail for a finished video shows download_none and a disabled button.
		waitUntil("the finished state", () -> download.getText().toString().equals(done.getString(R.string.download_none)));
		assertFalse(download.isEnabled());
		done.findViewById(R.id.img_logo).performClick();
		Intent play = nextStarted(done);
		// Play is started with type 1 and the local file path instead of the remote URL.
		assertEquals(1, play.getIntExtra("type", 0));
		assertEquals(dao.getDownloadPath(112), play.getStringExtra("path"));
	}

	@Test
	public void finishedDownloadsPlayAndDeleteUnderTheStorageBar() throws Exception {
		startApp("dota2");
		File file = new File(Environment.getExternalStorageDirectory(), "done.mp4");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		row(114, 4, file, 3);
		// With ShadowStatFs's 4096-byte blocks, 2097152 blocks total 8 GiB and 524288 available
		// total 2 GiB, shown as 8.00GB and 2.00GB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 524288, 524288);
		MeDownloadActivity act = launch(MeDownloadActivity.class, new Intent());
		String shown = texts(act);
		assertTrue(shown, shown.contains("视频114") && shown.contains("已下载(1)") && shown.contains("下载中(0)"));
		assertTrue(shown, shown.contains("手机存储：总空间8.00GB，可用2.00GB"));
		ProgressBar bar = act.findViewById(R.id.phone_space_progress);
		// The bar counts in thousands of bytes, truncated: 8589934592/1000 is 8589934 and
		// 2147483648/1000 is 2147483, and the progress is the used part.
		assertEquals(8589934 - 2147483, bar.getProgress());
		AdapterView<?> list = act.findViewById(R.id.download_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = nextStarted(act);
		assertEquals(VideoViewDemo.class.getName(), play.getComponent().getClassName());
		assertEquals(file.getPath(), play.getStringExtra("path"));
		// txt_right enters manage mode, so the next row click selects the row instead of playing
		// it, and delete_btn then removes both the row and the file.
		act.findViewById(R.id.txt_right).performClick();
		list.performItemClick(list.getChildAt(0), 0, 0);
		act.findViewById(R.id.delete_btn).performClick();
		idle();
		assertTrue(dao.queryDownloadDone().isEmpty());
		assertFalse(file.exists());
		assertTrue(texts(act).contains("已下载(0)"));
	}

	@Test
	public void switchingListsLeavesManageMode() throws Exception {
		startApp("dota2");
		File file = new File(Environment.getExternalStorageDirectory(), "kept.mp4");
		Files.write(file.toPath(), new byte[] {1});
		row(114, 4, file, 1);
		MeDownloadActivity act = launch(MeDownloadActivity.class, new Intent());
		act.findViewById(R.id.txt_right).performClick();
		// Switching to the downloading list must leave manage mode: the bottom bar hides and the
		// storage bar shows again.
		act.findViewById(R.id.download_ing_btn).performClick();
		idle();
		assertEquals(View.GONE, act.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.phone_space_layout).getVisibility());
		act.findViewById(R.id.download_ed_btn).performClick();
		idle();
		AdapterView<?> list = act.findViewById(R.id.download_list);
		// Back on the finished list, a row click plays again, which shows that manage mode did not
		// survive the switch.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(file.getPath(), nextStarted(act).getStringExtra("path"));
	}

	@Test
	public void pauseThenResumeKeepsTheBytesOnDiskAndFetchesTheRestWithRange() throws Exception {
		startService();
		String url = url(116);
		// The 1000 kept bytes (0x55) differ from the served ones, so the final file shows whether
		// the task kept them and fetched only the rest.
		byte[] whole = served(url), kept = new byte[1000];
		Arrays.fill(kept, (byte) 0x55);
		File file = file(url);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), kept);
		// State 1 with the full size as total and the 1000-byte file as the current size, as a
		// partly fetched download.
		row(116, 1, file, whole.length);
		// The controller is kept so the screen can be destroyed at the end.
		ActivityController<MeDownloadActivity> screen = Robolectric.buildActivity(MeDownloadActivity.class, new Intent()).setup();
		MeDownloadActivity act = screen.get();
		idle();
		act.findViewById(R.id.download_ing_btn).performClick();
		idle();
		// The first click pauses: the row is stored with state 3 and the screen shows the paused
		// label.
		act.findViewById(R.id.lay_play).performClick();
		idle();
		assertEquals(3, dao.getDownloadStatue(116));
		assertTrue(texts(act).contains(act.getString(R.string.downloading_status_pause)));
		act.findViewById(R.id.lay_play).performClick();
		waitUntil("the resumed download", () -> dao.getDownloadStatue(116) == 4);
		byte[] expected = whole.clone();
		// The expected file is the served bytes with the first 1000 replaced by the kept ones.
		System.arraycopy(kept, 0, expected, 0, kept.length);
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
		waitUntil("the lists to move it", () -> texts(act).contains("下载中(0)") && texts(act).contains("已下载(1)"));
		int listeners = DownloadManager.mInst.mListeners.size();
		screen.destroy();
		// Destroying the screen must unregister exactly one listener from the manager.
		assertEquals(listeners - 1, DownloadManager.mInst.mListeners.size());
	}

	@Test
	public void deletingADownloadPausesTheTaskOfThatVideo() throws Exception {
		DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		DownLoadInfo a = info(112, url(112)), b = info(116, url(116));
		manager.addDownloadList(Arrays.asList(a, b));
		waitUntil("both downloads", () -> a.state == Download_State.DOWNLOAD_DONE && b.state == Download_State.DOWNLOAD_DONE);
		// Deleting a finished info sets it to paused; the second batch checks this again after the
		// manager has already run one batch.
		manager.deleteDownloadList(b);
		assertEquals(Download_State.DOWNLOAD_PAUSED, b.state);
		DownLoadInfo again = info(112, url(112));
		manager.addDownloadList(Arrays.asList(again));
		waitUntil("the second batch", () -> again.state == Download_State.DOWNLOAD_DONE);
		manager.deleteDownloadList(again);
		assertEquals(Download_State.DOWNLOAD_PAUSED, again.state);
	}

	@Test
	public void resumesThatCannotGoOnFetchTheWholeFileAndAFailedConnectionIsAnError() throws Exception {
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		String url = url(116);
		byte[] whole = served(url);
		DownLoadInfo lost = info(116, url);
		// Claims 1000 bytes already fetched; the run must still end with exactly the whole file.
		lost.currentBytes = 1000;
		// run() is called directly, so the task finishes on the test thread before the assertion.
		new Task(lost).run();
		assertArrayEquals(whole, Files.readAllBytes(file(url).toPath()));
		// This server ignores Range and returns 200 with the whole body, so the task must replace
		// the 1000 bytes on disk rather than append after them.
		String noRange = plain("/whole.mp4", whole);
		Files.write(file(noRange).toPath(), Arrays.copyOf(whole, 1000));
		DownLoadInfo resumed = info(1, noRange);
		resumed.currentBytes = 1000;
		new Task(resumed).run();
		assertArrayEquals(whole, Files.readAllBytes(file(noRange).toPath()));
		// Nothing listens on port 1, so the connection fails and the state must end as
		// DOWNLOAD_ERROR.
		DownLoadInfo refused = info(2, "http://127.0.0.1:1/v.mp4");
		new Task(refused).run();
		assertEquals(Download_State.DOWNLOAD_ERROR, refused.state);
	}

	@Test
	public void playlistsKeepSecureSegmentAddressesAndAFailedSegmentIsAnError() throws Exception {
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		// The bad segment is an absolute https address on port 1, which cannot connect; the good
		// one is a real segment next to 113's playlist.
		String bad = "https://127.0.0.1:1/seg0.ts", good = url(113).replace("index.m3u8", "seg0.ts");
		String list = plain("/list.m3u8", ("#EXTM3U\n" + bad + "\n" + good + "\n").getBytes("UTF-8"));
		DownLoadInfo info = info(3, list);
		Task task = new Task(info);
		// The absolute https entry is returned as written, and entries keep their playlist order.
		assertEquals(Arrays.asList(bad, good), task.getM3u8Url(list));
		task.run();
		// Either end state ends the wait, so the assertion below reports which one was reached.
		waitUntil("the playlist to end", () -> info.state == Download_State.DOWNLOAD_DONE || info.state == Download_State.DOWNLOAD_ERROR);
		assertEquals(Download_State.DOWNLOAD_ERROR, info.state);
	}

	@Test
	public void pathsAreSavedAndAVideoWithoutARowHasNoEntity() {
		DownLoadEntity row = new DownLoadEntity();
		row.thrid = 117;
		dao.insertDownload(row);
		row.id = dao.getDownloadId(117);
		row.state = 4;
		row.savePath = "done.mp4";
		// updatePath also stores the state, as getDownloadStatue reads 4 afterwards.
		dao.updatePath(row);
		assertEquals("done.mp4", dao.getDownloadPath(117));
		assertEquals(4, dao.getDownloadStatue(117));
		// A video with no row yields null instead of an empty entity.
		assertNull(dao.getDownloadEntity(118));
	}

	private void startService() {
		startApp("dota2");
		// The service is ready only when the binder is set, the manager exists and at least one
		// listener has registered.
		waitUntil("the download service", () -> EsBaseApp.mBinder != null && DownloadManager.mInst != null
				&& !DownloadManager.mInst.mListeners.isEmpty());
	}

	/** A download row as the detail screen writes it, then given a state, file and size as the service does. */
	private DownLoadEntity row(int video, int state, File file, int total) throws Exception {
		DownLoadEntity row = new DownLoadEntity();
		row.thrid = video;
		row.title = "视频" + video;
		row.url = url(video);
		dao.insertDownload(row);
		row.id = dao.getDownloadId(video);
		row.state = state;
		row.savePath = file.getPath();
		row.totalBytes = total;
		// The current size comes from the file actually on disk, narrowed to int.
		row.currentBytes = (int) file.length();
		dao.updateDownSize(row);
		return row;
	}

	/** An info as the 12-argument constructor makes it: id keeps its default of 0. */
	private static DownLoadInfo info(int video, String url) {
		// Only the URL, the video id and its title are set; every other argument is zero or null.
		return new DownLoadInfo(url, 0, 0, 0, null, null, 0, null, null, video, "视频" + video, null);
	}

	/** A local server that answers path with 200 and the whole body, whatever Range asks; returns its URL. */
	private String plain(String path, byte[] body) throws Exception {
		plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext(path, x -> {
			// Replies 200 with the whole body even when the request asks for a Range.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		plain.start();
		return "http://127.0.0.1:" + plain.getAddress().getPort() + path;
	}

	private static String url(int video) throws Exception {
		// The download URL is taken from the server's video detail, as the app would get it.
		return post("/video:detail", "id", "" + video).getJSONObject("data").getString("download_url");
	}

	private static File file(String url) {
		// Builds the save path as external storage, then the package name, then the MD5 of the URL
		// with the URL's extension.
		return new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getPackageName() + "/" + Md5GenUtils.generator(url) + "." + Md5GenUtils.resolve(url));
	}

	/** The file's bytes as served; for a playlist, its segments joined. */
	private static byte[] served(String url) throws Exception {
		if (!url.endsWith(".m3u8"))
			return get(url);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (String line : new String(get(url), "UTF-8").split("\n"))
			if (!line.isEmpty() && !line.startsWith("#"))
				all.write(get(url.substring(0, url.lastIndexOf('/') + 1) + line));
		return all.toByteArray();
	}

	private static byte[] get(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			byte[] b = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
