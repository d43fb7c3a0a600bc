package entities.trigger;

/**
 * Data of a trigger entity. The entity sets the back-link in its constructor.
 */
public interface ITriggerData {
	ITrigger getTrigger();
}
