/*
 * Works like the other one-click placers: DefaultPlacingMode snaps the cursor to half-grid x and
 * whole-grid y and calls create, which assembles the shielded dummy.
 */
package mapeditor.modes;

import camera.Camera;

import entities.boss.dummyShield.DummyShield;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a shielded dummy at curPos.
 */
public class DummyShieldMode extends DefaultPlacingMode {

	public DummyShieldMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new DummyShield.DummyShieldData(curPos, false, 0));
	}
}
