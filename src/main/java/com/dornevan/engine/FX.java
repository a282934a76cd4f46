/*
 * Represents one pooled visual effect: deleted stays true until init picks a size, a starting
 * frame, a frame step and a delay for the type. update runs once per frame. It advances animFrame
 * by animFrameA every animSpeed frames, sets died once the frame passes the type's limit, and
 * moves the effect.
 */
package com.dornevan.engine;

public class FX {
	
	public static final int HIT = 1;
	public static final int POOF = 2;
	public static final int POINTS = 3;
	public static final int EXPLODE = 4;
	
	public int SubType;
	public int aOffset;
	public int spriteSet;
	public int ySpeedInc;
	public int xSpeedInc;
	public int rotation;
	boolean deleted = true;
	
	public int x;
	public int y;
	public int xSpeed;
	public int ySpeed;
	public int alpha;
	public int animFrame;
	public int animFrameA;
	public int animSpeed;
	public int animDelay;
	public int fType;
	public int aiState;
	public int aiCountDown;
	public int w;
	public int h;
	public int tx;
	public int ty;
	public int depth;
	public boolean died;
	public boolean visible;

	public void init(int ax, int ay, int aType, int aSubType) {
		deleted = false;
		spriteSet = 3;
		x = ax;
		y = ay;
		fType = aType;
		SubType = aSubType;
		ySpeed = xSpeed = 0;
		animSpeed = 2;
		animFrameA = 0;
		alpha = 255;
		rotation = 0;
		visible = true;

		switch (fType) {
			case HIT:
					w = 8;
					h = 8;
					animFrame = 11;
					aOffset = 0;
					animFrameA = 8;
					break;
			case POOF:
					w = 16;
					h = 16;
					animFrame = 0;
					aOffset = 16;
					animFrameA = 16;
					ySpeed = -1;
					break;
			case POINTS:
					w = 11;
					h = 7;
					animFrame = 43;
					// The row is chosen by subtype, so subtype 1 gives aOffset 7. Subtypes 2 and 3
					// use their own width and offsets.
					aOffset = SubType * 7;
					if (SubType == 2) {
						w = 12;
						animFrame = 54;
						aOffset = 0;
					} else if (SubType == 3) {
						w = 15;
						animFrame = 43;
						aOffset = 7;
					}
					ySpeed = -6;
					// animFrameA stays 0, so the frame never changes. The first advance, after 16
					// updates, reaches the default branch and ends the effect.
					animSpeed = 16;
					break;
			case EXPLODE:
					w = 24;
					h = 16;
					animFrame = 0;
					aOffset = 32;
					animSpeed = 2;
					animFrameA = 24;
					break;
		}

		animDelay = animSpeed;
		died = false;
	}

	public boolean update() {
		// Shift the animation image space and check for death
		animDelay--;
		// HIT goes 19, 27, 35, 43 and ends on the 8th update. EXPLODE goes 24, 48, 72 and ends on
		// the 6th.
		if (animDelay == 0) {
			animDelay = animSpeed;
			animFrame += animFrameA;
			 switch (fType) {
					case HIT:
							if (animFrame > 36) died = true;
							break;
					case POOF:
								if (animFrame > 48) died = true;
								break;
					case EXPLODE:
								if (animFrame > 48) died = true;
								break;
					default:	died = true;
								break;
			}
		}

		// Decide where this fx needs to be after shifting the speed values
		switch (fType) {
			// The rise slows by one each frame: from -6 it moves 5, 4, 3, 2 and 1 pixels up, 15 in
			// all, then stays.
			case	POINTS:	if (ySpeed<0) ySpeed++; break;
		}
		x += xSpeed;
		y += ySpeed;

		return true;
	}
}
