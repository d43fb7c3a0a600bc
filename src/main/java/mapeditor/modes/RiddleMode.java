package mapeditor.modes;

public class RiddleMode extends MapeditorMode {
	public RiddleMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
