package utils;

/**
 * Culling box in world units: (x,y) is the centre, w/h the full extents.
 */
public interface IVisualArea {
	float getX();
	float getY();
	float getW();
	float getH();
}
