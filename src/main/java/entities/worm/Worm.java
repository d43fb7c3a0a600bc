/*
 * Implements a worm that tunnels through ground and is steered through left() and right() input,
 * using Box2D bodies, sensors and a drawn trail. Each update records the head position into a
 * VertexAdder trail whenever the direction changes. That trail is resampled at fixed spacing to
 * place the kinematic body-part bodies, the in-ground probe points and the drawn segments.
 * InOutChecker ray casts decide whether the head and body are inside ground, which switches the
 * living state between gravity-free steering and a ballistic arc. A state machine runs living,
 * then dying, or preVanishing, vanishing and vanished, and the contact handlers added in the
 * constructor remove themselves once the worm is vanished or dead.
 */
package entities.worm;

import camera.Camera;
import camera.CameraModifierShake;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.utils.Pool;

import control.IControllable;

import darkness.Darkness;

import entities.MyEntity;
import entities.Soul;
import entities.WormHole;
import entities.enemies.Wasp;
import entities.factories.SoulFactory;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;
import entities.hero.Hero;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import map.Map;

import music.DynamicSound;
import music.MusicChoice;
import music.RepeatingDynamicSound;
import music.SoundManager;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundAndBackdropContactHandler;
import physics.Simulator;
import physics.userdata.GroundAndBackdropUserData;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.Pair;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

/**
 * The worm is its own camera focus, controllable, soul target, swimmer and script target; most of
 * those interface methods return constants or do nothing, while movement lives in the "living"
 * state built in the constructor.
 */
public class Worm extends MyEntity<Worm.WormData> implements ICenterOfAttention, IControllable, Soul.ISoulTarget, ISwimmer, IScriptable {
	/**
	 * Health starts here and is lowered by hurt(); the drawn health bar fills the fraction health
	 * / MAX_HEALTH of the front body segments.
	 */
	private static final float						MAX_HEALTH		= 10.0f;

	/**
	 * Count of kinematic collision bodies trailing the head; update() spaces them 2 units apart
	 * along the trail.
	 */
	private static final int						NUM_BODY_PARTS	= 5;
	public static class WormData extends MyEntityData {
		/**
		 * Initial heading in radians, copied into Worm.dir by the constructor and also used for
		 * the initial velocity.
		 */
		private final float								dir;

		public WormData(Vector2 position, float dir) {
			super(position, 3);
			this.dir = dir;
		}
	}
	private class WormRepresentation extends Representation {
		private static final float							MARK_TIME		= 0.01f;
		/**
		 * Never assigned in the shown code, so it stays 0 and every drawn loop starts at the first
		 * sample behind the head.
		 */
		private int											firstPartIndex;
		/**
		 * Sample count for the drawn body; while vanishing it shrinks toward 0 as the state
		 * progresses.
		 */
		private final int									MAX_NUM_PARTS	= 15;
		/**
		 * Resampled each frame by update() from the trail, front first, as (position, direction)
		 * pairs that drawFront() renders tail to head.
		 */
		List<Pair<Vector2, Float>>							drawPositions	= new LinkedList<Pair<Vector2, Float>>();
		private final TextureRegion[]						wormEnds;
		private final TextureRegion[]						wormParts;
		private final TextureRegion							wormHeadBase;
		private final TextureRegion							wormUpperHead;
		private final TextureRegion							wormLowerHead;
		private final TextureRegion							wormRound;
		private final TextureRegion							wormHealth;
		private final TextureRegion							wormHealthBG;
		private final TextureRegion							wormHealthPulse;
		/**
		 * Ground mark sprites picked by tileset in the constructor; Mark.type indexes this
		 * two-element array.
		 */
		private final TextureRegion[]						wormMarks;
		private float										markTimer		= 0.0f;
		/**
		 * Preallocated Mark objects; marks move to activeMarks when spawned and return here when
		 * their time runs out, so no more than 200 are ever visible.
		 */
		private final List<Mark>							markPool		= new LinkedList<Mark>();
		private final List<Mark>							activeMarks		= new LinkedList<Mark>();
		/**
		 * Set while vanishing when the sample count is odd, so the alternating part textures stay
		 * on the same segments as the body shortens.
		 */
		private boolean										switchWormParts	= false;
		/**
		 * Drives the pulse highlight along the health bar; it only grows, and drawFront() reduces
		 * it modulo the bar length.
		 */
		private float										pulseTimer		= 0.0f;

		public WormRepresentation() {
			wormEnds = new TextureRegion[] { TextureLoader.loadPacked("entities", "wormEnd1"), TextureLoader.loadPacked("entities", "wormEnd2"), TextureLoader.loadPacked("entities", "wormEnd3"), TextureLoader.loadPacked("entities", "wormEnd4") };
			wormParts = new TextureRegion[] { TextureLoader.loadPacked("entities", "wormPart1"), TextureLoader.loadPacked("entities", "wormPart2") };
			wormHeadBase = new TextureRegion(TextureLoader.loadPacked("entities", "wormHeadBase"));
			wormUpperHead = new TextureRegion(TextureLoader.loadPacked("entities", "wormUpperHead"));
			wormLowerHead = new TextureRegion(TextureLoader.loadPacked("entities", "wormLowerHead"));
			wormRound = new TextureRegion(TextureLoader.loadPacked("entities", "wormRound"));
			wormHealth = new TextureRegion(TextureLoader.loadPacked("entities", "wormHealth"));
			wormHealthBG = new TextureRegion(TextureLoader.loadPacked("entities", "wormHealthBG"));
			wormHealthPulse = new TextureRegion(TextureLoader.loadPacked("entities", "wormHealthPulse"));
			// The visual area follows the live entity position through callbacks rather than a
			// copied vector.
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 30, 30);
			// Fills the pool once; marks are recycled rather than allocated during play.
			for (int i = 0; i < 200; i++)
				markPool.add(new Mark());
			// Tileset 0 and 2 have their own mark textures; any other value falls back to the cave
			// set.
			if (tileset == 0) {
				wormMarks = new TextureRegion[] { TextureLoader.loadPacked("entities", "wormMark1"), TextureLoader.loadPacked("entities", "wormMark2") };
			} else if (tileset == 2) {
				wormMarks = new TextureRegion[] { TextureLoader.loadPacked("entities", "wormMarkCloud1"), TextureLoader.loadPacked("entities", "wormMarkCloud2") };
			} else {
				wormMarks = new TextureRegion[] { TextureLoader.loadPacked("entities", "wormMarkCave1"), TextureLoader.loadPacked("entities", "wormMarkCave2") };
			}

		}

		/**
		 * A fading ground mark: reset() gives it the full TTL, update() counts down and reports
		 * true once it expires, and the alpha drawn is ttl / TTL.
		 */
		private class Mark {
			public static final float	TTL	= 0.5f;
			public float				ttl;
			public int					type;
			public final Vector2		position = new Vector2();

			public void reset(int type, float x, float y) {
				this.type = type;
				this.position.set(x, y);
				this.ttl = TTL;
			}

			public boolean update(float dTime) {
				ttl -= dTime;
				return ttl < 0.0f;
			}

		}

		/**
		 * Draws the health bar under the body, the body segments with tail end pieces, then the
		 * head or a round stub while vanishing, and finally the fading ground marks. Dying and
		 * hurt switch the batch to a tinted mode first and back afterwards, and the marks are
		 * drawn after that switch back.
		 */
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			if (!isDead()) {
				// Dying fades the tint from 0 to -0.5 over the state, and a running hurt timer
				// fades it from 1 to 0 over its 0.5 s; both use beginWith, which is closed by
				// endWith further down.
				if (sm.isActive("dying")) {
					sb.end();
					sb.beginWith(EasingUtils.linear(0.0f, -0.5f, sm.percentageFinished()), 1);
				} else if (!hurtTimer.isFinished()) {
					sb.end();
					sb.beginWith(EasingUtils.linear(1.0f, 0.0f, hurtTimer.percentageFinished()), 1);
				}
				int size = drawPositions.size();
				// Start values that the loop narrows to the range of filled health segments; if
				// they survive unchanged, no segment was filled and no pulse is drawn.
				int minHealthIndex = size - 1;
				int maxHealthIndex = 0;
				{
					Pair<Vector2, Float> p;
					int i;
					for (i = size - 1; i >= firstPartIndex; i--) {
						p = drawPositions.get(i);
						boolean drawHealth = true;
						// The last three samples while vanishing, or the samples past index 10 on
						// a full body, are tail pieces and carry no health bar.
						if (sm.isActive("vanishing") && i > size - 4) {
							drawHealth = false;
						} else if (size >= 12 && i > 10) {
							drawHealth = false;
						}
						if (drawHealth) {
							int lastIndex = Math.min(10, size - 1);
							float diff;
							// diff is the position of this sample between firstPartIndex and index
							// 10 as a fraction from 0 to 1; the branch avoids dividing by zero
							// when the body is a single sample.
							if (lastIndex - firstPartIndex == 0)
								diff = 0.0f;
							else
								diff = ((float) i - firstPartIndex) / (lastIndex - firstPartIndex);
							// Example: with 15 samples, index 5 gives diff 0.5, so at health 6
							// (ratio 0.6) it is drawn filled, while at health 4 (ratio 0.4) it
							// shows the background; samples within three of the end are never
							// filled.
							if (i < size - 3 && diff <= health / MAX_HEALTH) {
								DrawUtils.draw(sb, wormHealth, 8.0f * p.first.x, 8.0f * p.first.y, p.second - (float) Math.PI / 2);
								minHealthIndex = Math.min(minHealthIndex, i);
								maxHealthIndex = Math.max(maxHealthIndex, i);
							} else
								DrawUtils.draw(sb, wormHealthBG, 8.0f * p.first.x, 8.0f * p.first.y, p.second - (float) Math.PI / 2);
						}
					}
				}
				if (!(minHealthIndex == size - 1 && maxHealthIndex == 0)) {
					int diff = maxHealthIndex - minHealthIndex;
					int index = minHealthIndex;
					// Cycles the pulse through the filled range. Example: minHealthIndex 0,
					// maxHealthIndex 5 and pulseTimer 1 give round(18) % 5 + 0 = 3, so segment 3
					// is highlighted.
					if (diff != 0)
						index = Math.round(pulseTimer * 90.0f / diff) % diff + minHealthIndex;
					Pair<Vector2, Float> p = drawPositions.get(index);
					DrawUtils.draw(sb, wormHealthPulse, 8.0f * p.first.x, 8.0f * p.first.y, p.second - (float) Math.PI / 2);
				}
				{
					Pair<Vector2, Float> p;
					int i;
					for (i = size - 1; i >= firstPartIndex; i--) {
						p = drawPositions.get(i);
						// Alternates the two part textures by sample index, swapped when
						// switchWormParts is set.
						int index = i % 2;
						if (switchWormParts) {
							if (index == 0)
								index = 1;
							else
								index = 0;
						}
						TextureRegion tr = wormParts[index];
						if (sm.isActive("vanishing") && i > size - 4) {
							// While vanishing, the last three samples i = size-3 .. size-1 map to
							// wormEnds[0..2].
							tr = wormEnds[i - (size - 3)];
						} else if (size >= 12 && i > 10) {
							// On a full body the samples from index 11 on take end pieces; with 15
							// samples that is indices 11 to 14, wormEnds[0] to wormEnds[3].
							tr = wormEnds[i - 11];
						}
						DrawUtils.draw(sb, tr, 8.0f * p.first.x, 8.0f * p.first.y, p.second - (float) Math.PI / 2);
					}
				}
				float px = getPP(d.position.x, 0.0f);
				float py = getPP(d.position.y, 0.0f);
				// While vanishing only a round cap 2 units ahead of the head is drawn instead of
				// the jaws.
				if (sm.isActive("vanishing")) {
					DrawUtils.draw(sb, wormRound, (float) Math.cos(dir) * 2 + px, (float) Math.sin(dir) * 2 + py, dir);
				} else {
					float cr = 0.0f;
					// In the "closed" mouth state the upper jaw is turned by -0.4 rad and the
					// lower by +0.4 rad around dir; in "open" both follow dir.
					if (smMouth.isActive("closed"))
						cr = 0.4f;
					float upperRot, lowerRot;
					upperRot = lowerRot = dir;
					DrawUtils.draw(sb, wormHeadBase, (float) Math.cos(dir) + px, (float) Math.sin(dir) + py, dir);
					upperRot -= cr;
					lowerRot += cr;
					DrawUtils.draw(sb, wormUpperHead, (float) Math.cos(upperRot) * 5 + px + (float) Math.cos(upperRot + (float) Math.PI / 2) * 4, (float) Math.sin(upperRot) * 5 + py + (float) Math.sin(upperRot + (float) Math.PI / 2) * 4, upperRot);
					DrawUtils.draw(sb, wormLowerHead, (float) Math.cos(lowerRot) * 2 + px - (float) Math.cos(lowerRot + (float) Math.PI / 2) * 5, (float) Math.sin(lowerRot) * 2 + py - (float) Math.sin(lowerRot + (float) Math.PI / 2) * 5, lowerRot);
				}
			}
			// Closes the tinted batch mode opened above, so the marks below are drawn with the
			// plain batch.
			if (sm.isActive("dying")) {
				sb.endWith();
				sb.begin();
			} else if (!hurtTimer.isFinished()) {
				sb.endWith();
				sb.begin();
			}

			int s = activeMarks.size();
			for (int i = 0; i < s; i++) {
				Mark m = activeMarks.get(i);
				// Alpha falls linearly from 1 at spawn to 0 when the mark expires.
				sb.setColor(1, 1, 1, m.ttl / Mark.TTL);
				DrawUtils.draw(sb, wormMarks[m.type], getPP(m.position.x, -4), getPP(m.position.y, -4));
			}
			sb.setColor(Color.WHITE);
		}

		/**
		 * Resamples the drawn body from the trail, spawns ground marks while the head is inside
		 * ground, ages and recycles marks, and advances the health pulse.
		 */
		@Override
		public void update(float dTime) {
			super.update(dTime);
			int numParts = MAX_NUM_PARTS;
			float offset = 0.0f;
			float dist = 0.80f;
			switchWormParts = false;
			if (sm.isActive("vanishing")) {
				float t = sm.percentageFinished();
				// Example: at t = 0.1, 15 × 0.9 = 13.5 floors to 13 samples; the fractional part
				// of 15 × 0.1 = 1.5 is 0.5, giving offset 0.4, and 13 is odd, so the part textures
				// swap.
				numParts = (int) Math.floor(MAX_NUM_PARTS * (1 - t));
				float f = (MAX_NUM_PARTS * t - (long) (MAX_NUM_PARTS * t));
				switchWormParts = numParts % 2 == 1;
				offset = f * dist;
			}
			// The negated offset shortens the first step from 0.8 to 0.8 - offset, sliding the
			// whole body toward the head so it shrinks smoothly between whole samples.
			if (numParts > 0)
				va.getIntermediatePositions(numParts, dist, drawPositions, -offset);
			else
				drawPositions.clear();

			if (headGroundIOC.isIn) {
				// The timer only runs while the head is inside ground; each time it reaches zero
				// two marks spawn and MARK_TIME is added back, so a long frame can leave it still
				// below zero and spawn again next frame.
				if (markTimer <= 0) {
					int numMarks = 2;
					for (int i = 0; i < numMarks; i++) {
						if (!markPool.isEmpty()) {
							Mark m = markPool.remove(0);
							// Marks land 1 unit from the head at a random angle within 90° of the
							// heading; MathUtils.random(1) picks texture 0 or 1.
							float markDir = MathUtils.random(dir - (float) Math.PI / 2, dir + (float) Math.PI / 2);
							int markIndex = MathUtils.random(1);
							float x, y;
							x = d.position.x + (float) Math.cos(markDir) * 1;
							y = d.position.y + (float) Math.sin(markDir) * 1;
							m.reset(markIndex, x, y);
							activeMarks.add(m);
							// Only the second mark of each pair adds a ground-shake particle,
							// again chosen by tileset.
							if (i == 1) {
								if (tileset == 0) {
									SL.get(ParticleManager.class).add("groundShake1", x, y);
								} else if (tileset == 2)
									SL.get(ParticleManager.class).add("groundShakeCloud1", x, y);
								else
									SL.get(ParticleManager.class).add("groundShakeCave1", x, y);
							}
						}
					}
					markTimer += MARK_TIME;
				}
				markTimer -= dTime;
			}
			// Removing during the loop steps i and s back by one so the element that shifts into
			// slot i is not skipped.
			int s = activeMarks.size();
			for (int i = 0; i < s; i++) {
				Mark m = activeMarks.get(i);
				boolean toRemove = m.update(dTime);
				if (toRemove) {
					activeMarks.remove(i);
					i--;
					s--;
					markPool.add(m);
				}
			}
			// Holding action A speeds the pulse from 7 to 10 per second.
			float f = actionA ? 10.0f : 7.0f;
			pulseTimer += f * dTime;
		}
	}

	/**
	 * Set for one frame by update() when the head crosses the ground boundary; either flag adds a
	 * camera shake.
	 */
	private boolean						justEnteredGround;
	private boolean						justLeftGround;
	/**
	 * Radians per second at full turn rate; the living state ramps from half to full rate over the
	 * first 0.5 s of a turn.
	 */
	protected static final float		TURN_SPEED	= 11.0f;
	/**
	 * Seconds the current turn has been held; the other side's timer is zeroed whenever one side
	 * is pressed.
	 */
	private float						turnTimeLeft = 0.0f;
	private float						turnTimeRight = 0.0f;
	private boolean						actionA = false;
	/**
	 * Input flags written by left() and right(); the living and dying states clear them after each
	 * use, so a held turn keeps acting only if it is set again before the next update.
	 */
	private boolean						right = false;
	private boolean						left = false;

	private float						dir	= 0f;

	/**
	 * Phase of the idle side-to-side wiggle, advanced in proportion to speed while no turn is
	 * held.
	 */
	private float						wiggle			= 0.0f;

	private static final float			SPEED			= 30.75f;

	/**
	 * Reported to the camera as the worm's velocity; the living and dying states keep it in step
	 * with the body velocity, and vanishing zeroes it.
	 */
	private final Vector2				principalVelocity	= new Vector2();

	/**
	 * Tracks whether the head position lies inside ground; it drives marks, the idle mouth, dive
	 * particle offsets and the enter and leave sounds.
	 */
	private final InOutChecker<GroundAndBackdropUserData>							headGroundIOC		= new InOutChecker<GroundAndBackdropUserData>(GroundAndBackdropUserData.class);
	/**
	 * One checker per body probe point; update() grows or shrinks this list to match the number of
	 * probe positions found on the trail.
	 */
	private final List<InOutChecker<GroundAndBackdropUserData>>						bodyGroundIOCs		= new ArrayList<Worm.InOutChecker<GroundAndBackdropUserData>>();
	private final List<Pair<Vector2, Float>>										wormBodyParts		= new ArrayList<Pair<Vector2, Float>>();
	/**
	 * Kinematic bodies moved each update to trail samples; destroy() removes them with the main
	 * body.
	 */
	private final Body[]															bodyBodies			= new Body[NUM_BODY_PARTS];
	/**
	 * Main life cycle: living, dying, preVanishing, vanishing and vanished; isDead() is true only
	 * in vanished.
	 */
	private final StateMachine														sm					= new StateMachine();
	/**
	 * Mouth animation with "closed" and "open"; the chewing and idle sub-states inside living
	 * switch it.
	 */
	private final StateMachine														smMouth				= new StateMachine();
	private Timer																	hurtTimer			= new Timer(0.5f, true);
	private float																	health				= MAX_HEALTH;
	/**
	 * Keeps a trail of head positions in a list that runs oldest first and newest last, and
	 * resamples it into evenly spaced points measured back from the current head.
	 */
	private final class VertexAdder {
		Pool<Pair<Vector2, Float>>	pool		= new Pool<Pair<Vector2, Float>>() {
													@Override
													protected Pair<Vector2, Float> newObject() {
														return new Pair<Vector2, Float>(new Vector2(), 0.0f);
													}
												};

		/**
		 * Trail vertices with the heading recorded at each; pairs come from the pool and are freed
		 * back to it when trimmed.
		 */
		private final ArrayList<Pair<Vector2, Float>>	vertices	= new ArrayList<Pair<Vector2, Float>>();

		/**
		 * Seeds the trail with a single vertex so add() always has a previous direction to compare
		 * against.
		 */
		public VertexAdder(Vector2 initialPosition, float initialDir) {
			Pair<Vector2, Float> pair = pool.obtain();
			pair.first.set(d.position);
			pair.second = dir;
			vertices.add(pair);
		}

		/**
		 * Adds a new last vertex.
		 */
		public void add(Vector2 pos, float dir) {
			// only if the direction differs from the previous one
			if (dir != vertices.get(vertices.size() - 1).second.floatValue()) {
				Pair<Vector2, Float> pair = pool.obtain();
				pair.first.set(d.position);
				pair.second = dir;
				vertices.add(pair);
			}
		}

		/**
		 * Caps the trail at 150 vertices by freeing the oldest, which bounds how far back
		 * resampling can reach.
		 */
		public void update(float dTime) {
			while (vertices.size() > 150) {
				pool.free(vertices.remove(0));
			}
		}

		/**
		 * @param offset
		 *            how far into the worm we go from the <em>front</em>
		 * @return the index of the last vertex processed
		 */
		private int getIntermediatePositions(int num, float dist, List<Pair<Vector2, Float>> r, float offset) {
			// Walks from the head position d.position back through the vertices newest to oldest,
			// emitting a point every dist units of path, each tagged with the direction of the
			// vertex being approached. If the trail is shorter than num × dist, fewer than num
			// points come back, so callers must use the list size. Example: num 5 and dist 2 yield
			// points 2, 4, 6, 8 and 10 units back.
			r.clear();
			// Distance still to travel before the next point; the callers' offsets keep it
			// positive, so the interpolation below never divides by a zero edge length.
			float leftToMoveForSegment = dist + offset;
			int curSegmentIndex = 0;
			Vector2 interpol;
			Vector2 lastVertex = d.position;
			int curVertexIndex = 0;
			Pair<Vector2, Float> p;
			for (int i = vertices.size() - 1; i >= 0; i--) {
				p = vertices.get(i);
				boolean next = false;
				do {
					float edgeDist = p.first.dst(lastVertex);
					// If the next point falls on this edge, interpolate it and stay on the same
					// edge; otherwise consume the edge and move on to the older vertex.
					if (leftToMoveForSegment < edgeDist) {
						float ratio = leftToMoveForSegment / edgeDist;
						interpol = new Vector2((1 - ratio) * lastVertex.x + p.first.x * ratio, (1 - ratio) * lastVertex.y + p.first.y * ratio);
						// A positive offset skips emitted points one at a time, each skip using up
						// one unit of offset.
						if (offset > 0) {
							offset--;
						} else {
							Float second = p.second;
							r.add(new Pair<Vector2, Float>(interpol, second));
							curSegmentIndex++;
							if (curSegmentIndex >= num) {
								return curVertexIndex;
							}
						}
						leftToMoveForSegment = dist;
						lastVertex = interpol;
					} else {
						leftToMoveForSegment -= edgeDist;
						lastVertex = p.first;
						curVertexIndex++;
						next = true;
					}
				} while (!next);
			}
			// Reached when the trail runs out before num points were produced.
			return curVertexIndex;
		}
	}
	private VertexAdder													va;
	/**
	 * Three trail samples 1 unit apart, refilled each update, that serve as probe points for the
	 * body ground checkers.
	 */
	private List<Pair<Vector2, Float>>									bodyIOCPositions	= new ArrayList<Pair<Vector2, Float>>();
	private final Hero													hero;
	/**
	 * True when no body probe point lies inside ground; it selects the ballistic branch of the
	 * living state and pauses the tunnel sound.
	 */
	boolean																isFullyOutside		= false;
	/**
	 * Holds the head's isIn() value from the previous update, compared against the current value
	 * to detect boundary crossings.
	 */
	boolean																wasOutside			= false;
	/**
	 * Point-in-region test by ray casting from the position to a fixed reference point at (-100,
	 * -100); every crossing of a fixture whose user data is of the given type is counted.
	 */
	private class InOutChecker<T> {
		private boolean	isIn;

		public boolean isIn() {
			return isIn;
		}
		private int						numHits;
		private final Vector2[]			referencePositions	= new Vector2[] { new Vector2(-100, -100) };

		// counts the fixtures of the checked type crossed by the ray
		private final RayCastCallback	rayCB				= new RayCastCallback() {

																@Override
																public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
																	Object udb = fixture.getUserData();
																	if (udb != null && type.isAssignableFrom(udb.getClass())) {
																		numHits++;
																	}
																	// Returning 1 lets the ray continue through every
																	// fixture, so all crossings are counted, not just
																	// the nearest.
																	return 1.0f;
																}
															};

		private final Class<T>			type;

		public InOutChecker(Class<T> type) {
			this.type = type;
		}

		public void update(float dTime, Vector2 position) {
			boolean tmpIsIn = true;
			for (Vector2 rp : referencePositions) {
				// A position equal to the reference point is skipped and left counted as inside,
				// since a zero-length ray cannot be cast.
				if (!position.epsilonEquals(rp, 0.01f)) {
					numHits = 0;
					SL.get(Simulator.class).getWorld().rayCast(rayCB, position, rp);
					// an odd number of crossings means the position is inside
					if (numHits % 2 != 1)
						tmpIsIn = false;
				}
			}
			isIn = tmpIsIn;
		}
	}
	private final int tileset;

	/**
	 * Builds the sensors, contact handlers and states in an order the handlers rely on: the mouth
	 * handler must exist before the living state that reads it is added.
	 */
	public Worm(WormData d, Hero h, boolean returnUsingSoul, final Map map, int tileset) {
		super(d, null);
		this.tileset = tileset;
		// Light id 100 is added here and moved each frame by update() to 3 units ahead of the
		// head.
		SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Big, null, 100l);
		setRepresentation(new WormRepresentation());
		dir = d.dir;
		hero = h;
		body.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
		// The looping tunnel sound follows the worm, pauses while the worm is fully outside ground
		// and stops once the entity is destroyed.
		SoundManager.playDynamicSound(new RepeatingDynamicSound("wormTunnelUnderground", 0.6f, new DynamicSound.IPositionCallback() {
			@Override
			public Vector2 getPosition() {
				return d.position;
			}
		}, new RepeatingDynamicSound.IPauseCallback() {

			@Override
			public boolean isPaused() {
				return isFullyOutside;
			}
		}, new RepeatingDynamicSound.IStopCallback() {

			@Override
			public boolean shouldStop() {
				return isDestroyed();
			}
		}));
		Box2DUtils.createCircleFixture(body, 1, 4.0f, 0, FC.Worm, new FC[] { FC.Neutral }, true, this);
		// A tiny sensor that presents the worm to wasps through the IWaspTarget wrapper.
		Box2DUtils.createCircleFixture(body, 0.1f, 0, 0, FC.Worm, new FC[] { FC.Enemy }, true, new Wasp.IWaspTarget() {
			@Override
			public MyEntity<?> getEntity() {
				return Worm.this;
			}
		});
		for (int i = 0; i < 5; i++) {
			SL.get(ParticleManager.class).add("wormDive1", d.position.x + (float) Math.cos(dir) * 1, d.position.y + (float) Math.sin(dir) * 1);
		}
		// The trail must exist before the first update(), which resamples it immediately.
		va = new VertexAdder(d.position, d.dir);
		smMouth.addState("closed", new StateMachine.BaseState(), true);
		smMouth.addState("open", new StateMachine.BaseState());
		// The mouth sensor's handler reports the target it is touching; the chewing sub-state
		// hurts that target.
		Fixture mouth = Box2DUtils.createCircleFixture(body, 0.9f, 0, 0, FC.Worm, new FC[] { FC.Enemy }, true, this);
		final FixtureFixtureContactHandler<IWormTarget> mouthCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IWormTarget>(mouth, IWormTarget.class) {
			@Override
			public boolean removeMe() {
				return sm.isActive("vanished");
			}
		});
		// Living state: bounces off the map sides, top and (except on tileset 2) bottom, goes to
		// dying at zero health, and otherwise either steers under no gravity in ground or flies
		// under gravity with side thrust when fully outside.
		sm.addState("living", new StateMachine.BaseState() {
			private final StateMachine smChewing = new StateMachine();

			@Override
			public String update(float dTime) {
				Vector2 vel = body.getLinearVelocity();
				// Crossing a side edge mirrors the heading horizontally. Example: dir 0 becomes
				// atan2(0, -1) = π, and the x velocity flips with it.
				if (d.position.x < 0 || d.position.x >= map.getWidth()) {
					float dx = (float) Math.cos(dir);
					float dy = (float) Math.sin(dir);
					dir = (float) Math.atan2(dy, -dx);
					vel.x = -vel.x;
					body.setLinearVelocity(vel.x, vel.y);
				}
				if (d.position.y >= map.getHeight()) {
					float dx = (float) Math.cos(dir);
					float dy = (float) Math.sin(dir);
					dir = (float) Math.atan2(-dy, dx);
					vel.y = -vel.y;
					body.setLinearVelocity(vel.x, vel.y);

				}
				// The lower bound only applies when map.getTileset_(0, 0) returns something other
				// than 2.
				if (map.getTileset_(0, 0) != 2 && d.position.y < 0) {
					float dx = (float) Math.cos(dir);
					float dy = (float) Math.sin(dir);
					dir = (float) Math.atan2(-dy, dx);
					vel.y = -vel.y;
					body.setLinearVelocity(vel.x, vel.y);

				}
				// Returning "dying" switches sm; returning null keeps the living state.
				if (health <= 0)
					return "dying";
				else if (!isFullyOutside) {
					body.setGravityScale(0.0f);
					float curSpeed = vel.len();
					// While turning, principalVelocity follows the body; without input the heading
					// wiggles with an amplitude that scales with speed, and principalVelocity is
					// left unchanged.
					if (left || right) {
						principalVelocity.set(vel);
					} else {
						dir += (float) Math.cos(wiggle) / 120.0f * curSpeed / 12.0f;
						wiggle += 9.0f * dTime * curSpeed / 12.0f;
					}
					if (left) {
						turnTimeLeft += dTime;
						turnTimeRight = 0;
					} else if (right) {
						turnTimeLeft = 0;
						turnTimeRight += dTime;
					} else {
						turnTimeLeft = 0;
						turnTimeRight = 0;
					}
					// The turn multiplier min(1, time + 0.5) starts at 0.5 and reaches 1 after 0.5
					// s; at TURN_SPEED 11 that is 5.5 then 11 rad/s.
					if (left)
						dir += TURN_SPEED * dTime * Math.min(1, turnTimeLeft + 0.5f);
					else if (right)
						dir -= TURN_SPEED * dTime * Math.min(1, turnTimeRight + 0.5f);

					// Turning halves the cruise speed to 15.375.
					float targetSpeed = SPEED;
					if (left || right)
						targetSpeed *= 0.5f;
					left = right = false;

					// Excess speed decays with the square of the excess, while too little speed
					// recovers in proportion to the gap at 5.5 per second.
					if (curSpeed > targetSpeed)
						curSpeed -= Math.pow(Math.abs(targetSpeed - curSpeed), 2) * 0.1f * dTime;
					if (curSpeed < targetSpeed)
						curSpeed += Math.abs(targetSpeed - curSpeed) * 5.5f * dTime;

					body.setLinearVelocity((float) Math.cos(dir) * curSpeed, (float) Math.sin(dir) * curSpeed);
					body.setLinearDamping(0.5f);
				} else {
					// Fully outside, gravity takes over and the heading follows the velocity;
					// turning adds a force at 60° to that heading.
					body.setGravityScale(2.7f);
					body.setLinearDamping(0.5f);
					dir = (float) Math.atan2(vel.y, vel.x);
					float powerFactor = 1.0f;
					float fx,fy;
					if (left) {
						fx = (float) Math.cos(dir + Math.PI/3) * 300 * powerFactor;
						fy = (float) Math.sin(dir + Math.PI/3) * 300 * powerFactor;
						// Upward thrust is cut to one eighth and downward thrust is raised by 1.2.
						// Example: dir 0 with left gives (150, 259.8), which becomes (18.75,
						// 32.5).
						if(fy>0) {
							fx/=8.0f;
							fy/=8.0f;
						}
						else {
							fx*=1.2f;
							fy*=1.2f;
						}
						body.applyForceToCenter(fx,fy, true);
					} else if (right) {
						fx = (float) Math.cos(dir - Math.PI/3) * 300 * powerFactor;
						fy = (float) Math.sin(dir - Math.PI/3) * 300 * powerFactor;
						if(fy>0) {
							fx/=8.0f;
							fy/=8.0f;
						}
						else {
							fx*=1.2f;
							fy*=1.2f;
						}
						body.applyForceToCenter(fx,fy, true);
					}
					left = right = false;
					principalVelocity.set(vel);
				}

				smChewing.update(dTime);
				// While the mouth is touching a target the chewing sub-state runs; otherwise idle
				// keeps the mouth closed in ground and open outside.
				if (mouthCH.isHitting()) {
					smChewing.setState("chewing");
				} else {
					smChewing.setState("idle");
				}
				return null;
			}

			@Override
			public void onEnter(Object payload) {
				// The sub-states are added on entry to living, so their lambdas see the fully
				// built worm.
				smChewing.addState("idle", new StateMachine.BaseState() {
					@Override
					public String update(float dTime) {
						if (headGroundIOC.isIn()) {
							smMouth.setState("closed");
						} else {
							smMouth.setState("open");
						}
						return null;
					}
				}, true);
				smChewing.addState("chewing", new StateMachine.BaseState() {
					private final Timer	t	= new Timer(0.1f);

					@Override
					public void onEnter(Object payload) {
						t.setToZero();
					}

					@Override
					public String update(float dTime) {
						// Every 0.1 s the mouth toggles, and the first target still touching is
						// hurt, with the worm passed as the attacker.
						t.update(dTime);
						if (t.isFinished()) {
							if (smMouth.isActive("open")) {
								smMouth.setState("closed");
							} else {
								smMouth.setState("open");
							}
							if (mouthCH.isHitting()) {
								mouthCH.getFirstHit().hurt(Worm.this);
							}
							t.reset();
						}
						return null;
					}

				});
			}
		}, true);
		// preVanishing lasts one short step, then vanishing runs for 1 s and ends in vanished.
		sm.addState("preVanishing", new StateMachine.TimedState(0.01f, "vanishing"));
		sm.addState("vanishing", new StateMachine.TimedState(1.0f, "vanished") {

			@Override
			public void onEnter(Object payload) {
				// Vanishing stops the body and, when returnUsingSoul was given, hands control back
				// through changeToSoul(false).
				body.setLinearVelocity(0, 0);
				principalVelocity.set(0, 0);
				if (returnUsingSoul)
					changeToSoul(false);
			}
		});
		sm.addState("vanished", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				SoundManager.playOmnipresentSound("wormLeave", 0.5f);
			}
		});
		// Dying lasts 2 s before vanished, falling under light gravity with its heading along the
		// velocity.
		sm.addState("dying", new StateMachine.TimedState(2.0f, "vanished") {
			protected final Timer		respawnTimer		= new Timer(0.3f);

			@Override
			public String onUpdate(float dTime) {
				Vector2 vel = body.getLinearVelocity();
				body.setGravityScale(0.7f);
				dir = (float) Math.atan2(vel.y, vel.x);
				left = right = false;
				principalVelocity.set(vel);
				// Once the 0.3 s timer has finished, the hero is asked to respawn.
				respawnTimer.update(dTime);
				if(respawnTimer.isFinished()) {
					hero.forceRespawn();
				}
				return null;
			}

			@Override
			public void onLeave() {
			}
		});
		// kinematic bodies for the body parts; they are positioned manually in update
		for (int i = 0; i < NUM_BODY_PARTS; i++) {
			bodyBodies[i] = Box2DUtils.createBody(d.position, BodyDef.BodyType.KinematicBody);
			Fixture f = Box2DUtils.createCircleFixture(bodyBodies[i], 1, 0.0f, 0, FC.WormBody, new FC[] { FC.Enemy }, true, this);
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IWormTarget>(f, IWormTarget.class) {
				@Override
				public boolean removeMe() {
					return sm.isActive("vanished");
				}

				@Override
				public void onBegin(Contact c, Fixture a, Fixture b, IWormTarget e) {
					// Body segments hurt any IWormTarget they begin touching, with no attacker
					// passed.
					e.hurt(null);
				}
			});
		}

		// Five ground sensors at 45° steps from -90° to +90°, 1 unit from the centre.
		float sensorDir = -(float) Math.PI / 2;
		float sensorDirDelta = (float) Math.PI / 4;
		for (int i = 0; i < 5; i++) {
			Vector2 position = new Vector2((float) Math.cos(sensorDir) * (1), (float) Math.sin(sensorDir) * (1));
			final Fixture f = Box2DUtils.createPolygonFixture(body, 0.1f, 0.1f, position, 0, 0, FC.Worm, new FC[] { FC.SolidAndBackdrop }, true, null);
			final float tmpDir = sensorDir;
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundAndBackdropContactHandler(f) {
				@Override
				public boolean removeMe() {
					return isDead();
				}

				@Override
				public void onBegin(Contact c, Fixture a, Fixture b) {
					super.onBegin(c, a, b);
					// Dive particles appear where this sensor sits relative to the current
					// heading, pushed half a unit forward when the head is in ground and half a
					// unit back otherwise.
					Vector2 p = new Vector2(d.position.x + (float) Math.cos(dir + tmpDir) * (1), d.position.y + (float) Math.sin(dir + tmpDir) * (1));
					float xOffset = 0f;
					float yOffset = 0f;
					if (headGroundIOC.isIn()) {
						xOffset += (float) Math.cos(dir) * 0.5f;
						yOffset += (float) Math.sin(dir) * 0.5f;
					} else {
						xOffset -= (float) Math.cos(dir) * 0.5f;
						yOffset -= (float) Math.sin(dir) * 0.5f;
					}
					if (tileset == 2)
						SL.get(ParticleManager.class).add("wormDiveCloud1", p.x + xOffset, p.y + yOffset);
					else
						SL.get(ParticleManager.class).add("wormDive1", p.x + xOffset, p.y + yOffset);
				}

			});
			Box2DUtils.createPolygonFixture(body, 0.1f, 0.1f, position, 0, 0, FC.Worm, new FC[] { FC.Fluid }, true, new ISwimmer() {
				private Fluid<?> f;

				@Override
				public void setFluid(Fluid<?> fluid) {
					Vector2 p = new Vector2(d.position.x + (float) Math.cos(dir + tmpDir) * (1), d.position.y + (float) Math.sin(dir + tmpDir) * (1));
					// A splash plays only when the fluid changes between none and some, not
					// between two fluids.
					if (fluid != null && f == null) {
						SL.get(ParticleManager.class).add("waterSplash3", p.x, p.y);
					} else if (fluid == null && f != null) {
						SL.get(ParticleManager.class).add("waterSplash3", p.x, p.y);
					}
					f = fluid;
				}
			});
			sensorDir += sensorDirDelta;
		}

		Fixture vanishSensor = Box2DUtils.createCircleFixture(body, 0.1f, 0, 0, FC.Worm, new FC[] { FC.Neutral }, true, this);
		// Touching a WormHole starts preVanishing.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<WormHole>(vanishSensor, WormHole.class) {
			@Override
			public boolean removeMe() {
				return sm.isActive("vanished");
			}

			@Override
			protected void onBegin(Contact c, Fixture a, Fixture b, WormHole e) {
				sm.setState("preVanishing");
			}
		});
	}

	/**
	 * Lowers health and restarts the hurt fade; deflect also turns the heading and velocity by
	 * 180°. Reaching zero health is acted on in the living state's next update, not here.
	 */
	public void hurt(float amount, boolean deflect) {
		hurtTimer.reset();
		health -= amount;
		if (deflect) {
			float dx = (float) Math.cos(dir);
			float dy = (float) Math.sin(dir);
			dir = (float) Math.atan2(-dy, -dx);
			Vector2 vel = body.getLinearVelocity();
			body.setLinearVelocity(-vel.x, -vel.y);
		}

	}

	/**
	 * Order matters: the body parts and probe points are placed from the trail before the states
	 * run, and the head checker and trail are updated last. The head in/out result and the new
	 * trail vertex therefore take effect on the next update.
	 */
	@Override
	public void update(float dTime) {
		super.update(dTime);
		Darkness darkness = SL.get(Darkness.class);
		darkness.positionLight(d.position.x + (float) Math.cos(dir) * 3, d.position.y + (float) Math.sin(dir) * 3, 100l);
		// Either one-frame flag set last update triggers a short camera shake.
		if (justEnteredGround || justLeftGround) {
			Camera.addModifier(new CameraModifierShake(0.15f, 3, 0, 0.7f));
		}
		// Each trail sample moves one kinematic body; if the trail is short, the remaining bodies
		// stay where they were.
		va.getIntermediatePositions(NUM_BODY_PARTS, 2, wormBodyParts, 0.0f);
		for (int i = 0; i < wormBodyParts.size(); i++) {
			bodyBodies[i].setTransform(wormBodyParts.get(i).first, 0);
		}

		va.getIntermediatePositions(3, 1, bodyIOCPositions, 0f);
		// Keeps one checker per probe position; surplus checkers are dropped from the front.
		int diff = bodyIOCPositions.size() - bodyGroundIOCs.size();
		while (diff > 0) {
			bodyGroundIOCs.add(new InOutChecker<GroundAndBackdropUserData>(GroundAndBackdropUserData.class));
			diff--;
		}
		while (diff < 0) {
			bodyGroundIOCs.remove(0);
			diff++;
		}
		isFullyOutside = true;
		for (int i = 0; i < bodyGroundIOCs.size(); i++) {
			InOutChecker<GroundAndBackdropUserData> ioc = bodyGroundIOCs.get(i);
			ioc.update(dTime, bodyIOCPositions.get(i).first);
			if (ioc.isIn())
				isFullyOutside = false;
		}
		justEnteredGround = false;
		justLeftGround = false;
		// A change in the head's in/out value plays the enter or leave sound and sets the
		// one-frame flags read by the next update.
		if (wasOutside != headGroundIOC.isIn()) {
			String filename;
			if (wasOutside) {
				filename = "wormLeaveGround";
			} else {
				filename = "wormEnterGround";
			}
			SoundManager.playSound(filename, 0.3f, d.position);
			justLeftGround = !wasOutside;
			justEnteredGround = wasOutside;
		}
		wasOutside = headGroundIOC.isIn();

		sm.update(dTime);
		smMouth.update(dTime);
		hurtTimer.update(dTime);
		headGroundIOC.update(dTime, d.position);
		// add() only appends a vertex when the heading changed, so straight runs add no vertices.
		va.add(d.position, dir);
		va.update(dTime);
	}

	/**
	 * Does nothing without a hero; otherwise spawns the soul at a copy of the current position.
	 */
	private void changeToSoul(boolean withDeath) {
		if (hero != null) {
			Hero.ChangeToSoulToken ctst = hero.new ChangeToSoulToken(new SoulFactory(), this, hero, new Vector2(d.position), withDeath);
			ctst.change();
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, false);
	}

	/**
	 * Only the vanished state counts as dead; dying still draws and updates.
	 */
	@Override
	public boolean isDead() {
		return sm.isActive("vanished");
	}

	@Override
	public Vector2 getCenterPosition() {
		return d.position;
	}

	@Override
	public Vector2 getVelocity() {
		return principalVelocity;
	}

	@Override
	public CameraStyle getCameraStyle() {
		return CameraStyle.VelocityBased;
	}

	@Override
	public float getZoomOffset() {
		return 0;
	}

	@Override
	public float getZoomMultiplicator() {
		return 0.66f;
	}

	@Override
	public float getZoomSpeed() {
		return 1f;
	}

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
		actionA = on;
	}

	@Override
	public void actionB(boolean on) {
	}

	@Override
	public int getZ() {
		return 99999;
	}

	@Override
	public void onControlStart() {
	}

	@Override
	public void onControlEnd() {
	}

	@Override
	public void setFluid(Fluid<?> fluid) {
	}

	@Override
	public void changeTo(Hero h, Soul soul) {
	}

	@Override
	public MusicChoice getMusicChoice() {
		return null;
	}

	/**
	 * The worm asks for slow motion, 0.2 while dying and 0.6 otherwise.
	 */
	public float getTimeScale() {
		return sm.isActive("dying") ? 0.2f : 0.6f;
	}

	public float getTimeScaleSpeed() {
		return 0.5f;
	}

	public float getDirection() {
		return dir;
	}

	/**
	 * The part bodies are separate Box2D bodies and must be destroyed alongside the main body.
	 */
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		for (int i = 0; i < NUM_BODY_PARTS; i++) {
			SL.get(Simulator.class).destroyBody(bodyBodies[i], silent);
		}
	}

	/**
	 * The script event "afterHeliFight2" makes the worm leave through preVanishing; no pause hook
	 * is ever returned.
	 */
	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		if (so instanceof EventSO) {
			EventSO eso = (EventSO) so;
			if (eso.value.equals("afterHeliFight2")) {
				sm.setState("preVanishing");
			}
		}
		return null;
	}

}
