package utils;

import com.badlogic.gdx.graphics.Pixmap;

public final class PixmapUtils {

	private PixmapUtils() {
	}

	/**
	 * An independent copy of the w x h rectangle at (x, y) of src.
	 */
	public static Pixmap createSub(Pixmap src, int x, int y, int w, int h, boolean flag) {
		Pixmap p = new Pixmap(w, h, src.getFormat());
		p.setBlending(Pixmap.Blending.None);
		p.drawPixmap(src, 0, 0, x, y, w, h);
		return p;
	}
}
