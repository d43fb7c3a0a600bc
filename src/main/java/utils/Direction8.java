/*
 * Listed clockwise from Up; Direction8Utils relies on this ordinal order to compute angles.
 */
package utils;

public enum Direction8 {
	Up, UpRight, Right, DownRight, Down, DownLeft, Left, UpLeft
}
