package utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Named states; one is current. Entering a state (also the current one again) leaves the old one,
 * restarts the state's clock and calls onEnter. A non-null result of the state's update switches state.
 */
public class StateMachine {

	public static class BaseState {
		/**
		 * Seconds since the state was entered; kept by the StateMachine.
		 */
		private float timeRunning = 0;

		public void onEnter(Object payload) {
		}

		/**
		 * @return the name of the next state, or null to stay
		 */
		public String update(float dTime) {
			return null;
		}

		public void onLeave() {
		}

		protected float percentageFinished() {
			return 0;
		}

		public float getTimeLeft() {
			return 0;
		}

		float getTimeRunning() {
			return timeRunning;
		}
	}

	/**
	 * Moves on to "next" after "duration" seconds, unless onUpdate names another state first.
	 */
	public static class TimedState extends BaseState {
		private final float duration;
		private final String next;

		public TimedState(float duration, String next) {
			this.duration = duration;
			this.next = next;
		}

		public String onUpdate(float dTime) {
			return null;
		}

		@Override
		public String update(float dTime) {
			String r = onUpdate(dTime);
			if(r != null) {
				return r;
			}
			return getTimeRunning() >= duration ? next : null;
		}

		@Override
		protected float percentageFinished() {
			if(duration <= 0) {
				return 1;
			}
			return MathUtils.clamp(getTimeRunning() / duration, 0, 1);
		}

		@Override
		public float getTimeLeft() {
			return duration - getTimeRunning();
		}
	}

	private final Map<String, BaseState> states = new HashMap<String, BaseState>();
	private String currentName = null;
	private BaseState current = null;

	public void addState(String name, BaseState s) {
		states.put(name, s);
	}

	public void addState(String name, BaseState s, boolean initial) {
		addState(name, s);
		if(initial) {
			setState(name);
		}
	}

	public void setState(String name) {
		setState(name, null);
	}

	public void setState(String name, Object payload) {
		BaseState s = states.get(name);
		if(s == null) {
			throw new IllegalArgumentException("Unknown state " + name);
		}
		if(current != null) {
			current.onLeave();
		}
		currentName = name;
		current = s;
		s.timeRunning = 0;
		s.onEnter(payload);
	}

	public boolean isActive(String... names) {
		for(String n : names) {
			if(n.equals(currentName)) {
				return true;
			}
		}
		return false;
	}

	public void update(float dTime) {
		if(current == null) {
			return;
		}
		current.timeRunning += dTime;
		String next = current.update(dTime);
		if(next != null) {
			setState(next);
		}
	}

	public float percentageFinished() {
		return current == null ? 0 : current.percentageFinished();
	}

	public float getTimeLeft() {
		return current == null ? 0 : current.getTimeLeft();
	}

	public float getTimeRunning() {
		return current == null ? 0 : current.timeRunning;
	}
}
