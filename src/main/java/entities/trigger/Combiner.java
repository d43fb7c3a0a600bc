/*
 * A trigger entity that tracks which sources are currently on and notifies its callbacks only when
 * that count crosses the threshold. Sources are kept in a set, so a Switch state removes a source
 * that is present and adds one that is not. The data holds a back-link to the entity, so
 * connections reach it as both trigger and triggerable.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.MyEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;

/**
 * Passes On only while "required" distinct sources are on, and Off when one of them goes off
 * again. A source that fires On twice still counts once.
 */
public class Combiner extends MyEntity<Combiner.CombinerData> implements ITrigger, ITriggerable {

	public static class CombinerData extends MyEntityData implements ITriggerData, ITriggerableData {
		@Attribute
		private final int required;

		public CombinerData(@Element(name = "position") Vector2 position,
				@Attribute(name = "required") int required,
				@Attribute(name = "sid") long sid) {
			super(position, sid);
			this.required = required;
		}

		private Combiner c;

		@Override
		public ITrigger getTrigger() {
			return c;
		}

		@Override
		public ITriggerable getTriggerable() {
			return c;
		}
	}

	private final List<ITriggerCallback> callbacks = new ArrayList<ITriggerCallback>();
	private final Set<ITrigger> sourcesOn = new HashSet<ITrigger>();

	public Combiner(CombinerData d) {
		super(d, null);
		// The back-link is set here, so the data can hand out this entity once it is constructed.
		d.c = this;
	}

	@Override
	public void addCallback(ITriggerCallback cb) {
		callbacks.add(cb);
	}

	@Override
	public void trigger(TriggerState ts, ITrigger source) {
		boolean wasOn = isOn();
		if (ts == TriggerState.On) {
			sourcesOn.add(source);
		} else if (ts == TriggerState.Off) {
			sourcesOn.remove(source);
		} else if (!sourcesOn.remove(source)) {
			sourcesOn.add(source);
		}
		boolean on = isOn();
		if (on != wasOn) {
			for (ITriggerCallback cb : callbacks) {
				cb.onTrigger(on ? TriggerState.On : TriggerState.Off);
			}
		}
	}

	private boolean isOn() {
		// A required value of zero or less is treated as 1. Example with required 2: the first On
		// gives 1 source and no callback; a second distinct source gives 2 and fires On; an Off
		// from either one drops the count to 1 and fires Off.
		return sourcesOn.size() >= Math.max(1, d.required);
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
