/*
 * Creates each Acid with the stored map, passes it to EntityManager.addDeferred, and returns it.
 */
package entities.factories;

import entities.EntityManager;
import entities.fluids.Acid;

import map.Map;

import servicelocator.SL;

public class AcidFactory {
	private Map map;
	
	public AcidFactory(Map map) {
		this.map = map;
	}

	public Acid create(Acid.AcidData d) {
		Acid e = new Acid(d, map);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
