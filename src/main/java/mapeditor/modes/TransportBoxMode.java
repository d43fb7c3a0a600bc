package mapeditor.modes;

public class TransportBoxMode extends MapeditorMode {
	public TransportBoxMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
