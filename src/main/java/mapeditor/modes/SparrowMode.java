/*
 * Editor mode that places a sparrow at the cursor through the EntityAssembler; it has no commands
 * or settings of its own.
 */
package mapeditor.modes;

import camera.Camera;

import entities.enemies.Sparrow;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a sparrow at curPos.
 */
public class SparrowMode extends DefaultPlacingMode {

	public SparrowMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Sparrow.SparrowData(curPos, 0));
	}
}
