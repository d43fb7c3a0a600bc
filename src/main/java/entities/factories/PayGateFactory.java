/*
 * Creates PayGate entities, deciding from the action resolver's purchase data whether each gate
 * starts open, then registers it with the EntityManager and ScriptManager.
 */
package entities.factories;

import entities.EntityManager;
import entities.PayGate;

import script.ScriptManager;

import servicelocator.SL;

import utils.IActionResolver;

public class PayGateFactory {
	private final IActionResolver ar;
	
	public PayGateFactory(IActionResolver ar) {
		this.ar = ar;
	}
	
	public PayGate create(PayGate.PayGateData d) {
		// True when the IAP data records that the full version was bought.
		boolean alreadyOpen = ar.getIAP().getData().boughtFullVersion;
		PayGate e = new PayGate(d, ar, alreadyOpen);
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(ScriptManager.class).addScriptable(e);
		return e;
	}
}
