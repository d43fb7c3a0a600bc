/*
 * An invisible static sensor strip, width units wide and one unit tall, centred on its position.
 * It kills the hero who touches it, with reason Fallen. The contact handler never asks for removal
 * and isDead is always false, so the strip stays for the whole level.
 */
package entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.hero.HeroStateDying;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

/**
 * An invisible strip, usually below the map, that kills the hero who falls into it.
 */
public class InstantDeath extends MyEntity<InstantDeath.InstantDeathData> {

	public static class InstantDeathData extends MyEntityData {
		@Attribute
		private final int width;

		/**
		 * Width is an int, so strips come only in whole units.
		 */
		public InstantDeathData(@Element(name = "position") Vector2 position, @Attribute(name = "width") int width,
				@Attribute(name = "sid") long sid) {
			super(position, sid);
			this.width = width;
		}
	}

	public InstantDeath(InstantDeathData d) {
		super(d, null);
		// A box the full width across and one unit high, centred on the body with no offset.
		Fixture f = Box2DUtils.createPolygonFixture(body, d.width, 1f, new Vector2(), 0, 0, FC.Enemy, new FC[] {FC.Hero}, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(f, Hero.class) {
			@Override
			public boolean removeMe() {
				return false;
			}

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				// The hero dies where he stands, with zero force, since kill is given his own
				// position and 0.
				e.kill(e.getPosition(), 0, HeroStateDying.DeathReason.Fallen);
			}
		});
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}
}
