/*
 * Four headings; Direction4Utils maps them to and from radian angles.
 */
package utils;

public enum Direction4 {
	Up, Right, Down, Left
}
