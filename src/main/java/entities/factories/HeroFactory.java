/*
 * Builds a Hero from its data, appear type, sector-change, respawn, beam-target and collect
 * callbacks and the bx/by values, then registers it with the EntityManager and ScriptManager.
 */
package entities.factories;

import entities.EntityManager;
import entities.MyEntity;
import entities.hero.Hero;

import script.ScriptManager;

import servicelocator.SL;

public class HeroFactory {

	public Hero create(Hero.HeroData d, Hero.IChangeSectorCB changeSectorCB, Hero.AppearType appearType, Hero.IRespawnCB respawnCB, Hero.IChooseBeamTargetCB chooseBeamTargetCB, Hero.ICollectCB collectCB, int bx, int by) {
		// The destroy callback undoes the addScriptable call below by removing the hero from the
		// ScriptManager.
		Hero e = new Hero(d, new MyEntity.IDestroyCallback<Hero>() {
			@Override
			public void onDestroy(Hero h) {
				SL.get(ScriptManager.class).removeScriptable(h);
			}}, appearType, changeSectorCB, respawnCB, chooseBeamTargetCB, collectCB, bx, by);
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(ScriptManager.class).addScriptable(e);
		return e;
	}
}
