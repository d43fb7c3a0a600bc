/*
 * Cycles a key type forward and back with two number keys and shows it; each left click assembles
 * a key of that type at the snapped cursor.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Key;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a key of a type cycled by commands.
 */
public class KeyMode extends DefaultPlacingMode {

	private Key.KeyData.Type type = Key.KeyData.Type.Normal;

	public KeyMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			type = step(type, 1);
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			// Stepping back from the first constant wraps to the last, because step adds the
			// constant count before taking the remainder.
			type = step(type, -1);
		}});
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Key.KeyData(curPos, 0, false, type, ""));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "type", type);
	}
}
