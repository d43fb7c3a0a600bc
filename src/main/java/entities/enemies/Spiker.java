/*
 * Runs a spiked enemy that walks along rails and whose behaviour is a StateMachine stepped from
 * update. Contact handlers set up in the constructor feed events into it: touching the Hero stomps
 * him and holds the walker still for 5 seconds, and a boomerang hit makes it hide for getHideTime
 * seconds. A worm either gets hurt or makes it explode, depending on the angle it comes from, and
 * a crush also makes it explode into chunk entities. Rail movement is read through the
 * SimpleWalker hooks, which let it move only in the moving state. The tilt field rot is shared by
 * movement, particles and drawing, and the dead flag detaches the contact handlers.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IHitCB;
import entities.MyEntity;
import entities.advancedWalker.SimpleWalker;
import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.CrushContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.SimpleRailCart;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

public class Spiker extends SimpleWalker<Spiker.SpikerData> {
	
	private boolean dead = false;
	/**
	 * Rail speed factor that ramps up while moving and drops to 0 on arming or hiding; moveXOnRail
	 * scales it by 2.5.
	 */
	private float speed = 0f;
	/**
	 * Tilt in radians. It eases toward the slope angle and orients the sprite, the stomp particles
	 * and the worm check.
	 */
	float rot = 0f;
	final StateMachine sm = new StateMachine();
	/**
	 * Drives the fade drawn after a boomerang hit; reset on the hit and advanced in update.
	 */
	private final Timer hitTimer = new Timer(0.2f);
	private final FixtureFixtureContactHandler<IHitCB> hitCH;
	private final CrushContactHandler crushCH;

	public Spiker(SpikerData d) {
		super(d, null, new Vector2(0f, -0.555f), 1.5f);
		setRepresentation(new SpikerRepresentation());

		hitTimer.setToZero();

		// Two walker fixtures of the same shape: the solid one collides with the level, and the
		// sensor copy only detects the Hero for hitCH.
		Box2DUtils.createWalkerFixture(body, 1.6f, 1.1f, 160f, 0f, FC.Enemy, new FC[]{FC.Solid, FC.Neutral}, false, this);
		Fixture f2 = Box2DUtils.createWalkerFixture(body, 1.6f, 1.1f, 160f, 0f, FC.Enemy, new FC[]{FC.Hero}, true, this);
		hitCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(f2, IHitCB.class) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		// Crush detection on the whole body with threshold 20000; update polls it and switches to
		// dying.
		crushCH = (CrushContactHandler)SL.get(Simulator.class).getContactListener().addHandler(new CrushContactHandler(body, 20000f) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// worm
		Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0f, 0f), 0f, 0f, FC.Enemy, new FC[]{FC.Worm},
				true, new IWormTarget() {
					@Override
					public void hurt(Worm worm) {
						// rot minus pi/2 is the spiker's own down direction. A worm travelling
						// within 90 degrees of it, i.e. coming onto the spikes from above, is
						// hurt. Otherwise the spiker dies and bursts along the worm's direction.
						// For example, with rot 0 a worm moving straight down (-pi/2) is hurt,
						// while one moving straight up (pi/2) is pi away and kills it.
						float wormRot = worm.getDirection();
						if (Math.abs(MathUtils.getSignedAngleDist(wormRot, rot - 1.5707964f)) < Math.PI / 2)
							worm.hurt(0.1f, true);
						else
							sm.setState("dying", wormRot);
					}
				});

		// boomerang
		Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0f, -0.2f), 0f, 0f, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero},
				true, new IBoomerangTarget() {
					@Override
					public Vector2 getPosition() {
						return d.position;
					}

					@Override
					public boolean hit(Boomerang b, float hitDir) {
						// Only a walking spiker reacts; hits while armed, hiding or dying are
						// ignored. Always returns false.
						if (sm.isActive("moving")) {						
							hitTimer.reset();
							sm.setState("hiding");
						}
						return false;
					}

					@Override
					public boolean isAimableAt(Vector2 fromPosition) {
						// Aimable unless hiding, or while hiding if less than 1 second is left:
						// with the 5-second hide that is past 80 percent finished, the same window
						// in which the sprite shakes.
						return !sm.isActive("hiding") || ((sm.isActive("hiding") && ((1f - sm.percentageFinished()) * getHideTime()) < 1f));
					}
				});

		sm.addState("moving", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				// The Hero is stomped with strength 5 only if he can be hit right now; otherwise
				// the spiker keeps walking.
				if (hitCH.isHitting()) {
					IHitCB h = hitCH.getFirstHit();
					if (h.canBeHit()) {
						h.hit(new Vector2(d.position.x, d.position.y), 5);
						return "armed";
					}
				}
				
				// Speed grows 0.01 per update call, not per second, up to calculateSpeed. From 0
				// it takes 150 calls to reach 1.5.
				speed = Math.min(speed + 0.01f, calculateSpeed());
				// Turns around at either rail edge, but only when facing that edge, so it does not
				// flip back and forth while standing at it.
				if (rc.isAtRightEdge() && d.facingRight)
					d.facingRight = false;
				else
					if (rc.isAtLeftEdge() && !d.facingRight)
						d.facingRight = true;

				// Target tilt is -pi/4 on a right slope, pi/4 on a left slope, and 0 on flat
				// ground or when not attached to a rail.
				float desRot = 0f;
				if (rc.isAttached()) {
					if (rc.getGroundType() == SimpleRailCart.GroundType.RightSlope)
						desRot = -0.7853982f;
					else
						if (rc.getGroundType() == SimpleRailCart.GroundType.LeftSlope)
							desRot = 0.7853982f;
				}
				// Step size is proportional to the remaining gap, so rot approaches desRot
				// smoothly. From 0 toward -0.785 at 1/60 s, the first step is 0.785*6/60, about
				// 0.079.
				float diff = Math.abs(rot - desRot);				
				if (rot < desRot)
					rot += dTime * diff * 6f;
				else if (rot > desRot)
					rot -= dTime * diff * 6f;
				while (rot > Math.PI)
					rot -= 3.1415927f;
				while (rot < -Math.PI)
					rot += 3.1415927f;

				return null;
			}
		}, true);
		sm.addState("armed", new StateMachine.BaseState() {
			private final Timer armedTimer = new Timer(5f);

			@Override
			public void onEnter(Object payload) {
				speed = 0f;
				armedTimer.reset();
				// The stomp particle is spawned 0.3 units along the spiker's tilted down
				// direction, under its feet.
				float px = d.position.x + (float)Math.cos(rot - Math.PI / 2) * 0.3f;
				float py = d.position.y + (float)Math.sin(rot - Math.PI / 2) * 0.3f;
				SL.get(ParticleManager.class).add("spikerStomp1", px,py,rot);
				SoundManager.playSound("spikerStop", 1f, d.position);
			}

			@Override
			public String update(float dTime) {
				armedTimer.update(dTime);
				// After 5 seconds armed the spiker walks again, with speed ramping up from 0.
				return armedTimer.isFinished() ? "moving" : null;
			}
		});
		sm.addState("hiding", new StateMachine.BaseState() {
			// Duration read from getHideTime once, when the state is built; percentageFinished is
			// exposed so isAimableAt and the renderer can tell how much hiding is left.
			private final Timer hidingTimer = new Timer(getHideTime());

			@Override
			public void onEnter(Object payload) {
				speed = 0f;
				hidingTimer.reset();
				float px = d.position.x + (float)Math.cos(rot - Math.PI / 2) * 0.3f;
				float py = d.position.y + (float)Math.sin(rot - Math.PI / 2) * 0.3f;
				SL.get(ParticleManager.class).add("spikerStomp1", px,py,rot);
			}

			@Override
			public float percentageFinished() {
				return hidingTimer.percentageFinished();
			}

			@Override
			public String update(float dTime) {
				hidingTimer.update(dTime);
				return hidingTimer.isFinished() ? "moving" : null;
			}
		});
		sm.addState("dying", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				// A worm kill passes its direction as a Float; a crush passes nothing, so the
				// chunks fly upward at pi/2.
				float f = payload instanceof Float ? (Float)payload : 1.5707964f;
				explode(f);
			}

			@Override
			public String update(float dTime) {
				// Dying lasts one update, then switches to dead, whose entry sets the flag that
				// removes the contact handlers.
				return "dead";
			}
		});
		sm.addState("dead", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				dead = true;
			}
		});		
		sm.addState("turning", new StateMachine.BaseState());
	}

	protected void explode(float explodeDir) {
		Vector2 vel = new Vector2(body.getLinearVelocity());
		// Five chunks: i 0 and 1 use spikerChunk1, i 2 and 3 use spikerChunk3, and i 4 uses
		// spikerChunk2.
		for (int i = 0; i < 5; i++) {
			Vector2 pos = MathUtils.offsetVector2(d.position, 0f, 0f);
			// Each chunk leaves within 1 radian either side of the burst direction, at a random
			// speed of 0 to 20 added to the spiker's current velocity.
			float dir = explodeDir + MathUtils.randomFloat(-1f, 1f);
			float speed = MathUtils.randomFloat(0f, 20f);
			Vector2 sVel = MathUtils.offsetVector2(vel, (float)Math.cos(dir) * speed, (float)Math.sin(dir)  * speed);
			String index = "spikerChunk1";
			if (i > 3)
				index = "spikerChunk2";
			else
				if (i > 1)
					index = "spikerChunk3";
			SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(pos, sVel, 2f,
					TextureLoader.loadPacked("entities", index), 0.2f, dir,MathUtils.randomFloat(-0.05f, 0.05f)));
		}
		SL.get(ParticleManager.class).add("spikerExplode1", d.position.x, d.position.y);
	}

	protected float getHideTime() {
		return 5f;
	}

	protected float calculateSpeed() {
		return 1.5f;
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
		hitTimer.update(dTime);
		// Checked every frame after the state update, so a crush overrides whatever state was just
		// chosen.
		if (crushCH.isCrushed())
			sm.setState("dying");
	}

	@Override
	protected boolean shouldLeaveRail() {
		return false;
	}

	@Override
	protected float moveY(float dTime, float oldVy) {
		// Vertical velocity is passed through unchanged, and in the air there is no horizontal
		// control.
		return oldVy;
	}

	@Override
	protected float moveXInAir(float dTime, float oldVx) {
		return 0f;
	}

	@Override
	protected float moveXOnRail() {
		// Moves only in the moving state, at up to 2.5 * 1.5 = 3.75 units per second in the facing
		// direction.
		return sm.isActive("moving") ? (d.facingRight ? 2.5f * speed : -2.5f * speed) : 0f;
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	protected boolean canEnterRail() {
		return true;
	}	

	public static class SpikerData extends SimpleWalkerData {

		@Attribute 
		private boolean facingRight;

		/**
		 * Constructor bound by the Simple XML annotations for position, facingRight and sid;
		 * facingRight is also changed at runtime by the moving state.
		 */
		public SpikerData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
			super(position, sid);
			this.facingRight = facingRight;			
		}
	}

	public class SpikerRepresentation extends MyEntity.Representation {
		
		protected final Animator animator = new Animator();

		public SpikerRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 3, 2);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			float offsetX = 0f;
			super.draw(sb, c);
			// During the last second of hiding the sprite jitters up to 0.5 on x, warning that the
			// spiker is about to come out.
			if (sm.isActive("hiding") && ((1f - sm.percentageFinished()) * getHideTime()) < 1f)
				offsetX = MathUtils.randomFloat(-0.5f, 0.5f);
			float px = getPP(d.position.x, 8f + offsetX);
			float py = getPP(d.position.y, 8f);
			if (hitTimer.isFinished())
				animator.draw(sb, px, py, rot);
			else {
				// While hitTimer runs, the batch is restarted with beginWith, given a value
				// falling from 1 to 0 over the 0.2 seconds, then restored with a normal begin.
				sb.end();
				sb.beginWith(1f - hitTimer.percentageFinished(), 1f);
				animator.draw(sb, px, py, rot);
				sb.endWith();
				sb.begin();
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Every state other than hiding, including moving and dying, uses the armed animation.
			if (sm.isActive("armed"))
				animator.set("spikerArmed");
			else if (sm.isActive("hiding"))
				animator.set("spikerHiding");
			else
				animator.set("spikerArmed");
		}
	}
}
