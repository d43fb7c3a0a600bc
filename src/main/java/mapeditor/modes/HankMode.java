package mapeditor.modes;

public class HankMode extends MapeditorMode {
	public HankMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
