/*
 * Exercises the search screen and its "see more" list against server's data for the key "o", and
 * for a key with no hits. search() types a key and fires the keyboard's search action, rows are
 * found by their text, and clicks on a row or on a more entry are checked through the intent they
 * start. One test feeds a parsed SearchEntity straight into onSuccess to control the section
 * layout; another pages SearchMoreActivity and follows an item into DiscoverDetail.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatia.app.activity.DiscoverDetail;
import com.elvatia.app.activity.SearchActivity;
import com.elvatia.app.activity.SearchMoreActivity;
import com.elvatia.app.data.SearchEntity;

import org.junit.Test;

public class SearchTest extends AppTestBase {

	@Test
	public void searchShowsSectionsAndOpensItemsAndMore() {
		startApp("dota2");
		SearchActivity s = launch(SearchActivity.class, new Intent());
		search(s, "o");
		ListView list = s.findViewById(R.id.search_list);
		// Results arrive asynchronously, so the wait covers both the team row and the more entry
		// below it.
		waitUntil("results", () -> row(list, "Nova Five") != null && row(list, "查看更多战队") != null);
		// Passing texts(list) as the message prints the whole list when the check fails.
		assertTrue(texts(list), texts(list).contains("选手\n") && texts(list).contains("Moss") && texts(list).contains("视频\n"));
		row(list, "Nova Five").findViewById(R.id.search_hero_layout).performClick();
		Intent detail = nextStarted(s);
		assertEquals(DiscoverDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("Nova Five", detail.getStringExtra("title"));
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("team", detail.getStringExtra("tag_slug"));
		row(list, "查看更多战队").findViewById(R.id.check_more_btn).performClick();
		Intent more = nextStarted(s);
		assertEquals(SearchMoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("o", more.getStringExtra("key"));
		assertEquals("team", more.getStringExtra("type"));
	}

	@Test
	public void aMoreEntryAfterThreeVideosGetsItsOwnRow() throws Exception {
		startApp("dota2");
		SearchActivity s = launch(SearchActivity.class, new Intent());
		SearchEntity e = new SearchEntity();
		// Single quotes keep the JSON literal readable and are swapped for double quotes before
		// parsing; the fourth item, with id 0 and no name, is the one expected to become a
		// separate more-videos row.
		e.paser("{'status':{'code':200},'data':[{'category':'video','item':[{'id':1,'name':'A'},{'id':2,'name':'B'},{'id':3,'name':'C'},{'id':0}]}]}".replace('\'', '"'));
		// Calling onSuccess with the search path puts the entity on screen without a request;
		// idle() then runs the UI updates it posts.
		s.onSuccess("", e, "/discovery:search");
		idle();
		ListView list = s.findViewById(R.id.search_list);
		// The third video's right button stays hidden, since the more entry gets its own row
		// instead.
		assertEquals(View.INVISIBLE, row(list, "C").findViewById(R.id.item_right_btn).getVisibility());
		row(list, "查看更多视频").findViewById(R.id.check_more_btn).performClick();
		assertEquals("video", nextStarted(s).getStringExtra("type"));
	}

	@Test
	public void seeMorePagesOnceAndOpensTheDetailWithData() {
		startApp("dota2");
		SearchMoreActivity m = launch(SearchMoreActivity.class, new Intent().putExtra("key", "o").putExtra("type", "team"));
		ListView list = m.findViewById(R.id.favorite_list);
		// The first page of team results is expected to hold six rows.
		waitUntil("page 1", () -> count(list) == 6);
		assertEquals("战队", ((TextView) m.findViewById(R.id.title_tv)).getText().toString());
		// The last row loads the next page; it is clicked twice to check that only one more page
		// is fetched.
		list.performItemClick(null, list.getCount() - 1, 0);
		list.performItemClick(null, list.getCount() - 1, 0);
		waitUntil("page 2", () -> count(list) >= 8 && row(list, "Frost Wolves") != null);
		// Two extra idles let a duplicate second request land if one was sent, so the count of 8
		// proves none was.
		idle();
		idle();
		assertEquals(8, count(list));
		row(list, "Frost Wolves").findViewById(R.id.search_hero_layout).performClick();
		Intent detail = nextStarted(m);
		assertEquals("8", detail.getStringExtra("id"));
		assertEquals("team", detail.getStringExtra("tag_slug"));
		DiscoverDetail d = launch(DiscoverDetail.class, detail);
		// The detail loads its entry from server using the id and tag_slug carried by the intent.
		waitUntil("the detail's entry", () -> "Frost Wolves".contentEquals(((TextView) d.findViewById(R.id.txt_name)).getText()));
	}

	@Test
	public void clearButtonFollowsTheTextAndAnEmptyResultShowsNoData() {
		startApp("dota2");
		SearchActivity s = launch(SearchActivity.class, new Intent());
		View clear = s.findViewById(R.id.search_empty);
		// The clear button is hidden while the search text is empty.
		assertEquals(View.GONE, clear.getVisibility());
		search(s, "zzzz");
		assertEquals(View.VISIBLE, clear.getVisibility());
		waitUntil("no data", () -> s.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		clear.performClick();
		assertEquals("", ((EditText) s.findViewById(R.id.search_edit)).getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
	}

	private static void search(SearchActivity s, String key) {
		EditText e = s.findViewById(R.id.search_edit);
		e.setText(key);
		// Calling onEditorAction runs the same listener as the keyboard's search key.
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}
}
