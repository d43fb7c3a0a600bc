package mapeditor.modes;

public class SectorEntranceMode extends MapeditorMode {
	public SectorEntranceMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
