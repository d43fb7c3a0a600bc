package mapeditor.modes;

public class TrapDoorMode extends MapeditorMode {
	public TrapDoorMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
