package mapeditor.modes;

import camera.Camera;

import entities.WispNest;
import entities.factories.WispNestFactory;

/**
 * Places a wisp nest with no script, through the factory passed in.
 */
public class WispNestMode extends DefaultPlacingMode {

	private final WispNestFactory wispNestFactory;

	public WispNestMode(WispNestFactory wispNestFactory) {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
		this.wispNestFactory = wispNestFactory;
	}

	@Override
	protected void create() {
		wispNestFactory.create(new WispNest.WispNestData(curPos, 0, null));
	}
}
