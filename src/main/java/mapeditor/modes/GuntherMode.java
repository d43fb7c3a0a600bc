package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Gunther;

import servicelocator.SL;

/**
 * Places a Gunther at curPos. The false and empty-string arguments are fixed by this mode.
 */
public class GuntherMode extends DefaultPlacingMode {

	public GuntherMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Gunther.GuntherData(curPos, false, "", 0));
	}
}
