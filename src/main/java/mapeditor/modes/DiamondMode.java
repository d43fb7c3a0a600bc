/*
 * Holds a diamond type that two keys cycle in either direction and shows it on screen; each left
 * click assembles a diamond of that type at the snapped cursor.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Diamond;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a diamond of a type cycled by commands.
 */
public class DiamondMode extends DefaultPlacingMode {

	private Diamond.DiamondData.Type type = Diamond.DiamondData.Type.One;

	public DiamondMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			type = step(type, 1);
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			// step adds the number of constants before taking the remainder, so going back from
			// the first type lands on the last.
			type = step(type, -1);
		}});
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Diamond.DiamondData(curPos, 0, false, type, false));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "type", type);
	}
}
