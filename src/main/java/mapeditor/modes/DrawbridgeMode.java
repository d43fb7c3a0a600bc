/*
 * Keeps a width and a facing that number keys adjust and shows both on screen; each left click
 * assembles a drawbridge with them at the snapped cursor.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Drawbridge;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a drawbridge with a width and a facing set by commands. It is linked to its trigger with
 * ConnectionMode.
 */
public class DrawbridgeMode extends DefaultPlacingMode {

	private float width = 4;
	private boolean facingRight = true;

	public DrawbridgeMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			width += .5f;
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			// Width never drops below half a unit: from 1 it goes to .5, and then it stays at .5.
			width = Math.max(width - .5f, .5f);
		}});
		addCommand(Input.Keys.NUM_3, new Command() { @Override public void action() {
			facingRight = !facingRight;
		}});
	}

	@Override
	protected void create() {
		// The float and boolean are passed by value, so later key presses change only bridges
		// placed by later clicks.
		SL.get(EntityAssembler.class).assemble(new Drawbridge.DrawbridgeData(curPos, 0, width, facingRight));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "width", width);
		text(sb, "facingRight", facingRight);
	}
}
