/*
 * A hero death state that, on its first update, replaces the hero with a ragdoll of six chunks
 * joined by revolute joints, each flung away from fromPosition, and then freezes the hero's own
 * body. Every update afterwards keeps light 0L just above the ragdoll head, or removes it while
 * the head is in lava. It also runs a 3-unit timer that jump or action-B release cuts short. When
 * the timer finishes, the hero is flagged dead and the respawn callback is called.
 */
package entities.hero;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import darkness.Darkness;

import entities.MyEntity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.chunks.CircularChunk;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;
import entities.fluids.Fluid;
import entities.fluids.Lava;

import music.SoundManager;

import physics.Simulator;

import servicelocator.SL;

import utils.StaticVisualArea;
import utils.Timer;

public class HeroStateDying extends AdvancedWalkerState<Hero> {
	/**
	 * Uses a zero-sized visual area for the hero while it is dying.
	 */
	private class HeroRepresentation extends MyEntity.Representation {

		public HeroRepresentation() {
			this.visualArea = new StaticVisualArea(0, 0, 0, 0);
		}
	}

	public enum DeathReason {
		Hit, Drowned, SoulLess, Broken, Poisoned, Fallen
	}

	/**
	 * Null until the first update spawns the ragdoll; getCenterPosition relies on chunksSpawned to
	 * avoid reading it early.
	 */
	private CircularChunk head;
	private final Timer dieTimer = new Timer(3);
	private final Vector2 fromPosition = new Vector2();
	private boolean chunksSpawned = false;
	private final DeathReason reason;
	private final HeroRepresentation rep;
	private final float force;

	public HeroStateDying(final Hero hero, final Vector2 fromPosition, final float force, DeathReason reason) {
		super(hero);
		this.reason = reason;
		rep = new HeroRepresentation();
		this.fromPosition.set(fromPosition);
		this.force = force;
	}

	@Override
	public boolean update(float dTime) {
		if (!chunksSpawned) {

			// The death sound plays only for Broken and Hit.
			if (reason == DeathReason.Broken || reason == DeathReason.Hit) {
				SoundManager.playOmnipresentSound("heroDie1", 0.5f);
			}

			final float friction = 0.2f;
			final float bodyDensity = 1;
			final float extremitiesDensity = 0.5f;
			final float ttl = 20;

			Vector2 position = getPosition();

			// The head sits 0.5 above the hero and gets only a unit direction away from
			// fromPosition. libGDX nor() leaves a zero vector unchanged when both points coincide.
			final Vector2 pos = new Vector2(position.x, position.y + 0.5f);
			final Vector2 vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();

			head = (CircularChunk) SL.get(EntityAssembler.class).assemble(
					new CircularChunk.CircularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroHead", 0.4f, 0.5f, friction,
									!e.getData().facingRight));

			// Only the torso carries force and the hero's velocity. For example, with fromPosition
			// (0,0), hero (3,4), force 5 and velocity (1,0), the result is ((0.6,0.8)·5 + (1,0))·2
			// = (8,8).
			final Vector2 pos1 = new Vector2(position.x, position.y);
			final Vector2 vel1 = new Vector2(pos1.x - fromPosition.x, pos1.y - fromPosition.y);
			vel1.nor();
			vel1.scl(force);
			vel1.add(e.getVelocity());
			vel1.scl(2);

			final RectangularChunk body = (RectangularChunk) SL.get(EntityAssembler.class).assemble(
					new RectangularChunk.RectangularChunkData(new Vector2(pos1.x, pos1.y), vel1, ttl, "heroBody", 0.4f, 0.7f, friction,
									bodyDensity));

			final Vector2 pos2 = new Vector2(position.x + 0.4f, position.y);
			final Vector2 vel2 = new Vector2(pos2.x - fromPosition.x, pos2.y - fromPosition.y);
			vel2.nor();

			final RectangularChunk rightArm = (RectangularChunk) SL.get(EntityAssembler.class).assemble(
					new RectangularChunk.RectangularChunkData(new Vector2(pos2.x, pos2.y), vel2, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

			final Vector2 pos3 = new Vector2(position.x - 0.4f, position.y);
			final Vector2 vel3 = new Vector2(pos3.x - fromPosition.x, pos3.y - fromPosition.y);
			vel3.nor();

			final RectangularChunk leftArm = (RectangularChunk) SL.get(EntityAssembler.class).assemble(
					new RectangularChunk.RectangularChunkData(new Vector2(pos3.x, pos3.y), vel3, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

			final Vector2 pos4 = new Vector2(position.x - 0.2f, position.y - 0.6f);
			final Vector2 vel4 = new Vector2(pos4.x - fromPosition.x, pos4.y - fromPosition.y);
			vel4.nor();

			// Both legs reuse the "heroArm" region and size.
			final RectangularChunk leftLeg = (RectangularChunk) SL.get(EntityAssembler.class).assemble(
					new RectangularChunk.RectangularChunkData(new Vector2(pos4.x, pos4.y), vel4, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

			final Vector2 pos5 = new Vector2(position.x + 0.2f, position.y - 0.6f);
			final Vector2 vel5 = new Vector2(pos5.x - fromPosition.x, pos5.y - fromPosition.y);
			vel5.nor();

			final RectangularChunk rightLeg = (RectangularChunk) SL.get(EntityAssembler.class).assemble(
					new RectangularChunk.RectangularChunkData(new Vector2(pos5.x, pos5.y), vel5, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

			// Links the bottom of the head to the top of the torso, limited to ±45°. The motor at
			// speed 0 with torque 0.1 acts as friction that damps the neck.
			RevoluteJointDef headBodyDef = new RevoluteJointDef();
			headBodyDef.bodyA = head.getBody();
			headBodyDef.bodyB = body.getBody();
			headBodyDef.localAnchorA.set(0, -0.4f);
			headBodyDef.localAnchorB.set(0, 0.35f);
			headBodyDef.lowerAngle = (float) -Math.PI / 4;
			headBodyDef.upperAngle = (float) Math.PI / 4;
			headBodyDef.enableLimit = true;
			headBodyDef.maxMotorTorque = 0.1f;
			headBodyDef.motorSpeed = 0.0f;
			headBodyDef.enableMotor = true;
			SL.get(Simulator.class).getWorld().createJoint(headBodyDef);

			// The arm and leg joints have no limits. They attach at shoulders (±0.18, 0.25) and
			// hips (±0.18, -0.3) on the torso, each at the top of its limb.
			RevoluteJointDef bodyRightArmDef = new RevoluteJointDef();
			bodyRightArmDef.bodyA = body.getBody();
			bodyRightArmDef.bodyB = rightArm.getBody();
			bodyRightArmDef.localAnchorA.set(0.18f, 0.25f);
			bodyRightArmDef.localAnchorB.set(0, 0.3f);
			SL.get(Simulator.class).getWorld().createJoint(bodyRightArmDef);

			RevoluteJointDef bodyLeftArmDef = new RevoluteJointDef();
			bodyLeftArmDef.bodyA = body.getBody();
			bodyLeftArmDef.bodyB = leftArm.getBody();
			bodyLeftArmDef.localAnchorA.set(-0.18f, 0.25f);
			bodyLeftArmDef.localAnchorB.set(0, 0.3f);
			SL.get(Simulator.class).getWorld().createJoint(bodyLeftArmDef);

			RevoluteJointDef bodyRightLegDef = new RevoluteJointDef();
			bodyRightLegDef.bodyA = body.getBody();
			bodyRightLegDef.bodyB = rightLeg.getBody();
			bodyRightLegDef.localAnchorA.set(0.18f, -0.3f);
			bodyRightLegDef.localAnchorB.set(0, 0.25f);
			SL.get(Simulator.class).getWorld().createJoint(bodyRightLegDef);

			RevoluteJointDef bodyLeftLegDef = new RevoluteJointDef();
			bodyLeftLegDef.bodyA = body.getBody();
			bodyLeftLegDef.bodyB = leftLeg.getBody();
			bodyLeftLegDef.localAnchorA.set(-0.18f, -0.3f);
			bodyLeftLegDef.localAnchorB.set(0, 0.25f);
			SL.get(Simulator.class).getWorld().createJoint(bodyLeftLegDef);

			chunksSpawned = true;
			// The hero body is stopped and taken off gravity so it stays in place while the chunks
			// move.
			getBody().setLinearVelocity(0, 0);
			getBody().setGravityScale(0);
		}

		// A button release skips the rest of the wait.
		if (e.jumpReleased || e.actionBReleased) {
			dieTimer.setToZero();
		}

		Fluid<?> fluid = head.getFluid();
		// The head's fluid decides the light: lava removes it.
		if (fluid instanceof Lava) {
			SL.get(Darkness.class).removeLight(0L);
		} else {
			Vector2 headPos = head.getPosition();
			float headRot = head.getBody().getAngle();
			// Places the light 0.6 along the head's local up axis, so it follows the head's
			// rotation.
			SL.get(Darkness.class).positionLight(
					headPos.x + (float) Math.cos((float) Math.PI / 2 + headRot) * 0.6f,
					headPos.y + (float) Math.sin((float) Math.PI / 2 + headRot) * 0.6f,
					0L);
		}

		dieTimer.update(dTime);

		// The respawn callback runs on every update where the timer reports finished.
		if (dieTimer.isFinished()) {
			e.dead = true;
			e.respawnCB.respawn();
		}

		return false;
	}

	public Vector2 getCenterPosition() {
		// Before the ragdoll exists this is the hero's position, afterwards the head's.
		return !chunksSpawned ? e.getPosition() : head.getPosition();
	}

	@Override
	public MyEntity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public float getPriority() {
		return 80;
	}
}
