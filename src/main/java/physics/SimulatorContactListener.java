/*
 * Handlers see each callback in registration order. beforeStep drops the handlers whose removeMe
 * is true, and removeHandlersOf drops those bound to a destroyed body. Simulator calls beforeStep
 * before every step and sets silentBody while it destroys a body.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Hands every contact to every registered handler. Iterating over a snapshot lets a callback
 * register new handlers.
 */
public class SimulatorContactListener implements ContactListener {
	private final SnapshotArray<ContactHandler> handlers = new SnapshotArray<ContactHandler>(ContactHandler.class);
	/**
	 * End contacts of this body are not passed on while it is destroyed silently.
	 */
	Body silentBody = null;
	
	/**
	 * Returns its argument, so a caller can register the handler and keep a reference to it in one
	 * expression.
	 */
	public <T extends ContactHandler> T addHandler(T handler) {
		handlers.add(handler);
		return handler;
	}
	
	void beforeStep() {
		ContactHandler[] items = handlers.begin();
		// n is read before the loop, so handlers added during the loop wait for the next pass;
		// removeValue changes the live array, not the snapshot items.
		for (int i = 0, n = handlers.size; i < n; i++) {
			if (items[i].removeMe()) {
				handlers.removeValue(items[i], true);
			} else {
				items[i].beforeStep();
			}
		}
		handlers.end();
	}
	
	void removeHandlersOf(Body b) {
		ContactHandler[] items = handlers.begin();
		for (int i = 0, n = handlers.size; i < n; i++) {
			if (items[i].getBody() == b) {
				handlers.removeValue(items[i], true);
			}
		}
		handlers.end();
	}
	
	void clear() {
		handlers.clear();
	}

	@Override
	public void beginContact(Contact contact) {
		ContactHandler[] items = handlers.begin();
		for (int i = 0, n = handlers.size; i < n; i++) {
			items[i].beginContact(contact);
		}
		handlers.end();
	}

	@Override
	public void endContact(Contact contact) {
		// Drops the whole end event for every handler when either fixture belongs to the silent
		// body.
		if (silentBody != null && (contact.getFixtureA().getBody() == silentBody || contact.getFixtureB().getBody() == silentBody)) {
			return;
		}
		ContactHandler[] items = handlers.begin();
		for (int i = 0, n = handlers.size; i < n; i++) {
			items[i].endContact(contact);
		}
		handlers.end();
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		ContactHandler[] items = handlers.begin();
		for (int i = 0, n = handlers.size; i < n; i++) {
			items[i].postSolve(contact, impulse);
		}
		handlers.end();
	}
}
