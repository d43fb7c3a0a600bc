/*
 * Wraps a lazily created static ShapeRenderer for lines, circles, boxes and thick lines drawn
 * between sprite batch draws. Callers pair begin with end on the same batch. begin records whether
 * the batch was drawing and ends it, and end restarts the batch only in that case. The draw
 * methods and endBegin need a begin first, since sr stays null until the first begin.
 */
package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

/**
 * One shared ShapeRenderer for drawing shapes in the middle of a sprite batch session: begin ends the
 * batch, end restarts it.
 */
public final class ShapeDrawer {

	private static ShapeRenderer sr = null;
	/**
	 * Written by begin and read by end, so begin/end pairs must not overlap.
	 */
	private static boolean batchWasDrawing = false;

	private ShapeDrawer() {
	}

	public static void begin(Matrix4 projection, SpriteBatch sb, ShapeRenderer.ShapeType type, Color color) {
		batchWasDrawing = sb.isDrawing();
		if(batchWasDrawing) {
			sb.end();
		}
		if(sr == null) {
			sr = new ShapeRenderer();
		}
		// Alpha blending makes the colour's alpha take effect.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		sr.setProjectionMatrix(projection);
		sr.begin(type);
		sr.setColor(color);
	}

	public static void end(SpriteBatch sb) {
		sr.end();
		if(batchWasDrawing) {
			sb.begin();
		}
	}

	/**
	 * Changes the shape type, e.g. from lines to filled, without restarting the sprite batch.
	 */
	public static void endBegin(ShapeRenderer.ShapeType type) {
		sr.end();
		sr.begin(type);
	}

	public static void setColor(float r, float g, float b, float a) {
		sr.setColor(r, g, b, a);
	}

	public static void line(float x1, float y1, float x2, float y2) {
		sr.line(x1, y1, x2, y2);
	}

	public static void circle(float x, float y, float radius) {
		sr.circle(x, y, radius);
	}

	public static void box(float x, float y, float z, float w, float h, float d) {
		sr.box(x, y, z, w, h, d);
	}

	public static void rectLine(float x1, float y1, float x2, float y2, float width) {
		sr.rectLine(x1, y1, x2, y2, width);
	}
}
