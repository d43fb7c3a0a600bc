package mapeditor.modes;

import map.Map;

public class TilesetMode extends MapeditorMode {
	public TilesetMode(Map map) {
		throw new UnsupportedOperationException("unwritten");
	}
}
