/*
 * Plays a new game and tests, one kind at a time, what happens when the hero meets an entity
 * dropped beside him. Each test builds entity data at offsets from the hero's start and hands it
 * to place, which round-trips it through the sector file serializer and then assembles and links
 * it as a sector load would. The test then renders frames until an effect shows in SaveManager, in
 * the hero's state or in an entity's body. Game state is read inside GdxTestApp.run, and private
 * fields are read by name through GameDriver.get.
 */
package entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import entities.enemies.Spiker;
import entities.factories.EntityAssembler;
import entities.fluids.Lava;
import entities.fluids.Water;
import entities.hero.Hero;
import entities.hero.HeroStateDying;
import entities.hero.HeroStateHangingRope;
import entities.hero.HeroStateLeaveSector;
import entities.hero.HeroStateSwimming;
import entities.spawn.Checkpoint;
import entities.spawn.SectorChanger;
import entities.spawn.SpawnpointManager;
import entities.trigger.Combiner;
import entities.trigger.Connection;

import ingame.IngameScreen;

import menu.GameDriver;

import minimap.TargetBeamerMinimap;

import persistence.player.SaveManager;
import persistence.sectors.EntityContainer;

import rail.RailCart;

import servicelocator.SL;

import testsupport.GdxTestApp;

import utils.Direction4;
import utils.FileUtils;
import utils.StateMachine;

/**
 * The entity jobs in a running game: entities come from sector-file data through the assembler,
 * next to the hero of a new game, who then walks into them or presses B.
 */
public class EntityJobsTest {
	private GameDriver d;
	private IngameScreen play;
	private Hero hero;
	/** Where the hero stands. */
	private Vector2 at;

	@Before
	public void start() {
		d = new GameDriver();
		d.click("startHeader");
		play = d.frameUntil(IngameScreen.class);
		// The hero is the entity with id 1 in the new game.
		hero = GdxTestApp.run(() -> (Hero) SL.get(EntityManager.class).get(1L));
		// at is recorded only once the hero's rail cart reports attached, so every test measures
		// its offsets from that same position.
		until(() -> ((RailCart) GameDriver.get(hero, "rc")).isAttached());
		at = GdxTestApp.run(() -> hero.getPosition().cpy());
	}

	@After
	public void end() {
		d.dispose();
	}

	/** Renders frames until the condition holds, for at most 2 minutes (a loaded machine renders slowly). */
	private void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 120000;
		// Renders one frame per check; the final assert after the loop makes a timeout fail the
		// test instead of passing silently.
		while (!GdxTestApp.run(() -> condition.getAsBoolean()) && System.currentTimeMillis() < end)
			d.frame();
		assertTrue(GdxTestApp.run(() -> condition.getAsBoolean()));
	}

	private Vector2 near(float dx, float dy) {
		return new Vector2(at.x + dx, at.y + dy);
	}

	/** Loads the data as a sector file is loaded: written and read as e.xml, then assembled and linked in file order. */
	private void place(MyEntity.MyEntityData... data) {
		GdxTestApp.run(() -> {
			StringWriter w = new StringWriter();
			FileUtils.getSerializer(true).write(new EntityContainer(Arrays.asList(data)), w);
			List<MyEntity.MyEntityData> read = new ArrayList<MyEntity.MyEntityData>(
					FileUtils.getSerializer(true).read(EntityContainer.class, w.toString()).getList());
			// Sorts by persistence priority, highest first, e.g. priorities 2 and 5 put the 5
			// first, so incrementalLink finds the higher-priority entities already assembled in
			// linked.
			Collections.sort(read, (a, b) -> b.getPersistencePriority() - a.getPersistencePriority());
			HashMap<MyEntity.MyEntityData, MyEntity<?>> linked = new HashMap<MyEntity.MyEntityData, MyEntity<?>>();
			for (MyEntity.MyEntityData ed : read) {
				// Each data object links to the entities assembled before it and is then assembled
				// and recorded; fullLink runs only after all of them are in the map, and the
				// entity manager then ticks once.
				ed.incrementalLink(linked);
				linked.put(ed, SL.get(EntityAssembler.class).assemble(ed));
			}
			for (MyEntity.MyEntityData ed : read)
				ed.fullLink(linked);
			SL.get(EntityManager.class).tick();
			return null;
		});
	}

	/** The methods below read the game, so they run on the GL thread, e.g. inside until. */
	private static MyEntity<?> entity(long sid) {
		return SL.get(EntityManager.class).get(sid);
	}

	private Object heroState() {
		return GameDriver.get(hero, "state");
	}

	/** Presses and releases B, as the gamepad's B button does. */
	private void pressB() {
		d.ar.gamepad.add("getShoot");
		// Waiting for actionB to turn on and then off makes sure the hero saw both the press and
		// the release, however slowly frames come.
		until(() -> (Boolean) GameDriver.get(hero, "actionB"));
		d.ar.gamepad.remove("getShoot");
		until(() -> !(Boolean) GameDriver.get(hero, "actionB"));
	}

	private static float bridgeAngle(long sid) {
		// These tests count a drawbridge as open when this body angle reaches 1.5707964, which is
		// π/2 as a float, a quarter turn.
		return ((Body) GameDriver.get(entity(sid), "body")).getAngle();
	}

	@Test
	public void theHeroCollectsADiamondWhichBecomesHisSpawnpoint() {
		// Placed at the hero's own position, so he touches it at once.
		place(new Diamond.DiamondData(near(0, 0), 501, true, Diamond.DiamondData.Type.One, null));
		until(() -> SaveManager.isDiamondCollected(501));
		assertTrue(GdxTestApp.run(() -> SL.get(SpawnpointManager.class).isLast((Diamond) entity(501))));
	}

	@Test
	public void aKeyOpensItsKeyGate() {
		place(new Key.KeyData(near(0, 0), 502, true, Key.KeyData.Type.Normal, null));
		until(() -> SaveManager.getNumKeys(Key.KeyData.Type.Normal) == 1);
		place(new KeyGate.KeyGateData(near(1.2f, 0.5f), 503, Key.KeyData.Type.Normal));
		d.frame();
		pressB();
		until(() -> SaveManager.isKeyGateOpened(503));
		// Opening the gate uses up the single key, bringing the count back from 1 to 0.
		assertEquals(0, SaveManager.getNumKeys(Key.KeyData.Type.Normal));
	}

	@Test
	public void aLeverSwitchesTheDrawbridgeConnectedToIt() {
		Lever.LeverData lever = new Lever.LeverData(near(0, 0), 504);
		Drawbridge.DrawbridgeData bridge = new Drawbridge.DrawbridgeData(near(12, 4), 505, 3, true);
		// As in the file format, a connection takes the triggerable, here the bridge, before the
		// trigger.
		place(lever, bridge, new Connection.ConnectionData(near(6, 2), bridge, lever, 506));
		d.frame();
		pressB();
		until(() -> Math.abs(bridgeAngle(505) - 1.5707964f) < 0.01f);
	}

	@Test
	public void aDestroyedLeverTakesItsTokenBackFromTheHero() {
		place(new Lever.LeverData(near(0, 0), 531));
		// The hero holds an action token from the lever while standing at it; destroying the lever
		// must take that token back.
		until(() -> !((List<?>) GameDriver.get(hero, "actionTokens")).isEmpty());
		GdxTestApp.run(() -> SL.get(EntityManager.class).destroy_(entity(531)));
		until(() -> entity(531) == null);
		assertTrue(GdxTestApp.run(() -> ((List<?>) GameDriver.get(hero, "actionTokens")).isEmpty()));
	}

	@Test
	public void aPullSwitchOpensTheDrawbridgeBehindACombinerAndStaysPulled() {
		PullSwitch.PullSwitchData pull = new PullSwitch.PullSwitchData(near(0, 0), 507, false);
		// The combiner sits between switch and bridge: one connection runs from the pull switch to
		// it and another from it to the bridge.
		Combiner.CombinerData combiner = new Combiner.CombinerData(near(4, 2), 1, 508);
		Drawbridge.DrawbridgeData bridge = new Drawbridge.DrawbridgeData(near(12, 4), 509, 3, true);
		place(pull, combiner, bridge, new Connection.ConnectionData(near(2, 1), combiner, pull, 510),
				new Connection.ConnectionData(near(8, 3), bridge, combiner, 511));
		d.frame();
		pressB();
		until(() -> Math.abs(bridgeAngle(509) - 1.5707964f) < 0.01f);
		assertTrue(SaveManager.isPullSwitchSwitched(507));
	}

	/** What a saved pull switch opened is open again when its sector is loaded anew, without a pull. */
	@Test
	public void aSavedPullSwitchOpensItsDrawbridgeAgainOnLoading() {
		// The switch is marked pulled in the save before it is placed, 20 units away, and B is
		// never pressed, so only the saved flag can open the bridge.
		GdxTestApp.run(() -> SaveManager.addSwitchedPullSwitch(521));
		PullSwitch.PullSwitchData pull = new PullSwitch.PullSwitchData(near(20, 0), 521, false);
		Drawbridge.DrawbridgeData bridge = new Drawbridge.DrawbridgeData(near(12, 4), 522, 3, true);
		place(pull, bridge, new Connection.ConnectionData(near(16, 2), bridge, pull, 523));
		until(() -> Math.abs(bridgeAngle(522) - 1.5707964f) < 0.01f);
	}

	@Test
	public void aCollectedSignLetsItsSignGateOpen() {
		place(new Sign.SignData(near(0, 0), 512, 1, true));
		until(() -> SaveManager.isSignCollected(1));
		// The gate takes sign number 1, the same number the collected sign was checked against.
		place(new SignGate.SignGateData(near(1.5f, 3), 513, 1));
		d.frame();
		pressB();
		until(() -> SaveManager.isSignGateOpened(513));
	}

	@Test
	public void aBeamerWhoseConsoleIsOnOffersItsTargets() {
		place(new BeamerConsole.BeamerConsoleData(near(0, 0), 514));
		d.frame();
		pressB();
		until(() -> SaveManager.isBeamerEnabled(514));
		place(new Beamer.BeamerData(near(0.5f, 0), 515, "Start"));
		// The second press waits until the hero is out of HeroStateSwitch, so it is not taken
		// while that state lasts.
		until(() -> !(heroState() instanceof entities.hero.HeroStateSwitch));
		d.frame();
		pressB();
		until(() -> GameDriver.get(play, "minimap") instanceof TargetBeamerMinimap);
	}

	@Test
	public void aTouchedCheckpointIsWhereTheHeroRespawns() {
		place(new Checkpoint.CheckpointData(near(0, -1), true, 516, null, null, null));
		until(() -> SL.get(SpawnpointManager.class).isLast((Checkpoint) entity(516)));
		assertEquals(516, SaveManager.getSpawnpoint());
		GdxTestApp.run(() -> hero.forceRespawn());
		// Respawning aims at checkpoint 516, held as a long in the toRespawn field of the play
		// screen.
		assertEquals(516L, GameDriver.get(GameDriver.get(play, "toRespawn"), "spawnpointID"));
	}

	@Test
	public void aSectorChangerTakesTheHeroOutOfTheSector() {
		place(new SectorChanger.SectorChangerData(near(0, 0), 517, Direction4.Right));
		until(() -> heroState() instanceof HeroStateLeaveSector);
		// through must be this very changer instance, the one the hero walked into.
		assertTrue(GdxTestApp.run(() -> entity(517) == GameDriver.get(heroState(), "through")));
	}

	@Test
	public void anInstantDeathAreaKillsTheHero() {
		place(new InstantDeath.InstantDeathData(near(0, 0), 10, 518));
		until(() -> heroState() instanceof HeroStateDying);
		assertEquals(HeroStateDying.DeathReason.Fallen, GdxTestApp.run(() -> GameDriver.get(heroState(), "reason")));
	}

	@Test
	public void touchingEverySliverLetsTheSliverGateOpen() {
		place(new Sliver.SliverData(near(0, 0), 524), new SliverGate.SliverGateData(near(1.6f, 3), 525));
		until(() -> ((Sliver) entity(524)).isCollected());
		pressB();
		until(() -> SaveManager.isSliverGateOpened(525));
	}

	@Test
	public void actingOnTheRiddleElementsInOrderSolvesIt() {
		// The riddle itself lies 20 units away, and its single element sits at the hero's spot;
		// one press of B there completes the order.
		place(new Riddle.RiddleData(near(20, 0), 526, new Vector2[] {near(0, 0)}));
		d.frame();
		pressB();
		until(() -> SaveManager.isRiddleSolved(526));
	}

	@Test
	public void theHeroFindsTheBoomerang() {
		place(new BoomerangItem.BoomerangItemData(near(0, 0), 527, null));
		until(() -> SaveManager.isBoomerangFound() && entity(527) == null);
		assertTrue((Boolean) GdxTestApp.run(() -> GameDriver.get(hero, "boomerangInInventory")));
	}

	/** Holding B at a hand elevator carries the hero up with it. */
	@Test
	public void aHandElevatorCarriesTheHeroWhileBIsHeld() {
		place(new HandElevator.HandElevatorData(near(0, 1), 528, near(0, 6)));
		d.ar.gamepad.add("getShoot");
		// B stays held until the hero has risen more than 2 units above his start.
		until(() -> hero.getPosition().y > at.y + 2);
		d.ar.gamepad.remove("getShoot");
	}

	/** A manual gate rises while the hero works it and sinks back once he lets go. */
	@Test
	public void aManualGateRisesWhileBIsHeld() {
		place(new ManualGate.ManualGateData(near(1.5f, 1.5f), 529));
		d.ar.gamepad.add("getShoot");
		until(() -> ((Body) GameDriver.get(entity(529), "gateBody")).getPosition().y > at.y + 2.5f);
		d.ar.gamepad.remove("getShoot");
		// While B is held the gate body rises more than 2.5 units above the hero's start; after
		// release it must sink below 1.55, close to its placed height of 1.5.
		until(() -> ((Body) GameDriver.get(entity(529), "gateBody")).getPosition().y < at.y + 1.55f);
	}

	/** The hero grabs a hanging rope he meets in the air. */
	@Test
	public void theHeroGrabsAHangingRopeInTheAir() {
		d.ar.gamepad.add("getJump");
		// Jumping until the rail cart detaches puts the hero in the air; the rope then appears at
		// his current x, 6 units above his start.
		until(() -> !((RailCart) GameDriver.get(hero, "rc")).isAttached());
		d.ar.gamepad.remove("getJump");
		float x = GdxTestApp.run(() -> hero.getPosition().x);
		place(new HangingRope.HangingRopeData(new Vector2(x, at.y + 6), 530, 8));
		until(() -> heroState() instanceof HeroStateHangingRope);
	}

	private static Vector2[] square(Vector2 c, float r) {
		// The corners run counter-clockwise from the lower left; r 3 gives a 6 by 6 square centred
		// on c.
		return new Vector2[] {new Vector2(c.x - r, c.y - r), new Vector2(c.x + r, c.y - r), new Vector2(c.x + r, c.y + r), new Vector2(c.x - r, c.y + r)};
	}

	@Test
	public void waterMakesTheHeroSwim() {
		place(new Water.WaterData(square(at, 3), 519, null, at));
		until(() -> heroState() instanceof HeroStateSwimming);
	}

	@Test
	public void lavaKillsTheHero() {
		place(new Lava.LavaData(square(at, 3), 520, null, at));
		until(() -> heroState() instanceof HeroStateDying);
	}

	@Test
	public void aSpikerStompsTheHeroAndWalksOnFiveSecondsLater() {
		place(new Spiker.SpikerData(near(1, 0), false, 521));
		until(() -> heroState() instanceof HeroStateDying);
		StateMachine sm = GdxTestApp.run(() -> (StateMachine) GameDriver.get(entity(521), "sm"));
		assertTrue(GdxTestApp.run(() -> sm.isActive("armed")));
		GdxTestApp.run(() -> {
			// 51 updates of 0.1 s make 5.1 s, just past the five seconds after which the spiker
			// must be moving again.
			for (int i = 0; i < 51; i++)
				entity(521).update(0.1f);
			return null;
		});
		assertTrue(GdxTestApp.run(() -> sm.isActive("moving")));
	}
}
