/*
 * A static, destructible boulder entity: one solid fixture blocks the hero, wisps and solid
 * geometry, while a second sensor fixture reacts to worms by destroying the boulder. Destruction
 * spawns a particle effect and sets a flag. isDead reports that flag, and the rail candidate from
 * createRC polls it to know when to remove itself. The inner representation draws a single packed
 * texture over a fixed 2 by 2 visual area.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Boulder extends MyEntity<Boulder.BoulderData> {

	private boolean isDestroyed;

	public Boulder(BoulderData d) {
		super(d, null);

		setRepresentation(new BoulderRepresentation());

		// Non-sensor fixture with the boulder itself as user data; it collides with Hero, Wisp and
		// Solid.
		Box2DUtils.createPolygonFixture(body, 1f, 1f, new Vector2(), 0, 0,
				FC.Enemy, new FC[]{FC.Hero, FC.Wisp, FC.Solid}, false, this);

		// Sensor fixture for worms only; its hit callback always accepts hits and destroys the
		// boulder.
		Box2DUtils.createPolygonFixture(body, 1f, 1f, new Vector2(), 0, 0,
				FC.Enemy, new FC[]{FC.Worm}, true, new IHitCB() {
			@Override
			public void hit(Vector2 fromPosition, float force) {
				destroy();
			}

			@Override
			public MyEntity<?> getEntity() {
				return Boulder.this;
			}

			@Override
			public boolean canBeHit() {
				return true;
			}
		});
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	private void destroy() {
		// Must run at most once; with assertions enabled, a second hit fails here.
		assert !isDestroyed;

		SL.get(ParticleManager.class).add("boulderDestroy1",
				d.position.x, d.position.y);

		isDestroyed = true;
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return isDestroyed;
	}


	/**
	 * Builds a flat two-point rail along the top edge that the rail manager drops once isDestroyed
	 * turns true. For example, a boulder at (10, 3) gives a rail from (9.5, 3.5) to (10.5, 3.5).
	 */
	public RailManager.RailCandidate createRC() {
		List<Vector2> points = new LinkedList<Vector2>();
		points.add(new Vector2(d.position.x - .5f, d.position.y + .5f));
		points.add(new Vector2(d.position.x + .5f, d.position.y + .5f));
		return SL.get(RailManager.class).new RailCandidate(
				points,
				body,
				d.position,
				true, true,
				Rail.Surface.Grass,
				new RailManager.IRemoveCallback() {
					@Override
					public boolean shouldBeRemoved() {
						return isDestroyed;
					}
				}, null,
				null);
	}



	public static class BoulderData extends MyEntityData {
		public BoulderData(@Element(name = "position") Vector2 position,
						   @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}


	private class BoulderRepresentation extends Representation {

		private final TextureRegion boulder = TextureLoader.loadPacked("entities", "boulder");

		public BoulderRepresentation() {
			visualArea = new StaticVisualArea(d.position, 2, 2);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			DrawUtils.draw(sb, boulder,
					getPP(d.position.x, -5),
					getPP(d.position.y, -5));
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}



	}
}
