package mapeditor.modes;

import map.Map;

public class VariationMode extends MapeditorMode {
	public VariationMode(Map map) {
		throw new UnsupportedOperationException("unwritten");
	}
}
