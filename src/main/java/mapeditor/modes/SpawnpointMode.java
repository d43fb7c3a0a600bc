/*
 * Places a default spawnpoint at the cursor, snapped to the half grid on both constraints, with an
 * empty string as its third argument.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.spawn.DefaultSpawnpoint;

import servicelocator.SL;

public class SpawnpointMode extends DefaultPlacingMode {

	public SpawnpointMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
	}
	
	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new DefaultSpawnpoint.DefaultSpawnpointData(curPos, 0, ""));
	}

}
