/*
 * A left click reaches create through DefaultPlacingMode, which assembles a dummy with fixed
 * arguments at the half-grid, whole-grid snapped cursor.
 */
package mapeditor.modes;

import camera.Camera;

import entities.dummies.Dummy;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a dummy at curPos.
 */
public class DummyMode extends DefaultPlacingMode {

	public DummyMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Dummy.DummyData(curPos, false, 0));
	}
}
