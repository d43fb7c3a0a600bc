package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.SignGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a sign gate above the cursor, as the pay gate is placed. NUM_1 and NUM_2 step the sign
 * it requires.
 */
public class SignGateMode extends DefaultPlacingMode {

	private int requiredSign = 0;

	public SignGateMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			requiredSign++;
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			requiredSign = Math.max(requiredSign - 1, 0);
		}});
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new SignGate.SignGateData(new Vector2(curPos.x, curPos.y + 3.5f), 0, requiredSign));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "requiredSign", requiredSign);
	}
}
