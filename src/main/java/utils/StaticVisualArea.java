package utils;

import com.badlogic.gdx.math.Vector2;

/**
 * Keeps the given centre vector, so an entity whose position is moved in place stays covered.
 */
public class StaticVisualArea implements IVisualArea {

	private final Vector2 centre;
	private final float w, h;

	public StaticVisualArea(Vector2 centre, float w, float h) {
		this.centre = centre;
		this.w = w;
		this.h = h;
	}

	public StaticVisualArea(float cx, float cy, float w, float h) {
		this(new Vector2(cx, cy), w, h);
	}

	@Override
	public float getX() {
		return centre.x;
	}

	@Override
	public float getY() {
		return centre.y;
	}

	@Override
	public float getW() {
		return w;
	}

	@Override
	public float getH() {
		return h;
	}
}
