/*
 * Snaps the cursor to half-grid x and whole-grid y, and each left click, through
 * DefaultPlacingMode, assembles a checkpoint from the fixed arguments in create at that point.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.spawn.Checkpoint;

import servicelocator.SL;

/**
 * Places an active checkpoint of the default style at curPos.
 */
public class CheckpointMode extends DefaultPlacingMode {

	public CheckpointMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Checkpoint.CheckpointData(curPos, false, 0, Checkpoint.CheckpointData.Style.Default, true, ""));
	}
}
