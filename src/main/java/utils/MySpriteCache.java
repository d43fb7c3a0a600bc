/*
 * SpriteCache subclass whose constructor only passes size and index flag through.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.SpriteCache;

public class MySpriteCache extends SpriteCache {

	public MySpriteCache(int size, boolean useIndices) {
		super(size, useIndices);
	}
}
