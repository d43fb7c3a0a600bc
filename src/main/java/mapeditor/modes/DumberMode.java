/*
 * Each left click, passed through DefaultPlacingMode to create, assembles a dumber from fixed
 * arguments at the cursor snapped to half-grid x and whole-grid y.
 */
package mapeditor.modes;

import camera.Camera;

import entities.dummies.Dumber;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a dumber at curPos.
 */
public class DumberMode extends DefaultPlacingMode {

	public DumberMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Dumber.DumberData(curPos, false, 0));
	}
}
