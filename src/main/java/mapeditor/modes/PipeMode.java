package mapeditor.modes;

public class PipeMode extends MapeditorMode {
	public PipeMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
