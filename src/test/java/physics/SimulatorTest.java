/*
 * Tests the Simulator's Box2D world and the handlers registered on its contact listener. Each test
 * gets a new Simulator, registered in SL before the test and unloaded after it. Bodies are made
 * with box and advanced in fixed 0.02 s steps. The tests cover a body falling onto a floor found
 * in the starting sector's parsed map, begin and end reports and handler removal, destroying
 * bodies inside a contact callback, action tokens handed to an actor on a sensor, and crushing
 * between a floor and a moving press.
 */
package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IActor;

import java.util.ArrayList;
import java.util.List;

import map.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import persistence.sectors.MapParser;

import rail.RailManager;

import servicelocator.SL;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

import utils.Box2DUtils;
import utils.FC;

import world.World;

public class SimulatorTest {
	private Simulator sim;

	@Before
	public void setUp() {
		// Clearing first drops anything an earlier test left registered.
		SL.clear();
		sim = new Simulator();
		SL.register(Simulator.class, sim);
	}

	@After
	public void tearDown() {
		sim.unload();
		SL.clear();
	}

	/**
	 * The box is 0.8 wide and 0.8 high, in category Neutral, and collides with Neutral and Solid.
	 * The floor test relies on that height: its resting centre is 0.4 above the floor.
	 */
	private Body box(float x, float y, BodyDef.BodyType type, boolean sensor, Object userData) {
		Body b = Box2DUtils.createBody(new Vector2(x, y), type, 0f, true);
		Box2DUtils.createPolygonFixture(b, 0.8f, 0.8f, new Vector2(), 1, 0, FC.Neutral, new FC[] { FC.Neutral, FC.Solid }, sensor, userData);
		return b;
	}

	/**
	 * Each call is n fixed steps of 0.02 s, so step(150) simulates 3 s.
	 */
	private void step(int n) {
		for (int i = 0; i < n; i++) {
			sim.update(0.02f);
		}
	}

	@Test
	public void bodyComesToRestOnTheStartingSectorsFloorAndIsStoppedByItsWall() {
		// createMap runs with a RailManager available from the service locator.
		SL.register(RailManager.class, new RailManager());
		Map map = GdxTestApp.run(() -> {
			MapParser mp = new MapParser(new TestActionResolver().createXMLReader(false));
			World.SectorData sd = new World.SectorData(1, 30, 1, 1);
			mp.read(sd.getFoldername());
			return mp.createMap(sd);
		});
		// A floor tile with room above it, and the first wall to its right along that floor.
		int fi = -1, fj = -1, wall = -1;
		// i runs from 1 to width minus 2, so columns i-1 and i+1 exist. j stops 4 rows short of
		// the top, so four cells above it can be checked. Both loops stop as soon as a wall is
		// found.
		for (int i = 1; i < map.getWidth() - 1 && wall < 0; i++) {
			for (int j = 0; j < map.getHeight() - 4 && wall < 0; j++) {
				// A floor is a tile with solid 1 whose own column and both neighbour columns are
				// empty for four cells above it, giving the falling box room.
				if (map.tiles[i][j].solid != 1 || !empty(map, i - 1, j + 1, 4) || !empty(map, i, j + 1, 4) || !empty(map, i + 1, j + 1, 4)) {
					continue;
				}
				// This walks right along row j, giving up when the floor stops being solid 1. At
				// the first non-empty cell above the floor, a solid 1 is taken as the wall. Any
				// other value rejects this floor.
				for (int k = i + 1; k < map.getWidth(); k++) {
					if (map.tiles[k][j].solid != 1) {
						break;
					}
					if (map.tiles[k][j + 1].solid != 0) {
						if (map.tiles[k][j + 1].solid == 1) {
							fi = i;
							fj = j;
							wall = k;
						}
						break;
					}
				}
			}
		}
		assertTrue("the starting sector has a floor that runs into a wall", wall > 0);

		Body b = box(fi + 0.5f, fj + 4, BodyDef.BodyType.DynamicBody, false, null);
		b.setGravityScale(1);
		step(150);
		// Row fj spans fj to fj+1, so a box with half height 0.4 comes to rest with its centre at
		// fj+1.4.
		assertEquals(fj + 1.4f, b.getPosition().y, 0.05f);
		assertEquals(0, b.getLinearVelocity().len(), 0.01f);

		b.setLinearVelocity(10, 0);
		step(400);
		// At 10 units per second for 8 s the box reaches the wall and stops with its right side on
		// it, which puts its centre at wall minus 0.4.
		assertEquals(wall - 0.4f, b.getPosition().x, 0.05f);
		assertEquals(fj + 1.4f, b.getPosition().y, 0.05f);
	}

	/**
	 * Returns true when the n cells from (i, j) upward all have solid 0. For example, n = 4 checks
	 * rows j to j+3.
	 */
	private static boolean empty(Map map, int i, int j, int n) {
		for (int y = j; y < j + n; y++) {
			if (map.tiles[i][y].solid != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts begin and end calls and lets a test ask to be dropped by setting remove. String.class
	 * goes to the base handler, and the ball's String user data is what getFirstHit returns.
	 */
	private static class CountingHandler extends FixtureFixtureContactHandler<String> {
		int begins, ends;
		boolean remove;

		CountingHandler(Fixture own) {
			super(own, String.class);
		}

		@Override
		protected void onBegin(Contact c, Fixture a, Fixture b, String e) {
			// Calling super keeps the base handler's hit tracking, which isHitting and getFirstHit
			// read.
			super.onBegin(c, a, b, e);
			begins++;
		}

		@Override
		protected void onEnd(Contact c, Fixture a, Fixture b, String e) {
			super.onEnd(c, a, b, e);
			ends++;
		}

		@Override
		public boolean removeMe() {
			return remove;
		}
	}

	@Test
	public void handlerIsToldOfBeginAndEndAndDroppedWhenItAsks() {
		Body sensor = box(0, 0, BodyDef.BodyType.StaticBody, true, null);
		Body ball = box(5, 0, BodyDef.BodyType.DynamicBody, false, "ball");
		CountingHandler h = sim.getContactListener().addHandler(new CountingHandler(sensor.getFixtureList().first()));

		// setTransform moves the ball onto the sensor at once. The overlap is reported during the
		// following steps.
		ball.setTransform(0, 0, 0);
		step(3);
		assertEquals(1, h.begins);
		assertTrue(h.isHitting());
		assertEquals("ball", h.getFirstHit());

		ball.setTransform(5, 0, 0);
		step(3);
		assertEquals(1, h.ends);
		assertFalse(h.isHitting());

		// With removeMe now true, a new overlap no longer raises begins, which shows the listener
		// has dropped the handler.
		h.remove = true;
		ball.setTransform(0, 0, 0);
		step(3);
		assertEquals(1, h.begins);
	}

	@Test
	public void bodyDestroyedInACallbackGoesAfterTheStepWithItsHandlers() {
		Body sensor = box(0, 0, BodyDef.BodyType.StaticBody, true, "sensor");
		final Body ball = box(5, 0, BodyDef.BodyType.DynamicBody, false, "ball");
		// An array lets the anonymous handler write a value the test reads afterwards.
		final int[] bodiesInCallback = { -1 };
		CountingHandler destroyer = sim.getContactListener().addHandler(new CountingHandler(sensor.getFixtureList().first()) {
			@Override
			protected void onBegin(Contact c, Fixture a, Fixture b, String e) {
				super.onBegin(c, a, b, e);
				// Only the first begin destroys the ball. Without this check, the later begin from
				// the other body would destroy the ball again.
				if (begins == 1) {
					sim.destroyBody(ball, false);
					bodiesInCallback[0] = sim.getWorld().getBodyCount();
				}
			}
		});
		CountingHandler ballHandler = sim.getContactListener().addHandler(new CountingHandler(ball.getFixtureList().first()));

		ball.setTransform(0, 0, 0);
		step(3);
		// The world still holds 2 bodies inside the callback and 1 after the step, so destroyBody
		// defers the removal until the step ends.
		assertEquals(2, bodiesInCallback[0]);
		assertEquals(1, sim.getWorld().getBodyCount());
		// Not silent: the destroyed body's contact ends are reported.
		assertEquals(1, destroyer.ends);
		assertEquals(1, ballHandler.begins);

		// A new body may reuse the pooled objects of the destroyed one; the ball's handler is gone.
		Body other = box(0, 0, BodyDef.BodyType.DynamicBody, false, "other");
		step(3);
		// The new body overlaps the sensor where the ball was, yet the ball's handler is not
		// called again, while the destroyer counts a second begin.
		assertEquals(1, ballHandler.begins);
		assertEquals(2, destroyer.begins);

		// With the second argument true, this overlap's end is not counted, unlike the ball's
		// destroy with false.
		sim.destroyBody(other, true);
		assertEquals(1, destroyer.ends);
	}

	/**
	 * Records the tokens it is given and always reports that it can act.
	 */
	private static class Actor implements IActor {
		final List<IActionToken> tokens = new ArrayList<IActionToken>();

		@Override public void addActionToken(IActionToken at) {
			tokens.add(at);
		}

		@Override public void removeActionToken(IActionToken at) {
			tokens.remove(at);
		}

		@Override public boolean canAct() {
			return true;
		}
	}

	@Test
	public void actionTokenIsGivenOnceWhileUsableAndTakenBack() {
		Body sensor = box(0, 0, BodyDef.BodyType.StaticBody, true, null);
		Actor actor = new Actor();
		Body actorBody = box(5, 0, BodyDef.BodyType.DynamicBody, false, actor);
		final boolean[] usable = { true };
		// The token reads its usability from the array, so the test can switch it between updates.
		IActor.IActionToken token = a -> usable[0];
		ActionTokenContactHandler atch = sim.getContactListener().addHandler(
				new SimpleActionTokenContactHandler(sensor.getFixtureList().first(), IActor.class, token));

		actorBody.setTransform(0, 0, 0);
		step(3);
		// Two updates during the overlap still leave one token, so the token is given only once.
		atch.update(0.02f);
		atch.update(0.02f);
		assertEquals(1, actor.tokens.size());
		assertTrue(atch.isHighlighted());

		usable[0] = false;
		// An update while the token is unusable takes it back from the actor.
		atch.update(0.02f);
		assertTrue(actor.tokens.isEmpty());

		usable[0] = true;
		atch.update(0.02f);
		// After the token is handed back, moving the actor off the sensor leaves it with none.
		actorBody.setTransform(5, 0, 0);
		step(3);
		assertTrue(actor.tokens.isEmpty());

		// Once its sensor fixture is destroyed, the handler asks to be removed.
		sensor.destroyFixture(sensor.getFixtureList().first());
		assertTrue(atch.removeMe());
	}

	@Test
	public void bodySqueezedFromOpposingSidesIsCrushed() {
		// The floor is 10 by 1 and its top is at 0.5. The victim's centre is at 0.9 and its half
		// height is 0.4, so it starts resting on the floor.
		Body floor = Box2DUtils.createBody(new Vector2(0, 0), BodyDef.BodyType.StaticBody, 0f, true);
		Box2DUtils.createPolygonFixture(floor, 10, 1, new Vector2(), 1, 0, FC.Solid, new FC[] { FC.Neutral }, false, null);
		Body victim = box(0, 0.9f, BodyDef.BodyType.DynamicBody, false, null);
		victim.setGravityScale(1);
		CrushContactHandler crush = sim.getContactListener().addHandler(new CrushContactHandler(victim, 200) {
			// Returning false keeps the crush handler registered through every step of the test.
			@Override public boolean removeMe() {
				return false;
			}
		});
		step(50);
		assertFalse("resting on the floor", crush.isCrushed());

		// The press's bottom is at 1.8 and the victim's top at 1.3. At 3 units per second it
		// closes the 0.5 gap in about 9 steps. The loop allows 50 steps and stops at the first
		// crush.
		Body press = Box2DUtils.createBody(new Vector2(0, 2.3f), BodyDef.BodyType.KinematicBody, 0f, true);
		Box2DUtils.createPolygonFixture(press, 4, 1, new Vector2(), 1, 0, FC.Solid, new FC[] { FC.Neutral }, false, null);
		press.setLinearVelocity(0, -3);
		boolean crushed = false;
		for (int i = 0; i < 50 && !crushed; i++) {
			step(1);
			crushed = crush.isCrushed();
		}
		assertTrue(crushed);
	}
}
