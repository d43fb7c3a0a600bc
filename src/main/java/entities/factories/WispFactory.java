/*
 * Creates a Wisp bound to the given hero, with a destroy callback that removes it from the
 * ScriptManager, then adds it to the EntityManager and ScriptManager.
 */
package entities.factories;

import entities.EntityManager;
import entities.MyEntity;
import entities.Wisp;
import entities.hero.Hero;

import script.ScriptManager;

import servicelocator.SL;

public class WispFactory {

	public Wisp create(Hero hero, Wisp.WispData d) {
		Wisp e = new Wisp(d, hero, new MyEntity.IDestroyCallback<Wisp>() {
			@Override
			public void onDestroy(Wisp e) {
				SL.get(ScriptManager.class).removeScriptable(e);
			}});
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(ScriptManager.class).addScriptable(e);
		return e;
	}
}
