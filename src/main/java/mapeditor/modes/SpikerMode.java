/*
 * Editor mode that places a spiker at the cursor through the EntityAssembler, always with the same
 * fixed flag and number.
 */
package mapeditor.modes;

import camera.Camera;

import entities.enemies.Spiker;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a spiker at curPos, facing left.
 */
public class SpikerMode extends DefaultPlacingMode {

	public SpikerMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Spiker.SpikerData(curPos, false, 0));
	}
}
