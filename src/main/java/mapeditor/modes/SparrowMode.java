package mapeditor.modes;

public class SparrowMode extends MapeditorMode {
	public SparrowMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
