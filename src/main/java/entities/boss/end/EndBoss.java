/*
 * Runs the final boss fight: a hovering body that bobs around a fixed height, switches between two
 * attacks (paired mine deployers and a six-shot laser), and is moved by script events from idle to
 * active, dying and a chunk explosion. A random pick weighted by stateProps chooses each attack
 * once the laser and both deployers have gone idle. A boomerang striking the head fixture while
 * the laser fires calls Laser.hit, whose hit state runs EndBoss.hit to take health. Health,
 * hurtTimer, stateProps, wiggleY and the outer state machine are shared by the inner classes and
 * the representation. A script must send endBossActivate before any attack runs.
 */
package entities.boss.end;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import debug.DSM;

import entities.EntityManager;
import entities.MyEntity;
import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;

import java.util.ArrayList;
import java.util.List;

import music.DynamicSound;
import music.RepeatingDynamicSound;
import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.Simulator;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.ParticleUtils;
import utils.ShapeDrawer;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

public class EndBoss extends MyEntity<EndBoss.EndBossData> implements IAttractingEntity, IScriptable {

	/**
	 * Serialized boss data; the constructor copies initialPosition over position, so the boss
	 * starts from initialPosition whatever position was stored.
	 */
	public static class EndBossData extends MyEntityData {
		@Element(name = "initialPosition")
		private final Vector2 initialPosition;

		public EndBossData(@Element(name = "position") Vector2 position, @Element(name = "initialPosition") Vector2 initialPosition, @Attribute(name = "sid") long sid) {
			super(position, sid);
			this.initialPosition = initialPosition;
			this.position.set(initialPosition);
		}
	}

	/**
	 * Normal play takes three hits; with DSM.forceQuickEndBoss a single hit removes all of it.
	 */
	public static final float MAX_HEALTH = 3;

	/**
	 * Restarted by hit(); while it runs, update adds a dip to the bob and the base is drawn with
	 * tint factor 1 instead of 0.5.
	 */
	private final Timer hurtTimer = new Timer(0.5F);
	/**
	 * Repeating 2.5 s blink cycle whose delegate resets it so it loops; update only advances it
	 * once health is below half, scaled by a speed factor.
	 */
	private final Timer blinkTimer = new Timer(2.5F, true, new Timer.Delegate() {
		@Override
		public void fire(Timer t) {
			t.reset();
		}
	});
	private float health = MAX_HEALTH;
	private boolean dead = false;
	private final StateMachine sm = new StateMachine();
	private boolean hidden = false;

	private final Laser laser = new Laser();

	private final MineDeployer mineDeployerLeft = new MineDeployer(-2.7F);
	private final MineDeployer mineDeployerRight = new MineDeployer(2.7F);

	private boolean isDying = false;
	private boolean isDead = false;

	/**
	 * Attack weights passed to MathUtils.randomIndex, index 0 for mines and 1 for laser; picking
	 * one attack raises the other's weight. Trace from {1,0}: mines give {1,2}, then a laser pick
	 * gives {2,2}, which is halved to {1,1}.
	 */
	private Float[] stateProps = DSM.forceQuickEndBoss() ? new Float[] { 0f, 1f } : new Float[] { 1f, 0f };

	private float wiggleTime = 0;
	private float wiggleY = 0;
	private final float initialY;

	/**
	 * Holds an engine's offset and a world position computed once from d.position at construction;
	 * the representation adds wiggleY when drawing.
	 */
	public class JetEngine {
		private final Vector2 offset = new Vector2();
		private final Vector2 position = new Vector2();

		public JetEngine(Body body, Vector2 offset) {
			this.offset.set(offset);
			float x = d.position.x;
			position.set(offset.x + x, d.position.y);
		}
	}

	private final JetEngine leftEngine;
	private final JetEngine rightEngine;

	public EndBoss(EndBossData data) {
		super(data, null);

		// Because EndBossData copies initialPosition into position, this is initialPosition.y;
		// update pins the body to this height plus the bob.
		initialY = data.position.y;

		hurtTimer.setToZero();

		// Engines must exist before setRepresentation, because the MyRepresentation constructor
		// reads leftEngine and rightEngine.
		leftEngine = new JetEngine(body, new Vector2(-5.6F, 3));
		rightEngine = new JetEngine(body, new Vector2(5.7F, 3));

		setRepresentation(new MyRepresentation());

		Box2DUtils.createPolygonFixture(body, 9, 5, new Vector2(), 1, 0, FC.Enemy, new FC[] {}, true, this);
		// Head sensor of radius 0.7 at y+0.6, the same height as the laser origin; a boomerang
		// landing here either counts as a hit while the laser fires or is deflected.
		Box2DUtils.createCircleFixture(body, 0.7F, new Vector2(0, 0.6F), 1, 1, FC.Enemy, new FC[] { FC.Boomerang, FC.Hero }, true, new IBoomerangTarget() {
			@Override
			public Vector2 getPosition() {
				return data.position;
			}

			@Override
			public boolean hit(Boomerang b, float hitDir) {
				// deflect
				if (laser.isHittable())
					laser.hit();
				else {
					// Angle from the boss centre to the boomerang, so it is pushed straight away;
					// a boomerang directly to the right gives 0 rad and keeps moving right.
					float deflectDir = (float) Math.atan2(b.getPosition().y - data.position.y, b.getPosition().x - data.position.x);
					b.deflect(deflectDir);
				}
				return false;
			}

			@Override
			public boolean isAimableAt(Vector2 fromPosition) {
				return true;
			}
		});

		// No timeout, so the boss stays here after losing its last health until a script sends
		// endBossDie.
		sm.addState("dying", new StateMachine.BaseState());

		// For these 6.5 s, update makes the small explosions more frequent and the base fades,
		// then the chunks burst out.
		sm.addState("dieForReal", new StateMachine.TimedState(6.5F, "dieForRealReal"));
		sm.addState("dieForRealReal", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				// Seven chunks move at speed 1.4 along dir, starting from π/2 (straight up, i=0).
				// i=1: π/2 − 1.5·π/2 ≈ −0.785; i=2: 2.5·π/2 ≈ 3.93; i=3: π; i=4: 0; i=5: ≈0.314;
				// i=6: ≈1.885. For example, i=4 gets velocity (1.4, 0).
				for (int i = 0; i < 7; i++) {
					float dir = 1.5707964F;
					Vector2 position = data.position;
					String index = "endBossChunkCenterTop";
					if (i == 1) {
						index = "endBossChunkCenterBottomRight";
						position = MathUtils.offsetVector2(data.position, 2, 0);
						dir -= 1.5F * dir;
					}
					else if (i == 2) {
						index = "endBossChunkCenterBottomLeft";
						position = MathUtils.offsetVector2(data.position, -2, 0);
						dir *= 2.5F;
					}
					else if (i == 3) {
						index = "endBossChunkHead";
						position = MathUtils.offsetVector2(data.position, -3, 0);
						dir *= 2F;
					}
					else if (i == 4) {
						index = "endBossChunkHead";
						position = MathUtils.offsetVector2(data.position, 3, 0);
						dir = 0;
					}
					else if (i == 5) {
						index = "endBossChunkEngine";
						position = MathUtils.offsetVector2(data.position, 5, 1);
						dir *= 0.2F;
					}
					else if (i == 6) {
						index = "endBossChunkEngine";
						position = MathUtils.offsetVector2(data.position, -5, 1);
						dir *= 1.2F;
					}

					float speed = 1.4F;
					Vector2 sVel = MathUtils.offsetVector2(new Vector2(), (float) Math.cos(dir) * speed, (float) Math.sin(dir) * speed);
					SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(position, sVel, 100, TextureLoader.loadPacked("entities", index), 0.2F, dir, MathUtils.randomFloat(-0.002F, 0.002F), 0));
				}
				SL.get(ParticleManager.class).add("endBossBigExplosion1", data.position.x, data.position.y + 0.6F);
			}
		});
		sm.addState("idle", new StateMachine.BaseState(), true);
		// One-second pause after endBossActivate before the attack loop starts.
		sm.addState("preActive", new StateMachine.TimedState(1, "active"));
		sm.addState("active", new StateMachine.BaseState());
		sm.addState("releaseGenie", new StateMachine.BaseState());

		// Looping engine sound that follows the boss, pauses while hidden and stops once the
		// entity is destroyed.
		SoundManager.playDynamicSound(new RepeatingDynamicSound("heli/engine", 0.9F, new DynamicSound.IPositionCallback() {
			@Override
			public Vector2 getPosition() {
				return data.position;
			}
		}, new RepeatingDynamicSound.IPauseCallback() {
			@Override
			public boolean isPaused() {
				return EndBoss.this.hidden;
			}
		}, new RepeatingDynamicSound.IStopCallback() {
			@Override
			public boolean shouldStop() {
				return isDestroyed();
			}
		}));
	}

	/**
	 * Called from the laser's hit state. It restarts the dive and flash, takes one health (or all
	 * of it with the debug flag) and clamps at 0. It then sets the weights to {1,0}, so the laser
	 * weight is zero right after a hit.
	 */
	protected void hit() {
		hurtTimer.reset();
		health -= DSM.forceQuickEndBoss() ? MAX_HEALTH : 1;
		health = Math.max(0, health);

		// trigger particles
		SL.get(ParticleManager.class).add("endBossExplosion1", d.position.x, d.position.y + 0.6F);

		stateProps[1] = 0F;
		stateProps[0] = 1F;
	}

	@Override
	protected Body createBody(Vector2 position) {
		// Its pose is overwritten by setTransform on every update.
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, true);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);

		sm.update(dTime);
		// Attacks and the death check run only in the active state, so nothing happens until a
		// script event.
		if (sm.isActive("active")) {
			laser.update(dTime);

			mineDeployerLeft.update(dTime);
			mineDeployerRight.update(dTime);

			// A new attack starts only after the laser and both deployers are idle. The right
			// deployer starts delayed through preCharging (0.9 s) and the left starts charging at
			// once, so their drops are staggered.
			if (!mineDeployerLeft.isActive() && !mineDeployerRight.isActive() && !laser.isActive()) {
				int r = MathUtils.randomIndex(stateProps);
				if (r == 0) {
					mineDeployerRight.activate(true);
					mineDeployerLeft.activate(false);
					stateProps[1] += 2;
				}
				else if (r == 1) {
					laser.activate();
					stateProps[0]++;
				}

				// Halving once both weights reach 2 keeps them from growing without bound.
				if (stateProps[0] >= 2 && stateProps[1] >= 2) {
					stateProps[0] /= 2;
					stateProps[1] /= 2;
				}
			}

			if (health <= 0) {
				isDying = true;
			}
			// isDead makes the script and dying state fire once; leaving active stops this block
			// on later frames anyway.
			if (isDying && !isDead) {
				SL.get(ScriptManager.class).setScript("endBossFightEnd");
				sm.setState("dying");
				isDead = true;
			}
		}

		wiggleTime += dTime;
		// Bob of ±0.2 units with a period of 2π/5 ≈ 1.26 s.
		wiggleY = (float) Math.cos(wiggleTime * 5F) * 0.2F;

		if (!hurtTimer.isFinished()) {
			// add a little dive
			wiggleY += 0.5F - (float) Math.pow(hurtTimer.percentageFinished() - 0.5F, 2);
		}


		float oy = initialY + wiggleY;
		// The body is pinned here each frame, so physics forces do not move the boss.
		body.setTransform(d.position.x, oy, 0);

		hurtTimer.update(dTime);

		// In normal play this means health 1 or 0. Worked interval: health 1 gives (0.5/1.5)·2+1 ≈
		// 1.67; health 0 gives 3.
		if (health < MAX_HEALTH / 2F) {
			// For health from 1.5 down to 0 the interval grows from 1 to 3.
			float interval = (1.5F - health) / 1.5F * 2F + 1;
			// Roughly a 2% chance each frame of a small explosion somewhere along the 10-unit-wide
			// hull.
			if (!sm.isActive("dieForRealReal") && MathUtils.randomFloat(1) < 0.02F) {
				SoundManager.playSound("heli/smallExplosion", 1, d.position);

				// small explosions
				ParticleManager manager = SL.get(ParticleManager.class);
				float x = d.position.x;
				manager.add("endBossExplosion1", MathUtils.randomFloat(-5F, 5F) + x, d.position.y + MathUtils.randomFloat(-0.6F, 1F));
			}

			if (sm.isActive("dieForReal")) {
				// Grows from 3 at the start to 12 at 4.5 s. Once past 12, the random 3–12 check
				// always passes, leaving only the 20% roll; the 100 cap is not reached within 6.5
				// s.
				interval = Math.min(100, sm.getTimeRunning() * 2 + 3.0F);
				if (!sm.isActive("dieForRealReal") && MathUtils.randomFloat(1) < 0.2F && interval > MathUtils.randomFloat(3F, 12F)) {
					SoundManager.playSound("heli/smallExplosion", 1, d.position);

					// small explosions
					ParticleManager manager = SL.get(ParticleManager.class);
					float x = d.position.x;
					manager.add("endBossExplosion1", MathUtils.randomFloat(-5F, 5F) + x, d.position.y + MathUtils.randomFloat(-0.6F, 1F));
				}
			}

			// Scaling the timer step speeds up blinking; at interval 3 the 2.5 s cycle takes about
			// 0.83 s.
			blinkTimer.update(dTime * interval);
		}
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public List<IAttractor> getAttractors() {
		// A new list each call holding one attractor that is always active, follows the boss and
		// has near 5 and far 20.
		return new ArrayList<IAttractor>() {
			private static final long serialVersionUID = 1L;
			{
				add(new IAttractor() {
					@Override
					public boolean isActive() {
						return true;
					}

					@Override
					public Vector2 getPosition() {
						return d.position;
					}

					@Override
					public float getNear() {
						return 5.0F;
					}

					@Override
					public float getFar() {
						return 20.0F;
					}
				});
			}
		};
	}

	@Override
	public int getZ() {
		return -1;
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		// Script events: endBossActivate starts the fight, endBossDie starts the final explosion,
		// and endBossReleaseGenie spawns a GenieScripted at the boss and switches to a state in
		// which the back and grabber are no longer drawn. Returning null gives no pause hook.
		if (so instanceof EventSO) {
			EventSO eso = (EventSO) so;
			if (eso.value.equals("endBossActivate")) {
				sm.setState("preActive");
			}
			else if (eso.value.equals("endBossDie")) {
				sm.setState("dieForReal");
			}
			else if (eso.value.equals("endBossReleaseGenie")) {
				sm.setState("releaseGenie");
				SL.get(EntityAssembler.class).assemble(new GenieScripted.GenieScriptedData(d.position, true, 123));
			}
		}
		return null;
	}

	/**
	 * Drops four mines per activation at offsetX from the centre. Cycle: optional preCharging 0.9
	 * s, charging 0.5 s, charged 1.25 s (the mine is spawned and lowered), then deploy releases it
	 * and returns to charging until four are out. That is 4 × 1.75 = 7 s, plus 0.9 s when delayed.
	 */
	private class MineDeployer {
		private EndBossMine inDeployment = null;
		private final StateMachine smMineDeployer = new StateMachine();
		private int numDeployed = 0;

		public MineDeployer(final float offsetX) {
			smMineDeployer.addState("idle", new StateMachine.BaseState(), true);
			smMineDeployer.addState("preCharging", new StateMachine.TimedState(0.9F, "charging"));
			smMineDeployer.addState("charging", new StateMachine.TimedState(0.5F, "charged"));
			smMineDeployer.addState("charged", new StateMachine.TimedState(1.25F, "deploy") {
				@Override
				public void onEnter(Object payload) {
					Vector2 position = new Vector2();
					position.x = d.position.x + offsetX;
					position.y = d.position.y;
					inDeployment = (EndBossMine) SL.get(EntityAssembler.class).assemble(new EndBossMine.EndBossMineData(position, EndBoss.this));
				}

				@Override
				public String onUpdate(float dTime) {
					float x = d.position.x + offsetX;
					// The mine sinks 1.6 units below the boss, reaching full depth at 1/1.4 ≈ 71%
					// of the 1.25 s, and is then held there until release.
					float y = d.position.y - 1.6F * Math.min(1, percentageFinished() * 1.4F);
					inDeployment.fixTo(x, y, 0);
					return null;
				}
			});
			smMineDeployer.addState("deploy", new StateMachine.BaseState() {
				@Override
				public void onEnter(Object payload) {
					// The mine is let go with the body's current velocity and the reference is
					// cleared, so a later charged state spawns a fresh one.
					inDeployment.release(body.getLinearVelocity());
					inDeployment = null;
					numDeployed++;
					SoundManager.playSound("heli/mineDrop", 1, d.position);
				}

				@Override
				public String update(float dTime) {
					// numDeployed of 1 to 3 loops back to charging; reaching 4 ends the activation
					// in idle.
					return numDeployed >= 4 ? "idle" : "charging";
				}
			});
		}

		public boolean isActive() {
			return !smMineDeployer.isActive("idle");
		}

		public void activate(boolean delayed) {
			assert !isActive();
			if (delayed) {
				smMineDeployer.setState("preCharging");
			}
			else {
				smMineDeployer.setState("charging");
			}
			// Reset after the state change; the count only rises later in deploy, so the order
			// does not matter.
			numDeployed = 0;

		}

		public void update(float dTime) {
			smMineDeployer.update(dTime);
		}
	}

	/**
	 * Beam cycle: preTargeting 0.2 s, targeting 0.8 s, preShooting 0.2 s, shooting 1.2 s, then
	 * back to preTargeting. Its origin sits 0.6 above the boss position, taken once at
	 * construction.
	 */
	private class Laser {
		/**
		 * Glow particle that flies from a random point 0.8–1.5 units around the laser origin into
		 * it. ttl is flight progress from 0 to 1.
		 */
		private class Part {
			private final Vector2 startPosition = new Vector2();
			private float ttl = 0;
			private float activeTime = 0;

			private boolean active = false;

			private void init() {
				float dir = MathUtils.randomFloat(0, 6.2831855F);
				float dist = MathUtils.randomFloat(0.8F, 1.5F);

				startPosition.set(position.x + (float) Math.cos(dir) * dist, position.y + (float) Math.sin(dir) * dist);
				ttl = MathUtils.randomFloat(0, 1);
			}

			public void update(float dTime) {
				// ttl advances at 2 per second, so each flight lasts 0.5 s before a new start
				// point is picked.
				ttl += 2 * dTime;
				if (ttl > 1) {
					ttl -= 1;
					float dir = MathUtils.randomFloat(0, 6.2831855F);
					float dist = MathUtils.randomFloat(0.8F, 1.5F);

					startPosition.set(position.x + (float) Math.cos(dir) * dist, position.y + (float) Math.sin(dir) * dist);
				}

				if (active)
					activeTime += dTime;
			}

			public void draw(MySpriteBatch sb) {
				float x = EasingUtils.inQuad(startPosition.x, position.x, ttl);
				float y = EasingUtils.inQuad(startPosition.y, position.y, ttl);
				// Alpha is ttl · min(1, activeTime·3): invisible while inactive, fully faded in
				// about 0.33 s after activate. The ×8 matches the other laser drawing.
				sb.setColor(0, 1, 0, ttl * Math.min(1, activeTime * 3));
				DrawUtils.draw(sb, tr, x * 8, y * 8, ttl * 10);
			}

			public void activate() {
				active = true;
			}

			public void deactivate() {
				active = false;
				// Clearing activeTime hides every particle again when a shot fires.
				activeTime = 0;
			}
		}

		private final Part[] parts = new Part[15];

		private final StateMachine sm = new StateMachine();

		private HeroWisp hw = null;

		private final Color laserColor = Color.GREEN;
		private final Color targetColor = new Color(0, 0.7F, 0, 0.5F);

		private final Vector2 targetPosition = new Vector2();
		private final Vector2 position = new Vector2(d.position.x, d.position.y + 0.6F);
		private final TextureRegion bg = TextureLoader.loadPacked("entities", "endBossLaserBG");
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "glowParticle1");

		private int numShots = 0;

		public Laser() {
			for (int i = 0; i < 15; i++) {
				parts[i] = new Part();
				parts[i].init();
			}

			sm.addState("idle", new StateMachine.BaseState(), true);

			sm.addState("hit", new StateMachine.TimedState(2.0F, "idle") {
				@Override
				public void onEnter(Object payload) {
					super.onEnter(payload);
					EndBoss.this.hit();
				}
			});

			sm.addState("preTargeting", new StateMachine.TimedState(0.2F, "targeting") {
				@Override
				public void onEnter(Object payload) {
					super.onEnter(payload);
					for (int i = 0; i < 15; i++)
						parts[i].activate();
				}

				@Override
				public String onUpdate(float dTime) {
					// After the sixth shot numShots is 6, so the next preTargeting update ends the
					// attack in idle.
					return numShots > 5 ? "idle" : null;
				}
			});
			sm.addState("targeting", new StateMachine.TimedState(0.8F, "preShooting") {
				private boolean startedSound = false;

				@Override
				public String onUpdate(float dTime) {
					// Tracks the wisp exactly while the thin aiming line grows; the sound starts
					// once, during the last 0.4 s.
					targetPosition.set(hw.getPosition());
					if (!startedSound && getTimeLeft() < 0.4F) {
						SoundManager.playSound("heli/laser", 0.5F, d.position);
						startedSound = true;
					}
					return null;
				}

				@Override
				public void onEnter(Object payload) {
					startedSound = false;
				}
			});
			sm.addState("preShooting", new StateMachine.TimedState(0.2F, "shooting") {
				@Override
				public String onUpdate(float dTime) {
					// Target x drifts toward the wisp at 1.5 units/s, and y stays fixed, so a
					// quick wisp can dodge.
					if (hw.getPosition().x > targetPosition.x)
						targetPosition.x += 1.5F * dTime;
					else
						targetPosition.x -= 1.5F * dTime;
					return null;
				}
			});
			sm.addState("shooting", new StateMachine.TimedState(1.2F, "preTargeting") {
				@Override
				public void onEnter(Object payload) {
					super.onEnter(payload);

					for (int i = 0; i < 15; i++)
						parts[i].deactivate();

					SL.get(ParticleManager.class).add("endBossLaserBase1", position.x, position.y);

					numShots++;

					float ax = position.x;
					float ay = position.y;
					float bx = targetPosition.x;
					float by = targetPosition.y;

					for (int i = 0; i < 20; i++) {
						// Twenty particles spread from the origin out to 19/20·2.5 = 2.375 times
						// the origin-to-target distance.
						float x = ax + (bx - ax) * (i / 20F) * 2.5F;
						float y = ay + (by - ay) * (i / 20F) * 2.5F;
						SL.get(ParticleManager.class).add("endBossLaser1", x, y);
					}
				}

				private final RayCastCallback cb = new RayCastCallback() {
					@Override
					public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
						// Box2D stops the ray cast when this returns 0 and continues with 1, so
						// the first wisp fixture hit is killed.
						if (fixture.getUserData() instanceof HeroWisp) {
							HeroWisp hw = (HeroWisp) fixture.getUserData();
							hw.kill();
							return 0;
						}

						return 1;
					}
				};

				@Override
				public String onUpdate(float dTime) {
					// The ray runs from the origin to targetPosition, while the drawn beam reaches
					// 2.5 times as far.
					SL.get(Simulator.class).getWorld().rayCast(cb, position, targetPosition);

					if (hw.getPosition().x > targetPosition.x)
						targetPosition.x += 1.5F * dTime;
					else
						targetPosition.x -= 1.5F * dTime;
					return null;
				}
			});
		}

		public void draw(MySpriteBatch sb, Camera c) {
			// The aiming line widens from 0 to 0.8 during targeting and stays at 0.8 during
			// preShooting.
			if (sm.isActive("targeting", "preShooting")) {
				Matrix4 mat = c.getCombinedMatrix();
				ShapeDrawer.begin(mat, sb, ShapeRenderer.ShapeType.Filled, targetColor);

				float ax = position.x * 8;
				float ay = position.y * 8;
				float bx = targetPosition.x * 8;
				float by = targetPosition.y * 8;
				bx = ax + (bx - ax) * 2.5F;
				by = ay + (by - ay) * 2.5F;

				float width;
				if (sm.isActive("targeting"))
					width = sm.percentageFinished() * 0.8F;
				else
					width = 0.8F;

				ShapeDrawer.rectLine(ax, ay, bx, by, width);
				ShapeDrawer.end(sb);
			}
			else if (sm.isActive("shooting")) {
				Matrix4 mat = c.getCombinedMatrix();
				ShapeDrawer.begin(mat, sb, ShapeRenderer.ShapeType.Filled, laserColor);

				float ax = position.x * 8;
				float ay = position.y * 8;
				float bx = targetPosition.x * 8;
				float by = targetPosition.y * 8;
				bx = ax + (bx - ax) * 2.5F;
				by = ay + (by - ay) * 2.5F;

				float width = 2.5F;
				// The beam eases from 0.8 to 2.5 over the first 10% of the shot and thins to 0
				// over the last 10%.
				if (sm.percentageFinished() > 0.9F) {
					// fade out
					width = EasingUtils.inCubic(1, 0, (sm.percentageFinished() - 0.9F) * 10F) * 2.5F;
				}
				else if (sm.percentageFinished() < 0.1F) {
					width = 0.8F + EasingUtils.outExpo(0, 1, sm.percentageFinished() * 10F) * 1.7F;
				}

				ShapeDrawer.rectLine(ax, ay, bx, by, width);
				ShapeDrawer.end(sb);

				// A background strip is stretched over the beam length w and turned by a quarter
				// turn from the beam angle.
				float rot = (float) Math.atan2(by - ay, bx - ax);
				float w = (float) Math.sqrt(Math.pow(ax - bx, 2) + Math.pow(ay - by, 2));
				DrawUtils.drawStretched(sb, bg, bx, by, 8, w, rot + 1.5707964F);
			}

			for (int i = 0; i < 15; i++)
				parts[i].draw(sb);
			// Part.draw leaves a green tint, so white is restored for later drawing.
			sb.setColor(Color.WHITE);
		}

		public boolean isActive() {
			return !sm.isActive("idle");
		}

		public void activate() {
			assert !isActive();
			numShots = 0;
			sm.setState("preTargeting", true);
		}

		public void update(float dTime) {
			// Looked up lazily before sm.update, since the targeting and shooting states read hw
			// without a null check.
			if (hw == null)
				hw = SL.get(EntityManager.class).getFirst(HeroWisp.class);

			for (int i = 0; i < 15; i++)
				parts[i].update(dTime);

			sm.update(dTime);
		}

		/**
		 * Switches to the 2 s hit state, which ends this laser cycle and, through its onEnter,
		 * takes health; the final-hit sound plays when health is at 0.
		 */
		public void hit() {
			assert isHittable();
			sm.setState("hit", true);

			if (health <= 0)
				SoundManager.playSound("heli/lastHit", 1, d.position);
			else
				SoundManager.playSound("heli/hit", 1, d.position);
		}

		public boolean isHittable() {
			// The head can only be hit while the beam is firing.
			return sm.isActive("shooting");
		}
	}

	private class MyRepresentation extends Representation {
		private final TextureRegion grabberClosed = new TextureRegion(TextureLoader.loadPacked("entities", "endBossArm"), 0, 32, 32, 32);
		private final TextureRegion base = TextureLoader.loadPacked("entities", "endBossBase");
		private final TextureRegion closedLaser = TextureLoader.loadPacked("entities", "endBossClosedLaser");
		private final TextureRegion back = TextureLoader.loadPacked("entities", "endBossBack");
		private final TextureRegion ring = TextureLoader.loadPacked("entities", "riddleRing");

		private class JetEngineRepresentation {
			private final Animator exhaust = new Animator();
			private final JetEngine engine;
			private final ParticleEffect pe;

			public JetEngineRepresentation(JetEngine engine) {
				exhaust.set("heliJetEngineExhaust");
				this.engine = engine;
				pe = SL.get(ParticleManager.class).add("heliJetEngineExhaust1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
					@Override
					public boolean shouldRemove() {
						return hidden;
					}
				});
			}

			public void draw(MySpriteBatch sb) {
				if (!hidden) {
					float centerX = engine.position.x;
					float centerY = engine.position.y + wiggleY;
					float px = getPP(centerX, 0);
					float py = getPP(centerY, 0);
					float x = px - 0;
					float y = py - 18.5F + 7;
					exhaust.draw(sb, exhaust.getWidth() / 2F + x, exhaust.getHeight() / 2F + y, 0);
					// The emission angle spans −π/2 ± 0.1 rad around straight down.
					ParticleUtils.setRotation(pe, -1.6707963267948966F, -1.4707963267948966F);
					x = px - (float) Math.cos(Math.PI / 2D) * 10.5F;
					// cos(π/2) is about 0 and sin(π/2) is 1, so the effect sits at the engine x
					// and 3.5 below the engine y (−10.5 + 7).
					y = py - (float) Math.sin(Math.PI / 2D) * 10.5F + 7;
					pe.setPosition(x, y);
				}
			}

			public void update(float dTime) {
				exhaust.update(dTime);
			}
		}

		private final JetEngineRepresentation left;
		private final JetEngineRepresentation right;

		public MyRepresentation() {
			// The 20×20 visual area follows the boss position.
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 20, 20);

			left = new JetEngineRepresentation(leftEngine);
			right = new JetEngineRepresentation(rightEngine);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);

			if (!hidden) {
				// draw huge white ring
				if (sm.isActive("dieForRealReal")) {
					// The ring grows from 20 to 520 over 4.5 s; alpha 0.6 − per reaches 0 at 2.7
					// s, when the size is 320.
					float per = Math.max(0, sm.getTimeRunning() / 4.5F);
					float size = 500 * per + 20;
					sb.setColor(1, 1, 1, Math.max(0, 0.6F - per));
					DrawUtils.drawStretched(sb, ring, getPP(d.position.x, 0) - size / 2F, getPP(d.position.y, 0) - size / 2F, size);
					sb.setColor(Color.WHITE);
				}
				else {
					if (!sm.isActive("releaseGenie", "dieForReal", "dieForRealReal")) {
						// draw back
						DrawUtils.draw(sb, back, getPP(d.position.x, 0), getPP(d.position.y, -2), 0);

						// draw grabber
						float yOffset = -1;
						DrawUtils.draw(sb, grabberClosed, getPP(d.position.x, 0), getPP(d.position.y + yOffset, 0.5F), 0, true, false);
					}

					// The batch is closed so the base can be drawn inside beginWith with a blink
					// value, then reopened for the jets.
					sb.end();

					// draw base
					float blinkAmount = Math.min(hurtTimer.percentageFinished(), Math.min(1, blinkTimer.percentageFinished() * 2));
					float f = hurtTimer.isFinished() ? 0.5F : 1F;

					if (sm.isActive("dieForReal")) {
						f = 1;
						// fade out before the ring
						blinkAmount = Math.max(0, Math.min(1 - sm.getTimeRunning() / 6.5F, blinkAmount));
					}

					sb.beginWith(Math.max(0, f - blinkAmount), 1);
					DrawUtils.draw(sb, base, getPP(d.position.x, 0), getPP(d.position.y, 0), 0);
					// The closed emitter covers the laser except while it fires, showing when the
					// head can be hit.
					if (!laser.isHittable())
						DrawUtils.draw(sb, closedLaser, getPP(d.position.x, 0), getPP(d.position.y, 5), 0);
					sb.endWith();

					sb.begin();

					// draw jets
					left.draw(sb);
					right.draw(sb);
				}
			}
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			if (!hidden) {
				// draw laser, targeting line etc
				laser.draw(sb, c);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			left.update(dTime);
			right.update(dTime);
		}
	}
}
