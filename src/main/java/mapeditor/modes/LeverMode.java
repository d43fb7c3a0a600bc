package mapeditor.modes;

public class LeverMode extends MapeditorMode {
	public LeverMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
