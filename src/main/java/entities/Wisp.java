/*
 * Player-controlled floating light that flies under gravity and thrust, grabs or triggers nearby
 * objects, and turns back into a soul through the hero when it dies. The input methods only set
 * flags. Each frame, update consumes those flags to apply forces, run edge-triggered actions on
 * the first queued action token and check for death, unless a scripted movement from actOn has
 * taken over the velocity. Grabbing pairs activeGrab with activeGrabToken, and every release path
 * destroys the joint and clears both together. The body position also drives a light, a powder
 * particle and a looping sound, which are removed or stopped once the wisp dies.
 */
package entities;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import control.IControllable;

import darkness.Darkness;

import entities.factories.SoulFactory;
import entities.hero.Hero;

import java.util.LinkedList;
import java.util.List;

import music.DynamicSound;
import music.MusicChoice;
import music.RepeatingDynamicSound;
import music.SoundManager;

import particles.ParticleManager;

import physics.Simulator;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.MoveSO;
import script.objects.PositionSO;
import script.objects.SleepUntilPositionSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.SpriteSheet;

public class Wisp extends MyEntity<Wisp.WispData> implements ICenterOfAttention, IControllable, IActor, Soul.ISoulTarget, IScriptable {
	public static class WispData extends MyEntityData {
		public WispData(Vector2 position) {
			// The sid is fixed at 2, so script objects address the wisp by that id.
			super(position,2);
		}
	}

	private class WispRepresentation extends Representation {
		private final SpriteSheet main;

		public WispRepresentation() {
			main = new SpriteSheet("entities", "whisp", 1, new int[]{1}, new float[]{1.0f}, new boolean[]{true}, 14, 14);
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 0.2f, 0.2f);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			main.draw(sb,getPP(d.position.x,0),getPP(d.position.y,0),false);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
		}
	}

	/////////////////////////////////
	/////////// Grab /////////// {{{
	/////////////////////////////////

	public interface IGrabbable {
		public void startBeingGrabbed();
		public void stopBeingGrabbed();
	}

	public interface IGrabToken extends IActor.IActionToken {
		public IGrabbable getGrabbable();
		public float getOffsetX();
		public float getOffsetY();
		public boolean forceRelease();
		public Body getBody();
	}

	/////////////////////////////////
	/////////// }}} /////////////////
	/////////////////////////////////

	/////////////////////////////////
	/////////// Script /////////// {{{
	/////////////////////////////////

	private ScriptedMovement sm = null;

	private class ScriptedMovement {
		/**
		 * Heading in radians, changed by turnSpeed per second; movementLength is the distance
		 * left, reduced by speed times dTime each frame.
		 */
		private float movementDir = 0.0f;
		private float movementLength = 0.0f;
		private float movementSpeed = 0.0f;
		private float turnSpeed = 0.0f;

		public ScriptedMovement(float dir, float length, float speed, float turnSpeed) {
			movementDir = dir;
			// A non-positive length becomes 99999 units, practically unbounded; at speed 2 that
			// runs for about 50000 seconds.
			movementLength = length <= 0 ? 99999 : length;
			movementSpeed = speed;
			this.turnSpeed = turnSpeed;
		}
	}

	/////////////////////////////////
	/////////// }}} /////////////////
	/////////////////////////////////


	private final static float BASE_VERTICAL_FORCE = 320f;
	private final static float GRAVITY_SCALE = 0.5f;
	private final static float HORIZONTAL_SPEED = 200f;

	private boolean isDead = false;

	private boolean left = false;
	private boolean right = false;
	private boolean lift = false;
	private boolean actionB = false;
	/**
	 * Set for one call when action B goes from pressed to released, and consumed once by update.
	 */
	private boolean actionBReleased = false;
	private boolean isDying = false;

	/**
	 * Set and cleared together with activeGrab; non-null means a joint currently ties the wisp to
	 * a grabbable body.
	 */
	private IGrabToken activeGrabToken = null;
	private Joint activeGrab = null;

	private final Hero h;
	private final ParticleEffect powder;

	/**
	 * Filled and emptied by other objects through IActor; only the first token is acted on.
	 */
	private final List<IActionToken> actionTokens = new LinkedList<>();
	private final MusicChoice mc = new MusicChoice();

	public Wisp(WispData d,Hero h, IDestroyCallback<Wisp> dc) {
		super(d, dc);
		setRepresentation(new WispRepresentation());
		this.h = h;

		body.setLinearDamping(2.9f);

		Box2DUtils.createCircleFixture(body,0.1f,10.0f,0,FC.Wisp, new FC[]{FC.Solid, FC.Enemy, FC.WispGrab, FC.Neutral, FC.Wind, FC.Fluid},false,this);

		powder = SL.get(ParticleManager.class).add("whispPowder1",d.position.x,d.position.y,new ParticleManager.RemoveChecker() {
			@Override
			public boolean shouldRemove() {
				return isDead;
			}
		},new ParticleManager.PauseChecker() {
			@Override
			public boolean isPaused() {
				return false;
			}
		});

		// Second fixture, limited to Enemy and Fluid, whose hit callback only marks the wisp
		// dying; update performs the kill on its next manual-control frame, and canBeHit blocks
		// repeated hits meanwhile.
		Box2DUtils.createCircleFixture(body,0.1f,0,0, FC.Wisp, new FC[]{FC.Enemy, FC.Fluid}, true, new IHitCB() {
			@Override
			public void hit(Vector2 fromPosition, float force) {
				isDying = true;
			}

			@Override
			public MyEntity<?> getEntity() {
				return Wisp.this;
			}

			@Override
			public boolean canBeHit() {
				return !isDead && !isDying;
			}
		});

		// Light id 1 is reused by positionLight in update and removeLight in kill.
		SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Big,null, 1);
	}

	/////////////////////////////////////////
	/////////////// Overrides ///////////////
	/////////////////////////////////////////

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody,0.5f,true);
	}

	/////////////////////////////////////////
	/////////////// CoA /////////////////////
	/////////////////////////////////////////

	@Override
	public Vector2 getCenterPosition() {
		return d.position;
	}

	////////////////////////////////////////
	/////////////// Override ///////////////
	////////////////////////////////////////

	@Override
	public boolean isDead() {
		return isDead;
	}

	@Override
	public int getZ() {
		return 9999999;
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		SL.get(Darkness.class).positionLight(d.position.x, d.position.y,1);
		// The particle is placed at eight times the body position, while the light takes it
		// unscaled.
		powder.setPosition(d.position.x*8,d.position.y*8);

		// Scripted movement overrides input, gravity and damping and sets velocity directly; input
		// flags, death checks and action handling wait until it ends.
		if(sm != null) {
			body.setLinearDamping(0);
			body.setGravityScale(0);

			if(sm.movementLength > 0) {
				sm.movementDir += sm.turnSpeed*dTime;
				float vx = (float)Math.cos(sm.movementDir)*sm.movementSpeed;
				float vy = (float)Math.sin(sm.movementDir)*sm.movementSpeed;

				body.setLinearVelocity(vx,vy);

				sm.movementLength -= sm.movementSpeed*dTime;
			}else{
				// Restores the gravity scale used at creation and the constructor's damping; from
				// the next frame the manual branch sets its own 0.9 damping.
				sm = null;
				body.setGravityScale(GRAVITY_SCALE);
				body.setLinearDamping(2.9f);
			}
		}else{
			Vector2 velocity = body.getLinearVelocity();

			if (left)
				body.applyForceToCenter(-HORIZONTAL_SPEED * dTime, 0, true);
			else if (right)
				body.applyForceToCenter(HORIZONTAL_SPEED * dTime, 0, true);
			else {
				// With no horizontal input a small impulse opposes the x velocity, and below 0.1
				// the x velocity is zeroed to stop drifting.
				body.applyLinearImpulse(-Math.signum(velocity.x) * 0.1f * dTime, 0, d.position.x, d.position.y, true);

				if (Math.abs(velocity.x) < 0.1f)
					body.setLinearVelocity(0, velocity.y);
			}

			float verticalForce = BASE_VERTICAL_FORCE * dTime;

			if (activeGrabToken != null) {
				verticalForce *= 1f;
			}

			// Lift is a per-frame force scaled by dTime, working against the body's 0.5 gravity
			// scale.
			if (lift) {
				body.applyForceToCenter(0, verticalForce, true);
			}

			body.setLinearDamping(0.9f);

			// Death is checked here rather than in the hit callback, and a dying or dead hero also
			// ends the wisp.
			if (isDying)
				kill(true);

			else if (h != null && (h.isDying() || h.isDead()))
				kill(true);

			// Acts once per release: grab the first token's body with a revolute joint, switch a
			// lever, or return home without death through a nest token; when already grabbing, the
			// same release lets go instead.
			if (actionBReleased) {
				if (activeGrab == null) {
					if (!actionTokens.isEmpty()) {
						IActionToken at1 = actionTokens.get(0);
						if (at1 instanceof IGrabToken) {
							IGrabToken gt = (IGrabToken) at1;
							RevoluteJointDef jd = new RevoluteJointDef();
							jd.localAnchorA.set(0, 0);
							// Anchor A is the wisp's center and anchor B the token's offset on its
							// own body, pinning that point of the other body to the wisp.
							jd.localAnchorB.set(gt.getOffsetX(), gt.getOffsetY());
							jd.bodyB = gt.getBody();
							jd.bodyA = body;
							activeGrab = SL.get(Simulator.class).getWorld().createJoint(jd);
							activeGrabToken = gt;
							gt.getGrabbable().startBeingGrabbed();
						} else if (at1 instanceof Lever.LeverActionToken) {
							Lever.LeverActionToken lat = (Lever.LeverActionToken) at1;
							lat.source.switchIt();
						} else if (at1 instanceof WispNest.ChangerHomeActionToken) {
							kill(false);
						}
					}
				} else {
					SL.get(Simulator.class).getWorld().destroyJoint(activeGrab);
					activeGrab = null;
					activeGrabToken.getGrabbable().stopBeingGrabbed();
					activeGrabToken = null;
				}
				actionBReleased = false;
			}
		}

		// Runs in both branches, so a token can force the grab open even during scripted movement.
		if(activeGrabToken != null) {
			if(activeGrabToken.forceRelease()) {
				SL.get(Simulator.class).getWorld().destroyJoint(activeGrab);
				activeGrab = null;
				activeGrabToken.getGrabbable().stopBeingGrabbed();
				activeGrabToken = null;
			}
		}
	}


	////////////////////////////////////////
	/////////////// IControllable //////////
	////////////////////////////////////////

	@Override
	public void left(boolean on) {
		left = on;
	}

	@Override
	public void right(boolean on) {
		right = on;
	}

	@Override
	public void actionA(boolean on) {
		lift = on;
	}

	@Override
	public void actionB(boolean on) {
		// Edge detection: a press followed by a release yields true on the release call; any other
		// call, including a repeated release, clears it.
		if(!on && actionB)
			actionBReleased = true;
		else
			actionBReleased = false;
		actionB = on;
	}

	@Override
	public void onControlStart() {
		// The looping sound follows the body and stops once isDead is set.
		SoundManager.playDynamicSound(new RepeatingDynamicSound("wisp/background", 0.25f, new DynamicSound.IPositionCallback() {
			@Override
			public Vector2 getPosition() {
				return d.position;
			}
		}, new RepeatingDynamicSound.IPauseCallback() {
			@Override
			public boolean isPaused() {
				return false;
			}
		}, new RepeatingDynamicSound.IStopCallback() {
			@Override
			public boolean shouldStop() {
				return isDead;
			}
		}));
	}

	@Override
	public void onControlEnd() {

	}

	private void kill(boolean withDeath) {
		// The grab is released first so no joint stays attached to the other body after the wisp
		// dies.
		if(activeGrab != null) {
			SL.get(Simulator.class).getWorld().destroyJoint(activeGrab);
			activeGrab = null;
			activeGrabToken.getGrabbable().stopBeingGrabbed();
			activeGrabToken = null;
		}
		if(h != null) {
			// The hero switches back to a soul spawned at the wisp's current body position;
			// withDeath is false only for the nest return.
			Hero.ChangeToSoulToken ctst = h.new ChangeToSoulToken(new SoulFactory(), this, h, new Vector2(body.getPosition()), withDeath);
			ctst.change();
		}
		// isDead also triggers the powder particle's remove check and the sound's stop check.
		isDead = true;
		SL.get(Darkness.class).removeLight(1);
	}

	////////////////////////////////////////
	//////////// ICenterOfAttention ////////
	////////////////////////////////////////

	@Override
	public Vector2 getVelocity() {
		return body.getLinearVelocity();
	}

	@Override
	public CameraStyle getCameraStyle() {
		return CameraStyle.VelocityBased;
	}

	////////////////////////////////////////
	//////////// IActor ////////////////////
	////////////////////////////////////////

	@Override
	public void addActionToken(IActionToken at) {
		actionTokens.add(at);
	}

	@Override
	public void removeActionToken(IActionToken at) {
		actionTokens.remove(at);
	}

	////////////////////////////////////////
	//////////// IScriptable ///////////////
	////////////////////////////////////////

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		if(so instanceof MoveSO) {
			MoveSO mso = (MoveSO)so;
			// Each script object is checked against this wisp's sid, so objects for other entities
			// are ignored and yield no pause.
			if(mso.sid == d.sid) {
				float dir = 0;
				if(mso.direction != null) {
					// A direction vector becomes an angle via atan2, e.g. (0,1) gives pi/2 upward;
					// without one the current scripted heading is kept, or 0 (towards +x) if none
					// is running.
					dir = (float)Math.atan2(mso.direction.y,mso.direction.x);
				}else if(sm != null) {
					dir = sm.movementDir;
				}
				sm = new ScriptedMovement(dir,mso.length,mso.speed,mso.turnSpeed);
			}
		}else if(so instanceof PositionSO) {
			PositionSO pso = (PositionSO)so;
			if(pso.sid == d.sid) {
				// Teleports the body and resets its angle to 0.
				body.setTransform(pso.position.x,pso.position.y,0);
			}
		}else if(so instanceof SleepUntilPositionSO) {
			final SleepUntilPositionSO supso = (SleepUntilPositionSO)so;
			if(supso.sid == d.sid) {
				// The returned hook pauses the script until the chosen coordinate strictly passes
				// the value: above it for GTE, below it otherwise.
				return new ScriptManager.IPauseScriptHook() {
					@Override
					public boolean canContinue() {
						float cur;
						if(supso.coordinate == SleepUntilPositionSO.Coordinate.X)
							cur = d.position.x;
						else
							cur = d.position.y;
						if(supso.comparator == SleepUntilPositionSO.Comparator.GTE) {
							if(cur > supso.value)
								return true;
						}else {
							if(cur < supso.value)
								return true;
						}
						return false;
					}
				};
			}
		}
		return null;
	}

	////////////////////////////////////////
	//////////// Soul.ISoulTarget //////////
	////////////////////////////////////////

	@Override
	public void changeTo(Hero h, Soul soul) {
	}

	@Override
	public MusicChoice getMusicChoice() {
		// The same MusicChoice instance is returned each time, with its volume forced to 0.7.
		mc.volume = 0.7f;
		return mc;
	}

	@Override
	public float getZoomOffset() {
		return 0;
	}

	@Override
	public boolean canAct() {
		// Reports false while a grab joint exists.
		return activeGrab == null;
	}

	public float getTimeScale() {
		return 1;
	}

	public float getTimeScaleSpeed() {
		return 1;
	}

	@Override
	public float getZoomMultiplicator() {
		return 1.4f;
	}

	@Override
	public float getZoomSpeed() {
		return 1.0f;
	}
}
