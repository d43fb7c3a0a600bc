package control;

import com.badlogic.gdx.math.Vector2;

/**
 * Anything Control can drive. Each input method gets the button's current level once per fixed
 * step.
 */
public interface IControllable {
	public void left(boolean on);

	public void right(boolean on);

	public void actionA(boolean on);

	public void actionB(boolean on);

	public void onControlStart();

	public void onControlEnd();

	public Vector2 getPosition();
}
