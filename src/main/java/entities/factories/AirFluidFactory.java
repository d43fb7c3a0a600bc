/*
 * Creates each AirFluid with the map given at construction, passes it to
 * EntityManager.addDeferred, and returns the new instance.
 */
package entities.factories;

import entities.EntityManager;
import entities.fluids.AirFluid;

import map.Map;

import servicelocator.SL;

public class AirFluidFactory {
	private Map map;

	public AirFluidFactory(Map map) {
		this.map = map;
	}

	public AirFluid create(AirFluid.AirFluidData d) {
		AirFluid e = new AirFluid(d, map);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
