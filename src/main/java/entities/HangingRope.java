/*
 * A static rope hanging length units below its anchor, which registers itself with the hero for as
 * long as they touch. A thin sensor box spans from the anchor down to getLowY. Its contact handler
 * sets the hero's rope on begin and clears it to null on end. It never asks for removal, so it
 * lasts as long as the rope. The representation draws the anchor and the rope segments in the
 * front pass.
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

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * A rope hanging down from its position, the anchor, by its length. The hero grabs it when he
 * jumps against it.
 */
public class HangingRope extends MyEntity<HangingRope.HangingRopeData> {

	public static class HangingRopeData extends MyEntityData {
		@Attribute
		private final float length;

		public HangingRopeData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "length") float length) {
			super(position, sid);
			this.length = length;
		}
	}

	public HangingRope(HangingRopeData d) {
		super(d, null);
		setRepresentation(new HangingRopeRepresentation());
		// A box 0.1 wide and length tall, centred half a length below the anchor so that its top
		// meets the anchor; a length of 6 centres it 3 below and spans down to 6 below.
		Fixture main = Box2DUtils.createPolygonFixture(body, 0.1f, d.length, new Vector2(0, -d.length / 2), 0, 0, FC.Enemy, new FC[] {FC.Hero}, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
			@Override
			public boolean removeMe() {
				return false;
			}

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero entity) {
				super.onBegin(c, a, b, entity);
				entity.setHangingRope(HangingRope.this);
			}

			@Override
			public void onEnd(Contact c, Fixture a, Fixture b, Hero entity) {
				super.onEnd(c, a, b, entity);
				// Contact end always clears to null, even if the hero has meanwhile been given
				// another rope.
				entity.setHangingRope(null);
			}
		});
	}

	/**
	 * The bottom end in world units; an anchor at y 10 with length 6 gives 4.
	 */
	public float getLowY() {
		return d.position.y - d.length;
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private class HangingRopeRepresentation extends Representation {
		private final TextureRegion rope = TextureLoader.loadPacked("entities", "rope");
		private final TextureRegion anchor = TextureLoader.loadPacked("entities", "ropeAnchor");

		public HangingRopeRepresentation() {
			// Centred on the middle of the rope, with one unit more than the rope's length in
			// height for a half-unit margin at each end.
			visualArea = new StaticVisualArea(d.position.x, d.position.y - d.length / 2, 1, d.length + 1);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			DrawUtils.draw(sb, anchor, getPPR(d.position.x, 0), getPPR(d.position.y, 0), 0);
			// One segment every 4 pixels, turned upright.
			int num = (int) (d.length * 8.0f / 4.0f);
			for (int i = 0; i < num; i++) {
				// Segment i is centred 4i + 2 pixels below the anchor, at 2, 6, 10 and so on, so
				// the pieces butt end to end.
				DrawUtils.draw(sb, rope, getPPR(d.position.x, 0), getPPR(d.position.y, -i * 4 - 2), 1.5707964f);
			}
		}
	}
}
