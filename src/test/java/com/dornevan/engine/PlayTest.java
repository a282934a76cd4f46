/*
 * Plays games from START onward, running every frame from the test thread through Host. Slow
 * events are reached by setting statics directly: emptying the map and the wave counters to end a
 * mission, calling die on the player, or sending orientation events to the registered listener.
 * Checks read game state, player fields, sounds recorded by the SoundPool shadow, dialogs and
 * screen pixels.
 */
package com.dornevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alderen.Connect;
import com.galsaria.game.ArcadeCanvas;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSoundPool;

/** A game from START to its end. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Empties the map, sets worldOffsetNext to 200000 and the wave countdown to worldAge, then
	 * runs at most 60 frames and stops once the state leaves INGAME.
	 */
	private static void clearLastWave(myCanvas game) {
		myCanvas.destroyMap();
		myCanvas.worldOffsetNext = 200000;
		myCanvas.worldWaveCountDown = myCanvas.worldAge;
		for (int i = 0; i < 60 && game.GameState == ArcadeCanvas.INGAME; i++) {
			Host.frame(game);
		}
	}

	/**
	 * Sends one orientation event, with the pitch as its second value, to every listener
	 * registered for that sensor; the game view is registered in onResume.
	 */
	private static void tilt(float pitch) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] {0, pitch, 0}).build());
	}

	private static void pause(myCanvas game) {
		Host.key(game, KeyEvent.KEYCODE_MENU);
		Host.frame(game);
		assertEquals(myCanvas.INPAUSE, game.GameState);
	}

	/** the pause screen's buttons answer the tap after the one that follows the pause */
	private static void tapTwice(myCanvas game, float x, float y) {
		Host.tap(game, x, y);
		Host.tap(game, x, y);
	}

	private static void die(myCanvas game) {
		myCanvas.myPlayer.die();
		for (int i = 0; i < 100 && game.GameState == ArcadeCanvas.INGAME; i++) {
			Host.frame(game);
		}
	}

	@Test
	public void aMissionIsBriefedThenPlayedUntilItsLastWaveStartsTheNext() throws Exception {
		myCanvas game = Host.game(Host.start());
		// A fixed seed makes the mission's random choices the same on every run.
		ArcadeCanvas.randomGenerator = new Random(7);
		Host.tap(game, 200, 100);
		Host.frame(game);
		assertEquals(myCanvas.INBRIEFING, game.GameState);
		Host.tap(game, 200, 100);
		assertEquals(myCanvas.INBRIEFING, game.GameState);
		// After the second tap the briefing is still up with slowTypeY at 240; only the third tap
		// enters the game.
		assertEquals(240, myCanvas.slowTypeY);
		Host.tap(game, 200, 100);
		assertEquals(ArcadeCanvas.INGAME, game.GameState);

		Host.frame(game);
		int x = myCanvas.myPlayer.x;
		// A pitch of 10 must move the player left within four frames; pitch 0 afterwards sets the
		// tilt back.
		tilt(10);
		Host.frames(game, 4);
		assertTrue(myCanvas.myPlayer.x < x);
		tilt(0);
		Host.touch(game, MotionEvent.ACTION_DOWN, 200, 100);
		Host.frame(game);
		assertTrue(myCanvas.myPlayer.ySpeed < 0);
		Host.touch(game, MotionEvent.ACTION_UP, 200, 100);
		// All ten moves must return within 500 ms while Host holds the game thread.
		long dragStart = System.nanoTime();
		for (int i = 0; i < 10; i++) {
			Host.touch(game, MotionEvent.ACTION_MOVE, 200 + i, 100);
		}
		assertTrue("a drag doesn't hold up the main thread", System.nanoTime() - dragStart < 500000000L);

		// Runs up to 1000 frames until the first score, which needs monsters to exist and a kill
		// worth at least 100.
		for (int i = 0; i < 1000 && myCanvas.myPlayer.score == 0; i++) {
			Host.frame(game);
		}
		assertTrue(myCanvas.monsterCount > 0);
		assertTrue(myCanvas.myPlayer.score >= 100);

		clearLastWave(game);
		assertEquals(2, myCanvas.mission);
		Host.frame(game);
		assertEquals(myCanvas.INBRIEFING, game.GameState);
	}

	@Test
	public void withSfxOffNoEffectPlaysButTheSplash() throws Exception {
		myCanvas game = Host.play(Host.game(Host.start()));
		// The splash and a jump on tap show that effects are heard while sfx is on.
		ShadowSoundPool sounds = shadowOf(myCanvas.mySoundEffects);
		assertTrue(sounds.wasResourcePlayed(R.raw.fxsplash));
		Host.tap(game, 200, 100);
		assertTrue(sounds.wasResourcePlayed(R.raw.fxjump));

		pause(game);
		tapTwice(game, 300, 290); // sfx off
		Host.tap(game, 50, 290); // continue
		// The record is cleared only after continuing, so any sound from the next frames, the jump
		// tap, the death or the 200 frames after it fails the check over every raw resource.
		sounds.clearPlayed();
		Host.frames(game, 20);
		Host.tap(game, 200, 100);
		myCanvas.myPlayer.die();
		Host.frames(game, 200);
		for (Field sound : R.raw.class.getFields()) {
			assertFalse(sound.getName(), sounds.wasResourcePlayed(sound.getInt(null)));
		}
	}

	@Test
	public void menuKeyPausesAndThePauseScreenResumesContinuesOrQuits() throws Exception {
		myCanvas game = Host.play(Host.game(Host.start()));
		pause(game);
		// An extra frame draws the pause screen before its title pixel is read.
		Host.frame(game);
		assertEquals(Color.rgb(220, 40, 40), Host.pixel(240, 75)); // the pause title
		// Each button is tapped twice: 240,100 resumes, 50,290 continues and 220,290 quits to the
		// menu.
		tapTwice(game, 240, 100);
		assertEquals(ArcadeCanvas.INGAME, game.GameState);
		pause(game);
		tapTwice(game, 50, 290);
		assertEquals(ArcadeCanvas.INGAME, game.GameState);
		pause(game);
		tapTwice(game, 220, 290);
		assertEquals(ArcadeCanvas.INMENU, game.GameState);
	}

	@Test
	public void deathShowsGameOverThenPostsANamedScoreAndNothingWithoutAName() throws Exception {
		myCanvas game = Host.play(Host.game(Host.start()));
		ShadowSoundPool sounds = shadowOf(myCanvas.mySoundEffects);
		// 4321 becomes the personal best on death; the second game's 1000 is lower, so the saved
		// best stays 4321.
		myCanvas.myPlayer.score = 4321;
		myCanvas.myPlayer.die();
		Host.frame(game);
		assertTrue(sounds.wasResourcePlayed(R.raw.fxgameover));
		assertEquals(4321, game.activePlayer.personalBest);
		assertEquals(Color.rgb(220, 40, 40), Host.pixel(200, 110)); // the game-over words
		die(game);
		assertEquals(ArcadeCanvas.INMENU, game.GameState);
		AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(game.aldeRenDialog, post);
		assertTrue(post.isShowing());
		((EditText) game.aldeRenView.findViewById(R.id.edName)).setText("");
		post.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Connect.CONNECT_STATE_IDLE, Connect.getState());

		// The second game ends in the same dialog object, so the earlier reference can still click
		// its OK.
		Host.play(game);
		myCanvas.myPlayer.score = 1000;
		die(game);
		((EditText) game.aldeRenView.findViewById(R.id.edName)).setText("ivy");
		post.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await(() -> "ivy".equals(Host.SCOREBOARD.lastRequest.get("pid")));
		assertEquals(Integer.toString(myCanvas.myPlayer.score), Host.SCOREBOARD.lastRequest.get("score"));
		PlayerProfile saved = new PlayerProfile();
		saved.loadSettings(game.getContext(), "DORNEVAN");
		assertEquals("ivy", saved.aldeRenName);
		assertEquals(4321, saved.personalBest);
	}

	@Test
	public void completingMissionTwoShowsTheCreditsThenAsksForTheName() throws Exception {
		myCanvas game = Host.game(Host.start());
		Host.tap(game, 200, 100);
		// The mission is set between the START tap and the frame that builds it, so mission 2 is
		// the one briefed and played.
		myCanvas.mission = 2;
		Host.frame(game);
		Host.tap(game, 200, 100);
		Host.tap(game, 200, 100);
		Host.frame(game);
		clearLastWave(game);
		assertEquals(myCanvas.INCREDIT, game.GameState);
		Host.frame(game);
		assertEquals(Color.rgb(60, 60, 100), Host.pixel(240, 160));
		Host.tap(game, 240, 160);
		assertEquals(ArcadeCanvas.INMENU, game.GameState);
		assertTrue(game.aldeRenDialog.isShowing());
	}
}
