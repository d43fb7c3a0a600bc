/*
 * Feeds each frame's cursor and each left click to a LineMaker; once the maker reports an end
 * point, its start and end become a hand elevator's data.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.HandElevator;
import entities.factories.EntityAssembler;

import mapeditor.LineMaker;

import servicelocator.SL;

import utils.Screen;

/**
 * Places a hand elevator: the first click sets where it starts, the second where it ends.
 */
public class HandElevatorMode extends MapeditorMode {
	private final LineMaker lm = new LineMaker(true);

	@Override
	public void update(float dTime, Camera c) {
		lm.update(c);
	}

	@Override
	public Screen handleClick(Camera c) {
		lm.add();
		if (lm.getEnd() != null) {
			SL.get(EntityAssembler.class).assemble(new HandElevator.HandElevatorData(lm.getStart(), 0, lm.getEnd()));
			// Clearing here makes the next click start from an empty line maker, so it begins a
			// new elevator.
			lm.clear();
		}
		return null;
	}

	@Override
	public Screen handleRightClick(Camera camera) {
		lm.remove();
		return null;
	}

	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		lm.draw(sb, camera);
	}
}
