package entities.trigger;

/**
 * Data of a triggerable entity. The entity sets the back-link in its constructor.
 */
public interface ITriggerableData {
	ITriggerable getTriggerable();
}
