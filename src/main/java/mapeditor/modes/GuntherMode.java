package mapeditor.modes;

public class GuntherMode extends MapeditorMode {
	public GuntherMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
