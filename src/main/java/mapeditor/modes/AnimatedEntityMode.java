package mapeditor.modes;

public class AnimatedEntityMode extends MapeditorMode {
	public AnimatedEntityMode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
