/*
 * Builds an item whose collected flag comes from the save by name, queues it as a deferred entity
 * and registers it as a spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.Item;
import entities.spawn.SpawnpointManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class ItemFactory {
	public Item create(Item.ItemData d) {
		Item e = new Item(d, SaveManager.isItemCollected(d.name));
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(SpawnpointManager.class).addSpawnpoint(e);
		return e;
	}
}
