package mapeditor.modes;

public class TorchMode extends MapeditorMode {
	public TorchMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
