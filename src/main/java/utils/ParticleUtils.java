/*
 * Changes the emission angle or tint of every emitter in a libGDX ParticleEffect, converting
 * radian inputs to the degrees emitters use.
 */
package utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

/**
 * Angles in radians; emitters take degrees.
 */
public final class ParticleUtils {

	private static final float RAD_TO_DEG = (float)(180 / Math.PI);

	private ParticleUtils() {
	}

	/**
	 * Turns every emitter's emission angle range by rad.
	 */
	public static void rotate(ParticleEffect pe, float rad) {
		float deg = rad * RAD_TO_DEG;
		for(ParticleEmitter e : pe.getEmitters()) {
			ParticleEmitter.ScaledNumericValue a = e.getAngle();
			// Both ends of the low and the high range move by the same amount, so the spread keeps
			// its width: a range of 0 to 30 degrees turned by PI/2 becomes 90 to 120.
			a.setLow(a.getLowMin() + deg, a.getLowMax() + deg);
			a.setHigh(a.getHighMin() + deg, a.getHighMax() + deg);
		}
	}

	/**
	 * Sets every emitter's emission angle range to [minRad, maxRad].
	 */
	public static void setRotation(ParticleEffect pe, float minRad, float maxRad) {
		for(ParticleEmitter e : pe.getEmitters()) {
			e.getAngle().setLow(minRad * RAD_TO_DEG, maxRad * RAD_TO_DEG);
			e.getAngle().setHigh(minRad * RAD_TO_DEG, maxRad * RAD_TO_DEG);
		}
	}

	public static void color(ParticleEffect pe, Color c) {
		for(ParticleEmitter e : pe.getEmitters()) {
			// One colour with a one-entry timeline at 0 keeps the tint constant over each
			// particle's whole life.
			e.getTint().setColors(new float[] {c.r, c.g, c.b});
			e.getTint().setTimeline(new float[] {0});
		}
	}
}
