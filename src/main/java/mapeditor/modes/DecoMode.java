package mapeditor.modes;

import map.Map;

public class DecoMode extends MapeditorMode {
	public DecoMode(Map map) {
		throw new UnsupportedOperationException("unwritten");
	}
}
