/*
 * Each easing clamps t, maps it to an eased fraction and interpolates between the two values with
 * lerp.
 */
package utils;

/**
 * Eases from "from" to "to" as t runs from 0 to 1; t is clamped to [0,1].
 */
public final class EasingUtils {

	private EasingUtils() {
	}

	private static float lerp(float from, float to, float e) {
		return from + (to - from) * e;
	}

	private static float c(float t) {
		return t < 0 ? 0 : (t > 1 ? 1 : t);
	}

	public static float linear(float from, float to, float t) {
		return lerp(from, to, c(t));
	}

	public static float inQuad(float from, float to, float t) {
		t = c(t);
		return lerp(from, to, t * t);
	}

	public static float outQuad(float from, float to, float t) {
		t = c(t);
		// t*(2-t) slows down toward the end: t=0.5 gives 0.75.
		return lerp(from, to, t * (2 - t));
	}

	public static float inCubic(float from, float to, float t) {
		t = c(t);
		return lerp(from, to, t * t * t);
	}

	public static float inOutCubic(float from, float to, float t) {
		t = c(t);
		float u = -2 * t + 2;
		// Example: t=0.25 gives 4*0.015625 = 0.0625; t=0.75 gives u=0.5, so 1-0.125/2 = 0.9375.
		return lerp(from, to, t < 0.5f ? 4 * t * t * t : 1 - u * u * u / 2);
	}

	public static float outExpo(float from, float to, float t) {
		t = c(t);
		// Forcing 1 at t=1 makes the end exact, since 1-2^-10 would stop at about 0.999.
		return lerp(from, to, t == 1 ? 1 : 1 - (float)Math.pow(2, -10 * t));
	}

	public static float smoothstep(float from, float to, float t) {
		t = c(t);
		// The curve is symmetric about the midpoint: t=0.5 gives 0.25*2 = 0.5.
		return lerp(from, to, t * t * (3 - 2 * t));
	}
}
