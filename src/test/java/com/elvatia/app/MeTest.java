/*
 * Checks the me tab's header and its four preview rows in four cases: logged out, a registered
 * user with server and local data, an unregistered token, and a trial account. Before each test
 * the user is cleared, the game is set, and both local stores are emptied: the history table and
 * the download dao. That way the previews show only what the test inserts. meTab opens
 * MainActivity on the me tab, and watched adds one history row.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.elvatia.app.activity.AccountActivity;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.LoginActivity;
import com.elvatia.app.activity.MainActivity;
import com.elvatia.app.activity.RegisterActivity;
import com.elvatia.app.activity.VideoDetail;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.MeHistoryEntity;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.database.DownLoadEntity;
import com.elvatia.app.database.HistoryDB;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MeTest extends AppTestBase {

	@Before
	public void clearUserAndLocalLists() {
		UserUtil.getInstance().setUser((UserEntity) null);
		startApp("dota2");
		new HistoryDB(RuntimeEnvironment.getApplication()).deleteAll();
		((EsBaseApp) RuntimeEnvironment.getApplication()).dao.deleteAll();
	}

	@Test
	public void loggedOutShowsTheLoginPromptAndOnlyTheLocalPreviews() {
		// Logged out, the favourite, follow and download rows are hidden. Local history still
		// shows its single entry in the left slot.
		watched(7, "看过的视频");
		MainActivity main = meTab();
		assertEquals("点击登录", text(main, R.id.user_name));
		assertEquals(View.GONE, main.findViewById(R.id.user_favorite_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_follow_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_download_layout).getVisibility());
		assertEquals("看过的视频", text(main, R.id.user_history_text_left));
		assertEquals(View.GONE, main.findViewById(R.id.user_history_text_center).getVisibility());
		// Both the favourites button and the name lead to login.
		main.findViewById(R.id.user_favorite_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.user_name).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void loggedInShowsTheNameAndTheFourPreviews() throws Exception {
		String name = "me" + Long.toString(System.nanoTime(), 36);
		// %09d pads the remainder to nine digits, so 42 becomes 000000042 and the mobile
		// 13000000042: always eleven digits.
		String token = register(name, "13" + String.format("%09d", System.nanoTime() % 1000000000L), "secret1");
		post("/userfavorite/submit", "token", token, "id", "101");
		post("/userfavorite/submit", "token", token, "id", "103");
		post("/userfollow/submit", "token", token, "result", "team_1");
		// Expected favourite order is read from the server's own list, not from submission order.
		JSONArray favs = post("/userfavorite/me", "token", token).getJSONArray("data");
		watched(9, "旧的");
		watched(8, "新的");
		DownLoadEntity done = new DownLoadEntity();
		done.title = "下载好的视频";
		done.state = 4;
		((EsBaseApp) RuntimeEnvironment.getApplication()).dao.insertDownload(done);
		loggedInWith(token);
		MainActivity main = meTab();
		// The follows row appears only after its reply, so it is awaited before the other checks.
		waitUntil("the follows", () -> main.findViewById(R.id.user_follow_layout).getVisibility() == View.VISIBLE);
		assertEquals(name, text(main, R.id.user_name));
		// Two favourites fill the left and center slots and hide the right; the single follow
		// fills only the left.
		assertEquals(favs.getJSONObject(0).getString("name"), text(main, R.id.user_favorite_text_left));
		assertEquals(favs.getJSONObject(1).getString("name"), text(main, R.id.user_favorite_text_center));
		assertEquals(View.GONE, main.findViewById(R.id.user_favorite_text_right).getVisibility());
		assertEquals("Team Aurora", text(main, R.id.user_follow_text_left));
		assertEquals(View.GONE, main.findViewById(R.id.user_follow_text_center_l).getVisibility());
		// History previews are newest first, so the later insert takes the left slot.
		assertEquals("新的\n旧的", text(main, R.id.user_history_text_left) + "\n" + text(main, R.id.user_history_text_center));
		assertEquals("下载好的视频", text(main, R.id.user_download_text_left));
		// The left favourite opens VideoDetail with id 103, which the server lists first.
		main.findViewById(R.id.user_favorite_btn_left).performClick();
		Intent video = nextStarted(main);
		assertEquals(VideoDetail.class.getName(), video.getComponent().getClassName());
		assertEquals("103", video.getStringExtra("id"));
		// With a single follow this slot holds no entry.
		main.findViewById(R.id.user_follow_btn_center_l).performClick(); // an empty slot opens nothing
		main.findViewById(R.id.user_name).performClick();
		// A full user's name opens AccountActivity.
		assertEquals(AccountActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void aTapBeforeTheUserIsKnownOpensNothing() {
		// No account was registered with this token, so no user is shown and a tap on the name
		// starts nothing.
		loggedInWith("expired-token");
		MainActivity main = meTab();
		main.findViewById(R.id.user_name).performClick();
		assertNull(nextStarted(main));
	}

	@Test
	public void aTrialAccountIsAskedToCompleteItsProfile() throws Exception {
		// The trial token is requested straight from /user/trial:account.
		loggedInWith(post("/user/trial:account").getJSONObject("data").getString("token"));
		MainActivity main = meTab();
		waitUntil("the header", () -> "完善个人信息".equals(text(main, R.id.user_name)));
		main.findViewById(R.id.user_icon).performClick();
		Intent next = nextStarted(main);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// The icon opens RegisterActivity with type PERFECT_MOBILE so the profile can be
		// completed.
		assertEquals(RegisterActivity.PERFECT_MOBILE, next.getIntExtra("type", 0));
	}

	private static MainActivity meTab() {
		MainActivity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.layout_me).performClick();
		idle();
		return main;
	}

	private static void watched(int id, String title) {
		MeHistoryEntity.HistoryData data = new MeHistoryEntity().new HistoryData();
		data.id = id;
		data.title = title;
		new HistoryDB(RuntimeEnvironment.getApplication()).insert(data);
	}
}
