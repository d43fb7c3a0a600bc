package mapeditor.modes;

public class SignGateMode extends MapeditorMode {
	public SignGateMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
