/*
 * Checks rules that hold across screens. Every request carries the game, OS and version query
 * fields, and JsonPaserFactory picks an entity class by request path. LiveAdapter flattens dated
 * sections into header and row positions, both POST overloads send the given content type and
 * route an unparsable body to onFailure, and FileUtils formats sizes. The two HTTP tests run their
 * own JDK HttpServer on a free port instead of ApiServer and stop it in finally, so a timed-out
 * wait does not leave it listening.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.apple.common.HttpCallback;
import com.apple.common.JsonPaserFactory;
import com.apple.http.impl.AsyncHttpClientImpl;
import com.apple.utils.FileUtils;
import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.Adapter.LiveAdapter;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.StartActivity;
import com.elvatia.app.data.DisEntity;
import com.elvatia.app.data.EmptySubEntity;
import com.elvatia.app.data.LiveEntity;
import com.elvatia.app.data.UserEntity;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BaseRulesTest extends AppTestBase {

	@Test
	public void everyRequestCarriesTheGameOsAndVersion() throws Exception {
		// A one-element array so the server-thread lambda can hand the query back to the test
		// thread.
		String[] query = new String[1];
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			query[0] = x.getRequestURI().getRawQuery();
			// A length of -1 sends no body; only the query is looked at.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		http.start();
		try {
			EsBaseApp.BASE_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/v1";
			MySharedPreferencesMgr.setString("app_type", "lol");
			Robolectric.buildActivity(StartActivity.class).setup();
			// Each request overwrites query[0], so the checked query is whichever request last
			// reached the server before the wait ended.
			waitUntil("the request", () -> query[0] != null);
		} finally {
			http.stop(0);
		}
		for (String field : new String[] {"game=lol", "os=2", "version=1.0"})
			assertTrue(query[0], ("&" + query[0] + "&").contains("&" + field + "&"));
	}

	@Test
	public void aReplyIsParsedByItsTypeAndTheSectionsMapToHeadersAndRows() throws Exception {
		// Three dated sections holding two, zero and one schedules, which flatten to six
		// positions.
		String reply = "{'status':{'code':200,'message':'ok'},'page_info':{'current_page':1,'total_page':1},'data':["
				+ "{'date':'D1','schedules':[{'event':'A'},{'event':'B'}]},{'date':'D2','schedules':[]},"
				+ "{'date':'D3','schedules':[{'event':'C'}]}]}";
		// A path with no mapped entity type yields null rather than throwing.
		assertNull(JsonPaserFactory.paserObj(reply, "/no:such:type"));
		// page_info, third_info and their fields may be left out; what is sent is kept
		assertEquals("A", ((DisEntity) JsonPaserFactory.paserObj("{'status':{'code':200},'data':[{'name':'A'}]}", "/discovery")).list.get(0).name);
		assertEquals("t", ((UserEntity) JsonPaserFactory.paserObj("{'status':{'code':200},'data':{'token':'t'}}", "/user/login")).token);
		assertEquals(3, ((EmptySubEntity) JsonPaserFactory.paserObj("{'page_info':{'total_page':3}}", "/video:recommendFollow")).totalPage);
		LiveEntity live = (LiveEntity) JsonPaserFactory.paserObj(reply, "/schedule");
		LiveAdapter adapter = new LiveAdapter(RuntimeEnvironment.getApplication(), null);
		adapter.setData(live.datas);
		// D1, A, B, D2, D3, C
		assertEquals(6, adapter.getCount());
		String[] shown = {"D1", "A", "B", "D2", "D3", "C"};
		// sections gives each flat position's section index; inSection is -1 for a header,
		// otherwise the row's index within its section. For example, position 2 is B (section 0,
		// index 1) and position 4 is the D3 header (section 2).
		int[] sections = {0, 0, 0, 1, 2, 2}, inSection = {-1, 0, 1, -1, -1, 0};
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		for (int p = 0; p < shown.length; p++) {
			assertEquals(inSection[p] < 0, adapter.isSectionHeader(p));
			assertEquals(sections[p], adapter.getSectionForPosition(p));
			assertEquals(inSection[p], adapter.getPositionInSectionForPosition(p));
			// View type 0 is a header and 1 is a row; headers have no item.
			assertEquals(inSection[p] < 0 ? 0 : 1, adapter.getItemViewType(p));
			if (inSection[p] >= 0)
				assertEquals(shown[p], ((LiveEntity.LiveData) adapter.getItem(p)).title);
			else
				assertNull(adapter.getItem(p));
			// Headers and rows are inflated from different layouts, so the text is looked up under
			// a different id for each.
			int id = inSection[p] < 0 ? R.id.search_head_text : R.id.txt_title;
			assertEquals(shown[p], ((TextView) adapter.getView(p, null, parent).findViewById(id)).getText().toString());
		}
	}

	@Test
	public void aPostKeepsItsContentTypeAndABodyThatFailsToParseReachesOnFailure() throws Exception {
		List<String> types = new ArrayList<>(), failed = new ArrayList<>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			types.add(x.getRequestHeaders().getFirst("Content-Type"));
			// The declared length of 4 matches "oops"; since that body is not JSON, parsing fails
			// and onFailure receives the raw text.
			x.sendResponseHeaders(200, 4);
			x.getResponseBody().write("oops".getBytes());
			x.close();
		});
		http.start();
		HttpCallback callback = new HttpCallback() {
			public void onSuccess(String content, Object entity, String eventId) {}
			public void onFailure(Throwable error, String content, String eventId) { failed.add(content); }
		};
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
			AsyncHttpClientImpl client = AsyncHttpClientImpl.getHupuHttpClient();
			// The two calls use the two post overloads, one with an extra null before the entity;
			// each must send application/json unchanged and fail once.
			client.post("/schedule", RuntimeEnvironment.getApplication(), url, null, new StringEntity("{}"), "application/json", callback);
			client.post("/schedule", RuntimeEnvironment.getApplication(), url, new StringEntity("{}"), "application/json", callback);
			waitUntil("both failures", () -> failed.size() == 2);
		} finally {
			http.stop(0);
		}
		assertEquals(Arrays.asList("oops", "oops"), failed);
		assertEquals(Arrays.asList("application/json", "application/json"), types);
	}

	@Test
	public void fileSizesShowTwoDecimalsAndTheirUnit() {
		// Zero formats in megabytes rather than bytes, values under 1024 stay in bytes, 1024 is
		// 1.00K, and 1024*1536 is 1.50M.
		assertEquals("0.00M", FileUtils.FormetFileSize(0));
		assertEquals("1023.00B", FileUtils.FormetFileSize(1023));
		assertEquals("1.00K", FileUtils.FormetFileSize(1024));
		assertEquals("1.50M", FileUtils.FormetFileSize(1024 * 1536));
		// The 1024L keeps this product in long; 1024*1024*1024*9 is 9663676416, which would
		// overflow int before the division by 4.
		assertEquals("2.25G", FileUtils.FormetFileSize(1024L * 1024 * 1024 * 9 / 4));
	}
}
