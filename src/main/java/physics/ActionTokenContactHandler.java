/*
 * Keeps the actors of actorClass that touch the sensor in the parallel actors and counts lists,
 * and beginContact and endContact only maintain those lists. The token is handed out in update,
 * called once per frame, which compares canBeActedOn with the given list and then eases
 * highlightPercentage toward 1 or 0. When an actor's last contact ends, its token is taken back at
 * once.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IActor;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the token to the actors touching the sensor while the token can be acted on by them, and
 * takes it back when it can't or the last contact ends. The highlight eases in while some touching
 * actor can act.
 */
public abstract class ActionTokenContactHandler extends ContactHandler {
	/**
	 * Highlight change per second, so going from 0 to 1 takes 0.25 s; with dTime 0.02 each update
	 * moves it by 0.08.
	 */
	private static final float HIGHLIGHT_SPEED = 4f;
	
	final Fixture sensor;
	private final Body body;
	private final Class<? extends IActor> actorClass;
	private final List<IActor> actors = new ArrayList<IActor>();
	/**
	 * Contact count of the actor at the same index in actors; an actor with two fixtures on the
	 * sensor has a count of 2.
	 */
	private final List<Integer> counts = new ArrayList<Integer>();
	/**
	 * Actors that hold the token right now, always a subset of actors.
	 */
	private final List<IActor> given = new ArrayList<IActor>();
	private boolean highlighted = false;
	private float highlightPercentage = 0;
	
	public ActionTokenContactHandler(Fixture sensor, Class<? extends IActor> actorClass) {
		this.sensor = sensor;
		this.body = sensor.getBody();
		this.actorClass = actorClass;
	}
	
	public abstract IActor.IActionToken getToken();
	
	public void update(float dTime) {
		highlighted = false;
		for (int i = 0; i < actors.size(); i++) {
			IActor a = actors.get(i);
			boolean can = getToken().canBeActedOn(a);
			highlighted |= can;
			if (can && !given.contains(a)) {
				given.add(a);
				a.addActionToken(getToken());
			} else if (!can && given.remove(a)) {
				a.removeActionToken(getToken());
			}
		}
		float target = highlighted ? 1 : 0;
		if (highlightPercentage < target) {
			highlightPercentage = Math.min(target, highlightPercentage + HIGHLIGHT_SPEED * dTime);
		} else {
			highlightPercentage = Math.max(target, highlightPercentage - HIGHLIGHT_SPEED * dTime);
		}
	}
	
	public boolean isHighlighted() {
		// Stays true while the highlight is still fading out after no actor can act.
		return highlighted || highlightPercentage > 0;
	}
	
	public float getHighlightPercentage() {
		return highlightPercentage;
	}
	
	private IActor actor(Contact c) {
		// Null unless the sensor is in the contact and the other fixture's user data is an
		// actorClass instance.
		Fixture other = c.getFixtureA() == sensor ? c.getFixtureB() : c.getFixtureB() == sensor ? c.getFixtureA() : null;
		return other != null && actorClass.isInstance(other.getUserData()) ? (IActor) other.getUserData() : null;
	}
	
	@Override
	void beginContact(Contact c) {
		IActor a = actor(c);
		if (a == null) {
			return;
		}
		int i = actors.indexOf(a);
		if (i < 0) {
			actors.add(a);
			counts.add(1);
		} else {
			counts.set(i, counts.get(i) + 1);
		}
	}
	
	@Override
	void endContact(Contact c) {
		IActor a = actor(c);
		int i = a == null ? -1 : actors.indexOf(a);
		if (i < 0) {
			return;
		}
		if (counts.get(i) > 1) {
			counts.set(i, counts.get(i) - 1);
			return;
		}
		actors.remove(i);
		counts.remove(i);
		if (given.remove(a)) {
			a.removeActionToken(getToken());
		}
	}
	
	@Override
	Body getBody() {
		return body;
	}
}
