/*
 * Places a pull switch at the snapped cursor position, relying on the base class for cursor
 * tracking and drawing.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.PullSwitch;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class PullSwitchMode extends DefaultPlacingMode {

	/**
	 * No command here changes this, so every switch is created with false.
	 */
	private boolean temporary = false;
	
	public PullSwitchMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}
	
	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new PullSwitch.PullSwitchData(curPos, 0, temporary));
	}
	
	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
	}

}
