package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Like a NinePatch, but edges and centre are tiled at their native size instead of stretched; the
 * last tile of a row or column is cropped.
 */
public class RepeatedNinePatch {

	private final TextureRegion[][] parts = new TextureRegion[3][3];
	private final int left, right, top, bottom;

	public RepeatedNinePatch(TextureRegion r, int left, int right, int top, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		int[] xs = {0, left, r.getRegionWidth() - right};
		int[] ws = {left, r.getRegionWidth() - left - right, right};
		int[] ys = {0, top, r.getRegionHeight() - bottom};
		int[] hs = {top, r.getRegionHeight() - top - bottom, bottom};
		for(int row = 0; row < 3; row++) {
			for(int col = 0; col < 3; col++) {
				parts[row][col] = new TextureRegion(r, xs[col], ys[row], ws[col], hs[row]);
			}
		}
	}

	/**
	 * (x, y) is the bottom-left corner, sizes in pixels.
	 */
	public void draw(SpriteBatch sb, float x, float y, float w, float h) {
		float[] xs = {x, x + left, x + w - right};
		float[] ws = {left, w - left - right, right};
		float[] ys = {y + h - top, y + bottom, y};
		float[] hs = {top, h - top - bottom, bottom};
		for(int row = 0; row < 3; row++) {
			for(int col = 0; col < 3; col++) {
				tile(sb, parts[row][col], xs[col], ys[row], ws[col], hs[row]);
			}
		}
	}

	/**
	 * Fills w x h from the bottom-left (x, y) with copies of r, cropping the last ones at the right and top.
	 */
	static void tile(SpriteBatch sb, TextureRegion r, float x, float y, float w, float h) {
		int rw = r.getRegionWidth();
		int rh = r.getRegionHeight();
		if(rw <= 0 || rh <= 0) {
			return;
		}
		for(float ty = 0; ty < h; ty += rh) {
			float th = Math.min(rh, h - ty);
			float v = r.getV2() + (r.getV() - r.getV2()) * th / rh;
			for(float tx = 0; tx < w; tx += rw) {
				float tw = Math.min(rw, w - tx);
				float u2 = r.getU() + (r.getU2() - r.getU()) * tw / rw;
				sb.draw(r.getTexture(), x + tx, y + ty, tw, th, r.getU(), r.getV2(), u2, v);
			}
		}
	}
}
