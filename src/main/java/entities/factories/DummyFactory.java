/*
 * Creates a Dummy whose destroy callback unregisters it from the ScriptManager, then hands it to
 * EntityManager.addDeferred and registers it as a scriptable.
 */
package entities.factories;

import entities.EntityManager;
import entities.MyEntity;
import entities.dummies.Dummy;

import script.ScriptManager;

import servicelocator.SL;

public class DummyFactory {
	
	public Dummy create(Dummy.DummyData d) {
		Dummy e = new Dummy(d, new MyEntity.IDestroyCallback<Dummy>() {
			@Override
			public void onDestroy(Dummy e) {
				SL.get(ScriptManager.class).removeScriptable(e);
			}});
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(ScriptManager.class).addScriptable(e);
		return e;
	}
}
