package mapeditor.modes;

import map.Map;
import map.Tile;

/**
 * Paints the tileset (0-3) into the tile under the cursor, as GroundMode paints the ground.
 */
public class TilesetMode extends GroundMode {

	public TilesetMode(Map map) {
		super(map, 3);
	}

	@Override
	protected void paint(Tile t) {
		t.tileset = value;
	}
}
