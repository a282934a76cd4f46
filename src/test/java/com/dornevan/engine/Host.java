package com.dornevan.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alderen.server.ScoreboardServer;
import com.galsaria.game.ArcadeCanvas;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, which Android does on a device and Robolectric leaves out: media info for
 * MediaPlayer, an orientation sensor, a 480x320 screen that the game's surface draws on, and the
 * scoreboard stand-in on 127.0.0.1 that Connect is pointed at.
 */
public final class Host {
	public static final ScoreboardServer SCOREBOARD;
	static {
		try {
			SCOREBOARD = new ScoreboardServer(0, Paths.get("stubs/scoreboard/achievements.txt"),
					Paths.get("stubs/scoreboard/avatar.png"));
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("alderen.url", SCOREBOARD.getUrl());
		System.setProperty("alderen.gid", "1");
	}

	public static final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);

	/** While set, the game's own thread is held for good at its first frame, and a test runs the frames. */
	static volatile boolean stepped;
	private static final Semaphore held = new Semaphore(0);

	public static final SurfaceHolder holder = new SurfaceHolder() {
		public Canvas lockCanvas(Rect dirty) {
			if (stepped) {
				held.release();
				while (true) {
					LockSupport.park();
				}
			}
			return new Canvas(screen);
		}
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}
		public void unlockCanvasAndPost(Canvas canvas) {
		}
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 480, 320);
		}
		public Surface getSurface() {
			return null;
		}
		public boolean isCreating() {
			return false;
		}
		public void addCallback(Callback callback) {
		}
		public void removeCallback(Callback callback) {
		}
		public void setType(int type) {
		}
		public void setFixedSize(int width, int height) {
		}
		public void setSizeFromLayout() {
		}
		public void setFormat(int format) {
		}
		public void setKeepScreenOn(boolean screenOn) {
		}
	};

	/** Launches the game as Android does; its own threads run on the screen. */
	public static ActivityController<MainActivity> launch() {
		stepped = false;
		return create();
	}

	private static ActivityController<MainActivity> create() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
		game(activity).surfaceCreated(holder);
		return activity;
	}

	public static myCanvas game(ActivityController<MainActivity> activity) {
		return (myCanvas) activity.get().findViewById(R.id.graphics);
	}

	/** Lets the game's threads run until the main menu shows, then writes it to target/screen.png. */
	public static void untilMenu(myCanvas game) throws Exception {
		await(() -> game.GameState == ArcadeCanvas.INMENU && ArcadeCanvas.getWorldTicks() > 2);
		synchronized (holder) {
			try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
		}
	}

	/** Waits for a condition while running what the game posts to the main thread. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited too long", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches with the game's thread held, then runs frames from init to the main menu. */
	public static ActivityController<MainActivity> start() {
		stepped = true;
		final ActivityController<MainActivity> activity = create();
		held.acquireUninterruptibly();
		final myCanvas game = game(activity);
		game.init();
		while (game.GameState != ArcadeCanvas.INMENU) {
			frame(game);
		}
		return activity;
	}

	/** One frame as the game's MainThread runs it, then what the game posted to the main thread. */
	public static void frame(myCanvas game) {
		ArcadeCanvas.setWorldTicks(ArcadeCanvas.getWorldTicks() + 1);
		ArcadeCanvas.theCanvas = new Canvas(screen);
		ArcadeCanvas.displayW = 480;
		ArcadeCanvas.displayH = 320;
		if (game.GameState == ArcadeCanvas.INGAME) {
			game.GameLoop();
		} else {
			game.LogicLoop();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** START, the mission is built, and two taps through the briefing. */
	public static myCanvas play(myCanvas game) {
		tap(game, 200, 100);
		frame(game);
		tap(game, 200, 100);
		tap(game, 200, 100);
		frame(game);
		return game;
	}

	public static void frames(myCanvas game, int count) {
		for (int i = 0; i < count; i++) {
			frame(game);
		}
	}

	public static void touch(myCanvas game, int action, float x, float y) {
		final long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger down, a frame, and up again. */
	public static void tap(myCanvas game, float x, float y) {
		touch(game, MotionEvent.ACTION_DOWN, x, y);
		frame(game);
		touch(game, MotionEvent.ACTION_UP, x, y);
	}

	public static void key(myCanvas game, int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** The colour at a point of the last frame. */
	public static int pixel(int x, int y) {
		return screen.getPixel(x, y);
	}
}
