/*
 * A static switch that sends On when pulled. A temporary one springs back after SPRING_BACK_TIME
 * seconds and sends Off. A non-temporary one that the save records as switched starts pulled and
 * sends On again at its first update. Its data stores the switch as the trigger, so connected
 * objects can add callbacks. Its action token is offered only while the switch is up, so each pull
 * needs the switch to be up again first.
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

import persistence.player.SaveManager;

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
import utils.Timer;

/**
 * Pulling it sends On. A temporary switch springs back after a while and sends Off. The hero
 * state saves a pulled non-temporary switch, which then starts pulled and sends On again, so that
 * what it opened stays open.
 */
public class PullSwitch extends MyEntity<PullSwitch.PullSwitchData> implements ITrigger {
	private static final float SPRING_BACK_TIME = 5f;

	public static class PullSwitchData extends MyEntityData implements ITriggerData {
		@Attribute
		private final boolean temporary;

		public PullSwitchData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "temporary") boolean temporary) {
			super(position, sid);
			this.temporary = temporary;
		}

		private ITrigger t;

		@Override
		public ITrigger getTrigger() {
			return t;
		}
	}

	public class PullSwitchActionToken implements IActor.IActionToken {
		public final PullSwitch source;

		public PullSwitchActionToken(PullSwitch source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			// While pulled no actor can act on it; a non-temporary switch therefore stays pulled
			// for good once pulled.
			return !pulled;
		}
	}

	private final List<ITriggerCallback> callbacks = new ArrayList<ITriggerCallback>();
	private final ActionTokenContactHandler atch;
	private final Timer springBackTimer = new Timer(SPRING_BACK_TIME, true);
	private boolean pulled;
	private boolean refire;

	public PullSwitch(PullSwitchData d) {
		super(d, null);
		d.t = this;
		setRepresentation(new PullSwitchRepresentation());
		// Temporary switches always start up; only non-temporary ones take the saved state.
		pulled = !d.temporary && SaveManager.isPullSwitchSwitched(d.sid);
		// The connections are made after this constructor, so the restored On waits for the
		// first update.
		refire = pulled;
		Fixture sensor = Box2DUtils.createPolygonFixture(body, 1.5f, 1f, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero}, true, this);
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new PullSwitchActionToken(this)));
	}

	public void pull() {
		// Nothing here stops a second pull; the guard is the token's canBeActedOn.
		pulled = true;
		if (d.temporary) {
			// Restarting the timer at each pull makes the spring-back count from the latest pull.
			springBackTimer.reset();
		}
		fire(TriggerState.On);
	}

	public boolean isTemporary() {
		return d.temporary;
	}

	private void fire(TriggerState ts) {
		for (ITriggerCallback cb : callbacks) {
			cb.onTrigger(ts);
		}
	}

	@Override
	public void addCallback(ITriggerCallback cb) {
		callbacks.add(cb);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (refire) {
			// Cleared before firing, so the restored On is sent exactly once.
			refire = false;
			fire(TriggerState.On);
		}
		// The timer advances only while a temporary switch is pulled; pulled at time 0, it sends
		// Off on the first update at or after about 5 seconds.
		if (pulled && d.temporary) {
			springBackTimer.update(dTime);
			if (springBackTimer.isFinished()) {
				pulled = false;
				fire(TriggerState.Off);
			}
		}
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

	private class PullSwitchRepresentation extends Representation {
		private final TextureRegion up = TextureLoader.loadPacked("entities", "pullSwitch");
		private final TextureRegion down = TextureLoader.loadPacked("entities", "pullSwitchPulled");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "pullSwitchGlow");

		public PullSwitchRepresentation() {
			visualArea = new StaticVisualArea(d.position, 3, 3);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The sprite follows the pulled flag, so a restored switch draws pulled from the first
			// frame.
			DrawUtils.draw(sb, pulled ? down : up, getPP(d.position.x, 0), getPP(d.position.y, 0), 0);
			float highlight = atch.getHighlightPercentage();
			if (highlight > 0) {
				sb.setColor(1, 1, 1, highlight);
				DrawUtils.draw(sb, glow, getPP(d.position.x, 0), getPP(d.position.y, 0), 0);
				sb.setColor(Color.WHITE);
			}
		}
	}
}
