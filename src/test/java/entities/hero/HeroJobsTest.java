/*
 * Plays a new game's starting sector through HeroPlay, one fresh game per test, to check what the
 * hero does in response to gamepad buttons, scripted controls and placed entities. Each test
 * presses or releases buttons, or calls hero and service methods inside GdxTestApp.run, and then
 * renders frames with until() until a condition on the hero holds. Private hero members such as
 * "state", "ts" or "boomerang" are read by name through GameDriver.get. The driver is disposed
 * after every test so the next one starts from a new game.
 */
package entities.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import control.Control;

import entities.BoomerangItem;
import entities.EntityManager;
import entities.InstantDeath;
import entities.Soul;
import entities.Wisp;
import entities.WispNest;
import entities.chunks.RectangularChunk;
import entities.dummies.Dummy;

import ingame.IngameScreen;
import ingame.LoadingScreen;

import menu.GameDriver;

import physics.BeginEndContactHandler;

import script.objects.ControlSO;

import servicelocator.SL;

import testsupport.GdxTestApp;

import utils.MySpriteBatch;
import utils.StateMachine;

/** The hero's jobs in a new game's starting sector, played with the gamepad through MobileControl. */
public class HeroJobsTest {
	private HeroPlay p;

	@Before
	public void start() {
		p = new HeroPlay();
	}

	@After
	public void end() {
		// Disposing the driver here ends the game, whether the test passed or failed.
		p.d.dispose();
	}

	/**
	 * Reads the x velocity inside GdxTestApp.run, so the value is taken where the game runs.
	 */
	private float vx() {
		return GdxTestApp.run(() -> p.hero.getVelocity().x);
	}

	@Test
	public void holdingRightRunsTheHeroToTheWallWhereHeStops() {
		p.press("getRight");
		// A low speed alone could also hold at the moment he starts running, so the wait also
		// needs the right contact handler to report a hit.
		p.until(() -> ((BeginEndContactHandler) p.get("rightCH")).isHitting() && Math.abs(p.hero.getVelocity().x) < 0.01f);
		float x = p.position().x;
		// Ten more frames show that he stays put at the wall and does not bounce back or push
		// through it.
		for (int i = 0; i < 10; i++)
			p.d.frame();
		assertEquals(x, p.position().x, 0.01f);
		// The sector's right wall is its last tile column, x 62 to 63.
		assertTrue(x > 61 && x + 0.44f < 62.05f);
		// Holding right must leave him facing right after he stops.
		assertTrue(p.hero.isFacingRight());
	}

	@Test
	public void jumpLeavesTheGroundAndLandsAgain() {
		p.press("getJump");
		// Requiring a rise of more than one unit shows a real jump, not a one-frame loss of ground
		// contact.
		p.until(() -> !p.hero.isOnGround() && p.hero.getPosition().y > p.at.y + 1);
		p.release("getJump");
		p.until(() -> p.hero.isOnGround());
		// He lands back at his start height, to within 0.1.
		assertEquals(p.at.y, p.position().y, 0.1f);
	}

	@Test
	public void shootThrowsTheBoomerangAtTheTargetAndItComesBack() {
		p.place(new BoomerangItem.BoomerangItemData(p.at, 0, null));
		// The item sits at his feet, so the pickup happens within a few frames.
		p.until(() -> (Boolean) p.get("boomerangInInventory"));
		// The nearer dummy is behind the hero, who faces right.
		Dummy behind = p.place(new Dummy.DummyData(p.near(-4, 0), true, 0));
		// The front dummy is at 8 and the one behind is at -4, so the nearer dummy is not the one
		// chosen.
		Dummy front = p.place(new Dummy.DummyData(p.near(8, 0), false, 0));
		TargetingSystem ts = (TargetingSystem) p.get("ts");
		p.until(() -> ts.hasTarget());
		// The position is copied with cpy() inside run, so the comparison uses a fixed value.
		Vector2 target = GdxTestApp.run(() -> ts.getTarget().getPosition().cpy());
		assertEquals(front.getPosition(), target);

		p.press("getShoot");
		// Holding shoot enters aiming; the throw waits for the release.
		p.until(() -> ((StateMachine) p.get("smBoomerang")).isActive("aiming"));
		p.release("getShoot");
		p.until(() -> p.get("boomerang") != null);
		// While the boomerang flies, the inventory flag is false.
		assertFalse((Boolean) p.get("boomerangInInventory"));
		p.until(() -> front.isDead());
		// Once it is back, the field is null again and the flag is true.
		p.until(() -> p.get("boomerang") == null && (Boolean) p.get("boomerangInInventory"));
		assertFalse(behind.isDead());
	}

	@Test
	public void aBoomerangThatHitsThreeTargetsOnItsWayBackBreaks() {
		p.place(new BoomerangItem.BoomerangItemData(p.at, 0, null));
		p.until(() -> (Boolean) p.get("boomerangInInventory"));
		p.place(new Dummy.DummyData(p.near(8, 0), false, 0));
		TargetingSystem ts = (TargetingSystem) p.get("ts");
		p.until(() -> ts.hasTarget());
		p.press("getShoot");
		p.until(() -> ((StateMachine) p.get("smBoomerang")).isActive("aiming"));
		p.release("getShoot");
		// The dummies are placed only after the boomerang's own state machine is in "returning",
		// so they lie on its way back.
		p.until(() -> p.get("boomerang") != null && ((StateMachine) GameDriver.get(p.get("boomerang"), "sm")).isActive("returning"));
		// The loop places dummies at x offsets 2, 4 and 6, between the hero and the first dummy at
		// 8.
		for (int x = 2; x <= 6; x += 2)
			p.place(new Dummy.DummyData(p.near(x, 0), false, 0));
		// A RectangularChunk appearing in the entity manager is taken as the sign that the
		// boomerang broke.
		p.until(() -> SL.get(EntityManager.class).getFirst(RectangularChunk.class) != null);
		p.until(() -> p.get("boomerang") == null && (Boolean) p.get("boomerangInInventory"));
	}

	@Test
	public void actingOnAWispNestSendsOutOneSoulThatIsDrawnAndBecomesAWisp() {
		p.place(new WispNest.WispNestData(p.near(1, 0), 0, null));
		// One frame lets the nest be registered before B is pressed next to it.
		p.d.frame();
		p.pressB();
		p.until(() -> SL.get(Control.class).getControlled() instanceof Soul);
		// Draws the soul's front representation into a new batch and counts its render calls;
		// exactly one call is expected.
		assertEquals(1, (int) GdxTestApp.run(() -> {
			MySpriteBatch sb = new MySpriteBatch();
			sb.begin();
			((Soul) SL.get(Control.class).getControlled()).getRepresentation().drawFront(sb, null);
			sb.end();
			sb.dispose();
			return sb.renderCalls;
		}));
		p.until(() -> SL.get(Control.class).getControlled() instanceof Wisp);
		p.until(() -> SL.get(EntityManager.class).getAll_().stream().noneMatch(e -> e instanceof Soul));
	}

	@Test
	public void theTargetIsKeptWhenTheHeroTurnsAway() {
		p.place(new BoomerangItem.BoomerangItemData(p.at, 0, null));
		Dummy front = p.place(new Dummy.DummyData(p.near(6, 0), false, 0));
		TargetingSystem ts = (TargetingSystem) p.get("ts");
		p.until(() -> ts.hasTarget());
		p.press("getLeft");
		p.until(() -> !p.hero.isFacingRight());
		p.release("getLeft");
		p.d.frame();
		// The == check compares object identity, so the target must still be the front dummy's own
		// position vector.
		assertTrue(GdxTestApp.run(() -> ts.hasTarget() && ts.getAimingDirection() && ts.getTarget().getPosition() == front.getPosition()));
		assertTrue(ts.getTargetingTime() > 0);
	}

	@Test
	public void anInstantDeathAreaKillsTheHeroWhoRespawnsAtTheLastSpawnpoint() {
		p.place(new InstantDeath.InstantDeathData(p.near(8, 0), 2, 0));
		p.press("getRight");
		p.until(() -> p.state() instanceof HeroStateDying);
		p.release("getRight");
		// Running right from the start, he dies more than 5 units on, which is within the death
		// area placed 8 units ahead.
		assertTrue(p.position().x > p.at.x + 5);
		// Letting go of jump skips the rest of the wait.
		p.press("getJump");
		// The wait lasts until the hero's jump field records the press.
		p.until(() -> p.hero.jump);
		p.release("getJump");
		p.d.frameUntil(LoadingScreen.class);
		IngameScreen again = p.d.frameUntil(IngameScreen.class);
		assertNotSame(p.play, again);
		// Entity id 1 is looked up again because the respawned hero is a new object with the same
		// id.
		Hero hero = GdxTestApp.run(() -> (Hero) SL.get(EntityManager.class).get(1L));
		assertNotSame(p.hero, hero);
		assertSame(hero, SL.get(Control.class).getControlled());
		// He comes back at the start x, the last spawnpoint.
		assertEquals(p.at.x, GdxTestApp.run(() -> hero.getPosition().x), 0.01f);
	}

	@Test
	public void poisonKillsOnlyOnceItReachesItsLimit() {
		GdxTestApp.run(() -> p.hero.poison(1));
		// A poison level of 1 wears back down to 0 without killing him.
		p.until(() -> (Float) p.get("poisonLevel") == 0);
		assertFalse(p.hero.isDying());
		GdxTestApp.run(() -> p.hero.poison(5));
		p.until(() -> p.state() instanceof HeroStateDying);
		// A level of 5 does kill him, and the dying state records Poisoned as its reason.
		assertEquals(HeroStateDying.DeathReason.Poisoned, GameDriver.get(p.state(), "reason"));
	}

	@Test
	public void aDeathDuringTheSectorRunInFollowsOnceItEnds() {
		// Both calls run in one step, so the kill arrives while the sector run-in is already
		// active.
		GdxTestApp.run(() -> {
			p.hero.tryToEnterState(new HeroStateEnterSector(p.hero, true));
			p.hero.kill(p.hero.getPosition(), 0, HeroStateDying.DeathReason.Hit);
		});
		p.d.frame();
		// After a frame the run-in state is still active; the dying state comes only once the
		// run-in ends.
		assertTrue(p.state() instanceof HeroStateEnterSector);
		p.until(() -> p.state() instanceof HeroStateDying);
	}

	@Test
	public void aScriptedControlOverridesTheHeldButtonsUntilItsTimeIsUp() {
		p.press("getLeft");
		// Left is held throughout; a speed below -1 shows he is already running left.
		p.until(() -> p.hero.getVelocity().x < -1);
		ControlSO cso = new ControlSO();
		cso.right = true;
		// The scripted control holds right for 0.5 s.
		cso.time = 0.5f;
		GdxTestApp.run(() -> SL.get(Control.class).actOn(cso));
		// While the scripted control lasts, he runs right even though left is still held.
		p.until(() -> p.hero.getVelocity().x > 1);
		// When the time is up, the held left button takes over again.
		p.until(() -> p.hero.getVelocity().x < -1);
		assertNull(GameDriver.get(SL.get(Control.class), "scriptedControl"));
		assertTrue(vx() < 0);
	}

	@Test
	public void aTranceLeavesTheHeroWithHisMass() {
		// The mass is read before the trance so the body after it can be compared to it.
		float mass = GdxTestApp.run(() -> ((Body) p.get("body")).getMass());
		// Setting control to null puts the hero into the trance state; handing control back to him
		// ends it.
		GdxTestApp.run(() -> SL.get(Control.class).setControl(null));
		p.until(() -> p.state() instanceof HeroStateTrance);
		GdxTestApp.run(() -> SL.get(Control.class).setControl(p.hero));
		p.until(() -> p.state() == null);
		assertEquals(mass, GdxTestApp.run(() -> ((Body) p.get("body")).getMass()), 0.001f);
	}
}
