/*
 * Places a sector leaver at the snapped cursor. Keys 1 and 2 rotate the stored direction and keys
 * 3 and 4 change an integer offset. Both values are read when create builds the entity, and they
 * are shown as screen text.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.SectorLeaver;

import servicelocator.SL;

import utils.Direction4;

public class SectorLeaverMode extends DefaultPlacingMode {
	
	private Direction4 direction = Direction4.Right;
	private int offset = 0;
	
	public SectorLeaverMode() {
		
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
		
		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			// Steps to the next enum constant and wraps from the last back to the first.
			direction = Direction4.values()[(direction.ordinal() + 1) % Direction4.values().length];
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			// Steps back one constant; adding the value count before the remainder keeps the index
			// non-negative, so ordinal 0 with n values gives (0 - 1 + n) % n = n - 1.
			direction = Direction4.values()[(direction.ordinal() - 1 + Direction4.values().length) % Direction4.values().length];
		}});
		
		addCommand(Input.Keys.NUM_3, new Command() { @Override public void action() {
			// The offset has no bounds here and can go negative through key 4.
			offset++;
		}});
		addCommand(Input.Keys.NUM_4, new Command() { @Override public void action() {
			offset--;
		}});
		
	}
	
	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new SectorLeaver.SectorLeaverData(curPos, 0, this.direction, this.offset));
	}
	
	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		
		text(sb, "direction", direction);
		text(sb, "offset", offset);
		
	}

}
