package mapeditor.modes;

public class BeamerMode extends MapeditorMode {
	public BeamerMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
