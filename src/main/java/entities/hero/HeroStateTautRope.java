/*
 * Hero state for hanging from a taut rope. On entry, gravity and velocity are cleared and the body
 * is snapped 0.9 below the rope's y. Each update moves it sideways at a fixed speed and re-snaps
 * it, returning true once the hero passes either rope end or jumps. The inner representation
 * follows the body and switches between moving and idle rope animations by horizontal velocity.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.MyEntity;
import entities.TautRope;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;

public class HeroStateTautRope extends AdvancedWalkerState<Hero> {
	private final TautRope rope;
	/**
	 * Starts false and turns true on the first update where jump is not held, so a jump still held
	 * from before grabbing the rope cannot end the state at once.
	 */
	private boolean canJumpOff = false;
	private final HeroRepresentation rep;
	
	
	public HeroStateTautRope( Hero h, TautRope tautRope ) {
		super(h);
		rope = tautRope;
		rep = new HeroRepresentation();
	}
	
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		getBody().setGravityScale(0);
		getBody().setLinearVelocity(0, 0);
		getBody().setTransform(getPosition().x, rope.getPosition().y - 0.9f, 0);
		e.getJumpEnergyTimer().setToZero();
	}
	
	
	@Override
	public void onLeave() {
		super.onLeave();
		
		getBody().setGravityScale(1);
		// Gravity returns and a downward speed of 1 replaces vertical motion, while horizontal
		// speed is kept.
		getBody().setLinearVelocity(getBody().getLinearVelocity().x, -1);
		e.resetApex();
	}
	
	
	@Override
	public boolean update(float dTime) {
		if( !e.jump )
			canJumpOff = true;
		
		if( e.right ) {
			getBody().setLinearVelocity(5f, 0);
			e.getData().facingRight = true;
			
		} else if( e.left ) {
			getBody().setLinearVelocity(-5f, 0);
			e.getData().facingRight = false;
			
		} else {
			getBody().setLinearVelocity(0, 0);
		}
		
		Vector2 position = getPosition();
		if(position.x > rope.getRightEnd())
			// right end of rope
			return true;
		else if(position.x < rope.getLeftEnd())
			// left end of rope
			return true;
		else if(e.jump && canJumpOff)
			return true;
		
		// Re-snapping each frame keeps y fixed to the rope, so only x changes while the hero stays
		// on it.
		getBody().setTransform(getPosition().x, rope.getPosition().y - 0.9f, 0);
		return false;
	}
	

	@Override
	public float getPriority() {
		return 1;
	}
	
	
	@Override
	public MyEntity.Representation getRepresentation() {
		return rep;
	}
	
	
	private class HeroRepresentation extends MyEntity.Representation {
		private final Animator animator;
		
		
		public HeroRepresentation() {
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
			if(Math.abs(e.getVelocity().x) > 0)
				animator.set("heroTautRopeMoving");
			else
				animator.set("heroTautRopeIdle");
			animator.update(dTime);
		}

		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// The x offset is 1 when facing right and 0 otherwise, and the sprite is flipped when
			// facing left.
			animator.draw(
					sb,
					getPP( getPosition().x, e.getData().facingRight ? 1 : 0 ),
					getPP( getPosition().y, 7.6f ),
					!e.getData().facingRight
			);
		}
		
		
	}
	
}
