package particles;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.EdgeShape;

import org.junit.Test;

import physics.Simulator;
import physics.userdata.GroundUserData;

import servicelocator.SL;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

import utils.TextureLoader;

public class MyParticleEffectBox2DTest {
	/**
	 * The lowest particle edge, in pixels, of an effect started 4 px above a floor at y 0 whose
	 * fixture carries the given user data.
	 */
	private static float lowestParticle(Object floorUserData) {
		return GdxTestApp.run(() -> {
			SL.clear();
			Simulator sim = new Simulator();
			SL.register(Simulator.class, sim);
			TextureLoader.loadAtlases(new TestActionResolver());
			Body floor = sim.getWorld().createBody(new BodyDef());
			EdgeShape edge = new EdgeShape();
			edge.set(-10, 0, 10, 0);
			floor.createFixture(edge, 0).setUserData(floorUserData);
			edge.dispose();

			// The emitters draw their angles from libGDX's shared random: seeded, every run is the same.
			com.badlogic.gdx.math.MathUtils.random.setSeed(1);
			ParticleEffect effect = new ParticleManager(true).add("boulderDestroy1", 0, 0.5f);
			assertTrue(effect instanceof MyParticleEffectBox2D);
			float lowest = Float.MAX_VALUE;
			for (int i = 0; i < 20; i++) {
				effect.update(0.02f);
				lowest = Math.min(lowest, effect.getBoundingBox().min.y);
			}
			sim.unload();
			SL.clear();
			return lowest;
		});
	}

	@Test
	public void particlesBounceOffTheGroundOnly() {
		// Particles fly up to 16 px in all directions; bounced ones keep their centre above 0.
		assertTrue(lowestParticle(new GroundUserData() {}) > -3);
		assertTrue(lowestParticle(new Vector2()) < -6);
	}
}
