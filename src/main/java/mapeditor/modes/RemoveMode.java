package mapeditor.modes;

public class RemoveMode extends MapeditorMode {
	public RemoveMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
