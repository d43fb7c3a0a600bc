/*
 * Maps the four headings to angles and snaps any angle to the nearest heading.
 */
package utils;

/**
 * Angles in radians, Right = 0, counter-clockwise.
 */
public final class Direction4Utils {

	private Direction4Utils() {
	}

	public static float getRotationFromDirection(Direction4 d) {
		switch(d) {
			case Right: return 0;
			case Up: return (float)(Math.PI / 2);
			case Left: return (float)Math.PI;
			default: return (float)(Math.PI * 1.5);
		}
	}

	public static Direction4 discretizeDirection(float rad) {
		// Rounds to the nearest quarter turn: 2.0 rad / (pi/2) = 1.27, plus 0.5 floors to 1,
		// giving Up. The double modulo folds negative values, so -1 becomes 3, which is Down.
		int q = (int)Math.floor(rad / (Math.PI / 2) + 0.5);
		switch(((q % 4) + 4) % 4) {
			case 0: return Direction4.Right;
			case 1: return Direction4.Up;
			case 2: return Direction4.Left;
			default: return Direction4.Down;
		}
	}
}
