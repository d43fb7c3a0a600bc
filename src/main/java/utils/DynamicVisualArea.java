/*
 * The width and height are fixed at construction, while the position follows the callback. An area
 * attached to a moving object therefore tracks it without any update calls.
 */
package utils;

/**
 * Centre read from the callback on every query.
 */
public class DynamicVisualArea implements IVisualArea {

	public interface IPositionCallback {
		float getX();
		float getY();
	}

	private final IPositionCallback cb;
	private final float w, h;

	public DynamicVisualArea(IPositionCallback cb, float w, float h) {
		this.cb = cb;
		this.w = w;
		this.h = h;
	}

	@Override
	public float getX() {
		return cb.getX();
	}

	@Override
	public float getY() {
		return cb.getY();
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
