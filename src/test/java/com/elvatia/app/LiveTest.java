/*
 * Drives the live schedule in MainActivity against the test server and compares what the
 * PinnedXListView and its LiveAdapter show with the /schedule replies fetched by page(). It covers
 * paging through the footer row, pull-to-refresh through synthetic touch events, the game-picker
 * dialog, the match detail and the anchor links. The fields main and list are set by openLive, or
 * at the top of the first test, before any helper reads them. dates(), footer(), header() and
 * more() all go through list, so each test must launch first. Replies arrive asynchronously, so
 * checks after a request wait with waitUntil instead of asserting at once.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.Adapter.LiveAdapter;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.LiveDetail;
import com.elvatia.app.activity.MainActivity;
import com.elvatia.app.activity.WebActivity;
import com.elvatia.app.data.LiveEntity;
import com.elvatia.app.fragment.LiveFragement;
import com.elvatia.app.view.MyGallery;
import com.elvatia.app.view.PinnedXListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LiveTest extends AppTestBase {
	private MainActivity main;
	private PinnedXListView list;

	@Test
	public void theScheduleShowsTheGamesMatchesByDay() throws Exception {
		main = launch(MainActivity.class, startApp("dota2"));
		list = (PinnedXListView) main.findViewById(R.id.list_live);
		// The footer is the list's last position, so this tap is possible even while the list
		// holds only its header and footer.
		more(); // nothing to page yet: the first page comes after a delay
		assertEquals("查看更多", footer());
		// Expected dates come from the same server reply the screen renders, not from constants.
		JSONArray days = page("dota2", 1).getJSONArray("data");
		waitUntil("the first page", () -> list.findViewById(R.id.item_layout) != null);
		// Comparing whole lists checks order as well as count, so a repeated or dropped day fails
		// here.
		assertEquals(dates(days), dates());
		JSONObject m = days.getJSONObject(0).getJSONArray("schedules").getJSONObject(0);
		String shown = texts(main);
		// Each expected string must appear somewhere in the combined screen text: the first day's
		// date, the first match's event, teams and first anchor name, the score, and both status
		// labels. The assertion message carries the whole text.
		for (String s : new String[] { days.getJSONObject(0).getString("date"), m.getString("event"),
				m.getString("home_team"), m.getString("away_team"), "1:0", "LIVE", "延期",
				m.getJSONArray("anchors").getJSONObject(0).getString("name") })
			assertTrue(s + " in " + shown, shown.contains(s));
		// The progress bar is hidden once the first page is on screen.
		assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void loadMoreAddsPagesUntilTheLastAndRefreshStartsOver() throws Exception {
		openLive("dota2");
		more();
		// The footer switches to its loading hint on the tap itself, before any reply.
		assertEquals("正在加载…", footer());
		waitUntil("page 2", () -> footer().equals("查看更多"));
		// Page 1 gives three days (see the refresh check below), and page 2 adds three more,
		// making six sections.
		assertEquals(6, dates().size());
		// There are at most four more taps, and the loop stops early at the no-more hint, so a
		// list that never ends paging fails the assertion below instead of looping.
		for (int i = 0; i < 4 && !footer().equals("没有更多了"); i++) {
			more();
			waitUntil("the next page", () -> !footer().equals("正在加载…"));
		}
		assertEquals("没有更多了", footer());
		List<String> all = new ArrayList<>();
		// The expected list joins every page's dates from 1 to the total_page reported on page 1,
		// so the screen must hold all pages in order.
		for (int p = 1; p <= page("dota2", 1).getJSONObject("page_info").getInt("total_page"); p++)
			all.addAll(dates(page("dota2", p).getJSONArray("data")));
		assertEquals(all, dates());
		// A tap after the last page must not start a load, so the hint stays unchanged.
		more();
		assertEquals("没有更多了", footer());

		// pull checks the release hint only for drags over 300 pixels, so this call checks just
		// that the header is back to its idle hint afterwards.
		pull(100); // too short: springs back without reloading
		assertEquals("下拉刷新", header());
		pull(600);
		assertEquals("正在刷新…", header());
		// The refresh replaces all loaded days with page 1 alone, so the count falls back to three
		// and the footer returns to its load-more hint.
		waitUntil("page 1 again", () -> dates().size() == 3);
		assertEquals("下拉刷新", header());
		assertEquals("查看更多", footer());
	}

	@Test
	public void theGameDialogOpensOnTheCurrentGameAndSwitchesTheSchedule() throws Exception {
		openLive("dota2");
		MyGallery gallery = openGames();
		// The gallery opens on the stored game's index in EsBaseApp.keys.
		assertEquals(EsBaseApp.keys.indexOf("dota2"), gallery.getSelectedItemPosition());
		// The view built for position 0 is passed back as convertView for position 1. This checks
		// that a recycled view is rebound to the second game's name.
		View reused = gallery.getAdapter().getView(1, gallery.getAdapter().getView(0, null, gallery), gallery);
		assertEquals(EsBaseApp.games.get(EsBaseApp.keys.get(1)).game,
				((TextView) reused.findViewById(R.id.choice_game_item_text)).getText().toString());
		// Choosing lol and confirming must close the dialog, store lol as app_type and show the
		// progress bar while the new schedule loads.
		gallery.setSelection(EsBaseApp.keys.indexOf("lol"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.choice_game_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("lol", MySharedPreferencesMgr.getString("app_type", ""));
		assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar).getVisibility());
		String lolTeam = page("lol", 1).getJSONArray("data").getJSONObject(0).getJSONArray("schedules")
				.getJSONObject(0).getString("home_team");
		// A home team from lol's page 1 appearing in the list shows that the schedule was reloaded
		// for the new game.
		waitUntil("the lol schedule", () -> texts(list).contains(lolTeam));
		assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
		// Reopening the picker starts on the newly chosen game.
		assertEquals(EsBaseApp.keys.indexOf("lol"), openGames().getSelectedItemPosition());
	}

	@Test
	public void aMatchOpensItsDetailAndAnAnchorItsPage() throws Exception {
		openLive("dota2");
		waitUntil("rows", () -> list.findViewById(R.id.item_layout) != null);
		JSONObject m = page("dota2", 1).getJSONArray("data").getJSONObject(0).getJSONArray("schedules").getJSONObject(0);
		// The first item_layout found in the list is the row of the first day's first match.
		list.findViewById(R.id.item_layout).performClick();
		LiveDetail detail = launch(LiveDetail.class, nextStarted(main));
		JSONArray anchors = m.getJSONArray("anchors");
		String shown = texts(detail);
		// The detail must show the stage and introduction, which the schedule test does not check,
		// plus the names of both anchors.
		for (String s : new String[] { m.getString("event"), m.getString("stage_bo"), m.getString("home_team"),
				m.getString("away_team"), m.getString("introduction"), "1:0", "LIVE",
				anchors.getJSONObject(0).getString("name"), anchors.getJSONObject(1).getString("name") })
			assertTrue(s + " in " + shown, shown.contains(s));
		((ViewGroup) detail.findViewById(R.id.lay_anchor)).getChildAt(1).performClick();
		// Child 1 of lay_anchor is the second anchor, so the started intent targets WebActivity
		// with that anchor's page.
		Intent web = nextStarted(detail);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		WebActivity page = launch(WebActivity.class, web);
		// The web view's last loaded URL must be the second anchor's app_address.
		assertEquals(anchors.getJSONObject(1).getString("app_address"),
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(texts(page).contains(m.getString("event")));
		// The left button finishes the page.
		page.findViewById(R.id.left_btn).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void detailShowsDelayNoAnchorsAndAnAppAnchorOpensByUri() throws Exception {
		// Two hand-built matches: the first has status 3 and no anchors; the second has status 0
		// at 21:00, an empty introduction and one anchor with if_app_jump true.
		LiveEntity e = entity(200, 1, 1, "{'event':'E1','status':3,'start_time':'20:00','anchors':[]},"
				+ "{'event':'E2','status':0,'start_time':'21:00','introduction':'','anchors':"
				+ "[{'name':'N','app_address':'room://7','if_app_jump':true}]}");
		LiveDetail delayed = detail(e.datas.get(0).list.get(0));
		String shown = texts(delayed);
		// The status-3 match shows the delayed label, a dash placeholder score and the no-anchor
		// notice.
		assertTrue(shown, shown.contains("延期") && shown.contains("- : -") && shown.contains("暂无主播"));
		// An absent introduction hides its whole block.
		assertEquals(View.GONE, delayed.findViewById(R.id.live_introduction_layout).getVisibility());
		LiveDetail later = detail(e.datas.get(0).list.get(1));
		// A status-0 match shows its start time.
		assertTrue(texts(later).contains("21:00"));
		((ViewGroup) later.findViewById(R.id.lay_anchor)).getChildAt(0).performClick();
		Intent view = nextStarted(later);
		// An if_app_jump anchor is opened as an ACTION_VIEW intent on its app_address.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("room://7", view.getDataString());
		// With checkActivities on, Robolectric throws from startActivity when no activity resolves
		// the intent, so the repeated click below fails the test if that exception escapes the
		// detail.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // with no app for room:// it must not crash
		((ViewGroup) later.findViewById(R.id.lay_anchor)).getChildAt(0).performClick();
	}

	@Test
	public void aFailedReplyKeepsTheListAndAFirstPageThatIsTheLastEndsPaging() throws Exception {
		openLive("dota2");
		// The schedule fragment sits in lay_head. Its onSuccess and onFailure callbacks are called
		// directly to feed chosen replies.
		LiveFragement f = (LiveFragement) main.getFragmentManager().findFragmentById(R.id.lay_head);
		// A reply with code 500 must leave the three shown days untouched.
		f.onSuccess("", entity(500, 1, 1, ""), "/schedule");
		assertEquals(3, dates().size());
		// A code 200 reply with current_page 1 of total_page 1 replaces the list with its single
		// day D and ends paging at once.
		f.onSuccess("", entity(200, 1, 1, "{'event':'E','status':0,'start_time':'20:00','anchors':[]}"), "/schedule");
		idle();
		assertEquals(1, dates().size());
		assertEquals("没有更多了", footer());
		more();
		assertEquals("没有更多了", footer());
		// The 600-pixel pull starts a refresh, and a failure callback must return the header to
		// its idle hint.
		pull(600);
		f.onFailure(null, null, "/schedule");
		assertEquals("下拉刷新", header());
	}

	private void openLive(String game) {
		main = launch(MainActivity.class, startApp(game));
		list = (PinnedXListView) main.findViewById(R.id.list_live);
		waitUntil("the first page", () -> dates().size() > 0);
	}

	/**
	 * Sends game and page to /schedule as string fields and returns the reply.
	 */
	private static JSONObject page(String game, int page) throws Exception {
		return post("/schedule", "game", game, "page", "" + page);
	}

	/**
	 * Builds a LiveEntity by passing paser a one-day reply with the given status code and page
	 * numbers. matches is spliced into a JSON array, so it must be zero or more comma-separated
	 * objects. Single quotes are swapped for double quotes, so the JSON can be written inline.
	 */
	private static LiveEntity entity(int code, int page, int total, String matches) throws Exception {
		LiveEntity e = new LiveEntity();
		e.paser(("{'status':{'code':" + code + "},'page_info':{'current_page':" + page + ",'total_page':" + total
				+ "},'data':[{'date':'D','schedules':[" + matches + "]}]}").replace('\'', '"'));
		return e;
	}

	/**
	 * Opens the detail for one match, passed in the entity extra.
	 */
	private static LiveDetail detail(LiveEntity.LiveData data) {
		return launch(LiveDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), LiveDetail.class).putExtra("entity", data));
	}

	/**
	 * Clicks the game icon and idles so the dialog exists, then returns the gallery of the latest
	 * dialog.
	 */
	private MyGallery openGames() {
		main.findViewById(R.id.game_iocn).performClick();
		idle();
		return (MyGallery) ShadowDialog.getLatestDialog().findViewById(R.id.cover_flow);
	}

	private static List<String> dates(JSONArray days) throws Exception {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < days.length(); i++)
			l.add(days.getJSONObject(i).getString("date"));
		return l;
	}

	/**
	 * Unwraps the HeaderViewListAdapter that adds the list's header and footer. It then renders
	 * each LiveAdapter section header and collects its date text.
	 */
	private List<String> dates() {
		LiveAdapter a = (LiveAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.getSectionCount(); i++)
			l.add(((TextView) a.getSectionHeaderView(i, null, list).findViewById(R.id.search_head_text)).getText().toString());
		return l;
	}

	/**
	 * Renders a fresh view for the position through the wrapping adapter; null convertView avoids
	 * reading a recycled row.
	 */
	private String hint(int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * The footer is the last position of the wrapping adapter and the header the first.
	 */
	private String footer() {
		return hint(list.getCount() - 1, R.id.xlistview_footer_hint);
	}

	private String header() {
		return hint(0, R.id.xlistview_header_hint);
	}

	/**
	 * A load-more request is an item click on the footer position.
	 */
	private void more() {
		list.performItemClick(null, list.getCount() - 1, 0);
	}

	/** A drag down by dy pixels from the top of the list, then the release. */
	private void pull(int dy) {
		// All three events keep x at 10 and start at y 10, so only the vertical distance dy
		// counts.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		// Past 300 pixels the header must show its release hint before the release.
		if (dy > 300)
			assertEquals("松开刷新", header());
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}
}
