/*
 * Models one pooled projectile that is reused in place: deleted stays true until init fills it for
 * a type. init sets the hit box, the sprite offsets colX and colY, scaled speeds and a lifetime in
 * frames. update runs once per frame: it counts the lifetime down, applies per-type gravity,
 * bounces and floor impacts, spawns explosions and follow-up bullets through myCanvas, then moves
 * the bullet. update only sets died and never sets deleted.
 */
package com.dornevan.engine;

public class Bullet {
	
	public static final int BULLET = 0;
	public static final int BOMB = 1;
	public static final int BAZOOKA = 2;
	public static final int FLAME = 3;
	public static final int BALL = 4;
	public static final int LIGHTNING = 5;
	public static final int GRENADE = 6;
	public static final int TRIGGER = 7;
	public static final int VULCANOROCK = 8;
	public static final int ACMEBOLT = 9;
	public static final int BIGROUND = 10;
	
	public static final byte OWNER_PLAYER = 0;
	public static final byte OWNER_MONSTER = 1;
	public static final byte OWNER_ANYONE = 2;
	
	public int yInc;
	boolean deleted = true;

	public int bulletTime;
	public int x;
	public int y;
	public int w;
	public int h;
	public int colX;
	public int colY;
	public int bOwner;
	public int bType;
	public int xSpeed;
	public int ySpeed;
	public int direction;
	public boolean visible;
	public int energy;
	public int alpha;
	public boolean harmless;
	public int animDelay;
	public boolean died;

	public boolean offscreen;
	public int SpriteSet;
	public byte mirrorFrame;
	
	public void init(int aOwner, int aType, int aX, int aY, int aXspeed, int aYspeed, int aEnergy, int aSpriteSet) {
		
		deleted = false;
		SpriteSet = aSpriteSet;
		died = false;
		offscreen = false;
		bType = aType;
		bOwner = aOwner;
		x = aX;
		y = aY;
		xSpeed = ySpeed = 0;
		direction = 0;
		energy = aEnergy;
		visible = true;
		harmless = false;
		alpha = 255;
		
		switch (bType) {
			case BULLET:
				 w = 8;	h = 5; 
				// A zero speed falls to the else branch, so the bullet flies left with the
				// left-facing sprite row. A speed of 1 gives xSpeed 10.
				if (aXspeed>0) {
					 direction = 1;
					 colY = 0;
					 xSpeed = aXspeed * 10;
				} else {
					 direction = -1;
					 colY = 5;
					 xSpeed = aXspeed * 10;
				}
				if (bOwner == OWNER_PLAYER) colX = 0; else colX = 8;
				
				 bulletTime = 24;
				break;
			case BOMB:
				 w = 7;	h = 10;
				 colX = 23; 
				 colY = 0; 
				 bulletTime = 9999;
				break;
			case BAZOOKA:
				 w = 10; h = 7; 
				 colX = 30;
				
				if (aXspeed>0) {
					 colY = 0;
					 direction = 1;
					 xSpeed = aXspeed * 10;
				} else {
					 colY = 7; 
					 direction = -1;
					 xSpeed = aXspeed * 10;
				}

				 bulletTime = 200;
				break;
			case FLAME:
				 w = 16; h = 16;
				 colX = 0; colY = 18;
				 xSpeed = aXspeed * 6; ySpeed = 0;
				 animDelay = 3;
				 bulletTime = 200;
				break;
			case BALL:
				 w = 14; h = 14;
				 colX = 40; colY = 0;
				 xSpeed = aXspeed * 6; ySpeed = aYspeed * 6;
				 bulletTime = 999;
				break;
			case LIGHTNING:
				 w = 13; h = 16;
				 colX = 54; colY = 0;
				 xSpeed = 0; ySpeed = 16;
				 bulletTime = 999;
				break;
			case GRENADE:
				 w = 7; h = 10;
				 colX = 16; colY = 0;
				 xSpeed = aXspeed * 6; ySpeed = -4;
				 bulletTime = 48;
				 yInc = -4;
				break;
			case TRIGGER:
				 w = 48; h = 48;
				 bulletTime = 2;
				 visible = false;
				 // Shifting up by the height makes aY the bottom edge, so a trigger spawned at
				 // floorY sits on the floor as an invisible, short-lived 48 by 48 box.
				 y = aY - h;
				break;
			case BIGROUND:
				w = 10; h = 10;
				colX = 37;
				xSpeed = aXspeed * 10; ySpeed = aYspeed * 6;
				if (xSpeed>0) { 
					 direction = 1;
					 colY = 34;
				} else {
					 direction = -1;
					 colY = 44;
				}
				bulletTime = 999;
				break;
			case VULCANOROCK:
				w = 21; h = 18;
				bulletTime = 999;
				colX = 0;
				colY = 34;
				ySpeed = 12;
				break;
			case ACMEBOLT:
				w = 16; h = 16;
				bulletTime = 128;
				colX = 21;
				colY = 34;
				ySpeed = aYspeed * 4; xSpeed = aXspeed * 4;
				break;
		}
	}
	
	public final void update(int floorY) {

		// Lower the bullet's timer: If it runs out then we delete it ....
		if ((bulletTime > 0))
			bulletTime--;
		else {
			 died = true;
		}

		// Per-type movement and floor checks
		switch (bType) {

			case	BOMB:	if (ySpeed < 8) ySpeed++;
						if (y + h > floorY) {
							 died = true;
							myCanvas.fxAdd(x-8, y, FX.EXPLODE, 0);
						}
						break;
			// animDelay counts 3 down to 0, so the sprite steps 16 to the right every fourth
			// frame. colX goes 16, 32, 48, and then 64 ends the flame on the 16th update.
			// Meanwhile it rises one pixel a frame and loses horizontal speed.
			case	FLAME:	if (animDelay>0) animDelay--; else { 
								animDelay = 3; 
								 colX+=16;
								if (colX>48) died = true;
								if (ySpeed>-1) ySpeed--;
								if (xSpeed>0) xSpeed--; else if (xSpeed<0) xSpeed++;
							}
						break;
			case	BALL:	if (ySpeed < 8) ySpeed++;
						if (y + h > floorY) {
							died = true;
							myCanvas.fxAdd(x-8, y, FX.EXPLODE, 0);
						}
						// Refilled every frame, so a ball never times out and dies only on the
						// floor. The rock below does the same.
						bulletTime = 999;
						break;
			case	LIGHTNING:	//ySpeed only!!!
						if (y + h > floorY) {
							died = true;
							myCanvas.fxAdd(x-4, y, FX.EXPLODE, 0);
						}
						break;
			case	GRENADE:	if (ySpeed < 13) ySpeed++;
						if (y + h > floorY) {
							// Each floor contact puts the grenade back on the floor and bounces it
							// with yInc, which climbs from -4 toward 0. Bounce speeds go -3, -2,
							// -1, 0, and horizontal speed drops by one on each bounce except the
							// last flat one.
							y = floorY - h;
							ySpeed = 0;
							if (yInc < 0) yInc++;
							ySpeed = yInc;
							if (ySpeed!=0) {
								if (xSpeed < 0) xSpeed++; else if (xSpeed > 0) xSpeed--;
							}
						}
						// The timer starts at 48 and is decremented before this test, so it
						// reaches 1 on the 47th update. The blast leaves an energy 10 trigger with
						// the same owner, 20 pixels left, resting on the floor.
						if (bulletTime==1) {
							died = true;
							myCanvas.fxAdd(x-8, y, FX.EXPLODE, 0);
							myCanvas.bulletAdd(bOwner, Bullet.TRIGGER, x-20, floorY, 0, 0, 10, 0);
						}
						break;
			case	BIGROUND:	
						if (animDelay>0) animDelay--; else { 
							if (ySpeed < 13) ySpeed++;  animDelay = 1;
						}
						// Picks the sprite from vertical speed: rising faster than 2 uses 37,
						// below 4 uses 48, and otherwise 57.
						if (ySpeed < -2) colX = 37; else if (ySpeed<4) colX = 48; else colX = 57;
						if (y + h > floorY) {
							died = true;
							myCanvas.fxAdd(x - 8, y,	FX.EXPLODE, 0); 
						}
						break;
			case	ACMEBOLT:	// bounces off the floor, the top and the screen edges
						if (y + h > floorY) {
							y = floorY - h;
							ySpeed = -ySpeed;
						}
						if (y < 0) { y = 0; ySpeed = -ySpeed; }
						// Keeps the bolt between worldOffset and worldOffset plus displayW minus
						// 2, reversing horizontal speed at either edge.
						if (x < myCanvas.worldOffset) { x = myCanvas.worldOffset; xSpeed = -xSpeed; }
						if (x > myCanvas.worldOffset + myCanvas.displayW-2) { x = myCanvas.worldOffset + myCanvas.displayW-2; xSpeed = -xSpeed; }
						break;
			case	VULCANOROCK:
						if (y + h > floorY) {
							died = true;
							myCanvas.fxAdd(x - 8, y, FX.EXPLODE, 0);
						}
						bulletTime = 999;
						break;
		}
		
		//Move the bullet
		x += xSpeed;
		// Movement comes last, so the floor tests above use the position from before this frame's
		// move.
		y += ySpeed;
	}
	
	public final boolean collidesWith(int tx, int ty, int tw, int th, int aOwner) {
		boolean collide = false;
		// Only bullets owned by aOwner, or by anyone, can register a hit.
		if (bOwner == aOwner || bOwner == OWNER_ANYONE) {
			
			final int right = this.x+this.w;
			final int bottom = this.y+this.h;
			final int targetBottom = ty+th; 
			final int targetRight = tx+tw; 
			
			// Edges are inclusive, so touching counts. A bullet at x 0 with width 8 hits a target
			// at tx 8, because 8 > 8 is false.
			if (! (tx > (right) ||
					targetRight < x ||
					ty > (bottom) ||
					targetBottom < y)) {
				collide = true;
			}
		}
	
		return collide;
	}
}
