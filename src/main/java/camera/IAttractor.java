package camera;

import com.badlogic.gdx.math.Vector2;

/**
 * Pulls the camera toward its position: fully within near, not at all beyond far (world units).
 */
public interface IAttractor {
	boolean isActive();
	Vector2 getPosition();
	float getNear();
	float getFar();
}
