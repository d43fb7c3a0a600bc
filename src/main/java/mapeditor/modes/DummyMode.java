package mapeditor.modes;

public class DummyMode extends MapeditorMode {
	public DummyMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
