package mapeditor.modes;

public class ManualGateMode extends MapeditorMode {
	public ManualGateMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
