package com.galsaria.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.dornevan.engine.Host;
import com.dornevan.engine.MainActivity;
import com.dornevan.engine.R;
import com.dornevan.engine.myCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

/** Each mission's tune loops while playing, follows the Music setting and the Activity. */
@RunWith(RobolectricTestRunner.class)
public class TuneTest {

	@Test
	public void theMissionsTuneLoopsStopsForThePauseAndStaysOffWithMusicOff() throws Exception {
		myCanvas game = Host.game(Host.start());
		Host.tap(game, 200, 100); // play
		Host.frame(game); // the mission is built
		MediaPlayer player = myCanvas.myGameMusic.player;
		assertEquals(DataSource.toDataSource("android.resource://com.dornevan.engine/" + R.raw.tune1),
				shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());

		Host.tap(game, 200, 100); // the briefing's text completes
		Host.tap(game, 200, 100); // the game starts
		Host.key(game, KeyEvent.KEYCODE_MENU);
		Host.frame(game);
		assertFalse(player.isPlaying());
		Host.tap(game, 50, 290); // continue: the tap that follows the pause
		Host.tap(game, 50, 290);
		assertTrue(player.isPlaying());

		Host.key(game, KeyEvent.KEYCODE_MENU);
		Host.frame(game);
		Host.tap(game, 220, 290); // quit
		Host.tap(game, 220, 290);
		Host.tap(game, 320, 160); // music off
		Host.tap(game, 200, 100); // play
		Host.frame(game);
		assertFalse(myCanvas.myGameMusic.player.isPlaying());
	}

	@Test
	public void theTuneStopsWhenTheActivityPausesAndPlaysWhenItResumes() throws Exception {
		ActivityController<MainActivity> activity = Host.start();
		Host.tap(Host.game(activity), 200, 100); // play
		Host.frame(Host.game(activity));
		MediaPlayer player = myCanvas.myGameMusic.player;
		activity.pause();
		assertFalse(player.isPlaying());
		activity.resume();
		assertTrue(player.isPlaying());

		// the pause screen stays quiet when the Activity comes back
		Host.tap(Host.game(activity), 200, 100);
		Host.tap(Host.game(activity), 200, 100);
		Host.key(Host.game(activity), KeyEvent.KEYCODE_MENU);
		Host.frame(Host.game(activity));
		activity.pause().resume();
		assertFalse(player.isPlaying());
	}
}
