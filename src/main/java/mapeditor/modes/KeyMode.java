package mapeditor.modes;

public class KeyMode extends MapeditorMode {
	public KeyMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
