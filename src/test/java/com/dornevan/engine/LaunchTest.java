/*
 * Launches the activity with the game's own threads running and lets it reach the main menu. It
 * checks the version text drawn there and the what's-new dialog. A second launch after a full
 * pause, save, stop and destroy must show no new dialog.
 */
package com.dornevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start in its host, from the splash to the main menu; README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashPassesToTheMenuAndWhatsNewShowsOnTheFirstLaunchOnly() throws Exception {
		ActivityController<MainActivity> activity = Host.launch();
		myCanvas game = Host.game(activity);
		Host.untilMenu(game);
		// The surface is destroyed before pixels are read and before the next launch reuses the
		// same holder.
		game.surfaceDestroyed(Host.holder);

		assertEquals(1, game.GameState);
		assertEquals("1.0", game.myVersion);
		// the version, in the menu's text colour, left above the bottom
		boolean versionDrawn = false;
		// Scans columns 0 to 19 and rows 255 to 264 for any pixel whose green channel is above
		// 120.
		for (int x = 0; x < 20; x++) {
			for (int y = 255; y < 265; y++) {
				versionDrawn |= Color.green(Host.pixel(x, y)) > 120;
			}
		}
		assertTrue(versionDrawn);
		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(whatsNew);
		assertTrue(whatsNew.isShowing());
		assertEquals(activity.get().getString(R.string.versioninfo), shadowOf(whatsNew).getMessage().toString());
		whatsNew.dismiss();

		activity.pause().saveInstanceState(new Bundle()).stop().destroy();
		activity = Host.launch();
		game = Host.game(activity);
		Host.untilMenu(game);
		game.surfaceDestroyed(Host.holder);
		// Getting the same dialog object back means the relaunch opened none.
		assertSame(whatsNew, ShadowAlertDialog.getLatestAlertDialog());
	}
}
