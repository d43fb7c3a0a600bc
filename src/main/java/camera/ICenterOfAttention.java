/*
 * Supplies what Camera reads from the followed entity: its position, its velocity for look-ahead,
 * its easing style and its zoom settings.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

import music.MusicChoice;

/**
 * What the camera follows: the controlled entity.
 */
public interface ICenterOfAttention {
	enum CameraStyle {
		Platformer, Simple, VelocityBased
	}
	
	Vector2 getCenterPosition();
	Vector2 getVelocity();
	CameraStyle getCameraStyle();
	float getZoomOffset();
	float getZoomMultiplicator();
	float getZoomSpeed();
	MusicChoice getMusicChoice();
}
