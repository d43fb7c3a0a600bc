/*
 * Tests whether a value equals any given option; null matches only null.
 */
package utils;

public final class CondUtils {

	private CondUtils() {
	}

	@SafeVarargs
	public static <T> boolean oneOf(T v, T... options) {
		for(T o : options) {
			if(o == null ? v == null : o.equals(v)) {
				return true;
			}
		}
		// No options, or no match, gives false.
		return false;
	}
}
