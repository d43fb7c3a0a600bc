package mapeditor.modes;

public class ShardMode extends MapeditorMode {
	public ShardMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
