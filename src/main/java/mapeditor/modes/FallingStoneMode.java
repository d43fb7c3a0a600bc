package mapeditor.modes;

public class FallingStoneMode extends MapeditorMode {
	public FallingStoneMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
