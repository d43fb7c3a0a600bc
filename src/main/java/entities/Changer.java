/*
 * Abstract base for static, never-dying entities that hand the game a new script. A circular
 * sensor of the data's radius detects the hero, and a contact handler offers actors a token
 * pointing back at this changer. The handler is kept so update can advance it each frame, and
 * changeTo only installs the script when the data carries one.
 */
package entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public abstract class Changer<Data extends Changer.ChangerData> extends MyEntity<Data>
		implements Soul.ISoulTarget {


	final SimpleActionTokenContactHandler atch;

	@Override
	public void changeTo(Hero h, Soul soul) {
		// A missing script attribute leaves the current script untouched.
		if (d.script != null) {
			SL.get(ScriptManager.class).setScript(d.script);
		}
	}

	public Changer(Data d) {
		super(d, null);
		Fixture sensor = Box2DUtils.createCircleFixture(body, d.radius, 0, 0,
				FC.Enemy, new FC[]{FC.Hero}, true,
				this);

		ChangerActionToken at = new ChangerActionToken(this);
		atch = SL.get(Simulator.class).getContactListener().addHandler(
				new SimpleActionTokenContactHandler(sensor, IActor.class, at));
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		atch.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
	}

	@Override
	public boolean isDead() {
		return false;
	}


	public static abstract class ChangerData extends MyEntityData {
		@Attribute(required = false)
		protected String script;
		/**
		 * Not read from XML here; each subclass constructor supplies the sensor radius.
		 */
		final float radius;

		public ChangerData(@Element(name = "position") Vector2 position,
						   @Attribute(name = "sid") long sid,
						   @Attribute(name = "script", required = false) String script, float radius) {
			super(position, sid);
			this.script = script;
			this.radius = radius;
		}
	}


	/**
	 * Token given to actors touching the sensor, exposing the changer as its source.
	 */
	public class ChangerActionToken implements IActor.IActionToken {

		public final Changer<?> source;

		public ChangerActionToken(Changer<?> source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			// Any actor may act on this token; no condition is checked.
			return true;
		}
	}

	public interface IChangeToken {
		void change();
	}
}
