/*
 * Tests the video tab in MainActivity and the video detail screen against server's data for the
 * game dota2: the latest and recommended lists, the recommend-follow grid and its batches,
 * subscriptions, following while logged out through a trial account, favourites, including replies
 * that disagree with the screen, and the play history. videoTab() launches the main screen and
 * opens the community tab, keeping the activity in main for the nextStarted(main) checks; child()
 * returns the fragment inside the tab's lay_head, which switches between EmptySubscribe and
 * SubscribeFragement. video() adds game=dota2 to each query so the expected data matches what the
 * app asks for. click() insists the view is enabled and idles so that its handlers run.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.LoginActivity;
import com.elvatia.app.activity.MainActivity;
import com.elvatia.app.activity.VideoDetail;
import com.elvatia.app.data.EmptySubEntity;
import com.elvatia.app.database.HistoryDB;
import com.elvatia.app.fragment.EmptySubscribe;
import com.elvatia.app.fragment.NewsFragement;
import com.elvatia.app.fragment.SubscribeFragement;
import com.elvatia.app.fragment.VideoFragement;
import com.elvatia.app.mediaplay.VideoViewDemo;
import com.elvatia.app.view.XListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VideoTest extends AppTestBase {

	/**
	 * Set only by videoTab(), so a test that checks nextStarted(main) must call videoTab() first.
	 */
	private MainActivity main;

	@Test
	public void latestAndRecommendedListsShowTheServersPagesAndOpenTheDetail() throws Exception {
		VideoFragement tab = videoTab();
		// The news_head header switches the list to the latest videos.
		click(tab.getView().findViewById(R.id.news_head));
		JSONObject latest = video("/video:list", "type", "latest").getJSONArray("data").getJSONObject(0);
		waitUntil("the latest videos", () -> texts(tab.getView()).contains(latest.optString("title")));
		click(tab.getView().findViewById(R.id.lay_left));
		assertEquals(latest.getString("id"), nextStarted(main).getStringExtra("id"));
		click(tab.getView().findViewById(R.id.recommend_head));
		String top = video("/video:list", "type", "recommend").getJSONArray("data").getJSONObject(0).getString("title");
		waitUntil("the recommended videos", () -> texts(tab.getView()).contains(top));
		// Recreating the fragment from the same arguments must restore the recommended list rather
		// than a default one.
		NewsFragement again = (NewsFragement) Fragment.instantiate(main, NewsFragement.class.getName(), child(tab).getArguments());
		tab.getChildFragmentManager().beginTransaction().replace(R.id.lay_head, again).commitNow();
		waitUntil("the recreated recommended list", () -> texts(again.getView()).contains(top));
		XListView list = again.getView().findViewById(R.id.list_sub);
		// Clicking the last row, the footer, starts loading the next page and shows the loading
		// text.
		list.performItemClick(null, list.getCount() - 1, 0);
		assertEquals("正在加载…", footer(list));
		// A failure on the list path must reset the footer so paging can be tried again.
		again.onFailure(null, null, "/video:list");
		assertEquals("查看更多", footer(list));
	}

	@Test
	public void aBatchOfNineShowsEachItemAroundTheChangeBatchCell() throws Exception {
		EmptySubscribe empty = (EmptySubscribe) child(videoTab());
		EmptySubEntity batch = new EmptySubEntity();
		// Nine items plus the change-batch cell at position 7 give ten cells, so from cell 8 on
		// each item sits one place later: cell 8 shows N7 and cell 9 shows N8.
		batch.paser(("{'page_info':{'current_page':1},'status':{'code':200},'data':[{'name':'N0'},{'name':'N1'},{'name':'N2'},"
				+ "{'name':'N3'},{'name':'N4'},{'name':'N5'},{'name':'N6'},{'name':'N7'},{'name':'N8'}]}").replace('\'', '"'));
		empty.onSuccess("", batch, "/video:recommendFollow");
		AdapterView<?> grid = empty.getView().findViewById(R.id.grid_sub);
		for (int cell = 8; cell <= 9; cell++)
			assertEquals("N" + (cell - 1), ((TextView) grid.getAdapter().getView(cell, null, grid).findViewById(R.id.item_title)).getText().toString());
	}

	@Test
	public void subscriptionsListTheVideosOfFollowedEntities() throws Exception {
		String token = user("vsub");
		JSONObject ent = video("/video:recommendFollow").getJSONArray("data").getJSONObject(2);
		// A follow is submitted as category_id, the same key that key() builds.
		post("/userfollow/submit", "token", token, "result", ent.getString("category") + "_" + ent.getInt("id"));
		loggedInWith(token);
		JSONObject first = video("/video:userfollow:list", "token", token).getJSONArray("data").getJSONObject(0).getJSONObject("video_info");
		VideoFragement tab = videoTab();
		waitUntil("the followed videos", () -> texts(tab.getView()).contains(first.optString("title")));
		assertTrue(texts(tab.getView()).contains(ent.getString("name")));
		AdapterView<?> list = tab.getView().findViewById(R.id.list_sub);
		// Row 1 is expected to open the first followed video.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(first.getString("id"), nextStarted(main).getStringExtra("id"));
	}

	@Test
	public void withNothingFollowedTheGridChangesBatchAndFollowsTheSelection() throws Exception {
		String token = user("vempty");
		loggedInWith(token);
		VideoFragement tab = videoTab();
		// Both batches are read from server first so their names can be found on screen.
		JSONArray batch1 = video("/video:recommendFollow").getJSONArray("data"), batch2 = video("/video:recommendFollow", "page", "2").getJSONArray("data");
		waitUntil("the recommendations", () -> texts(tab.getView()).contains(batch1.optJSONObject(0).optString("name")));
		assertTrue(texts(tab.getView()).contains(main.getString(R.string.changebatch)));
		AdapterView<?> grid = tab.getView().findViewById(R.id.grid_sub);
		// Position 7 is the change-batch cell, so this click loads the second batch.
		grid.performItemClick(grid.getChildAt(7), 7, 7);
		waitUntil("the next batch", () -> texts(tab.getView()).contains(batch2.optJSONObject(0).optString("name")));
		// Idling lets the grid rebuild before its cells are selected.
		idle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		// Selecting cells 0 and 3 gives a count of 2.
		assertEquals("2", ((TextView) tab.getView().findViewById(R.id.txt_select)).getText().toString());
		click(tab.getView().findViewById(R.id.btn_follow));
		waitUntil("the follows on the server", () -> server.followsOf("vempty").size() == 2);
		// The two follows must be exactly the selected entries of the second batch.
		assertTrue(server.followsOf("vempty").containsAll(Arrays.asList(key(batch2.getJSONObject(0)), key(batch2.getJSONObject(3)))));
		String title = video("/video:userfollow:list", "token", token).getJSONArray("data").getJSONObject(0).getJSONObject("video_info").getString("title");
		// Once something is followed, the tab swaps its child to SubscribeFragement.
		waitUntil("the subscriptions", () -> child(tab) instanceof SubscribeFragement && texts(tab.getView()).contains(title));
	}

	@Test
	public void loggedOutFollowAsksToLogInOrTryThenFollowsAsTheTrialUser() throws Exception {
		VideoFragement tab = videoTab();
		assertTrue(child(tab) instanceof EmptySubscribe);
		String name = video("/video:recommendFollow").getJSONArray("data").getJSONObject(1).getString("name");
		waitUntil("the recommendations", () -> texts(tab.getView()).contains(name));
		AdapterView<?> grid = tab.getView().findViewById(R.id.grid_sub);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		View follow = tab.getView().findViewById(R.id.btn_follow);
		click(follow);
		// The negative answer opens the login screen; the positive one below creates a trial
		// account instead.
		answer(main.getString(R.string.unlogin_msg), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		click(follow);
		answer(main.getString(R.string.unlogin_msg), DialogInterface.BUTTON_POSITIVE);
		waitUntil("the trial account", () -> !MySharedPreferencesMgr.getString("user_token", "").isEmpty());
		click(follow);
		waitUntil("the subscriptions", () -> child(tab) instanceof SubscribeFragement && texts(tab.getView()).contains(name));
	}

	@Test
	public void detailShowsTagsAndRelatedAndFavouritesOnTheServer() throws Exception {
		loggedInWith(user("vfav"));
		JSONObject d = video("/video:detail", "id", "106").getJSONObject("data");
		VideoDetail detail = detail(106);
		String shown = texts(detail);
		for (int i = 0; i < d.getJSONArray("tag_info").length(); i++)
			assertTrue(shown, shown.contains(d.getJSONArray("tag_info").getJSONObject(i).getString("name")));
		assertTrue(shown, shown.contains(d.getJSONArray("recommend_info").getJSONObject(0).getString("title")));
		TextView favourite = detail.findViewById(R.id.txt_favorite);
		click(favourite);
		// The label must agree with server after each toggle.
		waitUntil("the favourite", () -> server.favoritesOf("vfav").contains(106) && favourite.getText().equals(detail.getString(R.string.favorited)));
		click(favourite);
		waitUntil("the removal", () -> server.favoritesOf("vfav").isEmpty() && favourite.getText().equals(detail.getString(R.string.favorite)));
	}

	@Test
	public void playOpensThePlayerAndRecordsTheHistory() throws Exception {
		VideoDetail detail = detail(108);
		click(detail.findViewById(R.id.img_logo));
		Intent play = nextStarted(detail);
		assertEquals(VideoViewDemo.class.getName(), play.getComponent().getClassName());
		// Type 0 is expected for online play; the default of -1 makes a missing extra fail.
		assertEquals(0, play.getIntExtra("type", -1));
		assertEquals(video("/video:detail", "id", "108").getJSONObject("data").getString("url"), play.getStringExtra("path"));
		// Playing records the video at the head of the history.
		assertEquals(108, new HistoryDB(detail).queryAll().datas.get(0).id);
	}

	@Test
	public void favouriteRepliesOutOfStepWithTheScreenAreShownAndFollowed() throws Exception {
		VideoDetail out = detail(110);
		click(out.findViewById(R.id.txt_favorite));
		// A logged-out favourite click asks the user to log in.
		assertEquals(out.getString(R.string.unlogin_msg), dialogTitle());
		String token = user("vfav2");
		loggedInWith(token);
		VideoDetail detail = detail(110);
		TextView favourite = detail.findViewById(R.id.txt_favorite);
		// server already holds the favourite while the screen still shows none; the click gets a
		// 407 reply and the label follows server.
		post("/userfavorite/submit", "token", token, "id", "110");
		click(favourite);
		waitUntil("the 407 reply", () -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(detail.getString(R.string.favorited), favourite.getText().toString());
		// The reverse case: server already removed it, the click gets a 406 reply and the label
		// goes back.
		post("/userfavorite/remove", "token", token, "ids", "110");
		click(favourite);
		waitUntil("the 406 reply", () -> "还没有收藏该视频".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(detail.getString(R.string.favorite), favourite.getText().toString());
		assertTrue(favourite.isEnabled());
	}

	@Test
	public void aTrialLoginAfterTheDetailFailedLoadsIt() throws Exception {
		startApp("dota2");
		// An unreachable base URL makes the first detail load fail; it is restored at once so that
		// later requests reach server.
		EsBaseApp.BASE_URL = "http://127.0.0.1:1/v1";
		VideoDetail detail = launch(VideoDetail.class, new Intent().putExtra("id", "106"));
		EsBaseApp.BASE_URL = server.baseUrl();
		// Replies with no entity for both favourite paths arrive before any detail has loaded; the
		// test carries on only if they are handled without an exception.
		detail.onSuccess("", null, "/userfavorite/submit");
		detail.onSuccess("", null, "/userfavorite/remove");
		click(detail.findViewById(R.id.txt_favorite));
		answer(detail.getString(R.string.unlogin_msg), DialogInterface.BUTTON_POSITIVE);
		String title = video("/video:detail", "id", "106").getJSONObject("data").getString("title");
		// Logging in as a trial user must load the detail that failed before.
		waitUntil("the detail", () -> texts(detail).contains(title));
	}

	private VideoFragement videoTab() {
		main = launch(MainActivity.class, startApp("dota2"));
		click(main.findViewById(R.id.layout_community));
		return (VideoFragement) main.getFragmentManager().findFragmentById(R.id.lay_head);
	}

	private VideoDetail detail(int id) throws Exception {
		startApp("dota2");
		VideoDetail detail = launch(VideoDetail.class, new Intent().putExtra("id", "" + id));
		String title = video("/video:detail", "id", "" + id).getJSONObject("data").getString("title");
		waitUntil("the detail", () -> texts(detail).contains(title));
		return detail;
	}

	private static Fragment child(VideoFragement tab) {
		return tab.getChildFragmentManager().findFragmentById(R.id.lay_head);
	}

	private static JSONObject video(String path, String... fields) throws Exception {
		// copyOf pads the array with two nulls, which are then filled: ("type", "latest") becomes
		// ("type", "latest", "game", "dota2").
		String[] all = Arrays.copyOf(fields, fields.length + 2);
		all[fields.length] = "game";
		all[fields.length + 1] = "dota2";
		return post(path, all);
	}

	private static String footer(XListView list) {
		// The footer is the last row of the adapter.
		return ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_hint)).getText().toString();
	}

	private static String key(JSONObject e) {
		return e.optString("category") + "_" + e.optInt("id");
	}

	private static String user(String name) throws Exception {
		// The mobile is "133" plus the name's hash reduced to eight zero-padded digits, giving 11
		// digits and the same mobile for the same name on every run.
		return register(name, "133" + String.format("%08d", Math.abs(name.hashCode()) % 100000000), "secret1");
	}

	private static void click(View v) {
		assertTrue("enabled", v.isEnabled());
		v.performClick();
		// Idling after the click runs the handlers and requests it posted.
		idle();
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title makes sure the expected dialog is the one being answered.
		assertEquals(title, dialogTitle());
		dialog.getButton(button).performClick();
		idle();
	}
}
