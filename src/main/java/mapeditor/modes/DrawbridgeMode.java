package mapeditor.modes;

public class DrawbridgeMode extends MapeditorMode {
	public DrawbridgeMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
