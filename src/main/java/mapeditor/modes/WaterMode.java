package mapeditor.modes;

public class WaterMode extends MapeditorMode {
	public WaterMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
