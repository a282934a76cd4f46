/*
 * Saves the activity's state once at the main menu and once during a game. Each bundle then
 * re-creates a new activity, and the test reads the state the view restored. The sfx toggle made
 * first must also reach the profile stored under the DORNEVAN key.
 */
package com.dornevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.galsaria.game.ArcadeCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The state that Android saves returns to the menu, or to the pause screen from a game. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	/**
	 * setup(state) runs onCreate with the bundle, which hands it to restoreState.
	 */
	private static int restored(Bundle state) {
		return Host.game(Robolectric.buildActivity(MainActivity.class).setup(state)).GameState;
	}

	@Test
	public void savedStateKeepsTheProfileAndReturnsToTheMenuOrThePauseScreen() throws Exception {
		ActivityController<MainActivity> activity = Host.start();
		myCanvas game = Host.game(activity);
		Host.tap(game, 200, 160); // sfx off
		Bundle menu = new Bundle();
		activity.saveInstanceState(menu);
		PlayerProfile saved = new PlayerProfile();
		saved.loadSettings(game.getContext(), "DORNEVAN");
		assertFalse(saved.useSFX);
		assertEquals(ArcadeCanvas.INMENU, restored(menu));

		Host.play(game);
		assertEquals(ArcadeCanvas.INGAME, game.GameState);
		Bundle playing = new Bundle();
		activity.saveInstanceState(playing);
		assertEquals(myCanvas.INPAUSE, restored(playing));
	}
}
