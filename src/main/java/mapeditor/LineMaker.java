package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one line: the first click sets its start, the second its end. With snap, the ends lie on
 * whole units.
 */
public class LineMaker {
	private final Camera.ConstraintSettings constraint;
	private final Vector2 cursor = new Vector2();
	private Vector2 start = null, end = null;

	public LineMaker(boolean snap) {
		constraint = snap ? Camera.ConstraintSettings.ToGrid : Camera.ConstraintSettings.None;
	}

	public void update(Camera c) {
		cursor.set(c.getMouseLocationInWorldCoordsX(constraint), c.getMouseLocationInWorldCoordsY(constraint));
	}

	public void add() {
		if (start == null)
			start = new Vector2(cursor);
		else
			end = new Vector2(cursor);
	}

	/**
	 * Takes back the end if it is set, otherwise the start.
	 */
	public void remove() {
		if (end != null)
			end = null;
		else
			start = null;
	}

	public void clear() {
		start = null;
		end = null;
	}

	public Vector2 getStart() {
		return start;
	}

	public Vector2 getEnd() {
		return end;
	}

	public void draw(SpriteBatch sb, Camera c) {
		List<Vector2> points = new ArrayList<>();
		if (start != null)
			points.add(start);
		ChainMaker.drawPath(sb, c, points, end != null ? end : cursor, false);
	}
}
