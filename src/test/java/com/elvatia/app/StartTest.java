/*
 * Checks where startApp leads depending on the stored game: with none, to ChoiceGameActivity
 * listing the games loaded into EsBaseApp.keys and EsBaseApp.games; with "lol", straight to
 * MainActivity.
 */
package com.elvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvatia.app.activity.ChoiceGameActivity;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunOpensTheGameChooserWithTheServedGames() {
		Intent next = startApp("");
		assertEquals(ChoiceGameActivity.class.getName(), next.getComponent().getClassName());
		// At least two games are needed for the chooser to offer a choice.
		assertTrue(EsBaseApp.keys.size() >= 2);
		ChoiceGameActivity chooser = launch(ChoiceGameActivity.class, next);
		// The chooser must show the name of the first loaded game.
		assertTrue(texts(chooser), texts(chooser).contains(EsBaseApp.games.get(EsBaseApp.keys.get(0)).game));
	}

	@Test
	public void aStoredGameGoesStraightToTheMainScreen() {
		assertEquals(MainActivity.class.getName(), startApp("lol").getComponent().getClassName());
	}
}
