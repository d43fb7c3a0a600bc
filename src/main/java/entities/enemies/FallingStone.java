/*
 * A crushing stone on a rope that drops to a floor height when a hero enters a separate trigger
 * area, rests, then winches itself back up. Its kinematic body is moved only by velocities that
 * update sets through a Waiting, Falling, OnGround, PullingUp cycle. The trigger is a static
 * sensor body of its own, so it stays put while the stone moves, and its handler only sets
 * preyFound, which update reads. The representation draws the winch base at the top height and
 * rope segments down to the stone, and createRC offers the stone's top edge as a rail.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.MyEntity;
import entities.hero.Hero;

import java.util.LinkedList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class FallingStone extends MyEntity<FallingStone.FallingStoneData> {
	
	/**
	 * Fall speed grows by 25 per second; the climb is capped at 2 per second.
	 */
	private static final float 
		FALL_ACCEL = 25f,
		PULL_UP_VEL = 2f;
	
	private enum State {Waiting, OnGround, Falling, PullingUp}
	private State state = State.Waiting;
	/**
	 * Seconds the stone rests after landing; reset on each landing.
	 */
	private final Timer onGroundTimer = new Timer(1.4f);
	
	public static class FallingStoneData extends MyEntityData {
		
		@Attribute private float lowY; 
		/**
		 * Not serialized: taken from the saved position, so the start height is always the hanging
		 * height.
		 */
		private float highY;
		
		@Element private final Vector2 sensorPosition = new Vector2();
		@Element private final Vector2 sensorSize = new Vector2();
		
		public FallingStoneData(
				@Element(name="position") Vector2 position,
				@Attribute(name="sid") long sid,
				@Element(name="sensorSize") Vector2 sensorSize,
				@Element(name="sensorPosition") Vector2 sensorPosition,
				@Attribute(name="lowY") float lowY) {
			super(position, sid);
			this.sensorPosition.set(sensorPosition);
			this.sensorSize.set(sensorSize);
			this.lowY = lowY;
			this.highY = position.y;
		}
	}
	
	private class FallingStoneRepresentation extends Representation {
		private final Vector2 highPosition = new Vector2(); 
		private final TextureRegion 
			stone = TextureLoader.loadPacked("entities", "fallingStone");
		private final Animator base = new Animator();
		private final TextureRegion rope = TextureLoader.loadPacked("entities", "fallingStoneRope"); 
		
		public FallingStoneRepresentation() {
			// Height covers the full travel plus 2, so stone and rope stay inside the area at any
			// point of the drop.
			visualArea = new StaticVisualArea(d.position, 3f, d.highY-d.lowY+2f);
			highPosition.set(d.position.x, d.highY);
		}

		@Override
		public void drawFront(MySpriteBatch spriteBatch, Camera camera) {
			super.drawFront(spriteBatch, camera);
			base.draw(spriteBatch, getPP(highPosition.x, 0f), getPP(highPosition.y, 8f));
		}

		@Override
		public void draw(MySpriteBatch spriteBatch, Camera camera) {
			super.draw(spriteBatch, camera);
			DrawUtils.draw(spriteBatch, stone, getPP(d.position.x, -8f), getPP(d.position.y, -9f)); 
			if(state!=State.Waiting) {
				float dist = d.highY-d.position.y;
				// Count is ceil(2 × drop); a stone 3 below the top draws 6 segments at offsets 7,
				// 11, up to 27.
				int num = (int) Math.ceil(8f*dist/4f);
				for(int i = 0; i < num; i++) {
					DrawUtils.draw(spriteBatch, rope, getPP(d.position.x, -2f), getPP(d.position.y, 7+4*i));
				}
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Keeps the winch at the top height while following the stone's x.
			highPosition.set(d.position.x, d.highY);
			if(state==State.Falling) {
				base.set("fallingStoneBaseFalling");
			} else if(state==State.PullingUp) {
				base.set("fallingStoneBasePulling");
			} else {
				base.set("fallingStoneBaseIdle");
			}
			base.update(dTime);
		}
	}
	
	private final Body preySensorBody;
	protected boolean preyFound;
	
	public FallingStone(FallingStoneData d) {
		super(d, null);
		setRepresentation(new FallingStoneRepresentation());
		
		// Heavy 2×2 non-sensor block colliding with heroes, enemies, solids, chunks and
		// boomerangs.
		Box2DUtils.createPolygonFixture(body, 2f, 2f, new Vector2(), 100f, 0f, FC.Neutral, new FC[]{FC.Hero, FC.Enemy, FC.Solid, FC.Chunk, FC.Boomerang}, false, this);
		
		// Separate static body so the trigger stays fixed; destroy and move_ handle it themselves.
		preySensorBody = Box2DUtils.createBody(d.sensorPosition, BodyDef.BodyType.StaticBody);
		Fixture preySensor = Box2DUtils.createPolygonFixture(preySensorBody, d.sensorSize.x, d.sensorSize.y, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, null);
		SL.get(Simulator.class).getContactListener().addHandler(new 
				FixtureFixtureContactHandler<Hero>(preySensor, Hero.class) { 
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				preyFound = true;
			}
			@Override
			public void onEnd(Contact c, Fixture a, Fixture b, Hero e) {
				super.onEnd(c, a, b, e);
				// The flag drops only when isHitting is false after this contact ends.
				if(!isHitting()) preyFound = false;
			}

			@Override
			public boolean removeMe() {
				// The handler is never removed.
				return false;
			}
		});
	}
	
	/**
	 * Set to 3 when a drop begins and raised by FALL_ACCEL each update.
	 */
	private float fallVel = 0f; 

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if(state==State.Waiting) {
			body.setLinearVelocity(0, 0);
			// If a hero is still in the trigger when the stone is back up, it drops again on the
			// next update with no pause.
			if(preyFound) {
				state = State.Falling;
				fallVel = 3f;
			}
		} else if(state==State.OnGround) {
			body.setLinearVelocity(0, 0);
			onGroundTimer.update(dTime);
			if(onGroundTimer.isFinished()) {
				state = State.PullingUp;
			}
		} else if(state==State.Falling) {
			fallVel+=FALL_ACCEL*dTime;
			float y = d.position.y;
			// Speed that would land exactly on lowY this step; the min stops overshoot. At 0.1
			// above lowY with dTime 0.02 this is 5, so with fallVel 8 the stone moves at 5 and
			// lands.
			float dist = (y-d.lowY)/dTime;
			if(dist>0) {
				float vel = Math.min(dist, fallVel);
				body.setLinearVelocity(0, -vel);
			} else {
				onGroundTimer.reset();
				fallVel = 0;
				state = State.OnGround;
				// Snap to the floor so any leftover gap is removed before resting.
				body.setTransform(d.position.x, d.lowY, 0);
				body.setLinearVelocity(0, 0);
				SL.get(ParticleManager.class).add("fallingStoneSmash1", d.position.x, d.position.y-0.9f);
				SoundManager.playSound("fallingStone1", 1f, d.position);
			}
		} else if(state==State.PullingUp) {
			float y = d.position.y;
			// Same approach upward: min(gap/dTime, 2) ends the climb exactly at highY.
			float dist = (d.highY-y)/dTime;
			if(dist>0) {
				float vel = Math.min(dist, PULL_UP_VEL);
				body.setLinearVelocity(0, vel);
			} else {
				state = State.Waiting;
			}
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		// Kinematic, so only the velocities and transforms set in update move it.
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		// The trigger body belongs to this entity alone, so it is destroyed here too.
		SL.get(Simulator.class).destroyBody(preySensorBody, silent);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
	/**
	 * Two-point rail across the stone's top, one unit either side of centre and one above, tied to
	 * the body with a Grass surface.
	 */
	public RailManager.RailCandidate createRC() {
		List<Vector2> points = new LinkedList<Vector2>();
		points.add(new Vector2(d.position.x-1f, d.position.y+1f));
		points.add(new Vector2(d.position.x+1f, d.position.y+1f));
		return SL.get(RailManager.class).new RailCandidate(
				points,
				body,
				d.position,
				true,
				true,
				Rail.Surface.Grass,
				null,
				null,
				null);
	}
	
	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		// Trigger, floor and top heights shift with the stone so the whole trap moves as one.
		d.sensorPosition.add(dx, dy);
		preySensorBody.setTransform(d.sensorPosition, 0);
		d.lowY+=dy;
		d.highY+=dy;
	}
}
