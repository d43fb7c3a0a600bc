/*
 * Finds the fixture opposite own in a contact and accepts it when its user data is a T.
 * beginContact and endContact pass the cast value to onBegin and onEnd, which add or remove one
 * list entry. isHitting and getFirstHit read that list.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports contacts of one fixture with fixtures whose user data is a T. The base methods keep the
 * list of touching T, one entry per contact.
 */
public abstract class FixtureFixtureContactHandler<T> extends ContactHandler {
	private final Fixture own;
	private final Body body;
	private final Class<T> type;
	private final List<T> hits = new ArrayList<T>();
	
	public FixtureFixtureContactHandler(Fixture own, Class<T> type) {
		this.own = own;
		this.body = own.getBody();
		this.type = type;
	}
	
	public boolean isHitting() {
		return !hits.isEmpty();
	}
	
	public T getFirstHit() {
		return hits.isEmpty() ? null : hits.get(0);
	}
	
	/**
	 * A subclass that overrides onBegin or onEnd without calling super stops isHitting and
	 * getFirstHit from tracking contacts.
	 */
	protected void onBegin(Contact c, Fixture a, Fixture b, T e) {
		hits.add(e);
	}
	
	protected void onEnd(Contact c, Fixture a, Fixture b, T e) {
		// Removes only one equal entry, so a T touching through two contacts stays listed until
		// both contacts end.
		hits.remove(e);
	}
	
	private Fixture other(Contact c) {
		Fixture other = c.getFixtureA() == own ? c.getFixtureB() : c.getFixtureB() == own ? c.getFixtureA() : null;
		return other != null && type.isInstance(other.getUserData()) ? other : null;
	}
	
	@Override
	void beginContact(Contact c) {
		Fixture other = other(c);
		if (other != null) {
			onBegin(c, own, other, type.cast(other.getUserData()));
		}
	}
	
	@Override
	void endContact(Contact c) {
		Fixture other = other(c);
		if (other != null) {
			onEnd(c, own, other, type.cast(other.getUserData()));
		}
	}
	
	@Override
	Body getBody() {
		return body;
	}
}
