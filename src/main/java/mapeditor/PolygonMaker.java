package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a closed outline from clicked vertices; with snap, they lie on whole units.
 */
public class PolygonMaker {
	private final Camera.ConstraintSettings constraint;
	private final List<Vector2> vertices = new ArrayList<>();
	private final Vector2 cursor = new Vector2();

	public PolygonMaker(boolean snap) {
		constraint = snap ? Camera.ConstraintSettings.ToGrid : Camera.ConstraintSettings.None;
	}

	public void update(Camera c) {
		cursor.set(c.getMouseLocationInWorldCoordsX(constraint), c.getMouseLocationInWorldCoordsY(constraint));
	}

	public void add() {
		vertices.add(new Vector2(cursor));
	}

	public void remove() {
		if (!vertices.isEmpty())
			vertices.remove(vertices.size() - 1);
	}

	public void clear() {
		vertices.clear();
	}

	/**
	 * Copies of the vertices in click order, so the caller may keep and change them.
	 */
	public Vector2[] getVertices() {
		Vector2[] copies = new Vector2[vertices.size()];
		for (int i = 0; i < copies.length; ++i)
			copies[i] = new Vector2(vertices.get(i));
		return copies;
	}

	public void draw(SpriteBatch sb, Camera c) {
		ChainMaker.drawPath(sb, c, vertices, cursor, true);
	}
}
