package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.Lever;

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
