package com.dornevan.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.galsaria.audio.Tune;
import com.galsaria.game.ArcadeCanvas;
import com.alderen.Connect;
import com.alderen.HighScore;

/**
 * Game view and state machine. LogicLoop runs menus and one-shot set-up states, GameLoop runs the
 * mission, and entities live in fixed static pools.
 */
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback, SensorEventListener {

	// new state for menu
	public static final byte INSPLASH2 = 50;
	/**
	 * These must stay distinct from ArcadeCanvas's states: INMENU, INGAME and INLOADER (asset
	 * loading).
	 */
	public static final byte INITMAP = 51;
	public static final byte INPAUSE = 52;
	public static final byte INSCORES = 53;
	public static final byte INBRIEFING = 54;
	public static final byte INCREDIT = 55;

	static Handler dialogHandler = new Handler();

	private static final String PROFILEID = "DORNEVAN";

	// game variables
	static Bitmap imgLogo;
	static Bitmap imgWords;
	static Bitmap imgPanel;
	static Bitmap imgStatus;
	static int worldAge;
	static int worldFloor;
	static int worldOffset;
	static int worldOffsetNext;
	static int worldNextSoldier;
	static int worldFlame;
	static int worldBazooka;
	static int worldHeli;
	static int worldLightning;
	static int worldTank;
	static int worldVulcano;
	static int worldWaveCountDown;
	static int worldMonsterCount;
	static Bitmap staticBackground;
	static Bitmap[] sprites;

	static int slowTypeX;
	static int slowTypeY;

	static Player myPlayer;
	static int splashX;
	static Bitmap splash;
	/**
	 * init fills each pool with 128 objects, and they are never reallocated. Entries are reused
	 * through their deleted flag.
	 */
	static FX[] fxList = new FX[128];
	static Monster[] monsterList = new Monster[128];
	static Bullet[] bulletList = new Bullet[128];
	static int mission;
	static boolean showHelp;

	public static double TiltXSpeed;

	/**
	 * Each count is one past the highest slot used since the last destroyMap. Loops stop there,
	 * and only destroyMap lowers it.
	 */
	static int fxCount = 0;
	static int monsterCount = 0;
	static int bulletCount = 0;

	static Rect dest = new Rect();
	static Rect src = new Rect();
	static int tx, ty;

	// sound vars
	public static int FX_SPLASH = -1;
	public static int FX_MENU = -1;
	public static int FX_SHOOT = -1;
	public static int FX_HIT = -1;
	public static int FX_JUMP = -1;
	public static int FX_PICKUP = -1;
	public static int FX_PLHIT = -1;
	public static int FX_BOMB = -1;
	public static int FX_BOMBDROP = -1;
	public static int FX_TANK = -1;
	public static int FX_TANKSHOOT = -1;
	public static int FX_GAMEOVER = -1;
	public static int FX_SHOOT2 = -1;
	public static int FX_BIGSTEP = -1;
	public static int FX_NINJA = -1;
	public static int FX_PLASMA = -1;
	
	public static SoundPool mySoundEffects;
	public static Tune myGameMusic;
	PlayerProfile activePlayer;
	public String myVersion;


	MobclixMMABannerXLAdView advert;



	Connect myAldeRen;  //the system that posts scores
	static int diedCounter;






	final Handler adHandler = new Handler();



	// advert runnables
	final Runnable hideAds = new Runnable() {
		public void run(){
			advert.setVisibility(View.GONE);
			advert.setFocusable(false);
			advert.setClickable(false);
		}
	};

	// advert runnables
	final Runnable showAds = new Runnable() {
		public void run(){
			advert.setVisibility(View.VISIBLE);
			advert.setFocusable(true);
			advert.setClickable(true);
		}
	};



	/**
	 * Field initialisers run after the ArcadeCanvas constructor, so getContext() is already set
	 * when these dialogs are built.
	 */
	public AlertDialog liteDialog = new AlertDialog.Builder(getContext())
	.setTitle("What's new")
	.setMessage(R.string.versioninfo)
	.setPositiveButton("Okay!", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
		}
	})
	.create();


	Runnable litePopup = new Runnable(){
		public void run(){
			liteDialog.show();
		}
	};

	/**
	 * Inflated once and shared with aldeRenDialog; aldeRenPopup refills the name field before each
	 * show.
	 */
	View aldeRenView = LayoutInflater.from(getContext()).inflate(R.layout.alderen, null);


	public AlertDialog aldeRenDialog = new AlertDialog.Builder(getContext())
	.setView(aldeRenView)
	.setPositiveButton("post", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();

			// The name is stored and saved before posting, so the next popup offers it again.
			activePlayer.aldeRenName = ((EditText)aldeRenView.findViewById(R.id.edName)).getText().toString();
			activePlayer.saveSettings(getContext(),PROFILEID);

			myAldeRen.setPlayer(activePlayer.aldeRenName);
			Connect.addScore( activePlayer.aldeRenName, myPlayer.score, Integer.toString(myPlayer.score));
		}
	})
	.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();

		}
	})
	.create();

	/**
	 * Shown through dialogHandler rather than from the game loop. Both the death sequence and the
	 * credits screen post it.
	 */
	Runnable aldeRenPopup = new Runnable() {
		public void run() {
			((EditText)aldeRenView.findViewById(R.id.edName)).setText(activePlayer.aldeRenName);
			aldeRenDialog.show();
		}
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	@Override
	public void onSensorChanged(SensorEvent ev) {
		// TYPE_ORIENTATION reports degrees, so 10 degrees of pitch gives about 1.02.
		if (ev.sensor.getType() ==Sensor.TYPE_ORIENTATION) {
			// the second axis is used as left/right tilt
			TiltXSpeed = ev.values[1]/SensorManager.GRAVITY_EARTH;
		}

	}


	public myCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);

		// splash screen stuff for the logo et all
		splash = BitmapFactory.decodeResource(res, R.drawable.spl);
		// SplashLoop removes a quarter each frame: 640, 480, 360, 270, 203 and so on. It stops at
		// 3, because 3>>2 is 0.
		splashX = 640;



		activePlayer = new PlayerProfile();
		activePlayer.loadSettings(getContext(),PROFILEID);




		// setup sound system
		initSounds();
	}

	@Override
	public void init(){

		// start AldeRen
		// initiating the system that handles scores
		myAldeRen = new Connect();
		Connect.setIdle();
		Connect.init(Integer.getInteger("alderen.gid", 0),1,"ALDEREN_KEY_PLACEHOLDER");
		Connect.myToast.setBackground(res, R.drawable.panel2);


		myPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// create correct size array for the sprites we are using
		sprites = new Bitmap[32];

		// load logo
		imgLogo = BitmapFactory.decodeResource(res, R.drawable.logo);
		imgPanel = BitmapFactory.decodeResource(res, R.drawable.panel);

		staticBackground = BitmapFactory.decodeResource(res, R.drawable.menuback);
		imgWords = BitmapFactory.decodeResource(res, R.drawable.word);




		// init player, and if profile has a score set that as max
		myPlayer = new Player();
		// The menu shows myPlayer.score as the high score, so seeding it with personalBest shows
		// the best before any game is played.
		myPlayer.score = activePlayer.personalBest;

		// init effects array
		for (int i = fxList.length -1; i>= 0; i--) {
			fxList[i] = new FX();
		}

		for (int i =monsterList.length-1; i >= 0; i--) {
			monsterList[i] = new Monster();
		}

		for (int i = bulletList.length -1; i>= 0;  i--) {
			bulletList[i] = new Bullet();
		}


		// start with splash sound, and set the gamestate correctly
		playSound(FX_SPLASH, false);

		// reset world
		setWorldTicks(0);
		// Ticks restart here because INSPLASH2 leaves after 72 of them.
		GameState = INSPLASH2;
	}

	@Override
	public final void LogicLoop(){
		// check current gamestate
		switch (GameState) {

		case INSPLASH2:

			// clipRect with REPLACE discards whatever clip the previous draw left, so each block
			// sets its own clip first.
			theCanvas.clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight(), Region.Op.REPLACE);
			// fill the canvas with a solid color.. so the device bg don't show
			myPaint.setARGB(255, 196, 207, 161);
			theCanvas.drawPaint(myPaint);

			// The splash is drawn through two clip bands: a 155 px top band from centre-100, and a
			// bottom band from centre+55 down. SplashLoop shifts the halves in opposite directions
			// by splashX; here both sit at offset 0.
			theCanvas.clipRect(0, (theCanvas.getHeight()>>1)-100, theCanvas.getWidth(), (theCanvas.getHeight()>>1)-100+155, Region.Op.REPLACE);
			theCanvas.drawBitmap(splash, (theCanvas.getWidth()>>1)-126, (theCanvas.getHeight()>>1)-100, myPaint);

			theCanvas.clipRect(0, (theCanvas.getHeight()>>1)+55, theCanvas.getWidth(), theCanvas.getHeight(), Region.Op.REPLACE);
			// splash is recycled when this state ends, so nothing may draw it afterwards,
			// SplashLoop included.
			theCanvas.drawBitmap(splash, (theCanvas.getWidth()>>1)-126, (theCanvas.getHeight()>>1)-100, myPaint);


			// after 72 ticks, move on to loading the menu
			if (getWorldTicks() > 72) {
				// goto menu loading
				GameState = INLOADER;
				// recycle the bitmap so it doesn't eat ram
				splash.recycle();
			}

			break;

		case INMENU:
			// main menu, or the help screen
			if (!showHelp) {
				drawBackground();

				// draw the small status bar for HIGH SCORE
				tx = (displayW-45);
				ty = 8;
				dest.set(tx,ty, tx+37,ty+8);
				src.set(0,0, 37,8);
				theCanvas.drawBitmap(imgStatus, src, dest, myPaint);

				// show HIGHSCORE
				myPaint.setARGB(255, 196, 207, 161);
				myPaint.setTextSize(12);
				theCanvas.drawText(Integer.toString(myPlayer.score), (displayW-8)-(myPaint.measureText(Integer.toString(myPlayer.score))), 28, myPaint);

				// draw the menu buttons
				renderMenuOptions();
			} else {
				// help image fills the screen
				theCanvas.drawBitmap(imgLogo, 0, 0, myPaint);
			}

			// show version
			myPaint.setTextSize(12);
			myPaint.setARGB(255, 196, 207, 161);
			theCanvas.drawText(myVersion, 0, displayH-55, myPaint);

			// leave the help screen on touch
			if (showHelp && touchX > 0 && touchY > 0 && touchY < displayH-100 && touchReleased) {
				// Clearing touchReleased makes one tap drive one action; the next waits for a
				// fresh release.
				touchReleased = false;
				InitMenu();
			}

			break;

		case INLOADER:

			drawBackground();

			// load in remaining bitmaps
			imgStatus = BitmapFactory.decodeResource(res, R.drawable.statusbit);
			// This state runs once, since InitMenu moves on to INMENU. Only sprite slots 0 and 2
			// to 15 are filled, so every SpriteSet must be one of these.
			sprites[0] = BitmapFactory.decodeResource(res, R.drawable.soldierbit);
			sprites[2] = BitmapFactory.decodeResource(res, R.drawable.bsbit);
			sprites[3] = BitmapFactory.decodeResource(res, R.drawable.fxbit);
			sprites[4] = BitmapFactory.decodeResource(res, R.drawable.a02bit);
			sprites[5] = BitmapFactory.decodeResource(res, R.drawable.a00bit);
			sprites[6] = BitmapFactory.decodeResource(res, R.drawable.a03bit);
			sprites[7] = BitmapFactory.decodeResource(res, R.drawable.a04bit);
			sprites[8] = BitmapFactory.decodeResource(res, R.drawable.a05bit);
			sprites[9] = BitmapFactory.decodeResource(res, R.drawable.a06bit);
			sprites[10] = BitmapFactory.decodeResource(res, R.drawable.a07bit);
			sprites[11] = BitmapFactory.decodeResource(res, R.drawable.a10bit);
			sprites[12] = BitmapFactory.decodeResource(res, R.drawable.a11bit);
			sprites[13] = BitmapFactory.decodeResource(res, R.drawable.a12bit);
			sprites[14] = BitmapFactory.decodeResource(res, R.drawable.a13bit);
			sprites[15] = BitmapFactory.decodeResource(res, R.drawable.a14bit);


			// go to the menu
			InitMenu();

			// check the players profile if this is a new player
			if (activePlayer.lastWhatsNew<5) {
				// show the updated info
				dialogHandler.post(litePopup);
				// remember it was shown
				activePlayer.lastWhatsNew = 5;
			}

			break;

		case INPAUSE:

			// draw the nice old ingame
			renderScene();

			// draw dark overlay
			myPaint.setARGB(64, 0, 0, 0);
			theCanvas.drawPaint(myPaint);
			// myPaint is shared by every draw, so the overlay alpha of 64 must be undone before
			// the title is drawn.
			myPaint.setAlpha(255);


			// draw the pause title
			tx = (displayW>>1)-48;
			ty=64;
			dest.set(tx,ty, tx+96,ty+22);
			// imgWords is cut into 22 px rows; the pause title is the row from 66 to 88.
			src.set(0,66, 96,88);
			theCanvas.drawBitmap(imgWords, src, dest, myPaint);

			// draw continue, restart, quit...
			renderMenuOptions();

			// check if we should continue the game
			if (touchX > 0 && touchY > 0 && touchY < displayH-100 && touchReleased) {
				// renderMenuOptions runs first and clears touchReleased when a button is hit. So
				// only a tap outside the buttons and above the bottom 100 px resumes here.
				paused=false;
				playBackground();
				GameState = INGAME;
			}

			break;

		case INBRIEFING:


			theCanvas.clipRect(0, 0, displayW, displayH, Region.Op.REPLACE);
			// fill the canvas with a solid color.. so the device bg don't show
			myPaint.setARGB(255, 31, 31, 31);
			theCanvas.drawPaint(myPaint);


			// draw the briefing text image
			tx = (displayW>>1)-157;
			// The briefing image is drawn whole, then covered in the fill colour from the typing
			// point on. The top 160 px always show. A row is 16 px tall and 314 wide, and at 8 px
			// per frame it takes 40 frames.
			ty=16;
			theCanvas.drawBitmap(imgLogo, tx, ty, myPaint);
			ty+=slowTypeY+160;
			// Covers the current row from the typing point to its right end.
			theCanvas.clipRect(tx+slowTypeX, ty, tx+314, ty+16, Region.Op.REPLACE);
			theCanvas.drawPaint(myPaint);

			// when we are the full with type clear the text below the previous text
			ty+=16;
			// Covers 256 px below the current row, hiding lines not yet typed.
			theCanvas.clipRect(tx, ty, tx+314, ty+256, Region.Op.REPLACE);
			theCanvas.drawPaint(myPaint);

			// count textposition
			slowTypeX+=8;

			// check if current line is full
			if (slowTypeX > 314) {
				// reset char position
				slowTypeX = 0;

				// move to next line
				slowTypeY+=16;

				// check if we are out of the screen
				if (slowTypeY>480) {
					// The cap at 480 keeps ty and the clip bounded when no tap comes.
					slowTypeY=480;
				}

			}

			if (touchX > 0 && touchY > 0 && touchReleased) {
				// The first tap completes the text and the second starts the game; each needs its
				// own release.
				touchReleased = false;

				// check if thext is done
				if (slowTypeY < imgLogo.getHeight()) {
					// skip the slow type, and show the full text
					slowTypeY = imgLogo.getHeight();
				} else {

					// start game
					GameState = INGAME;
				}
			}

			break;

		case INCREDIT:

			theCanvas.drawBitmap(staticBackground, 0,0, myPaint);

			// draw the LOGO
			theCanvas.drawBitmap(imgLogo, (displayW>>1)-110, (displayH>>1)-89, myPaint);

			// wait for touch, and open pop-up
			if (touchX > 0 && touchY > 0 && touchReleased) {
				// The popup appears later through dialogHandler while the menu takes over this
				// frame. InitMenu replaces the credit image in imgLogo.
				touchReleased = false;
				dialogHandler.post(aldeRenPopup);
				InitMenu();
			}

			break;

		case INSCORES:

			drawBackground();
			// show the nrs in a loop

			myPaint.setARGB(255,196, 207, 161);
			myPaint.setTextSize(12);
			// Any other state leaves the download message up.
			if (Connect.getState() == Connect.CONNECT_STATE_IDLE) {
				tx = 168;
				ty = 88;

				for (int i =0; i< HighScore.highnames.length; i++) {
					// Empty names take no row, but ranks come from the array index, so gaps keep
					// the original numbering.
					if (HighScore.highnames[i] != null && !HighScore.highnames[i].equals("")) {
						theCanvas.drawText((i+1) + " - " + HighScore.highnames[i], tx, ty, myPaint);
						theCanvas.drawText(HighScore.highscores[i], (displayW - myPaint.measureText(HighScore.highscores[i])-8),ty, myPaint);
						ty+=16;
					}
				}

			} else {

				theCanvas.drawText("downloading scores", (displayW>>1)-myPaint.measureText("downloading scores")/2, displayH>>1, myPaint);
			}

			// check if we should go back to the menu
			if (touchX > 0 && touchY > 0 && touchY < displayH-100 && touchReleased) {
				touchReleased = false;
				InitMenu();
			}

			break;

		case INITMAP:

			// hide the ad
			adHandler.post(hideAds);

			// destroy old map and data
			destroyMap();


			// create the backgroundimage
			switch (mission) {

			case 2: 
				staticBackground = BitmapFactory.decodeResource(res, R.drawable.b02bit);
				break;

			case 3: 
				staticBackground = BitmapFactory.decodeResource(res, R.drawable.b03bit);
				break;

				// use first background as default
			default:
				// Any mission other than 2 or 3 uses mission 1 assets, here and for the tune.
				staticBackground = BitmapFactory.decodeResource(res, R.drawable.b01bit);
				break;

			}	


			// reset died
			diedCounter = 0;

			// This is the ground line; monsters on foot are also added at displayH-112.
			worldFloor = (displayH-112);
			myPlayer.init((displayW>>1)-10,displayH-112);


			// start playing music
			switch (mission) {

			case 2: 
				myGameMusic = new Tune(getContext(),R.raw.tune2);
				break;

			case 3: 
				myGameMusic = new Tune(getContext(),R.raw.tune3);
				break;

				// use first tune as default
			default:
				myGameMusic = new Tune(getContext(),R.raw.tune1);
				break;

			}	

			playBackground();

			worldAge = 0;


			// reset the variables which track when to spawn a new enemy
			switch (mission) {

			// Timers count worldAge ticks and fire once worldAge passes them. In mission 3 the
			// heli at 4 first appears at age 24, the flamer at 96 at age 120, and the tank at 250
			// at age 264.
			case 2: 
				worldNextSoldier = 0;
				worldHeli = 250;
				worldBazooka = 1200;
				worldFlame = 1600;
				worldTank = 1700;

				worldLightning=1700;

				break;

			case 3: 
				worldNextSoldier = 0;
				worldHeli = 4;
				worldBazooka = 800;
				worldFlame = 96;
				worldTank = 250;

				worldLightning=1942;
				worldVulcano = 648;

				break;

				// default mission
			default:
				worldNextSoldier = 0;
				worldHeli = 250;
				worldBazooka = 2000;
				worldFlame = 2400;
				worldTank = 2700;
				break;
			}


			// move the world to start
			worldOffset = 0;
			// Stops sit 569 px apart: 0, 569, 1138, 1707. The first wave runs until worldAge
			// reaches 640, and each later stop adds 1000 ticks to the countdown.
			worldOffsetNext = worldOffset + 569;
			worldWaveCountDown = 640;

			// Clears the tap that started the game so it cannot skip the briefing.
			resetTouch();
			initBriefing();


			break;

		default:
			break;

		}

		// the scoreboard's toast goes over whatever screen shows
		Connect.myToast.paint(theCanvas);
	}

	@Override
	public void SplashLoop(){

		theCanvas.clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight(), Region.Op.REPLACE);
		// fill the canvas with a solid color.. so the device bg don't show
		myPaint.setARGB(255, 196, 207, 161);
		theCanvas.drawPaint(myPaint);

		// set alpha
		myPaint.setAlpha(getSplashAlpha());

		// move the logo
		splashX-=(splashX>>2);


		theCanvas.clipRect(0, (theCanvas.getHeight()>>1)-100, theCanvas.getWidth(), (theCanvas.getHeight()>>1)-100+155, Region.Op.REPLACE);
		theCanvas.drawBitmap(splash, (theCanvas.getWidth()>>1)-(splashX+126), (theCanvas.getHeight()>>1)-100, myPaint);

		theCanvas.clipRect(0, (theCanvas.getHeight()>>1)+55, theCanvas.getWidth(), theCanvas.getHeight(), Region.Op.REPLACE);
		theCanvas.drawBitmap(splash, (theCanvas.getWidth()>>1)-126+splashX, (theCanvas.getHeight()>>1)-100, myPaint);


	}




	@Override
	public final void GameLoop(){



		// check player and do accelerometer controles
		if (myPlayer.onGround && !myPlayer.Died) {

			// Pitch is divided by 9.81, so 0.4 is about 4 degrees of tilt, and positive tilt
			// steers left. Controls are only re-read on the ground while alive, so in the air the
			// last direction holds.
			if (TiltXSpeed > 0.4) {
				myPlayer.rightPressed=false;
				myPlayer.leftPressed=true;
			} else if (TiltXSpeed <-0.4) {
				myPlayer.leftPressed=false;
				myPlayer.rightPressed=true;
			} else {
				myPlayer.leftPressed=false;
				myPlayer.rightPressed=false;
			}

			// touching the screen makes the player jump
			if (touchX > 0 && touchY > 0) {
				myPlayer.upPressed=true;
				if (myPlayer.onGround) {
					playSound(FX_JUMP, false);
				}
			} else {
				myPlayer.upPressed = false;
			}

		}

		if (paused) {
			// ai stuff and such is paused, but logic is still running so we can do menu

			// init menu
			initPauseMenu();

		}	else {

			// spawn new enemies while the wave is running

			if (worldWaveCountDown > worldAge) {
				// worldAge advances only while the wave runs, and spawns are checked every 24th
				// tick. Each timer fires at most once per check, so a timer far behind catches up
				// one spawn per 24 ticks.
				worldAge++;
				if (worldAge%24 == 0) {


					// Spawns enter off-screen, either 32 px left of the view or 8 px past its
					// right edge.
					if (getRandom(48) < 24) {
						tx = (worldOffset)-32;

					} else {
						tx = (worldOffset + displayW) + 8;

					}



					switch (mission) {

					case 1:

						// spawn a heli
						if (worldHeli < worldAge) {
							monsterAdd(Monster.HELI, tx, 32, 7, 0);
							worldHeli+=250;
						}

						// bazooka
						if (worldBazooka < worldAge) {
							monsterAdd(Monster.BAZOOKA, tx, displayH -112, 8, 0);
							worldBazooka+=(getRandom(240)+320);
						}

						// flamer
						if (worldFlame < worldAge) {
							monsterAdd(Monster.SOLDIER, tx, displayH -112, 9, 2);
							worldFlame+=(getRandom(128)+320);
						}


						// tank
						if (worldTank < worldAge) {
							// Tanks always enter at the right edge, ignoring tx. Each tank pushes
							// every other mission-1 timer back 220 ticks.
							monsterAdd(Monster.TANK, (worldOffset + displayW), displayH -112, 10, 0);
							worldTank+=500;

							// push back the other spawns while the tank is around
							worldFlame+=220;
							worldBazooka+=220;
							worldHeli+=220;
							worldNextSoldier+=220;
						}

						// furry
						if (worldNextSoldier < worldAge) {
							if (worldAge < 640) {
								monsterAdd(Monster.SOLDIER, tx, displayH -112, 6, 0);
							} else if (worldAge < 1200) {
								if (getRandom(48) < 24) {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 6, 0);
								} else {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 4, 1);
								}

							} else if (worldAge < 2000) {
								if (getRandom(48) > 38) {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 6, 0);
								} else {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 4, 1);
								}

							} else {
								if (getRandom(48) > 38) {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 6, 0);
								} else {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 4, 1);
								}
							}

							worldNextSoldier+=20;
						}

						break;

					case 2: 
						// furry
						if (worldNextSoldier < worldAge) {
							if (worldAge < 1700) {
								if (getRandom(48) < 24) {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 4, 1);
								} else {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 13, 3);
								}

							} else if (worldAge < 2600) {
								if (getRandom(48) < 12) {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 4, 1);
								} else {
									monsterAdd(Monster.NINJA, worldOffset + getRandom(displayW), displayH -112, 11, 1);
								}

							}	else {
								if (getRandom(48) > 32) {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 13, 3);
								} else {
									monsterAdd(Monster.NINJA, worldOffset + getRandom(displayW), displayH -112, 11, 1);
								}
							}


							worldNextSoldier+=20;
						}
						// bazooka
						if (worldBazooka < worldAge) {
							monsterAdd(Monster.BAZOOKA, tx, displayH -112, 8, 0);
							worldBazooka+=(getRandom(240)+320);
						}

						// flamer
						if (worldFlame < worldAge) {
							monsterAdd(Monster.SOLDIER, tx, displayH -112, 9, 2);
							worldFlame+=(getRandom(128)+320);
						}
						// specials
						if (worldLightning < worldAge) {
							// This is a fixed world position, independent of tx and of the current
							// view.
							monsterAdd(Monster.LIGHTNING, 1380, 114, 12, 0);
							worldLightning += 128;
						}

						// tank
						if (worldTank < worldAge) {
							monsterAdd(Monster.BIGSOLDIER, (worldOffset + displayW), displayH -112, 14, 0);
							worldTank+=320;
						}

						break;

					case 3: 

						// spawn a heli
						if (worldHeli < worldAge && worldAge< 640) {
							monsterAdd(Monster.HELI, tx, 32, 7, 1);
							worldHeli+=250;
						}

						// bazooka
						if (worldBazooka < worldAge) {
							monsterAdd(Monster.BAZOOKA, tx, displayH -112, 8, 0);
							worldBazooka+=(getRandom(240)+60);
						}

						// flamer
						if (worldFlame < worldAge) {
							monsterAdd(Monster.SOLDIER, tx, displayH -112, 9, 2);
							worldFlame+=(getRandom(128)+200);
						}

						// tank
						if (worldTank < worldAge) {
							if (getRandom(48) < 24) {
								monsterAdd(Monster.TANK, worldOffset + displayW, displayH -112, 10, 0);
							} else {
								monsterAdd(Monster.BIGSOLDIER, (worldOffset + displayW), displayH -112, 14, 0);
							}
							worldTank+=500;
						}

						// specials
						// add the volcano near the end
						if (worldVulcano < worldAge && worldOffset < 1138) {
							monsterAdd(Monster.VULCANOSPIT, 699+getRandom(48), 27, 7, 0);
							worldVulcano +=20;
						}
						if (worldLightning < worldAge) {
							// spawn a plasma ball
							bulletAdd(Bullet.OWNER_MONSTER, Bullet.ACMEBOLT, 2064, 24+48, -2, 2, 10, 2);
							playSound(FX_PLASMA, false);

							worldLightning += 80;
						}

						// furry
						if (worldNextSoldier < worldAge) {
							// This is true only from the stop at 1138 on.
							if (worldOffset > 569) {
								ty = getRandom(64);
								if (ty > 48) {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 4, 1);
								} else if (ty > 24) {
									monsterAdd(Monster.SOLDIER, 1336, displayH -112, 15, 4);
								} else {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 13, 3);
								}
								worldNextSoldier+=12;
							} else {

								// mostly furry with a few others
								if (getRandom(48) < 40) {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 4, 1);
								} else {
									monsterAdd(Monster.SOLDIER, tx, displayH -112, 13, 3);
								}
								worldNextSoldier+=18;
							}

						}

						break;

					default:
						break;
					}

				}

			} else {
				// must the world move?
				if (worldOffsetNext > 100000) {
					// no, check if no enemies
					if (worldMonsterCount == 0) {
						// worldAge stops advancing once a wave ends, and the countdown falls one
						// per clear tick from worldAge. So the mission ends after 49 clear ticks.
						worldWaveCountDown--;

						// check how long the player has clear...
						if (worldWaveCountDown < (worldAge-48)) {
							// If the new mission number exceeds 2, initCredit overwrites the
							// INITMAP state set here and the credits show instead.
							mission++;

							stopBackground();
							GameState = INITMAP;

							// after the last mission we show credits...
							if (mission > 2) {

								// show credits
								initCredit();

								// update profile score
								if (myPlayer.score > activePlayer.personalBest) {
									activePlayer.personalBest = myPlayer.score;

								}

							}

							return;
						}
					}
				} else {
					// do world movement at 4x the player speed, but only when all the monsters a cleared.
					if (worldMonsterCount == 0) {
						// The camera follows at 4 px per tick only while the player is more than
						// 128 px right of worldOffset. If the player stays back, the world waits.
						if (worldOffset < (myPlayer.x - 128)) {
							worldOffset+=4;
						}

						if (worldOffset >= worldOffsetNext) {
							worldOffset = worldOffsetNext;
							worldOffsetNext += 569;
							worldWaveCountDown +=1000;

							// if next pos exceeds the last wave, just skip to the end
							if (worldOffsetNext >= 2276	) {
								// Adding 100000 keeps the value above the 100000 test that marks
								// the final wave and stops scrolling. With the 569 step, this
								// happens on reaching the stop at 1707.
								worldOffsetNext +=100000;
							}
						}

					}
				}
			}

			// check if no enemies are left
			if (worldMonsterCount == 0) {
				myPlayer.fireDelay = 2;
				myPlayer.grenadeDelay = 2;
			}

			// update player
			myPlayer.update(worldOffset);

			// check if the player die this tick
			if (myPlayer.Died && diedCounter == 0) {
				// Set only while the counter is 0, so the music stop, jingle and best-score update
				// run once per death. The counter then times the game-over screen.
				diedCounter = 80;

				stopBackground();

				// play game over sound
				if (activePlayer.useMusic) {
					// The jingle needs music on here and SFX on inside playSound, so both settings
					// must be enabled.
					playSound(FX_GAMEOVER,false);

				}

				// check if player score exeeds highscore for profile
				if (myPlayer.score > activePlayer.personalBest) {
					activePlayer.personalBest = myPlayer.score;
				}
			}

			renderScene();


			// render status bar
			renderStatusBar();

			//  blink "GETREADY" while the world can move on
			if (worldWaveCountDown <= worldAge && worldMonsterCount == 0 && ((worldOffset%24)<12)) {
				// The blink keys off worldOffset and toggles every 12 px, which is 3 ticks at 4 px
				// per tick. While the world is still, the text stays fully on or fully off.
				tx = (displayW>>1)-30;
				ty = (displayH-45);
				dest.set(tx,ty, tx+61,ty+44);
				src.set(0,19, 61,64);
				theCanvas.drawBitmap(imgStatus, src, dest, myPaint);
			}


			// if game wave countdown is over show map complete...
			if (worldWaveCountDown < worldAge && worldOffsetNext > 100000 && worldMonsterCount == 0 ) {

				// first word line
				tx = (displayW>>1)-48;
				ty = 100;
				dest.set(tx,ty, tx+94,ty+22);
				src.set(0,0, 94,22);
				theCanvas.drawBitmap(imgWords, src, dest, myPaint);


				// second word line
				tx = (displayW>>1)-56;
				ty += 24;
				dest.set(tx,ty, tx+112,ty+22);
				src.set(0,44,112,66);
				theCanvas.drawBitmap(imgWords, src, dest, myPaint);

			}


			// if players die, show game over ....
			if (diedCounter > 0 ){
				diedCounter--;

				// first word line
				tx = 192;
				ty = 100;
				dest.set(tx,ty, tx+94,ty+22);
				src.set(0,0, 94,22);
				theCanvas.drawBitmap(imgWords, src, dest, myPaint);


				// second word line
				tx = (displayW>>1)-44;
				ty += 24;
				dest.set(tx,ty, tx+88,ty+22);
				src.set(0,22,88,44);
				theCanvas.drawBitmap(imgWords, src, dest, myPaint);

				// open pop-up asking name to post
				if (diedCounter==2) {
					// The counter falls one per frame from 80, so the popup is posted after 78
					// frames of game-over text, one frame before the menu takes over.
					dialogHandler.post(aldeRenPopup);
				}

				// back to the menu when the counter runs out
				if (diedCounter==1) {
					// Bumping the counter back to 2 keeps it above zero, so the death check cannot
					// fire again and the popup cannot repeat before INITMAP resets diedCounter.
					diedCounter++;
					InitMenu();

				}
			}

		}

		// the scoreboard's toast goes over whatever screen shows
		Connect.myToast.paint(theCanvas);
	}


	/**
	 * Besides filling the bundle, this stops the music and saves the profile.
	 */
	public Bundle saveState(Bundle map){
		//save the basic stuff for all games
		map.putInt("GameState", GameState);
		map.putString("PROFILEID", PROFILEID);
		map.putBoolean("touchreleased", touchReleased);

		// stop all sounds
		stopAllSounds();

		// save settings
		if (activePlayer != null) {
			activePlayer.saveSettings(getContext(), PROFILEID);		
		}



		return map;
	}


	/**
	 * Only GameState, profile id and touch flag are in the bundle; world and pools stay in static
	 * fields. INMENU returns to the menu; every other state, splash and briefing included, opens
	 * the pause menu.
	 */
	public synchronized void restoreState(Bundle map){

		// reset state
		GameState =map.getInt("GameState");

		// clear touchdata before handling the resume-menu
		resetTouch();

		// load basic profile infodata
		if (activePlayer != null) {
			activePlayer.loadSettings(getContext(), PROFILEID);
		}

		// check gamestate
		if (GameState==INMENU) {
			InitMenu();
		} else {
			// force the pause menu and continue playing
			initPauseMenu();
		}

	}	



	public final void onResume(){

		// get the songs playing again, only where they played: the briefing and the game
		if (GameState == INBRIEFING || (GameState == INGAME && diedCounter == 0)) {
			playBackground();
		}

	}

	public final void onPause(){
		stopBackground();
	}

	public final void onStop(){
		stopBackground();
	}


	/*
	 * Game specific functions
	 */

	// clear the vars containing the entities in the current map
	public final static void destroyMap() {

		// reset counters
		fxCount = 0;
		// The pools keep their objects; only flags and counts reset, so the next adds start again
		// from slot 0.
		monsterCount = 0;
		bulletCount=0;

		// clear fx
		for (int i = (fxList.length-1); i >=0; i--) {
			fxList[i].deleted=true;
		}

		// clear monsters
		for (int i =(monsterList.length-1); i >=0; i--) {
			monsterList[i].deleted=true;
		}

		// clear bullets
		for (int i = (bulletList.length-1); i >=0; i--) {
			bulletList[i].deleted=true;
		}


		// garbage collect once after removing a load of unused objects
		System.gc();

	}

	// add a monster to the update list
	public static void monsterAdd(int mType, int aX, int aY, int mSpriteSet, int mSubType) {
		// find blank slot to use, or the first slot past the used part
		int i =0;
		// This takes the first deleted slot below monsterCount, or else slot monsterCount. With
		// count 5 and slot 2 deleted, slot 2 is reused and the count stays 5. With all five live,
		// slot 5 is used and the count becomes 6. If all 128 are live, the spawn is dropped.
		while (i < monsterCount && !monsterList[i].deleted) {
			i++;
		}

		// maximum of 128 enemies can be initiated this way
		if (i<128) {
			monsterList[i].init(mType, aX, aY, mSpriteSet, mSubType);

			// extend the counter so we can keep track of the upper used part of the array
			if (i == monsterCount) {
				monsterCount++;			
			}
		}


	}

	// update monsters
	public void monsterUpdate() {
		// keep track of how many monsters are on this level
		worldMonsterCount = 0;

		// worldMonsterCount counts only monsters drawn this frame, so invisible or dying ones do
		// not hold up scrolling or the end of a wave. It is recounted on every render, paused or
		// not.
		for (int i =0; i< monsterCount; i++) {

			if (!monsterList[i].deleted) {

				if (!paused) {
					monsterList[i].update(worldOffset, myPlayer);

				}

				// check for sound
				if (monsterList[i].doShoot) {
					// Sound flags are one-shot: they are cleared after the switch even for types
					// with no sound.
					switch (monsterList[i].myType) {

					case Monster.SOLDIER:
						playSound(FX_SHOOT,false);
						break;

					case Monster.HELI:
						playSound(FX_BOMBDROP,false);
						break;

					case Monster.TANK:
					case Monster.VULCANOSPIT:
						playSound(FX_TANKSHOOT,false);
						break;

					case Monster.BIGSOLDIER:
						playSound(FX_SHOOT2,false);
						break;

					case Monster.NINJA:
						playSound(FX_NINJA,false);
						break;

					}

					monsterList[i].doShoot = false;
				}

				if (monsterList[i].doMoveSound) {
					switch (monsterList[i].myType) {

					case Monster.TANK:
						playSound(FX_TANK,false);
						break;

					case Monster.BIGSOLDIER:
						playSound(FX_BIGSTEP,false);
						break;

					}

					monsterList[i].doMoveSound = false;
				}

				if (monsterList[i].doExplodeSound) {
					switch (monsterList[i].myType) {

					case Monster.TANK:
						playSound(FX_BOMB,false);
						break;

					}

					monsterList[i].doExplodeSound = false;
				}


				if (monsterList[i].doHitSound) {
					playSound(FX_HIT,false);
					monsterList[i].doHitSound = false;
				}



				// check if the monster died this tick, if so do the death code
				if (monsterList[i].died) {
					// The slot is freed the same tick, so the next add can reuse it.
					monsterList[i].deleted = true;

					// check monsters type and play the required sound
					switch (monsterList[i].myType) {

					case Monster.PICKUP:
						if (monsterList[i].aiState == 999) {
							playSound(FX_PICKUP,false);
						}
						break;

					}

				} else {
					if (monsterList[i].visible) {
						// draw monsters sprite
						// get world2screen coords
						tx = monsterList[i].x - worldOffset;
						ty = monsterList[i].y;

						// set first rect coords
						dest.set(tx,ty, tx+monsterList[i].w,ty+monsterList[i].h);

						// set the second rect
						src.set(	monsterList[i].xOffset,
								monsterList[i].yOffset,
								monsterList[i].xOffset+monsterList[i].w,
								monsterList[i].yOffset+monsterList[i].h);

						theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet], src, dest, myPaint);

						// update worldMonsterCount
						worldMonsterCount++;
					}					
				}




			}
		}
	}


	// add a bullet to the update list
	public static void bulletAdd(int aOwner, int aType, int aX, int aY, int aXspeed, int aYspeed, int aEnergy,  int aSpriteSet) {
		// find blank slot to use, or the first slot past the used part
		int i =0;
		// Same slot search as monsterAdd; a bullet beyond 128 live ones is dropped.
		while (i < bulletCount && !bulletList[i].deleted) {
			i++;
		}

		// maximum of 128 bullets can be initiated this way
		if (i<128) {
			bulletList[i].init(aOwner, aType, aX, aY, aXspeed, aYspeed, aEnergy, aSpriteSet);

			// extend the counter so we can keep track of the upper used part of the array
			if (i == bulletCount) {
				bulletCount++;			
			}
		}


	}

	// update bullets
	public void bulletUpdate() {
		for (int i =0; i< bulletCount; i++) {

			if (!bulletList[i].deleted) {

				// move bullet
				if (!paused) {
					bulletList[i].update(worldFloor);

				}

				// check if monster can be hit by player bullet
				if (bulletList[i].bOwner == Bullet.OWNER_PLAYER || bulletList[i].bOwner == Bullet.OWNER_ANYONE) {
					// OWNER_PLAYER hits monsters, OWNER_MONSTER the player, OWNER_ANYONE both. The
					// loop does not stop on a hit, so one bullet can hit several overlapping
					// dangerous monsters in one tick.
					for (int j = 0; j< monsterCount; j++) {

						if ((!monsterList[j].deleted) && monsterList[j].isDangerous) {

							// check bullet <-> monster collision
							if (bulletList[i].collidesWith(monsterList[j].x,monsterList[j].y,monsterList[j].w,monsterList[j].h, Bullet.OWNER_PLAYER)) {
								monsterList[j].die(bulletList[i].direction, bulletList[i].energy, myPlayer);

								// bullet dies at impact
								bulletList[i].died = true;

							}
						}
					}

				}


				// check player hit by enemy bullet
				if ((bulletList[i].bOwner == Bullet.OWNER_MONSTER || bulletList[i].bOwner == Bullet.OWNER_ANYONE) && !myPlayer.Died) {
					// check enemy bullet <-> player collision
					if ((bulletList[i].collidesWith(myPlayer.x, myPlayer.y, 21, 28, Bullet.OWNER_MONSTER))) {
						// check player state
						myPlayer.hit(bulletList[i].direction, bulletList[i].energy);

						playSound(FX_PLHIT, false);

						// remove the bullet
						bulletList[i].died = true;
					}

				}




				// check if the bullet died this tick, if so remove it
				if (bulletList[i].died) {
					bulletList[i].deleted = true;

					// bombs explode
					switch (bulletList[i].bType) {

					case Bullet.BOMB:

						playSound(FX_BOMB,false);

						break;

					}


				} else {
					if (bulletList[i].visible) {
						// draw bullet sprite
						// get world2screen coords
						tx = bulletList[i].x - worldOffset;
						ty = bulletList[i].y;

						// This alpha stays on the shared myPaint for later draws that do not set
						// their own.
						myPaint.setAlpha(bulletList[i].alpha);

						// set first rect coords
						dest.set(tx,ty, tx+bulletList[i].w,ty+bulletList[i].h);

						// set the second rect
						src.set(	bulletList[i].colX,
								bulletList[i].colY,
								bulletList[i].colX+bulletList[i].w,
								bulletList[i].colY+bulletList[i].h);

						theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);

					}					
				}




			}
		}
	}



	// used to add temporary FX (effects) to the list
	public static void fxAdd(int ax, int ay, int aType, int aSubType) {
		// find blank slot to use, or the first slot past the used part
		int i =0;
		// Same slot search as monsterAdd; beyond 128 live entries the call is dropped.
		while (i < fxCount && !fxList[i].deleted) {
			i++;
		}

		// maximum of 128 effects can be initiated this way
		if (i<128) {
			fxList[i].init(ax,ay, aType, aSubType);

			// extend the counter so we can keep track of the upper used part of the array
			if (i == fxCount) {
				fxCount++;			
			}
		}


	}


	// move effects, and remove if destroyed
	public void fxUpdate() {
		for (int i =0; i< fxCount; i++) {
			// perform update
			if (!fxList[i].deleted) {

				if (!paused) {
					fxList[i].update();
				}

				if (fxList[i].died) {
					// remove this FX from the list
					fxList[i].deleted = true;
				} else {

					// check FX rotation
					if (fxList[i].rotation != 0) {
						theCanvas.save();
					}

					// draw effect
					tx = fxList[i].x - worldOffset;
					// Entities are drawn only if their top-left lies within the view, allowing 24
					// px off the top and left edges.
					ty = fxList[i].y;

					// perform trivial clipping
					if (ty >= -24 && ty < displayH && tx > -24 && tx < displayW) {

						// set alpha
						myPaint.setAlpha(fxList[i].alpha);

						// set first rect coords
						dest.set(tx,ty, tx+fxList[i].w,ty+fxList[i].h);

						// set the second rect
						src.set(	fxList[i].animFrame,
								fxList[i].aOffset,
								fxList[i].animFrame+fxList[i].w,
								fxList[i].aOffset+fxList[i].h);

						theCanvas.drawBitmap(sprites[fxList[i].spriteSet], src, dest, myPaint);
					}
					if (fxList[i].rotation != 0) {
						theCanvas.restore();
					}

				}
			}
		}
	}


	public void drawBackground() {

		theCanvas.clipRect(0, 0, displayW, displayH, Region.Op.REPLACE);

		myPaint.setARGB(255, 196, 207, 161);
		if (GameState != INMENU && GameState != INSCORES) {
			theCanvas.drawPaint(myPaint);


			theCanvas.drawBitmap(imgLogo,(displayW>>1)-173,12,myPaint);

		} else {
			// bg image fllls the entire screen
			theCanvas.drawBitmap(staticBackground,0,0,myPaint);

		}

	}



	// draw the actual scene
	public final void renderScene() {

		theCanvas.clipRect(0, 0, displayW, displayH, Region.Op.REPLACE);

		// draw the background first
		dest.set(0,0, displayW,320);
		src.set(worldOffset,0, worldOffset+displayW,320);
		theCanvas.drawBitmap(staticBackground, src, dest, myPaint);


		// draw all monsters
		monsterUpdate();


		// draw player
		myPlayer.Paint(worldOffset, sprites[0], theCanvas, myPaint);

		// Bullets run after monsters, so collisions test this tick's monster positions. Each later
		// pass draws over the earlier ones.
		bulletUpdate();


		// draw FX while skipping all obj without any action
		fxUpdate();

	}

	// draw the status bar
	public final void renderStatusBar() {

		tx = 112;
		ty = 288;
		dest.set(tx,ty, tx+21,ty+19);
		src.set(38,0, 59,19);
		theCanvas.drawBitmap(imgStatus, src, dest, myPaint);

		// draw health
		src.set(31,8, 38,13);
		tx+= 24;

		// One pip per energy point, 9 px apart. After the pip for i==4 the row wraps, so the last
		// four pips go on a second row: energy 8 gives 4 and 4, energy 10 gives 6 and 4.
		for (int i = (myPlayer.energy-1); i >=0; i--) {

			// draw progress rect
			dest.set(tx,ty, tx+7,ty+5);
			theCanvas.drawBitmap(imgStatus, src, dest, myPaint);

			tx+=9;
			if (i==4) {
				tx = 136;
				ty+=8;
			}
		}

		// draw gun ammo
		tx = 368;
		ty = 288;
		dest.set(tx,ty, tx+24,ty+11);
		src.set(0,8, 24,19);
		theCanvas.drawBitmap(imgStatus, src, dest, myPaint);

		// draw GunAmmo
		src.set(24,8, 31,18);
		tx+= 24;

		// One bar per 32 ammo, so 100 ammo draws 3 bars.
		for (int i = (myPlayer.ammo>>5)-1; i >=0; i--) {

			// draw progress rect
			dest.set(tx,ty, tx+7,ty+10);
			theCanvas.drawBitmap(imgStatus, src, dest, myPaint);

			tx+=8;
		}

		// draw GrenadeAmmo
		if (myPlayer.grenadeAmmo > 0) {
			// draw grenade icon
			ty+=10;

			tx= 383;

			dest.set(tx,ty, tx+8,ty+11);
			src.set(59,0, 67,11);
			theCanvas.drawBitmap(imgStatus, src, dest, myPaint);


			src.set(24,8, 31,18);
			tx+= 9;

			// Rounds to the nearest 8: 3 grenades draw no bar, 4 to 11 draw one and 12 draw two.
			for (int i = (4+myPlayer.grenadeAmmo)>>3; i >=1; i--) {

				// draw progress rect
				dest.set(tx,ty, tx+7,ty+10);
				theCanvas.drawBitmap(imgStatus, src, dest, myPaint);

				tx+=8;
			}

		}

		// draw background for HIGH SCORE
		tx = 231;
		ty = 260;

		dest.set(tx,ty, tx+37,ty+8);
		src.set(0,0, 37,8);
		theCanvas.drawBitmap(imgStatus, src, dest, myPaint);

		// show HIGHSCORE
		myPaint.setARGB(255, 196, 207, 161);
		myPaint.setTextSize(12);

		theCanvas.drawText(Integer.toString(myPlayer.score), (displayW>>1)-(myPaint.measureText(Integer.toString(myPlayer.score))/2), 280, myPaint);

	}


	/**
	 * menu options in pause and menu both use this
	 */
	public final void renderMenuOptions() {
		if (GameState == INMENU || GameState == INPAUSE) {

			theCanvas.clipRect(0, 0, displayW, displayH, Region.Op.REPLACE);



			// CONTINUE / START button
			if (GameState != INMENU) {
				tx = 8;
				ty = (displayH-48);
			} else {
				tx = 165;
				ty = 92;
			}
			dest.set(tx,ty, tx+92,ty+32);
			src.set(186,32,  279,64);
			theCanvas.drawBitmap(imgPanel, src, dest, myPaint);

			// handle the touch events
			// if we press inside the panel
			if (touchX > tx && touchY > ty && touchX < (tx+92) && touchY < (ty+48) && touchReleased) {
				// Hit boxes reach 48 px down, while the buttons are 32 px tall. A hit here skips
				// the other buttons for this frame.
				touchReleased = false;

				// check what mode we are using
				if (GameState == INMENU) {
					// restart game
					activePlayer.saveSettings(getContext(),PROFILEID);
					destroyMap();
					paused=false;

					GameState = INITMAP;
					mission = 1;

					// reset player
					myPlayer.gameReset();

				} else {

					// unpause and continue
					paused=false;
					playBackground();

					GameState = INGAME;
				}


			} else {


				// QUIT button
				if (GameState != INMENU) {
					tx = (displayW-300);
					ty = (displayH-48);
					dest.set(tx,ty, tx+92,ty+32);

					// detect touch inside the box
					if (touchX > tx && touchY > ty && touchX < (tx+92) && touchY < (ty+48) && touchReleased) {
						touchReleased = false;
						// InitMenu sets GameState to INMENU, so the rest of this call lays out and
						// draws the menu buttons.
						InitMenu();
					}
					// draw quit button image
					src.set(121,64, 213,96);
					theCanvas.drawBitmap(imgPanel, src, dest, myPaint);
				}



				// where to draw it depends on became we show in MENU or pause...
				if (GameState==INMENU) {
					ty = 145;
					tx = 165;
				} else {
					tx = (displayW-200);
					ty = (displayH-48);
				}


				dest.set(tx,ty, tx+92,ty+32);

				// detect touch inside the box (SFX)
				if (touchX > tx && touchY > ty && touchX < (tx+92) && touchY < (ty+48) && touchReleased) {

					// change settings
					activePlayer.useSFX = !activePlayer.useSFX;

					touchReleased = false;
				}

				// draw sfx button image
				if (!activePlayer.useSFX) {
					src.set(93,0, 185,32);
				} else {
					src.set(0,0, 92,32);
				}
				theCanvas.drawBitmap(imgPanel, src, dest, myPaint);



				// where to draw it depends on became we show in MENU or pause...
				if (GameState==INMENU) {
					ty = 145;
					tx = 275;
				} else {
					ty = (displayH-48);
					tx = (displayW-100);
				}
				dest.set(tx,ty, tx+92,ty+32);

				// detect touch inside the box (Music)
				if (touchX > tx && touchY > ty && touchX < (tx+92) && touchY < (ty+48) && touchReleased) {

					// change settings
					activePlayer.useMusic = !activePlayer.useMusic;

					touchReleased = false;
				}

				// draw music button image
				if (!activePlayer.useMusic) {
					src.set(93,32, 185,64);
				} else {
					src.set(0,32, 92,64);
				}
				theCanvas.drawBitmap(imgPanel, src, dest, myPaint);




				if (GameState==INMENU) {
					tx = 275;
					ty = 92;
					dest.set(tx,ty, tx+92,ty+32);

					// detect touch inside the box (how to play)
					if (touchX > tx && touchY > ty && touchX < (tx+92) && touchY < (ty+48) && touchReleased) {
						touchReleased = false;

						// go into help
						showHelp = true;
						// Help reuses imgLogo; InitMenu reloads the logo when help is left.
						imgLogo = BitmapFactory.decodeResource(res, R.drawable.help);
						// hide the ad during help screens
						adHandler.post(hideAds);
					}

					// draw help button image
					src.set(186,0, 279,32);
					theCanvas.drawBitmap(imgPanel, src, dest, myPaint);



					// play more (market) button
					tx = (displayW-104);
					ty = (displayH-96);
					dest.set(tx,ty, tx+70,ty+26);
					src.set(68,96, 138,122);
					theCanvas.drawBitmap(imgPanel, src, dest, myPaint);

					if (touchX > tx && touchY > ty && touchX < (tx+70) && touchY < (ty+26) && touchReleased) {
						touchReleased = false;

						String url = "market://search?q=pub:ExamplePublisher";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						getParentActivity().startActivity(i);
					}

					// Scores button
					tx = 199;
					ty = 207;
					dest.set(tx,ty, tx+121,ty+32);
					src.set(0,64, 121,96);		// show button
					theCanvas.drawBitmap(imgPanel, src, dest, myPaint);

					// detect touch inside the box (show scores)
					if (touchX > tx && touchY > ty && touchX < (tx+121) && touchY < (ty+32) && touchReleased) {
						touchReleased = false;

						// show scores
						InitScores();

					}


				}

			}
		}



	}

	/**
	 * Reloads logo and background on every call, since briefing, help, credits and missions
	 * replace them.
	 */
	public final void InitMenu() {
		paused=false;
		showHelp = false;

		// reset the ticks
		setWorldTicks(0);


		// load menu logo and background
		imgLogo = BitmapFactory.decodeResource(res, R.drawable.logo);
		staticBackground = BitmapFactory.decodeResource(res, R.drawable.menuback);

		// reset advert box to re-show advert.... just in case
		adHandler.post(showAds);

		// set state
		GameState = INMENU;
		paused = false;

		// safeguard of sorts
		System.gc();
	}




	public final void InitScores() {


		// reset the current score shown.. just to be sure.
		HighScore.currentScoreView = HighScore.RX_HIGHSCORE_ALLTIME;
		// The scores screen keeps the download message until Connect reports CONNECT_STATE_IDLE.
		Connect.getScore(0,10);

		GameState = INSCORES;
	}

	public final void initPauseMenu() {
		stopBackground();
		// Cleared so the tap that paused cannot resume at once; INPAUSE waits for a new release.
		touchReleased = false;
		GameState = INPAUSE;

	}

	public final void initBriefing() {
		// load the briefing for this mission
		switch (mission) {

		case 2: 
			imgLogo = BitmapFactory.decodeResource(res, R.drawable.mission2);
			break;

		case 3: 
			imgLogo = BitmapFactory.decodeResource(res, R.drawable.mission3);
			break;

			// use first briefing as default
		default:
			imgLogo = BitmapFactory.decodeResource(res, R.drawable.mission1);
			break;

		}	

		slowTypeX = 0;
		slowTypeY = 0;
		GameState = INBRIEFING;

	}	

	public final void initCredit() {
		staticBackground = BitmapFactory.decodeResource(res, R.drawable.menuback);
		imgLogo = BitmapFactory.decodeResource(res, R.drawable.credit);
		GameState = INCREDIT;
	}	

	private void initSounds() {
		// pre-load all sounds

		// sound effects
		mySoundEffects = new SoundPool(14,AudioManager.STREAM_MUSIC, 0);
		FX_SPLASH     = mySoundEffects.load(getContext(), R.raw.fxsplash, 1);
		FX_MENU      = mySoundEffects.load(getContext(), R.raw.fxmnu, 1);
		FX_SHOOT     = mySoundEffects.load(getContext(), R.raw.fxshoot, 1);
		FX_HIT     = mySoundEffects.load(getContext(), R.raw.fxhit, 1);
		FX_JUMP     = mySoundEffects.load(getContext(), R.raw.fxjump, 1);
		FX_PICKUP     = mySoundEffects.load(getContext(), R.raw.fxpickup, 1);
		FX_PLHIT      = mySoundEffects.load(getContext(), R.raw.fxplhit, 1);
		FX_BOMB      = mySoundEffects.load(getContext(), R.raw.fxbomb, 1);
		FX_BOMBDROP  = mySoundEffects.load(getContext(), R.raw.fxbombdrop, 1);
		FX_TANK      = mySoundEffects.load(getContext(), R.raw.fxtank, 1);
		FX_TANKSHOOT  = mySoundEffects.load(getContext(), R.raw.fxtankshoot, 1);
		FX_GAMEOVER  = mySoundEffects.load(getContext(), R.raw.fxgameover, 1);
		FX_SHOOT2  = mySoundEffects.load(getContext(), R.raw.fxshoot2, 1);
		FX_BIGSTEP  = mySoundEffects.load(getContext(), R.raw.fxbigstep, 1);
		FX_NINJA  = mySoundEffects.load(getContext(), R.raw.fxninja, 1);
		FX_PLASMA  = mySoundEffects.load(getContext(), R.raw.fxplasma, 1);

	}


	public void playSound(int sound, boolean loop) {
		// The splash sound ignores the SFX setting. play uses left volume 0.6 and right 1.0; loop
		// -1 repeats until stopped, and 0 plays once.
		if (sound == FX_SPLASH || activePlayer.useSFX) {
			if (loop) {
				mySoundEffects.play(sound,0.6f, 1f, 1, -1, 1f);
			} else {
				mySoundEffects.play(sound,0.6f, 1f, 1, 0, 1f);
			}
		}
	}

	public void stopAllSounds() {

		// stop music
		if (myGameMusic != null) {
			myGameMusic.stop();
		}
	}


	public void playBackground() {
		if (activePlayer.useMusic && myGameMusic != null) {
			myGameMusic.play(true);
		}
	}

	public void stopBackground() {
		if (activePlayer.useMusic && myGameMusic != null) {
			myGameMusic.stop();
		}
	}
}
