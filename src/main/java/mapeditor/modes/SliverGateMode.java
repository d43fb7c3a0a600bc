package mapeditor.modes;

public class SliverGateMode extends MapeditorMode {
	public SliverGateMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
