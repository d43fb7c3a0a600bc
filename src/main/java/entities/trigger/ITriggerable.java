/*
 * Receives a trigger state together with the trigger that sent it.
 */
package entities.trigger;

public interface ITriggerable {
	void trigger(ITrigger.TriggerState ts, ITrigger source);
}
