package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

public class ChainMaker {
	public enum Movement {
		EightWay
	}

	public ChainMaker(Movement m, Camera.ConstraintSettings x, Camera.ConstraintSettings y) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void update(Camera c) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void add() {
		throw new UnsupportedOperationException("unwritten");
	}

	public List<Vector2> act() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void clear() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void draw(SpriteBatch sb, Camera c) {
		throw new UnsupportedOperationException("unwritten");
	}
}
