/*
 * A hero state for travelling through a pipe. On entry it detaches the hero from any rail, turns
 * off gravity and swaps the collision mask. onLeave restores Hero.DEFAULT_FC_MASK and gravity and
 * resets the jump apex. Meanwhile each update lets the pipe move the body at run speed, and the
 * pipe's return value decides when the state ends.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.physics.box2d.Filter;

import entities.MyEntity;
import entities.Pipe;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;

/**
 * Hero in transit through a pipe. The pipe moves the body along its path until the last vertex;
 * the velocity is kept on leaving, so the hero shoots out of the mouth.
 */
public class HeroStatePipe extends AdvancedWalkerState<Hero> {
	/**
	 * The pipe that steers the body; its goWithTheFlow decides when the trip is over.
	 */
	private final Pipe pipe;
	private final HeroRepresentation rep;

	public HeroStatePipe(Hero h, Pipe pipe) {
		super(h);
		this.pipe = pipe;
		rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// The rail cart is left first, so it cannot hold the body while the pipe moves it.
		if (getRailCart().isAttached())
			getRailCart().leaveRail();
		// With no gravity the body follows only the velocity the pipe sets.
		getBody().setGravityScale(0);

		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		// The no-argument mask is used only during the trip and is replaced in onLeave.
		f.maskBits = Box2DUtils.getMask();
		e.main.setFilterData(f);
	}

	@Override
	public void onLeave() {
		super.onLeave();
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f);

		getBody().setGravityScale(1);
		// The apex is reset so the exit is not measured from a height reached before the pipe.
		e.resetApex();
	}

	@Override
	public boolean update(float dTime) {
		// Returns the pipe's verdict; true ends the state with the pipe's last velocity still on
		// the body.
		return pipe.goWithTheFlow(getBody(), Hero.RUN_SPEED, dTime);
	}

	@Override
	public float getPriority() {
		// 90, so a pending swim (0) cannot take the hero out mid-pipe.
		return 90;
	}

	@Override
	public MyEntity.Representation getRepresentation() {
		return rep;
	}

	private class HeroRepresentation extends MyEntity.Representation {
		private final Animator animator = new Animator();

		public HeroRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getX() {
					return getPosition().x;
				}

				@Override
				public float getY() {
					return getPosition().y;
				}
			}, 0.98f, 1.8f);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// A single fall animation plays for the whole trip.
			animator.set("heroFallDown2");
			animator.update(dTime);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.isFacingRight());
		}
	}
}
