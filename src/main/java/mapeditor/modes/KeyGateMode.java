package mapeditor.modes;

public class KeyGateMode extends MapeditorMode {
	public KeyGateMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
