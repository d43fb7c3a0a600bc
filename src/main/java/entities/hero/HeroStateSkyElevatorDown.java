/*
 * Drives the hero through a downward elevator ride. update first walks him sideways to the
 * elevator's x. It then runs the open, close, descend and sector-change steps, each gated by one
 * of three timers. The inner representation reads the same timers to pick the hero and grate
 * animations and their draw order. onEnter takes him off any rail, replaces his collision mask
 * with the one getMask builds from no categories and turns off gravity. onLeave restores the
 * default mask, gravity and apex, and then tells the elevator to wait.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.MyEntity;
import entities.SkyElevatorMain;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

/**
 * The ride up in reverse: the hero walks to the elevator, the grate opens for 0.8 s and closes for
 * 0.8 s, then the basket goes down and after 1 s the sector is changed. update never returns true.
 */
public class HeroStateSkyElevatorDown extends AdvancedWalkerState<Hero> {
	private final Timer openTimer = new Timer(0.8f);
	private final Timer closeTimer = new Timer(0.8f);
	private final Timer changeSectorTimer = new Timer(1f);
	/**
	 * Becomes true once the hero's x is within 0.05 units of the elevator's; from then on he no
	 * longer walks.
	 */
	private boolean inPlace = false;
	/**
	 * Keeps the sector-change callback to a single call, because update keeps running after the
	 * change timer has finished.
	 */
	private boolean changed = false;

	private final SkyElevatorMain sem;
	private final Hero.IChangeSectorCB changeSectorCB;
	private final HeroRepresentation rep;

	public HeroStateSkyElevatorDown(Hero e, SkyElevatorMain sem, Hero.IChangeSectorCB changeSectorCB) {
		super(e);
		this.sem = sem;
		this.changeSectorCB = changeSectorCB;
		this.rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		if (getRailCart().isAttached())
			getRailCart().leaveRail();
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask();
		e.main.setFilterData(f);

		// With gravity off, the velocity that update copies from the basket is the only thing
		// moving the hero.
		getBody().setGravityScale(0.0f);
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
		
		sem.wait_();
	}

	@Override
	public boolean update(float dTime) {
		if (!inPlace) {
			// A negative diff means the hero is left of the elevator, so he walks right. For
			// example, hero x 3.0 and elevator x 4.0 give diff -1.0, velocity +WALK_SPEED and
			// facing right.
			float diff = getPosition().x - sem.getPosition().x;
			if (Math.abs(diff) < 0.05f) {
				getBody().setLinearVelocity(0, 0);
				inPlace = true;
			} else {
				getBody().setLinearVelocity(diff < 0.0f ? Hero.WALK_SPEED : -Hero.WALK_SPEED, 0);
				e.getData().facingRight = diff < 0.0f;
			}
			return false;
		}

		// Once he is in place, only the basket's vertical speed is copied, so the hero stays with
		// it through the open, close and descent phases.
		getBody().setLinearVelocity(0.0f, sem.getVelocityY());
		if (!openTimer.isFinished()) {
			sem.open();
			openTimer.update(dTime);
		} else if (!closeTimer.isFinished()) {
			sem.close();
			closeTimer.update(dTime);
		} else {
			// moveDown is called only while the change timer has not started, which is the first
			// frame of this phase, before the update just below.
			if (!changeSectorTimer.hasStarted()) {
				sem.moveDown();
			}
			changeSectorTimer.update(dTime);
			if (changeSectorTimer.isFinished() && !changed) {
				changed = true;
				changeSectorCB.change(sem);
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
			// The visual area follows the hero's current position, with a size of 0.98 by 1.8.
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
			grate.draw(sb, getPPR(sem.getPosition().x, -1.0f),
					getPP(sem.getBasketPositionY(), 12f));
		}
			
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// Until the grate is open the hero stands in front of it; then he is inside.
			if(openTimer.isFinished()) {
				drawHero(sb);
				drawGate(sb);
			} else {
				drawGate(sb);
				drawHero(sb);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// The walk animation plays only while horizontal speed is above 0.01, which in
			// practice is the approach to the elevator.
			if (Math.abs(e.getVelocity().x) > 0.01f) {
				animator.set("heroWalk");
			} else {
				animator.set("heroIdle");
			}
			
			// Before the open timer starts, the grate shows closed. After that it shows opening,
			// closing and closed in step with the open and close calls that update makes on the
			// elevator.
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
