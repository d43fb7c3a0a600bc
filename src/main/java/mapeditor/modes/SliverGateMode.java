package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.SliverGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a sliver gate above the cursor; it is the same stone gate as the pay gate.
 */
public class SliverGateMode extends DefaultPlacingMode {

	public SliverGateMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new SliverGate.SliverGateData(new Vector2(curPos.x, curPos.y + 3.5f), 0));
	}
}
