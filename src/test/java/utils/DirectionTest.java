/*
 * Checks how the four- and eight-way direction enums map to rotations in radians,
 * counter-clockwise from Right. It also checks that discretizing an angle, including raw atan2
 * output, snaps to the nearest of the four directions.
 */
package utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DirectionTest {

	private static final float PI = (float)Math.PI;

	@Test
	public void direction4RotationsRoundTrip() {
		assertEquals(0, Direction4Utils.getRotationFromDirection(Direction4.Right), 0.0001f);
		assertEquals(PI / 2, Direction4Utils.getRotationFromDirection(Direction4.Up), 0.0001f);
		assertEquals(PI, Direction4Utils.getRotationFromDirection(Direction4.Left), 0.0001f);
		// Down is 1.5·PI rather than -PI/2, so rotations run from 0 up to 2·PI.
		assertEquals(PI * 1.5f, Direction4Utils.getRotationFromDirection(Direction4.Down), 0.0001f);
		for(Direction4 d : Direction4.values()) {
			// Every direction survives the round trip, including Down, whose 1.5·PI lies outside
			// atan2's range of -PI to PI.
			assertEquals(d, Direction4Utils.discretizeDirection(Direction4Utils.getRotationFromDirection(d)));
		}
	}

	/**
	 * Angles from atan2 (-PI..PI) snap to the nearest of the four.
	 */
	@Test
	public void direction4DiscretizesToNearest() {
		// atan2(1, 3) is about 0.32 rad, well inside Right's quarter; atan2(-0.1, -3) is about
		// -3.11, just above -PI, so Left must also cover the negative end of the range.
		assertEquals(Direction4.Right, Direction4Utils.discretizeDirection((float)Math.atan2(1, 3)));
		assertEquals(Direction4.Up, Direction4Utils.discretizeDirection((float)Math.atan2(3, -1)));
		assertEquals(Direction4.Left, Direction4Utils.discretizeDirection((float)Math.atan2(-0.1, -3)));
		assertEquals(Direction4.Down, Direction4Utils.discretizeDirection((float)Math.atan2(-3, 1)));
	}

	@Test
	public void direction8RotationsAreCounterClockwiseFromRight() {
		assertEquals(0, Direction8Utils.getRotationFromDirection(Direction8.Right), 0.0001f);
		assertEquals(PI / 4, Direction8Utils.getRotationFromDirection(Direction8.UpRight), 0.0001f);
		assertEquals(PI / 2, Direction8Utils.getRotationFromDirection(Direction8.Up), 0.0001f);
		assertEquals(PI * 3 / 4, Direction8Utils.getRotationFromDirection(Direction8.UpLeft), 0.0001f);
		assertEquals(PI, Direction8Utils.getRotationFromDirection(Direction8.Left), 0.0001f);
		// DownRight is 7·PI/4 rather than -PI/4, matching Down's 1.5·PI above.
		assertEquals(PI * 7 / 4, Direction8Utils.getRotationFromDirection(Direction8.DownRight), 0.0001f);
	}
}
