package mapeditor.modes;

import map.Map;

public class MoveMode extends MapeditorMode {
	public MoveMode(Map map) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isActive() {
		throw new UnsupportedOperationException("unwritten");
	}
}
