/*
 * Builds bodies and fixtures in the world of the Simulator registered in SL, and steers bodies
 * toward targets. A Simulator must be registered before createBody is called. Every fixture
 * overload funnels into createFixture, which turns FC values into Box2D category and mask bits and
 * frees each shape once the fixture exists.
 */
package utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import physics.Simulator;
import servicelocator.SL;

/**
 * Bodies and fixtures in the world of the registered Simulator. World units; boxes are centred on
 * their offset.
 */
public final class Box2DUtils {

	/**
	 * The simulation step, over which moveByVelocity arrives.
	 */
	private static final float STEP = 0.02f;

	private Box2DUtils() {
	}

	public static Body createBody(Vector2 pos, BodyDef.BodyType type) {
		return createBody(pos, type, 1, true);
	}

	public static Body createBody(Vector2 pos, BodyDef.BodyType type, float gravityScale, boolean fixedRotation) {
		BodyDef bd = new BodyDef();
		bd.type = type;
		bd.position.set(pos);
		bd.gravityScale = gravityScale;
		bd.fixedRotation = fixedRotation;
		return SL.get(Simulator.class).getWorld().createBody(bd);
	}

	public static Fixture createCircleFixture(Body b, float radius, Vector2 offset, float density, float friction,
			FC category, FC[] mask, boolean sensor, Object userData) {
		CircleShape s = new CircleShape();
		s.setRadius(radius);
		s.setPosition(offset);
		return createFixture(b, s, density, friction, category, mask, sensor, userData);
	}

	public static Fixture createCircleFixture(Body b, float radius, float density, float friction, FC category,
			FC[] mask, boolean sensor, Object userData) {
		return createCircleFixture(b, radius, new Vector2(), density, friction, category, mask, sensor, userData);
	}

	public static Fixture createPolygonFixture(Body b, float w, float h, Vector2 offset, float density, float friction,
			FC category, FC[] mask, boolean sensor, Object userData) {
		PolygonShape s = new PolygonShape();
		// setAsBox takes half extents, so halving w and h yields a box of full size w by h around
		// the offset.
		s.setAsBox(w / 2, h / 2, offset, 0);
		return createFixture(b, s, density, friction, category, mask, sensor, userData);
	}

	public static Fixture createPolygonFixture(Body b, Vector2 size, Vector2 offset, float density, float friction,
			FC category, FC[] mask, boolean sensor, Object userData) {
		return createPolygonFixture(b, size.x, size.y, offset, density, friction, category, mask, sensor, userData);
	}

	public static Fixture createPolygonFixture(Body b, Vector2[] vertices, float density, float friction, FC category,
			FC[] mask, boolean sensor, Object userData) {
		PolygonShape s = new PolygonShape();
		s.set(vertices);
		return createFixture(b, s, density, friction, category, mask, sensor, userData);
	}

	/**
	 * A w x h box centred on the body whose bottom corners are bevelled, so walkers glide over tile seams.
	 */
	public static Fixture createWalkerFixture(Body b, float w, float h, float density, float friction, FC category,
			FC[] mask, boolean sensor, Object userData) {
		// Example: w=1, h=2 gives hw=0.5, hh=1 and bevel=0.25, so the bottom-left corner becomes
		// the cut from (-0.5,-0.75) to (-0.25,-1).
		float hw = w / 2, hh = h / 2, bevel = w / 4;
		return createPolygonFixture(b, new Vector2[] {new Vector2(-hw, -hh + bevel), new Vector2(-hw + bevel, -hh),
				new Vector2(hw - bevel, -hh), new Vector2(hw, -hh + bevel), new Vector2(hw, hh), new Vector2(-hw, hh)},
				density, friction, category, mask, sensor, userData);
	}

	private static Fixture createFixture(Body b, Shape s, float density, float friction, FC category, FC[] mask,
			boolean sensor, Object userData) {
		FixtureDef fd = new FixtureDef();
		fd.shape = s;
		fd.density = density;
		fd.friction = friction;
		fd.isSensor = sensor;
		fd.filter.categoryBits = getCategory(category);
		fd.filter.maskBits = getMask(mask);
		Fixture f = b.createFixture(fd);
		f.setUserData(userData);
		// The fixture keeps its own copy of the shape, so the native shape can be disposed right
		// after createFixture.
		s.dispose();
		return f;
	}

	public static short getCategory(FC fc) {
		// Each FC gets one bit chosen by its ordinal; for example, ordinal 3 gives 1<<3 = 8.
		return (short)(1 << fc.ordinal());
	}

	public static short getMask(FC... fcs) {
		// With no FC arguments the mask stays 0, and the fixture then collides with nothing.
		short m = 0;
		for(FC fc : fcs) {
			m |= getCategory(fc);
		}
		return m;
	}

	/**
	 * Heads for the target at speed; within one step's reach it sets the velocity that lands exactly
	 * on the target and returns true.
	 */
	public static boolean moveByVelocity(Body b, Vector2 target, float speed) {
		return moveByVelocity(b, target.x, target.y, speed);
	}

	public static boolean moveByVelocity(Body b, float tx, float ty, float speed) {
		float dx = tx - b.getPosition().x;
		float dy = ty - b.getPosition().y;
		float dist = (float)Math.sqrt(dx * dx + dy * dy);
		// A velocity of dx/STEP covers the remaining gap in exactly one 0.02 s step. Example: at
		// speed 5 a step reaches 0.1, so a gap of 0.06 gives a velocity of 3.
		if(dist <= speed * STEP) {
			b.setLinearVelocity(dx / STEP, dy / STEP);
			return true;
		}
		// Dividing by dist (nonzero here for a non-negative speed) gives a unit direction, which
		// is then scaled to the requested speed.
		b.setLinearVelocity(dx / dist * speed, dy / dist * speed);
		return false;
	}

	/**
	 * Pushes toward the target with force (per simulation step of dTime) and returns true within epsilon.
	 */
	public static boolean moveByForce(Body b, Vector2 target, float force, float dTime, float epsilon) {
		// Copying the target first keeps sub, nor and scl from changing the caller's vector.
		Vector2 d = new Vector2(target).sub(b.getPosition());
		if(d.len() <= epsilon) {
			return true;
		}
		// The magnitude grows with elapsed steps: force 10 with dTime 0.04 pushes with 20.
		d.nor().scl(force * dTime / STEP);
		// true wakes a sleeping body so that the force takes effect.
		b.applyForceToCenter(d, true);
		return false;
	}
}
