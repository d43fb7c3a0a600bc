package rail;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

/**
 * Holds a body's foot point on a rail. While attached, calculateVelocities gives the velocity that
 * moves the foot along the rail; the walker sets it on its body. Carts attach only from above, so
 * rails are one-way platforms.
 */
public class RailCart {
	public enum EndBehaviour {
		DropOff
	}
	
	/**
	 * LeftSlope falls to the right, RightSlope rises to the right.
	 */
	public enum GroundType {
		None, Even, LeftSlope, RightSlope
	}
	
	private static final float TOLERANCE_ABOVE = 0.25f;
	private static final float TOLERANCE_BELOW = 0.1f;
	private static final float STEP = 0.02f;
	private static final float MAX_SINK_SPEED = 1f;
	
	protected final Body mainBody;
	protected final Vector2 offsetPos;
	private final EndBehaviour eb;
	protected final float edgeThreshold;
	protected Rail rail = null;
	private Rail.Surface lastSurface = null;
	private GroundType groundType = GroundType.None;
	private final Vector2 relative = new Vector2();
	private final Vector2 lastRelative = new Vector2();
	private final Vector2 absolute = new Vector2();
	private final Vector2 foot = new Vector2();
	private final Vector2 a = new Vector2(), b = new Vector2();
	private boolean disposed = false;
	
	private Rail bestRail;
	private float bestDistance;
	private final QueryCallback query = new QueryCallback() {
		@Override
		public boolean reportFixture(Fixture fixture) {
			if (!(fixture.getUserData() instanceof Rail)) {
				return true;
			}
			Rail r = (Rail) fixture.getUserData();
			if (!r.isActive() || !segmentAt(r, foot.x)) {
				return true;
			}
			float vy = mainBody.getLinearVelocity().y - r.getBody().getLinearVelocityFromWorldPoint(foot).y;
			float dy = foot.y - yAt(foot.x);
			if (vy <= 0.01f && dy <= TOLERANCE_ABOVE && dy >= -TOLERANCE_BELOW + Math.min(0, vy) * STEP && Math.abs(dy) < bestDistance) {
				bestRail = r;
				bestDistance = Math.abs(dy);
			}
			return true;
		}
	};
	
	public RailCart(Body mainBody, Vector2 offsetPos, EndBehaviour eb, float edgeThreshold) {
		this.mainBody = mainBody;
		this.offsetPos = new Vector2(offsetPos);
		this.eb = eb;
		this.edgeThreshold = edgeThreshold;
	}
	
	public boolean isAttached() {
		return rail != null;
	}
	
	public boolean tryToEnterRail() {
		if (rail != null || disposed) {
			return rail != null;
		}
		foot.set(mainBody.getWorldPoint(offsetPos));
		bestRail = null;
		bestDistance = Float.MAX_VALUE;
		float below = TOLERANCE_BELOW - Math.min(0, mainBody.getLinearVelocity().y) * STEP;
		mainBody.getWorld().QueryAABB(query, foot.x - 0.01f, foot.y - below, foot.x + 0.01f, foot.y + TOLERANCE_ABOVE);
		if (bestRail == null) {
			return false;
		}
		rail = bestRail;
		bestRail = null;
		lastSurface = rail.getSurface();
		segmentAt(rail, foot.x);
		groundType = slopeType();
		rail.enter(this);
		return true;
	}
	
	public void leaveRail() {
		if (rail != null) {
			Rail r = rail;
			rail = null;
			groundType = GroundType.None;
			r.leave(this);
		}
	}
	
	public void calculateVelocities(float xSpeed, float dTime) {
		lastRelative.set(relative);
		if (rail == null) {
			relative.set(xSpeed, 0);
			absolute.set(relative);
			return;
		}
		if (!rail.isActive()) {
			leaveRail();
			relative.set(xSpeed, 0);
			absolute.set(relative);
			return;
		}
		foot.set(mainBody.getWorldPoint(offsetPos));
		absolute.set(rail.getBody().getLinearVelocityFromWorldPoint(foot));
		float x = foot.x + xSpeed * dTime;
		rail.getVertex(0, a);
		rail.getVertex(rail.getNumVertices() - 1, b);
		if (x < a.x || x > b.x) {
			if (eb == EndBehaviour.DropOff) {
				leaveRail();
				relative.set(xSpeed, 0);
				absolute.add(relative);
				return;
			}
			x = Math.max(a.x, Math.min(b.x, x));
		}
		segmentAt(rail, Math.max(a.x, Math.min(b.x, foot.x)));
		float footRailY = yAt(foot.x);
		segmentAt(rail, x);
		groundType = slopeType();
		// The foot follows the rail and is pulled back onto it, but sinks only slowly: where the
		// body rests on a slope above its foot point, a fast pull would press it into the ground
		// and stop it.
		float correction = Math.max(-MAX_SINK_SPEED, (footRailY - foot.y) / dTime);
		relative.set((x - foot.x) / dTime, (yAt(x) - footRailY) / dTime + correction);
		absolute.add(relative);
	}
	
	/**
	 * Sets a and b to the ends of the rail's segment under x; false if x is outside the rail.
	 */
	private boolean segmentAt(Rail r, float x) {
		int n = r.getNumVertices();
		r.getVertex(0, a);
		for (int i = 1; i < n; i++) {
			r.getVertex(i, b);
			if (x >= a.x && x <= b.x) {
				return true;
			}
			a.set(b);
		}
		return false;
	}
	
	private float yAt(float x) {
		return b.x - a.x < 0.0001f ? a.y : a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
	}
	
	private GroundType slopeType() {
		float slope = (b.y - a.y) / Math.max(0.0001f, b.x - a.x);
		return Math.abs(slope) < 0.1f ? GroundType.Even : slope < 0 ? GroundType.LeftSlope : GroundType.RightSlope;
	}
	
	public Vector2 getRelativeVelocity() {
		return relative;
	}
	
	public Vector2 getLastRelativeVelocity() {
		return lastRelative;
	}
	
	public Vector2 getAbsoluteVelocity() {
		return absolute;
	}
	
	public GroundType getGroundType() {
		return rail != null ? groundType : GroundType.None;
	}
	
	public Rail.Surface getLastSurface() {
		return lastSurface;
	}
	
	public void cleanup() {
		if (rail != null && !rail.isActive()) {
			leaveRail();
		}
	}
	
	public void dispose() {
		leaveRail();
		disposed = true;
	}
}
