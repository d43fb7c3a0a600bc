package entities.deco;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import utils.Animator;
import utils.MySpriteBatch;

/**
 * A puff of dust that plays once where it was shown, e.g. when a walker stops short.
 */
public class Dust {
	private static final float TIME = 0.4f;
	private final boolean right;
	private final Animator animator = new Animator();
	private final Vector2 position = new Vector2();
	private float timeLeft = 0;

	public Dust(boolean right) {
		this.right = right;
	}

	public void show(Vector2 position) {
		this.position.set(position);
		timeLeft = TIME;
		animator.set("dust");
		animator.resetAnimation();
	}

	public void update(float dTime) {
		if (timeLeft > 0) {
			timeLeft -= dTime;
			animator.update(dTime);
		}
	}

	public void draw(MySpriteBatch sb, Camera c) {
		if (timeLeft > 0) {
			animator.draw(sb, position.x * 8, position.y * 8, right);
		}
	}
}
