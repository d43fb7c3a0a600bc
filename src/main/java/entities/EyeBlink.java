package entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import utils.DrawUtils;

/**
 * Closes a character's eyes for a moment every interval seconds. Different intervals keep
 * characters out of step.
 */
public class EyeBlink {
	private static final float BLINK_TIME = 0.15f;
	private final float interval;
	private final TextureRegion closedEyes;
	private float time = 0;

	public EyeBlink(int interval, TextureRegion closedEyes) {
		this.interval = interval;
		this.closedEyes = closedEyes;
	}

	public void update(float dTime) {
		time = (time + dTime) % interval;
	}

	/**
	 * Draws the closed eyes centred on (x, y), in pixels, while a blink lasts.
	 */
	public void draw(SpriteBatch sb, float x, float y) {
		if (time > interval - BLINK_TIME) {
			DrawUtils.draw(sb, closedEyes, x, y, 0);
		}
	}
}
