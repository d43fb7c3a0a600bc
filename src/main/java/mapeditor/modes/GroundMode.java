package mapeditor.modes;

import map.Map;

public class GroundMode extends MapeditorMode {
	public GroundMode(Map map) {
		throw new UnsupportedOperationException("unwritten");
	}
}
