/*
 * Each update produces a random offset on both axes, scaled by a ramp, hold and fade envelope. The
 * camera drops the modifier once update returns true.
 */
package camera;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Shakes by up to strength pixels: ramps in over fadeIn, holds until duration, then dies away over
 * fadeOut.
 */
public class CameraModifierShake extends CameraModifier {
	private final float duration, strength, fadeIn, fadeOut;
	private final Vector2 offset = new Vector2();
	private float time = 0;
	
	public CameraModifierShake(float duration, float strength, float fadeIn, float fadeOut) {
		this.duration = duration;
		this.strength = strength;
		this.fadeIn = fadeIn;
		this.fadeOut = fadeOut;
	}
	
	@Override
	public boolean update(float dTime) {
		time += dTime;
		float envelope;
		// With fadeIn 0 this branch never runs, so there is no division by zero.
		if (time < fadeIn) {
			envelope = time / fadeIn;
		} else if (time <= duration) {
			envelope = 1;
		} else if (fadeOut > 0) {
			envelope = Math.max(0, 1 - (time - duration) / fadeOut);
		} else {
			envelope = 0;
		}
		float a = strength * envelope;
		offset.set(MathUtils.random(-a, a), MathUtils.random(-a, a));
		// A hit shake (duration 0.15, fadeOut 0.7) finishes at 0.85 s. At 0.5 s its envelope is
		// 0.5.
		return time >= duration + fadeOut;
	}
	
	@Override
	public Vector2 getOffset() {
		return offset;
	}
}
