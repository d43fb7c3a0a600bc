/*
 * Keeps a Direction4 that two number keys cycle in both directions and shows it on screen; each
 * left click assembles a sector changer facing it at the snapped cursor.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.SectorChanger;

import servicelocator.SL;

import utils.Direction4;

/**
 * Places a sector changer facing a direction cycled by commands.
 */
public class SectorChangerMode extends DefaultPlacingMode {

	private Direction4 direction = Direction4.Right;

	public SectorChangerMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			// step wraps at both ends, so NUM_1 past the last direction returns to the first, and
			// NUM_2 does the reverse.
			direction = step(direction, 1);
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			direction = step(direction, -1);
		}});
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new SectorChanger.SectorChangerData(curPos, 0, direction));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "direction", direction);
	}
}
