/*
 * Checks the scoreboard toast two ways: through the running game, where an uploaded score's toast
 * fades in and out over the menu, and on its own, painted onto a blank bitmap.
 */
package com.dornevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.alderen.Connect;
import com.alderen.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scoreboard's answer shows as a toast over the menu. */
@RunWith(RobolectricTestRunner.class)
public class ToastTest {

	@Test
	public void anUploadedScoreShowsItsToastOverTheMenuUntilItFades() throws Exception {
		myCanvas game = Host.game(Host.start());
		Host.frame(game);
		assertEquals(25, Color.blue(Host.pixel(380, 300)));
		game.myAldeRen.setPlayer("gus");
		Connect.addScore("gus", 1234, "1234");
		// The upload's reply comes back asynchronously, so the frames are counted only once the
		// toast is running.
		Host.await(() -> !Connect.myToast.isDone());

		// fades in over 11 frames, holds 49, fades out over 11, at the bottom
		Host.frames(game, 11);
		assertEquals(240, Connect.myToast.getAlpha());
		assertTrue(Color.blue(Host.pixel(380, 300)) > 70);
		// 11 + 59 = 70 frames is one short of 11 + 49 + 11 = 71, so the toast is still running.
		Host.frames(game, 59);
		assertFalse(Connect.myToast.isDone());
		Host.frame(game);
		assertTrue(Connect.myToast.isDone());
		// One more frame repaints the menu without the finished toast.
		Host.frame(game);
		assertEquals(25, Color.blue(Host.pixel(380, 300)));
	}

	@Test
	public void withoutABackgroundAPlainBoxShowsAtTheBottom() {
		Toast toast = new Toast();
		toast.makeText("Highscore", "Uploaded", Toast.DURATION_SHORT, Toast.PLACE_BOTTOM);
		Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		toast.paint(new Canvas(screen));
		assertTrue(Color.alpha(screen.getPixel(240, 300)) > 0);
		// Row 300 lies near the bottom of the 320-high bitmap and row 30 near its top.
		assertEquals(0, Color.alpha(screen.getPixel(240, 30)));
	}
}
