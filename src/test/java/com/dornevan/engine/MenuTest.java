/*
 * Tests each main-menu button after Host.start, which holds the game's thread so that the test
 * runs every frame and tap itself. Results are read from game state, profile fields, started
 * intents, and pixel colours in the shared screen bitmap.
 */
package com.dornevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.alderen.Connect;
import com.alderen.HighScore;
import com.galsaria.game.ArcadeCanvas;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main menu's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** whether the text is drawn in the row above y, from x on */
	private static boolean textAt(int x, int y) {
		// Searches columns x to x+39 and rows y-9 to y-1 and returns on the first pixel whose red
		// channel is above 120.
		for (int i = x; i < x + 40; i++) {
			for (int j = y - 9; j < y; j++) {
				if (Color.red(Host.pixel(i, j)) > 120) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void sfxAndMusicToggleAreDrawnApartAndKeptAcrossARelaunch() throws Exception {
		ActivityController<MainActivity> activity = Host.start();
		myCanvas game = Host.game(activity);
		// The sfx button's colour while on; after both toggles it must differ, and the music
		// button at 280,150 must show the same off colour.
		int on = Host.pixel(170, 150);
		Host.tap(game, 200, 160); // sfx
		Host.tap(game, 320, 160); // music
		// One more frame draws the toggled buttons before their pixels are read.
		Host.frame(game);
		assertFalse(game.activePlayer.useSFX);
		assertFalse(game.activePlayer.useMusic);
		assertTrue(on != Host.pixel(170, 150));
		assertEquals(Host.pixel(170, 150), Host.pixel(280, 150));

		// A full teardown and a new start must read both toggles back from the saved profile.
		activity.pause().saveInstanceState(new Bundle()).stop().destroy();
		game = Host.game(Host.start());
		assertFalse(game.activePlayer.useSFX);
		assertFalse(game.activePlayer.useMusic);
	}

	@Test
	public void helpShowsItsImageUntilATap() throws Exception {
		myCanvas game = Host.game(Host.start());
		Host.tap(game, 320, 100);
		Host.frame(game);
		assertTrue(myCanvas.showHelp);
		assertEquals(Color.rgb(20, 40, 70), Host.pixel(240, 100));
		Host.tap(game, 240, 100);
		assertFalse(myCanvas.showHelp);
		assertEquals(ArcadeCanvas.INMENU, game.GameState);
	}

	@Test
	public void moreStartsTheMarketSearch() throws Exception {
		ActivityController<MainActivity> activity = Host.start();
		Host.tap(Host.game(activity), 400, 235);
		Intent market = shadowOf(activity.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:ExamplePublisher", market.getDataString());
	}

	@Test
	public void scoresDownloadThenShowRanksUntilATap() throws Exception {
		myCanvas game = Host.game(Host.start());
		game.myAldeRen.setPlayer("hal");
		Connect.addScore("hal", 950000, "950000");
		Host.await(() -> Connect.getState() == Connect.CONNECT_STATE_IDLE);
		synchronized (Host.SCOREBOARD) { // the scoreboard answers once this is left
			// The finger stays down on the scores button, and two frames reach INSCORES while the
			// server's answer is still held back.
			Host.touch(game, android.view.MotionEvent.ACTION_DOWN, 250, 220);
			Host.frame(game);
			Host.frame(game);
			assertEquals(myCanvas.INSCORES, game.GameState);
			assertTrue(textAt(200, 160)); // downloading scores
			assertFalse(textAt(168, 88));
		}
		// Once the name posted earlier is in the downloaded list, one frame swaps the downloading
		// text for the ranks at 168,88.
		Host.await(() -> Arrays.asList(HighScore.highnames).contains("hal"));
		Host.frame(game);
		assertFalse(textAt(200, 160));
		assertTrue(textAt(168, 88));
		// The finger is lifted before the tap that leaves the scores screen.
		Host.touch(game, android.view.MotionEvent.ACTION_UP, 250, 220);
		Host.tap(game, 240, 100);
		assertEquals(ArcadeCanvas.INMENU, game.GameState);
	}
}
