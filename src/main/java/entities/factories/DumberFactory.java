/*
 * Creates a Dumber whose destroy callback unregisters it from the ScriptManager, then hands it to
 * EntityManager.addDeferred and registers it as a scriptable.
 */
package entities.factories;

import entities.EntityManager;
import entities.MyEntity;
import entities.dummies.Dumber;

import script.ScriptManager;

import servicelocator.SL;

public class DumberFactory {

	public Dumber create(Dumber.DumberData d) {
		Dumber e = new Dumber(d, new MyEntity.IDestroyCallback<Dumber>() {
			@Override
			public void onDestroy(Dumber e) {
				SL.get(ScriptManager.class).removeScriptable(e);
			}});
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(ScriptManager.class).addScriptable(e);
		return e;
	}
}
