package particles;

import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Decides which fixtures particles bounce off.
 */
public interface CollideWithCallback {
	boolean collide(Fixture f);
}
