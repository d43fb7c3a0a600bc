package mapeditor.modes;

import camera.Camera;

import entities.Lever;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a lever at curPos. It is linked to what it switches with ConnectionMode.
 */
public class LeverMode extends DefaultPlacingMode {

	public LeverMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Lever.LeverData(curPos, 0));
	}
}
