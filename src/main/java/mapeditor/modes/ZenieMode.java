/*
 * Places a Genie entity at the cursor, snapped to the half grid on both constraints.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Genie;

import servicelocator.SL;

public class ZenieMode extends DefaultPlacingMode {

	public ZenieMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
	}
	
	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Genie.GenieData(curPos, false, "", 0));
	}

}
