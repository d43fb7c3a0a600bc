/*
 * Places a pay gate at the snapped cursor position, using the placing behaviour of the base class
 * with half-grid and grid constraints.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.PayGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class PayGateMode extends DefaultPlacingMode {

	public PayGateMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}
	
	@Override
	protected void create() {
		// The gate is anchored 3.5 units above the cursor, so a cursor at y 10 gives y 13.5; x is
		// unchanged.
		SL.get(EntityAssembler.class).assemble(new PayGate.PayGateData(new Vector2(curPos.x, curPos.y + 3.5f), 0));
	}
	
	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
	}

}
