/*
 * A practice target built on the advanced walker: it can ride rails and fall, but it has no
 * movement of its own. Every boomerang impact goes to hit, which lowers hitsLeft and restarts a
 * short hit timer. The representation shows the Hit animation while that timer runs, and isDead
 * waits for the timer too, so the last blow still plays before the dummy is removed.
 */
package entities.dummies;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.advancedWalker.AdvancedWalker;
import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import rail.RailCart;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

/**
 * A practice target that scripts spawn and move. A boomerang hit knocks it over.
 */
public class Dummy extends AdvancedWalker<Dummy.DummyData> {

	public static class DummyData extends AdvancedWalkerData {
		@Attribute
		public final boolean facingRight;

		public DummyData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
			super(position, sid);
			this.facingRight = facingRight;
		}
	}

	/**
	 * Remaining boomerang hits; only hit() lowers it, and never below zero.
	 */
	private int hitsLeft;
	/**
	 * Restarted on each hit. Idle is shown again only once it has finished.
	 */
	private final Timer hitTimer = new Timer(0.3f, true);
	private final String animation;

	public Dummy(DummyData d, IDestroyCallback<Dummy> dcb) {
		this(d, dcb, 1, "dummy");
	}

	/**
	 * @param hits boomerang hits it takes
	 * @param animation prefix of its animations, followed by "Idle" or "Hit"
	 */
	protected Dummy(DummyData d, IDestroyCallback<?> dcb, int hits, String animation) {
		super(d, dcb, new Vector2(0, -0.895f), RailCart.EndBehaviour.DropOff, 8.6f);
		this.hitsLeft = hits;
		this.animation = animation;
		setRepresentation(new DummyRepresentation());
		Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160, 0, FC.Enemy, new FC[] {FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
			@Override
			public boolean hit(Boomerang b, float impactAngle) {
				// Unlike the shield dummy, every impact counts, whatever the boomerang's
				// direction.
				Dummy.this.hit();
				return false;
			}

			@Override
			public Vector2 getPosition() {
				return Dummy.this.d.position;
			}

			@Override
			public boolean isAimableAt(Vector2 position) {
				return hitsLeft > 0;
			}
		});
	}

	/**
	 * One boomerang hit, which may come from in front or behind.
	 */
	protected void hit() {
		// Impacts after the last hit change nothing, so the count stays at zero.
		if (hitsLeft > 0) {
			hitsLeft--;
			// Restarting the timer switches the representation to the Hit animation.
			hitTimer.reset();
			if (hitsLeft == 0) {
				// The particle burst plays once, on the hit that brings the count to zero.
				SL.get(ParticleManager.class).add("spikerExplode1", d.position.x, d.position.y);
			}
		}
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// The hit timer advances after the walker's own update every frame.
		hitTimer.update(dTime);
	}

	@Override
	protected float moveXOnRail() {
		// No horizontal motion of its own on a rail, and in the air or vertically the current
		// velocity is passed through unchanged.
		return 0;
	}

	@Override
	protected float moveXInAir(float dTime, float currentVelX) {
		return currentVelX;
	}

	@Override
	protected float moveY(float dTime, float currentVelY) {
		return currentVelY;
	}

	@Override
	protected boolean shouldLeaveRail() {
		// Never leaves a rail by itself, but may always enter one.
		return false;
	}

	@Override
	protected boolean canEnterRail() {
		return true;
	}

	@Override
	public boolean isDead() {
		// Example: the final hit at time t sets hitsLeft to 0, but the dummy is dead only when the
		// 0.3 s timer finishes, around t + 0.3.
		return hitsLeft == 0 && hitTimer.isFinished();
	}

	private class DummyRepresentation extends AdvancedWalkerRepresentation {
		private final Animator animator = new Animator();

		public DummyRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getX() {
					return d.position.x;
				}

				@Override
				public float getY() {
					return d.position.y;
				}
			}, 3, 3);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// The suffix follows the timer, e.g. "dummyHit" while running and "dummyIdle" after.
			animator.set(animation + (hitTimer.isFinished() ? "Idle" : "Hit"));
			animator.update(dTime);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			// The dummy is drawn before the walker representation's own drawing.
			animator.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 8.6f), !d.facingRight);
			super.draw(sb, c);
		}
	}
}
