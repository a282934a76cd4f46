/*
 * Holds one reusable enemy slot and runs the per-tick behaviour for every enemy kind, including
 * the pickups that enemies drop. A slot starts deleted; init fills it for one type, places it
 * against the ground line or the view edge, and sets its speeds, timers and sprite offsets. Each
 * tick, update moves the monster according to its type and aiState, animates it through xOffset
 * and yOffset, spawns bullets, effects and pickups through myCanvas, and sets died when it should
 * go. die is the hit path: it drains energy, and once energy is gone it awards score, knocks the
 * monster back and moves it to aiState 999, which update then plays out as a fall or an explosion.
 * The four sound flags are only ever raised after init; nothing in this class clears them.
 */
package com.dornevan.engine;

// Individual enemy struct
public class Monster {
    
    /**
     * Type codes stored in myType and matched by the switches in init, die and update; any code
     * with no case of its own in die falls to that switch's default branch.
     */
    public static final int SOLDIER = 0;
    public static final int HELI = 1;
    public static final int BAZOOKA = 2;
    public static final int TANK = 3;
    public static final int NINJA = 4;
    public static final int LIGHTNING = 5;
    public static final int BIGSOLDIER = 6;
    public static final int VULCANOSPIT = 7;
    /**
     * A PICKUP's subType 0, 1 or 2 means health, ammo or grenades, and the same value also picks
     * its 16-pixel sprite column.
     */
    public static final int PICKUP = 9;
    
    boolean deleted; // true = slot is free to be populated
    
    int myType; // what kind of monster? SOLDIER = 0 ... PICKUP = 9
    int subType; // variant of the monster type
    int x; // x coord
    int y; // y coord
    /**
     * Width and height of the monster's box, used for the player overlap test; walkers also use w
     * as the step between walk frames.
     */
    int w;
    int h;
    /**
     * Pixel offsets of the current frame in the sprite set: update moves xOffset along a row to
     * animate and uses yOffset to pick a facing row, for example 0 facing right and 29 facing left
     * for the 29-pixel soldiers.
     */
    int xOffset;
    int yOffset;
    int xSpeed; // x velocity
    int ySpeed; // y velocity
    /**
     * Rest height: the spawn y minus h for ground types, so the sprite's bottom edge sits on the
     * spawn line.
     */
    int floorY; // floor Y coord
    /**
     * +1 for right and -1 for left; it is passed to bulletAdd as the shot's horizontal direction
     * and picks the muzzle offset.
     */
    int myDirection;
    /**
     * Stop position for a bazooka man walking in and for a tank driving left; the tank later
     * reuses it as its firing spot.
     */
    int targetX;
    int targetY;
    int xIncrease;
    int yIncrease;
    int rotate;
    /**
     * 0 is each type's starting behaviour; die sets 999 for the death sequence, and the aiState <
     * 999 checks in die keep a later hit from scoring again.
     */
    int aiState; // AI state
    /**
     * Per-type timer: lightning on-time, pickup lifetime, tank explosion length, the grenade pair
     * count for soldier subtype 3, and the short harmless window after a big soldier shoots.
     */
    int aiCountDown;
    /**
     * Signed frame step for walk cycles that run forward to the last frame and then back; it is
     * flipped when xOffset reaches either end.
     */
    int animIncrease;
    /**
     * Ticks left before the next animation step; reloading it with 2 gives a new frame every third
     * tick.
     */
    int animDelay;
    /**
     * Ticks left before the next shot or melee strike; it counts down by one per update.
     */
    int fireDelay;
    int energy; // hit points
    int SpriteSet;
    /**
     * Set by update when the monster should be removed; only init sets it back to false.
     */
    boolean died; // true if monster died
    boolean visible; // false = monster hidden
    boolean hitFloor; // true if monster hits floor
    boolean onGround; // true if monster is standing on the ground
    /**
     * Several types clear this at spawn, while dying, or for a couple of ticks after they shoot.
     */
    boolean isDangerous; // true if monster hurts player
    /**
     * All four sound flags are raised in init, die or update; nothing in this class sets them back
     * to false except init.
     */
    boolean doHitSound; // true if need to play hit sound
    boolean doShoot; // true if need to play shoot sound
    boolean doMoveSound; // true if need to play move sound
    boolean doExplodeSound; // true if need to play explode sounds
    
    int hitFloorY; // y coord where monster hits the floor

    /**
     * A new slot begins free; init must be called before update or die use its fields.
     */
    public Monster() {
        deleted = true;
    }
    
    // initialise monster on screen
    public void init(int mType, int aX, int aY, int mSpriteSet, int mSubType) {
        deleted = false; // this monster exists
        myType = mType; // what type of monster is it?
        subType = mSubType; // sub type of monster (pickup or shooter)
        x = aX; // set monster x coord
        y = aY; // set monster y coord
        // Rest height and targets start at the spawn point; the ground-type cases below subtract h
        // so that the bottom edge rests on aY.
        floorY = y;
        targetX = x;
        targetY = y;
        SpriteSet = mSpriteSet; // set monster sprite
        visible = true;
        
        rotate = 0;

        died = false; // reset died status
        isDangerous = true;
        doHitSound = false;
        doShoot = false;
        doMoveSound = false;
        doExplodeSound = false;
        energy = 0; // set normal monsters to have 0 hit points
        switch (myType) {
            case SOLDIER:
                w = 23;
                h = 29;
                // Worked example: a soldier spawned at aY 200 gets floorY 171 and starts slightly
                // above it; the negative ySpeed then makes it hop before update's gravity brings
                // it back down to 171.
                y = y - h;
                y = y - myCanvas.getRandom(6); // randomise start position a bit
                floorY = floorY - h;
                ySpeed = 0 - myCanvas.getRandom(13);
                animIncrease = w;
                xOffset = 0;
                yOffset = 0;
                aiState = 0;
                aiCountDown = 0;
                // The first attack delay is randomised per spawn, so soldiers spawned together do
                // not strike on the same tick.
                fireDelay = myCanvas.getRandom(64) + 16;
                if (subType == 2) {
                    fireDelay = 2; // ninja throws stars very quickly
                }
                // Subtype 4 starts in aiState 1, a short frame sequence on the third sprite row
                // (yOffset 58, two 29-pixel rows down), already standing on floorY.
                if (subType == 4) {
                    // new ninja dude
                    aiState = 1;
                    yOffset = 58;
                    xOffset = 0;
                    ySpeed = 0;
                    y = floorY;
                }
                break;
            case HELI:
                w = 32;
                h = 28;
                xOffset = 0;
                // A heli starting left of the view flies right using the second sprite row;
                // otherwise it flies left.
                if (x < myCanvas.worldOffset) {
                    yOffset = 28;
                    xSpeed = 4;
                } else {
                    yOffset = 0;
                    xSpeed = -4;
                }
                aiState = 0;
                aiCountDown = 0;
                isDangerous = false; // don't kill the player by crashing into him
                fireDelay = 0;
                break;
            case BAZOOKA:
                w = 23;
                h = 29;
                y = y - h;
                floorY = floorY - h;
                ySpeed = 0;
                animIncrease = w;
                xOffset = 0;
                if (x < myCanvas.worldOffset) { // coming from left
                    yOffset = 0;
                    xSpeed = 4;
                    // The bazooka man is moved just outside the view edge he comes from and walks
                    // in to a random stop point a little inside it; with worldOffset 1000 and
                    // entry from the left he starts at 976 and stops at 1016 plus getRandom(72).
                    x = myCanvas.worldOffset - 24;
                    targetX = myCanvas.worldOffset + 16 + myCanvas.getRandom(72);
                } else {
                    yOffset = 29;
                    xSpeed = -4;
                    x = myCanvas.worldOffset + myCanvas.displayW;
                    targetX = (myCanvas.worldOffset + myCanvas.displayW) - (24 + myCanvas.getRandom(72));
                }
                energy = 1; // takes a hit to kill
                aiState = 0;
                aiCountDown = 0;
                // fireDelay is only counted in aiState 1, so this short delay starts once he has
                // stopped.
                fireDelay = myCanvas.getRandom(8) + 2;
                break;
            case TANK:
                w = 97;
                h = 87;
                y = y - h;
                floorY = floorY - h;
                xOffset = 0;
                yOffset = 0;
                xSpeed = -1;
                aiState = 0;
                aiCountDown = 100;
                // The tank drives 90 pixels left at one pixel per tick before turning its turret,
                // and it stays harmless on contact until it gets there.
                targetX = x - 90;
                energy = 16; // takes a lot of hits to kill
                isDangerous = false;
                break;
            case NINJA:
                w = 23;
                h = 29;
                floorY = floorY - h;
                // y of 0 - h puts the ninja wholly above the top of the view, while floorY still
                // holds its landing height.
                y = 0 - h; // drop in from above
                ySpeed = 0;
                animIncrease = w;
                // Frame 138 (23 times 6) is the pose that update shows while the ninja is falling.
                xOffset = 138;
                yOffset = 0;
                onGround = false;
                aiState = 0;
                aiCountDown = 0;
                fireDelay = myCanvas.getRandom(64) + 16;
                if (subType == 2) {
                    fireDelay = 2;
                }
                // The shoot sound is raised as soon as the ninja spawns.
                doShoot = true;
                break;
            case LIGHTNING:
                w = 48;
                h = 48;
                xOffset = 0;
                yOffset = 0;
                aiState = 0;
                // Lightning stays at full size for this many extra ticks after it has grown; see
                // its case in update.
                aiCountDown = 64;
                animDelay = 0;
                isDangerous = false;
                break;
            case BIGSOLDIER:
                w = 55;
                h = 62;
                y = y - h;
                y = y - myCanvas.getRandom(6); // randomise start position a bit
                floorY = floorY - h;
                ySpeed = 0 - myCanvas.getRandom(13);
                animIncrease = w;
                xOffset = 0;
                yOffset = 0;
                aiState = 0;
                aiCountDown = 0;
                energy = 20; // takes a lot of hits to die
                fireDelay = 12;
                break;
            case VULCANOSPIT:
                w = 8;
                h = 7;
                xOffset = 64;
                yOffset = 0;
                // Spit rises four pixels per tick with no gravity until it leaves the top of the
                // view.
                ySpeed = -4;
                isDangerous = false; // don't kill the player by crashing into him
                break;
            case PICKUP:
                w = 16;
                h = 16;
                // A subType of -1 is resolved here to 0 (health), 1 (ammo) or 2 (grenades), so
                // update always sees a concrete kind; the first branch leaves grenades out.
                if (subType == -1) {
                    // random pickup
                    if (myCanvas.mission == 1 && myCanvas.worldOffset < 1138) {
                        subType = myCanvas.getRandom(2); // health or ammo
                    } else {
                        subType = myCanvas.getRandom(3); // health or ammo or grenade
                    }
                }
                // Each kind has its own 16-pixel sprite column; subType 2 gives xOffset 32.
                xOffset = subType * 16;
                yOffset = 0;
                // The pickup pops upward at -6 and then falls under update's gravity; aiCountDown
                // 64 is its lifetime in ticks.
                ySpeed = -6;
                aiState = 0;
                aiCountDown = 64;
                y = y - w; // drop pickup from just above where monster died
                isDangerous = false; // don't kill the player by crashing into him
                // Callers pass the dead monster's floorY + h, which is its ground line;
                // subtracting 16 lands the pickup on that same line. For a soldier with floorY 171
                // that is 200, so the pickup rests at 184.
                floorY = floorY - h;
                break;
        }
    }

    // monster dies
    public final void die(int bulletDirection, int bulletDamage, Player myPlayer) {

        
            // An armoured monster loses energy and shows a hit effect but does not die on this
            // call; death needs a hit after energy is at zero or below. A bazooka man (energy 1)
            // hit for 1 drops to 0 on the first hit and dies on the second, while a soldier
            // (energy 0) dies at once.
            if (energy > 0) {
                energy = energy - bulletDamage;
                myCanvas.fxAdd(x, y + myCanvas.getRandom(h), FX.HIT, 0);            
            } else {
            
            
            
            // Every branch is guarded by aiState < 999, so hits taken during the death sequence
            // change nothing.
            switch (myType) {
                case BIGSOLDIER:
                    if (aiState < 999) {
                        myCanvas.fxAdd(x, y - 8, FX.POINTS, 3);
                        myPlayer.score += 1000;
                        doHitSound = true;
                        // Shifting left by one doubles the direction: a hit with direction +1
                        // knocks the body right at 2 pixels per tick, and the death frame is taken
                        // from the row that matches that side.
                        xSpeed = bulletDirection << 1;
                        // 110 + w is 165, the column after the big soldier's last walk frame at
                        // 110.
                        xOffset = 110 + w;
                        if (xSpeed > 0) {
                            yOffset = h;
                        } else {
                            yOffset = 0;
                        }
                        // An upward kick; update's 999 case then applies gravity until floorY is
                        // reached and sets died.
                        ySpeed = -4;
                        aiState = 999;
                        isDangerous = false;
                    }
                    break;
                case BAZOOKA:
                    if (aiState < 999) {
                        myCanvas.fxAdd(x, y - 8, FX.POINTS, 2);
                        myPlayer.score += 250;
                        doHitSound = true;
                        xSpeed = bulletDirection << 1;
                        xOffset = 23 * 3;
                        if (xSpeed > 0) {
                            yOffset = 29;
                        } else {
                            yOffset = 0;
                        }
                        ySpeed = -4;
                        aiState = 999;
                        isDangerous = false;
                    }
                    break;
                case TANK:
                    if (aiState < 999) {
                        myCanvas.fxAdd(x, y - 8, FX.POINTS, 3);
                        myPlayer.score += 1000;
                        doHitSound = true;

                        // Instead of being knocked back, the tank hides its sprite and explodes
                        // for 12 ticks in update's 999 case.
                        aiState = 999;
                        aiCountDown = 12;
                        visible = false;
                        isDangerous = false;
                    }
                    break;
                // Covers every type without its own case, soldiers, ninjas and pickups among them;
                // subType 0 selects points effect 0 and any other subType selects 1.
                default:
                    if (aiState < 999) {
                        if (subType == 0) {
                            myCanvas.fxAdd(x, y - 8, FX.POINTS, 0);
                        } else {
                            myCanvas.fxAdd(x, y - 8, FX.POINTS, 1);
                        }
                        myPlayer.score += 100;
                        doHitSound = true;
                        xSpeed = bulletDirection << 1;
                        xOffset = 23 * 3;
                        if (xSpeed > 0) {
                            yOffset = 29;
                        } else {
                            yOffset = 0;
                        }
                        ySpeed = -4;
                        aiState = 999;
                        isDangerous = false;
                    }
                    break;
            }
        }
    }

    // update monster AI
    public void update(int worldOffset, Player myPlayer) {

        // check for player hit
        boolean hitPlayer = false; // if true then monster hits player
        // The player box is taken as 21 by 28. Only the PICKUP branch below reads hitPlayer.
        if (myPlayer.x + 21 > x && myPlayer.x < x + w) {
            if (myPlayer.y + 28 > y && myPlayer.y < y + h) {
                hitPlayer = true;
            }
        }
        switch (myType) {
            case SOLDIER:
                // walk towards player

                switch (aiState) {
                    // Walks toward the player with a dead zone of 22 pixels for subType 0 and 40
                    // for the other subtypes; inside the dead zone xSpeed is 0.
                    case 0: // normal ground monster

                        // go in the direction of the player
                        if ((subType == 0 && myPlayer.x > x + 22) || (subType != 0 && myPlayer.x > x + 40)) {
                            // player is on our right?
                            if (subType == 2) {
                                xSpeed = 2; // ninja
                            } else {
                                xSpeed = 4;
                            }
                            myDirection = 1;
                            yOffset = 0;
                        } else if ((subType == 0 && myPlayer.x < x - 22) || (subType != 0 && myPlayer.x < x - 40)) {
                            // player is on our left?
                            if (subType == 2) {
                                xSpeed = -2; // ninja
                            } else {
                                xSpeed = -4;
                            }
                            myDirection = -1;
                            yOffset = 29;
                        } else {
                            xSpeed = 0; // on top of us so stop moving
                        }
                        // burst star throwing ninja stands still mid-burst
                        if (subType == 3 && aiCountDown > 0) {
                            xSpeed = 0; // stop
                            xOffset = 23;
                            animDelay = 2;
                        }
                        // advance towards player
                        x = x + xSpeed;
                        y = y + ySpeed;
                        // Gravity: ySpeed grows by one per tick up to a cap of 13, and landing at
                        // or below floorY snaps y back to floorY.
                        if (ySpeed < 13) {
                            ySpeed++;
                        }

                        if ((y >= floorY) && (ySpeed > 0)) {
                            // hits floor
                            y = floorY;
                            ySpeed = 0;
                        }

                        // animate
                        if (animDelay > 0) {
                            animDelay--;
                        } else {
                            animDelay = 2;
                            xOffset += animIncrease;
                            if (xOffset == 46) {
                                animIncrease = 0 - w;
                            } else if (xOffset == 0) {
                                animIncrease = w;
                            }
                        }
                        if (xSpeed == 0) {
                            xOffset = 23;
                        }

                        // fire at player

                        if (fireDelay > 0) {
                            fireDelay--;
                        } else {
                            // The attack depends on subType: 1 shoots bullets, 2 throws a flame
                            // shot every second tick, 3 throws grenades in pairs, and any other
                            // subtype strikes in melee when the player is within reach.
                            if (myPlayer.Died == false) {
                                if (subType == 1) {
                                    // shoot
                                    fireDelay = myCanvas.getRandom(64 - 16) + 16;
                                    if (myDirection > 0) {
                                        myCanvas.bulletAdd(Bullet.OWNER_MONSTER, Bullet.BULLET, x + 8, y + 10, myDirection, 0, 1, 2);
                                    } else {
                                        myCanvas.bulletAdd(Bullet.OWNER_MONSTER, Bullet.BULLET, x - 4, y + 10, myDirection, 0, 1, 2);
                                    }
                                    doShoot = true;
                                } else if (subType == 2) {
                                    // rapid star throwing ninja
                                    fireDelay = 1;
                                    if (myDirection > 0) {
                                        myCanvas.bulletAdd(Bullet.OWNER_MONSTER, Bullet.FLAME, x + 8, y + 10, myDirection, 0, 1, 2);
                                    } else {
                                        myCanvas.bulletAdd(Bullet.OWNER_MONSTER, Bullet.FLAME, x - 4, y + 10, myDirection, 0, 1, 2);
                                    }
                                } else if (subType == 3) {
                                    // burst star throwing ninja
                                    if (myDirection > 0) {
                                        myCanvas.bulletAdd(Bullet.OWNER_MONSTER, Bullet.GRENADE, x + 8, y + 4, myDirection, 0, 1, 2);
                                    } else {
                                        myCanvas.bulletAdd(Bullet.OWNER_MONSTER, Bullet.GRENADE, x - 4, y + 4, myDirection, 0, 1, 2);
                                    }
                                    // Pair trace: a count of 0 fires and becomes 1 with fireDelay
                                    // 1, so the next grenade comes two ticks later; that shot
                                    // makes the count 2, which sets a 12-tick pause and resets the
                                    // count. While the count is 1, the movement code above keeps
                                    // this soldier still.
                                    aiCountDown++;
                                    if (aiCountDown < 2) {
                                        fireDelay = 1;
                                    } else {
                                        fireDelay = 12;
                                        aiCountDown = 0;
                                    }
                                } else if (myPlayer.x < x && myPlayer.x + 21 > x - 2) {
                                    // player is on our left?
                                    myPlayer.hit(-1, 1);
                                    fireDelay = myCanvas.getRandom(48) + 8;

                                    // melee attack
                                    xOffset = 23 * 4;
                                    animDelay = 1;
                                } else {
                                    // player is on our right?
                                    if (myPlayer.x >= x && myPlayer.x < x + w + 2) {
                                        myPlayer.hit(1, 1);
                                        fireDelay = myCanvas.getRandom(48) + 8;

                                        // melee attack
                                        xOffset = 23 * 4;
                                        animDelay = 1;
                                    }
                                }
                            }
                        }

                        break;
                    // Shows frames 0, 23 and 46, one every third tick, then joins the normal state
                    // on frame 23; only init's subtype 4 branch starts a soldier here.
                    case 1: // disco dancing

                        if (animDelay > 0) {
                            animDelay--;
                        } else {
                            animDelay = 2;
                            xOffset += 23;
                            if (xOffset > 46) {
                                aiState = 0;
                                xOffset = 23;
                            }
                        }
                        break;
                    // Death fall: keeps the knock-back speed from die and applies gravity until
                    // landing, then removes the soldier, leaves a poof and drops one random pickup
                    // at its feet.
                    case 999: // dying
                        x = x + xSpeed;
                        y = y + ySpeed;
                        if (ySpeed < 13) {
                            ySpeed++;
                        }
                        if ((y >= floorY) && (ySpeed > 0)) {
                            y = floorY;
                            ySpeed = 0;
                            died = true;
                            myCanvas.fxAdd(x, y, FX.POOF, 0);
                            myCanvas.monsterAdd(PICKUP, x, floorY + h, 5, -1);
                            // Landing adds 2 points on top of the 100 already awarded by die.
                            myPlayer.score += 2;
                        }
                        break;
                }
                break;
            case HELI:
                // fly across then fly off-screen
                x = x + xSpeed;
                // should we delete this heli?
                if ((x < worldOffset - w && xSpeed < 0)
                        || (x > myCanvas.displayW + worldOffset) && xSpeed > 0) {
                    died = true;
                }
                if (fireDelay > 0) {
                    fireDelay--;
                }
                if (aiCountDown > 0) {
                    aiCountDown--;
                } else {
                    aiCountDown = 4;
                }
                // Subtype 0 drops a bomb only while the player's 23-pixel span is under the heli,
                // at most every 12 ticks; other subtypes bomb every 16 ticks wherever the player
                // is. fireDelay is decremented and tested in the same tick, so the reload value is
                // the exact gap.
                if (subType == 0) {
                    // shoot player
                    if (myPlayer.x < x + w && myPlayer.x + 23 > x && fireDelay == 0) {
                        myCanvas.bulletAdd(Bullet.OWNER_ANYONE, Bullet.BOMB, x, y + 28, myDirection, 0, 2, 2);
                        fireDelay = 12;
                        doShoot = true;
                    }
                } else {
                    if (fireDelay == 0) {
                        myCanvas.bulletAdd(Bullet.OWNER_ANYONE, Bullet.BOMB, x, y + 28, myDirection, 0, 2, 2);
                        fireDelay = 16;
                        doShoot = true;
                    }
                }
                // animate rotors

                if (animDelay > 0) {
                    animDelay--;
                } else {
                    animDelay = 2;
                    // Toggles xOffset between 0 and 32, the two rotor frames, every third tick.
                    xOffset = 32 - xOffset;
                }

                break;

            case BAZOOKA:

                // look at player
                if (myPlayer.x > x + 22) {
                    // player is on our right?
                    myDirection = 1;
                    yOffset = 0;
                } else if (myPlayer.x < x - 22) {
                    // player is on our left?
                    myDirection = -1;
                    yOffset = 29;
                }

                switch (aiState) {
                    case 0: // drop in

                        x = x + xSpeed;
                        // Overshoot test for either direction: the step that passes targetX is
                        // clamped to it, and the bazooka man switches to aiming.
                        if ((x > targetX && xSpeed > 0) || (x < targetX && xSpeed < 0)) {
                            x = targetX;
                            xSpeed = 0;
                            aiState = 1;
                        }

                        // advance towards player
                        y = y + ySpeed;
                        if (ySpeed < 13) {
                            ySpeed++;
                        }

                        if ((y >= floorY) && (ySpeed > 0)) {
                            // hits floor
                            y = floorY;
                            ySpeed = 0;
                        }

                        // animate

                        if (animDelay > 0) {
                            animDelay--;
                        } else {
                            animDelay = 2;
                            xOffset += animIncrease;
                            if (xOffset == 46) {
                                animIncrease = 0 - w;
                            } else if (xOffset == 0) {
                                animIncrease = w;
                            }
                        }

                        break;
                    case 1: // target player

                        xOffset = 23 * 4 + 1; // standing still
                        // fire Bazooka at player

                        if (fireDelay > 0) {
                            fireDelay--;
                        } else {
                            if (myPlayer.Died == false) {
                                // The reload is 48 plus getRandom(48) ticks; shots leave from x +
                                // 8 when facing right and from x - 4 when facing left.
                                fireDelay = myCanvas.getRandom(48) + 48;
                                if (myDirection > 0) {
                                    myCanvas.bulletAdd(Bullet.OWNER_MONSTER, Bullet.BAZOOKA, x + 8, y + 10, myDirection, 0, 2, 2);
                                } else {
                                    myCanvas.bulletAdd(Bullet.OWNER_MONSTER, Bullet.BAZOOKA, x - 4, y + 10, myDirection, 0, 2, 2);
                                }
                                doShoot = true;
                            }
                        }
                        break;

                    // The same knock-back fall as the soldier's, but the landing drops one random
                    // pickup plus a health pickup (subType 0) 16 pixels to its right.
                    case 999: // dying
                        x = x + xSpeed;
                        y = y + ySpeed;
                        if (ySpeed < 13) {
                            ySpeed++;
                        }
                        if ((y >= floorY) && (ySpeed > 0)) {
                            y = floorY;
                            ySpeed = 0;
                            died = true;
                            myCanvas.fxAdd(x, y, FX.POOF, 0);
                            myCanvas.monsterAdd(PICKUP, x, floorY + h, 5, -1);
                            myCanvas.monsterAdd(PICKUP, x + 16, floorY + h, 5, 0);
                        }
                        break;
                }
                break;
                
            case TANK:
                
                switch (aiState) {
                    // Drives left at -1: the decrement only runs while xSpeed is above -1, so the
                    // recoil speed of 3 set after a shot decays 3, 2, 1, 0, -1, carrying the tank
                    // 6 pixels right before it creeps back.
                    case 0: // drive to target
                        
                        x = x + xSpeed;
                        if (xSpeed > -1) xSpeed--;
                        // slight movement
                        if (x % 4 == 0) doMoveSound = true;
                        
                        // exhaust FX
                        myCanvas.fxAdd(x + myCanvas.getRandom(w), (y + h) - 16, FX.POOF, 0);
                        // Passing targetX snaps the tank to it and moves it on to turning the
                        // turret; from here it hurts on contact.
                        if (x < targetX) {
                            x = targetX;
                            aiState = 1;
                            isDangerous = true;
                        }
                        
                        break;
                    case 1: // rotate gun turret
                        
                        // Steps xOffset by 96 up to 288, three steps from 0; animDelay is not
                        // reloaded here, so once it has run out a step happens every tick. The
                        // last step arms fireDelay 16 and records the current x as the firing
                        // spot.
                        if (animDelay > 0) {
                            animDelay--;
                        } else {
                            xOffset += 96;
                            if (xOffset >= 96 * 3) {
                                xOffset = 96 * 3;
                                aiState = 2;
                                fireDelay = 16;
                                targetX = x;
                            }
                        }
                        break;
                    case 2:
                        // fire at player
                        x = x + xSpeed;
                        if (xSpeed > -8) xSpeed--;
                        if (x < targetX) {
                            x = targetX;
                            xSpeed = 0;
                        }
                        if (fireDelay > 0) {
                            fireDelay--;
                        } else {
                            // After one shot the tank is harmless again, resets its turret frame
                            // to 0 and returns to state 0 with a recoil speed of 3; it drives back
                            // left to the firing spot and turns its turret again.
                            doShoot = true;
                            fireDelay = 8;
                            myCanvas.bulletAdd(Bullet.OWNER_ANYONE, Bullet.BALL, x, y + 22, 0 - (1 + myCanvas.getRandom(2)), 0 - (1 + myCanvas.getRandom(3)), 2, 2);
                            isDangerous = false;
                            xSpeed = 3;
                            aiState = 0;
                            xOffset = 0;
                        }
                        break;
                      
                    // Plays out the 12 ticks set by die: a poof at a random point on the hull each
                    // tick and an explosion sound on even counts (10, 8, 6, 4, 2 and 0, six in
                    // all), then removal with four random pickups 20 pixels apart.
                    case 999: // exploding
                        if (aiCountDown > 0) {
                            aiCountDown--;
                            if (aiCountDown % 2 == 0) {
                                doExplodeSound = true;
                            }
                            myCanvas.fxAdd(x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), FX.POOF, 0);
                        } else {
                            died = true;
                            myCanvas.monsterAdd(PICKUP, x, floorY + h, 5, -1);
                            myCanvas.monsterAdd(PICKUP, x + 20, floorY + h, 5, -1);
                            myCanvas.monsterAdd(PICKUP, x + 40, floorY + h, 5, -1);
                            myCanvas.monsterAdd(PICKUP, x + 60, floorY + h, 5, -1);
                        }
                        break;
                }
                break;
                
            case NINJA:
                switch (aiState) {
                    // Unlike the walkers, this state applies gravity before moving; the ninja
                    // falls from above the view until it first reaches floorY.
                    case 0: // drop from sky

                        if (ySpeed < 13) {
                            ySpeed++;
                        }
                        y = y + ySpeed;
                        if (y >= floorY && ySpeed > 0) {
                            y = floorY;
                            onGround = true;
                            ySpeed = 0;
                            aiState = 1; // ready
                            xOffset = 0; // stand
                        }
                        break;
                    case 1: // ready

                        // attack player
                        // immediately
                        if (onGround) {
                            if (myPlayer.x > x + 34) {
                                xSpeed = 6;
                                myDirection = 1;
                                yOffset = 0;
                                xOffset = 23;
                                ySpeed = -6;
                            } else if (myPlayer.x < x - 44) {
                                xSpeed = -6;
                                myDirection = -1;
                                yOffset = 29;
                                xOffset = 23;
                                ySpeed = -6;
                            } else if (myPlayer.x > x) {
                                xSpeed = 4;
                                myDirection = 1;
                                xOffset = 138;
                                yOffset = 0;
                                xOffset = 23;
                                ySpeed = -2;
                                doShoot = true;
                            } else if (myPlayer.x < x) {
                                xSpeed = -4;
                                myDirection = -1;
                                xOffset = 138;
                                yOffset = 0;
                                ySpeed = -2;
                                doShoot = true;
                            }
                            // Clearing onGround makes each leap a single launch until the landing
                            // check below sets it again.
                            onGround = false;
                        }
                        x = x + xSpeed;
                        y = y + ySpeed;
                        if (ySpeed < 13) {
                            ySpeed++;
                        }
                        if (y >= floorY && ySpeed > 0) {
                            y = floorY;
                            ySpeed = 0;
                            onGround = true;
                            xOffset = 0;
                        }

                        // animate

                        if (ySpeed > 0) {
                            xOffset = 138;
                        } else {
                            if (animDelay > 0) {
                                animDelay--;
                            } else {
                                animDelay = 1;
                                xOffset += 23;
                                if (xOffset > 92) {
                                    xOffset = 23;
                                }
                            }
                        }
                        if (fireDelay > 0) {
                            fireDelay--;
                        } else {
                            if (myPlayer.Died == false) {
                                // initiate attack?
                                if (myPlayer.x < x && myPlayer.x > x - 28) {
                                    // player is close on the left?
                                    myPlayer.hit(-1, 1);
                                    fireDelay = myCanvas.getRandom(48) + 8;
                                } else {
                                    if (myPlayer.x > x + w && myPlayer.x < x + w + 28) {
                                        // player is close on the right?
                                        myPlayer.hit(1, 1);
                                        fireDelay = myCanvas.getRandom(48) + 8;
                                    }
                                }

                            }
                        }
                        break;

                    // Shows death frame 115 (23 times 5) while the knock-back from die plays out,
                    // then leaves a poof and one random pickup.
                    case 999: // dying
                        xOffset = 23 * 5;
                        x = x + xSpeed;
                        y = y + ySpeed;
                        if (ySpeed < 13) {
                            ySpeed++;
                        }
                        if (y >= floorY && ySpeed > 0) {
                            y = floorY;
                            ySpeed = 0;
                            died = true;
                            myCanvas.fxAdd(x, y, FX.POOF, 0);
                            myCanvas.monsterAdd(PICKUP, x, floorY + h, 5, -1);
                        }
                        break;
                }
                break;

            case LIGHTNING:

                switch (aiState) {
                    // Grows through frames 0, 48 and 96, one every five ticks; at full size it
                    // adds a lightning bullet at x + 17, y + 32 on every tick, 65 in all, because
                    // the tick on which aiCountDown has run out still adds one.
                    case 0:
                        if (animDelay > 0) {
                            animDelay--;
                        } else {
                            animDelay = 4;
                            xOffset += 48;
                            if (xOffset > 96) {
                                xOffset = 96;
                            }
                        }
                        if (xOffset == 96) {
                            // display
                            myCanvas.bulletAdd(Bullet.OWNER_ANYONE, Bullet.LIGHTNING, x + 17, y + 32, 0, 1, 1, 2);
                            if (aiCountDown > 0) {
                                aiCountDown--;
                            } else {
                                aiState = 1;
                                animDelay = 2;
                            }
                        }
                        break;
                    case 1:
                        // Shrinks back through 48 and 0 every third tick; the step below 0 removes
                        // it.
                        if (animDelay > 0) {
                            animDelay--;
                        } else {
                            animDelay = 2;
                            xOffset -= 48;
                            if (xOffset < 0) {
                                died = true;
                            }
                        }
                        break;
                }


                break;

            case BIGSOLDIER:
                // walk towards player

                switch (aiState) {
                    // Both distances are measured from its left edge x, so the player must be more
                    // than 72 pixels to the right or 48 to the left before it walks; inside that
                    // range it stops but still turns to face the player for shooting.
                    case 0: // normal ground monster

                        // go in the direction of the player
                        if (myPlayer.x > x + 72) {
                            // player is on our right?

                            xSpeed = 2;
                            myDirection = 1;
                            yOffset = 0; // cyborg still
                        } else if (myPlayer.x < x - 48) {
                            // player is on our left?

                            xSpeed = -2;
                            myDirection = -1;
                            yOffset = h;
                        } else {
                            xSpeed = 0; // on top of us so stop moving
                            // look at player if firing
                            if (myPlayer.x < x) {
                                // look at player
                                myDirection = -1;
                            } else {
                                myDirection = 1;
                            }
                        }
                        // advance towards player
                        x = x + xSpeed;
                        y = y + ySpeed;
                        if (ySpeed < 13) {
                            ySpeed++;
                        }

                        if ((y >= floorY) && (ySpeed > 0)) {
                            // hits floor
                            y = floorY;
                            ySpeed = 0;
                        }

                        // animate
                        if (animDelay > 0) {
                            animDelay--;
                        } else {
                            animDelay = 2;
                            // The walk cycle is 0, 55, 110, 55, 0 with w as the step; the move
                            // sound is raised on each tick where the frame is 0.
                            xOffset += animIncrease;
                            if (xOffset == 110) {
                                animIncrease = 0 - w;
                            } else if (xOffset == 0) {
                                animIncrease = w;
                            }
                        }
                        if (xOffset == 0) {
                            // movement sound
                            doMoveSound = true;
                        }
                        // After each shot, aiCountDown 2 keeps the big soldier harmless on contact
                        // for two ticks; once the count has run out, isDangerous is set back to
                        // true.
                        if (aiCountDown > 0) {
                            aiCountDown--;
                        } else {
                            isDangerous = true;
                        }

                        // fire at player
                        if (fireDelay > 0) {
                            fireDelay--;
                        } else {
                            // Fires a BALL from x + 40 when facing right or from x when facing
                            // left, every 25 ticks (fireDelay 24 plus the firing tick).
                            if (myPlayer.Died == false) {
                                // shoot
                                doShoot = true;
                                if (myDirection > 0) {
                                    myCanvas.bulletAdd(Bullet.OWNER_ANYONE, Bullet.BALL, x + 40, y + 32, 1, -2, 2, 2);
                                } else {
                                    myCanvas.bulletAdd(Bullet.OWNER_ANYONE, Bullet.BALL, x, y + 32, -1, -2, 2, 2);
                                }

                                isDangerous = false;
                                aiCountDown = 2;
                                fireDelay = 24;
                            }
                        }

                        break;
                    // The same landing as the soldier's death, but it drops three random pickups
                    // 18 pixels apart.
                    case 999: // dying
                        x = x + xSpeed;
                        y = y + ySpeed;
                        if (ySpeed < 13) {
                            ySpeed++;
                        }
                        if ((y >= floorY) && (ySpeed > 0)) {
                            y = floorY;
                            ySpeed = 0;
                            died = true;
                            myCanvas.fxAdd(x, y, FX.POOF, 0);
                            myCanvas.monsterAdd(PICKUP, x, floorY + h, 5, -1);
                            myCanvas.monsterAdd(PICKUP, x + 18, floorY + h, 5, -1);
                            myCanvas.monsterAdd(PICKUP, x + 36, floorY + h, 5, -1);
                        }
                        break;
                }
                break;
            case VULCANOSPIT:
                // just fly upwards and explode
                y = y + ySpeed;
                // Once the spit is above y -24 it is removed, and a VULCANOROCK is spawned at y
                // -24 at a random x across the view's width, shifted left by w.
                if (y < -24) {
                    died = true;
                    // spit cluster
                    myCanvas.bulletAdd(Bullet.OWNER_ANYONE, Bullet.VULCANOROCK, myCanvas.worldOffset + myCanvas.getRandom(myCanvas.displayW) - w, -24, 0, 2, 10, 2);
                    doShoot = true;
                }
                break;
            case PICKUP:
                // fall down
                if (ySpeed < 13) {
                    ySpeed++;
                }
                y = y + ySpeed;
                if (y >= floorY && ySpeed > 0) {
                    y = floorY;
                    ySpeed = 0;
                }
                // check for cheap power up
                if (hitPlayer) {
                    // picked up the monster
                    died = true;
                    switch (subType) {
                        case 0:
                            // health
                            if (myPlayer.energy < myPlayer.maxEnergy) {
                                myPlayer.energy++;
                            }
                            if (myPlayer.energy < myPlayer.maxEnergy) {
                                myPlayer.energy++;
                            }
                            break;
                        case 1:
                            // ammo
                            myPlayer.ammo += 16;
                            if (myPlayer.ammo > 128) {
                                myPlayer.ammo = 128;
                            }
                            break;
                        case 2:
                            // grenades
                            myPlayer.grenadeAmmo += 4;
                            if (myPlayer.grenadeAmmo > 32) {
                                myPlayer.grenadeAmmo = 32;
                            }
                            break;
                    }
                    // aiState 999 makes die's guard ignore a pickup that has already been
                    // collected.
                    aiState = 999;
                }
                // aiCountDown starts at 64; during the last eight ticks the pickup is hidden on
                // odd counts (7, 5, 3 and 1), so it blinks, and at zero it is removed even if
                // nobody collected it.
                if (aiCountDown > 0) {
                    aiCountDown--;
                    if (aiCountDown <= 8 && aiCountDown % 2 != 0) {
                        visible = false;
                    } else {
                        visible = true;
                    }
                } else {
                    // monster dies from old age
                    died = true;
                }
                break;
            
        }


    }
}
