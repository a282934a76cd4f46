/*
 * Tests the entity rules on their own: Player, Monster, Bullet and FX, the 128-slot pools in
 * myCanvas, and PlayerProfile storage. Pools, world offset and random generator are static and
 * shared, so the @Before step seeds the generator, fixes a 480x320 view, puts fresh entities in
 * every slot and destroys the map, which resets the counts. Helpers add entities through the same
 * monsterAdd and bulletAdd calls the game uses and return the slot just filled.
 */
package com.dornevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaria.game.ArcadeCanvas;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the game rests on: the entities, their pools and the player's profile. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void emptyWorld() {
		// Seed 3 keeps random choices the same on every run, so exact counts such as the 65
		// lightning bolts hold.
		ArcadeCanvas.randomGenerator = new Random(3);
		ArcadeCanvas.displayW = 480;
		ArcadeCanvas.displayH = 320;
		// New objects in all 128 slots drop any died or deleted flags left by another test.
		for (int i = 0; i < 128; i++) {
			myCanvas.fxList[i] = new FX();
			myCanvas.monsterList[i] = new Monster();
			myCanvas.bulletList[i] = new Bullet();
		}
		myCanvas.destroyMap();
		myCanvas.worldOffset = 0;
		myCanvas.mission = 1;
	}

	/** a new player standing on the ground line at 208 */
	private static Player player(int x) {
		Player p = new Player();
		// The one update at offset 0 already fires a shot, which is why the firing test starts at
		// bulletCount 1.
		p.gameReset();
		p.init(x, 208);
		p.update(0);
		return p;
	}

	private static Monster monster(int type, int x, int y, int subType) {
		// The last slot is the new monster only while no freed slot sits earlier in the pool.
		myCanvas.monsterAdd(type, x, y, 5, subType);
		return myCanvas.monsterList[myCanvas.monsterCount - 1];
	}

	private static Bullet bullet(int owner, int type, int xSpeed) {
		myCanvas.bulletAdd(owner, type, 100, 100, xSpeed, 0, 1, 2);
		return myCanvas.bulletList[myCanvas.bulletCount - 1];
	}

	/** the bullet lives through n - 1 updates and dies on the nth */
	private static void assertDiesOnUpdate(int n, Bullet b, int floorY) {
		// Alive after n-1 updates and dead after the nth, so the lifetime is exactly n.
		for (int i = 1; i < n; i++) {
			b.update(floorY);
		}
		assertFalse(b.died);
		b.update(floorY);
		assertTrue(b.died);
	}

	private static int updatesUntilDead(Monster m, Player p) {
		int updates = 0;
		// The cap of 1000 ends the loop if the monster never dies.
		while (!m.died && updates < 1000) {
			m.update(myCanvas.worldOffset, p);
			updates++;
		}
		return updates;
	}

	@Test
	public void playerJumpsOnlyFromTheGround() {
		Player p = player(200);
		p.upPressed = true;
		// One update with up pressed on the ground lifts y from 208 to 172 and leaves the ground;
		// the next, still pressed, gives ySpeed -6 rather than a new jump.
		p.update(0);
		assertEquals(172, p.y);
		assertFalse(p.onGround);
		p.update(0);
		assertEquals(-6, p.ySpeed);
	}

	@Test
	public void playerIsKnockedBackAndDiesOnTheFifthHit() {
		Player p = player(200);
		p.hit(1, 1);
		assertEquals(2, p.xSpeed);
		assertEquals(-4, p.ySpeed);
		assertEquals(3, p.energy);
		p.hit(1, 1);
		assertEquals("no hit while knocked back", 3, p.energy);
		// Four more hits, each after four updates: Died stays false before each one and is set by
		// the last, the fifth in all.
		for (int hit = 0; hit < 4; hit++) {
			for (int i = 0; i < 4; i++) {
				p.update(0);
			}
			assertFalse(p.Died);
			p.hit(-1, 1);
		}
		assertTrue(p.Died);
	}

	@Test
	public void playerStaysInTheView() {
		Player p = player(100);
		// At offset 99 a player at 100 moving left is held at x 99 and its xSpeed turned positive;
		// on the right, x 455 stops at 459 with xSpeed turned negative.
		p.leftPressed = true;
		p.update(99);
		assertEquals(99, p.x);
		assertTrue(p.xSpeed > 0);
		p = player(455);
		p.rightPressed = true;
		p.update(0);
		p.update(0);
		assertEquals(459, p.x);
		assertTrue(p.xSpeed < 0);
	}

	@Test
	public void playerFiresEvery13TicksWhileAmmoLastsAndThrowsGrenadesOnlyInTheAir() {
		Player p = player(200);
		// Twelve more updates add no bullet; the thirteenth fires the second shot and leaves ammo
		// at 126.
		assertEquals(1, myCanvas.bulletCount);
		for (int i = 0; i < 12; i++) {
			p.update(0);
		}
		assertEquals(1, myCanvas.bulletCount);
		p.update(0);
		assertEquals(2, myCanvas.bulletCount);
		assertEquals(126, p.ammo);

		p = player(200);
		// With the bullet pool emptied and ammo 0, an update on the ground fires nothing and
		// throws no grenade; pressing up then throws the one grenade into slot 0.
		myCanvas.destroyMap();
		p.ammo = 0;
		p.fireDelay = 0;
		p.grenadeAmmo = 1;
		p.update(0);
		assertEquals(0, myCanvas.bulletCount);
		p.upPressed = true;
		p.update(0);
		assertEquals(Bullet.GRENADE, myCanvas.bulletList[0].bType);
		assertEquals(0, p.grenadeAmmo);
	}

	@Test
	public void armourTakesHitsBeforeTheKill() {
		Player p = player(200);
		Monster tank = monster(Monster.TANK, 300, 208, 0);
		// Sixteen hits bring the tank's energy to 0 without scoring; the seventeenth kills it for
		// 1000 and hides it.
		for (int i = 0; i < 16; i++) {
			tank.die(1, 1, p);
		}
		assertEquals(0, tank.energy);
		assertEquals(0, p.score);
		tank.die(1, 1, p);
		assertEquals(1000, p.score);
		assertFalse(tank.visible);
		tank.die(1, 1, p);
		assertEquals("one kill scores once", 1000, p.score);
	}

	@Test
	public void pickupsGiveHealthAmmoAndGrenadesUpToTheirCapsWhenTouched() {
		Player p = player(200);
		// Pickup kinds 0, 1 and 2 each touched once: health 1 to 3, ammo 120 to 128, grenades 30
		// to 32.
		p.energy = 1;
		p.ammo = 120;
		p.grenadeAmmo = 30;
		for (int kind = 0; kind < 3; kind++) {
			Monster pickup = monster(Monster.PICKUP, 200, 208, kind);
			pickup.update(0, p);
			assertTrue(pickup.died);
		}
		assertEquals(3, p.energy);
		assertEquals(128, p.ammo);
		assertEquals(32, p.grenadeAmmo);
		Monster health = monster(Monster.PICKUP, 200, 208, 0);
		health.update(0, p);
		health.update(0, p);
		assertEquals(4, p.energy);
		health.update(0, p);
		assertEquals("capped at maxEnergy", 4, p.energy);

		// a player high above a pickup doesn't touch it
		Monster ammo = monster(Monster.PICKUP, 300, 208, 1);
		// These 20 updates, with the player at x 200, count toward the ammo pickup's life, which
		// is why only 44 remain later.
		for (int i = 0; i < 20; i++) {
			ammo.update(0, p);
		}
		p.x = 300;
		// y 150 puts the player 58 px above the pickup at 208.
		p.y = 150;
		ammo.update(0, p);
		assertFalse(ammo.died);
		// unpicked, it goes after 64 updates
		assertEquals(44, updatesUntilDead(ammo, p));
	}

	@Test
	public void eachFallenEnemyDropsItsPickups() {
		Player p = player(0);
		// Pairs of enemy type and pickup count; each round starts from an empty map, so the enemy
		// is in slot 0 and its last drop in the slot equal to the count.
		int[][] dropped = {{Monster.SOLDIER, 1}, {Monster.BAZOOKA, 2}, {Monster.BIGSOLDIER, 3}, {Monster.TANK, 4}};
		for (int[] drop : dropped) {
			myCanvas.destroyMap();
			Monster m = monster(drop[0], 300, 208, 0);
			// Energy 0 makes this die call the kill, as in the armour test.
			m.energy = 0;
			m.die(1, 1, p);
			updatesUntilDead(m, p);
			assertEquals(1 + drop[1], myCanvas.monsterCount);
			assertEquals(Monster.PICKUP, myCanvas.monsterList[drop[1]].myType);
			if (drop[0] == Monster.BAZOOKA) {
				assertEquals("a bazooka drops health", 0, myCanvas.monsterList[2].subType);
			}
		}
	}

	@Test
	public void enemiesGoThroughTheirStates() {
		Player p = player(200);
		// a soldier walks up to the player and strikes
		Monster soldier = monster(Monster.SOLDIER, 260, 208, 0);
		// Runs until the player loses a point, at most 200 updates; the soldier must then be at x
		// 222 or less.
		for (int i = 0; i < 200 && p.energy == 4; i++) {
			soldier.update(0, p);
		}
		assertEquals(3, p.energy);
		assertTrue(soldier.x <= 222);

		// a big soldier fires a ball, then is harmless for 2 updates
		Monster big = monster(Monster.BIGSOLDIER, 300, 208, 0);
		// The thirteenth update fires a ball; isDangerous is false after two more updates and true
		// again after a third.
		for (int i = 0; i < 13; i++) {
			big.update(0, p);
		}
		assertEquals(Bullet.BALL, myCanvas.bulletList[myCanvas.bulletCount - 1].bType);
		big.update(0, p);
		big.update(0, p);
		assertFalse(big.isDangerous);
		big.update(0, p);
		assertTrue(big.isDangerous);

		// the volcano spits a rock up that bursts into a falling cluster
		assertEquals(13, updatesUntilDead(monster(Monster.VULCANOSPIT, 699, 27, 0), p));
		assertEquals(Bullet.VULCANOROCK, myCanvas.bulletList[myCanvas.bulletCount - 1].bType);

		// a heli entering from the left of the view flies right across it and leaves
		myCanvas.worldOffset = 569;
		Monster heli = monster(Monster.HELI, 569 - 32, 32, 1);
		heli.update(569, p);
		assertFalse(heli.died);
		assertEquals(4, heli.xSpeed);
		assertEquals(128, updatesUntilDead(heli, p));
		myCanvas.worldOffset = 0;

		// a bazooka walks in to its spot, aims and fires
		Monster bazooka = monster(Monster.BAZOOKA, 500, 208, 0);
		// Within 20 updates aiState turns 1 with the bazooka exactly on targetX; it then fires
		// within 12 more.
		for (int i = 0; i < 20 && bazooka.aiState == 0; i++) {
			bazooka.update(0, p);
		}
		assertEquals(1, bazooka.aiState);
		assertEquals(bazooka.targetX, bazooka.x);
		for (int i = 0; i < 12 && !bazooka.doShoot; i++) {
			bazooka.update(0, p);
		}
		assertEquals(Bullet.BAZOOKA, myCanvas.bulletList[myCanvas.bulletCount - 1].bType);

		// a tank drives to its target, turns its gun and fires a ball
		Monster tank = monster(Monster.TANK, 400, 208, 0);
		for (int i = 0; i < 200 && !tank.doShoot; i++) {
			tank.update(0, p);
		}
		assertEquals(Bullet.BALL, myCanvas.bulletList[myCanvas.bulletCount - 1].bType);
		assertEquals(0, tank.aiState);

		// a ninja drops from the sky and gets ready
		Monster ninja = monster(Monster.NINJA, 300, 208, 0);
		// Within 40 updates aiState turns 1 with the ninja at y 179.
		for (int i = 0; i < 40 && ninja.aiState == 0; i++) {
			ninja.update(0, p);
		}
		assertEquals(179, ninja.y);
		assertEquals(1, ninja.aiState);

		// lightning grows, sends 65 bolts and fades
		int bullets = myCanvas.bulletCount;
		Monster lightning = monster(Monster.LIGHTNING, 1380, 114, 0);
		updatesUntilDead(lightning, p);
		assertEquals(65, myCanvas.bulletCount - bullets);

		// a soldier that stops 40 px short doesn't strike from its right either
		Player right = player(200);
		Monster striker = monster(Monster.SOLDIER, 160, 208, 4);
		striker.aiState = 0;
		striker.fireDelay = 0;
		striker.update(0, right);
		assertEquals(4, right.energy);
	}

	@Test
	public void bulletsLiveTheirTypesTime() {
		Bullet shot = bullet(Bullet.OWNER_PLAYER, Bullet.BULLET, 1);
		// Floor 1000 lies far below y 100; the shot ends at x 350 after starting at 100.
		assertDiesOnUpdate(25, shot, 1000);
		assertEquals(350, shot.x);
		assertDiesOnUpdate(16, bullet(Bullet.OWNER_MONSTER, Bullet.FLAME, 1), 1000);
	}

	@Test
	public void bombsBurstOnTheFloorAndAGrenadeTriggersItsBlast() {
		Bullet bomb = bullet(Bullet.OWNER_ANYONE, Bullet.BOMB, 0);
		// The bomb dies only once it reaches past the floor at 200, leaving EXPLODE in fx slot 0.
		while (!bomb.died) {
			bomb.update(200);
		}
		assertTrue(bomb.y + bomb.h > 200);
		assertEquals(FX.EXPLODE, myCanvas.fxList[0].fType);

		// The grenade dies on its 47th update and leaves an invisible TRIGGER owned by the player
		// at y 152, 48 above the floor.
		assertDiesOnUpdate(47, bullet(Bullet.OWNER_PLAYER, Bullet.GRENADE, 1), 200);
		Bullet blast = myCanvas.bulletList[myCanvas.bulletCount - 1];
		assertEquals(Bullet.TRIGGER, blast.bType);
		assertEquals(Bullet.OWNER_PLAYER, blast.bOwner);
		assertFalse(blast.visible);
		assertEquals(200 - 48, blast.y);
	}

	@Test
	public void bulletsHitOnlyTheTargetsOfTheirOwner() {
		Bullet mine = bullet(Bullet.OWNER_PLAYER, Bullet.BULLET, 1);
		// The same box moved by 1 px: at 108 it overlaps and at 109 it doesn't; with OWNER_MONSTER
		// as the last argument the player's bullet misses.
		assertTrue(mine.collidesWith(108, 100, 10, 10, Bullet.OWNER_PLAYER));
		assertFalse(mine.collidesWith(108, 100, 10, 10, Bullet.OWNER_MONSTER));
		assertFalse(mine.collidesWith(109, 100, 10, 10, Bullet.OWNER_PLAYER));
		Bullet any = bullet(Bullet.OWNER_ANYONE, Bullet.BOMB, 0);
		assertTrue(any.collidesWith(100, 100, 10, 10, Bullet.OWNER_PLAYER));
		assertTrue(any.collidesWith(100, 100, 10, 10, Bullet.OWNER_MONSTER));
	}

	@Test
	public void effectsLiveTheirTypesTime() {
		// Effect types paired with their exact lifetimes in updates, checked as for bullets.
		int[][] lives = {{FX.HIT, 8}, {FX.POOF, 8}, {FX.EXPLODE, 6}, {FX.POINTS, 16}};
		for (int[] life : lives) {
			FX fx = new FX();
			fx.init(0, 0, life[0], 0);
			for (int i = 1; i < life[1]; i++) {
				fx.update();
			}
			assertFalse(fx.died);
			fx.update();
			assertTrue(fx.died);
		}
	}

	@Test
	public void poolsReuseFreedSlotsAndHoldAt128() {
		// 130 adds into 128 slots: the count holds at 128 and slot 127 keeps x 127.
		for (int i = 0; i < 130; i++) {
			myCanvas.monsterAdd(Monster.PICKUP, i, 208, 5, 0);
		}
		assertEquals(128, myCanvas.monsterCount);
		assertEquals(127, myCanvas.monsterList[127].x);
		// A deleted slot is reused by the next add, and the count stays the same.
		myCanvas.monsterList[5].deleted = true;
		myCanvas.monsterAdd(Monster.PICKUP, 999, 208, 5, 0);
		assertEquals(999, myCanvas.monsterList[5].x);
		assertEquals(128, myCanvas.monsterCount);
	}

	@Test
	public void profileKeepsItsSettingsUntilReset() {
		PlayerProfile profile = new PlayerProfile();
		// A new key loads defaults with music and sfx on; saved values load into a new object, and
		// resetSettings restores the defaults.
		profile.loadSettings(RuntimeEnvironment.getApplication(), "TEST");
		assertTrue(profile.useMusic);
		assertTrue(profile.useSFX);
		profile.useMusic = false;
		profile.personalBest = 77;
		profile.aldeRenName = "joe";
		profile.saveSettings(RuntimeEnvironment.getApplication(), "TEST");
		PlayerProfile loaded = new PlayerProfile();
		loaded.loadSettings(RuntimeEnvironment.getApplication(), "TEST");
		assertFalse(loaded.useMusic);
		assertTrue(loaded.useSFX);
		assertEquals(77, loaded.personalBest);
		assertEquals("joe", loaded.aldeRenName);
		loaded.resetSettings(RuntimeEnvironment.getApplication(), "TEST");
		loaded.loadSettings(RuntimeEnvironment.getApplication(), "TEST");
		assertTrue(loaded.useMusic);
		assertEquals(0, loaded.personalBest);
	}
}
