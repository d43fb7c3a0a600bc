/*
 * A thrown boomerang entity whose flight is run by a string-keyed state machine. It launches at
 * INITIAL_SPEED toward the target in "flying" and switches to "stopping" once it has covered the
 * throw distance. "stopping" brakes it until it is slower than 1, and then "returning" steers it
 * toward returnPosition until it is close enough for "dead" to fire the return callback. A contact
 * handler hits each IBoomerangTarget it touches, and a third hit while returning sends it to
 * "breaking". isDead reads the state machine, and both the looping sound and the contact handler
 * use it to stop.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.MyEntity;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.DynamicSound;
import music.RepeatingDynamicSound;
import music.SoundManager;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MyPolygonRenderer;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

public class Boomerang extends MyEntity<Boomerang.BoomerangData> {

	/**
	 * direction is the launch angle from position to the target, and targettedLength is the
	 * straight distance between them. For example, position (0,0) and target (3,4) give direction
	 * atan2(4,3) ≈ 0.927 rad and length 5.
	 */
	public static class BoomerangData extends MyEntityData {
		private final MyEntity<?> hero;
		private final float direction;
		private final Vector2 targetPosition;
		private final Vector2 returnPosition;
		private final IBoomerangReturnedCB returnCB;
		private final float targettedLength;

		public BoomerangData(Vector2 position, Vector2 targetPosition, Vector2 returnPosition, MyEntity<?> hero,
				IBoomerangReturnedCB returnCB) {
			super(position, 0);
			this.hero = hero;
			this.direction = (float) Math.atan2(targetPosition.y - position.y, targetPosition.x - position.x);
			this.targetPosition = targetPosition;
			this.returnPosition = returnPosition;
			this.returnCB = returnCB;
			this.targettedLength = position.dst(targetPosition);
		}
	}

	/**
	 * Draws a tapering, fading trail from the last NOF_POSITIONS positions (newest first) behind a
	 * spinning sprite.
	 */
	private class BoomerangRepresentation extends Representation {

		private final TextureRegion base = TextureLoader.loadPacked("entities", "boomerang");
		private float rot = 0;
		private final LinkedList<Vector2> lastPositions = new LinkedList<>();
		private final Color[] colors;

		public BoomerangRepresentation() {
			this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {

				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 10.5f, 10.5f);

			this.colors = new Color[NOF_POSITIONS];

			// trail fades out along its length, the first few segments fade in
			for (int i = 0; i < NOF_POSITIONS; i++) {
				// Every slot starts at the spawn position, so the trail begins collapsed and the
				// list always holds exactly NOF_POSITIONS vectors.
				this.lastPositions.add(new Vector2(d.position));
				float alpha = EasingUtils.outQuad(1, 0, i / (float) NOF_POSITIONS);

				if (i < 3) {
					// Slots 0 to 2 override the out-quad fade with a linear ramp up from 0.
					alpha = EasingUtils.linear(0, 1, i / 3f);
				}

				this.colors[i] = new Color(1, 1, 1, alpha);
			}
		}

		@Override
		public void drawFront(final MySpriteBatch batch, Camera camera) {
			super.drawFront(batch, camera);

			// The sprite batch is ended because the polygon renderer draws separately, and
			// blending is enabled so the colours' alpha takes effect.
			batch.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			pr.setProjectionMatrix(camera.getCombinedMatrix());
			pr.begin(MyPolygonRenderer.ShapeType.Filled);

			for (int i = 0; i < lastPositions.size() - 1; i++) {
				float x1 = lastPositions.get(i).x * 8f;
				float y1 = lastPositions.get(i).y * 8f;

				float x2 = lastPositions.get(i + 1).x * 8f;
				float y2 = lastPositions.get(i + 1).y * 8f;

				// dir points from the older point back to the newer one, so dir + π/2 is its
				// perpendicular. Each point is offset both ways by a width that tapers from 3 at i
				// = 0 to 1.5 at the last index.
				float dir = (float) Math.atan2(y1 - y2, x1 - x2);

				float width1 = 3 - i / (float) (lastPositions.size() - 1) * 1.5f;
				float width2 = 3 - (i + 1) / (float) (lastPositions.size() - 1) * 1.5f;

				float lx1 = x1 + (float) Math.cos(dir + Math.PI / 2) * width1;
				float ly1 = y1 + (float) Math.sin(dir + Math.PI / 2) * width1;
				float rx1 = x1 - (float) Math.cos(dir + Math.PI / 2) * width1;
				float ry1 = y1 - (float) Math.sin(dir + Math.PI / 2) * width1;

				float lx2 = x2 + (float) Math.cos(dir + Math.PI / 2) * width2;
				float ly2 = y2 + (float) Math.sin(dir + Math.PI / 2) * width2;
				float rx2 = x2 - (float) Math.cos(dir + Math.PI / 2) * width2;
				float ry2 = y2 - (float) Math.sin(dir + Math.PI / 2) * width2;

				// The two triangles cover the segment's quad, with colours interpolated between
				// the alphas of the two ends.
				pr.triangle(lx1, ly1, rx1, ry1, lx2, ly2, colors[i], colors[i], colors[i + 1]);
				pr.triangle(rx1, ry1, rx2, ry2, lx2, ly2, colors[i], colors[i + 1], colors[i + 1]);
			}

			pr.end();
			// The batch is restarted after the trail so the sprite is drawn on top of it.
			batch.begin();
			DrawUtils.draw(batch, base, getPP(d.position.x, 0), getPP(d.position.y, 0), rot);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			if (dTime > 0) {
				// Recycles the oldest vector: it is removed from the tail, overwritten and pushed
				// at the head, so the size never changes. When dTime is 0 the trail is left
				// frozen.
				Vector2 next = lastPositions.pollLast();
				next.set(d.position);
				lastPositions.push(next);
			}

			// Spin grows with speed: at speed 12 the rate is 10 + 10 = 20 per unit of dTime.
			rot += (10 + body.getLinearVelocity().len() / 1.2f) * dTime;
		}
	}

	static final float INITIAL_SPEED = 15;
	private static final float MAX_RETURN_SPEED = 30;
	private static final float DEFLECTED_SPEED = 10;
	private static final int NOF_POSITIONS = 16;
	private static final MyPolygonRenderer pr = new MyPolygonRenderer();

	private final StateMachine sm = new StateMachine();
	private float deflectDirection;
	private int returnHitCounter = 0;
	private final Vector2 initialPosition = new Vector2();
	/**
	 * Targets whose hit returned false, ignored on later contacts.
	 */
	private final List<IBoomerangTarget> hitTargets = new ArrayList<>();

	public Boomerang(final BoomerangData data) {
		super(data, null);
		setRepresentation(new BoomerangRepresentation());
		initialPosition.set(data.position);

		// The looping sound follows data.position and stops once the boomerang or its hero is
		// dead.
		SoundManager.playDynamicSound(new RepeatingDynamicSound("hero/boomerang/flying2", 0.5f, new DynamicSound.IPositionCallback() {

			@Override
			public Vector2 getPosition() {
				return data.position;
			}
		}, new RepeatingDynamicSound.IPauseCallback() {

			@Override
			public boolean isPaused() {
				return false;
			}
		}, new RepeatingDynamicSound.IStopCallback() {

			@Override
			public boolean shouldStop() {
				return Boomerang.this.isDead() || data.hero != null && data.hero.isDead();
			}
		}));

		Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, new Vector2(), 1, 0.5f, FC.Boomerang, new FC[] { FC.Fluid, FC.Neutral, FC.Enemy,
				FC.Worm }, true, this);
		// Restitution 1 makes it bounce without losing speed while solid; "returning" turns the
		// fixture into a sensor.
		main.setRestitution(1);
		// The handler asks to be removed once the boomerang is dead.
		SL.get(Simulator.class).getContactListener()
				.addHandler(new FixtureFixtureContactHandler<IBoomerangTarget>(main, IBoomerangTarget.class) {

					@Override
					public boolean removeMe() {
						return Boomerang.this.isDead();
					}

					@Override
					public void onBegin(Contact c, Fixture a, Fixture b, IBoomerangTarget e) {
						super.onBegin(c, a, b, e);

						if (!hitTargets.contains(e)) {
							// The hit direction comes from the current velocity and is passed to
							// both the target and the particle effect.
							Vector2 curVel = body.getLinearVelocity();
							float dir = (float) Math.atan2(curVel.y, curVel.x);
							boolean mayHitAgain = e.hit(Boomerang.this, dir);
							SL.get(ParticleManager.class).add("boomerangHit1", data.position.x, data.position.y, dir);
							SoundManager.playSound("hero/boomerang/hit2", 0.5f, data.position);

							if (!mayHitAgain) {
								hitTargets.add(e);
							}
							// Only hits made while returning count toward breaking.
							if (sm.isActive("returning")) {
								returnHitCounter++;
							}
						}
					}
				});

		// Registered with the true flag; leaves for "stopping" once the distance from the throw
		// point exceeds the distance to the target.
		sm.addState("flying", new StateMachine.BaseState() {

			@Override
			public String update(float dTime) {
				return data.position.dst(initialPosition) > data.targettedLength ? "stopping" : null;
			}

			@Override
			public void onEnter(Object payload) {
				SoundManager.playSound("hero/boomerang/throw", 0.5f, data.position);
			}
		}, true);

		// Each update forces velocity to DEFLECTED_SPEED along deflectDirection, and the boomerang
		// ends if it comes within √0.2 ≈ 0.45 of returnPosition.
		sm.addState("deflected", new StateMachine.TimedState(0.7f, "stopping") {

			@Override
			public String onUpdate(float dTime) {
				body.setLinearVelocity((float) Math.cos(deflectDirection) * DEFLECTED_SPEED, (float) Math.sin(deflectDirection)
						* DEFLECTED_SPEED);

				return data.returnPosition.dst2(data.position) < 0.2f ? "dead" : null;
			}

			@Override
			public void onEnter(Object payload) {
				SoundManager.playSound("hero/boomerang/hit1", 0.5f, data.position);
			}
		});

		sm.addState("stopping", new StateMachine.BaseState() {

			@Override
			public String update(float dTime) {
				// libGDX reuses the vector returned by getLinearVelocity, so nor() changes that
				// shared vector. The speed is therefore re-read after the braking force of 30 is
				// applied against the motion.
				final Vector2 curVel = body.getLinearVelocity();
				curVel.nor();
				body.applyForceToCenter(-curVel.x * 30, -curVel.y * 30, true);
				return body.getLinearVelocity().len() < 1 ? "returning" : null;
			}
		});

		// Spawns two chunks at a third of the current velocity and goes to "dead" in the same
		// update, so the return callback still fires.
		sm.addState("breaking", new StateMachine.BaseState() {

			@Override
			public String update(float dTime) {
				final Vector2 vel = new Vector2(body.getLinearVelocity().x / 3f, body.getLinearVelocity().y / 3f);
				SL.get(EntityAssembler.class).assemble(
						new RectangularChunk.RectangularChunkData(new Vector2(data.position), vel, 20f, "boomerangChunk1", 0.5f, 0.2f, 1, 1));
				SL.get(EntityAssembler.class).assemble(
						new RectangularChunk.RectangularChunkData(new Vector2(data.position), vel, 20f, "boomerangChunk2", 0.2f, 0.5f, 1, 1));
				return "dead";
			}
		});

		// Nothing moves it out of "dead", so isDead stays true from here on.
		sm.addState("dead", new StateMachine.BaseState() {

			@Override
			public void onEnter(Object payload) {
				SoundManager.playSound("hero/boomerang/catch", 0.5f, data.position);

				if (data.returnCB != null) {
					data.returnCB.onReturn();
				}
			}
		});

		sm.addState("returning", new StateMachine.BaseState() {

			private float returnTime = 0;

			@Override
			public void onEnter(Object payload) {
				// As a sensor it passes through geometry on the way back.
				main.setSensor(true);
				returnTime = 0;
			}

			@Override
			public String update(float dTime) {
				returnTime += dTime;
				float dir = (float) Math.atan2(data.returnPosition.y - data.position.y, data.returnPosition.x - data.position.x);
				final Vector2 curVel = body.getLinearVelocity();
				final float dst2 = data.returnPosition.dst2(data.position);
				// Within √0.8 ≈ 0.89 of the target, the velocity is aimed straight at it, keeping
				// its speed up to MAX_RETURN_SPEED, which removes sideways drift.
				if (dst2 < 0.8f) {
					float speed = curVel.len();
					float vx = (float) (Math.min(speed, MAX_RETURN_SPEED) * Math.cos(dir));
					float vy = (float) (Math.min(speed, MAX_RETURN_SPEED) * Math.sin(dir));

					body.setLinearVelocity(vx, vy);
				} else {
					// pull harder the closer it gets and the longer it has been returning
					float power = MathUtils.clamp(40 / (float) Math.sqrt(dst2), 2, 15);
					float fx = (float) Math.cos(dir) * 5f * power * (1 + returnTime * 2);
					float fy = (float) Math.sin(dir) * 5f * power * (1 + returnTime * 2);
					body.applyForceToCenter(fx, fy, true);

					// Caps speed at MAX_RETURN_SPEED by rescaling the velocity while keeping its
					// direction.
					if (curVel.len() > MAX_RETURN_SPEED) {
						body.setLinearVelocity(curVel.x / curVel.len() * MAX_RETURN_SPEED, curVel.y / curVel.len()
								* MAX_RETURN_SPEED);
					}
				}

				// Reaching the return point is checked before breaking, so a catch wins over a
				// third hit in the same update.
				return data.returnPosition.dst2(data.position) < 0.2f ? "dead" : returnHitCounter > 2 ? "breaking" : null;
			}
		});

		// Launch velocity along the angle computed in BoomerangData.
		body.setLinearVelocity((float) Math.cos(data.direction) * INITIAL_SPEED, (float) Math.sin(data.direction) * INITIAL_SPEED);
	}

	public boolean isFlying() {
		return sm.isActive("flying");
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		Body b = Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, true);
		// Bullet mode gives the fast-moving body continuous collision detection in Box2D.
		b.setBullet(true);
		return b;
	}

	@Override
	public boolean isDead() {
		return sm.isActive("dead");
	}

	public float getFlyingDirection() {
		// Vector2.angle() gives degrees in [0, 360). Converting to radians and subtracting π
		// yields the opposite of the motion, in [-π, π); for example, velocity (1,0) gives -π.
		return body.getLinearVelocity().angle() * MathUtils.PI / 180f - MathUtils.PI;
	}

	public Vector2 getTargetPosition() {
		return d.targetPosition;
	}

	public Vector2 getVelocity() {
		return body.getLinearVelocity();
	}

	/**
	 * Jumps to "deflected" from any state, including "returning".
	 */
	public void deflect(float direction) {
		deflectDirection = direction;
		sm.setState("deflected");
	}

	public interface IBoomerangReturnedCB {
		void onReturn();
	}
}
