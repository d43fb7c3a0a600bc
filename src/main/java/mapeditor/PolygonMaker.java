package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class PolygonMaker {
	public PolygonMaker(boolean snap) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void update(Camera c) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void add() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void remove() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void clear() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector2[] getVertices() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void draw(SpriteBatch sb, Camera c) {
		throw new UnsupportedOperationException("unwritten");
	}
}
