/*
 * Simulates one side-scrolling player character, one step per update. Input flags steer horizontal
 * speed, gravity pulls the character toward a fixed floor line, and the sprite frame walks through
 * a cycle. Shots fire automatically on timers through myCanvas.bulletAdd and spend ammo. hit and
 * die switch the character into knockback and then a death fall. Paint draws the current frame
 * from a sprite sheet; init must run before update, and gameReset separately restores ammo and
 * score.
 */
package com.dornevan.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Player {
	/**
	 * Frame is the left edge of a 21-pixel-wide cell in the sprite sheet, and MirrorFrame is its
	 * top edge: 0 for the row facing right, 28 for the mirrored row facing left.
	 */
	int x,y,floorY,xSpeed,ySpeed,Frame,energy,FrameDelay,FrameAdd,myDirection,MirrorFrame,maxEnergy;
	int energyCountDown,fireDelay,aiState,aiCountDown,ammo,grenadeAmmo,grenadeDelay,score,altFireDelay;
	boolean onGround,leftPressed,rightPressed,upPressed,Died;
	Rect dest=new Rect();
	Rect src=new Rect();
	public void gameReset(){
		ammo=128;
		grenadeAmmo=0;
		grenadeDelay=0;
		score=0;
	}
	public void init(int aX,int aY){
		x=aX;
		// The position is the top-left of a 28-pixel-tall sprite, so subtracting 28 stands the
		// feet on aY, and floorY keeps that line as the only ground.
		y=aY-28;
		floorY=aY-28;
		xSpeed=0;
		ySpeed=0;
		Frame=21;
		FrameAdd=21;
		FrameDelay=1;
		myDirection=1;
		MirrorFrame=0;
		energy=4;
		if (myCanvas.mission<3) maxEnergy=4; else maxEnergy=8;
		aiState=0;
		leftPressed=false;
		rightPressed=false;
		upPressed=false;
		onGround=false;
		fireDelay=0;
		altFireDelay=2;
		Died=false;
		}
	public void hit(int bulletDirection,int bulletDamage){
		if (Died) return;
		// Each hit sets energyCountDown to 4, so further hits are ignored for the next four
		// updates.
		if (energyCountDown>0) return;
		myCanvas.fxAdd(x,y,FX.HIT,0);
		xSpeed=bulletDirection<<1;
		Frame=105;
		if (xSpeed>0) MirrorFrame=28; else MirrorFrame=0;
		ySpeed=-4;
		energyCountDown=4;
		energy-=1;
		// Starting from energy 4, the fifth hit takes energy to -1, which clamps it to 0 and
		// kills.
		if (energy<0){
			energy=0;
			die();
			}
		}
	public void die(){
		if (Died) return;
		Died=true;
		Frame=105;
		xSpeed=-xSpeed;
		if (xSpeed>0) MirrorFrame=28; else MirrorFrame=0;
		ySpeed=-4;
		}
	public void update(int offsetX){
		//Handle Animation
		if (Died){
			x+=xSpeed;
			y+=ySpeed;
			if (ySpeed<13) ySpeed++;
			// Only a downward landing settles the body, and Frame 999 then marks it as landed so
			// the POOF effect is added once.
			if (y>=floorY){
				if (ySpeed>0){
					y=floorY;
					ySpeed=0;
					if (Frame!=999) myCanvas.fxAdd(x,y,FX.POOF,0);
					Frame=999;
					}
				}
			return;
			}
		if (leftPressed){
			if (xSpeed>-8) xSpeed-=2;
			}
		else if (rightPressed){
			if (xSpeed<8) xSpeed+=2;
			}
		else if (xSpeed<0) xSpeed++;
		else if (xSpeed>0) xSpeed--;
		if (upPressed){
			if (onGround) ySpeed=-8;
			}
		onGround=false;
		y+=ySpeed;
		if (ySpeed<13) ySpeed++;
		// Landing requires ySpeed>=0 so a jump starting at -8 can leave the floor; gravity adds 1
		// per update up to 13.
		if ((y>=floorY)&&(ySpeed>=0)){
			y=floorY;
			onGround=true;
			ySpeed=0;
			}
		x+=xSpeed;

		// Keeps the 21-pixel sprite between offsetX and offsetX+displayW, bouncing by reversing
		// speed.
		if (x<offsetX){
			x=offsetX;
			if (xSpeed<0) xSpeed=-xSpeed;
			}
		else if (x>myCanvas.displayW+offsetX-21){
			x=myCanvas.displayW+offsetX-21;
			if (xSpeed>0) xSpeed=-xSpeed; 
			}
		if (energyCountDown>0){
			energyCountDown--;
			if (energyCountDown==0){
				Frame=21;
				if (myDirection<0) MirrorFrame=28; else MirrorFrame=0;
				}
			}
		else{
			if (xSpeed<0){
				myDirection=-1;
				MirrorFrame=28;
				}
			else if (xSpeed>0){
				myDirection=1;
				MirrorFrame=0;
				}
			// The walk cycle advances every second update: from 21 with FrameAdd 21 it runs 42,
			// 21, 0, 21, reversing at each end. A larger Frame, such as the jump frame 84, resets
			// to 21.
			if ((xSpeed!=0)&&(onGround)){
				if (FrameDelay>0) FrameDelay--;
				else{
					FrameDelay=1;
					Frame+=FrameAdd;
					if (Frame>42) Frame=21;
					if (Frame==42) FrameAdd=-21;
					else if (Frame==0) FrameAdd=21;
					}
				}
			else if (!onGround){
				Frame=84;
				FrameAdd=21;
				}
			else Frame=21;
			}
		//Handle Combat
		if (fireDelay>0) fireDelay--;
		else{
			// After each shot fireDelay counts 12 down to 0, so a bullet leaves every 13 updates
			// while ammo lasts.
			if (ammo>0){
				ammo--;
				fireDelay=12;
				if (myDirection>0) myCanvas.bulletAdd(Bullet.OWNER_PLAYER,Bullet.BULLET,x+8,y+10,myDirection,0,1,2);
				else myCanvas.bulletAdd(Bullet.OWNER_PLAYER,Bullet.BULLET,x-4,y+10,myDirection,0,1,2);
				// mission 3 adds an upward shot on every other volley
				if (myCanvas.mission==3){
					// altFireDelay starts at 2, so the first upward shot comes on the third
					// volley.
					if (altFireDelay>0) altFireDelay--;
					else{
						ammo--;
						altFireDelay=1;
						if (myDirection>0) myCanvas.bulletAdd(Bullet.OWNER_PLAYER,Bullet.BIGROUND,x+8,y+10,myDirection,-1,1,2);
						else myCanvas.bulletAdd(Bullet.OWNER_PLAYER,Bullet.BIGROUND,x-4,y+10,myDirection,-1,1,2);
						}
					}
				}
			}

		if (grenadeDelay>0) grenadeDelay--;
		else{
			if (grenadeAmmo>0){
				if (!onGround){
					grenadeAmmo--;
					grenadeDelay=16;
					if (myDirection>0) myCanvas.bulletAdd(Bullet.OWNER_PLAYER,Bullet.GRENADE,x+8,y,myDirection,0,2,2);
					else myCanvas.bulletAdd(Bullet.OWNER_PLAYER,Bullet.GRENADE,x-4,y,myDirection,0,2,2);
					}
				}
			}
		}

	public void Paint(int offsetX,Bitmap theSprite,Canvas theCanvas,Paint myPaint){
		int screenX=x-offsetX;
		dest.set(screenX,y,screenX+21,y+28);
		src.set(Frame,MirrorFrame,Frame+21,MirrorFrame+28);
		theCanvas.drawBitmap(theSprite, src, dest, myPaint);
		// fireDelay runs 12 down to 7 in the six updates after a shot, while the muzzle flash
		// shows.
		if (fireDelay>6){
			if (Died) return;
			if (myDirection>0){
				dest.set(screenX+6,y+16,screenX+26,y+24);
				src.set(0,56,20,64);
				theCanvas.drawBitmap(theSprite, src, dest, myPaint);
				}
			else{
				dest.set(screenX-6,y+16,screenX+14,y+24);
				src.set(20,56,40,64);
				theCanvas.drawBitmap(theSprite, src, dest, myPaint);
				}
			}
		}
	}
