package entities;

import com.badlogic.gdx.math.Vector2;

/**
 * Fixture user data of things that can be hurt.
 */
public interface IHitCB {
	void hit(Vector2 fromPosition, float force);

	MyEntity<?> getEntity();

	boolean canBeHit();
}
