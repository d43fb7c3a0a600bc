package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import map.Map;
import map.Tile;

import servicelocator.SL;

import utils.Screen;
import utils.ShapeDrawer;

/**
 * Two left clicks pick the corners of a rectangle; each arrow key then moves the tiles and the
 * entities inside it by one unit, and the rectangle with them. A right click drops the selection.
 * While a rectangle is selected the arrow keys do not move the camera.
 */
public class MoveMode extends MapeditorMode {
	private final Map map;
	private final Vector2 cursor = new Vector2();
	private Vector2 corner = null;
	private boolean active = false;
	private int x, y, w, h;

	public MoveMode(Map map) {
		this.map = map;
		addCommand(Keys.DPAD_RIGHT, new Command() { @Override public void action() {
			move(1, 0);
		}});
		addCommand(Keys.DPAD_LEFT, new Command() { @Override public void action() {
			move(-1, 0);
		}});
		addCommand(Keys.DPAD_UP, new Command() { @Override public void action() {
			move(0, 1);
		}});
		addCommand(Keys.DPAD_DOWN, new Command() { @Override public void action() {
			move(0, -1);
		}});
	}

	public boolean isActive() {
		return active;
	}

	private void move(int dx, int dy) {
		// These modifiers resize or shift the whole map in the editor.
		if (!active || Gdx.input.isKeyPressed(Keys.ALT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.ALT_RIGHT))
			return;
		// Tile (i, j) spans [i, i + 1] x [j, j + 1], so the rectangle holds w x h tiles.
		int[][][] moved = new int[w][h][];
		for (int i = 0; i < w; ++i)
			for (int j = 0; j < h; ++j) {
				Tile t = tile(x + i, y + j);
				if (t != null) {
					moved[i][j] = new int[] { t.solid, t.tileset, t.variation, t.backdrop1, t.backdrop2, t.backdrop3, t.backdrop4 };
					set(t, new int[7]);
				}
			}
		for (int i = 0; i < w; ++i)
			for (int j = 0; j < h; ++j) {
				Tile t = tile(x + i + dx, y + j + dy);
				if (t != null && moved[i][j] != null)
					set(t, moved[i][j]);
			}
		SL.get(EntityManager.class).move_(dx, dy, x, y, w, h);
		map.repaint();
		x += dx;
		y += dy;
	}

	private Tile tile(int i, int j) {
		return i >= 0 && j >= 0 && i < map.getWidth() && j < map.getHeight() ? map.tiles[i][j] : null;
	}

	private static void set(Tile t, int[] v) {
		t.solid = v[0];
		t.tileset = v[1];
		t.variation = v[2];
		t.backdrop1 = v[3];
		t.backdrop2 = v[4];
		t.backdrop3 = v[5];
		t.backdrop4 = v[6];
	}

	@Override
	public void update(float dTime, Camera c) {
		cursor.set(c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.ToGrid), c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.ToGrid));
	}

	@Override
	public Screen handleClick(Camera camera) {
		if (corner == null) {
			corner = new Vector2(cursor);
			active = false;
		} else {
			x = (int) Math.min(corner.x, cursor.x);
			y = (int) Math.min(corner.y, cursor.y);
			w = (int) Math.abs(corner.x - cursor.x);
			h = (int) Math.abs(corner.y - cursor.y);
			corner = null;
			active = true;
		}
		return null;
	}

	@Override
	public Screen handleRightClick(Camera camera) {
		corner = null;
		active = false;
		return null;
	}

	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		if (!active && corner == null)
			return;
		ShapeDrawer.begin(camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.ORANGE);
		if (active)
			ShapeDrawer.box(x * 8, y * 8, 0, w * 8, h * 8, 0);
		else
			ShapeDrawer.box(Math.min(corner.x, cursor.x) * 8, Math.min(corner.y, cursor.y) * 8, 0, Math.abs(corner.x - cursor.x) * 8, Math.abs(corner.y - cursor.y) * 8, 0);
		ShapeDrawer.end(sb);
	}
}
