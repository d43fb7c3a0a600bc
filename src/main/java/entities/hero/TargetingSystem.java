/*
 * Chooses and keeps a boomerang target for an owner whose position and facing are passed to update
 * each frame. Each update queries the physics world for fixtures in a square around the owner and
 * collects their target user data. The current target is kept while it is still collected and
 * valid; otherwise the nearest valid candidate inside the facing cone replaces it, or none does.
 * The on-screen check applies only after updateVisibleArea has been called; until then, only range
 * and aimability count.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

import java.util.ArrayList;
import java.util.List;

import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.MathUtils;

/**
 * Picks the boomerang target: an aimable target in range and on screen. A valid target is kept
 * wherever it is; a new one is the nearest within angle of the facing direction.
 */
public class TargetingSystem {
	private final float angle;
	private final float range;
	private final short ownCategory;
	private final short targetMask;
	private final Vector2 position = new Vector2();
	private boolean facingRight = true;
	private IBoomerangTarget target = null;
	private float targetingTime = 0;
	private boolean hasVisibleArea = false;
	private final Vector2 visibleCenter = new Vector2();
	private final Vector2 visibleSize = new Vector2();
	private final List<IBoomerangTarget> candidates = new ArrayList<>();
	private final QueryCallback queryCB = new QueryCallback() {
		@Override
		public boolean reportFixture(Fixture f) {
			Object ud = f.getUserData();
			short category = f.getFilterData().categoryBits;
			// A target with several fixtures is added only once. The owner's own category is
			// skipped even if the target mask includes it. Returning true lets the query go on.
			if(ud instanceof IBoomerangTarget && (category & targetMask) != 0 && category != ownCategory && !candidates.contains(ud)) {
				candidates.add((IBoomerangTarget)ud);
			}
			return true;
		}
	};

	public TargetingSystem(float angle, float range, FC ownCategory, FC... targetCategories) {
		this.angle = angle;
		this.range = range;
		this.ownCategory = Box2DUtils.getCategory(ownCategory);
		this.targetMask = Box2DUtils.getMask(targetCategories);
	}

	public void update(float dTime, Vector2 position, boolean facingRight) {
		this.position.set(position);
		this.facingRight = facingRight;
		candidates.clear();
		SL.get(Simulator.class).getWorld().QueryAABB(queryCB, position.x - range, position.y - range, position.x + range, position.y + range);
		if(target != null && candidates.contains(target) && isValid(target)) {
			// targetingTime grows only while the same target is kept. Any reselection, including
			// one to null, resets it to 0.
			targetingTime += dTime;
			return;
		}
		IBoomerangTarget best = null;
		float bestDist = Float.MAX_VALUE;
		// The facing angle is 0 for right and π for left. For example, a target at dx -1, dy 1 has
		// direction 3π/4, which is a quarter π away from facing left.
		float facingAngle = facingRight ? 0 : (float)Math.PI;
		for(int i = 0; i < candidates.size(); ++i) {
			IBoomerangTarget t = candidates.get(i);
			float dx = t.getPosition().x - position.x;
			float dy = t.getPosition().y - position.y;
			float dist = position.dst(t.getPosition());
			if(dist < bestDist && isValid(t) && Math.abs(MathUtils.getSignedAngleDist((float)Math.atan2(dy, dx), facingAngle)) <= angle) {
				best = t;
				bestDist = dist;
			}
		}
		target = best;
		targetingTime = 0;
	}

	private boolean isValid(IBoomerangTarget t) {
		Vector2 p = t.getPosition();
		// Range here is Euclidean distance, so candidates in the corners of the square query box
		// are rejected.
		if(position.dst(p) > range) {
			return false;
		}
		if(hasVisibleArea && (Math.abs(p.x - visibleCenter.x) > visibleSize.x / 2 || Math.abs(p.y - visibleCenter.y) > visibleSize.y / 2)) {
			return false;
		}
		return t.isAimableAt(position);
	}

	public void updateVisibleArea(Camera c) {
		Vector3 cp = c.getPosition();
		// The camera position is divided by 8 to match world units, while getSizeSI is used
		// unchanged.
		visibleCenter.set(cp.x / 8f, cp.y / 8f);
		visibleSize.set(c.getSizeSI());
		hasVisibleArea = true;
	}

	public boolean hasTarget() {
		return target != null;
	}

	public IBoomerangTarget getTarget() {
		return target;
	}

	public float getTargetingTime() {
		return targetingTime;
	}

	/**
	 * A copy, as targets may hand out a reused vector.
	 */
	public Vector2 obtainTargetPosition() {
		// Call this only when hasTarget is true, because target is dereferenced directly.
		return new Vector2(target.getPosition());
	}

	public void reset() {
		target = null;
		targetingTime = 0;
	}

	/**
	 * True when aiming to the right.
	 */
	public boolean getAimingDirection() {
		// With a target, the direction comes from its x compared with the last position given to
		// update; a target straight above counts as right.
		return target != null ? target.getPosition().x >= position.x : facingRight;
	}
}
