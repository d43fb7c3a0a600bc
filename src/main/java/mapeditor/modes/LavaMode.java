package mapeditor.modes;

public class LavaMode extends MapeditorMode {
	public LavaMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
