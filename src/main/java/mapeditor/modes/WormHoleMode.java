/*
 * Places a worm hole at the snapped cursor through an injected factory instead of the service
 * locator. Keys 1 and 2 rotate the eight-way direction that create reads and that the screen text
 * shows.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.WormHole;
import entities.factories.WormHoleFactory;

import utils.Direction8;

public class WormHoleMode extends DefaultPlacingMode {
	
	private Direction8 dir = Direction8.Up;
	private final WormHoleFactory wormHoleFactory;
	
	public WormHoleMode(WormHoleFactory wormHoleFactory) {
		
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
		
		this.wormHoleFactory = wormHoleFactory;
		
		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			// Steps to the next direction and wraps from the last to the first.
			dir = Direction8.values()[(dir.ordinal() + 1) % Direction8.values().length];
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			// Adding 7 and taking the remainder steps back one place when the enum has eight
			// values, for example ordinal 0 gives 7 and never goes negative.
			dir = Direction8.values()[(dir.ordinal() + 7) % Direction8.values().length];
		}});
		
	}
	
	@Override
	protected void create() {
		// The null and false arguments are fixed for every worm hole placed here.
		wormHoleFactory.create(new WormHole.WormHoleData(curPos, dir, 0, null, false));
	}
	
	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		
		text(sb, "direction", dir);
		
	}

}
