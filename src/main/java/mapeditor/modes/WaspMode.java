package mapeditor.modes;

public class WaspMode extends MapeditorMode {
	public WaspMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
