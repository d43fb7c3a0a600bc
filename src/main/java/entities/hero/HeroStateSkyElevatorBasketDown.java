/*
 * Rides the hero down inside a sky elevator basket and animates the basket's grate. onEnter gives
 * the hero's main fixture a mask from the no-argument getMask, turns off gravity and sends the
 * basket down. onLeave restores the default hero mask, gravity and apex, and sets the basket
 * waiting. Each update makes the hero follow the basket, and the representation reads the same two
 * timers to pick the grate animation and the drawing order.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.MyEntity;
import entities.SkyElevatorBasket;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

/**
 * Carries the hero down in the basket. Once the bottom is reached, the grate opens for 0.8 s
 * and then closes for 0.8 s. update returns true only after both timers have finished.
 */
public class HeroStateSkyElevatorBasketDown extends AdvancedWalkerState<Hero> {
	/**
	 * openTimer advances only while the basket is at the bottom, and closeTimer only once
	 * openTimer has finished, so the two run back to back.
	 */
	private final Timer openTimer = new Timer(0.8f);
	private final Timer closeTimer = new Timer(0.8f);

	private final SkyElevatorBasket seb;
	private final HeroRepresentation rep;

	public HeroStateSkyElevatorBasketDown(Hero e, SkyElevatorBasket seb) {
		super(e);
		this.seb = seb;
		this.rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask();
		e.main.setFilterData(f);

		// With gravity off, the velocity set in each update is all that moves the hero, so he
		// keeps pace with the basket.
		getBody().setGravityScale(0.0f);
		
		seb.moveDown();
	}

	@Override
	public void onLeave() {
		super.onLeave();
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f);

		getBody().setGravityScale(1.0f);
		e.resetApex();
		
		seb.wait_();
	}

	@Override
	public boolean update(float dTime) {
		float velY = seb.getVelocityY();
		// Horizontal speed is forced to zero, so the hero cannot walk out while riding.
		getBody().setLinearVelocity(0.0f, velY);
		
		if(seb.isAtBottom()) {
			// Example: with steps of 0.1 s after the bottom is reached, the first eight steps call
			// open, the next eight call close, and the seventeenth step returns true.
			if(openTimer.isFinished()) {
				if(closeTimer.isFinished()) {
					return true;
				} else {
					seb.close();
					closeTimer.update(dTime);
				}
			} else {
				seb.open();
				openTimer.update(dTime);
			}
		}
		
		return false;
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
		private final Animator grate = new Animator();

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

		private void drawHero(SpriteBatch sb) {
			animator.draw(sb, getPPR(getPosition().x, 0),
					getPP(getPosition().y, 8.6f), !e.getData().facingRight);
		}

		private void drawGate(SpriteBatch sb) {
			grate.draw(sb, getPPR(seb.getPosition().x, -1.0f),
					getPP(seb.getBasketPositionY(), 12f));
		}
			
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// While the grate is opening it is drawn over the hero; from then on the hero is drawn
			// over it.
			if(openTimer.isFinished()) {
				drawGate(sb);
				drawHero(sb);
			} else {
				drawHero(sb);
				drawGate(sb);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (Math.abs(e.getVelocity().x) > 0.01f) {
				animator.set("heroWalk");
			} else {
				animator.set("heroIdle");
			}
			
			// The grate shows closed both before the opening starts and after the closing ends.
			if(openTimer.hasStarted()) {
				if(openTimer.isFinished()) {
					if(closeTimer.isFinished()) {
						grate.set("skyElevatorGrateClosed");
					} else {
						grate.set("skyElevatorGrateClosing");
					}
				} else {
					grate.set("skyElevatorGrateOpening");
				}
			} else {
				grate.set("skyElevatorGrateClosed");
			}

			animator.update(dTime);
			grate.update(dTime);
		}
	}
}
