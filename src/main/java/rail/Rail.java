package rail;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import java.util.ArrayList;
import java.util.List;

/**
 * A walkable polyline fixed to a body, so it follows moving bodies. It makes itself findable for
 * carts through a sensor chain fixture that collides with nothing and carries the rail as user
 * data.
 */
public class Rail {
	public enum Surface {
		Grass, Stone, Wood
	}
	
	private final Body body;
	private final Vector2[] local;
	private final Surface surface;
	private final RailManager.IRemoveCallback rrc;
	private final RailManager.IActiveCallback ac;
	private final RailManager.IOnItCallback oc;
	private final Fixture fixture;
	private final List<RailCart> carts = new ArrayList<RailCart>();
	private boolean removed = false;
	private boolean bodyGone = false;
	
	/**
	 * The points are world coordinates, ordered left to right.
	 */
	public Rail(Body body, List<Vector2> points, Surface s, RailManager.IRemoveCallback rrc, RailManager.IActiveCallback ac, RailManager.IOnItCallback oc) {
		this.body = body;
		this.surface = s;
		this.rrc = rrc;
		this.ac = ac;
		this.oc = oc;
		local = new Vector2[points.size()];
		for (int i = 0; i < local.length; i++) {
			local[i] = new Vector2(body.getLocalPoint(points.get(i)));
		}
		ChainShape shape = new ChainShape();
		shape.createChain(local);
		FixtureDef fd = new FixtureDef();
		fd.shape = shape;
		fd.isSensor = true;
		fd.filter.categoryBits = 0;
		fd.filter.maskBits = 0;
		fixture = body.createFixture(fd);
		fixture.setUserData(this);
		shape.dispose();
	}
	
	public int getNumVertices() {
		return local.length;
	}
	
	public void getVertex(int i, Vector2 out) {
		out.set(body.getWorldPoint(local[i]));
	}
	
	public boolean isActive() {
		return !removed && (ac == null || ac.isActive());
	}
	
	Surface getSurface() {
		return surface;
	}
	
	Body getBody() {
		return body;
	}
	
	public boolean checkForRemoval() {
		if (rrc == null || !rrc.shouldBeRemoved()) {
			return false;
		}
		while (!carts.isEmpty()) {
			carts.get(0).leaveRail();
		}
		if (!bodyGone) {
			body.destroyFixture(fixture);
		}
		removed = true;
		return true;
	}
	
	/**
	 * Told by the Simulator before the rail's body is destroyed, together with its fixture.
	 */
	public void bodyDestroyed() {
		bodyGone = true;
		removed = true;
	}
	
	void enter(RailCart c) {
		carts.add(c);
		if (oc != null) {
			oc.onEnter(c);
		}
	}
	
	void leave(RailCart c) {
		carts.remove(c);
		if (oc != null) {
			oc.onLeave(c);
		}
	}
}
