/*
 * Builds a diamond marked as already collected when the save says so for its sid, queues it as a
 * deferred entity and registers it as a spawnpoint.
 */
package entities.factories;

import entities.Diamond;
import entities.EntityManager;
import entities.spawn.SpawnpointManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class DiamondFactory {
	public Diamond create(Diamond.DiamondData d) {
		Diamond e = new Diamond(d, SaveManager.isDiamondCollected(d.sid));
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(SpawnpointManager.class).addSpawnpoint(e);
		return e;
	}
}
