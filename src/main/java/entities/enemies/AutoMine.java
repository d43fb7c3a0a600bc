/*
 * A dynamic mine enemy that sleeps until a hero enters its wide sensor, then locks onto that hero,
 * pushes toward it and turns a shield to face it. Three sensor fixtures drive it through contact
 * handlers: the small core detonates the mine on anything with a hit callback, the 5.4 ring picks
 * the prey, and a boomerang ring either detonates the mine or deflects the boomerang depending on
 * the shield angle. The dead flag is the shared end state: explode sets it, and both handlers, the
 * shield particles and isDead read it. Each update steers the body and eases shieldDir toward the
 * prey, and the inner representation draws shield, spinner and base from that same state.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IHitCB;
import entities.MyEntity;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.IBoomerangTarget;

import music.DynamicSound;
import music.RepeatingDynamicSound;
import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class AutoMine extends MyEntity<AutoMine.AutoMineData> {
	
	/**
	 * Set only by explode; the contact handlers and shield particle checkers return it so they
	 * detach once the mine has blown up.
	 */
	private boolean dead = false;
	
	/**
	 * Random start angle, so mines placed together show different spinner angles.
	 */
	private float spinnerRot = MathUtils.random(0f, 2f * MathUtils.PI);
	/**
	 * Angular speed in radians per second, clamped by update to between 0.3 and 12.
	 */
	private float spinnerVel = 0;
	
	/**
	 * Angle the shield faces; update eases it toward targetShieldDir, and the boomerang hit test
	 * compares against it.
	 */
	private float shieldDir = 0; 
	private float targetShieldDir = 0;
	private final float DEFAULT_SHIELD_ALPHA = 0.8f;
	/**
	 * Set to 1.5 on a deflection and decayed by 1 per second; drawing clamps it to 1, so the
	 * shield stays fully opaque for half a second, then fades to 0.8 over the next 0.7 seconds.
	 */
	private float shieldAlpha = DEFAULT_SHIELD_ALPHA;
	
	/**
	 * First hero to enter the wake-up sensor; nothing clears it, so the mine chases that hero
	 * until it explodes.
	 */
	private Hero prey = null;
	
	private class AutoMineRepresentation extends Representation {

		private final TextureRegion 
			base = TextureLoader.loadPacked("entities", "mineBase"),
			spinner = TextureLoader.loadPacked("entities", "mineSpinner"),
			shield = TextureLoader.loadPacked("entities", "autoMineShield");
		
		public AutoMineRepresentation() {
			// The callback reads d.position each time, so the visual area follows the moving body.
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override public float getY() {
					return d.position.y;
				}
				@Override public float getX() {
					return d.position.x;
				}
			}, 5f, 5f);
		}
		
		@Override
		public void drawFront(MySpriteBatch spriteBatch, Camera camera) {
			super.drawFront(spriteBatch, camera);
			// The shield only appears once a prey is locked, offset by 3 along shieldDir and
			// rotated to match.
			if(prey!=null) {
				spriteBatch.setColor(1, 1, 1, Math.min(1, shieldAlpha));
				DrawUtils.draw(spriteBatch, shield, 
						getPP(d.position.x, 3f*(float) Math.cos(shieldDir)+0), getPP(d.position.y, 3f*(float) Math.sin(shieldDir)+0), 
						shieldDir);
				// Restore the tint so later draws in the batch are not faded.
				spriteBatch.setColor(Color.WHITE);
			}
			DrawUtils.draw(spriteBatch, spinner, getPP(d.position.x, 0), getPP(d.position.y, 0), spinnerRot);
			DrawUtils.draw(spriteBatch, base, getPP(d.position.x, -3f), getPP(d.position.y, -3f));
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Adds one radian per second on top of the spinnerVel spin applied in the entity's
			// update.
			spinnerRot+=dTime;
			if(shieldAlpha>DEFAULT_SHIELD_ALPHA) shieldAlpha-=dTime; else shieldAlpha=DEFAULT_SHIELD_ALPHA;
		}
	}

	/**
	 * Only position and sid are persisted; all hunting and shield state is rebuilt at runtime.
	 */
	public static class AutoMineData extends MyEntityData {
		public AutoMineData(
				@Element(name="position") Vector2 position,
				@Attribute(name="sid") long sid) {
			super(position, sid);
		}
	}
	
	/**
	 * Filled when the prey is first found and repositioned each update; each effect's checker
	 * removes it once dead is set.
	 */
	private final ParticleEffect[] peShieldCont = new ParticleEffect[5];
	
	private final FixtureFixtureContactHandler<Hero> sensorCH; 

	public AutoMine(AutoMineData d) {
		super(d, null);
		
		setRepresentation(new AutoMineRepresentation());
		
		// Non-sensor ring whose mask lists only Enemy.
		Box2DUtils.createCircleFixture(body, 0.9f, 0, 1, FC.Enemy, new FC[]{FC.Enemy}, false, this);
		
		// Core sensor: any IHitCB touching it gets hit with a copy of the mine's position and 10,
		// and the mine explodes.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, 1, 1, FC.Enemy, new FC[]{FC.Hero, FC.Worm, FC.Boomerang}, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new 
				FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) { 
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
				super.onBegin(c, a, b, e);
				e.hit(new Vector2(d.position), 10f);
				explode();
			}
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		
		// Wake-up sensor of radius 5.4; only its first Hero contact has an effect.
		Fixture sensor = Box2DUtils.createCircleFixture(body, 5.4f, 0, 1, FC.Enemy, new FC[]{FC.Hero, FC.Worm}, true, this); 
		sensorCH = SL.get(Simulator.class).getContactListener().addHandler(new 
				FixtureFixtureContactHandler<Hero>(sensor, Hero.class) { 
			@Override
			public boolean removeMe() {
				return dead;
			}
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				// Later heroes are ignored; the mine keeps its first target.
				if(prey!=null) return;
				prey = e;
				
				float preyDir = (float) Math.atan2(prey.getCenterPosition().y-d.position.y, 
						prey.getCenterPosition().x-d.position.x);
				// Snap the shield straight at the prey so it does not sweep round from its old
				// angle.
				shieldDir = targetShieldDir = preyDir; 
				SL.get(ParticleManager.class).add("autoMineShieldAppear1", d.position.x, d.position.y);
				SoundManager.playSound("mine/wakeUp", 0.5f, d.position);
				for(int i = 0; i < 5; i++) {
					final int id = i;
					peShieldCont[id] = SL.get(ParticleManager.class).add(
							"autoMineShieldCont1", 
							d.position.x, 
							d.position.y, 
							new ParticleManager.RemoveChecker() {
								@Override
								public boolean shouldRemove() {
									return dead;
								}
							}
					);
				}
			}
		});
				
		// Decides by shield angle whether a boomerang kills the mine or bounces off.
		Box2DUtils.createCircleFixture(body, 0.9f, new Vector2(0,0), 0, 1, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
			@Override
			public Vector2 getPosition() {
				return d.position;
			}
			@Override
			public boolean hit(Boomerang b, float hitDir) {
				boolean result = true;
				
				float dirD = utils.MathUtils.getSignedAngleDist(hitDir, shieldDir); 
				// With shieldDir 0, a hitDir of 1.0 rad is inside a quarter turn (PI/2 ≈ 1.57), so
				// the mine explodes and false is returned; a hitDir of PI falls to the else branch
				// and deflects.
				if(Math.abs(dirD)<Math.PI/2) {
					explode();
					result = false;
				} else {
					// Direction from the mine to the boomerang, used to send it away and to orient
					// the hit effect.
					float dir = (float) Math.atan2(b.getPosition().y-d.position.y, b.getPosition().x-d.position.x); 
					b.deflect(dir);
					SL.get(ParticleManager.class).add("autoMineShieldHit1", d.position.x, d.position.y, dir);
					SoundManager.playSound("mine/reflect", 0.7f, d.position);
					
					shieldAlpha = 1.5f;
					
					// An impulse of 3 along dir+PI shoves the mine away from the boomerang.
					body.applyLinearImpulse(
							3f*(float) Math.cos(dir+Math.PI), 
							3f*(float) Math.sin(dir+Math.PI),
							d.position.x,
							d.position.y,
							true);
				}
				
				return result;
			}
			@Override
			public boolean isAimableAt(Vector2 fromPosition) {
				return prey!=null;
			}
		});
		
		// With damping, the steady chase force settles to a bounded speed.
		body.setLinearDamping(1f);
		
		// Buzz pauses while no prey is locked and stops once the entity is destroyed.
		SoundManager.playDynamicSound(new RepeatingDynamicSound(
				"mine/buzz", 
				0.1f, 
				new DynamicSound.IPositionCallback() {
					@Override
					public Vector2 getPosition() {
						return d.position; 
					}
				},
				new RepeatingDynamicSound.IPauseCallback() {
					@Override public boolean isPaused() {
						return prey==null;
					}
				}, 
				new RepeatingDynamicSound.IStopCallback() {
					@Override public boolean shouldStop() {
						return isDestroyed();
					}
				}));
	}
	
	/**
	 * Does not remove the body itself; it sets dead, which isDead reports and the handlers and
	 * particles watch.
	 */
	private void explode() {
		dead = true;
		SL.get(ParticleManager.class).add("mineExplode1", d.position.x, d.position.y);
		SoundManager.playSound("mine/explode", 0.5f, d.position);
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, true);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if(prey!=null) {
			// Spinner gains 20 rad/s² while hunting and loses 9 rad/s² while asleep; the clamp
			// below keeps it within 0.3 to 12.
			spinnerVel+=20f*dTime;
		} else {
			spinnerVel-=9f*dTime;
		}
		
		if(prey!=null) {
			for(int i = 0; i < 5; i++) {
				ParticleEffect pe = peShieldCont[i];
				// The whole position is scaled by 8, putting each effect one body unit from the
				// centre at angles of -1.2, -0.6, 0, 0.6 and 1.2 rad around shieldDir.
				pe.setPosition(
						8f*d.position.x+8f*(float) Math.cos(shieldDir+(i-2)*.6f), 
						8f*d.position.y+8f*(float) Math.sin(shieldDir+(i-2)*.6f));
			}
			
			float preyDir = (float) Math.atan2(prey.getCenterPosition().y-d.position.y, 
					prey.getCenterPosition().x-d.position.x);
			targetShieldDir = preyDir; 
			
			// Force is scaled by dTime and points straight at the prey's centre.
			body.applyForceToCenter(
					95f*(float) Math.cos(preyDir)*dTime, 
					95f*(float) Math.sin(preyDir)*dTime, true);
		}
		// Steps against the sign of the signed gap at a rate from outQuad, fed the gap as a
		// fraction of PI (a gap of PI/2 passes 0.5); before any prey both angles are 0, so nothing
		// moves.
		float shieldDirD = utils.MathUtils.getSignedAngleDist(shieldDir, targetShieldDir);
		shieldDir-=Math.signum(shieldDirD)*EasingUtils.outQuad(0, 3.5f, Math.abs(shieldDirD)/MathUtils.PI)*dTime;
		
		spinnerVel = Math.max(Math.min(12, spinnerVel),0.3f); 
		spinnerRot+=spinnerVel*dTime;
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		
	}
	
	@Override
	public boolean isDead() {
		return dead;
	}
	
	@Override
	public int getZ() {
		return 99999999;
	}

}
