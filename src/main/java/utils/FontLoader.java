/*
 * Builds FreeType bitmap fonts on demand and caches them in a static map keyed by file name and
 * pixel size. load runs its work through TextureLoader.onGLThread, so a call from another thread
 * blocks until the GL thread has found or made the font. unload disposes every cached font and
 * empties the map.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * FreeType fonts from fonts/, one per name and size, kept until unload(). Made on the GL thread.
 */
public final class FontLoader {

	private static final Map<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

	private FontLoader() {
	}

	public static BitmapFont load(final String ttfName, final int sizePx) {
		return TextureLoader.onGLThread(new Callable<BitmapFont>() {
			@Override
			public BitmapFont call() {
				// "a.ttf" at 24 px gives the key "a.ttf:24", so each size of one file is a
				// separate cached font.
				String key = ttfName + ":" + sizePx;
				BitmapFont f = fonts.get(key);
				if(f == null) {
					FreeTypeFontGenerator g = new FreeTypeFontGenerator(FileUtils.internal("fonts/" + ttfName));
					FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
					p.size = sizePx;
					f = g.generateFont(p);
					// The generator is needed only to rasterise, so it is disposed at once while
					// the generated font stays cached.
					g.dispose();
					fonts.put(key, f);
				}
				return f;
			}
		});
	}

	public static void unload() {
		for(BitmapFont f : fonts.values()) {
			f.dispose();
		}
		fonts.clear();
	}
}
