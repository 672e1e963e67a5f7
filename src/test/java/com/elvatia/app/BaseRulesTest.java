package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.apple.common.JsonPaserFactory;
import com.apple.utils.FileUtils;
import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.Adapter.LiveAdapter;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.StartActivity;
import com.elvatia.app.data.LiveEntity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BaseRulesTest extends AppTestBase {

	@Test
	public void everyRequestCarriesTheGameOsAndVersion() throws Exception {
		String[] query = new String[1];
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			query[0] = x.getRequestURI().getRawQuery();
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		http.start();
		try {
			EsBaseApp.BASE_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/v1";
			MySharedPreferencesMgr.setString("app_type", "lol");
			Robolectric.buildActivity(StartActivity.class).setup();
			waitUntil("the request", () -> query[0] != null);
		} finally {
			http.stop(0);
		}
		for (String field : new String[] {"game=lol", "os=2", "version=1.0"})
			assertTrue(query[0], ("&" + query[0] + "&").contains("&" + field + "&"));
	}

	@Test
	public void aReplyIsParsedByItsTypeAndTheSectionsMapToHeadersAndRows() throws Exception {
		String reply = "{'status':{'code':200,'message':'ok'},'page_info':{'current_page':1,'total_page':1},'data':["
				+ "{'date':'D1','schedules':[{'event':'A'},{'event':'B'}]},{'date':'D2','schedules':[]},"
				+ "{'date':'D3','schedules':[{'event':'C'}]}]}";
		assertNull(JsonPaserFactory.paserObj(reply, "/no:such:type"));
		LiveEntity live = (LiveEntity) JsonPaserFactory.paserObj(reply, "/schedule");
		LiveAdapter adapter = new LiveAdapter(RuntimeEnvironment.getApplication(), null);
		adapter.setData(live.datas);
		// D1, A, B, D2, D3, C
		assertEquals(6, adapter.getCount());
		String[] shown = {"D1", "A", "B", "D2", "D3", "C"};
		int[] sections = {0, 0, 0, 1, 2, 2}, inSection = {-1, 0, 1, -1, -1, 0};
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		for (int p = 0; p < shown.length; p++) {
			assertEquals(inSection[p] < 0, adapter.isSectionHeader(p));
			assertEquals(sections[p], adapter.getSectionForPosition(p));
			assertEquals(inSection[p], adapter.getPositionInSectionForPosition(p));
			assertEquals(inSection[p] < 0 ? 0 : 1, adapter.getItemViewType(p));
			if (inSection[p] >= 0)
				assertEquals(shown[p], ((LiveEntity.LiveData) adapter.getItem(p)).title);
			else
				assertNull(adapter.getItem(p));
			int id = inSection[p] < 0 ? R.id.search_head_text : R.id.txt_title;
			assertEquals(shown[p], ((TextView) adapter.getView(p, null, parent).findViewById(id)).getText().toString());
		}
	}

	@Test
	public void fileSizesShowTwoDecimalsAndTheirUnit() {
		assertEquals("0.00M", FileUtils.FormetFileSize(0));
		assertEquals("1023.00B", FileUtils.FormetFileSize(1023));
		assertEquals("1.00K", FileUtils.FormetFileSize(1024));
		assertEquals("1.50M", FileUtils.FormetFileSize(1024 * 1536));
		assertEquals("2.25G", FileUtils.FormetFileSize(1024L * 1024 * 1024 * 9 / 4));
	}
}
