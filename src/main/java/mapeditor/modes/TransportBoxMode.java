/*
 * Editor mode that places a transport box at the cursor. NUM_1 and NUM_2 move the style forward or
 * back through step. create builds the box with the style held at that moment, and drawScreenSpace
 * shows that style after the base overlay, so the shown value is the one the next box gets.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.TransportBox;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a transport box of a style cycled by commands.
 */
public class TransportBoxMode extends DefaultPlacingMode {

	/**
	 * Plain is the style used until a command changes it.
	 */
	private TransportBox.TransportBoxData.Style style = TransportBox.TransportBoxData.Style.Plain;

	public TransportBoxMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			style = step(style, 1);
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			style = step(style, -1);
		}});
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new TransportBox.TransportBoxData(curPos, 0, style));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "style", style);
	}
}
