/*
 * Controls the hero while inside a fluid. onEnter applies the fluid's damping and gravity scale,
 * sets friction to zero, and adds splash and bubble effects for acid and water only. It also
 * attaches a tiny ground sensor with a contact handler and starts a looping underwater sound.
 * groundSensor doubles as the lifetime flag: setting it to null in onLeave makes the handler's
 * removeMe and the sound's shouldStop both return true. Each update checks for a hard landing and
 * for running out of air, moves or brakes horizontally, applies jump-driven upward pushes, and
 * keeps the state active while either of two points above the hero is in the fluid.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.MyEntity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.fluids.Acid;
import entities.fluids.AirFluid;
import entities.fluids.Fluid;
import entities.fluids.Lava;
import entities.fluids.Water;

import music.DynamicSound;
import music.RepeatingDynamicSound;
import music.SoundManager;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateSwimming extends AdvancedWalkerState<Hero> {
	private static final float HORIZONTAL_SPEED = 5;

	private ParticleEffect diveBubbles;
	private ParticleEffect mouthBubbles;

	private BeginEndContactHandler groundCH;
	private Fixture groundSensor;
	protected float lastVelocityY;

	private final Timer airTimer = new Timer(8);
	private final Fluid<?> f;

	/**
	 * canPush needs jump to be released between pushes, and pushTimer sets a minimum gap between
	 * them. lastPush measures time since the last push for both the upward boost and the stroke
	 * animation.
	 */
	private boolean canPush = true;
	private float lastPush = 0;
	private final Timer pushTimer = new Timer(0.1f);

	private final HeroRepresentation rep;

	public HeroStateSwimming(Hero h, Fluid<?> f) {
		super(h);
		this.f = f;
		this.rep = new HeroRepresentation();
	}

	/**
	 * Prefix for the particle effect names. Any fluid other than Acid or Lava, including AirFluid,
	 * maps to "water".
	 */
	private String getFluidString() {
		if (f instanceof Acid) {
			return "acid";
		}
		if (f instanceof Lava) {
			return "lava";
		}
		return "water";
	}

	/**
	 * Only acid and water get splash and bubble effects. Lava and any other fluid get none, which
	 * leaves both bubble fields null.
	 */
	private boolean isFluidFluid() {
		return f instanceof Acid || f instanceof Water;
	}

	@Override
	public void onEnter() {
		super.onEnter();

		Vector2 position = getPosition();
		if (isFluidFluid()) {
			SL.get(ParticleManager.class).add(getFluidString() + "Splash2", position.x, position.y + 0.6f);
		}
		getBody().setLinearDamping(f.getLinearDampening());
		getBody().setGravityScale(f.getGravityScale());
		e.main.setFriction(0);

		if (isFluidFluid()) {
			mouthBubbles = SL.get(ParticleManager.class).add(getFluidString() + "Bubble2", position.x, position.y, new ParticleManager.RemoveChecker() {
				@Override
				public boolean shouldRemove() {
					// The emitter is removed once this state is disabled, so the bubbles do not
					// outlive the swim.
					return !isEnabled;
				}
			}, new ParticleManager.PauseChecker() {
				@Override
				public boolean isPaused() {
					return false;
				}
			});
		} else {
			mouthBubbles = null;
		}

		if (isFluidFluid()) {
			diveBubbles = SL.get(ParticleManager.class).add(getFluidString() + "Bubble4", position.x, position.y, new ParticleManager.RemoveChecker() {
				@Override
				public boolean shouldRemove() {
					return !isEnabled;
				}
			}, new ParticleManager.PauseChecker() {
				@Override
				public boolean isPaused() {
					return false;
				}
			});
		} else {
			diveBubbles = null;
		}

		e.resetApex();

		// Sensor fixture of radius 0.01, placed 0.9 below the body centre and colliding only with
		// Solid. It detects the floor of the fluid.
		groundSensor = Box2DUtils.createCircleFixture(getBody(), 0.01f, new Vector2(0, -0.9f), 0, 0, FC.Hero, new FC[] { FC.Solid },
				true, null);
		groundCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
			@Override
			public boolean removeMe() {
				return groundSensor == null;
			}
		});
		// Seeded here so the landing check in the first update uses the speed the hero had on
		// entering.
		lastVelocityY = e.getVelocity().y;

		SoundManager.playDynamicSound(new RepeatingDynamicSound("hero/underwater", 0.5f, new DynamicSound.IPositionCallback() {
			@Override
			public Vector2 getPosition() {
				return e.getPosition();
			}
		}, new RepeatingDynamicSound.IPauseCallback() {
			@Override
			public boolean isPaused() {
				return false;
			}
		}, new RepeatingDynamicSound.IStopCallback() {
			@Override
			public boolean shouldStop() {
				return groundSensor == null;
			}
		}));
	}

	@Override
	public void onLeave() {
		super.onLeave();

		Vector2 position = getPosition();
		if (isFluidFluid()) {
			SL.get(ParticleManager.class).add(getFluidString() + "Splash2", position.x, position.y + 0.3f);
		}
		getBody().setLinearDamping(0);
		getBody().setGravityScale(1);
		Vector2 velocity = getBody().getLinearVelocity();
		// Upward speed is clamped to 3 when leaving, so a swimmer breaking the surface does not
		// shoot far up.
		getBody().setLinearVelocity(velocity.x, Math.min(3, velocity.y));
		e.main.setFriction(0);

		// The sensor is destroyed and then nulled; the null is what ends the contact handler and
		// the underwater sound.
		getBody().destroyFixture(groundSensor);
		groundSensor = null;
	}

	@Override
	public boolean update(float dTime) {
		boolean finished = true;

		Vector2 velocity = getBody().getLinearVelocity();

		if (groundCH.isHitting()) {
			// Touching solid ground kills the hero if the vertical speed saved at the end of the
			// previous update was below -23.
			if (lastVelocityY < -23) {
				e.kill(getPosition(), 0, HeroStateDying.DeathReason.Broken);
			}
		}

		// An AirFluid never uses up air. In any other fluid, airTimer keeps running, and when it
		// finishes the hero drowns.
		if (!(f instanceof AirFluid)) {
			airTimer.update(dTime);
			if (airTimer.isFinished()) {
				e.kill(getPosition(), 0, HeroStateDying.DeathReason.Drowned);
			}
		}

		if (getRailCart().isAttached()) {
			getRailCart().leaveRail();
		}

		Vector2 position = getPosition();

		if (e.left) {
			getBody().setLinearVelocity(-HORIZONTAL_SPEED, velocity.y);
			e.getData().facingRight = false;
		} else if (e.right) {
			getBody().setLinearVelocity(HORIZONTAL_SPEED, velocity.y);
			e.getData().facingRight = true;
		} else {
			// With no left or right input, an impulse of 3000 * dTime (48 at dTime 0.016) pushes
			// against the horizontal motion. Below a speed of 0.1 the velocity is snapped to zero
			// so the signum-based push stops flipping direction.
			getBody().applyLinearImpulse(-Math.signum(velocity.x) * 3000 * dTime, 0, position.x, position.y, true);
			if (Math.abs(velocity.x) < 0.1f) {
				getBody().setLinearVelocity(0, velocity.y);
			}
		}

		// A push starts when jump is held, the cooldown has finished and jump was released since
		// the last push. It restarts the stroke animation and plays bubbles and a sound.
		if (e.jump && pushTimer.isFinished() && canPush) {
			pushTimer.reset();
			canPush = false;
			lastPush = 0;
			rep.resetAnimation();
			SL.get(ParticleManager.class).add(getFluidString() + "Bubble1", position.x, position.y);
			SoundManager.playOmnipresentSound("heroWaterJump1", 0.5f);
		}

		if (e.jumpReleased) {
			canPush = true;
		}
		pushTimer.update(dTime);

		lastPush += dTime;
		velocity = getBody().getLinearVelocity();
		// For the first 0.08 after a push, while jump stays held, vertical speed is set to 8. This
		// is skipped if the hero was sinking faster than 5 in the previous step.
		if (lastPush < 0.08f && e.jump && lastVelocityY > -5f) {
			getBody().setLinearVelocity(velocity.x, 8);
		}

		if (mouthBubbles != null) {
			mouthBubbles.setPosition(position.x * 8, position.y * 8 + 3);
		}
		if (diveBubbles != null) {
			diveBubbles.setPosition(position.x * 8, position.y * 8 + 3);
		}

		// Once the hero sinks slower than 7, the dive bubbles stop emitting and the particles
		// already out finish on their own.
		if (velocity.y > -7) {
			if (diveBubbles != null) {
				diveBubbles.allowCompletion();
			}
		}

		lastVelocityY = velocity.y;

		// Returns true, meaning done, only when neither point 0.3 nor 0.8 above the body position
		// is inside the fluid.
		if (f.isIn(position.x, position.y + 0.3f) || f.isIn(position.x, position.y + 0.8f)) {
			finished = false;
		}

		return finished;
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
		private int lastFrame = 0;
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
			// air falls from 1 toward 0 as the air timer runs, tinting the hero from white toward
			// blue. Poison takes precedence: poison 0.5 gives a tint of (0.5, 1, 0.5).
			float air = 1f - airTimer.percentageFinished();
			float poison = e.getPoisonFactor();
			if (poison > 0) {
				sb.setColor(1 - poison, 1, 1 - poison, 1);
			} else {
				sb.setColor(air, air, 1f, 1f);
			}
			animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 0), !e.getData().facingRight);
			// The batch colour is reset so later draws are not tinted.
			sb.setColor(Color.WHITE);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// The forward stroke plays while steering or for 0.8 after a push, otherwise the idle
			// pose plays.
			if (e.left || e.right || lastPush < 0.8f) {
				animator.set("heroSwimForward");
				// Fires on the step the animation moves from frame 1 to frame 2, so the stroke
				// sound and bubbles happen once per cycle.
				if (animator.getFrame() == 2 && lastFrame == 1) {
					SoundManager.playOmnipresentSound("heroWaterJump1", 0.2f);
					if (!(f instanceof AirFluid)) {
						ParticleEffect pe = SL.get(ParticleManager.class).add(getFluidString() + "Bubble3", getPosition().x,
								getPosition().y);
						if (!e.getData().facingRight) {
							// When facing left, the first emitter's angle range is set to -60 to
							// 60 so the bubbles go the other way.
							pe.getEmitters().get(0).getAngle().setHigh(-60, 60);
						}
					}
				}
				lastFrame = animator.getFrame();
			} else {
				animator.set("heroSwimIdle");
			}

			animator.update(dTime);
		}

		/**
		 * Called when a push starts, so the stroke animation begins again from its first frame.
		 */
		public void resetAnimation() {
			animator.resetAnimation();
		}
	}
}
