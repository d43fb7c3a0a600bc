package mapeditor.modes;

import camera.Camera;

import entities.AnimatedEntity;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places an animated entity at curPos. Its animation is a fixed default, changed in the sector's
 * entity file.
 */
public class AnimatedEntityMode extends DefaultPlacingMode {

	public AnimatedEntityMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new AnimatedEntity.AnimatedEntityData(curPos, 0, "heroIdle", false));
	}
}
