package com.alderen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Typeface;

public class Toast {

	// where the toast is placed on the screen
	public final static int PLACE_BOTTOM = 1;
	public final static int PLACE_TOP = 2;

	public final static int FADE_NONE = 0;
	public final static int FADE_IN = 1;
	public final static int FADE_OUT = 2;

	public final static int DURATION_SHORT = 24;
	public final static int DURATION_LONG = 48;

	private Paint myPaint;

	/** true once the toast has finished and should no longer be displayed */
	private boolean toastDone;
	private int toastLocation;

	private int toastCountDown;
	private int toastAlpha;
	private int toastFadeState;
	private boolean toastHasTitle;

	private Bitmap myImage;
	private String myMessage;
	private String myDescription;
	private String myPoints;

	public Toast() {
		// Starts as done so paint() draws nothing until makeText() is called.
		toastDone = true;
		myPaint = new Paint();
		// typeface for the toast text
		myPaint.setTypeface(Typeface.DEFAULT);
	}

	public boolean isDone() {
		return (toastDone);
	}

	public void reset() {
		toastDone = true;
		toastFadeState = FADE_IN;
		toastAlpha = 0;
	}

	public void setBackground(Resources res, int ResID) {
		myImage = Bitmap.createBitmap(BitmapFactory.decodeResource(res, ResID));
	}

	public int getToastLocation() {
		return (toastLocation);
	}

	public int getAlpha() {
		return (toastAlpha);
	}

	public int getFadeState() {
		return (toastFadeState);
	}

	public void setFadeState(int mNewState) {
		toastFadeState = mNewState;
	}

	public boolean hasTitle() {
		return (toastHasTitle);
	}

	public void makeText(String mText, String mDescription, int mDuration,
			int mLocation) {
		myMessage = mText;
		this.myDescription = mDescription;
		// Cleared so a previous toast's points are not drawn with this one.
		this.myPoints = null;
		toastCountDown = mDuration;
		toastFadeState = FADE_IN;
		toastAlpha = 0;
		toastDone = false;
		toastHasTitle = true;
		toastLocation = mLocation;
	}

	public void makeText(String mText, String mDescription, String mPoints,
			int mDuration, int mLocation) {
		myMessage = mText;
		this.myDescription = mDescription;
		this.myPoints = mPoints;
		toastCountDown = mDuration;
		toastFadeState = FADE_IN;
		toastAlpha = 0;
		toastDone = false;
		toastHasTitle = true;
		toastLocation = mLocation;
	}

	/**
	 * Alpha climbs 24 per frame and clamps at 240 on the 11th frame. It then holds for duration+1
	 * frames and falls back over 11 frames. With DURATION_SHORT that is 11 + 25 + 11 frames.
	 */
	private void updateToast() {
		// advance the fade in / hold / fade out cycle
		switch (toastFadeState) {
		case FADE_IN:
			toastAlpha += 24;
			if (toastAlpha > 240) {
				toastAlpha = 240;
				toastFadeState = FADE_NONE;
			}
			break;
		case FADE_NONE:
			// The countdown reaches 0 first; the switch to fading out takes one more frame.
			if (toastCountDown > 0) {
				toastCountDown--;
			} else {
				toastFadeState = FADE_OUT;
			}
			break;
		case FADE_OUT:
			toastAlpha -= 24;
			if (toastAlpha < 0) {
				toastAlpha = 0;
				toastDone = true;
			}
			break;
		}
	}

	/**
	 * Each call also advances the fade, so the toast's duration is counted in paint() calls. Call
	 * it exactly once per frame. For any other location, the toast is drawn at 5,5.
	 */
	public void paint(Canvas theCanvas) {
		int tx = 5, ty = 5;
		int startY;
		if (isDone())
			return; // not important to paint
		// updatetoast at framerate
		updateToast();
		// figure out where the toast should be placed: the image, or the plain box below
		final int boxW = (myImage != null) ? myImage.getWidth() : theCanvas.getWidth() - 10;
		final int boxH = (myImage != null) ? myImage.getHeight() : 64;
		switch (toastLocation) {
		case PLACE_BOTTOM:
			tx = (theCanvas.getWidth() >> 1) - (boxW >> 1);
			ty = theCanvas.getHeight() - (boxH + 8);
			break;
		case PLACE_TOP:
			tx = (theCanvas.getWidth() >> 1) - (boxW >> 1);
			ty = 8;
			break;
		}
		startY = ty;
		// draw the background image, or a plain box if there is none
		if (myImage != null) {
			myPaint.setARGB(toastAlpha, 255, 255, 255);
			// REPLACE discards the canvas's existing clip. The text drawn afterwards is also
			// limited to this box.
			theCanvas.clipRect(tx, ty, tx + myImage.getWidth(), ty
					+ myImage.getHeight(), Region.Op.REPLACE);
			theCanvas.drawBitmap(myImage, tx, ty, myPaint);
		} else {
			myPaint.setARGB(toastAlpha, 64, 64, 64);
			theCanvas.clipRect(tx, ty, tx + boxW, ty + boxH, Region.Op.REPLACE);
			theCanvas.drawRect(tx, ty, tx + boxW, ty + boxH, myPaint);
			// draw the inset
			theCanvas.clipRect(tx + 1, ty + 1, tx + boxW - 2, ty + boxH, Region.Op.REPLACE);
			myPaint.setARGB(toastAlpha, 128, 128, 128);
			theCanvas.drawPaint(myPaint);
		}
		// text colour
		myPaint.setARGB(toastAlpha, 255, 255, 255);
		myPaint.setAntiAlias(true);

		// pad the text inside the toast
		tx += 8;
		ty += 5;
		// print the heading, then the description right below it
		if (toastHasTitle) {
			myPaint.setTextSize(16);
			// drawText takes a baseline, so adding the text size puts the top of the text near ty.
			theCanvas.drawText(myMessage, tx, ty + myPaint.getTextSize(),
					myPaint);
			ty += myPaint.getTextSize() + 2;
		}

		myPaint.setTextSize(12);
		theCanvas.drawText(this.myDescription, tx, ty + myPaint.getTextSize(),
				myPaint);
		// draw the points in the top-right
		if (this.myPoints != null) {
			// Centres the points about 24 px left of the right edge. With a width of 320 and text
			// 20 px wide, tx = 320 - 24 - 10 = 286.
			myPaint.setTextSize(14);
			tx = theCanvas.getWidth()
					- 24
					- (int) (myPaint.measureText(this.myPoints) / 2.0f);
			ty = startY + 20;
			theCanvas.drawText(this.myPoints, tx, ty + myPaint.getTextSize(),
					myPaint);
		}

	}
}
