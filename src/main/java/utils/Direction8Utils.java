package utils;

/**
 * Angles in radians, Right = 0, counter-clockwise.
 */
public final class Direction8Utils {

	private Direction8Utils() {
	}

	/**
	 * Direction8 lists the directions clockwise from Up, so each step turns by -45 degrees.
	 */
	public static float getRotationFromDirection(Direction8 d) {
		int steps = ((2 - d.ordinal()) % 8 + 8) % 8;
		return (float)(steps * Math.PI / 4);
	}
}
