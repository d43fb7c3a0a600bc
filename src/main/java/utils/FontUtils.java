package utils;

import com.badlogic.gdx.Gdx;

public final class FontUtils {

	private FontUtils() {
	}

	/**
	 * Font sizes are given for an 800 px wide screen, like the menu skin's.
	 */
	public static int scaleFontSize(int base) {
		return Math.round(base * Gdx.graphics.getWidth() / 800f);
	}
}
