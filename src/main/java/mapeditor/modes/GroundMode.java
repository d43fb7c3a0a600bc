package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.Objects;

import map.Map;
import map.Tile;

import utils.ShapeDrawer;

/**
 * Paints the ground kind (0 empty, 1 solid, 2-5 slopes) into the tile under the cursor while the
 * left button is held. NUM_1 and NUM_2 step the value. The tile and background modes extend it,
 * each painting its own tile field. A tile that changes has the map painted again at once.
 */
public class GroundMode extends MapeditorMode {
	protected final Map map;
	private final int max;
	protected int value = 1;
	private int i, j;

	public GroundMode(Map map) {
		this(map, 5);
	}

	protected GroundMode(Map map, final int max) {
		this.map = map;
		this.max = max;
		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			value = (value + 1) % (max + 1);
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			value = (value + max) % (max + 1);
		}});
	}

	/**
	 * Writes the value into the tile's field.
	 */
	protected void paint(Tile t) {
		t.solid = value;
	}

	@Override
	public void update(float dTime, Camera c) {
		// Tile (i, j) spans [i, i + 1] x [j, j + 1] in world units.
		i = (int) Math.floor(c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None));
		j = (int) Math.floor(c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
	}

	@Override
	public void handlePress(Camera camera) {
		if (i >= 0 && j >= 0 && i < map.getWidth() && j < map.getHeight()) {
			Tile t = map.tiles[i][j];
			int before = state(t);
			paint(t);
			if (state(t) != before)
				map.repaint();
		}
	}

	private static int state(Tile t) {
		return Objects.hash(t.solid, t.tileset, t.variation, t.backdrop1, t.backdrop2, t.backdrop3, t.backdrop4);
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "value", value);
	}

	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		ShapeDrawer.begin(camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.WHITE);
		ShapeDrawer.box(i * 8, j * 8, 0, 8, 8, 0);
		ShapeDrawer.end(sb);
	}
}
