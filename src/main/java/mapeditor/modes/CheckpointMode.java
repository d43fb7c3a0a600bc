package mapeditor.modes;

public class CheckpointMode extends MapeditorMode {
	public CheckpointMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
