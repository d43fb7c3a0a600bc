/*
 * DefaultPlacingMode snaps the cursor to half-grid x and whole-grid y, and each left click calls
 * create to assemble one manual gate with fixed arguments.
 */
package mapeditor.modes;

import camera.Camera;

import entities.ManualGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a manual gate at curPos.
 */
public class ManualGateMode extends DefaultPlacingMode {

	public ManualGateMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new ManualGate.ManualGateData(curPos, 0));
	}
}
