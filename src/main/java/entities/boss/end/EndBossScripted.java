/*
 * Scripted boss entity that hovers on a dynamic Box2D body and plays a grab sequence when script
 * events arrive: it descends, lowers an arm that hides the Genie, pulls the arm back, then rises
 * out of view. A state machine holds the sequence, and actOn switches its states. Each frame,
 * update derives body and engine tilt from horizontal velocity and applies a small vertical bob,
 * except while descending or rising. Two JetEngine objects own a hittable fixture, health and a
 * light each. MyRepresentation draws the hull, arm and engines from the shared rotation,
 * armExtent, hidden flag and current state.
 */
package entities.boss.end;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import darkness.Darkness;

import entities.EntityManager;
import entities.MyEntity;
import entities.npcs.Genie;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.DynamicSound;
import music.RepeatingDynamicSound;
import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.ParticleUtils;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

/**
 * Implements IAttractingEntity to give the camera an attractor, and IScriptable to receive script
 * events through actOn.
 */
public class EndBossScripted extends MyEntity<EndBossScripted.EndBossScriptedData> implements IAttractingEntity, IScriptable {
	private static final float RIGHT_EDGE = 50f;
	private static final float LEFT_EDGE = 30f;
	private static final float MOVING_FORCE_X = 290f;
	
	private boolean dead = false;
	private final StateMachine sm = new StateMachine();
	private float rotation = 0;
	private float rotationHead = 0;
	/**
	 * Grows while the arm is lowered and shrinks while it is raised. Up to 2.2 it moves the
	 * grabber down; the rest moves it sideways.
	 */
	private float armExtent = 0;
	/**
	 * Set once the boss has risen to y >= 240. It stops all hull, arm and exhaust drawing and
	 * pauses the engine sound.
	 */
	private boolean hidden = false;
	/**
	 * One horizontal-velocity sample is added per update and the list is trimmed to 200
	 * afterwards. Newest minus oldest gives a rough acceleration for tilting the engines.
	 */
	private LinkedList<Float> lastVelX = new LinkedList<Float>();
	private float acc = 0; 
	/**
	 * Baseline height for the hover bob. Both vertical-move states reset it on leave, so hovering
	 * resumes at the new height instead of snapping back.
	 */
	private float initialY;
	
	private final JetEngine leftEngine;
	private final JetEngine rightEngine;
	

	@SuppressWarnings({ "serial" })
	public EndBossScripted(EndBossScriptedData d) {
		super(d, null);
		this.initialY = d.position.y;
		
		// Engines are built after super so the body already exists; their offsets put one on each
		// side of the centre.
		this.leftEngine = new JetEngine(this.body, new Vector2(-5.6f, 3f));
		this.rightEngine = new JetEngine(this.body, new Vector2(5.7f, 3f));
		
		// Must follow the engine construction because the MyRepresentation constructor reads
		// leftEngine and rightEngine.
		this.setRepresentation(new MyRepresentation());
		
		// Hull fixture in the Enemy category with an empty FC array, unlike the engine fixtures,
		// which list FC.Worm.
		Box2DUtils.createPolygonFixture(
				this.body,
				9f, 5f,
				new Vector2(),
				1, 0,
				FC.Enemy,
				new FC[] {  },
				true,
				this
		);
		
		
		// idle and caught have no behaviour of their own; the boss just hovers through update.
		this.sm.addState("idle", new StateMachine.BaseState(), true);
		this.sm.addState("caught", new StateMachine.BaseState(), true);
		
		
		this.sm.addState("movingDownArm", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				armExtent = 0;
			}
			
			@Override
			public String update(float dTime) {
				// Extends at 15 units per second, so the 13.5 threshold is passed in about 0.9 s.
				armExtent += 15f*dTime;

				return armExtent > 13.5f ? "armGrabbing" : null;
			}
		});
		
		
		// Holds the grab for one second, then moves to movingUpArm.
		this.sm.addState("armGrabbing", new utils.StateMachine.TimedState(1f, "movingUpArm") {
			@Override
			public void onEnter(Object payload) {
				// Expects a Genie to be registered in the EntityManager when the grab starts.
				Genie g = SL.get(EntityManager.class).getFirst(Genie.class);
				g.hide();
			}
			
			@Override
			public String onUpdate(float dTime) {
				return null;
			}
		});
		
		this.sm.addState("movingUpArm", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
			}
			
			@Override
			public String update(float dTime) {
				// Retracts at 5 units per second, three times slower than extending, so roughly
				// 2.7 s from full reach back to caught.
				armExtent -= 5f*dTime;

				return armExtent <= 0 ? "caught" : null;
			}
		});
		
		
		this.sm.addState("movingDown", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				// Velocity is set every frame because update skips the bob transform in this
				// state, leaving motion to physics.
				body.setLinearVelocity(0, -3);
				return d.position.y <= 47 ? "idle" : null;
			}
			
			@Override
			public void onLeave() {
				// Stops the body and adopts the reached height as the new hover baseline.
				EndBossScripted.this.body.setLinearVelocity(0, 0);
				EndBossScripted.this.initialY = d.position.y;
			}
		});

		this.sm.addState("movingUp", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				EndBossScripted.this.body.setLinearVelocity(0, 7);
				// At 240 the boss is considered off screen: hidden is set and the machine returns
				// to idle.
				if (d.position.y >= 240) {
					EndBossScripted.this.hidden = true;
					return "idle";
				}
				return null;
			}
			
			@Override
			public void onLeave() {
				EndBossScripted.this.body.setLinearVelocity(0, 0);
				EndBossScripted.this.initialY = d.position.y;
			}
		});
		

		
		// Looping engine sound that follows the boss position, pauses while hidden and stops once
		// the entity is destroyed.
		SoundManager.playDynamicSound(new RepeatingDynamicSound("heli/engine", 0.9f, new DynamicSound.IPositionCallback() {

			@Override
			public Vector2 getPosition() {
				return d.position;
			}
		
		}, new RepeatingDynamicSound.IPauseCallback() {

			@Override
			public boolean isPaused() {
				return EndBossScripted.this.hidden;
			}
			
		}, 
		
		new RepeatingDynamicSound.IStopCallback() {

				@Override
				public boolean shouldStop() {
					return EndBossScripted.this.isDestroyed();
				}
			}
		));
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, true);
	}


	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		float velX = this.body.getLinearVelocity().x;
		// Tilt is proportional to velocity. For example velX = 15 gives rotation -0.5 and a head
		// tilt of -0.15.
		this.rotation = -Math.signum(velX)*Math.abs(velX/30f);
		this.rotationHead = -Math.signum(velX)*Math.abs(velX/100f);
		
		this.lastVelX.add(velX);
		// With 200 stored samples plus the new one, this spans 201 frames. On the first frame both
		// ends are the same sample, so accX is 0.
		float accX = this.lastVelX.get(this.lastVelX.size()-1) - this.lastVelX.get(0);
		this.leftEngine.update(dTime, this.rotation, accX);
		this.rightEngine.update(dTime, this.rotation, accX);
		// Trimming after the difference keeps the window at 200 between frames.
		if (lastVelX.size() > 200) {
			this.lastVelX.remove();
		}
		
		this.acc += dTime;
		// Bob of amplitude 0.05 with angular rate 5 rad/s, a period of about 1.26 s.
		float oy = (float) Math.cos(this.acc*5)*0.05f;
		
		// While moving vertically, physics owns the position. Otherwise setTransform pins x,
		// places y at baseline plus bob and sets the angle to the computed tilt.
		if (!this.sm.isActive("movingDown", "movingUp")) {
			this.body.setTransform(this.d.position.x, this.initialY + oy, this.rotation);
		}
		
		// The state machine runs last, so its position checks see this frame's transform.
		this.sm.update(dTime);
	}
	

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		
		// Engine lights live in Darkness and are not tied to the body, so they must be removed
		// explicitly.
		this.leftEngine.destroy();
		this.rightEngine.destroy();
	}
	

	@Override
	public boolean isDead() {
		return this.dead;
	}
	
	
	@SuppressWarnings("serial")
	@Override
	public List<IAttractor> getAttractors() {
		// Builds a new list holding one attractor on each call. The attractor stays active while
		// the boss is neither dead nor in a "dying" state.
		return new ArrayList<IAttractor>() {{
			this.add(new IAttractor() {
				

				@Override
				public boolean isActive() {
					return !EndBossScripted.this.dead && !EndBossScripted.this.sm.isActive("dying");
				}

				@Override
				public Vector2 getPosition() {
					return EndBossScripted.this.d.position;
				}

				@Override
				public float getNear() {
					return 5;
				}

				@Override
				public float getFar() {
					return 20;
				}
			});
		}};
	}
	
	
	
	/**
	 * Side engine with its own worm-hittable fixture, health, light and world position, which are
	 * recomputed in update.
	 */
	public class JetEngine {
		public static final float MAX_HEALTH = 2;
		
		private float rotation = 0;
		private final Vector2 offset = new Vector2();
		private final Timer hurtTimer = new Timer(0.2f);
		/**
		 * Its delegate resets the timer whenever it fires, so it repeats every 1.5 s of scaled
		 * time.
		 */
		private final Timer blinkTimer = new Timer(1.5f, true, new Timer.Delegate() {
			
			@Override
			public void fire(Timer t) {
				t.reset();
			}
		});
		private final Vector2 position = new Vector2();
		private float health = MAX_HEALTH;
		private final long lightID;
		
		public JetEngine(Body body, Vector2 offset) {
			this.offset.set(offset);
			this.hurtTimer.setToZero();
			
			
			
			// Circle of radius 1.4 at the engine offset in the Enemy category that lists FC.Worm.
			// A worm hit runs the hurt callback below.
			Box2DUtils.createCircleFixture(
					body,
					1.4f,
					offset,
					0, 0,
					FC.Enemy,
					new FC[] { FC.Worm },
					true,
					new IWormTarget() {
						
						@Override
						public void hurt(Worm worm) {
							JetEngine.this.hurtTimer.reset();
							// Each hit costs 0.2 and health is clamped at 0, so starting from
							// MAX_HEALTH 2, about ten hits empty it.
							JetEngine.this.health -= 0.2f;
							JetEngine.this.health = Math.max(0, JetEngine.this.health);
							
							SL.get(ParticleManager.class).add("bigExplosion1", worm.getPosition().x, worm.getPosition().y);
						}
					}
					
			);
			
			// The side of the offset picks a fixed light id. positionLight and removeLight address
			// the light only by this id.
			this.lightID = offset.x > 0 ? 123 : 122;
			SL.get(Darkness.class).addLight(
					EndBossScripted.this.d.position.x,
					EndBossScripted.this.d.position.y,
					Darkness.LightSize.Big,
					null,
					this.lightID
			);
		}


		public float getHealth() {
			return this.health;
		}


		public Timer getHurtTimer() {
			return this.hurtTimer;
		}


		public float getRotation() {
			return this.rotation;
		}


		public Vector2 getPosition() {
			return this.position;
		}


		public void update(float dTime, float parentRotation, float accX) {
			// Adds -0.06·accX to the hull tilt. For example, with no hull tilt, accX = 10 gives an
			// engine rotation of -0.6.
			this.rotation = -Math.signum(accX)*Math.abs(0.06f*accX) + parentRotation;
			
			this.hurtTimer.update(dTime);
			
			if (this.health < 1) {
				// With health below 1, (1-health)+1 lies in (1, 2], so the factor is 2. The timer
				// runs double speed and fires about every 0.75 s.
				this.blinkTimer.update(Math.max(2, (1-health)/1 + 1) * dTime);
			}
			
			// Spawns an explosion jittered by up to ±1 in each axis. It uses last frame's
			// position, since position is only refreshed below.
			if (this.health < 1 && this.blinkTimer.isFinished()) {
				SL.get(ParticleManager.class).add("bigExplosion1", this.getPosition().x + MathUtils.randomFloat(-1, 1), this.getPosition().y + MathUtils.randomFloat(-1, 1));
			}
			
			// Only offset.x is rotated by the hull angle; offset.y does not enter this position.
			this.position.set(
					(float) Math.cos(parentRotation) * this.offset.x + EndBossScripted.this.d.position.x,
					EndBossScripted.this.d.position.y + (float) Math.sin(parentRotation) * this.offset.x
			);
			
			SL.get(Darkness.class).positionLight(
					this.position.x,
					this.position.y,
					this.lightID
			);
			
		}


		public void destroy() {
			SL.get(Darkness.class).removeLight(this.lightID);
		}
	}
	
	
	private class MyRepresentation extends MyEntity.Representation {
		/**
		 * Three regions cut from one sheet: open back half in the top 16 rows, open front half in
		 * the next 16, and a 32×32 closed grabber below.
		 */
		private final TextureRegion grabberOpenBack = new TextureRegion(TextureLoader.loadPacked("entities", "endBossArm"), 0, 0, 32, 16);
		private final TextureRegion grabberOpenFront = new TextureRegion(TextureLoader.loadPacked("entities", "endBossArm"), 0, 16, 32, 16);
		private final TextureRegion grabberClosed = new TextureRegion(TextureLoader.loadPacked("entities", "endBossArm"), 0, 32, 32, 32);
		private final TextureRegion grabberLine = TextureLoader.loadPacked("entities", "heliGrabberLine");
		private final TextureRegion base = TextureLoader.loadPacked("entities", "endBossScripted");
		private final TextureRegion back = TextureLoader.loadPacked("entities", "endBossBack");
		
		private final JetEngineRepresentation left;
		private final JetEngineRepresentation right;
		
		
		
		
		public MyRepresentation() {
			// Visible area of 20 by 20 that follows the boss position.
			this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return EndBossScripted.this.d.position.y;
				}
				
				@Override
				public float getX() {
					return EndBossScripted.this.d.position.x;
				}
			}, 20f, 20f);
			
			this.left = new JetEngineRepresentation(EndBossScripted.this.leftEngine);
			this.right = new JetEngineRepresentation(EndBossScripted.this.rightEngine);
		}
		
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			if (!EndBossScripted.this.hidden) {
				
				
				// The back is drawn first, then the arm, then the base and engines, so the base
				// covers the arm root.
				DrawUtils.draw(
						sb,
						this.back,
						this.getPP(EndBossScripted.this.d.position.x, 0),
						this.getPP(EndBossScripted.this.d.position.y, -2),
						EndBossScripted.this.rotation
				);
				
				// The arm is drawn through the whole grab sequence and while rising with the
				// catch.
				if (EndBossScripted.this.sm.isActive("armGrabbing", "movingUpArm", "movingDownArm", "caught", "movingUp")) {
					

					float yOffset = -1;
					boolean armHorizontal = EndBossScripted.this.armExtent > 2.2f;
					
					float armRot = 0;
					// Example: armExtent 5 gives armDY -2.2, armDX 2.8 and a horizontal arm.
					float armDY = - Math.min(2.2f, EndBossScripted.this.armExtent);
					float armDX = Math.max(0, EndBossScripted.this.armExtent - 2.2f);
					
					if (armDY < -2) {
						// The vertical line appears only once the arm is lower than 2. At armDY
						// -2.2 the length is 2.2·8-3-2 = 12.6.
						float lw = (Math.abs(armDY)*8f - 3) - 2;
						
						
						DrawUtils.drawStretched(
								sb,
								this.grabberLine,
								this.getPP(EndBossScripted.this.d.position.x, 0),
								this.getPP(EndBossScripted.this.d.position.y + armDY + yOffset, 0),
								this.grabberLine.getRegionWidth(),
								lw
						);
						
						if (armHorizontal) {
							// For armDX 2.8 the horizontal line is 2.8·8-2 = 20.4 long.
							lw = (Math.abs(armDX)*8f) - 2;
							
							DrawUtils.drawStretched(
									sb,
									this.grabberLine,
									this.getPP(EndBossScripted.this.d.position.x, 0),
									this.getPP(EndBossScripted.this.d.position.y + armDY + yOffset, 0),
									lw,
									this.grabberLine.getRegionHeight()
							);
						}
						
					}
									
					// While lowering, only the open back half is drawn here. drawFront adds the
					// front half over other content.
					if (EndBossScripted.this.sm.isActive("movingDownArm")) {
						DrawUtils.draw(
								sb,
								this.grabberOpenBack,
								this.getPP(EndBossScripted.this.d.position.x + armDX, 0),
								this.getPP(EndBossScripted.this.d.position.y + armDY + yOffset, 8),
								armRot
						);
						
					} else {
						// In caught and movingUp the closed grabber is offset by 0.5 and true is
						// passed as the first boolean flag.
						boolean caught = EndBossScripted.this.sm.isActive("caught", "movingUp");
						
						DrawUtils.draw(
								sb,
								this.grabberClosed,
								this.getPP(EndBossScripted.this.d.position.x + armDX, 0),
								this.getPP(EndBossScripted.this.d.position.y + armDY + yOffset, caught ? 0.5f : 0),
								armRot,
								caught,
								false
						);
					}
					
				}

				
				
				DrawUtils.draw(
						sb,
						this.base,
						this.getPP(EndBossScripted.this.d.position.x, 0),
						this.getPP(EndBossScripted.this.d.position.y, 0),
						EndBossScripted.this.rotation
				);
				
				
				this.left.draw(sb);
				this.right.draw(sb);
			}
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			// Draws the open front half only while lowering, recomputing the same arm offsets as
			// draw.
			if (!EndBossScripted.this.hidden && EndBossScripted.this.sm.isActive("movingDownArm")) {
				
				float yOffset = -1;

				float armDY = - Math.min(2.2f, EndBossScripted.this.armExtent);
				float armDX = Math.max(0, EndBossScripted.this.armExtent - 2.2f);


				DrawUtils.draw(
						sb,
						this.grabberOpenFront,
						this.getPP(EndBossScripted.this.d.position.x + armDX, 0),
						this.getPP(EndBossScripted.this.d.position.y + armDY + yOffset, -8),
						0
				);
			}
		}
		
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			this.left.update(dTime);
			this.right.update(dTime);
		}


		private class JetEngineRepresentation {
			private final Animator exhaust = new Animator();	
			private final JetEngine engine;
			private final ParticleEffect pe;
			
			public JetEngineRepresentation(JetEngine engine) {
				this.exhaust.set("heliJetEngineExhaust");
				
				this.engine = engine;
				// Exhaust particles start at the boss position and are repositioned in draw. They
				// are removed once the boss is destroyed.
				this.pe = SL.get(ParticleManager.class).add("heliJetEngineExhaust1", EndBossScripted.this.d.position.x, EndBossScripted.this.d.position.y, new ParticleManager.RemoveChecker() {
					
					@Override
					public boolean shouldRemove() {
						// Removal is requested once the boss entity is destroyed.
						return EndBossScripted.this.isDestroyed();
					}
				});
			}
			
			
			public void draw(MySpriteBatch sb) {
				float centerX = this.engine.getPosition().x;
				float centerY = this.engine.getPosition().y;
				
				float px = MyRepresentation.this.getPP(centerX, 0);
				float py = MyRepresentation.this.getPP(centerY, 0);
				
				if (!EndBossScripted.this.hidden) {
					// The exhaust sprite sits 18.5 from the engine along its rotated downward
					// axis, plus 7 vertically.
					float x = (float) (px - Math.cos(this.engine.getRotation() + Math.PI/2f)*18.5f);
					float y = (float) (py - Math.sin(this.engine.getRotation() + Math.PI/2f)*18.5f + 7);
					

					this.exhaust.draw(
							sb,
							x + this.exhaust.getWidth()/2f,
							y + this.exhaust.getHeight()/2f,
							this.engine.getRotation()
					);
				}
				
				// Emission spread is ±0.1 rad around the engine rotation minus π/2.
				ParticleUtils.setRotation(this.pe, this.engine.getRotation() - (float) Math.PI/2 - 0.1f, this.engine.getRotation() - (float) Math.PI/2 + 0.1f);
				
				// The particle emitter sits closer, at 10.5, and is positioned even while hidden.
				float x = (float) (px - Math.cos(this.engine.getRotation() + Math.PI/2f)*10.5f);
				float y = (float) (py - Math.sin(this.engine.getRotation() + Math.PI/2f)*10.5f + 7);
				this.pe.setPosition(
						x,
						y
				);
			}
			
			
			public void update(float dTime) {
				this.exhaust.update(dTime);
			}
		}
		
	}
	
	
	/**
	 * Data read through the Simple XML annotations: a position element and an sid attribute.
	 */
	public static class EndBossScriptedData extends MyEntity.MyEntityData {
		
		
		public EndBossScriptedData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}


	@Override
	public int getZ() {
		return 10;
	}
	
	
	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {

		// Only EventSO values switch states, and they do so from whatever state is current.
		// Unknown values are ignored and null is returned.
		if (so instanceof EventSO) {
			EventSO eso = (EventSO) so;
			
			if (eso.value.equals("movingDownEndBoss")) {
				this.sm.setState("movingDown");
			} else if (eso.value.equals("movingDownArmEndBoss")) {
				this.sm.setState("movingDownArm");
			} else if (eso.value.equals("movingUpEndBoss")) {
				this.sm.setState("movingUp");
			}
		}
		
		return null;
	}
}
