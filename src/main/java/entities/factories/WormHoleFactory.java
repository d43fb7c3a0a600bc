/*
 * Builds worm holes sharing one worm factory. Each is queued as a deferred entity and also
 * registered as a scriptable with the script manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.WormHole;

import script.ScriptManager;

import servicelocator.SL;

public class WormHoleFactory {
	private final WormFactory wf;

	public WormHoleFactory(WormFactory wf) {
		this.wf = wf;
	}

	public WormHole create(WormHole.WormHoleData d) {
		WormHole e = new WormHole(d, wf);
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(ScriptManager.class).addScriptable(e);
		return e;
	}
}
