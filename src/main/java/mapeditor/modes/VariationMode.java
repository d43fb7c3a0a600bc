package mapeditor.modes;

import map.Map;
import map.Tile;

/**
 * Paints the variation (0-9) into the tile under the cursor, as GroundMode paints the ground.
 */
public class VariationMode extends GroundMode {

	public VariationMode(Map map) {
		super(map, 9);
	}

	@Override
	protected void paint(Tile t) {
		t.variation = value;
	}
}
