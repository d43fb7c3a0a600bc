package camera;

import com.badlogic.gdx.math.Vector2;

/**
 * Shifts the drawn camera position by an offset in pixels until it is finished.
 */
public abstract class CameraModifier {
	/**
	 * Returns true once the modifier is finished.
	 */
	public abstract boolean update(float dTime);
	
	public abstract Vector2 getOffset();
}
