package mapeditor.modes;

public class DumberMode extends MapeditorMode {
	public DumberMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
