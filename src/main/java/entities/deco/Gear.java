/*
 * A drawable gear wheel that keeps its own rotation angle. Its owner sets a turn speed, then calls
 * update each frame to advance the angle and draw to render it at the stored position scaled by 8.
 */
package entities.deco;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;

/**
 * A gear wheel that turns at the speed its machine sets.
 */
public class Gear {
	public enum Type {
		Big,
		Medium
	}

	private final Vector2 position = new Vector2();
	private final TextureRegion tr;
	private float angle = 0;
	private float turnSpeed = 0;

	public Gear(Vector2 position, Type type) {
		this.position.set(position);
		// Any type other than Big loads the medium texture.
		tr = TextureLoader.loadPacked("entities", type == Type.Big ? "gearBig" : "gearMedium");
	}

	/**
	 * @param radPerSec turning speed, counter-clockwise positive
	 */
	public void setTurnSpeed(float radPerSec) {
		turnSpeed = radPerSec;
	}

	public void update(float dTime) {
		// The angle grows without bound. At 0.5 rad/s, 2 s of updates add 1 rad.
		angle += turnSpeed * dTime;
	}

	public void draw(MySpriteBatch sb) {
		// The position is multiplied by 8 to get drawing coordinates.
		DrawUtils.draw(sb, tr, position.x * 8, position.y * 8, angle);
	}
}
