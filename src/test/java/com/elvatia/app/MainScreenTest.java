/*
 * Checks the app's first screens: storing the game chosen in ChoiceGameActivity, switching
 * MainActivity's four bottom tabs, and the back-key exit rule. shown() returns the fragment that
 * currently fills lay_head, and back() sends one key-down event as a press.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Gallery;

import com.apple.utils.MySharedPreferencesMgr;
import com.elvatia.app.activity.ChoiceGameActivity;
import com.elvatia.app.activity.MainActivity;
import com.elvatia.app.fragment.DiscoverFragment;
import com.elvatia.app.fragment.LiveFragement;
import com.elvatia.app.fragment.UserFragement;
import com.elvatia.app.fragment.VideoFragement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	@Test
	public void theChosenGameIsStoredAndTheMainScreenOpens() {
		ChoiceGameActivity chooser = launch(ChoiceGameActivity.class, startApp(""));
		((Gallery) chooser.findViewById(R.id.cover_flow)).setSelection(1);
		idle();
		chooser.findViewById(R.id.choice_game_btn).performClick();
		assertEquals("lol", MySharedPreferencesMgr.getString("app_type", ""));
		assertEquals(MainActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void eachTabShowsItsFragment() {
		MainActivity main = launch(MainActivity.class, startApp("dota2"));
		assertTrue(shown(main) instanceof LiveFragement);
		// The three arrays are parallel: tab i must show types[i] and leave only icons[i]
		// selected. The loop ends back on the home tab.
		int[] tabs = {R.id.layout_community, R.id.layout_quiz, R.id.layout_me, R.id.layout_home};
		int[] icons = {R.id.image_community, R.id.image_quiz, R.id.image_me, R.id.image_home};
		Class<?>[] types = {VideoFragement.class, DiscoverFragment.class, UserFragement.class, LiveFragement.class};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertEquals(types[i], shown(main).getClass());
			for (int icon : icons)
				assertEquals(icon == icons[i], main.findViewById(icon).isSelected());
		}
	}

	@Test
	public void backTwiceQuicklyExitsALateSecondPressRestartsTheTimer() throws Exception {
		MainActivity main = launch(MainActivity.class, startApp("dota2"));
		int toasts = ShadowToast.shownToastCount();
		// The first press only shows the exit toast.
		back(main);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // MainActivity reads the real System.currentTimeMillis()
		// After more than two seconds the press counts as a new first press: another toast and no
		// exit.
		back(main);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		idle();
		// A press right after the previous one falls inside the window and finishes the activity.
		back(main);
		assertTrue(main.isFinishing());
	}

	private static Fragment shown(MainActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.lay_head);
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
