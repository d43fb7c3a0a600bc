package entities.spawn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;

import physics.Simulator;

import servicelocator.SL;

public class SpawnpointManagerTest {
	private SpawnpointManager spm;
	private SectorEntrance left, right;
	private DefaultSpawnpoint def;

	@Before
	public void sector() {
		SL.register(Simulator.class, new Simulator());
		spm = new SpawnpointManager();
		left = new SectorEntrance(new SectorEntrance.SectorEntranceData(new Vector2(2, 5), 21, true));
		def = new DefaultSpawnpoint(new DefaultSpawnpoint.DefaultSpawnpointData(new Vector2(30, 5), 22, null));
		right = new SectorEntrance(new SectorEntrance.SectorEntranceData(new Vector2(60, 5), 23, false));
		spm.addSpawnpoint(left);
		spm.addSpawnpoint(def);
		spm.addSpawnpoint(right);
	}

	@After
	public void clear() {
		SL.clear();
	}

	/** The default spawnpoint wins over the ones listed before it, and becomes the last one. */
	@Test
	public void defaultSpawnIsTheDefaultSpawnpoint() {
		SpawnInfo si = spm.spawnAtDefault();
		assertEquals(Long.valueOf(22), si.spawnpointSID);
		assertTrue(spm.isLast(def));
		assertEquals(22, spm.getLastID());
	}

	/** A saved sid finds its spawnpoint; a sid the sector lacks falls back to the default one. */
	@Test
	public void spawnBySidFallsBackToTheDefault() {
		assertEquals(new Vector2(60, 5), spm.spawnAt(23).position);
		assertTrue(spm.isLast(right));
		assertEquals(Long.valueOf(22), spm.spawnAt(999).spawnpointSID);
	}

	/** An arrival from outside the sector lands at the spawnpoint nearest to where it came from. */
	@Test
	public void nearestSpawnpointToAPoint() {
		assertEquals(Long.valueOf(23), spm.spawnAtNearest(new Vector2(70, 4)).spawnpointSID);
		assertEquals(Long.valueOf(21), spm.spawnAtNearest(new Vector2(-8, 40)).spawnpointSID);
		assertTrue(spm.isLast(left));
	}

	/** A plain position is no spawnpoint: respawning then goes back to that position. */
	@Test
	public void spawnAtAPositionForgetsTheLastSpawnpoint() {
		spm.spawnAtDefault();
		SpawnInfo si = spm.spawnAt(new Vector2(7, 8));
		assertNull(si.spawnpointSID);
		assertFalse(spm.hasLastSpawnpoint());
		assertEquals(new Vector2(7, 8), spm.getLastSpawnPosition());
	}

	/** A sector without spawnpoints has none near anything, and spawns by default at (1, 1). */
	@Test
	public void aSectorWithoutSpawnpoints() {
		SpawnpointManager empty = new SpawnpointManager();
		assertNull(empty.spawnAtNearest(new Vector2(3, 3)));
		assertEquals(new Vector2(1, 1), empty.spawnAtDefault().position);
	}
}
