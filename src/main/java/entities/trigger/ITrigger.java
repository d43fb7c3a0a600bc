/*
 * A source of On, Off or Switch states that notifies registered callbacks.
 */
package entities.trigger;

public interface ITrigger {
	public enum TriggerState {
		On,
		Off,
		Switch
	}

	public interface ITriggerCallback {
		void onTrigger(ITrigger.TriggerState ts);
	}

	void addCallback(ITriggerCallback cb);
}
