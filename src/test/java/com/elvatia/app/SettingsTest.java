package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.Adapter.GameTypeAdapter;
import com.elvatia.app.activity.CopyrightNoticeActivity;
import com.elvatia.app.activity.SystemSettingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	private SystemSettingActivity settings() {
		return launch(SystemSettingActivity.class, new Intent());
	}

	@Test
	public void theGameDialogListsTheGamesAndStoresTheChoice() {
		startApp("dota2");
		SystemSettingActivity s = settings();
		// With no user logged in, the sign-out button is hidden.
		assertEquals(View.GONE, s.findViewById(R.id.account_sign_out_btn).getVisibility());
		assertEquals("DOTA2", text(s, R.id.game_type_text));
		s.findViewById(R.id.game_type_btn).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		assertTrue(list.getAdapter() instanceof GameTypeAdapter);
		assertEquals("DOTA2\n英雄联盟\n", texts(list));
		// Choosing the second item must move the radio check before anything is confirmed.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.game_type_item_radio)).isChecked());
		assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.game_type_item_radio)).isChecked());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The choice reaches the preferences, as "lol", only once the positive button is pressed.
		assertEquals("lol", MySharedPreferencesMgr.getString("app_type", ""));
		assertEquals("英雄联盟", text(s, R.id.game_type_text));
	}

	@Test
	public void networkSwitchIsStoredCacheIsClearedStatementOpens() throws Exception {
		startApp("dota2");
		// A small file in the image loader's disk cache gives the cache size something to count
		// and the clear button something to delete.
		File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "t1-image");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[3072]);
		}
		SystemSettingActivity s = settings();
		assertTrue(s.findViewById(R.id.setting_network_btn).isSelected());
		s.findViewById(R.id.setting_network_btn).performClick();
		assertFalse(MySharedPreferencesMgr.getBoolean("open_2g_3g", true));
		// A freshly launched screen reads the stored false, so the switch state is persisted.
		assertFalse(settings().findViewById(R.id.setting_network_btn).isSelected());

		assertNotEquals("0.00M", text(s, R.id.setting_cache_text));
		s.findViewById(R.id.setting_cache_btn).performClick();
		// Clearing removes the file and resets the shown size.
		assertFalse(cached.exists());
		assertEquals("0.00M", text(s, R.id.setting_cache_text));

		s.findViewById(R.id.setting_state_btn).performClick();
		Intent next = nextStarted(s);
		assertEquals(CopyrightNoticeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(texts(launch(CopyrightNoticeActivity.class, next)).contains("声明"));
	}

	@Test
	public void signOutClearsTheTokenAndLogsOutOnTheServer() throws Exception {
		startApp("dota2");
		String token = register("t1settings", "13900007101", "secret1");
		loggedInWith(token);
		SystemSettingActivity s = settings();
		assertEquals(View.VISIBLE, s.findViewById(R.id.account_sign_out_btn).getVisibility());
		s.findViewById(R.id.account_sign_out_btn).performClick();
		// Confirming the sign-out closes the screen once the logout request is answered.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "确定"
		waitUntil("the settings to close", s::isFinishing);
		assertEquals("", MySharedPreferencesMgr.getString("user_token", "x"));
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		// server must reject the old token with 401 after the sign-out.
		assertEquals(401, post("/userfollow/me", "token", token).getJSONObject("status").getInt("code"));
	}
}
