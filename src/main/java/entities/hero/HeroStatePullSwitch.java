/*
 * A hero state for pulling a switch. On entry the body is stopped, and each update turns off
 * gravity and faces the switch while a 1 s timer runs. The switched flag makes pull happen only
 * once, past halfway, with a save for switches that are not temporary. The state ends when the
 * timer finishes.
 */
package entities.hero;

import camera.Camera;

import entities.MyEntity;
import entities.PullSwitch;
import entities.advancedWalker.AdvancedWalkerState;

import persistence.player.SaveManager;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;
import utils.Timer;

/**
 * Pull switch pull, timed as HeroStateSwitch: the switch is pulled once past halfway (0.5 s) and
 * the state ends after 1 s. A switch that is not temporary is saved as switched.
 */
public class HeroStatePullSwitch extends AdvancedWalkerState<Hero> {
	/**
	 * Counts the whole pull; its halfway point triggers the switch and its end ends the state.
	 */
	private final Timer finishedTimer = new Timer(1);
	/**
	 * Set once the switch has been pulled, so pull and the save run only once.
	 */
	private boolean switched = false;

	private final PullSwitch ps;
	private final HeroRepresentation rep;

	public HeroStatePullSwitch(Hero h, PullSwitch ps) {
		super(h);
		this.ps = ps;
		this.rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Any motion carried in is cancelled on entry.
		getBody().setLinearVelocity(0, 0);
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}

	@Override
	public boolean update(float dTime) {
		// Gravity is turned off every update, so the hero does not sink while pulling.
		getBody().setGravityScale(0);
		// The hero faces right when the switch is to his right.
		e.getData().facingRight = ps.getPosition().x > getPosition().x;

		finishedTimer.update(dTime);
		// Example with 0.1 s steps: after five updates the timer is at 0.5 and not yet past it, so
		// the sixth update, at 0.6, pulls the switch.
		if (finishedTimer.percentageFinished() > 0.5f && !switched) {
			ps.pull();
			// Only permanent switches are saved, and the save is written at once.
			if (!ps.isTemporary()) {
				SaveManager.addSwitchedPullSwitch(ps.getSID());
				SaveManager.save();
			}
			switched = true;
		}

		// True once the full second has run, ending the state.
		return finishedTimer.isFinished();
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
			// The pull animation runs throughout, without regard to the timer.
			animator.set("heroPullSwitch");
			animator.update(dTime);
		}
	}
}
