/*
 * Creates Worm entities for the stored map and passes each to the EntityManager and ScriptManager.
 */
package entities.factories;

import entities.EntityManager;
import entities.hero.Hero;
import entities.worm.Worm;

import map.Map;

import script.ScriptManager;

import servicelocator.SL;

public class WormFactory {
	private final Map map;

	public WormFactory(Map map) {
		this.map = map;
	}
	
	public Worm create(Hero hero, boolean returnUsingSoul, Worm.WormData d) {
		// The tileset is read from the current sector's map info on every call, so a worm made
		// after a sector change gets that sector's tileset.
		int tileset = map.getSectorData().mapInfo.tileset;
		Worm e = new Worm(d, hero, returnUsingSoul, map, tileset);
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(ScriptManager.class).addScriptable(e);
		return e;
	}
}
