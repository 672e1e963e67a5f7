/*
 * Tests the favourites, follows and watch-history lists reached from the me tab. Favourites and
 * follows are seeded on the test server for a fresh account. They are then checked for first-page
 * size, one-time paging with loadMoreTwice, and a removal that shows on screen and on the server.
 * History uses only local HistoryDB rows.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.MainActivity;
import com.elvatia.app.activity.MeFavoriteActivity;
import com.elvatia.app.activity.MeFollowActivity;
import com.elvatia.app.activity.MeHistoryActivity;
import com.elvatia.app.activity.VideoDetail;
import com.elvatia.app.data.MeHistoryEntity;
import com.elvatia.app.database.HistoryDB;
import com.elvatia.app.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MeListsTest extends AppTestBase {

	@Test
	public void favouritesPageOnceAndDeleteTheSelected() throws Exception {
		String token = register("t4_fav", "17400000403", "pw123456");
		// Favourites 101 to 108 are submitted in order, so 108 is the newest.
		for (int id = 101; id <= 108; id++)
			post("/userfavorite/submit", "token", token, "id", "" + id);
		String newest = post("/video:detail", "id", "108").getJSONObject("data").getString("title");
		loggedInWith(token);
		startApp("dota2");
		MeFavoriteActivity f = launch(MeFavoriteActivity.class, new Intent());
		ListView list = f.findViewById(R.id.favorite_list);
		// The first page holds six of the eight, with the newest among them.
		waitUntil("page 1", () -> count(list) == 6 && texts(list).contains(newest));
		loadMoreTwice(list, 8);
		// txt_right enters edit mode and shows the delete bar. Pressing delete with nothing
		// selected only shows a prompt toast.
		f.findViewById(R.id.txt_right).performClick();
		assertEquals(View.VISIBLE, f.findViewById(R.id.bottom_layout).getVisibility());
		f.findViewById(R.id.delete_btn).performClick();
		assertEquals(f.getString(R.string.me_favorite_delete_prompt), ShadowToast.getTextOfLatestToast());
		// The row at position 1 is the one for id 108, as the checks below show.
		list.performItemClick(null, 1, 0);
		f.findViewById(R.id.delete_btn).performClick();
		// After the delete, the server keeps seven favourites and the list reloads to a first page
		// of six without the removed title.
		waitUntil("the delete", () -> server.favoritesOf("t4_fav").size() == 7 && count(list) == 6 && !texts(list).contains(newest));
		assertFalse(server.favoritesOf("t4_fav").contains(108));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followsByTagPageOnceRemoveAndAddOpensDiscover() throws Exception {
		String token = register("t4_follow", "17400000404", "pw123456");
		// Nine follows are sent as one comma-joined result: one player and eight teams.
		post("/userfollow/submit", "token", token, "result", "player_9,team_1,team_2,team_3,team_4,team_5,team_6,team_7,team_8");
		loggedInWith(token);
		startApp("dota2");
		// An early MeFollowActivity loads while BASE_URL points at port 1 on localhost, and is
		// refreshed once the real address is back. Nothing is asserted on it.
		EsBaseApp.BASE_URL = "http://127.0.0.1:1/v1";
		XListView early = launch(MeFollowActivity.class, new Intent()).findViewById(R.id.favorite_list);
		EsBaseApp.BASE_URL = server.baseUrl();
		early.startRefresh();
		MainActivity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.layout_me).performClick();
		idle();
		main.findViewById(R.id.user_follow_btn).performClick();
		Intent open = nextStarted(main);
		MeFollowActivity f = launch(MeFollowActivity.class, open);
		ListView list = f.findViewById(R.id.favorite_list);
		// The team tag opens first, showing six of the eight teams.
		waitUntil("team follows", () -> count(list) == 6 && row(list, "Frost Wolves") != null);
		assertTrue(texts(f).contains("战队") && texts(f).contains("主播"));
		loadMoreTwice(list, 8);
		// ll_menu on the Frost Wolves row removes team_8 from the server, and the list drops to
		// seven.
		row(list, "Frost Wolves").findViewById(R.id.ll_menu).performClick();
		waitUntil("the removal", () -> !server.followsOf("t4_follow").contains("team_8") && count(list) == 7
				&& row(list, "Frost Wolves") == null);
		((ViewGroup) f.findViewById(R.id.top_layout)).getChildAt(1).findViewById(R.id.anchor_btn).performClick();
		// The second tag button in top_layout switches to players, where the single player_9
		// follow shows as Ember.
		waitUntil("player follows", () -> count(list) == 1 && row(list, "Ember") != null);
		f.findViewById(R.id.right_btn).performClick();
		// right_btn sets result ADD_FOLLOW. Handing that result to main must switch it to the
		// discover tab with the quiz icon selected.
		assertEquals(MeFollowActivity.ADD_FOLLOW, shadowOf(f).getResultCode());
		shadowOf(main).receiveResult(open, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		waitUntil("the discover tab", () -> main.findViewById(R.id.discover_list) != null
				&& texts(main.findViewById(R.id.discover_list)).contains("Team Aurora"));
		assertTrue(main.findViewById(R.id.image_quiz).isSelected());
	}

	@Test
	public void historyListsLocalRowsAndCleans() {
		// This test never calls startApp, so the game preference is set here directly.
		MySharedPreferencesMgr.setString("app_type", "dota2");
		HistoryDB db = new HistoryDB(RuntimeEnvironment.getApplication());
		db.insert(history(101, "first watched"));
		db.insert(history(103, "last watched"));
		MeHistoryActivity h = launch(MeHistoryActivity.class, new Intent());
		ListView list = h.findViewById(R.id.favorite_list);
		String t = texts(list);
		// Rows are listed newest first, so the later insert comes before the earlier one.
		assertTrue(t, t.contains("last watched") && t.indexOf("last watched") < t.indexOf("first watched"));
		list.performItemClick(null, 0, 0);
		Intent video = nextStarted(h);
		assertEquals(VideoDetail.class.getName(), video.getComponent().getClassName());
		// Tapping position 0 opens VideoDetail with that row's id as a string extra.
		assertEquals("103", video.getStringExtra("id"));
		// txt_right clears the history: the list hides, the empty layout shows and the table is
		// emptied.
		h.findViewById(R.id.txt_right).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.no_data_layout).getVisibility());
		assertTrue(db.queryAll().datas.isEmpty());
	}

	private static MeHistoryEntity.HistoryData history(int id, String title) {
		// HistoryData is an inner class, so it needs an enclosing MeHistoryEntity instance.
		MeHistoryEntity.HistoryData d = new MeHistoryEntity().new HistoryData();
		d.id = id;
		d.title = title;
		d.length = "03:00";
		return d;
	}

	/** Two load-more taps before the reply: page 2 is asked for and appended once. */
	private static void loadMoreTwice(ListView list, int total) {
		list.performItemClick(null, list.getCount() - 1, 0);
		list.performItemClick(null, list.getCount() - 1, 0);
		// The >= check does not miss a doubled append. The two idles give a late duplicate reply
		// time to land before the exact count is checked.
		waitUntil("page 2", () -> count(list) >= total);
		idle();
		idle();
		assertEquals(total, count(list));
	}
}
