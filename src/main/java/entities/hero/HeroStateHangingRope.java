/*
 * Makes the hero slide down a hanging rope, switch sides on it, or jump off. onEnter snaps the
 * hero 0.44 beside the rope on the side they came from, turns gravity off, and starts the slide
 * sound, keeping its id so onLeave can stop that instance. Each update speeds up the slide. It
 * returns true on a jump, on dropping past the rope's low end, or once the rail cart is attached
 * or enters a rail.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.HangingRope;
import entities.MyEntity;
import entities.advancedWalker.AdvancedWalkerState;

import music.SoundManager;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;

public class HeroStateHangingRope extends AdvancedWalkerState<Hero> {
	private final HangingRope r;
	private final HeroRepresentation rep;

	private long ropeSlideSoundID;
	/**
	 * Both flags start false and latch true once the related input is released, so a jump or
	 * direction already held when grabbing the rope is ignored.
	 */
	private boolean canJumpOff = false;
	private boolean canSwitchSide = false;
	private float downwardVelocity = 0;


	public HeroStateHangingRope(Hero h, HangingRope r) {
		super(h);
		this.r = r;
		rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		getBody().setGravityScale(0);
		getBody().setLinearVelocity(0, 0);

		ropeSlideSoundID = SoundManager.playOmnipresentSound("ropeSlide1", 0, true);
		e.getJumpEnergyTimer().setToZero();

		boolean onRightSide = e.getPosition().x > r.getPosition().x;
		Vector2 position = getPosition();
		if (onRightSide) {
			getBody().setTransform(r.getPosition().x + 0.44f, position.y, 0);
		} else {
			getBody().setTransform(r.getPosition().x - 0.44f, position.y, 0);
		}
	}

	@Override
	public void onLeave() {
		super.onLeave();
		getBody().setGravityScale(1);
		SoundManager.stopSound("ropeSlide1", ropeSlideSoundID);
		e.resetApex();
	}

	@Override
	public boolean update(float dTime) {
		if (!e.right && !e.left) {
			canSwitchSide = true;
		}
		if (!e.jump) {
			canJumpOff = true;
		}

		final boolean onRightSide = e.getPosition().x > r.getPosition().x;
		if (onRightSide) {
			e.getData().facingRight = false;
		} else {
			e.getData().facingRight = true;
		}

		Vector2 position = getPosition();
		Vector2 velocity = e.getVelocity();

		if (e.right && canSwitchSide && !e.jump) {
			if (!onRightSide) {
				// 0.88 is twice the 0.44 grab offset, moving the hero to the mirror position on
				// the rope's other side.
				getBody().setTransform(position.x + 0.88f, position.y, 0);
			}
		} else if (e.left && canSwitchSide && !e.jump) {
			if (onRightSide) {
				getBody().setTransform(position.x - 0.88f, position.y, 0);
			}
		}
        boolean result;
		if (e.jump && canJumpOff) {
			if (!onRightSide) {
				// A jump pushes the hero away from the rope with a slight downward push and turns
				// them to face the jump.
				getBody().setLinearVelocity(-5, -2);
				e.getData().facingRight = false;
			} else {
				getBody().setLinearVelocity(5, -2);
				e.getData().facingRight = true;
			}
			result = true;
		} else {
			// Slide speed grows by 9 per dTime unit and caps at 6: after 0.5 it is 4.5, and the
			// cap is reached after about 0.67.
			downwardVelocity += 9.0f * dTime;
			downwardVelocity = Math.min(6, downwardVelocity);
			getBody().setLinearVelocity(velocity.x, -downwardVelocity);
			SoundManager.setVolume("ropeSlide1", ropeSlideSoundID, 1);

			// Ends once the hero's y plus 1.3 falls below the rope's low end.
			if (position.y + 1.3f < r.getLowY()) {
				result = true;
			} else {
                result = getRailCart().isAttached() || getRailCart().tryToEnterRail();
            }
		}
		return result;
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
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// Drawn in the front layer and shifted by 1 when facing right.
			animator.draw(sb, getPP(getPosition().x, e.getData().facingRight ? 1 : 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			animator.set("heroHangingRope");
			animator.update(dTime);
		}

	}
}
