/*
 * Hero state for a teleport jump. Entry stores the current velocity, triggers the source and sets
 * the main fixture's mask to Box2DUtils.getMask() with no arguments. For 0.3 seconds, update pins
 * the body at the destination with zero velocity, then returns true. Leaving triggers the
 * destination, restores Hero.DEFAULT_FC_MASK and gives back the stored velocity, so the hero exits
 * moving as it entered. The drawing fades the hero in over the travel time.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.MyEntity;
import entities.TeleportSource;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateTeleported extends AdvancedWalkerState<Hero> {
	private final TeleportSource source;
	private final Timer travelTime = new Timer(0.3f);
	private final HeroRepresentation rep;
	/**
	 * Filled in onEnter and restored in onLeave; set() copies the components, so later changes to
	 * the body's velocity don't alter it.
	 */
	private final Vector2 enteringVelocity = new Vector2();
	
	
	public HeroStateTeleported( Hero h, TeleportSource teleportSource ) {
		super(h);
		source = teleportSource;
		rep = new HeroRepresentation( h );
	}
	
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		enteringVelocity.set(getBody().getLinearVelocity());
		source.teleport();
		
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask();
		e.main.setFilterData(f);
	}
	
	
	@Override
	public void onLeave() {
		super.onLeave();
		source.getDestination().teleport();
		e.resetApex();
		
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f);
		
		getBody().setLinearVelocity(enteringVelocity);
	}
	
	
	@Override
	public boolean update(float dTime) {
		travelTime.update(dTime);
		
		if( travelTime.isFinished() ) {
			return true;
		} else {
			// Held at the destination every frame, so physics cannot move the body during the
			// travel time.
			getBody().setTransform(source.getDestination().getPosition(), 0);
			getBody().setLinearVelocity(0, 0);
			return false;
		}
	}
	

	@Override
	public float getPriority() {
		return 90;
	}
	
	
	@Override
	public MyEntity.Representation getRepresentation() {
		return rep;
	}
	
	
	private class HeroRepresentation extends MyEntity.Representation {
		private final Animator animator;
		
		
		public HeroRepresentation( AdvancedWalker<?> aw ) {
			super();
			animator = new Animator();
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
			animator.set("heroFallDown2");
			animator.update(dTime);
		}

		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Alpha follows a cubic ease from 0 to 1 over the timer's progress, fading the hero in
			// at the destination.
			sb.setColor(
					1, 1, 1,
					EasingUtils.inCubic(0, 1, travelTime.percentageFinished())
			);
			boolean facingRight = e.isFacingRight();
			animator.draw(
					sb,
					getPP( getPosition().x, 0 ),
					getPP( getPosition().y, 8.6f ),
					!facingRight
			);
			// Resetting to white keeps the alpha from tinting whatever the batch draws next.
			sb.setColor(Color.WHITE);
		}
	}
}
