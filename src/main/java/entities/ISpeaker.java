package entities;

import com.badlogic.gdx.math.Vector2;

/**
 * Speech bubbles point at the tip, a world position.
 */
public interface ISpeaker {
	Vector2 getSpeechbubbleTip();

	boolean isFacingRight();
}
