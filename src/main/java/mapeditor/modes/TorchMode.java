/*
 * Editor mode that places a torch at the cursor through the EntityAssembler; it has no commands or
 * settings of its own.
 */
package mapeditor.modes;

import camera.Camera;

import entities.Torch;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a torch at curPos.
 */
public class TorchMode extends DefaultPlacingMode {

	public TorchMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Torch.TorchData(curPos, 0));
	}
}
