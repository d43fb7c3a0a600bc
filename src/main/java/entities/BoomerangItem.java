/*
 * A static circular sensor that gives the hero the boomerang on first touch, bursts particles at
 * its position and, if the data names one, sets a script. The constructor registers a contact
 * handler whose onBegin calls collect. The flag collect sets is also what makes that handler ask
 * for removal and what makes isDead report true, so one collection ends all three. The
 * representation bobs the sprite on a sine of the time it has been updated.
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

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * The boomerang lying around, spawned by a script. Touching it gives the hero the boomerang and
 * starts the item's script.
 */
public class BoomerangItem extends MyEntity<BoomerangItem.BoomerangItemData> {

	public static class BoomerangItemData extends MyEntityData {
		@Attribute(required = false)
		private final String script;

		public BoomerangItemData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "script", required = false) String script) {
			super(position, sid);
			// A missing script attribute is stored as an empty string, so collect tests isEmpty
			// rather than null.
			this.script = script == null ? "" : script;
		}
	}

	private boolean isCollected = false;

	public BoomerangItem(BoomerangItemData d) {
		super(d, null);
		setRepresentation(new BoomerangItemRepresentation());
		// A circle of radius 0.5 at the body centre, filtered against the Hero category only, with
		// this entity as its user data.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0, FC.Enemy, new FC[] {FC.Hero}, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
			@Override
			public boolean removeMe() {
				return isCollected;
			}

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				collect(e);
			}
		});
	}

	private void collect(Hero h) {
		// The handler is only dropped once removeMe is asked, so another contact could begin
		// first; this guard keeps the boomerang from being given twice or the script from being
		// set twice.
		if (isCollected) {
			return;
		}
		isCollected = true;
		SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);
		h.setBoomerangFound(this);
		if (!d.script.isEmpty()) {
			SL.get(ScriptManager.class).setScript(d.script);
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	/**
	 * Gone once collected.
	 */
	@Override
	public boolean isDead() {
		return isCollected;
	}

	private class BoomerangItemRepresentation extends Representation {
		private final TextureRegion boomerang = TextureLoader.loadPacked("entities", "boomerangItem");
		private float time = 0;

		public BoomerangItemRepresentation() {
			visualArea = new StaticVisualArea(d.position, 2, 2);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			time += dTime;
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The y offset is sin(time) * 1.8, so the sprite swings between 1.8 above and 1.8
			// below its position in the offset unit of getPP, one full swing every 2π, about 6.3
			// seconds.
			DrawUtils.draw(sb, boomerang, getPP(d.position.x, 0), getPP(d.position.y, (float) Math.sin(time) * 1.8f), 0);
		}
	}
}
