/*
 * Unlike the one-click placers, clicks here only add points to a ChainMaker, which follows the
 * cursor each frame and draws the chain; a pipe is assembled only when SPACE asks the chain maker
 * for its points.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Pipe;
import entities.factories.EntityAssembler;

import java.util.List;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.Screen;

/**
 * Builds a pipe from a chain of clicked points; the first point is its opening. SPACE builds it,
 * ESC clears the chain.
 */
public class PipeMode extends MapeditorMode {

	private final ChainMaker chainMaker = new ChainMaker(ChainMaker.Movement.EightWay, Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToHalfGrid);

	public PipeMode() {
		addCommand(Input.Keys.SPACE, new Command() {
			@Override
			public void action() {
				List<Vector2> list = chainMaker.act();
				// act hands back the points as a list: its first point serves as the pipe's
				// position, and the whole list, that point included, is turned into an array for
				// the path.
				SL.get(EntityAssembler.class).assemble(new Pipe.PipeData(list.get(0), 0, list.toArray(new Vector2[0]), true));
			}
		});
		addCommand(Input.Keys.ESCAPE, new Command() {
			@Override
			public void action() {
				chainMaker.clear();
			}
		});
	}

	@Override
	public void update(float dTime, Camera c) {
		chainMaker.update(c);
	}

	@Override
	public Screen handleClick(Camera c) {
		chainMaker.add();
		return null;
	}

	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		chainMaker.draw(sb, camera);
	}
}
