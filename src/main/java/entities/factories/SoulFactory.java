/*
 * Builds a soul tied to the hero and its source and target, then queues it as a deferred entity.
 */
package entities.factories;

import entities.EntityManager;
import entities.Soul;
import entities.hero.Hero;

import servicelocator.SL;

public class SoulFactory {
	public Soul create(Soul.SoulData d, Hero h, Soul.ISoulTarget source, Soul.ISoulTarget target) {
		Soul e = new Soul(d, h, source, target);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
