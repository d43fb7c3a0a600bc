package mapeditor.modes;

public class SectorChangerMode extends MapeditorMode {
	public SectorChangerMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
