package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A region repeated side by side at its native size; the last copy is cropped.
 */
public class RepeatedPattern {

	private final TextureRegion r;

	public RepeatedPattern(TextureRegion r) {
		this.r = r;
	}

	public int getTRWidth() {
		return r.getRegionWidth();
	}

	public void drawHRepeat(SpriteBatch sb, float x, float y, float width) {
		RepeatedNinePatch.tile(sb, r, x, y, width, r.getRegionHeight());
	}
}
