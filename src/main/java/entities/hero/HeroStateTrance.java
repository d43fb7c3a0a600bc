/*
 * Hero state for a trance in which a wisp can grab and carry the hero. On entry it adds a
 * five-point body fixture colliding with solid and enemy fixtures and a circle fixture on the
 * wisp-grab category. It registers a contact handler that offers a grab token to actors, gives the
 * main fixture zero density and a mask from Box2DUtils.getMask() with no arguments, and halves
 * gravity while adding damping. onLeave undoes these and destroys both added fixtures. update
 * never returns true; each frame it tracks facing, rail velocities and the handler.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IActor;
import entities.MyEntity;
import entities.Wisp;
import entities.advancedWalker.AdvancedWalkerState;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class HeroStateTrance extends AdvancedWalkerState<Hero> implements Wisp.IGrabbable {
	private Fixture grabConnector;
	/**
	 * When true, the hero shows an angry animation and a worm glow texture instead of the wisp
	 * glow.
	 */
	private final boolean toWorm;
	/**
	 * Set through the IGrabbable callbacks; while true, update detaches the hero from any rail.
	 */
	private boolean isBeingGrabbed;
	private SimpleActionTokenContactHandler atch;
	private Fixture mainInTrance;
	private final HeroRepresentation rep;


	public HeroStateTrance( Hero h, boolean toWorm ) {
		super(h);
		this.toWorm = toWorm;
		rep = new HeroRepresentation();
	}

	
	@Override
	public MyEntity.Representation getRepresentation() {
		return rep;
	}


	@Override
	public void onEnter() {
		super.onEnter();

		mainInTrance = Box2DUtils.createPolygonFixture(
			getBody(),
			new Vector2[]{
				new Vector2(-0.44f, -0.4f),
				new Vector2(0, -0.89f),
				new Vector2(0.44f, -0.4f),
				new Vector2(0.44f, 0.9f),
				new Vector2(-0.44f, 0.9f)
			},
			0.1f,
			1,
			FC.Hero, new FC[]{
				FC.Solid,
				FC.Enemy
			},
			false,
			e
		);
		grabConnector = Box2DUtils.createCircleFixture(
			getBody(),
			2.0f, new Vector2(0, 0.8f),
			0,
			0,
			FC.WispGrab, new FC[]{
				FC.Wisp
			},
			true,
			this
		);
		// The token lets any actor act on it and never forces release. It asks for the hero's body
		// to be held 1.3 above its origin with no x offset.
		Wisp.IGrabToken grabToken = new Wisp.IGrabToken() {
			@Override
			public boolean canBeActedOn( IActor actor ) {
				return true;
			}


			@Override
			public boolean forceRelease() {
				return false;
			}


			@Override
			public Body getBody() {
				return HeroStateTrance.this.getBody();
			}


			@Override
			public float getOffsetY() {
				return 1.3f;
			}


			@Override
			public float getOffsetX() {
				return 0f;
			}


			@Override
			public Wisp.IGrabbable getGrabbable() {
				return HeroStateTrance.this;
			}
		};
		// The handler is kept so update can advance it and the representation can read its
		// highlight state.
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(
			grabConnector,
			IActor.class,
			grabToken
		));


		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(FC.Solid, FC.Enemy);
		mainInTrance.setFilterData(f);
		
		Filter f2 = new Filter();
		f2.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f2.maskBits = Box2DUtils.getMask();
		e.main.setFilterData(f2);
		
		// With the main fixture at zero density, resetMassData takes the mass from the body's
		// other fixtures, such as the trance fixture.
		e.main.setDensity(0);
		getBody().resetMassData();
		
		// Half gravity and a linear damping of 1 make the hero drift down slowly while in trance.
		getBody().setGravityScale(0.5f);
		getBody().setLinearDamping(1);
	}


	@Override
	public void onLeave() {
		super.onLeave();
		
		// Order matters: main filter and density 160 are restored, and trance density is zeroed,
		// before resetMassData. The mass then reflects the main fixture only, before the trance
		// fixtures are destroyed.
		Filter f2 = new Filter();
		f2.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f2.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f2);
		
		e.main.setDensity(160);
		
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask();
		mainInTrance.setFilterData(f);
		mainInTrance.setDensity(0);
		getBody().resetMassData();
		
		getBody().setGravityScale(1);
		getBody().setLinearDamping(0);
		getBody().destroyFixture(grabConnector);
		getBody().destroyFixture(mainInTrance);
	}
	
	
	@Override
	public boolean update( float dTime ) {
		assert isEnabled;

		// Being grabbed overrides rail attachment: the hero is taken off the rail before
		// velocities are computed.
		if( isBeingGrabbed && getRailCart().isAttached() )
			getRailCart().leaveRail();
		
		Vector2 velocity = getBody().getLinearVelocity();
		// The 0.1 dead zone keeps facing unchanged when the body barely drifts.
		if( velocity.x > 0.1f )
			e.getData().facingRight = true;
		if( velocity.x < -0.1f )
			e.getData().facingRight = false;
		
		if( getRailCart().isAttached() ) {
			// On a rail, the cart computes velocities with zero input and the body takes its
			// absolute velocity; off the rail, relative velocity is just the body's velocity.
			getRailCart().calculateVelocities( 0, dTime );
			getRelativeVelocity().set( getRailCart().getRelativeVelocity() );
			getBody().setLinearVelocity( getRailCart().getAbsoluteVelocity() );
		} else {
			getRelativeVelocity().set( getBody().getLinearVelocity() );
		}
		
		atch.update( dTime );

		return false;
	}

	
	@Override
	public void startBeingGrabbed() {
		isBeingGrabbed = true;
	}


	@Override
	public void stopBeingGrabbed() {
		isBeingGrabbed = false;
	}


	@Override
	public float getPriority() {
		return 2;
	}
	

	private class HeroRepresentation extends MyEntity.Representation {
		private final Animator animator;
		private final Animator glowWisp;
		private final TextureRegion glowWorm;


		public HeroRepresentation() {
			super();
			animator = new Animator();
			glowWisp = new Animator();
			glowWorm = TextureLoader.loadPacked( "entities", "heroGlowWorm" );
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
		public void update( float dTime ) {
			super.update( dTime );
			Vector2 relVel = getRelativeVelocity();
			// Checks run in order, so horizontal speed wins over falling: a relative velocity of
			// (3, -2) gives the hanging animation, not falling. In worm mode the glow animator is
			// left unchanged.
			if( toWorm ) {
				animator.set( "heroAngry" );
			} else if( Math.abs( relVel.x ) > 5.5f ) {
				animator.set( "heroInTranceMoving" );
				glowWisp.set( "heroInTranceMovingGlow" );
			} else if( Math.abs( relVel.x ) > 2f ) {
				animator.set( "heroInTranceHanging" );
				glowWisp.set( "heroInTranceHangingGlow" );
			} else if( relVel.y < -1 ) {
				animator.set( "heroInTranceFalling" );
				glowWisp.set( "heroInTranceFallingGlow" );
			} else {
				animator.set( "heroInTranceIdle" );
				glowWisp.set( "heroInTranceIdleGlow" );
			}
			animator.update( dTime );
			glowWisp.update(dTime);
		}


		@Override
		public void draw( MySpriteBatch sb, Camera c ) {
			super.draw( sb, c );
			if( getBody().getLinearVelocity().len2() < 0.1f ) {
			}
			if( toWorm ) {
				animator.draw(
						sb,
						getPP( getPosition().x, 0 ),
						getPP( getPosition().y, 8.6f ),
						!e.getData().facingRight
				);
				DrawUtils.draw( sb, glowWorm, getPP( getPosition().x, -15 ), getPP( getPosition().y, -22 ) );
			} else {
				animator.draw(
						sb,
						getPP( getPosition().x, 0 ),
						getPP( getPosition().y, 8.3f ),
						!e.getData().facingRight
				);
				// The wisp glow appears only while the handler reports a highlight, with alpha
				// from its highlight percentage, and the batch colour is reset afterwards.
				if( atch.isHighlighted() ) {
					sb.setColor( 1, 1, 1, atch.getHighlightPercentage() );
					glowWisp.draw(
							sb,
							getPP( getPosition().x, 0 ),
							getPP( getPosition().y, 2.3f ),
							!e.getData().facingRight
					);
					sb.setColor( Color.WHITE );
				}
			}
		}
	}
}
