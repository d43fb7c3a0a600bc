package entities.factories;

import entities.EntityManager;
import entities.spawn.SectorChanger;
import entities.spawn.SpawnpointManager;

import map.Map;

import servicelocator.SL;

/**
 * Hands the changer its sector's world cell. It is a spawnpoint for arrivals, which the factory
 * path of the assembler does not register by itself.
 */
public class SectorChangerFactory {
	private final Map map;

	public SectorChangerFactory(Map map) {
		this.map = map;
	}

	public SectorChanger create(SectorChanger.SectorChangerData d) {
		SectorChanger e = new SectorChanger(d, map.getSectorData().x, map.getSectorData().y);
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(SpawnpointManager.class).addSpawnpoint(e);
		return e;
	}
}
