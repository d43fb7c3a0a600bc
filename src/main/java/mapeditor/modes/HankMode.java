package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Hank;

import servicelocator.SL;

/**
 * Places a Hank at curPos. The false and empty-string arguments are fixed by this mode.
 */
public class HankMode extends DefaultPlacingMode {

	public HankMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Hank.HankData(curPos, false, "", 0));
	}
}
