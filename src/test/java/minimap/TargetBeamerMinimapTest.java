/*
 * Checks that the beamer's target map beams only to a visited sector whose beamer console is
 * enabled. It builds a TargetBeamerMinimap on sector (1,30) whose beam callback records each
 * target, presses action A through the test resolver's gamepad, and compares the record before and
 * after enabling the target's console.
 */
package minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import menu.GameDriver;

import persistence.player.SaveManager;

import testsupport.GdxTestApp;

import world.World;

/** The beamer's target map, as IngameScreen opens it when the hero stands in a beamer. */
public class TargetBeamerMinimapTest {

	/** Action A pressed after being up, as a gamepad jump. */
	private static void pressActionA(GameDriver d, Minimap m) {
		GdxTestApp.run(() -> {
			// The minimap sees action A up and then down, a fresh press; the final remove leaves
			// it up for the next call.
			d.ar.gamepad.remove("getJump");
			m.input(d.ar);
			d.ar.gamepad.add("getJump");
			m.input(d.ar);
			d.ar.gamepad.remove("getJump");
		});
	}

	@Test
	public void actionABeamsToAnEnabledBeamerElsewhereAndNowhereBeforeItIsEnabled() {
		GameDriver d = new GameDriver();
		try {
			World.SectorData target = null;
			// The last sector in the list with both a beamer and a beamer console and y below 30.
			for (World.SectorData sd : World.getSectorList())
				if (sd.beamer != null && sd.beamerConsole != null && sd.y < 30)
					target = sd;
			final World.SectorData to = target;
			final World.SectorData current = World.getSectorData(1, 30);
			final List<World.SectorData> beamed = new ArrayList<>();
			GdxTestApp.run(() -> {
				// Sets up save slot 0 and marks the target visited, so it can be picked on the
				// map.
				SaveManager.setup(0, d.ar);
				SaveManager.addVisitedSector(to.x, to.y);
			});
			// The second callback records every sector beamed to.
			Minimap m = GdxTestApp.run(() -> new TargetBeamerMinimap(current, () -> {
			}, beamed::add, true));
			pressActionA(d, m);
			// Before its console is enabled the visited target is not beamed to.
			assertTrue(beamed.isEmpty());
			// Enabling uses the sid of the target's console.
			SaveManager.addEnabledBeamer(to.beamerConsole.sid);
			pressActionA(d, m);
			assertEquals(Arrays.asList(to), beamed);
		} finally {
			d.dispose();
		}
	}
}
