package mapeditor.modes;

public class HandElevatorMode extends MapeditorMode {
	public HandElevatorMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
