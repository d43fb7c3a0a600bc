package mapeditor.modes;

public class DummyShieldMode extends MapeditorMode {
	public DummyShieldMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
