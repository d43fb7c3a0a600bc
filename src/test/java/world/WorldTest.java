/*
 * Loads the shipped world on the test window's GL thread and checks its sector table. It checks
 * the sector count, lookup from any cell a sector covers, one sector's beamer data, and that front
 * and back block files exist for every cell of every sector.
 */
package world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import map.Block;

import org.junit.Test;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

public class WorldTest {
	@Test
	public void shippedWorldHasItsSectorsWithTheirBlocks() {
		GdxTestApp.run(() -> {
			World.generate(new TestActionResolver());
			// generating again lists each sector once
			World.generate(new TestActionResolver());
			assertEquals(3, World.getSectorList().size());

			// The sector at (1, 30) is one cell in size, and its folder name is x_y.
			World.SectorData start = World.getSectorData(1, 30);
			assertNotNull(start);
			assertEquals(1, start.x);
			assertEquals(30, start.y);
			assertEquals(1, start.w);
			assertEquals(1, start.h);
			assertEquals(0, start.mapInfo.tileset);
			assertEquals("1_30", start.getFoldername());
			assertSame(start, World.getSectorData(1, 30));
			// Sector (10, 30) exists but (2, 30) does not, so lookup is by cell and not by range.
			assertTrue(World.sectorExists(10, 30));
			assertFalse(World.sectorExists(2, 30));
			assertNull(World.getSectorData(1, 31));

			// a sector two cells high answers for both
			World.SectorData world = World.getSectorData(0, 29);
			assertEquals(2, world.h);
			// The same object answers from both cells it covers, y 29 and y 30.
			assertSame(world, World.getSectorData(0, 30));
			assertEquals("Grass Valley", world.beamer.name);
			assertEquals(2004L, world.beamerConsole.sid);
			assertEquals(1, world.sectorChangers.size());

			for (World.SectorData sd : World.getSectorList()) {
				// y runs from sd.y to sd.y + h - 1, so a sector two cells high checks two rows of
				// block files.
				for (int y = sd.y; y < sd.y + sd.h; y++) {
					assertTrue(Block.blockExistsAsFile(sd.x, y, "front"));
					assertTrue(Block.blockExistsAsFile(sd.x, y, "back"));
				}
			}
			return null;
		});
	}
}
