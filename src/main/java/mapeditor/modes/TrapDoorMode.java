/*
 * Editor mode that places a trap door at the cursor. Three values are set by keys in steps of 0.5:
 * NUM_1 and NUM_2 change the width, NUM_3 and NUM_4 the cycle time, and NUM_5 and NUM_6 the time
 * offset. create passes all three to the assembler, and the overlay lists them.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.TrapDoor;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a trap door with width, cycle time and time offset set by commands.
 */
public class TrapDoorMode extends DefaultPlacingMode {

	/**
	 * These defaults give a door 2 wide with a 2 time cycle and no offset.
	 */
	private float width = 2;
	private float time = 2;
	private float offset = 0;

	public TrapDoorMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			width += .5f;
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			// Width stops at 0.5, so starting from 1, two presses give 0.5 and then 0.5 again.
			width = Math.max(width - .5f, .5f);
		}});
		addCommand(Input.Keys.NUM_3, new Command() { @Override public void action() {
			time += .5f;
		}});
		// The time never reaches 0: a trap door with no cycle time never finishes starting.
		addCommand(Input.Keys.NUM_4, new Command() { @Override public void action() {
			time = Math.max(time - .5f, .5f);
		}});
		addCommand(Input.Keys.NUM_5, new Command() { @Override public void action() {
			offset += .5f;
		}});
		addCommand(Input.Keys.NUM_6, new Command() { @Override public void action() {
			// The offset has no clamp either way, so it can go below zero.
			offset -= .5f;
		}});
	}

	@Override
	protected void create() {
		// The constructor takes width, time and offset in that order, followed by a fixed 0.
		SL.get(EntityAssembler.class).assemble(new TrapDoor.TrapDoorData(curPos, width, time, offset, 0));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "width", width);
		text(sb, "time", time);
		text(sb, "offset", offset);
	}
}
