/*
 * Places a Whirler enemy at the cursor, snapped to the half grid on both constraints, through the
 * entity assembler.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.enemies.Whirler;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class WhirlerMode extends DefaultPlacingMode {

	public WhirlerMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
	}
	
	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Whirler.WhirlerData(curPos, 0));
	}
	
	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
	}

}
