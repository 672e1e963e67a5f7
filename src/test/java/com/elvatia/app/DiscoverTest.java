/*
 * Drives the discovery tab and DiscoverDetail against ApiServer. Each follow or unfollow is
 * confirmed twice: in the server's record (followsOf) and in the row's button label, where 关注 and
 * 取消 are the two states. The tests also cover switching the list to players, the extras sent to
 * the detail and the result taken back from it, paging in the detail, the login prompt and
 * trial-token path, and a refused token. followBtn finds a row by its name text among the list's
 * currently laid-out children, so it returns null for rows scrolled off or not yet loaded.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.activity.DiscoverDetail;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.LoginActivity;
import com.elvatia.app.activity.MainActivity;
import com.elvatia.app.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DiscoverTest extends AppTestBase {

	@Test
	public void discoverTabListsTagsFollowsAndOpensTheDetail() throws Exception {
		// Registers through the SMS flow and stores the token, so follow requests are made as this
		// user.
		loggedInWith(register("t4_disc", "17400000401", "pw123456"));
		MainActivity main = discoverTab();
		assertTrue(texts(main), texts(main).contains("选手") && texts(main).contains("主播"));
		followBtn(main, "Team Aurora").performClick();
		// The wait needs both the server's record of team_1 and the changed label, so a label that
		// changes without the request landing would time out.
		waitUntil("followed", () -> server.followsOf("t4_disc").contains("team_1") && is(main, "Team Aurora", "取消"));
		followBtn(main, "Team Aurora").performClick();
		waitUntil("unfollowed", () -> server.followsOf("t4_disc").isEmpty() && is(main, "Team Aurora", "关注"));
		((ViewGroup) main.findViewById(R.id.top_layout)).getChildAt(1).findViewById(R.id.anchor_btn).performClick();
		waitUntil("players", () -> followBtn(main, "Kite") != null && followBtn(main, "Team Aurora") == null);
		ListView list = main.findViewById(R.id.discover_list);
		// List position 2 arrives at the detail as postion 1, an offset of one between list and
		// data positions.
		list.performItemClick(null, 2, 0);
		Intent detail = nextStarted(main);
		assertEquals(DiscoverDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("Kite", detail.getStringExtra("title"));
		assertEquals("10", detail.getStringExtra("id"));
		assertEquals("player", detail.getStringExtra("tag_slug"));
		assertEquals(1, detail.getIntExtra("postion", -1));
		// Feeds back the detail's result; the row named Kite must switch to 取消 without any click
		// on it.
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("postion", 1).putExtra("follow", 1));
		waitUntil("the row to take the detail's state", () -> is(main, "Kite", "取消"));
	}

	@Test
	public void detailShowsTheEntryFollowsAndPagesItsVideos() throws Exception {
		loggedInWith(register("t4_detail", "17400000402", "pw123456"));
		// Runs the init with dota2 stored before the detail is launched directly with its extras.
		startApp("dota2");
		DiscoverDetail d = launch(DiscoverDetail.class, new Intent().putExtra("title", "Team Aurora")
				.putExtra("id", "1").putExtra("tag_slug", "team").putExtra("postion", 3));
		ListView list = d.findViewById(R.id.list_detail);
		TextView btn = d.findViewById(R.id.btn_follow);
		// The first page shows 6 rows; count leaves out the list's header and footer views.
		waitUntil("the entry", () -> "Team Aurora".equals(text(d, R.id.txt_name)) && count(list) == 6);
		assertTrue(text(d, R.id.txt_intro).contains("Team Aurora") && btn.getText().toString().equals("关注"));
		d.findViewById(R.id.lay_follow).performClick();
		waitUntil("followed", () -> server.followsOf("t4_detail").contains("team_1") && btn.getText().toString().equals("取消"));
		d.findViewById(R.id.lay_follow).performClick();
		waitUntil("unfollowed", () -> server.followsOf("t4_detail").isEmpty() && btn.getText().toString().equals("关注"));
		// Clicking the last position, which is past the rows, loads page 2 and grows the rows from
		// 6 to 8.
		list.performItemClick(null, list.getCount() - 1, 0);
		waitUntil("page 2", () -> count(list) == 8);
		// Going back sets RESULT_OK, returning the postion from the launch intent (3) and follow
		// 0, because the last toggle unfollowed.
		d.findViewById(R.id.left_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals(3, shadowOf(d).getResultIntent().getIntExtra("postion", -1));
		assertEquals(0, shadowOf(d).getResultIntent().getIntExtra("follow", -1));
	}

	@Test
	public void detailFollowBeforeTheEntryOrRefusedLeavesTheButtonUsable() throws Exception {
		startApp("dota2");
		loggedInWith("stale-token");
		// Nothing listens on port 1, so the detail's first load fails and the entry stays empty.
		EsBaseApp.BASE_URL = "http://127.0.0.1:1/v1";
		DiscoverDetail d = launch(DiscoverDetail.class, new Intent().putExtra("title", "Team Aurora")
				.putExtra("id", "1").putExtra("tag_slug", "team"));
		EsBaseApp.BASE_URL = server.baseUrl();
		// A click before any entry has loaded must not leave the button stuck.
		d.findViewById(R.id.lay_follow).performClick();
		((XListView) d.findViewById(R.id.list_detail)).startRefresh();
		waitUntil("the entry", () -> "Team Aurora".equals(text(d, R.id.txt_name)));
		d.findViewById(R.id.lay_follow).performClick();
		// The button is re-enabled only after the stale token's follow request comes back refused,
		// and its label must stay 关注.
		waitUntil("the refusal", () -> d.findViewById(R.id.lay_follow).isEnabled());
		assertEquals("关注", text(d, R.id.btn_follow));
	}

	@Test
	public void followWithoutAValidLoginPromptsOrRestoresTheRow() throws Exception {
		MainActivity main = discoverTab();
		followBtn(main, "Nova Five").performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.unlogin_msg), shadowOf(prompt).getTitle().toString());
		// The negative button of the not-logged-in prompt opens LoginActivity.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		followBtn(main, "Nova Five").performClick();
		ListAdapter rows = ((ListView) main.findViewById(R.id.discover_list)).getAdapter();
		// The item object is kept so that a reload can be detected by identity rather than by
		// content.
		Object before = rows.getItem(2);
		// The positive button gets a trial token; the wait needs both a stored token and a
		// replaced item at position 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("a trial token and the reload", () -> !MySharedPreferencesMgr.getString("user_token", "").isEmpty()
				&& rows.getItem(2) != before);
		followBtn(main, "Nova Five").performClick();
		waitUntil("followed as trial user", () -> is(main, "Nova Five", "取消"));

		// With a token the server rejects, the follow shows the expired-login toast and the row
		// keeps 关注.
		loggedInWith("stale-token");
		followBtn(main, "Iron Tide").performClick();
		waitUntil("the error toast", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(is(main, "Iron Tide", "关注"));
	}

	private static MainActivity discoverTab() {
		startApp("dota2");
		MainActivity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.layout_quiz).performClick();
		waitUntil("team entries", () -> followBtn(main, "Team Aurora") != null);
		return main;
	}

	private static TextView followBtn(Activity a, String name) {
		ListView list = a.findViewById(R.id.discover_list);
		// A missing discover_list, when another tab is showing, gives null instead of throwing.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView n = row.findViewById(R.id.follow_item_name);
			// contentEquals compares with the CharSequence directly, without building a String.
			if (n != null && name.contentEquals(n.getText()))
				return row.findViewById(R.id.follow_btn);
		}
		return null;
	}

	private static boolean is(Activity a, String name, String button) {
		TextView b = followBtn(a, name);
		return b != null && button.contentEquals(b.getText());
	}
}
