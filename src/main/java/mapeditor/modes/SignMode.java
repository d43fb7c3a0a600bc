/*
 * Editor mode that places a sign at the cursor with the current index. NUM_1 raises the index,
 * NUM_2 lowers it, and the overlay shows the value that the next placed sign will get.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Sign;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a sign with the index stepped by NUM_1 and NUM_2.
 */
public class SignMode extends DefaultPlacingMode {

	private int index = 0;

	public SignMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			index++;
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			// Lowering is clamped at 0, so pressing NUM_2 at index 0 leaves it at 0 and the index
			// never goes negative.
			index = Math.max(index - 1, 0);
		}});
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Sign.SignData(curPos, 0, index, false));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "index", index);
	}
}
