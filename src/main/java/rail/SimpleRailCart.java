package rail;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * A cart that never drops off: it stops at the rail's ends. It is at an edge when its foot is
 * within edgeThreshold of that end.
 */
public class SimpleRailCart extends RailCart {
	private final Vector2 v = new Vector2();
	private final Vector2 foot = new Vector2();
	
	public SimpleRailCart(Body mainBody, Vector2 offsetPos, float edgeThreshold) {
		super(mainBody, offsetPos, null, edgeThreshold);
	}
	
	public boolean isAtLeftEdge() {
		return isAtEdge(0);
	}
	
	public boolean isAtRightEdge() {
		return rail != null && isAtEdge(rail.getNumVertices() - 1);
	}
	
	private boolean isAtEdge(int i) {
		if (rail == null) {
			return false;
		}
		rail.getVertex(i, v);
		foot.set(mainBody.getWorldPoint(offsetPos));
		return Math.abs(foot.x - v.x) <= edgeThreshold + 0.01f;
	}
}
