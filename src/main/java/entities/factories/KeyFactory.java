/*
 * Builds a key, collected or not by its sid and type in the save, and queues it as a deferred
 * entity.
 */
package entities.factories;

import entities.EntityManager;
import entities.Key;

import persistence.player.SaveManager;

import servicelocator.SL;

public class KeyFactory {
	public Key create(Key.KeyData d) {
		Key e = new Key(d, SaveManager.isKeyCollected(d.sid, d.type));
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
