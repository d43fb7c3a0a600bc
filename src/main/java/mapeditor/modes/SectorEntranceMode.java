/*
 * Snaps the cursor to half-grid x and whole-grid y and shows the current facing; each left click
 * assembles an entrance with that facing.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.SectorEntrance;

import servicelocator.SL;

/**
 * Places a sector entrance; NUM_1 turns the direction it faces.
 */
public class SectorEntranceMode extends DefaultPlacingMode {

	/**
	 * Starts not facing right; each NUM_1 press flips it, and create reads the flag again at every
	 * click.
	 */
	private boolean facingRight = false;

	public SectorEntranceMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			facingRight = !facingRight;
		}});
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new SectorEntrance.SectorEntranceData(curPos, 0, facingRight));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "facingRight", facingRight);
	}
}
