package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.MyEntity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;

/**
 * Passes every state of its trigger on to its triggerable. Both ends are other entities of the
 * same sector, so the data refers to their data objects.
 */
public class Connection extends MyEntity<Connection.ConnectionData> {

	public static class ConnectionData extends MyEntityData {
		@Element(name = "triggerable")
		private final ITriggerableData triggerable;
		@Element(name = "trigger")
		private final ITriggerData trigger;

		public ConnectionData(@Element(name = "position") Vector2 position,
				@Element(name = "triggerable") ITriggerableData triggerable,
				@Element(name = "trigger") ITriggerData trigger,
				@Attribute(name = "sid") long sid) {
			super(position, sid);
			this.triggerable = triggerable;
			this.trigger = trigger;
		}

		public ITriggerableData getTriggerableData() {
			return triggerable;
		}

		public ITriggerData getTriggerData() {
			return trigger;
		}

		/**
		 * After both ends, whose constructors set the back-links read here.
		 */
		@Override
		public int getPersistencePriority() {
			return -1;
		}
	}

	public Connection(ConnectionData d) {
		super(d, null);
		// The editor may make a connection with a missing end. It then connects nothing and is
		// dropped on save.
		if (d.trigger == null || d.triggerable == null) {
			return;
		}
		final ITrigger t = d.trigger.getTrigger();
		final ITriggerable ta = d.triggerable.getTriggerable();
		if (t != null && ta != null) {
			t.addCallback(new ITrigger.ITriggerCallback() {
				@Override
				public void onTrigger(ITrigger.TriggerState ts) {
					ta.trigger(ts, t);
				}
			});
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
}
