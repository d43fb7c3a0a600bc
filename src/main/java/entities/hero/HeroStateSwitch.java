/*
 * Makes the hero operate a switch and runs a callback on the target entity s. With instantly set,
 * the first update calls the callback and reports done at once. Otherwise the hero is held without
 * gravity and faces the target. The callback fires once, when finishedTimer passes its midpoint,
 * and the state ends when the timer finishes. The representation plays the lever-pulling animation
 * the whole time.
 */
package entities.hero;

import camera.Camera;

import entities.MyEntity;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateSwitch<S extends MyEntity<?>> extends AdvancedWalkerState<Hero> {
	private final Timer finishedTimer = new Timer(1);
	/**
	 * Guards the delayed callback so it fires only once, even though update keeps running until
	 * the timer finishes.
	 */
	private boolean switched = false;

	private final boolean instantly;
	private final OnSwitchCB<S> cb;
	private final S s;
	private final HeroRepresentation rep;

	public HeroStateSwitch(boolean instantly, Hero h, S s, OnSwitchCB<S> cb) {
		super(h);
		this.instantly = instantly;
		this.cb = cb;
		this.s = s;
		this.rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Stopping the body on entry keeps the hero in place while the lever is pulled.
		getBody().setLinearVelocity(0, 0);
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}

	@Override
	public boolean update(float dTime) {
		boolean done = true;

		if (instantly) {
			cb.onSwitch(s);
		} else {
			getBody().setGravityScale(0);
			// Facing is recomputed every update toward the target's current x. At equal x the hero
			// faces left.
			e.getData().facingRight = s.getPosition().x > getPosition().x;

			finishedTimer.update(dTime);
			// Past half of finishedTimer, the switch takes effect, partway through the pull
			// animation instead of at its end.
			if (finishedTimer.percentageFinished() > 0.5f) {
				if (!switched) {
					cb.onSwitch(s);
					switched = true;
				}
			}

			if (!finishedTimer.isFinished()) {
				done = false;
			}
		}

		return done;
	}

	@Override
	public MyEntity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public float getPriority() {
		return 0;
	}

	private class HeroRepresentation extends MyEntity.Representation {
		private final Animator animator = new Animator();

		public HeroRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return getPosition().y;
				}
				
				@Override
				public float getX() {
					return getPosition().x;
				}
			}, 0.98f, 1.8f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			animator.set("heroPullLever");

			animator.update(dTime);
		}
	}

	/**
	 * Receives the target entity when the switch takes effect.
	 */
	public interface OnSwitchCB<IS> {
		void onSwitch(IS s);
	}
}
