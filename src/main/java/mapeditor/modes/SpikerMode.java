package mapeditor.modes;

public class SpikerMode extends MapeditorMode {
	public SpikerMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
