/*
 * Starts a new game from the main menu before each test and checks jobs at the level of the play
 * screen: pausing, the world map, changing sectors, respawning and the end credits. The driver
 * renders frames, and the gamepad is driven by adding button names to the resolver's gamepad set
 * and removing them again. The screen's private fields are read by name through GameDriver.get.
 * until gives up after 300 frames and then fails its assertion.
 */
package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import control.Control;

import entities.BoomerangItem;
import entities.EntityManager;
import entities.factories.EntityAssembler;
import entities.hero.Hero;
import entities.spawn.Checkpoint;
import entities.spawn.ISectorLeaver;

import menu.EndCreditsScreen;
import menu.GameDriver;
import menu.MainmenuScreen;

import minimap.ViewMinimap;

import persistence.player.SaveManager;

import script.ScriptManager;

import servicelocator.SL;

import testsupport.GdxTestApp;

import utils.Direction4;

import world.World;

/** Play, from a new game started in the main menu: pause menu, world map, sector change, death. */
public class PlayJobsTest {
	private GameDriver d;
	private IngameScreen play;

	@Before
	public void start() {
		d = new GameDriver();
		d.click("startHeader");
		play = d.frameUntil(IngameScreen.class);
	}

	@After
	public void end() {
		// The check guards against a driver that was never created because start failed.
		if (d != null)
			d.dispose();
	}

	private Object field(String name) {
		return GameDriver.get(play, name);
	}

	/** Renders frames until the condition holds. */
	private void until(BooleanSupplier condition) {
		// Frames are limited to 300, so a condition that never holds fails the assertion instead
		// of looping forever.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			d.frame();
		assertTrue(condition.getAsBoolean());
	}

	/** Holds a gamepad button until the condition holds, then lets go. */
	private void hold(String button, BooleanSupplier until) {
		// The button stays held for every frame until the condition holds.
		d.ar.gamepad.add(button);
		until(until);
		d.ar.gamepad.remove(button);
	}

	@Test
	public void pauseThenResumeReturnsToPlayAndPauseThenExitReachesTheMainMenu() {
		hold("getPause", () -> field("menu") != null);
		assertTrue((Boolean) field("gamePaused"));
		d.click("resume");
		d.frame();
		assertNull(field("menu"));
		assertFalse((Boolean) field("gamePaused"));
		// After resuming, the same screen object is still the driver's screen.
		assertEquals(play, d.screen());

		hold("getPause", () -> field("menu") != null);
		d.click("exitToMainMenu");
		d.frameUntil(MainmenuScreen.class);
	}

	@Test
	public void worldMapOpensOnTheMapButtonAndClosesAgain() {
		// The map opens once the button, seen held by the controls, is let go.
		hold("getMinimap", () -> (Boolean) GameDriver.get(SL.get(Control.class), "openMinimapPressedGamepad"));
		until(() -> field("minimap") != null);
		assertTrue(field("minimap") instanceof ViewMinimap);
		assertTrue((Boolean) field("gamePaused"));
		// A single frame with the button held and one with it released are enough to close the map
		// and unpause.
		d.ar.gamepad.add("getMinimap");
		d.frame();
		d.ar.gamepad.remove("getMinimap");
		d.frame();
		assertNull(field("minimap"));
		assertFalse((Boolean) field("gamePaused"));
	}

	/** Has the hero leave towards the sector dx, dy away, until the loading screen shows. */
	private void leave(final int dx, final int dy) {
		GdxTestApp.run(() -> {
			// The controlled entity is the hero, and his sector-change callback is called
			// directly, so no leaving area is needed.
			Hero hero = (Hero) SL.get(Control.class).getControlled();
			((Hero.IChangeSectorCB) GameDriver.get(hero, "changeSectorCB")).change(new ISectorLeaver() {
				// A right-hand, instant leave from (1, 1) that does not need the hero on the
				// ground; only dx and dy choose the target sector.
				public Direction4 getLeaveDirection() {
					return Direction4.Right;
				}

				public Vector2 getLeavePosition() {
					return new Vector2(1, 1);
				}

				public LeaveType getLeaveType() {
					return LeaveType.Instantly;
				}

				public boolean requiresHeroOnGround() {
					return false;
				}

				public int getSectorDX() {
					return dx;
				}

				public int getSectorDY() {
					return dy;
				}
			});
		});
		d.frameUntil(LoadingScreen.class);
	}

	@Test
	public void leavingTheSectorSavesAndLoadsTheTargetSector() {
		World.SectorData from = (World.SectorData) field("sd");
		World.SectorData to = null;
		// Keeps the last sector in the list with y below 30 and leaves by its offset from the
		// current sector.
		for (World.SectorData sd : World.getSectorList())
			if (sd.y < 30)
				to = sd;
		leave(to.x - from.x, to.y - from.y);
		// Leaving writes the save file before the next sector loads.
		assertTrue(GdxTestApp.run(() -> Gdx.files.external(d.ar.getExternalPrefix() + "sg0_v1").exists()));
		World.SectorData now = (World.SectorData) GameDriver.get(d.frameUntil(IngameScreen.class), "sd");
		assertEquals(to.x, now.x);
		assertEquals(to.y, now.y);
	}

	@Test
	public void boomerangItemWaitsInSector0_29UntilItIsFound() {
		// An offset of -1, -1 from the starting sector is the sector that holds the boomerang
		// item.
		leave(-1, -1);
		d.frameUntil(IngameScreen.class);
		until(() -> SL.get(EntityManager.class).getFirst(BoomerangItem.class) != null);
		GdxTestApp.run(() -> {
			Hero hero = (Hero) SL.get(Control.class).getControlled();
			hero.setBoomerangFound(SL.get(EntityManager.class).getFirst(BoomerangItem.class));
			// Marking the item found and then respawning reloads the sector, which must then come
			// up without the item.
			hero.forceRespawn();
		});
		d.frameUntil(LoadingScreen.class);
		d.frameUntil(IngameScreen.class);
		// Ten frames give the reloaded sector time to assemble its entities before the check.
		for (int i = 0; i < 10; i++)
			d.frame();
		assertNull(SL.get(EntityManager.class).getFirst(BoomerangItem.class));
	}

	@Test
	public void deathRespawnsInTheSameSectorThroughTheLoadingScreen() {
		GdxTestApp.run(() -> ((Hero) SL.get(Control.class).getControlled()).forceRespawn());
		d.frameUntil(LoadingScreen.class);
		IngameScreen again = d.frameUntil(IngameScreen.class);
		assertNotSame(play, again);
		// The respawn comes through a new screen, but for the same sector data.
		assertEquals(field("sd"), GameDriver.get(again, "sd"));
		assertNotNull(SL.get(Control.class).getControlled());
	}

	@Test
	public void theEndRollsTheCreditsAndContinueReachesTheMainMenu() {
		// The final sector holds this checkpoint and runs the "theEnd" script.
		GdxTestApp.run(() -> {
			// The checkpoint is assembled as a sector entry would be, before the script starts.
			SL.get(EntityAssembler.class).assemble(new Checkpoint.CheckpointData(new Vector2(20, 5), true, 1326726154597178368L, null, null, null));
			SL.get(ScriptManager.class).setScript("theEnd");
		});
		d.frameUntil(EndCreditsScreen.class);
		assertTrue(SaveManager.isScriptFinished("theEnd"));
		// The save for slot 0 reports 2 as its completion percentage.
		assertEquals(2f, SaveManager.getPercentageComplete(0, d.ar), 0);
		d.click("continue");
		d.frameUntil(MainmenuScreen.class);
	}
}
