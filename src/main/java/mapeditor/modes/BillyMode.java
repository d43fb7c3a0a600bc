package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Billy;

import servicelocator.SL;

/**
 * Places a Billy at curPos. The false and empty-string arguments are fixed by this mode.
 */
public class BillyMode extends DefaultPlacingMode {

	public BillyMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Billy.BillyData(curPos, false, "", 0));
	}
}
