/*
 * Runs the player character on top of the AdvancedWalker base. Input callbacks (actionA, actionB,
 * left, right) only set flags. The per-frame update reads those flags, the contact-sensor results
 * and any pending references that other entities stored through the setters, then picks the next
 * walker state, drives the boomerang state machine, moves the light, plays sounds and applies
 * fall, crush and poison deaths. The moveX/moveY overrides turn the same flags into velocities,
 * and the nested representation picks animations from them. Collecting items, keys and checkpoints
 * writes progress through SaveManager.
 */
package entities.hero;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.Control;
import control.IControllable;

import darkness.Darkness;

import debug.DSM;

import entities.Beamer;
import entities.BeamerConsole;
import entities.BoomerangItem;
import entities.Changer;
import entities.Diamond;
import entities.EntityManager;
import entities.EyeBlink;
import entities.HandElevator;
import entities.HangingRope;
import entities.Highlighter;
import entities.IActor;
import entities.IHitCB;
import entities.ISpeaker;
import entities.Item;
import entities.Key;
import entities.KeyGate;
import entities.Lever;
import entities.ManualGate;
import entities.MyEntity;
import entities.PayGate;
import entities.Pipe;
import entities.PullSwitch;
import entities.Riddle;
import entities.Sign;
import entities.SignGate;
import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.SliverGate;
import entities.Soul;
import entities.TautRope;
import entities.TeleportSource;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerStateScripted;
import entities.boss.heli.Heli;
import entities.enemies.Wasp;
import entities.factories.EntityAssembler;
import entities.factories.SoulFactory;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;
import entities.fluids.Water;
import entities.npcs.NPC;
import entities.spawn.Checkpoint;
import entities.spawn.ISectorLeaver;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;
import entities.spawn.SpawnpointManager;

import java.util.ArrayList;
import java.util.List;

import music.MusicChoice;
import music.SoundManager;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.BeginEndContactHandler;
import physics.CrushContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;
import script.objects.HideSO;
import script.objects.MovementTypeSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.CondUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

/**
 * Walker specialised with HeroData. Most outside interactions are stored in fields and acted on in
 * update, so they take effect one frame later.
 */
public class Hero extends AdvancedWalker<Hero.HeroData> implements ICenterOfAttention, IControllable, IActor, ISpeaker, Soul.ISoulTarget, ISwimmer {
	/**
	 * Extends the walker data with facing and equipment. facingRight is rewritten by the move
	 * methods whenever a direction is held, and hasBoomerang decides whether the boomerang state
	 * machine runs at all.
	 */
	public static class HeroData extends AdvancedWalker.AdvancedWalkerData {
		boolean facingRight;
		boolean hasUmbrella;
		boolean hasBoomerang;

		public HeroData(Vector2 position, boolean facingRight, boolean hasSlingshot, boolean hasUmbrella, long sid) {
			super(position, sid);
			this.facingRight = facingRight;
			this.hasBoomerang = hasSlingshot;
			this.hasUmbrella = hasUmbrella;
		}
	}

	/**
	 * Chooses the hero's animations in update from velocity, ground type and boomerang state. Draw
	 * then renders the lower body, an optional upper-body layer and the eye blink, and triggers
	 * footstep sounds on specific frames.
	 */
	private class HeroRepresentation extends AdvancedWalker<HeroData>.AdvancedWalkerRepresentation {
		/**
		 * Adds one pixel of bob to the upper body while aiming and running, except on frames 3, 4,
		 * 9 and 10, so the torso moves with the stride.
		 */
		private int yOffsetSecondary = 0;
		private final EyeBlink eb = new EyeBlink(5, TextureLoader.loadPacked("entities", "eyeBlinkDefault"));
		private final Animator animator = new Animator();
		private final Animator aSecondary = new Animator();
		private final TextureRegion targettingPotentialTarget = TextureLoader.loadPacked("entities", "targettingPotentialTarget");

		public HeroRepresentation() {
			super();
			// The visual area reads the live position through the callback, so it follows the hero
			// without being updated by hand.
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override public float getY() {
					return d.position.y;
				}

				@Override public float getX() {
					return d.position.x;
				}
			}, 100, 100);

		}

		@Override public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The targeting area is refreshed before the hidden check, so targeting keeps working
			// while the hero is hidden.
			ts.updateVisibleArea(c);
			if(hidden) {
				return;
			}
			// Poison tints the sprite by lowering red and blue. With a poison factor of 0.5 the
			// colour is (0.5, 1, 0.5, 1), a green cast. It is reset to white at the end of draw so
			// later sprites are not tinted.
			if(poisonLevel > 0) {
				sb.setColor(1 - getPoisonFactor(), 1, 1 - getPoisonFactor(), 1);
			}
			if(animator.getAnimation().equals("heroRun")) {
				// A footstep fires only on the draw where the frame changes from 2 to 3 or from 8
				// to 9, so each foot contact plays one sound instead of one sound per draw while
				// that frame lasts. A random suffix of 1 or 2 picks between two sound variants.
				if((animator.getFrame() == 3 && animator.getLastFrame() == 2) || (animator.getFrame() == 9 && animator.getLastFrame() == 8)) {
					String fsIndex = String.valueOf(com.badlogic.gdx.math.MathUtils.random(1, 2));
					// fluid is non-null between setFluid calls with a fluid and with null, so
					// wading uses the water footstep regardless of the surface.
					if(fluid != null) {
						SoundManager.playOmnipresentSound("heroFootstepWater" + fsIndex, 1);
					} else {
						String sound = "heroFootstepGrass";
						float volume = 1f;
						// Grass is the fallback, so any surface other than Wood or Stone uses the
						// grass sound.
						switch(rc.getLastSurface()) {
							case Wood:
								sound = "heroFootstepSolid";
								break;
							case Stone:
								sound = "heroFootstepStone";
								break;
							default:
								break;
						}
						SoundManager.playOmnipresentSound(sound + fsIndex, volume);
					}
				}
			} else if(animator.getAnimation().equals("heroWalk")) {
				// The walk cycle puts its foot contacts on frames 2 and 7 instead of 3 and 9 as in
				// the run.
				if((animator.getFrame() == 2 && animator.getLastFrame() == 1) || (animator.getFrame() == 7 && animator.getLastFrame() == 6)) {
					String fsIndex = String.valueOf(com.badlogic.gdx.math.MathUtils.random(1, 2));
					if(fluid != null) {
						SoundManager.playOmnipresentSound("heroFootstepWater" + fsIndex, 1);
					} else {
						String sound = "heroFootstepGrass";
						switch(rc.getLastSurface()) {
							case Wood:
								sound = "heroFootstepSolid";
								break;
							case Stone:
								sound = "heroFootstepStone";
								break;
							default:
								break;
						}
						SoundManager.playOmnipresentSound(sound + fsIndex, 1);
					}
				}
			}
			// 8.6 is the same vertical offset the constructor passes to the walker base.
			float offsetY = 8.6f;
			float px = getPP(d.position.x, 0);
			float py = getPP(d.position.y, offsetY);
			animator.draw(sb, px, py, !d.facingRight);
			float xOffsetSecondary = 0;
			// When the aim direction differs from facing, the upper body shifts one pixel toward
			// the aim side. It is drawn mirrored by the aim direction, so the torso can point
			// opposite to the legs.
			if(d.facingRight != ts.getAimingDirection()) {
				xOffsetSecondary = ts.getAimingDirection() ? 1 : -1;
			}
			aSecondary.draw(sb, px + xOffsetSecondary, py + yOffsetSecondary, !ts.getAimingDirection());
			// Blinking is drawn only on the idle animations. The x offset differs by facing
			// because the mirrored sprite puts the eyes one pixel further left.
			if(CondUtils.oneOf(animator.getAnimation(), "heroIdle", "heroIdleLeftSlope", "heroIdleRightSlope")) {
				eb.draw(sb, px - (d.facingRight ? 1 : 2), py - 6);
			}
			if(poisonLevel > 0) {
				sb.setColor(Color.WHITE);
			}
		}

		/**
		 * Opening animation for a new target, with time running from 0 to 1. Four markers at 0,
		 * 90, 180 and 270 degrees move in from distance 10 to 7 (10 - 3 * time) while their alpha
		 * eases up. redTint stays 0, so the markers are pure red.
		 */
		private void drawTargetBeginPulsating(MySpriteBatch sb, float px, float py, float time) {
			float redTint = 0;
			for(int r = 0; r < 4; ++r) {
				float rot = r * 3.1415927f / 2f;
				float dx = (float)Math.sin(rot) * (10 - time * 3);
				float dy = (float)Math.cos(rot) * (10 - time * 3);
				sb.setColor(1, redTint, redTint, EasingUtils.outQuad(0, 0.6f, time));
				DrawUtils.draw(sb, targettingPotentialTarget, px + dx, py + dy, -rot);
			}
			sb.setColor(Color.WHITE);
		}

		/**
		 * Repeating pulse around a target. Each marker is drawn twice: a fixed copy at the spacing
		 * distance and a stretched copy whose offset and alpha follow the eased phase. Times above
		 * 1 are wrapped to their fractional part, so 2.4 becomes 0.4; exactly 1.0 is not wrapped.
		 */
		private void drawTargetPulsating(MySpriteBatch sb, float px, float py, float time, float spacing) {
			for(int r = 0; r < 4; ++r) {
				float rot = r * 3.1415927f / 2f;
				float dx = (float)Math.sin(rot) * spacing;
				float dy = (float)Math.cos(rot) * spacing;
				if(time > 1f) {
					time = (float)(time - Math.floor(time));
				}
				float p = EasingUtils.inCubic(0, 1, time);
				float sizeFactor = 1;
				float alpha = EasingUtils.linear(0, 0.6f, p);
				float offset = EasingUtils.linear(2, 0, p) * 4;
				float xOffset = (float)Math.sin(rot) * offset;
				float yOffset = (float)Math.cos(rot) * offset;
				sb.setColor(1, 0, 0, alpha);
				DrawUtils.drawStretched(sb, targettingPotentialTarget, px + dx + xOffset, py + dy + yOffset, sizeFactor * 8f, sizeFactor * 6f, -rot);
				sb.setColor(1, 0, 0, 0.6f);
				DrawUtils.draw(sb, targettingPotentialTarget, px + dx, py + dy, -rot);
				sb.setColor(Color.WHITE);
			}
		}

		/**
		 * A flying boomerang shows static markers (time 0, spacing 4) at its target. Otherwise,
		 * while a throw is possible or aiming is in progress, the first 0.3 s use the opening
		 * animation with time targetingTime / 0.3 (0.15 s gives 0.5). After that the pulse uses
		 * time 2 * targetingTime, so 0.6 s gives 1.2, which wraps to 0.2. That is one pulse every
		 * 0.5 s.
		 */
		@Override public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			if(Highlighter.globalEnabled) {
				if(boomerang != null && boomerang.isFlying()) {
					Vector2 target = boomerang.getTargetPosition();
					drawTargetPulsating(sb, getPP(target.x, 0), getPP(target.y, 0), 0, 4);
				} else if((canThrowBoomerang() || Hero.this.smBoomerang.isActive("aiming")) && ts.hasTarget()) {
					float targetingTime = ts.getTargetingTime();
					if(targetingTime > 0.3f) {
						float time = targetingTime * 2;
						drawTargetPulsating(sb, getPP(ts.getTarget().getPosition().x, 0), getPP(ts.getTarget().getPosition().y, 0), time, 10);
					} else {
						float time = targetingTime / 0.3f;
						drawTargetBeginPulsating(sb, getPP(ts.getTarget().getPosition().x, 0), getPP(ts.getTarget().getPosition().y, 0), time);
					}
				}
			}
		}

		/**
		 * The upper-body layer and its offset are cleared every frame, so only the aiming branch
		 * shows a separate torso.
		 */
		@Override public void update(float dTime) {
			super.update(dTime);
			Vector2 relVel = getRelativeVelocity();
			eb.update(dTime);
			aSecondary.set(null);
			yOffsetSecondary = 0;
			if(smBoomerang.isActive("aiming")) {
				// Counts as moving on ground only with horizontal relative speed above 0.01 and
				// neither side sensor touching a wall. Pushing against a wall therefore shows the
				// standing pose.
				if(getGroundType() != RailCart.GroundType.None && Math.abs(relVel.x) > 0.01f && !rightCH.isHitting() && !leftCH.isHitting()) {
					animator.set("heroRunLowerBody");
					if(!CondUtils.oneOf(animator.getFrame(), 3, 4, 9, 10)) {
						yOffsetSecondary = 1;
					}
				} else if(getGroundType() == RailCart.GroundType.None) {
					if(relVel.y > 0) {
						animator.set("heroJumpUpLowerBody");
					} else {
						animator.set("heroFallDown2LowerBody");
					}
				} else {
					animator.set("heroStandLowerBody");
				}
				aSecondary.set("heroAimingBoomerangUpperBody");
			} else if(smBoomerang.isActive("throw")) {
				// Switching between the standing and running throw carries over the elapsed time,
				// so starting or stopping mid-throw does not restart the throw. A startTime of 0
				// means the throw has just begun and plays from the start.
				if(getGroundType() != RailCart.GroundType.None && Math.abs(relVel.x) > 0.01f && !rightCH.isHitting() && !leftCH.isHitting()) {
					float startTime = 0;
					if(animator.getAnimation().equals("heroThrowBoomerang")) {
						startTime = animator.getElapsedTime();
					}
					animator.set("heroThrowBoomerangWhileRunning");
					if(startTime > 0) {
						animator._setTime(startTime);
					}
				} else {
					float startTime = 0;
					if(animator.getAnimation().equals("heroThrowBoomerangWhileRunning")) {
						startTime = animator.getElapsedTime();
					}
					animator.set("heroThrowBoomerang");
					if(startTime > 0) {
						animator._setTime(startTime);
					}
				}
			} else {
				if(getGroundType() != RailCart.GroundType.None) {
					if(Math.abs(relVel.x) > 0.01f && !rightCH.isHitting() && !leftCH.isHitting()) {
						if(movementType == MovementType.Running) {
							animator.set("heroRun");
						} else {
							animator.set("heroWalk");
						}
					} else {
						// Pressing the action button with no action token nearby shows a shrug
						// instead of idling.
						if(actionB && actionTokens.isEmpty()) {
							animator.set("heroShrug");
						} else if(getGroundType() == RailCart.GroundType.Even) {
							animator.set("heroIdle");
						} else if(getGroundType() == RailCart.GroundType.LeftSlope) {
							// Which slope sprite is used depends on facing, because the mirrored
							// sprite turns a left slope into a right one.
							animator.set(d.facingRight ? "heroIdleLeftSlope" : "heroIdleRightSlope");
						} else {
							animator.set(!d.facingRight ? "heroIdleLeftSlope" : "heroIdleRightSlope");
						}
					}
				} else {
					// Vertical speed sets the airborne pose. Above 2.6 is jumping up; below -1.8
					// is falling, with the high-fall pose once isFallingHigh is set; between -1.8
					// and 0 is a light fall; and 0 to 2.6 is mid-air. For example, vy = 1.0 gives
					// heroMidAir.
					if(relVel.y > 2.6f) {
						animator.set("heroJumpUp");
					} else if(relVel.y < -1.8) {
						if(isFallingHigh) {
							animator.set("heroFall");
						} else {
							animator.set("heroFallDown2");
						}
					} else if(relVel.y < 0) {
						animator.set("heroFallDown1");
					} else {
						animator.set("heroMidAir");
					}
				}
			}
			animator.update(dTime);
		}
	}

	/**
	 * Only Running selects RUN_SPEED and the run animation. Walking and RunningScared both move at
	 * WALK_SPEED and show the walk cycle.
	 */
	public enum MovementType {
		Running,
		Walking,
		RunningScared
	}

	/**
	 * The constructor only distinguishes Instantly from the rest. Any other value starts
	 * HeroStateEnterSector.
	 */
	public enum AppearType {
		Instantly,
		RunIn,
		Beamer
	}

	/**
	 * Switches control from the hero to a newly created Soul. The position is copied into a field,
	 * so later changes to the caller's vector do not move the spawn point.
	 */
	public class ChangeToSoulToken implements Changer.IChangeToken {
		private final Vector2 position = new Vector2();
		private final SoulFactory sf;
		private final Soul.ISoulTarget target;
		private final Soul.ISoulTarget source;
		private final boolean withDeath;

		public ChangeToSoulToken(SoulFactory sf, Soul.ISoulTarget source, Soul.ISoulTarget target, Vector2 position, boolean withDeath) {
			this.sf = sf;
			this.target = target;
			this.source = source;
			this.position.set(position);
			this.withDeath = withDeath;
		}

		@Override public void change() {
			Soul s = sf.create(new Soul.SoulData(position, withDeath, 0), Hero.this, source, target);
			SL.get(Control.class).setControl(s);
			// Input flags are cleared after control passes to the soul. Otherwise a held direction
			// or a pending action release would still be acted on by the hero.
			actionB = actionBReleased = jump = right = left = false;
		}
	}

	public interface IChangeSectorCB {
		void change(ISectorLeaver sectorLeaver);
	}

	public interface IChooseBeamTargetCB {
		void choose(Hero h, Beamer b);
	}

	public interface IRespawnCB {
		void respawn();
	}

	public interface ICollectCB {
		void collect(Hero h, Diamond d);
		void collect(Hero h, Key k);
	}

	/**
	 * Categories the main body fixture collides with. The extra sensor fixtures use narrower
	 * masks.
	 */
	public static final FC[] DEFAULT_FC_MASK = { FC.Hero, FC.Solid, FC.Enemy, FC.Fluid, FC.Neutral };
	private Fluid<?> fluid;
	private HangingRope hangingRope;
	protected HeroStateTeleported heroTeleport;
	private boolean isDying;
	private Pipe pipe;
	private SkyElevatorBasket skyElevatorBasket;
	private SkyElevatorMain skyElevatorMain;
	private TautRope tautRope;
	private boolean hidden = false;
	protected boolean actionB = false;
	protected boolean actionBReleased = false;
	protected boolean right = false;
	protected boolean left = false;
	protected boolean jump = false;
	protected boolean jumpReleased = false;
	protected boolean forceActionBRelease = false;
	protected final Timer jumpEnergyTimer = new Timer(0.17f); // how long can you hold jump
	/**
	 * Reset on every frame that jump force is applied. shouldLeaveRail stays true until it runs
	 * out, which keeps the hero off the rail for 0.1 s after a takeoff.
	 */
	protected final Timer minJumpTimer = new Timer(0.1f);
	protected boolean justStartedJump = false;
	private HeroStateDying dying = null;
	boolean dead = false;
	private HeroStateLeaveSector heroStateSectorChanger = null;
	/**
	 * Tokens are kept in arrival order with duplicates rejected, and update only ever acts on the
	 * first one.
	 */
	private final List<IActor.IActionToken> actionTokens = new ArrayList<>();
	private MovementType movementType = MovementType.Running;
	private boolean isFallingHigh = false;
	private boolean justCollected = false;
	/**
	 * Seconds of poison, from 0 to POISON_TIME. It decays by dTime each update, and reaching
	 * POISON_TIME kills the hero.
	 */
	private float poisonLevel = 0;
	private final StateMachine smBoomerang = new StateMachine();
	private boolean boomerangInInventory = false;
	private Boomerang boomerang = null;
	private final TargetingSystem ts = new TargetingSystem(1.5707964f, 19, FC.Hero, FC.Enemy, FC.Neutral);
	/**
	 * Suppresses the landing sound and dust for the first landing. It is set again after the
	 * scripted heli teleport and in positionPlusKill.
	 */
	private boolean firstLand = true;
	private final Vector2 speechbubbleTip = new Vector2();
	private final MusicChoice mc = new MusicChoice();
	final IRespawnCB respawnCB;
	private final IChooseBeamTargetCB chooseBeamTargetCB;
	private final IChangeSectorCB changeSectorCB;
	private final ICollectCB collectCB;
	/**
	 * Passed with an entity SID to SaveManager.setSpawn whenever a spawn point is recorded.
	 */
	private final int bx;
	private final int by;
	private static final float JUMP_SPEED = 11f;
	/**
	 * A landing more than this far below apexY kills the hero, and the same distance while
	 * airborne sets isFallingHigh.
	 */
	private static final float MAXIMUM_FALL_HEIGHT = 20f;
	private static final float POISON_TIME = 4f;
	public static final float RUN_SPEED = 7f;
	public static final float WALK_SPEED = 4f;
	private final CrushContactHandler crushCH;
	final Fixture main;
	private final BeginEndContactHandler leftCH;
	private final BeginEndContactHandler rightCH;
	private final BeginEndContactHandler headCH;

	/**
	 * Registers every contact handler with the simulator. Each handler's removeMe returns the dead
	 * state (the head sensor through isDead()), so all of them drop out once the hero is dead.
	 * Light index 0 added here is the one that update pauses and positions.
	 */
	public Hero(HeroData d, MyEntity.IDestroyCallback<?> destroyCB, AppearType appearType, IChangeSectorCB changeSectorCB, IRespawnCB respawnCB,
			IChooseBeamTargetCB chooseBeamTargetCB, ICollectCB collectCB, int bx, int by) {
		super(d, destroyCB, new Vector2(0, -0.895f), RailCart.EndBehaviour.DropOff, 8.6f);
		this.respawnCB = respawnCB;
		this.chooseBeamTargetCB = chooseBeamTargetCB;
		this.changeSectorCB = changeSectorCB;
		this.collectCB = collectCB;
		this.bx = bx;
		this.by = by;
		boomerangInInventory = d.hasBoomerang;
		setRepresentation(new HeroRepresentation());
		SL.get(Darkness.class).addLight(d.position.x, d.position.y + 1.2f, Darkness.LightSize.Big, "lightHero", 0);
		crushCH = new CrushContactHandler(body, 20000) {
			@Override public boolean removeMe() {
				return dead;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(crushCH);
		main = Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160, 0, FC.Hero, DEFAULT_FC_MASK, false, this);
		// Second body-sized fixture, masked to Enemy and Fluid only. It routes hits to kill, which
		// canBeHit below filters.
		Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 0, 0, FC.Hero, new FC[] { FC.Enemy, FC.Fluid }, true, new IHitCB() {
			@Override public void hit(Vector2 fromPosition, float force) {
				kill(fromPosition, force, HeroStateDying.DeathReason.Hit);
			}

			@Override public MyEntity<?> getEntity() {
				return Hero.this;
			}

			@Override public boolean canBeHit() {
				// Hits are ignored once dead or dying and while riding either sky elevator state.
				return !dead && !isDying && !(state instanceof HeroStateSkyElevatorDown) && !(state instanceof HeroStateSkyElevatorUp);
			}
		});
		Box2DUtils.createCircleFixture(body, 0.1f, 0, 0, FC.Hero, new FC[] { FC.Enemy }, true, new Wasp.IWaspTarget() {
			@Override public MyEntity<?> getEntity() {
				return Hero.this;
			}
		});
		// Thin side sensors at x = ±0.44, half of the 0.88 body width, masked to Solid. They block
		// horizontal speed into walls and stop the run animation against them.
		leftCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.1f,
				1.2f, new Vector2(-0.44f, 0.2f), 0, 0, FC.Hero, new FC[] { FC.Solid }, true, null)) {
			@Override public boolean removeMe() {
				return dead;
			}
		});
		rightCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.1f,
				1.2f, new Vector2(0.44f, 0.2f), 0, 0, FC.Hero, new FC[] { FC.Solid }, true, null)) {
			@Override public boolean removeMe() {
				return dead;
			}
		});
		// Head sensor at the top of the body. moveY uses it to cut a jump short when it hits a
		// ceiling.
		headCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.8f, 0.1f,
				new Vector2(0, 0.9f), 0, 0, FC.Hero, new FC[] { FC.Solid }, true, null)) {
			@Override public boolean removeMe() {
				return isDead();
			}
		});
		// Touching a sector leaver or changer only records a pending state. update enters it once
		// no other state is active and the hero is on the rail, unless the state does not need
		// ground.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<SectorLeaver>(main, SectorLeaver.class) {
			@Override public void onBegin(Contact c, Fixture a, Fixture b, SectorLeaver e) {
				super.onBegin(c, a, b, e);
				heroStateSectorChanger = new HeroStateLeaveSector(Hero.this, changeSectorCB, e);
			}

			@Override public boolean removeMe() {
				return dead;
			}
		});
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<SectorChanger>(main, SectorChanger.class) {
			@Override public void onBegin(Contact c, Fixture a, Fixture b, SectorChanger e) {
				super.onBegin(c, a, b, e);
				heroStateSectorChanger = new HeroStateLeaveSector(Hero.this, changeSectorCB, e);
			}

			@Override public boolean removeMe() {
				return dead;
			}
		});
		// The teleport state is stored and entered on the next update, outside the physics contact
		// callback.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<TeleportSource>(main, TeleportSource.class) {
			@Override public void onBegin(Contact c, Fixture a, Fixture b, TeleportSource e) {
				super.onBegin(c, a, b, e);
				heroTeleport = new HeroStateTeleported(Hero.this, e);
			}

			@Override public boolean removeMe() {
				return dead;
			}
		});
		if(appearType != AppearType.Instantly) {
			tryToEnterState(new HeroStateEnterSector(this, d.facingRight));
		}
		// Boomerang cycle: idle, then aiming (set by update when the action button is held and a
		// throw is possible), then throw when the button is released, then back to idle after 0.2
		// s.
		smBoomerang.addState("idle", new StateMachine.BaseState(), true);
		smBoomerang.addState("aiming", new StateMachine.BaseState() {
			@Override public void onEnter(Object payload) {
			}

			@Override public String update(float dTime) {
				if(actionBReleased) {
					return "throw";
				}
				return null;
			}
		});
		smBoomerang.addState("throw", new StateMachine.TimedState(0.2f, "idle") {
			@Override public void onEnter(Object payload) {
				// The boomerang is created only if a target still exists on entering throw.
				// Otherwise the state just times out and the inventory flag stays set. The return
				// callback puts it back in the inventory and clears the reference that drawFront
				// reads.
				if(ts.hasTarget()) {
					Vector2 targetPos = ts.obtainTargetPosition();
					boomerang = (Boomerang)SL.get(EntityAssembler.class).assemble(
							new Boomerang.BoomerangData(new Vector2(d.position), targetPos, d.position, Hero.this, new Boomerang.IBoomerangReturnedCB() {
								@Override public void onReturn() {
									boomerangInInventory = true;
									boomerang = null;
								}
							}));
					boomerangInInventory = false;
					ts.reset();
				}
			}
		});
	}

	public void forceRespawn() {
		respawnCB.respawn();
	}

	@Override public int getZ() {
		return 9;
	}

	@Override public boolean isDead() {
		return dead;
	}

	public boolean isDying() {
		return isDying;
	}

	@Override public void destroy(boolean silent) {
		super.destroy(silent);
	}

	/**
	 * Right takes precedence over left when both are held. The side sensors then clamp the speed:
	 * with right held, Running and the right sensor touching, min(0, 7) gives 0. Facing is updated
	 * even when the wall stops the movement.
	 */
	@Override protected float moveXOnRail() {
		float xSpeed = 0;
		if(right) {
			d.facingRight = true;
			if(movementType == MovementType.Running) {
				xSpeed = RUN_SPEED;
			} else {
				xSpeed = WALK_SPEED;
			}
		} else if(left) {
			d.facingRight = false;
			if(movementType == MovementType.Running) {
				xSpeed = -RUN_SPEED;
			} else {
				xSpeed = -WALK_SPEED;
			}
		}
		if(rightCH.isHitting()) {
			xSpeed = Math.min(0, xSpeed);
		}
		if(leftCH.isHitting()) {
			xSpeed = Math.max(0, xSpeed);
		}
		return xSpeed;
	}

	@Override protected float moveXInAir(float dTime, float oldVx) {
		float vx;
		if(!right && !left) {
			// Without input, speed drops by 13 per second per second toward zero. Results under
			// 0.1 snap to 0 so the sign does not flip back and forth; for example, 0.15 - 13 *
			// 0.016 = -0.058, which becomes 0.
			vx = oldVx - Math.signum(oldVx) * 13f * dTime; // air friction
			if(Math.abs(vx) < 0.1f) {
				vx = 0;
			}
		} else if(rightCH.isHitting() && right) {
			vx = oldVx;
		} else if(leftCH.isHitting() && left) {
			vx = oldVx;
		} else {
			if(movementType == MovementType.Running) {
				vx = RUN_SPEED;
			} else {
				vx = WALK_SPEED;
			}
			if(left) {
				vx = -vx;
			}
			d.facingRight = right;
		}
		return vx;
	}

	/**
	 * While jump is held and energy remains, vy is pinned at 11 and the 0.17 s timer runs down, so
	 * holding longer jumps higher. Releasing while rising subtracts a further 18 per second.
	 * Ground contact refills the energy, while being airborne or hitting the head empties it, so
	 * pressing again mid-air gives no second jump.
	 */
	@Override protected float moveY(float dTime, float oldVy) {
		float vy = oldVy;
		if(jump) {
			if(!jumpEnergyTimer.isFinished()) {
				vy = JUMP_SPEED;
				jumpEnergyTimer.update(dTime);
				// Resetting the apex here keeps the height gained in the jump from counting toward
				// fall damage.
				apexY = -Float.MAX_VALUE;
				minJumpTimer.reset();
			}
		} else {
			if(vy >= 0 && !rc.isAttached()) {
				vy = vy - 18f * dTime;
			}
			if(gt != RailCart.GroundType.None) {
				jumpEnergyTimer.reset();
			} else {
				jumpEnergyTimer.setToZero();
			}
		}
		if(headCH.isHitting() && gt == RailCart.GroundType.None) {
			jumpEnergyTimer.setToZero();
		}
		return vy;
	}

	@Override protected boolean shouldLeaveRail() {
		// Leaves the rail while jump force is still being applied, and for the 0.1 s minJumpTimer
		// window after it.
		return (jump && !jumpEnergyTimer.isFinished()) || !minJumpTimer.isFinished();
	}

	@Override protected boolean canEnterRail() {
		return true;
	}

	@Override public void update(float dTime) {
		// The base update runs first, so the rail, ground type and justLanded values read below
		// belong to this frame.
		super.update(dTime);
		ts.update(dTime, d.position, isFacingRight());
		Vector2 velocity = body.getLinearVelocity();
		boolean showLight = true;
		// The light sits 1.2 above the hero and is shifted horizontally by facing and speed.
		// Facing right gives -0.125, or -0.25 when vx > 1.
		float lx = d.position.x + (d.facingRight ? -0.125f - (velocity.x > 1 ? 0.125f : 0) : velocity.x < 1 ? 0.125f : 0);
		float ly = d.position.y + 1.2f;
		if(state instanceof HeroStateDying) {
			showLight = false;
		} else if(hidden) {
			showLight = false;
		}
		if(state instanceof AdvancedWalkerStateScripted) {
			String ani = ((AdvancedWalkerStateScripted)state).getAnimation();
			if(ani.equals("heroGrabbedAtHead")) {
				showLight = false;
			} else if(ani.equals("heroWakeUp")) {
				showLight = false;
			} else if(ani.equals("heroSleep")) {
				showLight = false;
			} else if(ani.equals("heroSitUp")) {
				showLight = false;
			}
		}
		// Beamer states control light 0 themselves, so the pause and unpause calls are skipped
		// during them.
		if(!(state instanceof HeroStateEnterBeamer) && !(state instanceof HeroStateLeaveBeamer)) {
			if(showLight) {
				SL.get(Darkness.class).unpauseLight(0);
				SL.get(Darkness.class).positionLight(lx, ly, 0);
			} else {
				SL.get(Darkness.class).pauseLight(0);
			}
		}
		if(showLight) {
			SL.get(Darkness.class).positionLight(lx, ly, 0);
		}
		if(rc != null && rc.getLastSurface() != null) {
			// Takeoff is detected as a fresh jump press with no active state and energy left. The
			// sound depends on the surface, and dust appears on the side behind the hero.
			if(justStartedJump && state == null && !jumpEnergyTimer.isFinished()) {
				String sound = "heroJumpGrass";
				float volume = 1f;
				switch(rc.getLastSurface()) {
					case Wood:
						sound = "heroJumpSolid";
						break;
					case Stone:
						sound = "heroJumpSolid";
						volume = 0.3f;
						break;
					default:
						break;
				}
				SoundManager.playOmnipresentSound(sound, volume);
				if(!isFacingRight()) {
					showLeftDust(MathUtils.offsetVector2(d.position, 0.5f, -0.65f));
				} else {
					showRightDust(MathUtils.offsetVector2(d.position, -0.5f, -0.65f));
				}
			}
			// justLanded with no active state plays the surface landing sound and dust on both
			// sides, except on the first landing after a reset.
			if(justLanded && state == null) {
				if(!firstLand) {
					String sound = "heroLandGrass";
					float volume = 1f;
					if(rc.getLastSurface() != null) {
						switch(rc.getLastSurface()) {
							case Wood:
								sound = "heroLandSolid";
								volume = 0.7f;
								break;
							case Stone:
								sound = "heroLandSolid";
								volume = 0.2f;
								break;
							default:
								break;
						}
					}
					SoundManager.playOmnipresentSound(sound, volume);
					showLeftDust(MathUtils.offsetVector2(d.position, 0.5f, -0.65f));
					showRightDust(MathUtils.offsetVector2(d.position, -0.5f, -0.65f));
				} else {
					firstLand = false;
				}
			}
		}
		// Swimming starts once a point 0.8 above the position is inside the current fluid.
		if(fluid != null && fluid.isIn(d.position.x, d.position.y + 0.8f)) {
			tryToEnterState(new HeroStateSwimming(this, fluid));
		}
		if(justCollected) {
			if(rc.isAttached()) {
				justCollected = false;
			}
		}
		// Each pending reference below is cleared after one tryToEnterState call, whether or not
		// the state was accepted.
		if(heroTeleport != null) {
			tryToEnterState(heroTeleport);
			heroTeleport = null;
		}
		if(heroStateSectorChanger != null && state == null && (rc.isAttached() || !heroStateSectorChanger.requiresHeroOnGround())) {
			tryToEnterState(heroStateSectorChanger);
			heroStateSectorChanger = null;
		}
		// A hanging rope is grabbed only while off the rail. Grabbing also drops any taut-rope
		// candidate, and touching a rope while on the rail is forgotten right away.
		if(hangingRope != null && !rc.isAttached()) {
			tryToEnterState(new HeroStateHangingRope(this, hangingRope));
			tautRope = null;
			hangingRope = null;
		}
		if(rc.isAttached()) {
			hangingRope = null;
		}
		if(tautRope != null) {
			// A taut rope is caught only when falling (vy < 0) with the point 0.9 above the
			// position below the rope, and not during a high fall.
			if(!rc.isAttached() && velocity.y < 0 && d.position.y + 0.9f < tautRope.getPosition().y && !isFallingHigh) {
				tryToEnterState(new HeroStateTautRope(this, tautRope));
				tautRope = null;
				hangingRope = null;
			}
		}
		if(pipe != null) {
			tryToEnterState(new HeroStatePipe(this, pipe));
			pipe = null;
		}
		if(skyElevatorBasket != null) {
			tryToEnterState(new HeroStateSkyElevatorBasketDown(this, skyElevatorBasket));
			skyElevatorBasket = null;
		}
		if(skyElevatorMain != null) {
			tryToEnterState(new HeroStateSkyElevatorUp(this, skyElevatorMain));
			skyElevatorMain = null;
		}
		// The state machine updates before the aiming check. Any active walker state forces it
		// back to idle, which cancels aiming or a throw.
		if(d.hasBoomerang) {
			smBoomerang.update(dTime);
			if(actionB && canThrowBoomerang()) {
				smBoomerang.setState("aiming");
			}
			if(!smBoomerang.isActive("idle")) {
				if(state != null) {
					smBoomerang.setState("idle");
				}
			}
		}
		// Only the first action token is handled, and only when canAct holds and the hero did not
		// just leave a state. Most interactions fire on the button release edge; the hand elevator
		// and manual gate fire while the button is held.
		if(!actionTokens.isEmpty() && canAct() && !justLeftState) {
			IActor.IActionToken actionToken = actionTokens.get(0);
			if(actionBReleased) {
				if(actionToken instanceof Lever.LeverActionToken) {
					Lever.LeverActionToken lat = (Lever.LeverActionToken)actionToken;
					tryToEnterState(new HeroStateSwitch<>(false, this, lat.source, new HeroStateSwitch.OnSwitchCB<Lever>() {
						@Override public void onSwitch(Lever s) {
							s.switchIt();
						}
					}));
				} else if(actionToken instanceof PullSwitch.PullSwitchActionToken) {
					PullSwitch.PullSwitchActionToken psat = (PullSwitch.PullSwitchActionToken)actionToken;
					tryToEnterState(new HeroStatePullSwitch(this, psat.source));
				} else if(actionToken instanceof Beamer.BeamerActionToken) {
					Beamer.BeamerActionToken bat = (Beamer.BeamerActionToken)actionToken;
					tryToEnterState(new HeroStateEnterBeamer(this, chooseBeamTargetCB, bat.source));
				} else if(actionToken instanceof BeamerConsole.BeamerConsoleActionToken) {
					BeamerConsole.BeamerConsoleActionToken bat = (BeamerConsole.BeamerConsoleActionToken)actionToken;
					tryToEnterState(new HeroStateSwitch<>(false, this, bat.source, new HeroStateSwitch.OnSwitchCB<BeamerConsole>() {
						@Override public void onSwitch(BeamerConsole s) {
							s.switchOn(false);
							SaveManager.addEnabledBeamer(s.getSID());
							SaveManager.addEnabledBeamer(1941534860908475392L);
							// Saves straight away so the enabled beamers persist.
							SaveManager.save();
						}
					}));
				} else if(actionToken instanceof Riddle.RiddleCenterActionToken) {
					Riddle.RiddleCenterActionToken rcat = (Riddle.RiddleCenterActionToken)actionToken;
					tryToEnterState(new HeroStateSwitch<>(false, this, rcat.source, new HeroStateSwitch.OnSwitchCB<Riddle>() {
						@Override public void onSwitch(Riddle s) {
							s.startPlayback();
						}
					}));
				} else if(actionToken instanceof Riddle.RiddleActionToken) {
					Riddle.RiddleActionToken rat = (Riddle.RiddleActionToken)actionToken;
					tryToEnterState(new HeroStateSwitch<>(true, this, rat.source, new HeroStateSwitch.OnSwitchCB<Riddle>() {
						@Override public void onSwitch(Riddle s) {
							rat.activate();
						}
					}));
				} else if(actionToken instanceof SignGate.SignGateActionToken) {
					SignGate.SignGateActionToken sgat = (SignGate.SignGateActionToken)actionToken;
					tryToEnterState(new HeroStateSwitch<>(false, this, sgat.source, new HeroStateSwitch.OnSwitchCB<SignGate>() {
						@Override public void onSwitch(SignGate s) {
							s.open(false);
							SaveManager.addOpenedSignGate(s.getSID());
							SaveManager.save();
						}
					}));
				} else if(actionToken instanceof SliverGate.SliverGateActionToken) {
					SliverGate.SliverGateActionToken sgat = (SliverGate.SliverGateActionToken)actionToken;
					tryToEnterState(new HeroStateSwitch<>(false, this, sgat.source, new HeroStateSwitch.OnSwitchCB<SliverGate>() {
						@Override public void onSwitch(SliverGate s) {
							s.open(false);
							SaveManager.addOpenedSliverGate(s.getSID());
							SaveManager.save();
						}
					}));
				} else if(actionToken instanceof PayGate.PayGateActionToken) {
					PayGate.PayGateActionToken sgat = (PayGate.PayGateActionToken)actionToken;
					tryToEnterState(new HeroStateSwitch<>(false, this, sgat.source, new HeroStateSwitch.OnSwitchCB<PayGate>() {
						@Override public void onSwitch(PayGate s) {
							s.touch();
						}
					}));
				} else if(actionToken instanceof KeyGate.KeyGateActionToken) {
					KeyGate.KeyGateActionToken sgat = (KeyGate.KeyGateActionToken)actionToken;
					tryToEnterState(new HeroStateSwitch<>(false, this, sgat.source, new HeroStateSwitch.OnSwitchCB<KeyGate>() {
						@Override public void onSwitch(KeyGate s) {
							// The gate opens, and the key is removed, only if SaveManager reports
							// the key type as available. The switch animation plays either way.
							if(SaveManager.canOpenKeyGate(s.getType())) {
								s.open(false);
								SaveManager.addOpenedKeyGateAndRemoveKey(s.getSID(), s.getType());
								SaveManager.save();
							}
						}
					}));
				} else if(actionToken instanceof SkyElevatorMain.SkyElevatorMainActionToken) {
					SkyElevatorMain.SkyElevatorMainActionToken semat = (SkyElevatorMain.SkyElevatorMainActionToken)actionToken;
					tryToEnterState(new HeroStateSkyElevatorDown(this, semat.source, changeSectorCB));
				} else if(actionToken instanceof SkyElevatorBasket.SkyElevatorBasketActionToken) {
					SkyElevatorBasket.SkyElevatorBasketActionToken sebat = (SkyElevatorBasket.SkyElevatorBasketActionToken)actionToken;
					tryToEnterState(new HeroStateSkyElevatorBasketUp(this, sebat.source, changeSectorCB));
				} else if(actionToken instanceof Changer.ChangerActionToken) {
					@SuppressWarnings("unchecked")
					Changer<?>.ChangerActionToken cat = (Changer.ChangerActionToken)actionToken;
					ChangeToSoulToken ctst = new ChangeToSoulToken(new SoulFactory(), this, cat.source, new Vector2(body.getPosition()), false);
					ctst.change();
				} else if(actionToken instanceof NPC.NPCActionToken) {
					@SuppressWarnings("unchecked")
					NPC<?>.NPCActionToken npcat = (NPC.NPCActionToken)actionToken;
					tryToEnterState(new HeroStateStartTalkingNPC(this, npcat.source));
				}
			} else if(actionB) {
				if(actionToken instanceof HandElevator.HandElevatorActionToken) {
					HandElevator.HandElevatorActionToken heat = (HandElevator.HandElevatorActionToken)actionToken;
					tryToEnterState(new HeroStateHandElevator(this, heat.source));
				} else if(actionToken instanceof ManualGate.ManualGateActionToken) {
					ManualGate.ManualGateActionToken mgat = (ManualGate.ManualGateActionToken)actionToken;
					tryToEnterState(new HeroStateManualGate(this, mgat.source));
				}
			}
		}
		{
			// Fall height is the distance from the last apex. With apexY = 30 and y = 8 the
			// difference is 22, which is over 20, so the hero shows the high-fall pose while
			// airborne and dies on landing. apexY = -Float.MAX_VALUE makes the difference hugely
			// negative, so nothing happens.
			float diff = apexY - d.position.y;
			isFallingHigh = (diff > MAXIMUM_FALL_HEIGHT && !rc.isAttached());
			if(diff > MAXIMUM_FALL_HEIGHT && justLanded) {
				kill(new Vector2(d.position.x, d.position.y + 2f), MAXIMUM_FALL_HEIGHT, HeroStateDying.DeathReason.Broken);
			}
		}
		if(crushCH.isCrushed()) {
			kill(d.position, 0, HeroStateDying.DeathReason.Broken);
		}
		// A death requested by kill is retried every frame until the state machine accepts it, and
		// only then cleared.
		if(dying != null && tryToEnterState(dying)) {
			dying = null;
		}
		// Updated after moveY has had the chance to reset it this frame.
		minJumpTimer.update(dTime);
		// music
		mc.music = null;
		mc.forceMusic = null;
		if(state != null && state instanceof HeroStateSwimming) {
			mc.volume = 0.4f;
		} else if(state != null && state instanceof HeroStateDying) {
			mc.volume = 0f;
		} else {
			mc.volume = null;
		}
		// poison
		if(poisonLevel > 0) {
			// poison caps the level at POISON_TIME, so any total that reaches 4 kills the hero on
			// the next update. For example, 3.9 plus 0.2 clamps to 4.
			if(poisonLevel >= POISON_TIME) {
				kill(d.position, 0, HeroStateDying.DeathReason.Poisoned);
			} else {
				poisonLevel -= dTime;
				poisonLevel = Math.max(0, poisonLevel);
			}
		}
	}

	private boolean canThrowBoomerang() {
		// A throw needs a target, no action token competing for the button, an idle boomerang
		// machine, the boomerang in hand and no active walker state.
		return ts.hasTarget() && actionTokens.isEmpty() && smBoomerang.isActive("idle") && boomerangInInventory && state == null;
	}

	protected void resetApex() {
		apexY = -Float.MAX_VALUE;
	}

	/**
	 * Calls are ignored while a death is pending, and the invincibility debug flag blocks them
	 * entirely. isDying is set at once, which disables canAct and canBeHit before the dying state
	 * starts.
	 */
	public void kill(Vector2 fromPosition, float force, HeroStateDying.DeathReason reason) {
		if(dying != null) {
			return;
		}
		if(!DSM.isHeroInvincible()) {
			dying = new HeroStateDying(this, fromPosition, force, reason);
			isDying = true;
		}
	}

	/**
	 * Called when a soul hands control back to the hero. A soul created with death kills the hero
	 * on return.
	 */
	@Override public void changeTo(Hero hero, Soul soul) {
		SL.get(Control.class).setControl(this);
		if(soul.withDeath()) {
			kill(d.position, 1, HeroStateDying.DeathReason.SoulLess);
		}
	}

	/**
	 * Clears inputs so buttons held while another entity had control do not carry over, and wakes
	 * the hero from trance.
	 */
	@Override public void onControlStart() {
		right = false;
		left = false;
		actionBReleased = false;
		actionB = false;
		jumpReleased = false;
		jump = false;
		if(state instanceof HeroStateTrance) {
			leaveState();
		}
	}

	@Override public void onControlEnd() {
		// Losing control puts the hero into trance until onControlStart leaves it.
		tryToEnterState(new HeroStateTrance(this, false));
	}

	@Override public Vector2 getVelocity() {
		return body.getLinearVelocity();
	}

	@Override public Vector2 getCenterPosition() {
		// While dying, the camera follows the dying state's centre instead of the body position.
		return state instanceof HeroStateDying ? ((HeroStateDying)state).getCenterPosition() : d.position;
	}

	@Override public void addActionToken(IActor.IActionToken at) {
		if(!actionTokens.contains(at)) {
			actionTokens.add(at);
		}
	}

	@Override public void removeActionToken(IActor.IActionToken at) {
		actionTokens.remove(at);
	}

	public void setPipe(Pipe pipe) {
		this.pipe = pipe;
	}

	@Override public void setFluid(Fluid<?> fluid) {
		// Splashes happen only when entering Water. Arriving from the air gives the larger splash
		// and a sound, while walking in gives the smaller one. Passing null just clears the fluid.
		if(fluid != null && fluid instanceof Water) {
			if(!rc.isAttached()) {
				SL.get(ParticleManager.class).add("waterSplash1", d.position.x, d.position.y - 1);
				SoundManager.playOmnipresentSound("heroLandInWater1", 0.2f);
			} else {
				SL.get(ParticleManager.class).add("waterSplash2", d.position.x, d.position.y - 0.9f);
			}
		}
		this.fluid = fluid;
	}

	@Override public ICenterOfAttention.CameraStyle getCameraStyle() {
		// Camera settings here and in the zoom getters come from the active state, with platformer
		// defaults when there is none.
		return state != null ? state.getCameraStyle() : ICenterOfAttention.CameraStyle.Platformer;
	}

	public void setHangingRope(HangingRope rope) {
		this.hangingRope = rope;
	}

	public void setTautRope(TautRope rope) {
		this.tautRope = rope;
	}

	public void setSkyElevatorBasket(SkyElevatorBasket skyElevatorBasket) {
		this.skyElevatorBasket = skyElevatorBasket;
	}

	public void setSkyElevatorMain(SkyElevatorMain skyElevatorMain) {
		this.skyElevatorMain = skyElevatorMain;
	}

	public void setArrivingBeamer(Beamer beamer) {
		// Arriving through a beamer makes it the spawn point, closes it and plays the leave-beamer
		// state.
		SL.get(SpawnpointManager.class).setLast(beamer);
		beamer.close(true);
		tryToEnterState(new HeroStateLeaveBeamer(this, beamer));
	}

	Timer getJumpEnergyTimer() {
		return jumpEnergyTimer;
	}

	public boolean isOnGround() {
		return gt != RailCart.GroundType.None;
	}

	@Override public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		// The parent hook is always returned. Movement type and hiding apply only when the script
		// object's sid matches this hero's sid.
		ScriptManager.IPauseScriptHook parentHook = super.actOn(so);
		if(so instanceof MovementTypeSO) {
			MovementTypeSO mso = (MovementTypeSO)so;
			if(mso.sid == d.sid) {
				movementType = mso.type;
			}
		} else if(so instanceof HideSO) {
			HideSO hso = (HideSO)so;
			if(hso.sid == d.sid) {
				hidden = hso.enable;
			}
		}
		if(so instanceof EventSO) {
			EventSO eso = (EventSO)so;
			if(eso.value.equals("afterHeliFight1")) {
				Heli heli = SL.get(EntityManager.class).getFirst(Heli.class);
				if(heli != null) {
					// The body is placed 0.5 below the heli while the data position is set to the
					// heli position exactly. Leaving the rail, resetting the apex and setting
					// firstLand keep the drop from causing fall damage or a landing sound.
					body.setTransform(heli.getPosition().x, heli.getPosition().y - 0.5f, 0);
					d.position.set(heli.getPosition());
					if(rc.isAttached()) {
						rc.leaveRail();
					}
					apexY = -Float.MAX_VALUE;
					firstLand = true;
				}
			}
		}
		return parentHook;
	}

	public void positionPlusKill(Vector2 position) {
		// Teleports like the scripted heli event, then kills with force 10, so the death plays at
		// the new position without fall damage.
		body.setTransform(position, 0);
		d.position.set(position);
		if(rc.isAttached()) {
			rc.leaveRail();
		}
		apexY = -Float.MAX_VALUE;
		firstLand = true;
		kill(position, 10, HeroStateDying.DeathReason.Hit);
	}

	@Override public void actionA(boolean on) {
		// justStartedJump is true only on the press edge and jumpReleased only on the release
		// edge. The sequence on, on, off gives justStartedJump true, false, false and jumpReleased
		// false, false, true.
		justStartedJump = false;
		if(!jump && on) {
			justStartedJump = true;
		}
		if(!on && jump) {
			jumpReleased = true;
		} else {
			jumpReleased = false;
		}
		jump = on;
	}

	@Override public void actionB(boolean on) {
		// The released edge is computed from the previous actionB. While forceActionBRelease is
		// set, actionB reads false until a real release arrives, and that release produces no
		// released edge because actionB was already false.
		if(!on && actionB) {
			actionBReleased = true;
		} else {
			actionBReleased = false;
		}
		if(forceActionBRelease && !on) {
			forceActionBRelease = false;
		}
		if(forceActionBRelease) {
			actionB = false;
		} else {
			actionB = on;
		}
	}

	@Override public void left(boolean on) {
		left = on;
	}

	@Override public void right(boolean on) {
		right = on;
	}

	@Override public boolean canAct() {
		// Interactions need the hero on the rail, not jumping and not dying.
		return rc.isAttached() && !jump && !isDying;
	}

	public void addDiamond(Diamond diamond) {
		// Every diamond is recorded, but only a non-temporary one becomes the spawn point and
		// triggers a save. The collect callback runs after the save.
		SaveManager.addCollectedDiamond(diamond);
		if(!diamond.isTemporary()) {
			SL.get(SpawnpointManager.class).setLast(diamond);
			SaveManager.setSpawn(bx, by, diamond.getSID());
			SaveManager.save();
		}
		collectCB.collect(this, diamond);
		justCollected = true;
	}

	public void addKey(Key key) {
		SaveManager.addCollectedKey(key.getSID(), key.getType());
		SaveManager.save();
		justCollected = true;
		collectCB.collect(this, key);
	}

	public void setBoomerangFound(BoomerangItem boomerangItem) {
		// Finding the boomerang enables the state machine, stops horizontal motion while keeping
		// vertical speed, and clears held directions.
		d.hasBoomerang = true;
		boomerangInInventory = true;
		SaveManager.setBoomerangFound(true);
		SaveManager.save();
		body.setLinearVelocity(0, body.getLinearVelocity().y);
		right = false;
		left = false;
	}

	public void setCheckpoint(Checkpoint cp) {
		// Checkpoints, signs and items each become the spawn point and are saved immediately.
		SL.get(SpawnpointManager.class).setLast(cp);
		SaveManager.setSpawn(bx, by, cp.getSID());
		SaveManager.save();
	}

	public void addSign(Sign sign) {
		SL.get(SpawnpointManager.class).setLast(sign);
		SaveManager.setSpawn(bx, by, sign.getSID());
		SaveManager.addCollectedSign(sign.getIndex());
		SaveManager.save();
		justCollected = true;
	}

	public void addItem(Item item) {
		SL.get(SpawnpointManager.class).setLast(item);
		SaveManager.setSpawn(bx, by, item.getSID());
		SaveManager.addCollectedItem(item.getName());
		SaveManager.save();
		justCollected = true;
	}

	@Override public float getZoomOffset() {
		return state != null ? state.getZoomOffset() : 0;
	}

	@Override public float getZoomMultiplicator() {
		return state != null ? state.getZoomMultiplicator() : 1;
	}

	@Override public float getZoomSpeed() {
		return state != null ? state.getZoomSpeed() : 1;
	}

	@Override public Vector2 getSpeechbubbleTip() {
		// Returns one reused vector, so callers get the same instance, overwritten on the next
		// call.
		speechbubbleTip.set(d.position.x, d.position.y + 1.3f);
		return speechbubbleTip;
	}

	@Override public boolean isFacingRight() {
		return d.facingRight;
	}

	@Override public MusicChoice getMusicChoice() {
		return mc;
	}

	public float getTimeScale() {
		return 1;
	}

	public float getTimeScaleSpeed() {
		return 1;
	}

	/**
	 * Ranges from 0 to 1; a poison level of 2 gives 0.5, which draw turns into the tint strength.
	 */
	float getPoisonFactor() {
		return poisonLevel / POISON_TIME;
	}

	public void poison(float amount) {
		// Poison accumulates and is clamped to POISON_TIME, so update's kill check at that value
		// is reached exactly.
		poisonLevel += amount;
		poisonLevel = Math.min(POISON_TIME, poisonLevel);
	}
}
