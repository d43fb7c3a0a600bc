/*
 * Drives a Camera in fixed 0.02 s steps over a 126 by 63 region and checks where it settles when
 * it follows an entity, is clamped to the region, is pulled by a permanent attractor, is held by
 * scripts or is shaken. Positions are compared after dividing by 8, since getPosition reports 8
 * times the units setCenter takes, e.g. setCenter(60, 30) puts x at 480.
 */
package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.util.ArrayList;

import music.MusicChoice;

import org.junit.BeforeClass;
import org.junit.Test;

import persistence.sectors.CameraContainer;

import script.objects.CameraFreezeSO;
import script.objects.CameraPositionSO;

public class CameraTest {
	@BeforeClass
	public static void loadNatives() {
		// The camera's matrices use libGDX's native math, which the game's backend loads.
		GdxNativesLoader.load();
	}

	/**
	 * A followed entity whose position the tests move directly; it asks for the platformer style
	 * with no zoom offset and a zoom multiplier of 1.
	 */
	private static class Followed implements ICenterOfAttention {
		final Vector2 position = new Vector2();
		final Vector2 velocity = new Vector2();

		@Override public Vector2 getCenterPosition() {
			return position;
		}

		@Override public Vector2 getVelocity() {
			return velocity;
		}

		@Override public CameraStyle getCameraStyle() {
			return CameraStyle.Platformer;
		}

		@Override public float getZoomOffset() {
			return 0;
		}

		@Override public float getZoomMultiplicator() {
			return 1;
		}

		@Override public float getZoomSpeed() {
			return 2;
		}

		@Override public MusicChoice getMusicChoice() {
			return null;
		}
	}

	private static Camera sectorCamera() {
		Camera c = new Camera();
		// 126 by 63 units is two cells wide and one cell high.
		c.setRegion(new Vector2(0, 63), new Vector2(126, 0));
		c.resize(800, 480);
		return c;
	}

	private static float distance(Camera c, Vector2 p) {
		return p.dst(c.getPosition().x / 8, c.getPosition().y / 8);
	}

	private static void update(Camera c, int steps) {
		for (int i = 0; i < steps; i++) {
			c.update(0.02f, 0.02f, true);
		}
	}

	@Test
	public void movesTowardTheFollowedEntity() {
		Camera c = sectorCamera();
		c.setCenter(40, 30, true);
		Followed f = new Followed();
		f.position.set(80, 35);
		c.setCenter(f, false);

		float before = distance(c, f.position);
		update(c, 5);
		float after = distance(c, f.position);
		// After five steps the camera is closer but still more than half a unit off, so it eases
		// toward the entity rather than jumping; 300 steps, six seconds, bring it within 0.01.
		assertTrue(after < before);
		assertTrue(after > 0.5f);
		update(c, 300);
		assertEquals(0, distance(c, f.position), 0.01f);

		// Losing the followed entity keeps the camera where it is.
		c.setCenter(null, false);
		f.position.set(100, 35);
		update(c, 50);
		assertEquals(80, c.getPosition().x / 8, 0.01f);
	}

	@Test
	public void staysInsideTheSectorsBounds() {
		Camera c = sectorCamera();
		Followed f = new Followed();
		f.position.set(1, 1);
		c.setCenter(f, true);
		update(c, 100);
		Vector2 size = c.getSizeSI();
		// Following (1, 1) stops the camera's centre half a view size from 0, 0; following (200,
		// 100) stops it half a view short of 126, 63.
		assertEquals(size.x / 2, c.getPosition().x / 8, 0.001f);
		assertEquals(size.y / 2, c.getPosition().y / 8, 0.001f);

		f.position.set(200, 100);
		update(c, 500);
		assertEquals(126 - size.x / 2, c.getPosition().x / 8, 0.001f);
		assertEquals(63 - size.y / 2, c.getPosition().y / 8, 0.001f);

		// A region narrower than the view is centred on.
		c.setRegion(new Vector2(0, 63), new Vector2(20, 0));
		update(c, 1);
		assertEquals(10, c.getPosition().x / 8, 0.001f);
	}

	@Test
	public void attractorPullsWithinItsRangeOnly() {
		Camera c = sectorCamera();
		ArrayList<Camera.PermanentAttractor> attractors = new ArrayList<Camera.PermanentAttractor>();
		attractors.add(new Camera.PermanentAttractor(new Vector2(70, 30), 12, 20));
		c.load(new CameraContainer(attractors, null));
		Followed f = new Followed();
		f.position.set(60, 30);
		c.setCenter(f, true);
		// The entity at 60 is 10 units from the attractor at 70, and the camera rests at 65; at
		// 40, 30 units away, it rests on the entity.
		update(c, 300);
		// Within near the target moves half way toward the attractor.
		assertEquals(65, c.getPosition().x / 8, 0.01f);

		f.position.set(40, 30);
		update(c, 300);
		assertEquals(40, c.getPosition().x / 8, 0.01f);
	}

	@Test
	public void scriptHoldsAPositionUntilFollowingResumes() {
		Camera c = sectorCamera();
		Followed f = new Followed();
		f.position.set(40, 30);
		c.setCenter(f, true);
		CameraPositionSO position = new CameraPositionSO();
		position.position = new Vector2(90, 40);
		// The script position overrides following: the camera goes to 90 while the entity stays at
		// 40, until a CameraFreezeSO with enable false sends it back.
		c.actOn(position);
		update(c, 300);
		assertEquals(90, c.getPosition().x / 8, 0.01f);

		CameraFreezeSO resume = new CameraFreezeSO();
		resume.enable = false;
		c.actOn(resume);
		update(c, 300);
		assertEquals(40, c.getPosition().x / 8, 0.01f);
	}

	@Test
	public void shakeOffsetsThePositionUntilItFades() {
		Camera c = sectorCamera();
		c.setCenter(60, 30, true);
		Camera.addModifier(new CameraModifierShake(0.15f, 3, 0, 0.7f));
		boolean moved = false;
		for (int i = 0; i < 10; i++) {
			c.update(0.02f, 0.02f, true);
			// Here positions are raw, not divided by 8: the shake may move x off 480 by at most 3
			// during the first 10 steps, and after 50 more steps, 1.2 s in all, x must be back at
			// exactly 480.
			moved |= Math.abs(c.getPosition().x - 480) > 0.01f;
			assertTrue(Math.abs(c.getPosition().x - 480) <= 3);
		}
		assertTrue(moved);
		update(c, 50);
		assertEquals(480, c.getPosition().x, 0.0001f);
	}
}
