package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Sizes in pixels, rotations in radians. Overloads without a rotation take (x,y) as the bottom-left
 * corner; overloads with a rotation take it as the centre and rotate about it. The batch colour applies.
 */
public final class DrawUtils {

	private static final float RAD_TO_DEG = (float)(180 / Math.PI);

	private DrawUtils() {
	}

	public static void draw(SpriteBatch sb, TextureRegion tr, float x, float y) {
		sb.draw(tr, x, y);
	}

	public static void draw(SpriteBatch sb, TextureRegion tr, float x, float y, boolean flipX) {
		float w = tr.getRegionWidth();
		float h = tr.getRegionHeight();
		sb.draw(tr, x, y, w / 2, h / 2, w, h, flipX ? -1 : 1, 1, 0);
	}

	public static void draw(SpriteBatch sb, TextureRegion tr, float cx, float cy, float rot) {
		drawStretched(sb, tr, cx, cy, tr.getRegionWidth(), tr.getRegionHeight(), rot, false, false);
	}

	public static void draw(SpriteBatch sb, TextureRegion tr, float cx, float cy, float rot, boolean flipX, boolean flipY) {
		drawStretched(sb, tr, cx, cy, tr.getRegionWidth(), tr.getRegionHeight(), rot, flipX, flipY);
	}

	public static void drawStretched(SpriteBatch sb, TextureRegion tr, float x, float y, float size) {
		sb.draw(tr, x, y, size, size);
	}

	public static void drawStretched(SpriteBatch sb, TextureRegion tr, float x, float y, float w, float h) {
		sb.draw(tr, x, y, w, h);
	}

	public static void drawStretched(SpriteBatch sb, Texture t, float x, float y, float w, float h) {
		sb.draw(t, x, y, w, h);
	}

	public static void drawStretched(SpriteBatch sb, TextureRegion tr, float cx, float cy, float w, float h, float rot) {
		drawStretched(sb, tr, cx, cy, w, h, rot, false, false);
	}

	public static void drawStretched(SpriteBatch sb, TextureRegion tr, float cx, float cy, float w, float h, float rot,
			boolean flipX, boolean flipY) {
		sb.draw(tr, cx - w / 2, cy - h / 2, w / 2, h / 2, w, h, flipX ? -1 : 1, flipY ? -1 : 1, rot * RAD_TO_DEG);
	}

	/**
	 * y is the baseline of the (first line of the) text; align (com.badlogic.gdx.utils.Align) left
	 * starts at x, right ends at x, center is centred on x.
	 */
	public static void drawText(SpriteBatch sb, BitmapFont font, String text, float x, float y, int align) {
		font.draw(sb, text, x, y + font.getCapHeight(), 0, align, false);
	}

	public static void drawTextWrapped(SpriteBatch sb, BitmapFont font, String text, float x, float y, float wrapWidth,
			int align) {
		font.draw(sb, text, x, y + font.getCapHeight(), wrapWidth, align, true);
	}

	public static void saveScreenshot(String name) {
		Pixmap p = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
		PixmapIO.writePNG(Gdx.files.local(name + ".png"), p, -1, true);
		p.dispose();
	}
}
