package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import utils.ShapeDrawer;

/**
 * Builds a chain of clicked points. With EightWay, each new segment runs at a multiple of 45
 * degrees from the last point.
 */
public class ChainMaker {
	public enum Movement {
		EightWay
	}

	private final Movement movement;
	private final Camera.ConstraintSettings x, y;
	private final List<Vector2> points = new ArrayList<>();
	private final Vector2 pending = new Vector2();

	public ChainMaker(Movement m, Camera.ConstraintSettings x, Camera.ConstraintSettings y) {
		this.movement = m;
		this.x = x;
		this.y = y;
	}

	public void update(Camera c) {
		pending.set(c.getMouseLocationInWorldCoordsX(x), c.getMouseLocationInWorldCoordsY(y));
		if (movement != Movement.EightWay || points.isEmpty())
			return;
		Vector2 last = points.get(points.size() - 1);
		float dx = pending.x - last.x, dy = pending.y - last.y;
		// The octant of the segment: even ones lie on an axis, odd ones on a diagonal.
		int octant = Math.round((float) Math.atan2(dy, dx) / (float) (Math.PI / 4)) & 7;
		if (octant == 0 || octant == 4) {
			dy = 0;
		} else if (octant == 2 || octant == 6) {
			dx = 0;
		} else {
			float d = Math.max(Math.abs(dx), Math.abs(dy));
			dx = Math.signum(dx) * d;
			dy = Math.signum(dy) * d;
		}
		pending.set(last.x + dx, last.y + dy);
	}

	public void add() {
		points.add(new Vector2(pending));
	}

	/**
	 * The chain in click order. The maker starts a new chain afterwards.
	 */
	public List<Vector2> act() {
		List<Vector2> chain = new ArrayList<>(points);
		points.clear();
		return chain;
	}

	public void clear() {
		points.clear();
	}

	public void draw(SpriteBatch sb, Camera c) {
		drawPath(sb, c, points, pending, false);
	}

	/**
	 * Lines through the points, one on to the cursor (and back to the first point if closed), and a
	 * dot at each point.
	 */
	static void drawPath(SpriteBatch sb, Camera c, List<Vector2> points, Vector2 cursor, boolean closed) {
		ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.YELLOW);
		Vector2 last = null;
		for (Vector2 p : points) {
			if (last != null)
				ShapeDrawer.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
			last = p;
		}
		if (last != null) {
			ShapeDrawer.line(last.x * 8, last.y * 8, cursor.x * 8, cursor.y * 8);
			if (closed)
				ShapeDrawer.line(cursor.x * 8, cursor.y * 8, points.get(0).x * 8, points.get(0).y * 8);
		}
		ShapeDrawer.endBegin(ShapeRenderer.ShapeType.Filled);
		for (Vector2 p : points)
			ShapeDrawer.circle(p.x * 8, p.y * 8, 1f);
		ShapeDrawer.end(sb);
	}
}
