/*
 * Creates an AnimatedEntity whose destroy callback removes it from the ScriptManager, then passes
 * it to EntityManager.addDeferred and adds it as a scriptable, so registration and removal stay
 * paired.
 */
package entities.factories;

import entities.AnimatedEntity;
import entities.EntityManager;
import entities.MyEntity;

import script.ScriptManager;

import servicelocator.SL;

public class AnimatedEntityFactory {
	public AnimatedEntity create(AnimatedEntity.AnimatedEntityData d) {
		AnimatedEntity e = new AnimatedEntity(d, new MyEntity.IDestroyCallback<AnimatedEntity>() {
			@Override
			public void onDestroy(AnimatedEntity e) {
				SL.get(ScriptManager.class).removeScriptable(e);
			}});
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(ScriptManager.class).addScriptable(e);
		return e;
	}
}
