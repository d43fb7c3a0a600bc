/*
 * Tests rails built by RailManager and the carts that ride them. A rail is a point list added as a
 * candidate and made usable by harden. A cart is requested for a body with an offset to its feet
 * and attached with tryToEnterRail. drive then feeds the cart's absolute velocity back into the
 * body before each simulator step. The tests cover dropping off at an open end, joining nearby
 * pieces, walking up a hill in a parsed map, simple carts that stop at the ends, and entry rules
 * on a moving, switchable rail. Each test gets a fresh Simulator and RailManager registered in SL.
 */
package rail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import map.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import persistence.sectors.MapParser;

import physics.Simulator;

import servicelocator.SL;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

import utils.Box2DUtils;
import utils.FC;

import world.World;

public class RailCartTest {
	private Simulator sim;
	private RailManager rm;

	@Before
	public void setUp() {
		SL.clear();
		sim = new Simulator();
		rm = new RailManager();
		SL.register(Simulator.class, sim);
		SL.register(RailManager.class, rm);
	}

	@After
	public void tearDown() {
		sim.unload();
		SL.clear();
	}

	/**
	 * Flat from x 0 to 10 at height 1, then up to (14, 5); open ends get 0.4 more, and the rail is
	 * raised by 0.03.
	 */
	private void groundRail() {
		List<Vector2> points = new LinkedList<Vector2>();
		points.add(new Vector2(0, 1));
		points.add(new Vector2(10, 1));
		points.add(new Vector2(14, 5));
		// The two booleans mark the left and right ends as open. The right end's 0.4 extension is
		// why the carts leave at x 14.4.
		rm.addCandidate(rm.new RailCandidate(points, true, true, Rail.Surface.Grass));
		// harden is called after all candidates are added and before any cart is requested.
		rm.harden();
	}

	/**
	 * The body's centre is 0.5 above the foot point, which the offset (0, -0.5) given to
	 * requestCart points back to. The body has no fixture, so only the velocity the cart sets
	 * moves it.
	 */
	private Body walker(float footX, float footY) {
		return Box2DUtils.createBody(new Vector2(footX, footY + 0.5f), BodyDef.BodyType.DynamicBody, 0f, true);
	}

	/**
	 * Drives the body by the cart for at most n steps, while attached.
	 */
	private void drive(RailCart cart, Body b, float xSpeed, int n) {
		// The loop stops early once the cart detaches, so n is only an upper bound.
		for (int i = 0; i < n && cart.isAttached(); i++) {
			// The cart computes a velocity and the body gets it before the step, so the world, not
			// the cart, moves the body.
			cart.calculateVelocities(xSpeed, 0.02f);
			b.setLinearVelocity(cart.getAbsoluteVelocity());
			sim.update(0.02f);
		}
	}

	@Test
	public void cartRunsToTheEndOfTheRailAndDropsOff() {
		groundRail();
		// The feet at 1.03 are the flat rail's height 1 plus the 0.03 raise.
		Body b = walker(2, 1.03f);
		RailCart cart = rm.requestCart(b, new Vector2(0, -0.5f), RailCart.EndBehaviour.DropOff, 0);
		assertTrue(cart.tryToEnterRail());
		assertEquals(RailCart.GroundType.Even, cart.getGroundType());
		assertEquals(Rail.Surface.Grass, cart.getLastSurface());

		drive(cart, b, 5, 100);
		// 100 steps at 5 units per second cover 10 units from x 2, which takes the body past x 10
		// onto the slope.
		assertEquals(RailCart.GroundType.RightSlope, cart.getGroundType());
		assertTrue(b.getPosition().y - 0.5f > 1.5f);

		drive(cart, b, 5, 500);
		assertFalse(cart.isAttached());
		assertEquals(RailCart.GroundType.None, cart.getGroundType());
		// With DropOff the cart leaves at the open end, 14.4 across and 5.03 up. Its relative x
		// velocity keeps the 5 it was driven with.
		assertEquals(14.4f, b.getPosition().x, 0.11f);
		assertEquals(5.03f, b.getPosition().y - 0.5f, 0.11f);
		assertEquals(5, cart.getRelativeVelocity().x, 0.001f);
	}

	@Test
	public void piecesMeetingWithinTheMergeDistanceJoinInTheirOrder() {
		List<Vector2> left = new LinkedList<Vector2>(), right = new LinkedList<Vector2>();
		left.add(new Vector2(0, 1));
		left.add(new Vector2(5, 1));
		// The gap between the left piece's end and the right piece's start is 0.005 units.
		right.add(new Vector2(5.005f, 1));
		right.add(new Vector2(10, 1));
		rm.addCandidate(rm.new RailCandidate(left, true, false, Rail.Surface.Grass));
		rm.addCandidate(rm.new RailCandidate(right, false, true, Rail.Surface.Grass));
		rm.harden();
		Body b = walker(2, 1.03f);
		RailCart cart = rm.requestCart(b, new Vector2(0, -0.5f), RailCart.EndBehaviour.DropOff, 0);
		assertTrue(cart.tryToEnterRail());

		drive(cart, b, 5, 500);
		assertFalse(cart.isAttached());
		// The cart leaves at 10.4, past the gap at x 5, so the two pieces were joined into one
		// rail ending at the right piece's open end.
		assertEquals(10.4f, b.getPosition().x, 0.11f);
	}

	@Test
	public void walkerWalksOverTheStartingSectorsHill() {
		Map map = GdxTestApp.run(() -> {
			MapParser mp = new MapParser(new TestActionResolver().createXMLReader(false));
			World.SectorData sd = new World.SectorData(1, 30, 1, 1);
			mp.read(sd.getFoldername());
			return mp.createMap(sd);
		});
		// No candidate is added here by hand, so the rail the cart enters has to come from the map
		// built above.
		rm.harden();
		// The first floor slope rising to the right, and the floor tile left of it.
		int hx = -1, hy = -1;
		for (int i = 2; i < map.getWidth() && hx < 0; i++) {
			for (int j = 1; j < map.getHeight() && hx < 0; j++) {
				// A tile with solid 5 counts as the slope. Two columns to its left and one row
				// down there must be a solid 1 floor tile with an empty cell above it.
				if (map.tiles[i][j].solid == 5 && map.tiles[i - 2][j - 1].solid == 1 && map.tiles[i - 2][j].solid == 0) {
					hx = i;
					hy = j;
				}
			}
		}
		assertTrue("the starting sector has a hill", hx > 0);

		// A walker like the hero: a bevelled box colliding with the ground, its feet on the rail.
		Body b = Box2DUtils.createBody(new Vector2(hx - 1.5f, hy + 0.03f + 0.895f), BodyDef.BodyType.DynamicBody, 0f, true);
		Box2DUtils.createWalkerFixture(b, 0.88f, 1.79f, 160, 0, FC.Hero, new FC[] { FC.Solid }, false, null);
		RailCart cart = rm.requestCart(b, new Vector2(0, -0.895f), RailCart.EndBehaviour.DropOff, 0);
		assertTrue(cart.tryToEnterRail());
		drive(cart, b, 4, 50);
		assertTrue(cart.isAttached());
		// 50 steps at 4 units per second cover 4 units from hx - 1.5. The feet must end right of
		// hx + 1 and above hy + 0.9.
		assertTrue("walked up the slope", b.getPosition().x > hx + 1 && b.getPosition().y - 0.895f > hy + 0.9f);
	}

	@Test
	public void simpleCartStopsAtTheEndsAndReportsTheEdges() {
		groundRail();
		Body b = walker(2, 1.03f);
		SimpleRailCart cart = rm.requestSimpleCart(b, new Vector2(0, -0.5f), 0.5f);
		assertTrue(cart.tryToEnterRail());
		assertFalse(cart.isAtLeftEdge());

		drive(cart, b, -5, 100);
		assertTrue(cart.isAttached());
		// The simple cart stops at the left open end, -0.4, and stays attached instead of dropping
		// off.
		assertEquals(-0.4f, b.getPosition().x, 0.01f);
		assertTrue(cart.isAtLeftEdge());
		assertFalse(cart.isAtRightEdge());

		drive(cart, b, 5, 500);
		assertTrue(cart.isAttached());
		assertEquals(14.4f, b.getPosition().x, 0.01f);
		assertTrue(cart.isAtRightEdge());
	}

	@Test
	public void cartEntersOnlyFromAboveAndOnlyActiveRails() {
		final boolean[] active = { true };
		List<Vector2> points = new LinkedList<Vector2>();
		points.add(new Vector2(0, 1));
		points.add(new Vector2(10, 1));
		Body platform = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.KinematicBody, 0f, true);
		// The rail sits on a kinematic platform at offset zero, and the lambda decides whether the
		// rail is active.
		rm.addCandidate(rm.new RailCandidate(points, platform, new Vector2(), false, false, Rail.Surface.Wood, null, () -> active[0], null));
		rm.harden();

		Body b = walker(5, 1.0f);
		RailCart cart = rm.requestCart(b, new Vector2(0, -0.5f), RailCart.EndBehaviour.DropOff, 0);
		b.setLinearVelocity(0, 5);
		// Only vertical velocity changes between these two calls, so upward motion alone blocks
		// entry.
		assertFalse("jumping up through the rail", cart.tryToEnterRail());
		b.setLinearVelocity(0, -5);
		assertTrue("falling onto the rail", cart.tryToEnterRail());

		// The rail follows its moving body and carries the cart along.
		platform.setLinearVelocity(2, 0);
		drive(cart, b, 0, 50);
		// With no own speed, the body moves only with the platform: 2 units per second for 1 s
		// takes it from x 5 to 7.
		assertEquals(7, b.getPosition().x, 0.05f);
		assertEquals(Rail.Surface.Wood, cart.getLastSurface());

		active[0] = false;
		// Once the rail is inactive, cleanup detaches the cart and a new entry fails.
		cart.cleanup();
		assertFalse(cart.isAttached());
		assertFalse(cart.tryToEnterRail());
	}
}
