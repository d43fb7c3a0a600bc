/*
 * Holds a rope kind and a length set by number keys and shows both; each left click assembles
 * either a hanging or a taut rope of that length at the snapped cursor.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.HangingRope;
import entities.TautRope;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a taut rope or, after NUM_1, a hanging rope, of the length stepped by NUM_3 and NUM_4.
 */
public class RopeMode extends DefaultPlacingMode {

	private boolean hanging = false;
	/**
	 * Length starts at 6 and changes in whole steps, never below 1.
	 */
	private float length = 6;

	public RopeMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			hanging = !hanging;
		}});
		addCommand(Input.Keys.NUM_3, new Command() { @Override public void action() {
			length++;
		}});
		addCommand(Input.Keys.NUM_4, new Command() { @Override public void action() {
			length = Math.max(length - 1, 1);
		}});
	}

	@Override
	protected void create() {
		// Both rope kinds take the same position, the fixed 0 and the length, so switching the
		// kind keeps the length.
		SL.get(EntityAssembler.class).assemble(hanging ? new HangingRope.HangingRopeData(curPos, 0, length) : new TautRope.TautRopeData(curPos, 0, length));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "rope", hanging ? "hanging" : "taut");
		text(sb, "length", length);
	}
}
