/*
 * Each left click asks DecoRepo for random data of the current type at the snapped cursor, given
 * the map, and assembles it; two keys cycle the type.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.deco.DecoRepo;
import entities.factories.EntityAssembler;

import map.Map;

import servicelocator.SL;

/**
 * Places a random decoration of the type (0-2) stepped by NUM_1 and NUM_2, as AutoDecoMode
 * scatters them.
 */
public class DecoMode extends DefaultPlacingMode {
	private final Map map;
	private int type = 0;

	public DecoMode(Map map) {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
		this.map = map;
		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			type = (type + 1) % 3;
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			// Adding 2 modulo 3 steps back without a negative remainder: 0 becomes 2, and 2
			// becomes 1.
			type = (type + 2) % 3;
		}});
	}

	@Override
	protected void create() {
		// Passes a copy of curPos, not the vector that update rewrites every frame.
		SL.get(EntityAssembler.class).assemble(DecoRepo.createRandomData(type, new Vector2(curPos), map));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "type", type);
	}
}
