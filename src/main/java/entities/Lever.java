/*
 * A static lever that hero or wisp pulls through an action token, flipping its drawn side and
 * sending Switch to every callback. The constructor stores itself in its data, so whatever holds
 * the LeverData can reach the trigger through getTrigger and add callbacks. The sensor's handler
 * offers LeverActionToken to actors in contact and is ticked in update. Its highlight percentage
 * sets the glow's alpha in draw. The flag only mirrors the sprite; the state sent is always
 * Switch, never On or Off.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * Each pull flips the lever and sends Switch to everything connected to it. Not saved.
 */
public class Lever extends MyEntity<Lever.LeverData> implements ITrigger {

	public static class LeverData extends MyEntityData implements ITriggerData {
		public LeverData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}

		/**
		 * Set by the Lever constructor, so it is null until a Lever has been built from this data.
		 */
		private ITrigger t;

		@Override
		public ITrigger getTrigger() {
			return t;
		}
	}

	public class LeverActionToken implements IActor.IActionToken {
		public final Lever source;

		public LeverActionToken(Lever source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			// Always actable, so the lever can be pulled any number of times.
			return true;
		}
	}

	private final List<ITriggerCallback> callbacks = new ArrayList<ITriggerCallback>();
	private final ActionTokenContactHandler atch;
	private boolean flipped = false;

	public Lever(LeverData d) {
		super(d, null);
		// Stored first, so that getTrigger already returns this lever when connections are made.
		d.t = this;
		setRepresentation(new LeverRepresentation());
		// Hero and wisps can both pull it.
		Fixture sensor = Box2DUtils.createPolygonFixture(body, 1.5f, 1f, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero, FC.Wisp}, true, this);
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new LeverActionToken(this)));
	}

	/**
	 * Each call toggles the flag and notifies callbacks in the order they were added; two pulls
	 * bring the sprite back to its start but send Switch twice.
	 */
	public void switchIt() {
		flipped = !flipped;
		for (ITriggerCallback cb : callbacks) {
			cb.onTrigger(TriggerState.Switch);
		}
	}

	@Override
	public void addCallback(ITriggerCallback cb) {
		callbacks.add(cb);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		atch.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private class LeverRepresentation extends Representation {
		private final TextureRegion lever = TextureLoader.loadPacked("entities", "lever");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "leverGlow");

		public LeverRepresentation() {
			visualArea = new StaticVisualArea(d.position, 3, 3);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The flag only mirrors the same texture horizontally.
			DrawUtils.draw(sb, lever, getPP(d.position.x, 0), getPP(d.position.y, 0), 0, flipped, false);
			float highlight = atch.getHighlightPercentage();
			// The highlight is used as alpha, so 0 skips the glow; the colour is reset to white
			// afterwards so later draws in the batch are not tinted.
			if (highlight > 0) {
				sb.setColor(1, 1, 1, highlight);
				DrawUtils.draw(sb, glow, getPP(d.position.x, 0), getPP(d.position.y, 0), 0);
				sb.setColor(Color.WHITE);
			}
		}
	}
}
