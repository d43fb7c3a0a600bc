package mapeditor.modes;

public class SignMode extends MapeditorMode {
	public SignMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
