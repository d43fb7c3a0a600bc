package entities;

/**
 * Something that can act on action tokens, e.g. the hero or a wisp. Sensors of interactive
 * entities hand their tokens in and take them back when the contact ends.
 */
public interface IActor {
	void addActionToken(IActionToken at);

	void removeActionToken(IActionToken at);

	boolean canAct();

	public interface IActionToken {
		boolean canBeActedOn(IActor actor);
	}
}
