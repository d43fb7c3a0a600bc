package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Beamer;
import entities.BeamerConsole;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a beamer or, after NUM_1, its console. The editor cannot type text, so a beamer gets a
 * default name, changed in the sector's entity file.
 */
public class BeamerMode extends DefaultPlacingMode {

	private boolean console = false;

	public BeamerMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			console = !console;
		}});
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(console ? new BeamerConsole.BeamerConsoleData(curPos, 0) : new Beamer.BeamerData(curPos, 0, "Beamer"));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "placing", console ? "console" : "beamer");
	}
}
