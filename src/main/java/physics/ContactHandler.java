package physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;

/**
 * Base of everything registered with the contact dispatcher. Each handler decides itself whether a
 * contact concerns it. The dispatcher drops a handler once removeMe() is true, or when the body it
 * is bound to is destroyed.
 */
public abstract class ContactHandler {
	public abstract boolean removeMe();
	
	void beginContact(Contact c) {
	}
	
	void endContact(Contact c) {
	}
	
	void postSolve(Contact c, ContactImpulse ci) {
	}
	
	void beforeStep() {
	}
	
	/**
	 * The body whose destruction drops this handler, or null.
	 */
	abstract Body getBody();
}
