/*
 * Game surface for an Android activity: a render thread draws about twenty frames a second,
 * passing each locked canvas to SplashLoop, GameLoop or LogicLoop according to GameState, while
 * touch and key listeners write input into public fields the loops read. Touch position and
 * gestures are static so any class can poll them, and resetTouch restores the no-touch values.
 * surfaceCreated starts both threads and surfaceDestroyed stops and drops them, so input is
 * ignored while there is no surface. init and the three loop methods are empty here and do nothing
 * unless overridden.
 */
package com.galsaria.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Random;

public class ArcadeCanvas extends SurfaceView implements SurfaceHolder.Callback {
    public static final int INSPLASH = 0;
    public static final int INMENU = 1;
    public static final int INGAME = 2;
    public static final int INLOADER = 3;
    public static int displayW, displayH;
    private Activity parentActivity;
    public MainThread gameThread;
    public TouchThread touchThread;
    public GestureDetector gestureDetector;
    private SurfaceHolder mSurfaceHolder;
    public Resources res;
    public static Paint myPaint;
    /**
     * The canvas locked for the current frame, null between frames, so it is valid only inside the
     * loop methods.
     */
    public static Canvas theCanvas = null;
    public static Random randomGenerator;
    private static int splashAlpha;
    /**
     * -1 means no touch. After a scroll the distances are the finger's last movement in pixels,
     * and after a fling they hold its velocity instead.
     */
    public static float touchX, touchY, touchDistanceX, touchDistanceY;
    public static boolean touched, touchReleased, touchScrolled, touchFlinged;
    /**
     * Counts frames from 0 to 1000, then wraps to 0.
     */
    public static int worldTicks;
    public int GameState;
    public boolean paused;
    public boolean leftPressed, rightPressed;
    public boolean backPressed;
    public boolean backLocked;
    /**
     * Frame timing for MainThread; loopWait is only ever set to the current time in this class.
     */
    private long loopEnd;
    public long loopWait;
    private long loopStart;

    public static final int getSplashAlpha() {
        return splashAlpha;
    }

    public static final void setWorldTicks(int newtick) {
        worldTicks = newtick;
    }

    public static final int getWorldTicks() {
        return worldTicks;
    }

    public static final void resetTouch() {
        touchX = -1f;
        touchY = -1f;
        touched = false;
        touchReleased = true;
        touchScrolled = false;
        touchFlinged = false;
        touchDistanceX = 0f;
        touchDistanceY = 0f;
    }

    public static final int getRandom(final int bound) {
        return randomGenerator.nextInt(bound);
    }

    public ArcadeCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = getResources();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        backLocked = false;
        backPressed = false;
        myPaint = new Paint();
        // Starts at 1 and rises by 16 a frame, so the splash ends on the sixteenth frame, at 257.
        ArcadeCanvas.splashAlpha = 1;
        GameState = INSPLASH;
        ArcadeCanvas.randomGenerator = new Random();
        loopWait = System.currentTimeMillis();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Input is handled only while the touch thread exists, between surfaceCreated and
                // surfaceDestroyed; otherwise the event is reported unhandled.
                return (touchThread != null) && touchThread.onTouchEvent(event);
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return (touchThread != null) && touchThread.onKeyEvent(keyCode, event);
            }
        });
        // onScroll reports the previous position minus the current one, so the negation makes
        // positive values mean the finger moved right or down.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                touchScrolled = true;
                touchDistanceX = -distanceX;
                touchDistanceY = -distanceY;
                return true;
            }

            @Override
            public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                touchFlinged = true;
                touchDistanceX = velocityX;
                touchDistanceY = velocityY;
                return true;
            }
        });
        ArcadeCanvas.resetTouch();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public MainThread getThread() {
        return gameThread;
    }

    public Bundle saveState(Bundle map) {
        return map;
    }

    public void restoreState(Bundle icicle) {
        // place your code for restoring a previous game state here
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // New threads on each surface creation, since a Thread cannot be restarted; isRunning is
        // set before start, or run would exit at once.
        gameThread = new MainThread(holder);
        touchThread = new TouchThread();
        loopWait = System.currentTimeMillis();
        gameThread.isRunning = true;
        touchThread.isRunning = true;
        if (!gameThread.isAlive()) gameThread.start();
        if (!touchThread.isAlive()) touchThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Try to shut the Canvas Thread down
        boolean retry = true;
        // Try to shut the Touch Thread down
        touchThread.isRunning = false;
        gameThread.isRunning = false;
        // Both flags are cleared before joining so each loop finishes its pass and exits; join is
        // retried until it completes, even if this thread is interrupted.
        while (retry) {
            try {
                touchThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        retry = true;
        while (retry) {
            try {
                gameThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        // With these null, the touch and key listeners drop events until the next surfaceCreated.
        touchThread = null;
        gameThread = null;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    class MainThread extends Thread {
        public volatile boolean isRunning = false;

        public MainThread(SurfaceHolder surfaceHolder) {
            mSurfaceHolder = surfaceHolder;
        }

        public void run() {
            while (isRunning) {
                loopStart = System.currentTimeMillis();
                worldTicks++;
                // Reset at 1001, so the loops see values 0 to 1000.
                if (worldTicks > 1000) {
                    worldTicks = 0;
                }
                theCanvas = null;
                try {
                    // Drawing and state changes run under the holder's lock; finally posts the
                    // canvas so it is released even if a loop throws.
                    theCanvas = mSurfaceHolder.lockCanvas(null);
                    displayW = theCanvas.getWidth();
                    displayH = theCanvas.getHeight();
                    synchronized (mSurfaceHolder) {
                        switch (GameState) {
                            case INSPLASH:
                                SplashLoop();
                                splashAlpha += 16;
                                if (splashAlpha > 255) {
                                    // init must move GameState off INSPLASH, or it runs again on
                                    // every later frame.
                                    init();
                                }
                                break;
                            case INGAME:
                                GameLoop();
                                break;
                            default:
                                LogicLoop();
                                break;
                        }
                    }
                } finally {
                    if (theCanvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(theCanvas);
                    }
                }
                loopEnd = System.currentTimeMillis();
                // Pads each frame to 50 ms: a 30 ms frame sleeps 20 ms, and a frame of 50 ms or
                // more still sleeps 2 ms.
                int fpsSleep = 2;
                if ((loopEnd - loopStart) < 50) {
                    fpsSleep = (int) (50 - (loopEnd - loopStart));
                }
                try {
                    sleep(fpsSleep);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    class TouchThread extends Thread {
        public volatile boolean isRunning = false;

        public TouchThread() {
        }

        public void run() {
            // Does no work itself. Its event methods run on the UI thread through the view's
            // listeners, and the object's presence gates them.
            while (isRunning) {
                try {
                    sleep(64);
                } catch (InterruptedException e) {
                }
            }
        }

        boolean onKeyEvent(int keyCode, KeyEvent msg) {
            if (msg.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // While backLocked is set, a back press is swallowed without raising
                    // backPressed; releasing back clears both flags and is reported unhandled.
                    if (!backLocked) {
                        backPressed = true;
                    }
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // Nothing in this class clears paused.
                    paused = true;
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    leftPressed = true;
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    rightPressed = true;
                    return true;
                }
            }
            if (msg.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    backPressed = false;
                    backLocked = false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    leftPressed = false;
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    rightPressed = false;
                    return true;
                }
            }
            return false;
        }

        boolean onTouchEvent(MotionEvent event) {
            if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                touchX = event.getX();
                touchY = event.getY();
                touched = true;
            }
            // Release sets the same -1 sentinel as resetTouch; touchReleased is never set false in
            // this class.
            if ((event.getAction() == MotionEvent.ACTION_UP)) {
                touched = false;
                touchReleased = true;
                touchX = -1f;
                touchY = -1f;
            }
            // Every event also feeds the gesture detector, which sets the scroll and fling fields.
            gestureDetector.onTouchEvent(event);
            // This runs on the UI thread. Only a press waits, so that the game's next frame (50 ms
            // at most) sees it before its release comes; a drag goes on at once.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                }
            }
            return true;
        }
    }

    /**
     * Called by MainThread each frame once the splash alpha passes 255 while still in INSPLASH.
     */
    public void init() {
    }

    public void LogicLoop() {
    }

    public void SplashLoop() {
    }

    public void GameLoop() {
    }

}
