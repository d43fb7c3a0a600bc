package mapeditor.modes;

public class SliverMode extends MapeditorMode {
	public SliverMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
