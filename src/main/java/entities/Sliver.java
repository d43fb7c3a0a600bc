/*
 * A collectible that, on the first hero contact, sets its collected flag and plays a particle
 * effect. After that, each update moves its draw position toward the docking position of the first
 * SliverGate in the entity list, at FLY_SPEED units per second. The body and sensor stay at the
 * data position; only drawPosition travels, and the visual area follows it. Collection is exposed
 * through isCollected and is not saved in this class.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

/**
 * Collected by touching it. It then flies to the sector's sliver gate and stays there. Not saved:
 * the gate is.
 */
public class Sliver extends MyEntity<Sliver.SliverData> {
	/**
	 * Flight speed in units per second toward the gate.
	 */
	private static final float FLY_SPEED = 8f;

	public static class SliverData extends MyEntityData {
		public SliverData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}

	private boolean isCollected = false;
	/** Where it is drawn; flies from the data position to the gate once collected. */
	private final Vector2 drawPosition = new Vector2();

	public Sliver(SliverData d) {
		super(d, null);
		drawPosition.set(d.position);
		setRepresentation(new SliverRepresentation());
		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0, FC.Enemy, new FC[] {FC.Hero}, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
			@Override
			public boolean removeMe() {
				return isCollected;
			}

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				// The handler can fire again before the listener removes it, and this guard keeps
				// the effect from playing twice.
				if (!isCollected) {
					isCollected = true;
					SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);
				}
			}
		});
	}

	public boolean isCollected() {
		return isCollected;
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (isCollected) {
			// The gate is looked up on every update. Without a gate the sliver stays where it was
			// collected.
			SliverGate gate = SL.get(EntityManager.class).getFirst(SliverGate.class);
			if (gate != null) {
				Vector2 to = gate.getSliverDockingPosition();
				float dist = drawPosition.dst(to);
				// Within one step, the sliver snaps to the dock instead of overshooting. With
				// dTime 0.05 the step is 0.4. Because a distance of 0 always snaps, the division
				// below never divides by zero.
				if (dist <= FLY_SPEED * dTime) {
					drawPosition.set(to);
				} else {
					// This moves one step along the unit direction. From (0,0) toward (3,4), dist
					// is 5, and with dTime 0.1 it moves by (0.48, 0.64).
					drawPosition.add((to.x - drawPosition.x) / dist * FLY_SPEED * dTime, (to.y - drawPosition.y) / dist * FLY_SPEED * dTime);
				}
			}
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private class SliverRepresentation extends Representation {
		private final TextureRegion sliver = TextureLoader.loadPacked("entities", "sliver");

		public SliverRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getX() {
					return drawPosition.x;
				}

				@Override
				public float getY() {
					return drawPosition.y;
				}
			}, 2, 2);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			DrawUtils.draw(sb, sliver, getPP(drawPosition.x, 0), getPP(drawPosition.y, 0), 0);
		}
	}
}
