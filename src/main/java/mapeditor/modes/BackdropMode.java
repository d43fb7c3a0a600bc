package mapeditor.modes;

import map.Map;

public class BackdropMode extends MapeditorMode {
	public BackdropMode(Map map) {
		throw new UnsupportedOperationException("unwritten");
	}
}
