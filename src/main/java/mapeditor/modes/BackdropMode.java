package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;
import map.Tile;

/**
 * Paints a backdrop value (0 none, 1-9) into one of the four backdrop layers of the tile under the
 * cursor. NUM_3 and NUM_4 pick the layer.
 */
public class BackdropMode extends GroundMode {
	private int layer = 1;

	public BackdropMode(Map map) {
		super(map, 9);
		addCommand(Input.Keys.NUM_3, new Command() { @Override public void action() {
			layer = layer % 4 + 1;
		}});
		addCommand(Input.Keys.NUM_4, new Command() { @Override public void action() {
			layer = (layer + 2) % 4 + 1;
		}});
	}

	@Override
	protected void paint(Tile t) {
		switch (layer) {
		case 1:
			t.backdrop1 = value;
			break;
		case 2:
			t.backdrop2 = value;
			break;
		case 3:
			t.backdrop3 = value;
			break;
		default:
			t.backdrop4 = value;
		}
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "layer", layer);
	}
}
