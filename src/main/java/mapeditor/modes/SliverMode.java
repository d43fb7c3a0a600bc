/*
 * Editor mode that places a sliver at the cursor through the EntityAssembler; it has no settings
 * of its own to change.
 */
package mapeditor.modes;

import camera.Camera;

import entities.Sliver;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a sliver at curPos.
 */
public class SliverMode extends DefaultPlacingMode {

	public SliverMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Sliver.SliverData(curPos, 0));
	}
}
