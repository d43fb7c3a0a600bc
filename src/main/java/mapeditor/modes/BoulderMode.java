/*
 * The cursor snaps to half-grid steps across and whole-grid steps up, and every left click runs
 * create through DefaultPlacingMode to assemble one boulder there.
 */
package mapeditor.modes;

import camera.Camera;

import entities.Boulder;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a boulder at curPos.
 */
public class BoulderMode extends DefaultPlacingMode {

	public BoulderMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Boulder.BoulderData(curPos, 0));
	}
}
