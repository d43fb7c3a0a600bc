package mapeditor.modes;

public class DiamondMode extends MapeditorMode {
	public DiamondMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
