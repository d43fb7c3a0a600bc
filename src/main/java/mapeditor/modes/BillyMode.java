package mapeditor.modes;

public class BillyMode extends MapeditorMode {
	public BillyMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
