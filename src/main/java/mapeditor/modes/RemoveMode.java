package mapeditor.modes;

import camera.Camera;

import entities.EntityManager;

import servicelocator.SL;

/**
 * Removes the entity nearest to the click, if one lies close enough.
 */
public class RemoveMode extends DefaultPlacingMode {

	public RemoveMode() {
		super(Camera.ConstraintSettings.None, Camera.ConstraintSettings.None);
	}

	@Override
	protected void create() {
		SL.get(EntityManager.class).destroyAt_(curPos.x, curPos.y);
	}
}
