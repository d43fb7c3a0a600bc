package mapeditor.modes;

public class RopeMode extends MapeditorMode {
	public RopeMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
