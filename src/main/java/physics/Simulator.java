/*
 * Wraps a Box2D world with a gravity of -25 on y and routes its callbacks to one
 * SimulatorContactListener. update resets the handlers, steps the world, and then destroys the
 * bodies that destroyBody queued while the world was locked during the step.
 */
package physics;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import rail.Rail;

/**
 * Owns the Box2D world of one screen. The screen steps it in fixed 0.02 s steps. Contacts reach the
 * handlers during the step; bodies destroyed while the world is locked go after the step.
 */
public class Simulator {
	private static final float GRAVITY = -25f;
	
	private final World world;
	private final SimulatorContactListener contactListener = new SimulatorContactListener();
	private final Array<Body> pendingBodies = new Array<Body>();
	/**
	 * Parallel to pendingBodies, holding the silent flag for the body at the same index.
	 */
	private final Array<Boolean> pendingSilent = new Array<Boolean>();
	private Box2DDebugRenderer debugRenderer;
	
	public Simulator() {
		world = new World(new Vector2(0, GRAVITY), true);
		world.setContactListener(contactListener);
	}
	
	public World getWorld() {
		return world;
	}
	
	public SimulatorContactListener getContactListener() {
		return contactListener;
	}
	
	public void destroyBody(Body b, boolean silent) {
		if (b == null || pendingBodies.contains(b, true)) {
			return;
		}
		if (world.isLocked()) {
			pendingBodies.add(b);
			pendingSilent.add(silent);
			return;
		}
		// Rails are told first, so their later removal won't destroy a fixture that goes away with
		// the body.
		for (Fixture f : b.getFixtureList()) {
			if (f.getUserData() instanceof Rail) {
				((Rail) f.getUserData()).bodyDestroyed();
			}
		}
		// Box2D fires endContact for the body's contacts while destroying it; setting silentBody
		// makes the listener swallow those events.
		contactListener.silentBody = silent ? b : null;
		world.destroyBody(b);
		contactListener.silentBody = null;
		contactListener.removeHandlersOf(b);
	}
	
	public void update(float dTime) {
		contactListener.beforeStep();
		// Uses 8 velocity iterations and 3 position iterations.
		world.step(dTime, 8, 3);
		for (int i = 0; i < pendingBodies.size; i++) {
			Body b = pendingBodies.get(i);
			// The entry is cleared first, because destroyBody returns early for a body that is
			// still in pendingBodies.
			pendingBodies.set(i, null);
			destroyBody(b, pendingSilent.get(i));
		}
		pendingBodies.clear();
		pendingSilent.clear();
	}
	
	public void draw(Camera c) {
		if (debugRenderer == null) {
			debugRenderer = new Box2DDebugRenderer();
		}
		debugRenderer.render(world, c.getCombinedMatrix().cpy().scl(8));
	}
	
	public void unload() {
		contactListener.clear();
		pendingBodies.clear();
		pendingSilent.clear();
		world.dispose();
		if (debugRenderer != null) {
			debugRenderer.dispose();
		}
	}
}
