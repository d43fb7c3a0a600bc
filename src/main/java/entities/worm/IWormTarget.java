package entities.worm;

/**
 * Fixture user data of things the worm can hurt. The mouth passes the worm, body parts pass null.
 */
public interface IWormTarget {
	void hurt(Worm worm);
}
