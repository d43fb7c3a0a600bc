package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Riddle;
import entities.factories.EntityAssembler;

import java.util.Arrays;

import mapeditor.PolygonMaker;

import servicelocator.SL;

import utils.Screen;

/**
 * Places a riddle: the first click sets its centre, the next ones its elements in the order they
 * are to be activated. SPACE builds it, a right click takes back the last point, DEL clears.
 */
public class RiddleMode extends MapeditorMode {
	private final PolygonMaker pm = new PolygonMaker(true);

	public RiddleMode() {
		addCommand(Input.Keys.SPACE, new Command() {
			@Override
			public void action() {
				Vector2[] v = pm.getVertices();
				SL.get(EntityAssembler.class).assemble(new Riddle.RiddleData(v[0], 0, Arrays.copyOfRange(v, 1, v.length)));
				pm.clear();
			}
		});
		addCommand(Input.Keys.DEL, new Command() {
			@Override
			public void action() {
				pm.clear();
			}
		});
	}

	@Override
	public void update(float dTime, Camera c) {
		pm.update(c);
	}

	@Override
	public Screen handleClick(Camera c) {
		pm.add();
		return null;
	}

	@Override
	public Screen handleRightClick(Camera camera) {
		pm.remove();
		return null;
	}

	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		pm.draw(sb, camera);
	}
}
