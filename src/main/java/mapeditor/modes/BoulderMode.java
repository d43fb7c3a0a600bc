package mapeditor.modes;

public class BoulderMode extends MapeditorMode {
	public BoulderMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
