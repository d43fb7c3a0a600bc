package mapeditor.modes;

import entities.factories.WispNestFactory;

public class WispNestMode extends MapeditorMode {
	public WispNestMode(WispNestFactory factory) {
		throw new UnsupportedOperationException("unwritten");
	}
}
