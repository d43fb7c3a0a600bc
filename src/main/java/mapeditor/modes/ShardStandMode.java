package mapeditor.modes;

public class ShardStandMode extends MapeditorMode {
	public ShardStandMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
