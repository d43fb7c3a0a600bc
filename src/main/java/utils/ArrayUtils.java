/*
 * Linear membership test by equals, in which a null element matches only a null value.
 */
package utils;

public final class ArrayUtils {

	private ArrayUtils() {
	}

	public static <T> boolean contains(T[] a, T v) {
		for(T o : a) {
			if(o == null ? v == null : o.equals(v)) {
				return true;
			}
		}
		return false;
	}
}
