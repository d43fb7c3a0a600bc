/*
 * A physics-driven mine that the end boss holds until release, after which it hunts a hero or wisp
 * and explodes. Once release() is called, a state machine runs it from "fixed" through a 0.2 s
 * "released" delay and "activating" into "active", where it pushes toward its prey for 5 seconds
 * before "exploding". Three contact handlers share the dead flag: touching a HeroWisp kills it and
 * detonates the mine, a boomerang detonates an active mine, and a large sensor picks the prey.
 * Setting dead both reports the entity dead and makes every handler ask for removal.
 */
package entities.boss.end;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.MyEntity;
import entities.hero.Boomerang;

import music.SoundManager;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;

public class EndBossMine extends MyEntity<EndBossMine.EndBossMineData> {

	protected static final float DAMAGE = 1.3f;

	public static class EndBossMineData extends MyEntityData {
		private final EndBoss endBoss;
		public EndBossMineData(Vector2 position, EndBoss endBoss) {
			super(position, 0);
			this.endBoss = endBoss;
		}
	}

	private class MyRepresentation extends Representation {

		private final Animator animator = new Animator();
		private float rot = 0;
		private float rotVel = 0;
		/**
		 * Cap on spin speed, drawn per mine so mines spin at slightly different top rates.
		 */
		private float rotMax = MathUtils.randomFloat(10, 12);

		public MyRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 1, 1);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Exactly one of draw and drawFront paints the mine each frame: the normal layer while
			// held, the front layer after release.
			if (sm.isActive("fixed")) {
				draw(sb);
			}
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			if (!sm.isActive("fixed")) {
				draw(sb);
			}
		}

		private void draw(MySpriteBatch sb) {
			// The body has fixed rotation, so its angle only changes through fixTo; rot adds the
			// visual spin on top.
			float r = body.getAngle()+rot;
			animator.draw(sb, getPP(d.position.x, 6), getPP(d.position.y, 6), r);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (sm.isActive("active")) {
				animator.set("heliAutoMineActive");
				// The animation speeds up cubically as the active state runs out: at
				// percentageFinished 0.5 the multiplier is 1+0.125*3 = 1.375, and at 1 it is 4.
				animator.setSpeedMultiplier(1+(float)Math.pow(sm.percentageFinished(), 3)*3);
				// Spin accelerates at 20 per second until it reaches rotMax, which takes about
				// half a second.
				rotVel += 20*dTime;
				rotVel = Math.min(rotMax, rotVel);
				rot += rotVel*dTime;
			} else if (EndBossMine.this.sm.isActive("activating")) {
				animator.set("heliAutoMineActivating");
			} else {
				animator.set("heliAutoMineInactive");
			}
			animator.update(dTime);
		}
	}

	private boolean dead = false;
	private final StateMachine sm = new StateMachine();
	protected HeroWisp prey = null; // The prey this current mine is hunting.

	public EndBossMine(final EndBossMineData d) {
		super(d, null);

		setRepresentation(new MyRepresentation());

		float radius = 0.3f;
		float s2 = (float) Math.sqrt(2);
		// An octagon of radius 0.3 with a vertex every 45 degrees; radius/sqrt(2), about 0.212,
		// gives both coordinates of each diagonal vertex.
		Vector2[] v = new Vector2[]{new Vector2(0, radius), new Vector2(-radius/s2,radius/s2), new Vector2(-radius , 0), new Vector2(-radius/s2, -radius/s2),
				new Vector2(0, -radius), new Vector2(radius/s2,-radius/s2),
				new Vector2(radius , 0), new Vector2(radius/s2,radius/s2)};
		Fixture main = Box2DUtils.createPolygonFixture(body, v, 1, 1, FC.Enemy, new FC[]{FC.Solid, FC.Hero, FC.Wisp, FC.Boomerang}, true, this);
		main.setRestitution(0);
		main.setFriction(10);
		body.setFixedRotation(true);

		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<HeroWisp>(main, HeroWisp.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, HeroWisp e) {
				super.onBegin(c, a, b, e);
				// With a non-null wisp, explode always plays particles and sound, even if the mine
				// is still held.
				explode(e, false);
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Boomerang>(main, Boomerang.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Boomerang e) {
				super.onBegin(c, a, b, e);
				// Only an active mine reacts to a boomerang; forceExplosion plays the effects
				// without killing anyone.
				if (sm.isActive("active")) {
					explode(null, true);
				}
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// Large sensor that picks the first wisp or hero coming near as prey.
		Fixture sensor = Box2DUtils.createCircleFixture(body, 15.4f, 0, 1, FC.Enemy, new FC[] { FC.Wisp, FC.Hero }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<HeroWisp>(sensor, HeroWisp.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, HeroWisp e) {
				super.onBegin(c, a, b, e);
				// Only the first HeroWisp to enter becomes prey, and nothing here resets it, so
				// later arrivals are ignored.
				if (prey == null) prey = e;
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		sm.addState("fixed", new StateMachine.BaseState(), true);
		sm.addState("released", new StateMachine.TimedState(0.2f, "activating"));
		sm.addState("activating", new StateMachine.TimedState(0, "active"));
		sm.addState("active", new StateMachine.TimedState(5, "exploding") {

			@Override
			public void onEnter(Object payload) {
			}

			@Override
			public String onUpdate(float dTime) {
				// Force is applied only while the prey is below the mine. For prey straight below,
				// dir is -pi/2 and the force is (0, -5.5); sideways pushes use the stronger 7.5.
				if (prey != null && prey.getPosition().y < d.position.y) {
					float dir = (float)Math.atan2(prey.getPosition().y-d.position.y, prey.getPosition().x-d.position.x);
					body.applyForceToCenter((float)Math.cos(dir)*7.5f, (float)Math.sin(dir)*5.5f, true);
				}
				return null;
			}
		});
		sm.addState("exploding", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				// A timeout passes no wisp and no force flag, so the mine just dies with no
				// particles or sound.
				explode(null, false);
			}
		});
	}

	private void explode(HeroWisp hw, boolean forceExplosion) {
		// dead is set first so that every contact handler removes itself and isDead reports true,
		// whichever path triggered it.
		dead = true;
		if (hw != null) hw.kill();
		if (hw != null || forceExplosion) {
			SL.get(ParticleManager.class).add("heliMineExplosion1", d.position.x, d.position.y);
			SoundManager.playSound("mine/explode", 0.5f, d.position);
		}
	}

	private void demolish() {
		dead = true;
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1, false);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
		// Re-applied every frame, so the released mine sinks at 0.15 of normal gravity and its
		// drift is damped.
		body.setGravityScale(0.15f);
		body.setLinearDamping(0.8f);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public int getZ() {
		return -2;
	}

	Body getBody() {
		return body;
	}

	public void fixTo(float x, float y, float rotation) {
		// Zeroing velocity keeps a held mine from carrying momentum between teleports while it
		// follows the boss.
		body.setTransform(x, y, rotation);
		body.setLinearVelocity(0, 0);
	}

	public void release(Vector2 velocity) {
		body.setLinearVelocity(velocity);
		// The given velocity launches the mine, and the "released" state starts the timed chain
		// toward "active".
		sm.setState("released");
	}

	@Override
	public boolean isDead() {
		return dead;
	}
}
